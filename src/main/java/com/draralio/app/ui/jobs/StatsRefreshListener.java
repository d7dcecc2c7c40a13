package com.draralio.app.ui.jobs;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.chip.ChipGroup;

import java.util.List;

/**
 * Re-queries the stats, and on a checked-state change the links too; one listener serves
 * both the refresh layout and the period chips.
 */
public final class StatsRefreshListener implements SwipeRefreshLayout.OnRefreshListener, ChipGroup.OnCheckedStateChangeListener {
    public final JobDetailFragment fragment;

    public StatsRefreshListener(JobDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        Object usePayload = JobDetailFragment.USE_BUTTON_PAYLOAD;

        // Links keep their current pages. The spinner still waits for stopRefreshIfIdle if a links
        // page is loading.
        fragment.loadStats();
    }

    @Override
    public final void onCheckedChanged(ChipGroup group, List<Integer> checkedIds) {
        Object usePayload = JobDetailFragment.USE_BUTTON_PAYLOAD;

        JobDetailFragment target = fragment;

        target.loadStats();
        // refreshLinks resets paging to page 1 under the new filter state.
        target.refreshLinks();
    }
}
