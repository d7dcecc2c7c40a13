package com.draralio.app.ui.work;

import com.draralio.app.net.Transformer;

/** Passes a network result through unchanged. */
  public final class SnapshotMapper implements Transformer {
    public final int kind;

    public SnapshotMapper(int kind) {
      this.kind = kind;
    }

    /**
     * Both kinds return the input unchanged; kind only marks which result is passed through.
     */
    @Override public final Object transform(Object o) {
      switch (kind) {
        case 0:
          // work snapshot
          return o;
        default:
          // page of results
          return o;
      }
    }
  }
