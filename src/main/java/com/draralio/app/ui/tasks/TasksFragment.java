package com.draralio.app.ui.tasks;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.draralio.app.ui.common.ResultListener;
import app.handlers.LoadMoreAdapter;
import com.draralio.app.ui.list.ListController;
import history.NetworkTask;
import transforms.PassThroughTransformer;

import com.draralio.app.R;
import com.draralio.app.net.RequestDispatcher;
import com.google.android.material.chip.ChipGroup;

import java.lang.reflect.Type;

/**
 * The list of posting tasks, filtered between the user's own tasks and the
 * available ones, loaded page by page.
 */
public class TasksFragment extends Fragment {

    public final TasksAdapter adapter = new TasksAdapter(this);
    /**
     * Pages are counted from 1. A currentPage of INITIAL_PAGE (0) means nothing has loaded yet.
     */
    public static final int INITIAL_PAGE = 0;
    public ListController listController;
    public ChipGroup filterGroup;
    public int currentPage;
    public int pageLimit;
    // Bumped on every reload so answers to older requests can be told apart.
    public int requestGeneration;
    public String removingTaskId;
    public boolean loading;
    public boolean removing;
    public long lastUpdated;

    /**
     * Inflates the task layout, initializes the {@link ListController}, and triggers
     * the initial page load.
     *
     * @param inflater  the inflater used to inflate the layout
     * @param container the parent view to which the layout is attached
     * @param saved     the saved instance state bundle
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle saved) {
        View view = inflater.inflate(R.layout.fragment_tasks, container, false);

        requireActivity().setTitle(R.string.tasks_title);
        listController = new ListController(view, adapter, new TasksRefreshRunnable(this, 0));
        listController.setReloadListener(new TasksRefreshRunnable(this, 1));
        filterGroup = view.findViewById(R.id.task_filters);
        filterGroup.setOnCheckedStateChangeListener(new ResultListener(12, this));
        listController.start();
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        requireActivity().setTitle(R.string.tasks_title);
        // Reload the list every time the screen comes back.
        reload();
    }

    /**
     * Fetches the next page of tasks and appends it to the list.
     */
    public final void loadNextPage() {
        // Right after reload pageLimit is 1, so only the first page can load until pageLimit is
        // raised.
        if (loading || currentPage >= pageLimit) {
            return;
        }
        loading = true;
        int currentLoading = currentPage + 1;
        // Captured now. If reload runs before the answer arrives, this no longer matches
        // requestGeneration, and the listener can tell the answer is stale.
        int generation = requestGeneration;
        // Later pages show the footer's loading state.
        if (currentLoading > INITIAL_PAGE + 1) {
            LoadMoreAdapter loadMore = listController.footer;
            loadMore.setState(2, null, null);
        }
        // Any chip other than "mine", and no chip checked at all, lists the available tasks.
        String filter = filterGroup.getCheckedChipId() == R.id.filter_mine
                ? "mine" : "available";
        Context context = requireContext().getApplicationContext();
        NetworkTask request = new NetworkTask(currentLoading, context, filter);
        TasksPageListener listener =
                new TasksPageListener(this, generation, currentLoading, filter);
        if (currentLoading == INITIAL_PAGE + 1) {
            // Only the first page goes through the cache, under a key per filter.
            Type pageType = new PagedPostingTaskType().getType();
            RequestDispatcher.fetchWithType(context, request,
                    new PassThroughTransformer(13), listener,
                    "tasks:" + filter, pageType);
            return;
        }
        RequestDispatcher.executeRequest(1, request, listener);
    }

    /**
     * Restarts the list from the first page and triggers a new fetch.
     */
    public final void reload() {
        currentPage = INITIAL_PAGE;
        pageLimit = INITIAL_PAGE + 1;
        // Invalidates any page still in flight. loading is cleared too, so the stale request does
        // not block the new first page.
        requestGeneration++;
        loading = false;
        LoadMoreAdapter loadMore = listController.footer;
        loadMore.hide();
        loadNextPage();
    }
}
