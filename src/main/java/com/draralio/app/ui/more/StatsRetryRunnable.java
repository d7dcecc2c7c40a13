/*
 * Holds a StatsFragment and, when run, switches its stats card to loading before asking it to load
 * the stats again, so the card does not keep showing the error meanwhile.
 */
package com.draralio.app.ui.more;

/** Retry of the stats error state: the card shows loading again while the stats reload. */
public final class StatsRetryRunnable implements Runnable {
    public final StatsFragment fragment;

    public StatsRetryRunnable(StatsFragment statsFragment) {
        this.fragment = statsFragment;
    }

    @Override
    public final void run() {
        this.fragment.statsView.showLoading();
        this.fragment.loadStats();
    }
}
