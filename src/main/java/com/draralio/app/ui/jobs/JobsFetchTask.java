package com.draralio.app.ui.jobs;

import android.content.Context;

import com.draralio.app.net.ApiClient;
import com.draralio.app.net.DraralioApi;
import com.draralio.app.net.ApiException;
import com.draralio.app.net.Dto;
import com.draralio.app.net.NetworkCall;

import app.coroutine.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Fetch the jobs page and, on the first page, put the requested job on top
 * (fetched directly if it is not already in the list).
 */
public final class JobsFetchTask implements NetworkCall {
    public final Context context;
    public final int page;
    public final boolean activeOnly;

    public final String jobId;

    public JobsFetchTask(final Context context, final int page, final boolean activeOnly,
                         final String jobId) {
        this.context = context;
        this.page = page;
        this.activeOnly = activeOnly;
        this.jobId = jobId;
    }

    @Override
    public Object run() throws ApiException {

        Dto.Paged result = DraralioApi.getJobs(context, page, activeOnly);
        // A null list becomes empty so the reordering and callers can iterate it.
        if (result.items == null)
            result.items = new ArrayList();

        // First page only: if a jobId was provided and it is in the list,
        // move it to the top. Otherwise fetch that single job directly and,
        // if it matches the active filter, put it on top.
        if (page == 1 && !AppUtils.isBlankOrNull(jobId)) {
            Dto.Job targetFound = null;
            // There is no break, so with duplicate ids the last match is moved and the other
            // copies stay in place.
            for (Iterator iterator = result.items.iterator(); iterator.hasNext();) {
                Dto.Job candidate = (Dto.Job) iterator.next();
                if (jobId.equals(candidate.jobId)) {
                    targetFound = candidate;
                }
            }
            if (targetFound == null) {
                Dto.Job fetched = null;
                try {
                    fetched = DraralioApi.getJob(context, jobId);
                } catch (ApiException e) {
                    // A 404 just means nothing is injected; any other error fails the whole page.
                    if (e.statusCode != 404)
                        throw e;
                }
                // A fetched job outside the active filter is not injected.
                if (fetched == null || !activeOnly
                        || (!fetched.finished && !fetched.archived && !fetched.rejected)) {
                    targetFound = fetched;
                }
            }
            else {
                // Move the matching job to the top.
                result.items.remove(targetFound);
            }

            if (targetFound != null) {
                result.items.add(0, targetFound);
            }
        }

        return result;
    }
}
