package com.draralio.app.net;

/** Receives the result of a request: a value on success or an {@link ApiException} on failure. */
public interface ApiCallback {
  /** Called with the result. */
  void onSuccess(Object result);
  /** Called with the {@link ApiException}. */
  void onError(ApiException error);
}
