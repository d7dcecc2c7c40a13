/*
 * Hosts a tab strip and swaps one child fragment under it: uploaded screenshots, waiting items, or
 * feedback. Each tab carries its kind as an Integer tag, because positions shift: the waiting tab
 * exists only when no job id is given. The wanted kind comes from saved state or the tab argument
 * and is matched back to a tab by tag. The child is created only when the container is empty, so a
 * child restored by the fragment manager is kept. onSaveInstanceState stores the selected tab's
 * tag, not its position.
 */
package com.draralio.app.ui.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.coroutine.AppUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import history.HistoryTabListener;

public class HistoryFragment extends Fragment {
    private static final int TAB_UPLOADED = 0;
    private static final int TAB_WAITING = 1;
    private static final int TAB_FEEDBACK = 2;

    public String jobId;
    public String jobTitle;
    public TabLayout tabLayout;

    /**
     * tab should be one of the TAB_ constants. jobId and jobTitle may be null, which adds the
     * waiting tab and leads to the default title.
     */
    public static HistoryFragment newInstance(int tab, String jobId, String jobTitle) {
        Bundle args = new Bundle();
        args.putString("jobId", jobId);
        args.putString("jobTitle", jobTitle);
        args.putInt("tab", tab);
        HistoryFragment fragment = new HistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.draralio.app.R.layout.fragment_history, container, false);
        // Arguments are optional here. A fragment made without newInstance falls back to an empty
        // bundle, giving null strings and tab 0.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        jobId = args.getString("jobId");
        jobTitle = args.getString("jobTitle");

        tabLayout = view.findViewById(com.draralio.app.R.id.tabs);
        TabLayout.Tab uploadedTab = tabLayout.newTab();
        uploadedTab.setText(com.draralio.app.R.string.history_uploaded);
        uploadedTab.setTag(TAB_UPLOADED);
        addTab(tabLayout, uploadedTab);
        if (AppUtils.isBlankOrNull(jobId)) {
            TabLayout.Tab waitingTab = tabLayout.newTab();
            waitingTab.setText(com.draralio.app.R.string.history_waiting);
            waitingTab.setTag(TAB_WAITING);
            addTab(tabLayout, waitingTab);
        }
        TabLayout.Tab feedbackTab = tabLayout.newTab();
        feedbackTab.setText(com.draralio.app.R.string.history_feedback);
        feedbackTab.setTag(TAB_FEEDBACK);
        addTab(tabLayout, feedbackTab);

        // Example: with a job id there are only two tabs, so a saved tab of 2 matches by tag at
        // position 1, not position 2.
        int tab = savedInstanceState != null ? savedInstanceState.getInt("tab") : args.getInt("tab");
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // A kind with no tab, such as waiting when a job id is set, matches nothing and leaves
            // the first tab selected.
            if (((Integer) tabLayout.getTabAt(i).getTag()) == tab) {
                tabLayout.selectTab(tabLayout.getTabAt(i));
            }
        }
        // The listener is added after the initial selection, so selecting the restored tab does
        // not fire it.
        HistoryTabListener listener = new HistoryTabListener(this);
        tabLayout.addOnTabSelectedListener(listener);

        if (getChildFragmentManager().findFragmentById(com.draralio.app.R.id.history_container) == null) {
            showTab(tab);
        }
        return view;
    }

    // Appends the tab at the end and selects it when it is the first one.
    private static void addTab(TabLayout layout, TabLayout.Tab tab) {
        layout.addTab(tab);
    }

    @Override
    public final void onResume() {
        super.onResume();
        requireActivity().setTitle(AppUtils.isBlankOrNull(jobTitle) ? getString(com.draralio.app.R.string.tab_history) : jobTitle);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        if (tabLayout != null && tabLayout.getSelectedTabPosition() >= 0) {
            outState.putInt("tab", (Integer) tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getTag());
        }
    }

    public final void showTab(int tab) {
        Fragment fragment;
        // The feedback and uploaded children receive the job id; the waiting child receives no
        // arguments.
        if (tab == TAB_FEEDBACK) {
            Bundle args = new Bundle();
            args.putString("jobId", jobId);
            fragment = new FeedbackFragment();
            fragment.setArguments(args);
        } else if (tab == TAB_WAITING) {
            fragment = new WaitingFragment();
        } else {
            Bundle args = new Bundle();
            args.putString("jobId", jobId);
            fragment = new UploadedFragment();
            fragment.setArguments(args);
        }
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(com.draralio.app.R.id.history_container, fragment);
        transaction.commit();
    }
}
