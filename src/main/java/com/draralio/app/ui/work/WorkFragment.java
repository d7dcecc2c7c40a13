/*
 * Drives the Work tab from the saved work settings and several background loads. onResume draws
 * the saved state with updateStatus, then starts loadJob, loadCounts and loadAvailableCount, whose
 * answers go to WorkLoadCallback and MultiRoleDelegate. Between onStart and onStop, the status and
 * comment listeners trigger updateStatus and loadCounts again. Taps go through onClick, which
 * opens the pickers and the start sheet on the child fragment manager; their results return
 * through the listeners set in onCreate. updateStatus redraws the screen from the settings and the
 * fields below.
 */
package com.draralio.app.ui.work;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.draralio.app.GetterAndSetters.Configuration;
import com.draralio.app.R;
import com.draralio.app.Services.FloatingWidgetService;
import com.draralio.app.net.ApiException;
import com.draralio.app.net.CommentSync;
import com.draralio.app.net.Dto;
import com.draralio.app.net.Listener;
import com.draralio.app.net.PagedMapperTask;
import com.draralio.app.net.RequestDispatcher;
import com.draralio.app.ui.MainActivity;
import com.draralio.app.ui.history.HistoryFragment;
import com.draralio.app.ui.jobs.JobTextUtils;
import com.draralio.app.ui.tasks.TasksFragment;
import com.google.android.material.button.MaterialButton;

import app.coroutine.AppUtils;
import app.db.ThemeUtils;
import app.delegate.MultiRoleDelegate;
import app.overlay.ApiTask;
import app.overlay.CaptureListener;
import app.overlay.ProgressState;
import app.overlay.StatusTracker;

/**
 * The Work tab: the job, post link and profile to work with, today's progress, the captures
 * waiting on the phone, the posting tasks on offer, and start and stop of the capture.
 */
public class WorkFragment extends Fragment implements View.OnClickListener, CaptureListener, Listener {

    /** What buildSnapshot loads; cached per job and link. */
    public static final class Snapshot {
        public Dto.Job job;
        public Dto.Link link;
    }

    /**
     * The latest loaded job and link. loadJob clears both when no job is selected, and
     * updateStatus falls back to the saved settings while they are null.
     */
    public Dto.Job job;
    public Dto.Link link;
    /**
     * Read by updateStatus: a waitingCount of 0 hides the waiting row, and needLinkCount adds a
     * second part to its text only when it is above 0.
     */
    public int waitingCount, needLinkCount;
    /** Posting tasks on offer; -1 until known. */
    public int availableCount = -1;
    /** Bumped by every loadJob, so older answers are dropped. */
    public int loadGeneration;
    /** When the cached snapshot on screen was saved; 0 once the network answered. */
    public long cachedAt;

    public SwipeRefreshLayout refreshLayout;
    public View keepAliveBanner, waitingRow, tasksRow;
    public TextView jobTitle, jobSummary, jobWarning, todayText, linkText, linkPill, linkStats, profileName,
            captureStatus, waitingText, tasksText;
    public MaterialButton pickJobButton, pickLinkButton, openLinkButton, pickProfileButton, captureButton;

