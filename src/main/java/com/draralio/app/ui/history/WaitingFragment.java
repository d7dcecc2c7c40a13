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

import com.draralio.app.ui.common.ResultListener;

import collection.SourceMap;

import com.draralio.app.R;
import com.draralio.app.net.CommentSync;
import com.draralio.app.net.Listener;
import com.draralio.app.net.PagedMapperTask;
import com.draralio.app.net.RequestDispatcher;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import app.bridge2.Dispatcher;

import java.util.Locale;
import java.util.Map;

import mapping.ResultMapper;

import sql.BoundQuery;
import sql.SqlDatabase;
import sql.TableTracker;
import sql.TrackingLiveData;

import com.draralio.app.ui.list.ListController;

import history.WaitingClickListener;
import history.WaitingRefresher;
import waiting.WaitingRetryAction;

import work.WorkRuntime;

import workmodel.LiveDataContainer;
import workmodel.QueryCallable;
import workmodel.WorkSpecMappers;
import workmodel.WorkSpecQueries;

/**
 * Lists queued offline uploads and observes the work queue that uploads them.
 */
public class WaitingFragment extends Fragment implements Listener {

    /**
     * Exactly one comment sits above this line in the file, so this constant gets none of its own.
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
    public final WaitingRetryAction retryAction = new WaitingRetryAction(this, 0);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_waiting, container, false);

        // Built first but started only at the end of onCreateView, after the work-queue observer
        // is wired.
        stateController = new ListController(view, retryAction, new WaitingRefresher(this, 0));

        headerView = view.findViewById(R.id.waiting_header);
        summaryView = view.findViewById(R.id.waiting_summary);
        uploadAllButton = view.findViewById(R.id.btn_upload_all);
        uploadProgress = view.findViewById(R.id.upload_progress);
        uploadAllButton.setOnClickListener(new WaitingClickListener(this, 0));

        view.findViewById(R.id.btn_delete_all).setOnClickListener(
                new WaitingClickListener(this, 1));

        // Observe the work specs of the unique work that uploads the offline queue.
        WorkRuntime workRuntime = WorkRuntime.getInstance(P());
        WorkSpecQueries queries = workRuntime.workDatabase.workSpecQueries();
        // The single ? is bound at index 1 on the next line, matching the argument count of 1
        // passed here.
        BoundQuery query = BoundQuery.acquire("SELECT id, state, output, run_attempt_count, generation, required_network_type, requires_charging,requires_device_idle, requires_battery_not_low, requires_storage_not_low, trigger_content_update_delay, trigger_max_content_delay, content_uri_triggers, initial_delay, interval_duration, flex_duration, backoff_policy, backoff_delay_duration, last_enqueue_time, period_count, next_schedule_time_override, stop_reason FROM workspec WHERE id IN (SELECT work_spec_id FROM workname WHERE name=?)",
                1);
        query.bindString("upload-offline-queue", 1);
        TableTracker tracker = queries.database.tableTracker;
        // A change to any of these tables re-runs the query. Every name must be known to the
        // tracker, or view creation throws below.
        String[] tableNames = {"WorkTag", "WorkProgress", "workspec", "workname"};
        QueryCallable callable = new QueryCallable(queries, 0, query);
        String[] resolvedTables = tracker.expandTables(tableNames);
        for (String table : resolvedTables) {
            Map tableIds = tracker.tableIds;
            // Locale.US keeps the lower-casing independent of the device locale, so the lookup
            // behaves the same everywhere.
            String lowerName = table.toLowerCase(Locale.US);
            if (!tableIds.containsKey(lowerName)) {
                throw new IllegalArgumentException("There is no table with name ".concat(table));
            }
        }
        LiveDataContainer liveDataContainer = tracker.liveDataContainer;
        TrackingLiveData liveData = new TrackingLiveData((SqlDatabase) liveDataContainer.database,
                liveDataContainer, callable, resolvedTables);
        ResultMapper mapper = WorkSpecMappers.DEFAULT_MAPPER;
        Object lock = new Object();
        MediatorLiveData mediator = new MediatorLiveData();
        SourceMap sources = mediator.l = new SourceMap();
        StateController observer = new StateController();
        observer.executor = workRuntime.taskExecutor;
        observer.lock = lock;
        observer.mapper = mapper;
        observer.loadMoreAdapter = mediator;
        observer.lastValue = null;
        androidx.lifecycle.z_2 source = new androidx.lifecycle.z_2(liveData, observer);
        // A LiveData may be registered only once. Adding it again with the same observer is a
        // no-op; adding it with a different one throws.
        androidx.lifecycle.z_2 existing = (androidx.lifecycle.z_2) sources.putIfAbsent(liveData, source);
        if (existing != null && existing.t != observer) {
            throw new IllegalArgumentException("This source was already added with the different observer");
        }
        if (existing == null && mediator.c > 0) {
            liveData.e(source);
        }
        mediator.d(s(), new ResultListener(6, this));

        // Started last so every listener and the observer exist before any state is shown.
        stateController.start();
        return view;
    }

    @Override
    public final void I() {
        U = true;
        // Registration here is undone in J(). Each I() also reloads, so changes skipped while u()
        // was false are picked up.
        CommentSync.listeners.add(this);
        loadOfflineQueue();
    }

    @Override
    public final void J() {
        U = true;
        CommentSync.listeners.remove(this);
    }

    /**
     * Reloads the waiting queue.
     */
    public final void loadOfflineQueue() {
        Context context = P().getApplicationContext();

        // Uses the application context, which outlives this fragment.
        PagedMapperTask mapper = new PagedMapperTask(context, 2);
        RequestDispatcher.executeRequest(1,
                mapper, new Dispatcher(18, this));
    }

    @Override
    public final void onChanged() {
        // A change arriving while u() is false is dropped; the next I() reloads the queue anyway.
        if (u()) {
            // A queued item changed; reload the queue.
            loadOfflineQueue();
        }
    }
}
