/*
 * Runs one of the job-detail actions chosen by the code fixed at construction. Codes 0 and 1 open
 * the job's history screen in mode 0 or mode 2 through the host activity, 2 restarts the links
 * list, 3 asks for its next page, and any other code also restarts the list. JobDetailFragment
 * creates these for its nav rows and its link filter bar.
 */
package com.draralio.app.ui.jobs;

import com.draralio.app.net.Dto;
import com.draralio.app.ui.MainActivity;
import com.draralio.app.ui.history.HistoryFragment;

import app.handlers.ActivityHost;

/**
 * Job-detail header and link-list actions.
 */
public final class JobDetailAction implements Runnable {
    public final int action;
    public final JobDetailFragment fragment;

    public JobDetailAction(JobDetailFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        Object usePayload = JobDetailFragment.USE_BUTTON_PAYLOAD;
        int selectedAction = action;

        JobDetailFragment target = fragment;

        switch (selectedAction) {
            case 0: {
                // The activity is cast to ActivityHost and then to MainActivity, so hosting this
                // fragment in any other activity throws ClassCastException here.
                ActivityHost host = (ActivityHost) target.requireActivity();
                Dto.Job job = target.job;
                HistoryFragment screenshots = HistoryFragment.newInstance(0, job.jobId, job.title);
                ((MainActivity) host).showFragment(screenshots);
                return;
            }
            case 1: {
                ActivityHost host = (ActivityHost) target.requireActivity();
                Dto.Job job = target.job;
                HistoryFragment feedback = HistoryFragment.newInstance(2, job.jobId, job.title);
                ((MainActivity) host).showFragment(feedback);
                return;
            }
            case 2:
                target.refreshLinks();
                return;
            case 3:
                target.loadNextLinksPage();
                return;
            default:
                target.refreshLinks();
        }
    }
}