    /** The screen-capture consent; its result starts the capture service. */
    public final ActivityResultLauncher<Intent> projectionLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new WorkFragmentCallbacks(this, 0));

    /**
     * Job and link in one object, as ApiTask kind 3 returns it on a worker thread; a job the
     * server no longer has is null.
     */
    public static Object buildSnapshot(Context context, String jobId, String postLinkId) throws ApiException {
        // The casts rely on ApiTask returning an array with the job at index 0 and the link at
        // index 1.
        Object[] results = (Object[]) new ApiTask(1, context, jobId, postLinkId).run();
        Snapshot snapshot = new Snapshot();
        snapshot.job = (Dto.Job) results[0];
        snapshot.link = (Dto.Link) results[1];
        return snapshot;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picker and the start sheet are shown on the child fragment manager.
        getChildFragmentManager().setFragmentResultListener("picker_result", this, new WorkFragmentCallbacks(this, 1));
        getChildFragmentManager().setFragmentResultListener("start_capture", this, new WorkFragmentCallbacks(this, 0));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_work, container, false);
        refreshLayout = view.findViewById(R.id.work_refresh);
        refreshLayout.setOnRefreshListener(new WorkFragmentCallbacks(this, 0));
        keepAliveBanner = view.findViewById(R.id.work_keep_alive);
        jobTitle = view.findViewById(R.id.work_job_title);
        jobSummary = view.findViewById(R.id.work_job_summary);
        jobWarning = view.findViewById(R.id.work_job_warning);
        todayText = view.findViewById(R.id.work_today);
        linkText = view.findViewById(R.id.work_link_text);
        linkPill = view.findViewById(R.id.work_link_pill);
        linkStats = view.findViewById(R.id.work_link_stats);
        profileName = view.findViewById(R.id.work_profile_name);
        captureStatus = view.findViewById(R.id.work_capture_status);
        waitingRow = view.findViewById(R.id.work_waiting_row);
        waitingText = view.findViewById(R.id.work_waiting_text);
        tasksRow = view.findViewById(R.id.work_tasks_row);
        tasksText = view.findViewById(R.id.work_tasks_text);
        pickJobButton = view.findViewById(R.id.btn_pick_job);
        pickLinkButton = view.findViewById(R.id.btn_pick_link);
        openLinkButton = view.findViewById(R.id.btn_open_link);
        pickProfileButton = view.findViewById(R.id.btn_pick_profile);
        captureButton = view.findViewById(R.id.btn_capture);
        // All these views share onClick, which tells them apart by identity.
        View[] clickable = {keepAliveBanner, waitingRow, tasksRow, pickJobButton, pickLinkButton, openLinkButton,
                pickProfileButton, captureButton};
        for (View v : clickable) {
            v.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Added in onStart and removed in onStop. Both lists are static, so the pair keeps a
        // stopped fragment from being notified or staying reachable through them.
        StatusTracker.LISTENERS.add(this);
        CommentSync.listeners.add(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        requireActivity().setTitle(R.string.tab_work);
        // updateStatus first draws the saved selection and the current fields; the three loads
        // then refresh them, and the job load shows a cached snapshot first.
        updateStatus();
        loadJob();
        loadCounts();
        loadAvailableCount();
    }

    @Override
    public void onStop() {
        StatusTracker.LISTENERS.remove(this);
        CommentSync.listeners.remove(this);
        super.onStop();
    }

    /** The capture session changed: started, stopped or a result came in. */
    @Override
    public final void onStatusChanged() {
        updateStatus();
    }

    /** The captures stored on the phone changed. */
    @Override
    public final void onChanged() {
        loadCounts();
    }

    @Override
    public final void onClick(View view) {
        Context context = requireContext();
        // Read once per tap; the job id and the post link come from the saved selection, not from
        // the loaded job.
        Configuration settings = ThemeUtils.getWorkSettings(context.getApplicationContext());
        if (view == pickJobButton) {
            PickerSheet.newInstance("job", null).show(getChildFragmentManager(), "pick");
        } else if (view == pickLinkButton) {
            PickerSheet.newInstance("link", settings.getJobId()).show(getChildFragmentManager(), "pick");
        } else if (view == pickProfileButton) {
            PickerSheet.newInstance("profile", null).show(getChildFragmentManager(), "pick");
        } else if (view == openLinkButton) {
            AppUtils.openLink(context, settings.getPostLink());
        } else if (view == captureButton) {
            // A running capture is stopped by stopping its service. Otherwise a ready checklist
            // goes straight to the consent, and an incomplete one opens the start sheet, whose
            // Start button comes back as start_capture.
            if (StatusTracker.active) {
                context.stopService(new Intent(context, FloatingWidgetService.class));
            } else if (StartSheet.isReady(context)) {
                requestCapture();
            } else {
                new StartSheet().show(getChildFragmentManager(), "start");
            }
        } else if (view == waitingRow) {
            ((MainActivity) requireActivity()).showFragment(HistoryFragment.newInstance(1, null, null));
        } else if (view == tasksRow) {
            ((MainActivity) requireActivity()).showFragment(new TasksFragment());
        } else if (view == keepAliveBanner) {
            // The flag is cleared first so the next updateStatus keeps the banner hidden; the
            // banner is also hidden at once, without a full redraw.
            captureGuard(context).edit().putBoolean("stopped_by_phone", false).apply();
            keepAliveBanner.setVisibility(View.GONE);
            StartSheet sheet = new StartSheet();
            Bundle args = new Bundle();
            // keep_alive limits the sheet to the battery and autostart steps and hides its Start
            // button.
            args.putBoolean("keep_alive", true);
            sheet.setArguments(args);
            sheet.show(getChildFragmentManager(), "keep_alive");
        }
    }

    public static SharedPreferences captureGuard(Context context) {
        // One app-wide preferences file, reached through the application context, holding the
        // stopped_by_phone flag that updateStatus reads.
        return context.getApplicationContext().getSharedPreferences("draralio_capture_guard", Context.MODE_PRIVATE);
    }

    /** Loads the selected job and link, the cached copy first. */
    public final void loadJob() {
        Context context = requireContext().getApplicationContext();
        Configuration settings = ThemeUtils.getWorkSettings(context);
        String jobId = settings.getJobId();
        String linkId = settings.getPostLinkId();
        // Bumped before the early return as well, so an answer still on its way for the previous
        // job is dropped once the selection is cleared.
        loadGeneration++;
        if (AppUtils.isBlankOrNull(jobId)) {
            job = null;
            link = null;
            // With no job nothing is loaded, so the pull-to-refresh spinner is stopped here.
            refreshLayout.setRefreshing(false);
            updateStatus();
            return;
        }
        // The cache key pairs job and link: job a with link b gives work:a:b, and a null link id
        // is concatenated as null.
        RequestDispatcher.fetchWithType(context, new ApiTask(3, context, jobId, linkId), new SnapshotMapper(0),
                new WorkLoadCallback(this, 0, loadGeneration), "work:" + jobId + ":" + linkId, Snapshot.class);
    }

    /** Counts the captures waiting on the phone and those of them that need a post link. */
    public final void loadCounts() {
        Context context = requireContext().getApplicationContext();
        // Goes through executeRequest rather than fetchWithType, so no cache key is given for
        // these counts; this fragment is handed to the delegate.
        RequestDispatcher.executeRequest(0, new PagedMapperTask(context, 9), new MultiRoleDelegate(19, this));
    }

    /** Counts the posting tasks on offer (one page of one, for its total). */
    public final void loadAvailableCount() {
        Context context = requireContext().getApplicationContext();
        // The cache key is fixed and shared by every selection, and generation 0 is passed instead
        // of loadGeneration.
        RequestDispatcher.fetchWithType(context, new PagedMapperTask(context, 8), new SnapshotMapper(1),
                new WorkLoadCallback(this, 1, 0), "tasks:available:count", Dto.Paged.class);
    }

    /** Asks for the screen-capture consent, once a job and a post link are chosen and overlays are allowed. */
    public final void requestCapture() {
        Context context = requireContext();
        Configuration settings = ThemeUtils.getWorkSettings(context.getApplicationContext());
        // The checks run in the order job, link, overlay. Each missing one opens what supplies it
        // and returns, so the consent dialog appears only when all three are set.
        if (AppUtils.isBlankOrNull(settings.getJobId())) {
            AppUtils.showSnackbarById(R.string.work_pick_job_first, this);
            PickerSheet.newInstance("job", null).show(getChildFragmentManager(), "pick");
            return;
        }
        if (AppUtils.isBlankOrNull(settings.getPostLinkId())) {
            AppUtils.showSnackbarById(R.string.work_pick_link_first, this);
            // The link picker needs the job id, which the check above made sure exists.
            PickerSheet.newInstance("link", settings.getJobId()).show(getChildFragmentManager(), "pick");
            return;
        }
        if (!Settings.canDrawOverlays(context)) {
            new StartSheet().show(getChildFragmentManager(), "start");
            return;
        }
        MediaProjectionManager manager = context.getSystemService(MediaProjectionManager.class);
        // The consent answer reaches projectionLauncher's callback.
        projectionLauncher.launch(manager.createScreenCaptureIntent());
    }

    /** Shows the selection, the counts and the capture state. */
    public final void updateStatus() {
        // Without a view the fields are not set up, so nothing is drawn.
        if (getView() == null) {
            return;
        }
        Context context = requireContext();
        Configuration settings = ThemeUtils.getWorkSettings(context.getApplicationContext());
        // A blank or null job id counts as no job, as in loadJob.
        boolean hasJob = !AppUtils.isBlankOrNull(settings.getJobId());

        keepAliveBanner.setVisibility(captureGuard(context).getBoolean("stopped_by_phone", false) ? View.VISIBLE : View.GONE);

        // Job: the loaded one, else the title saved with the selection.
        jobTitle.setText(!hasJob ? getString(R.string.work_no_job) : job != null ? job.title : settings.getJobTitle());
        String summary = job == null ? null : JobTextUtils.describeJobSummary(context, job);
        showText(jobSummary, summary);
        // A reason of 0 means no warning; any other value is used as a string resource for the
        // warning text.
        int reason = job == null ? 0 : WorkPrefs.getWorkabilityReason(context, job);
        showText(jobWarning, reason == 0 ? null : getString(reason));
        String today = null;
        if (job != null) {
            // State 2 shows today's count alone, 3 the count against dailyLimit, and 4 that the
            // limit is reached. Any other state leaves today null, which hides the line.
            switch (ProgressState.computeState(job.dailyLimit, job.todayCount, job.remainingToday)) {
                case 2:
                    today = getString(R.string.progress_today_count, job.todayCount);
                    break;
                case 3:
                    today = getString(R.string.progress_today_of, job.todayCount, job.dailyLimit);
                    break;
                case 4:
                    today = getString(R.string.progress_today_reached);
                    break;
            }
        }
        showText(todayText, today);

        // Post link: its text, else its address.
        String linkName = AppUtils.isBlankOrNull(settings.getPostLinkText()) ? settings.getPostLink() : settings.getPostLinkText();
        // A link counts only with a job selected, so a link id left over without a job shows
        // work_no_link.
        boolean hasLink = hasJob && !AppUtils.isBlankOrNull(settings.getPostLinkId());
        linkText.setText(hasLink && !AppUtils.isBlankOrNull(linkName) ? linkName : getString(R.string.work_no_link));
        // The loaded link only while it is the selected one (a failed reload keeps an earlier one).
        if (hasLink && link != null && settings.getPostLinkId().equals(link.id)) {
            JobTextUtils.bindRemainingLabel(linkPill, link);
            // A null myCount shows a dash instead of a number.
            showText(linkStats, getString(R.string.link_stats_short, link.limit, link.comments,
                    link.myCount == null ? "–" : String.valueOf(link.myCount)));
        } else {
            linkPill.setVisibility(View.GONE);
            linkStats.setVisibility(View.GONE);
        }
        // The link picker needs a job to list links for.
        pickLinkButton.setEnabled(hasJob);
        openLinkButton.setVisibility(hasLink && !AppUtils.isBlankOrNull(settings.getPostLink()) ? View.VISIBLE : View.GONE);

        profileName.setText(AppUtils.isBlankOrNull(settings.getProfileName())
                ? getString(R.string.pick_profile_none) : settings.getProfileName());

        // Captures on the phone, and those of them still waiting for the link of their post.
        waitingRow.setVisibility(waitingCount > 0 ? View.VISIBLE : View.GONE);
        // Plural forms follow the counts. With 3 waiting and 1 needing a link, both parts show,
        // joined by a middle dot; with 0 needing a link, only the first part shows.
        String waiting = getResources().getQuantityString(R.plurals.work_waiting, waitingCount, waitingCount);
        waitingText.setText(needLinkCount > 0
                ? waiting + " \u00b7 " + getResources().getQuantityString(R.plurals.capture_need_link, needLinkCount, needLinkCount)
                : waiting);

        // Shown at 0 too: the list's Mine filter holds the tasks claimed already.
        tasksRow.setVisibility(availableCount >= 0 ? View.VISIBLE : View.GONE);
        // At -1, the value before the first answer, the row stays hidden and its text untouched.
        if (availableCount >= 0) {
            tasksText.setText(getResources().getQuantityString(R.plurals.work_tasks_available, availableCount, availableCount));
        }

        // Capture: running with the session's numbers, or stopped.
        if (StatusTracker.active) {
            String status = getString(R.string.work_capture_running, StatusTracker.successCount,
                    StatusTracker.pendingCount, StatusTracker.errorCount);
            // The session's last message, when set, goes on a second line.
            captureStatus.setText(StatusTracker.lastMessage == null ? status : status + "\n" + StatusTracker.lastMessage);
            captureButton.setText(R.string.work_stop);
        } else {
            captureStatus.setText(R.string.work_capture_stopped);
            captureButton.setText(R.string.work_start);
        }
    }

    /** Shows the text, or hides the view when there is none. */
    public static void showText(TextView view, String text) {
        // Visibility is set before the text; a null or blank text hides the view, and a null text
        // leaves it empty.
        view.setVisibility(AppUtils.isBlankOrNull(text) ? View.GONE : View.VISIBLE);
        view.setText(text);
    }
}
