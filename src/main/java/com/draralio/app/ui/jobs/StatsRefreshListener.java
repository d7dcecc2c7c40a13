package com.draralio.app.ui.jobs;

import chip.ChipCheckListener;

import refresh.RefreshListener;

/**
 * Re-queries the stats, and on a checked-state change the links too; one listener serves
 * both the refresh layout and the period chips.
 */
public final class StatsRefreshListener implements RefreshListener, ChipCheckListener {
    public final JobDetailFragment fragment;

    public StatsRefreshListener(JobDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        Object namedLock = JobDetailFragment.DUMMY_LOCK;

        // Links keep their current pages. The spinner still waits for stopRefreshIfIdle if a links
        // page is loading.
        fragment.loadStats();
    }

    @Override
    public final void onCheckedStateChanged() {
        Object namedLock = JobDetailFragment.DUMMY_LOCK;

        JobDetailFragment target = fragment;

        target.loadStats();
        // refreshLinks resets paging to page 1 under the new filter state.
        target.refreshLinks();
    }
}
