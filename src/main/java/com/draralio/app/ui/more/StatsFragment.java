/*
 * Shows a stats summary card that can be pulled to refresh. loadStats requests the data with a
 * fresh id each time, StatsLoadCallback gets that id with the fragment, and bindStats fills the
 * card, a card for rejected entries and a note that depends on the totals.
 */
package com.draralio.app.ui.more;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.handlers.ClickListener;
import app.handlers.StatsCardView;

import com.draralio.app.R;
import com.draralio.app.net.Dto;
import com.draralio.app.net.PagedMapperTask;
import com.draralio.app.net.RequestDispatcher;
import com.draralio.app.ui.StateView;
import com.draralio.app.ui.common.ResultListener;

import transforms.PassThroughTransformer;

/** Shows the stats summary with notes on rejected and pending entries. */
public class StatsFragment extends Fragment {
    public StateView stateView;
    public SwipeRefreshLayout refreshLayout;
    public StatsCardView statsView;
    public View rejectedCard;
    public TextView rejectedTitle;
    public TextView statsNote;
    public int requestCounter;

    public static void bindStats(StatsFragment fragment, Dto.Stats stats) {
        fragment.statsView.bind(stats);
        // A null stats counts as all zeros: the rejected card hides and the note falls to the
        // empty text.
        int rejected = stats == null ? 0 : stats.rejected;
        int pending = stats == null ? 0 : stats.pending;
        int total = stats == null ? 0 : stats.total;
        fragment.rejectedCard.setVisibility(rejected > 0 ? View.VISIBLE : View.GONE);
        if (rejected > 0) {
            // The count both selects the plural form and, formatted by the card's formatter, fills
            // the text.
            fragment.rejectedTitle.setText(fragment.getResources().getQuantityString(
                    R.plurals.stats_rejected_action, rejected, fragment.statsView.formatter.format(rejected)));
        }
        // Order matters: with total 0 the empty text wins even if pending is positive; total 5
        // with pending 3 gives the pending note plus stats_how_counted after a space; total 5 with
        // pending 0 gives stats_how_counted alone.
        if (total == 0) {
            fragment.statsNote.setText(R.string.stats_empty_body);
        } else if (pending > 0) {
            fragment.statsNote.setText(fragment.getResources().getQuantityString(
                    R.plurals.stats_pending_note, pending, fragment.statsView.formatter.format(pending))
                    + " " + fragment.getString(R.string.stats_how_counted));
        } else {
            fragment.statsNote.setText(R.string.stats_how_counted);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_stats, container, false);
        refreshLayout = root.findViewById(R.id.refresh);
        stateView = root.findViewById(R.id.state);
        statsView = new StatsCardView(root.findViewById(R.id.stats));
        rejectedCard = root.findViewById(R.id.stats_rejected_card);
        rejectedTitle = root.findViewById(R.id.stats_rejected_title);
        statsNote = root.findViewById(R.id.stats_note);
        rejectedCard.setOnClickListener(new ClickListener(7, this));
        refreshLayout.setOnRefreshListener(new ResultListener(11, this));
        // The card shows its loading state before the first request starts.
        statsView.showLoading();
        loadStats();
        return root;
    }

    @Override
    public final void onResume() {
        super.onResume();
        requireActivity().setTitle(R.string.stats_title);
    }

    public final void loadStats() {
        Context context = requireContext().getApplicationContext();
        // Pre-incremented, so requests are numbered 1, 2, 3 and after each call requestCounter
        // equals the id just sent.
        int requestId = ++requestCounter;
        RequestDispatcher.fetchWithType(context, new PagedMapperTask(context, 7),
                new PassThroughTransformer(12), new StatsLoadCallback(this, requestId),
                "stats:summary", Dto.Stats.class);
    }
}
