package com.draralio.app.net;

/** Maps a fetched or cached value to the value handed to the listener. */
public interface Transformer {

  /**
   * value may be null, since CacheFetchTask passes a null network result through.
   */
  Object transform(Object value);
}
