package com.draralio.app.ui.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.coroutine.AppUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import tabs.TabEntry;
import tabs.TabEntryView;

/**
 * Tabs are identified by their tag, not by position. The waiting tab exists only without a jobId,
 * so feedback is at position 1 or 2.
 */
public class HistoryFragment extends Fragment {
    private static final int TAB_UPLOADED = 0;
    private static final int TAB_WAITING = 1;
    private static final int TAB_FEEDBACK = 2;

    public String jobId;
    public String jobTitle;
    public TabLayout tabLayout;

    /**
     * tab is one of the TAB_ values and selects both the highlighted tab and the first child
     * shown.
     */
    public static HistoryFragment newInstance(int tab, String jobId, String jobTitle) {
        Bundle args = new Bundle();
        args.putString("jobId", jobId);
        args.putString("jobTitle", jobTitle);
        args.putInt("tab", tab);
        HistoryFragment fragment = new HistoryFragment();
        fragment.T(args);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.draralio.app.R.layout.fragment_history, container, false);
        Bundle args = x != null ? x : new Bundle();
        jobId = args.getString("jobId");
        jobTitle = args.getString("jobTitle");

        tabLayout = view.findViewById(com.draralio.app.R.id.tabs);
        TabEntry uploadedTab = tabLayout.f();
        uploadedTab.setText(com.draralio.app.R.string.history_uploaded);
        uploadedTab.tag = TAB_UPLOADED;
        addTab(tabLayout, uploadedTab);
        // The waiting tab is offered only for the all-jobs history, when jobId is blank.
        if (AppUtils.isBlankOrNull(jobId)) {
            TabEntry waitingTab = tabLayout.f();
            waitingTab.setText(com.draralio.app.R.string.history_waiting);
            waitingTab.tag = TAB_WAITING;
            addTab(tabLayout, waitingTab);
        }
        TabEntry feedbackTab = tabLayout.f();
        feedbackTab.setText(com.draralio.app.R.string.history_feedback);
        feedbackTab.tag = TAB_FEEDBACK;
        addTab(tabLayout, feedbackTab);

        // Saved state wins over the argument, so recreation keeps the tab the user last picked.
        int tab = savedInstanceState != null ? savedInstanceState.getInt("tab") : args.getInt("tab");
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            if (((Integer) tabLayout.e(i).tag) == tab) {
                tabLayout.h(tabLayout.e(i));
            }
        }
        ValueHolder listener = new ValueHolder(this);
        ArrayList listeners = tabLayout.g0;
        // The contains check keeps one registration per equal listener when the view is created
        // again.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }

        // The child is added only when the container is empty. After recreation the restored child
        // is kept instead of being replaced.
        if (l().A(com.draralio.app.R.id.history_container) == null) {
            showTab(tab);
        }
        return view;
    }

    // Appends the tab at the end and selects it when it is the first one.
    private static void addTab(TabLayout layout, TabEntry tab) {
        ArrayList tabs = layout.t;
        boolean first = tabs.isEmpty();
        int position = tabs.size();
        // A tab made by another TabLayout is rejected before any state changes.
        if (tab.parent != layout) {
            throw new IllegalArgumentException("Tab belongs to a different TabLayout.");
        }
        tab.position = position;
        tabs.add(position, tab);
        int count = tabs.size();
        int selected = -1;
        // The tab is always appended, so this renumbering loop has no later tabs to visit.
        for (int i = position + 1; i < count; i++) {
            if (((TabEntry) tabs.get(i)).position == layout.s) {
                selected = i;
            }
            ((TabEntry) tabs.get(i)).position = i;
        }
        layout.s = selected;
        TabEntryView tabView = tab.view;
        tabView.setSelected(false);
        tabView.setActivated(false);
        int index = tab.position;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -1);
        // In this mode tabs share the width equally (width 0, weight 1). Otherwise each wraps its
        // content. -2 and -1 are WRAP_CONTENT and MATCH_PARENT.
        if (layout.U == 1 && layout.R == 0) {
            params.width = 0;
            params.weight = 1.0F;
        } else {
            params.width = -2;
            params.weight = 0.0F;
        }
        layout.v.addView(tabView, index, params);
        // The first tab added becomes the selected one.
        if (first) {
            TabLayout parent = tab.parent;
            if (parent == null) {
                throw new IllegalArgumentException("Tab not attached to a TabLayout");
            }
            parent.h(tab);
        }
    }

    @Override
    public final void G() {
        U = true;
        // Falls back to the generic history title when no job title was passed.
        N().setTitle(AppUtils.isBlankOrNull(jobTitle) ? q(com.draralio.app.R.string.tab_history) : jobTitle);
    }

    @Override
    public final void H(Bundle outState) {
        // Saves the tag only when a tab is selected. Otherwise getInt on restore yields 0, which
        // is TAB_UPLOADED.
        if (tabLayout != null && tabLayout.getSelectedTabPosition() >= 0) {
            outState.putInt("tab", (Integer) tabLayout.e(tabLayout.getSelectedTabPosition()).tag);
        }
    }

    /**
     * Any value other than feedback or waiting shows the uploaded list. Only the waiting list gets
     * no jobId.
     */
    public final void showTab(int tab) {
        Fragment fragment;
        if (tab == TAB_FEEDBACK) {
            Bundle args = new Bundle();
            args.putString("jobId", jobId);
            fragment = new FeedbackFragment();
            fragment.T(args);
        } else if (tab == TAB_WAITING) {
            fragment = new WaitingFragment();
        } else {
            Bundle args = new Bundle();
            args.putString("jobId", jobId);
            fragment = new UploadedFragment();
            fragment.T(args);
        }
        FragmentManager fm = l();
        BackStackRecord transaction = new BackStackRecord(fm);
        transaction.g(com.draralio.app.R.id.history_container, fragment);
        transaction.d(false);
    }
}
