/*
 * Serves images to Picasso from one of three sources, fixed per instance by mode, which decides
 * both which requests are claimed and how they load. Screenshot requests resolve the uri's last
 * path segment to a ScreenshotCache file. If the file is missing, the image is downloaded from the
 * "u" query link through one lazily built shared OkHttpClient, then written back and the cache
 * directory trimmed. Content uris are opened through the ContentResolver, and resource requests
 * are decoded from the app's resources or from another package's. Every failure, checked or not,
 * leaves load through sneakyThrow, and screenshot loads count phone and network hits in Telemetry.
 */
package com.draralio.app.net;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Okio;
import okio.Source;

/**
 * Picasso request handler. Mode 0 loads screenshots by id from the phone and downloads
 * them from the uri's "u" link when they are missing; mode 1 loads content uris; any
 * other mode loads Android resources.
 */
public class ImageRequestHandler extends RequestHandler {

    /**
     * Picks the source for both methods: 0 is screenshots, 1 is content uris, any other value is
     * Android resources.
     */
    public final int mode;
    public final Context context;

    /**
     * This constructor keeps the context as given. The one-argument form always uses the
     * application context and mode 0.
     */
    public ImageRequestHandler(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    public ImageRequestHandler(Context context) {
        this.mode = 0;
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean canHandleRequest(Request data) {
        switch (mode) {
            case 0: {
                Uri uri = data.uri;
                // Only mode 0 checks for a null uri. Mode 1 reads its scheme directly, and so does
                // the default when data.resourceId is 0.
                return uri != null && "draralio-shot".equals(uri.getScheme());
            }
            case 1:
                return ContentResolver.SCHEME_CONTENT.equals(data.uri.getScheme());
            default:
                // A request with a resource id set is always claimed. Without one, only
                // android.resource uris are claimed.
                return data.resourceId == 0 ? ContentResolver.SCHEME_ANDROID_RESOURCE.equals(data.uri.getScheme()) : true;
        }
    }

    @Override
    public Result load(Request data, int networkPolicy) {
        try {
            switch (mode) {
                case 0: {
                    String id = data.uri.getLastPathSegment();
                    File shot = ScreenshotCache.fileFor(context, id);
                    // A null file means the id does not map to a cache file.
                    if (shot == null) throw new IOException("Not a screenshot id");
                    // A zero-length file counts as missing and is downloaded again.
                    if (shot.isFile() && shot.length() > 0) {
                        // Each hit stamps the file with the current time, so its modification time
                        // records its last use.
                        shot.setLastModified(System.currentTimeMillis());
                        Telemetry.addCount(1, context, "screenshot_image.phone");
                        FileInputStream stream = new FileInputStream(shot);
                        return new Result(Okio.source(stream), Picasso.LoadedFrom.DISK);
                    }

                    // Not on this phone: download it from the link in the uri.
                    String externalUrl = data.uri.getQueryParameter("u");
                    // Only http and https links are fetched. Anything else, or no link, fails the
                    // load.
                    if (externalUrl == null || (!externalUrl.startsWith("https://") && !externalUrl.startsWith("http://"))) {
                        throw new IOException("Not on the phone and no link");
                    }
                    // The shared client is built once under a lock on ScreenshotCache.class. The
                    // second null check stops two threads from each building one.
                    if (ScreenshotCache.httpClient == null) {
                        synchronized (ScreenshotCache.class) {
                            if (ScreenshotCache.httpClient == null) {
                                TimeUnit seconds = TimeUnit.SECONDS;
                                ScreenshotCache.httpClient = new OkHttpClient.Builder()
                                        .connectTimeout(15L, seconds)
                                        .readTimeout(30L, seconds)
                                        .build();
                            }
                        }
                    }
                    OkHttpClient http = ScreenshotCache.httpClient;
                    okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                    requestBuilder.url(externalUrl);
                    okhttp3.Request okRequest = requestBuilder.build();
                    byte[] png;
                    try (Response response = http.newCall(okRequest).execute()) {
                        ResponseBody body = response.body();
                        if (!response.isSuccessful() || body == null) throw new IOException("HTTP " + response.code());
                        // The limit is 8 × 1024 × 1024 = 8,388,608 bytes. An unknown length
                        // reports -1 and passes this check.
                        if (body.contentLength() > 8L * 1024 * 1024) throw new IOException("Too large");
                        png = body.bytes();
                    }
                    Telemetry.addCount(1, context, "screenshot_image.network");
                    // The real size is checked again, so a body of unknown length over the limit
                    // is still shown but not cached.
                    if (png.length <= 8L * 1024 * 1024) {
                        // The cache is trimmed only after a successful write.
                        if (ScreenshotCache.write(shot, png)) {
                            ScreenshotCache.trim(ScreenshotCache.directory(context));
                        }
                    }
                    // the body is fully read above; serve it in memory
                    return new Result(Okio.source(new ByteArrayInputStream(png)), Picasso.LoadedFrom.NETWORK);
                }
                case 1: {
                    Source source = Okio.source(context.getContentResolver().openInputStream(data.uri));
                    return new Result(source, Picasso.LoadedFrom.DISK);
                }
                default: {
                    int resourceId = data.resourceId;
                    Uri uri = data.uri;
                    Resources resources;
                    // With no resource id, the uri's authority names the package whose resources
                    // are used. Otherwise the app's own resources are used.
                    if (resourceId == 0 && uri != null) {
                        String authority = uri.getAuthority();
                        if (authority == null) {
                            throw new FileNotFoundException("No package provided: " + uri);
                        }
                        try {
                            resources = context.getPackageManager().getResourcesForApplication(authority);
                        } catch (PackageManager.NameNotFoundException e) {
                            throw new FileNotFoundException("Unable to obtain resources for package: " + uri);
                        }
                    } else {
                        resources = context.getResources();
                    }
                    int id = data.resourceId;
                    if (id == 0 && uri != null) {
                        String authority = uri.getAuthority();
                        if (authority == null) {
                            throw new FileNotFoundException("No package provided: " + uri);
                        }
                        List<String> pathSegments = uri.getPathSegments();
                        if (pathSegments == null || pathSegments.isEmpty()) {
                            throw new FileNotFoundException("No path segments: " + uri);
                        }
                        // A single segment must be a numeric id, such as "/123" giving 123. Two
                        // segments are type and name, such as "drawable/icon" resolved through
                        // getIdentifier. Three or more are rejected.
                        if (pathSegments.size() == 1) {
                            try {
                                id = Integer.parseInt(pathSegments.get(0));
                            } catch (NumberFormatException e) {
                                throw new FileNotFoundException("Last path segment is not a resource ID: " + uri);
                            }
                        } else {
                            if (pathSegments.size() != 2) {
                                throw new FileNotFoundException("More than two path segments: " + uri);
                            }
                            String type = pathSegments.get(0);
                            id = resources.getIdentifier(pathSegments.get(1), type, authority);
                        }
                    }
                    // Picasso's own decode options and sample size helpers are not public: resources
                    // are decoded at full size.
                    BitmapFactory.Options options = null;
                    if (options != null && options.inJustDecodeBounds) {
                        BitmapFactory.decodeResource(resources, id, options);
                    }
                    Bitmap bitmap = BitmapFactory.decodeResource(resources, id, options);
                    // A failed decode becomes an exception, so Picasso gets an error rather than a
                    // null bitmap.
                    if (bitmap == null) {
                        throw new NullPointerException("bitmap == null");
                    }
                    return new Result(bitmap, Picasso.LoadedFrom.DISK);
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions such as IOException leave this method unwrapped, although its signature
            // declares none.
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows any throwable, checked ones included, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the erased T is unchecked, so the compiler accepts a checked throwable
        // without a throws clause. The RuntimeException return type lets callers write "throw
        // sneakyThrow(...)", although the method never returns.
        throw (T) thrown;
    }
}
