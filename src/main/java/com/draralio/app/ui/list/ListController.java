/*
 * Wires one list screen: the caller's row adapter is joined with a load-more footer, pull to
 * refresh calls the given runnable, and the show methods switch between the list and the state
 * view. Call start for the first load, then one of showContent, showEmpty or showError for each
 * answer. Each of those ends the refresh spinner, so a pull to refresh stops whatever the outcome.
 */
package com.draralio.app.ui.list;

import android.view.View;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.draralio.app.R;
import com.draralio.app.net.ApiException;
import com.draralio.app.ui.StateView;

import app.handlers.LoadMoreAdapter;
import app.handlers.ScrollListener;

/**
 * The list screens' shared controller: the rows with a load-more footer, pull to refresh, and the
 * skeleton, empty and error states. The layout holds {@code refresh} (SwipeRefreshLayout) around
 * {@code list} (RecyclerView) and {@code state} (StateView) over it.
 */
public final class ListController {
    public final SwipeRefreshLayout swipeRefresh;
    public final RecyclerView list;
    public final StateView stateView;
    public final LoadMoreAdapter footer = new LoadMoreAdapter();
    /** Run when a scroll nears the end; null means the list has a single page. */
    public Runnable onLoadMore;

    public ListController(View root, RecyclerView.Adapter<?> content, Runnable onRefresh) {
        // root must hold all three ids; a missing one leaves a null field, and the constructor
        // fails at its first use.
        swipeRefresh = root.findViewById(R.id.refresh);
        list = root.findViewById(R.id.list);
        stateView = root.findViewById(R.id.state);
        LinearLayoutManager layoutManager = new LinearLayoutManager(root.getContext());
        list.setLayoutManager(layoutManager);
        // The footer follows the rows.
        list.setAdapter(new ConcatAdapter(content, footer));
        list.addOnScrollListener(new ScrollListener(this, 0, layoutManager));
        // A method reference adapts the given Runnable to the SwipeRefreshLayout listener.
        swipeRefresh.setOnRefreshListener(onRefresh::run);
    }

    public final void setReloadListener(Runnable onLoadMore) {
        this.onLoadMore = onLoadMore;
    }

    /** The first load's state: skeleton rows until the data or an error arrives. */
    public final void start() {
        stateView.showSkeleton(5);
    }

    public final void showContent() {
        swipeRefresh.setRefreshing(false);
        stateView.hide();
        list.setVisibility(View.VISIBLE);
    }

    public final void showEmpty(int iconRes, String title, String message) {
        swipeRefresh.setRefreshing(false);
        // INVISIBLE rather than GONE keeps the list's place in the layout while the state view is
        // shown over it.
        list.setVisibility(View.INVISIBLE);
        stateView.showState(iconRes, title, message, null, null);
    }

    public final void showError(ApiException error, Runnable retry) {
        swipeRefresh.setRefreshing(false);
        list.setVisibility(View.INVISIBLE);
        stateView.showError(error, retry);
    }
}
