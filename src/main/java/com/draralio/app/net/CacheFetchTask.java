package com.draralio.app.net;

import android.content.Context;
import android.os.Handler;

import cache.CacheEntry;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * Loads a response in two steps on a worker thread: a cached copy, if one can be read, is
 * delivered first, then the network result is fetched, cached and delivered. All deliveries are
 * posted to {@link RequestDispatcher#mainHandler}.
 */
public final class CacheFetchTask implements Runnable {

  public final Context context;
  public final String cacheKey;
  /** The type the cache file is read as; it may be a generic type, so it is not a {@code Class}. */
  public final Type type;
  public final Transformer transformer;
  public final ProgressCallback listener;
  public final NetworkCall fetcher;

  public CacheFetchTask(
      Context context,
      NetworkCall fetcher,
      Transformer transformer,
      ProgressCallback listener,
      String cacheKey,
      Type type) {
    this.context = context;
    this.cacheKey = cacheKey;
    this.type = type;
    this.transformer = transformer;
    this.listener = listener;
    this.fetcher = fetcher;
  }

  @Override
  public final void run() {
    // 1) Read the cached copy, if there is one.
    File file = CacheStore.cacheFile(context, cacheKey);
    CacheEntry snapshot;
    // A missing file and a file that decodes to null both leave snapshot null, so only the network
    // result reaches the listener.
    if (file.isFile()) {
      try {
        try (Reader reader =
            new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
          Object value = ApiClient.gson.fromJson(reader, TypeToken.get(type));
          if (value == null) {
            snapshot = null;
          } else {
            // The entry keeps the file's modification time alongside the decoded value.
            snapshot = new CacheEntry(file.lastModified(), value);
          }
        }
      } catch (Exception e) {
        // An unreadable cache file is dropped.
        file.delete();
        snapshot = null;
      }
    } else {
      snapshot = null;
    }

    Handler mainHandler = RequestDispatcher.mainHandler;
    if (snapshot != null) {
      try {
        // The transform runs on this worker thread; only the delivery is posted to the main
        // handler.
        Object uiSnapshot = transformer.transform(snapshot.value);
        long savedAt = snapshot.savedAt;
        mainHandler.post(() -> listener.onProgress(savedAt, uiSnapshot));
      } catch (Exception ignored) {
        // a failing snapshot transform must not stop the network refresh.
      }
    }

    // 2) Fetch from the network; on success, persist and deliver.
    try {
      Object fresh = fetcher.run();
      // A null network result is not written to the cache, but it is still transformed and
      // delivered.
      if (fresh != null) {
        // Saving happens before delivery, so if saving or the transform throws, the listener gets
        // a client_error instead of the fresh value.
        CacheStore.save(context, cacheKey, fresh);
      }
      Object ui = transformer.transform(fresh);
      mainHandler.post(() -> {
        RequestDispatcher.adjustActiveCount(-1);
        listener.onSuccess(ui);
      });
    } catch (ApiException e) {
      // ApiException passes through unchanged.
      mainHandler.post(new ErrorDispatchTask(listener, e, 0));
    } catch (Exception e) {
      // Any other exception is wrapped, keeping the original as the cause.
      ApiException ex = new ApiException(-1, "client_error", null, null);
      ex.initCause(e);
      mainHandler.post(new ErrorDispatchTask(listener, ex, 1));
    }
  }
}
