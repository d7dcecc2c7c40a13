/*
 * Shows a paged list of jobs that a chip group filters to active or all, loading one page at a
 * time. isLoading and the currentPage/totalPages pair decide whether loadNextPage may ask for
 * another page. reloadFirstPage resets paging and bumps loadGeneration, and each page request
 * carries the generation it started under. onResume chooses between a first load, a reload when
 * the data is stale, and an adapter refresh.
 */
package com.draralio.app.ui.jobs;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.draralio.app.ui.common.ResultListener;

import com.draralio.app.R;
import com.draralio.app.net.RequestDispatcher;
import com.google.android.material.chip.ChipGroup;

import java.lang.reflect.Type;

import transforms.PassThroughTransformer;

import com.draralio.app.ui.list.ListController;

import app.db.ThemeUtils;

/**
 * Paged job list. On return it reloads from the first page only when the last load is
 * older than a minute.
 */
public class JobsFragment extends Fragment {

    /**
     * Reset value that means no page has been loaded yet; the next request then asks for page 1.
     */
    public static final int DEFAULT_PAGE = 0;

    public ListController stateController;
    public ChipGroup filterGroup;
    public boolean isLoading;
    public int currentPage, totalPages;
    public int loadGeneration;
    public boolean hasLoaded;
    public long lastLoadedAt;
    public long lastRequestTime;

    public final JobsAdapter adapter = new JobsAdapter(this);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_jobs, container, false);

        stateController = new ListController(view,
                adapter, new JobsActionRunnable(this, 0));
        stateController.setReloadListener(new JobsActionRunnable(this, 1));
        filterGroup = view.findViewById(R.id.filters);
        filterGroup.setOnCheckedStateChangeListener(new ResultListener(7, this));

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();

        requireActivity().setTitle(R.string.tab_jobs);

        // The first resume starts the controller before loading; after that, a gap of more than
        // 60000 ms since lastLoadedAt causes a reload.
        if (!hasLoaded) {
            stateController.start();
            reloadFirstPage();
        } else if (SystemClock.elapsedRealtime() - lastLoadedAt > 60000) {
            reloadFirstPage();
        } else {
            adapter.refresh();
        }
    }

    /**
     * A page still in flight is dropped with the view, so it no longer counts as loading; the
     * next scroll asks for it again.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        loadGeneration++;
        isLoading = false;
    }

    /**
     * Loads the next page unless a load is in flight or the last page was reached.
     */
    public final void loadNextPage() {
        if (isLoading || currentPage >= totalPages) {
            return;
        }

        isLoading = true;
        int nextPage = currentPage + 1;
        // Captured before the request so its callback can be matched against later reloadFirstPage
        // calls, each of which bumps loadGeneration.
        int snapshotGeneration = loadGeneration;
        // The active/all choice is read once and passed to both the task and the callback.
        boolean active = filterGroup.getCheckedChipId() == R.id.filter_active;
        if (nextPage > 1) {
            stateController.footer
                    .setState(2, null, null);
        }

        Context context = requireContext().getApplicationContext();
        // The job id from the work settings is sent with each page request and also kept in its
        // callback.
        String assignedTo = ThemeUtils.getWorkSettings(context.getApplicationContext()).getJobId();
        JobsFetchTask task = new JobsFetchTask(
                context, nextPage, active, assignedTo);
        JobsPageCallback callback = new JobsPageCallback(
                this, snapshotGeneration, nextPage, active, assignedTo);
        // Only page 1 is cached, keyed by filter as jobs:active or jobs:all; with currentPage 1
        // and totalPages 3, nextPage is 2 and the request skips the cache.
        if (nextPage == 1) {
            String cacheKey = "jobs:" + (active ? "active" : "all");
            Type type = new JobsTypeToken()
                    .getType();
            RequestDispatcher.fetchWithType(context, task,
                    new PassThroughTransformer(10),
                    callback, cacheKey, type);
        } else {
            RequestDispatcher.executeRequest(1, task, callback);
        }
    }

    /**
     * Restarts pagination from the first page.
     */
    public final void reloadFirstPage() {
        // Values 0 and 1 let the guard in loadNextPage pass for page 1; clearing isLoading keeps
        // an older in-flight request from blocking it, and hiding the footer drops any later-page
        // state.
        currentPage = DEFAULT_PAGE;
        totalPages = 1;
        loadGeneration++;
        isLoading = false;
        stateController.footer.hide();
        loadNextPage();
    }
}
