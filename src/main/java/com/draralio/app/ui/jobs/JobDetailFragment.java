/*
 * Shows one job, parsed from the JSON in the "job" argument, as a list whose first row is a header
 * with status, description, work button, stats card and nav rows, followed by the job's links and
 * a load-more footer. Stats and links load independently, and each has its own loading flag and
 * generation counter. A new request bumps its counter, so StatsCallback can drop a reply that
 * carries an older id. The pull-to-refresh spinner stops only when both loading flags are clear.
 * Links are paged through currentPage and totalPages, and refreshLinks resets them before
 * loadNextLinksPage fetches page 1.
 */
package com.draralio.app.ui.jobs;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.draralio.app.R;
import com.draralio.app.net.Dto;
import com.draralio.app.net.PagedMapperTask;
import com.draralio.app.net.RequestDispatcher;
import com.draralio.app.ui.StateView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.google.gson.Gson;

import filters.LinkFilterController;

import app.handlers.ClickListener;
import app.handlers.DateUtils;
import app.handlers.LoadMoreAdapter;
import app.handlers.RunnableClickListener;
import app.handlers.ScrollListener;
import app.handlers.StatsCardView;

import transforms.PassThroughTransformer;

import app.coroutine.AppUtils;

import app.db.ThemeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class JobDetailFragment extends Fragment {

    // START FRAGMENT FIELD DECLARATION

    public static final Object USE_BUTTON_PAYLOAD = new Object();

    /**
     * Parsed again from the arguments on every onCreateView; the stats, links and work-button code
     * all read it.
     */
    public Dto.Job job;
    public TextView notWorkableText;
    public MaterialButton workButton;
    public SwipeRefreshLayout refreshLayout;

    public StatsCardView statsViewHolder;
    public String postLinkId;
    /**
     * Set when a stats request starts; stopRefreshIfIdle hides the spinner only when both this and
     * linksLoading are false.
     */
    public boolean statsLoading;
    /**
     * Blocks a second page request while one is in flight; refreshLinks clears it so that a
     * superseded request cannot block a restart.
     */
    public boolean linksLoading;
    /**
     * Incremented by each loadStats call, which hands the new value to its callback; a reply whose
     * id differs belongs to a superseded request.
     */
    public int statsGeneration;
    /**
     * Incremented only by refreshLinks, so every page requested during one refresh carries the
     * same value.
     */
    public int loadGeneration;

    public StateView linksStateView;
    public ChipGroup periodGroup;
    public LinkFilterController linkFilterBar;
    public long startTimeMillis;
    /**
     * currentPage is the last page fetched and totalPages the page count known so far;
     * refreshLinks sets them to 0 and 1 so the guard in loadNextLinksPage lets page 1 through.
     */
    public int currentPage, totalPages;
    public long lastSyncTime;

    /**
     * Second part of the ConcatAdapter after the header; when it has no items, refreshLinks shows
     * a skeleton.
     */
    public final LinksAdapter linkList = new LinksAdapter(this);
    public final LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter();

    // END FRAGMENT FIELD DECLARATION

    public static void stopRefreshIfIdle(JobDetailFragment fragment) {
        // StatsCallback calls this after clearing statsLoading; while links are still loading, the
        // spinner keeps running.
        if (!fragment.statsLoading && !fragment.linksLoading) {
            fragment.refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Sets the icon and title of one nav row and makes a tap anywhere on the row run the given
     * action.
     */
    public static void bindNavRow(View root, int iconRes, int titleRes, JobDetailAction action) {
        ((ImageView) root.findViewById(R.id.nav_icon)).setImageResource(iconRes);
        ((TextView) root.findViewById(R.id.nav_title)).setText(titleRes);
        root.setOnClickListener(new RunnableClickListener(action, 1));
    }

    // START LIFECYCLE METHOD

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_job_detail, container, false);
        job = new Gson().fromJson(requireArguments().getString("job"),
                Dto.Job.class);
        Context context = requireContext();
        startTimeMillis = SystemClock.uptimeMillis();

        // The job header is the first row of the list.
        refreshLayout = view.findViewById(R.id.refresh);
        RecyclerView recycler = view.findViewById(R.id.list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recycler.setLayoutManager(linearLayoutManager);

        // Inflated against the recycler for its layout params but not attached; HeaderAdapter
        // supplies it as the list's first row.
        View header = inflater.inflate(R.layout.item_job_header, recycler, false);

        ((TextView) header.findViewById(R.id.job_title)).setText(job.title);

        ((TextView) header.findViewById(R.id.job_dates))
                .setText(JobTextUtils.describeJobDates(context, job));
        JobTextUtils.bindJobStatus((TextView) header.findViewById(R.id.job_status), job);

        TextView team = header.findViewById(R.id.job_team);
        // The team label is set only for a team job; otherwise the view keeps its inflated state.
        if (job.applyAsTeam) {
            AppUtils.setStatusText(team, getString(R.string.status_team),
                    6);
        }

        TextView description = header.findViewById(R.id.job_description);
        description.setText(AppUtils.isBlankOrNull(job.description) ?
                getString(R.string.job_description_none) : job.description);
        description.setOnClickListener(new ClickListener(2, description));

        workButton = header.findViewById(R.id.btn_work);
        notWorkableText = header.findViewById(R.id.job_not_workable);
        workButton.setOnClickListener(new ClickListener(3, this));

        View stats = header.findViewById(R.id.stats);
        StatsCardView statsCard = new StatsCardView(stats);
        statsCard.showLegend = true;
        View statsRoot = statsCard.root;
        // The card is used in legend mode: tiles are hidden, the legend is shown, and the rate
        // text is enlarged, made bold and coloured with the theme's colorOnSurface.
        statsRoot.findViewById(R.id.stat_tiles).setVisibility(View.GONE);
        statsRoot.findViewById(R.id.stat_legend).setVisibility(View.VISIBLE);
        ((TextView) statsRoot.findViewById(R.id.stat_rate))
                .setTextAppearance(R.style.TextAppearance_Material3_HeadlineMedium);
        ((TextView) statsRoot.findViewById(R.id.stat_rate)).setTypeface(null, Typeface.BOLD);
        ((TextView) statsRoot.findViewById(R.id.stat_rate))
                .setTextColor(ThemeUtils.resolveColor(statsRoot.getContext(), R.attr.colorOnSurface, 0));
        statsViewHolder = statsCard;
        periodGroup = header.findViewById(R.id.period);
        // The same listener class handles pull-to-refresh; a period change reloads both the stats
        // and the links.
        periodGroup.setOnCheckedStateChangeListener(new StatsRefreshListener(this));

        bindNavRow(header.findViewById(R.id.nav_screenshots),
                R.drawable.ic_image, R.string.job_view_screenshots,
                new JobDetailAction(this, 0));
        bindNavRow(header.findViewById(R.id.nav_feedback),
                R.drawable.ic_chat, R.string.job_view_feedback,
                new JobDetailAction(this, 1));

        linksStateView = header.findViewById(R.id.links_state);

        // The bar is given code 2, which restarts the links list.
        linkFilterBar = new LinkFilterController(header.findViewById(R.id.link_filter_bar),
                new JobDetailAction(this, 2));

        // Shown only for an approved job that is not rejected, the same condition under which
        // refreshLinks and loadNextLinksPage fetch links.
        header.findViewById(R.id.link_filter_bar).setVisibility(
                job.approved && !job.rejected ? View.VISIBLE : View.GONE);

        recycler.setHasFixedSize(true);
        // Rows appear in this order: header, links, then the load-more footer.
        recycler.setAdapter(new ConcatAdapter(ConcatAdapter.Config.DEFAULT,
                new RecyclerView.Adapter[] {new HeaderAdapter(header),
                        linkList, loadMoreAdapter}));
        recycler.addOnScrollListener(new ScrollListener(this, 1, linearLayoutManager));
        refreshLayout.setOnRefreshListener(new StatsRefreshListener(this));

        // The post link id only applies to the job currently selected for work.
        String selectedPostLinkId = com.draralio.app.ui.work.WorkPrefs.isSelectedJob(context, job.jobId)
                ? ThemeUtils.getWorkSettings(context.getApplicationContext()).getPostLinkId() : null;

        postLinkId = selectedPostLinkId;

        // These calls read workButton, periodGroup, statsViewHolder, linksStateView and
        // linkFilterBar, so they must run after all of those are bound above.
        updateWorkButton();
        loadStats();
        refreshLinks();

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();

        requireActivity().setTitle(R.string.tab_jobs);
    }

    /**
     * Cancels the link filter bar's pending callback.
     */
    @Override
    public final void onDestroyView() {
        LinkFilterController linkFilterBar = this.linkFilterBar;
        // Null when onDestroyView runs before onCreateView has assigned the bar.
        if (linkFilterBar != null) {
            linkFilterBar.handler.removeCallbacks(linkFilterBar.pendingTask);
        }
        super.onDestroyView();
    }

    // END LIFECYCLE METHOD
    // START REQUEST METHOD

    public final void loadStats() {
        Context context = requireContext().getApplicationContext();
        String from = null;
        String to = null;
        // Only the month chip narrows the range; any other selection, or none, leaves from and to
        // null, and the request uses the "all" cache key.
        if (periodGroup.getCheckedChipId() == R.id.period_month) {
            // Moves to the 1st of the current month at 00:00:00 local time; if today is the 17th,
            // the range runs from the 1st until now.
            Calendar start = Calendar.getInstance();
            start.set(Calendar.DAY_OF_MONTH, 1);
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            Date startTime = start.getTime();
            String[] patterns = DateUtils.PATTERNS;
            // Both ends are formatted as ISO-8601 with a numeric zone offset, using Locale.US so
            // the digits stay ASCII.
            from = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX",
                    Locale.US).format(startTime);
            to = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX",
                    Locale.US).format(new Date());
        }

        // Pre-increment: the first call sends 1 and the next sends 2, so a reply to the first
        // request no longer matches statsGeneration.
        final int requestId = ++statsGeneration;
        statsLoading = true;
        statsViewHolder.showLoading();
        // For a job id 42 with the month chip checked, the key is stats:42:month, so all-time and
        // monthly figures are cached separately.
        String statsCacheKey = "stats:" + job.jobId + ":"
                + (from == null ? "all" : "month");
        androidx.fragment.app.StatsOrReportCall task = new androidx.fragment.app.StatsOrReportCall(
                this, context, from, to, 2);

        RequestDispatcher.fetchWithType(context, task, new PassThroughTransformer(9),
                new StatsCallback(this, requestId),
                statsCacheKey, Dto.Stats.class);
    }

    public final void refreshLinks() {
        if (job.approved && !job.rejected) {
            currentPage = 0;
            totalPages = 1;
            // Gives this refresh an id that differs from any page still in flight; clearing
            // linksLoading lets the new first page start.
            loadGeneration++;
            linksLoading = false;
            loadMoreAdapter.hide();
            // The skeleton appears only on an empty list; on a refresh, links already shown stay
            // visible.
            if (linkList.items.size() == 0) {
                linksStateView.showSkeleton(3);
            }
            loadNextLinksPage();
        } else {
            // For a job that cannot be worked, the workability reason is shown in place of links.
            linksStateView.showState(
                    R.drawable.ic_link,
                    null,
                    getString(com.draralio.app.ui.work.WorkPrefs.getWorkabilityReason(requireContext(), job)),
                    null, null);
        }
    }

    public final void loadNextLinksPage() {
        // Returns early when a page is in flight, the last known page was reached, or the job is
        // not approved or is rejected.
        if (linksLoading || currentPage >= totalPages ||
                !job.approved || job.rejected) {
            return;
        }

        linksLoading = true;
        int page = currentPage + 1;
        // Pages reuse the current refresh id rather than bumping it, so all pages of one refresh
        // share that id.
        int requestId = loadGeneration;
        // From page 2 on, the footer is set to state 2; page 1 relies on the state view handled by
        // refreshLinks.
        if (page > 1) {
            loadMoreAdapter.setState(2, null,
                    null);
        }
        Context context = requireContext().getApplicationContext();
        // The filter is read once, and the same object goes to both the fetch and the callback.
        LinkFilter linkFilter = linkFilterBar.currentFilter();
        LinksFetchTask fetchTask = new LinksFetchTask(
                this, context, page, linkFilter);
        PagedMapperTask mapper = new PagedMapperTask(context, 3);
        LinkLoadCallback callback = new LinkLoadCallback(
                this, requestId, page, context, linkFilter);

        // Only an unfiltered first page goes through the cache.
        if (page == 1 && !linkFilter.isFiltered() && !linkFilter.modified) {
            // The cache key holds only the job id (for example links:42), so filtered or modified
            // results must not be stored under it.
            RequestDispatcher.fetchWithType(context,
                    fetchTask, mapper, callback,
                    "links:" + job.jobId,
                    new LinksTypeToken().getType());
        } else {
            // All other pages skip the cache and run through executeRequest, wrapped in
            // ScreenNetworkCall.
            RequestDispatcher.executeRequest(1, new androidx.fragment.app.ScreenNetworkCall(
                    mapper, 6, fetchTask), callback);
        }
    }

    public final void updateWorkButton() {
        Context context = requireContext();
        // A value of 0 means the job can be worked; any other value is the string resource that
        // explains why not.
        int reasonRes = com.draralio.app.ui.work.WorkPrefs.getWorkabilityReason(context, job);
        boolean selected = com.draralio.app.ui.work.WorkPrefs.isSelectedJob(context, job.jobId);
        // Enabled only for a workable job that is not already the selected one; the selected job
        // shows the working-on label instead.
        workButton.setEnabled(reasonRes == 0 && !selected);
        workButton.setText(selected ? R.string.job_working_on
                : R.string.job_work_on);
        notWorkableText.setVisibility(reasonRes == 0 ? View.GONE : View.VISIBLE);
        if (reasonRes != 0) {
            notWorkableText.setText(reasonRes);
        }
    }

    // END REQUEST METHOD
}
