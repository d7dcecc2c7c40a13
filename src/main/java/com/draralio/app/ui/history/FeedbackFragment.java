/*
 * Shows one job's feedback as a paged list, loading one page at a time through the request
 * dispatcher. refresh resets paging and increments reloadCount, then calls loadNextPage.
 * loadNextPage skips the request while a load is running or once the last known page is reached,
 * and otherwise passes the page number and the current reloadCount to the callback. Each callback
 * therefore carries the refresh generation it was started in.
 */
package com.draralio.app.ui.history;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.draralio.app.net.RequestDispatcher;
import com.draralio.app.ui.list.ListController;

import history.FeedbackAdapter;
import history.FeedbackLoadCallback;
import history.FeedbackRefresher;
import history.NetworkTask;

public class FeedbackFragment extends Fragment {
    public final FeedbackAdapter adapter = new FeedbackAdapter(this);

    public ListController listController;
    public int page;
    public int pageCount;
    public String jobId;
    public int reloadCount;
    public boolean loading;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.draralio.app.R.layout.fragment_list, container, false);
        jobId = requireArguments().getString("jobId");

        listController = new ListController(view, adapter, new FeedbackRefresher(this, 0));
        listController.setReloadListener(new FeedbackRefresher(this, 1));
        listController.start();
        refresh();
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Clear the feedback notification.
        Context context = requireContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Runs on every resume, so the notification with this fixed id is removed whenever the
            // list comes into view.
            manager.cancel(9968);
        }
    }

    public final void refresh() {
        page = 0;
        // pageCount starts at 1 so the first loadNextPage passes its guard. After refresh, page 0
        // and count 1 allow exactly page 1 to be requested.
        pageCount = 1;
        reloadCount++;
        // loading is reset so a request still running from before does not block the new first
        // page.
        loading = false;
        listController.footer.hide();
        loadNextPage();
    }

    public final void loadNextPage() {
        if (loading || page >= pageCount) return;
        loading = true;
        int nextPage = page + 1;
        int loadId = reloadCount;
        if (nextPage > 1) {
            // The footer shows a loading state only for later pages. For page 1 it stays hidden,
            // because refresh has just hidden it.
            listController.footer.setState(2, null, null);
        }
        Context appContext = requireContext().getApplicationContext();
        RequestDispatcher.executeRequest(
                1,
                new NetworkTask(this, appContext, nextPage),
                new FeedbackLoadCallback(this, loadId, nextPage, appContext));
    }
}
