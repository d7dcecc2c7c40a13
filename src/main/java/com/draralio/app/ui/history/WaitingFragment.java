package com.draralio.app.ui.history;

import android.content.Context;
import android.os.Bundle;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MediatorLiveData;
import androidx.work.WorkManager;

import com.draralio.app.R;
import com.draralio.app.net.CommentSync;
import com.draralio.app.net.Listener;
import com.draralio.app.net.PagedMapperTask;
import com.draralio.app.net.RequestDispatcher;
import com.draralio.app.ui.common.ResultListener;
import com.draralio.app.ui.list.ListController;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import app.bridge.Dispatcher;

import java.util.Locale;
import java.util.Map;

import history.WaitingClickListener;
import history.WaitingRefresher;
import waiting.WaitingAdapter;

/**
 * Lists queued offline uploads and observes the work queue that uploads them.
 */
public class WaitingFragment extends Fragment implements Listener {

    /**
     * The request id 0; nothing in the app reads it.
     */
    public static final int DEFAULT_REQUEST_ID = 0;

    public ListController stateController;
    public boolean pendingRefresh;

    public View headerView;
    public TextView summaryView;
    public MaterialButton uploadAllButton;
    public CircularProgressIndicator uploadProgress;

    /**
     * Holds at most 40 entries; LruCache evicts the least recently used entry once it is full.
     */
    public final LruCache cache = new LruCache(40);
    public final WaitingAdapter adapter = new WaitingAdapter(this, 0);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_waiting, container, false);

        // Built first but started only at the end of onCreateView, after the work-queue observer
        // is wired.
        stateController = new ListController(view, adapter, new WaitingRefresher(this, 0));

        headerView = view.findViewById(R.id.waiting_header);
        summaryView = view.findViewById(R.id.waiting_summary);
        uploadAllButton = view.findViewById(R.id.btn_upload_all);
        uploadProgress = view.findViewById(R.id.upload_progress);
        uploadAllButton.setOnClickListener(new WaitingClickListener(this, 0));

        view.findViewById(R.id.btn_delete_all).setOnClickListener(
                new WaitingClickListener(this, 1));

        // Observe the work specs of the unique work that uploads the offline queue.
        WorkManager.getInstance(requireContext()).getWorkInfosForUniqueWorkLiveData("upload-offline-queue")
                .observe(getViewLifecycleOwner(), new ResultListener(6, this));

        // Started last so every listener and the observer exist before any state is shown.
        stateController.start();
        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Registration here is undone in onStop. Each onStart also reloads, so changes skipped
        // while the fragment was detached are picked up.
        CommentSync.listeners.add(this);
        loadOfflineQueue();
    }

    @Override
    public final void onStop() {
        super.onStop();
        CommentSync.listeners.remove(this);
    }

    /**
     * Reloads the waiting queue.
     */
    public final void loadOfflineQueue() {
        Context context = requireContext().getApplicationContext();

        // Uses the application context, which outlives this fragment.
        PagedMapperTask mapper = new PagedMapperTask(context, 2);
        RequestDispatcher.executeRequest(1,
                mapper, new Dispatcher(18, this));
    }

    public final void refresh() {
        loadOfflineQueue();
    }

    @Override
    public final void onChanged() {
        // A change arriving while detached is dropped; the next onStart reloads the queue anyway.
        if (isAdded()) {
            // A queued item changed; reload the queue.
            loadOfflineQueue();
        }
    }
}
