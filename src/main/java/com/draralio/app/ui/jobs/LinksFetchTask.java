/*
 * Network call that fetches one page of a job's links with a given filter; JobDetailFragment
 * builds one for each page request.
 */
package com.draralio.app.ui.jobs;

import android.content.Context;

import com.draralio.app.net.DraralioApi;
import com.draralio.app.net.NetworkCall;

public final class LinksFetchTask implements NetworkCall {
    public final JobDetailFragment fragment;

    public final Context context;
    public final int page;
    public final LinkFilter linkSource;

    public LinksFetchTask(JobDetailFragment fragment, Context context, int page,
                          LinkFilter linkSource) {
        this.fragment = fragment;
        this.context = context;
        this.page = page;
        this.linkSource = linkSource;
    }

    @Override
    public final Object run() {
        // The job id is read from the fragment when run() executes, not when the task is built.
        String jobId = fragment.job.jobId;
        return DraralioApi.getJobLinks(page, context, linkSource, jobId);
    }
}
