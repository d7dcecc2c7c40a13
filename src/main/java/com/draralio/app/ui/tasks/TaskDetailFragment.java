package com.draralio.app.ui.tasks;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.bridge.CallbackAdapter;
import app.db.ThemeUtils;
import app.delegate.MultiRoleDelegate;

import com.draralio.app.R;
import com.draralio.app.net.Dto;
import com.draralio.app.net.RequestDispatcher;
import com.google.android.material.button.MaterialButton;

/**
 * One posting task: its details, and buttons to download its media into the
 * Gallery, copy its caption, open the group, release the task and delete the
 * saved downloads.
 */
public class TaskDetailFragment extends Fragment {

    /**
     * Inflates the layout, wires the buttons and starts loading the task.
     *
     * @param inflater           the inflater used to inflate the layout
     * @param container          the parent view to which the layout is attached
     * @param savedInstanceState the saved instance state bundle
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task_detail, container, false);
        taskId = requireArguments().getString("taskId");
        requireActivity().setTitle(R.string.tasks_title);

        swipeRefresh = view.findViewById(R.id.refresh);
        statusView = view.findViewById(R.id.task_status);
        platformView = view.findViewById(R.id.task_platform);
        metaView = view.findViewById(R.id.task_meta);
        contentView = view.findViewById(R.id.task_content);
        hintView = view.findViewById(R.id.task_hint);
        stepsView = view.findViewById(R.id.task_steps);
        captionView = view.findViewById(R.id.task_caption);
        instructionsLabelView = view.findViewById(R.id.task_instructions_label);
        instructionsView = view.findViewById(R.id.task_instructions);
        resultView = view.findViewById(R.id.task_result);
        mediaContainer = view.findViewById(R.id.task_media);
        downloadButton = view.findViewById(R.id.btn_download);
        copyCaptionButton = view.findViewById(R.id.btn_copy_caption);
        openGroupButton = view.findViewById(R.id.btn_open_group);
        releaseButton = view.findViewById(R.id.btn_release);
        deleteDownloadsButton = view.findViewById(R.id.btn_delete_downloads);
        // Codes 0 to 4 pick the handler in TaskActionListener: 0 delete downloads, 1 download, 2
        // copy caption, 3 open group, and any other code asks to release.
        deleteDownloadsButton.setOnClickListener(new TaskActionListener(this, 0));
        swipeRefresh.setOnRefreshListener(new StoragePermissionCallback(this));
        downloadButton.setOnClickListener(new TaskActionListener(this, 1));
        copyCaptionButton.setOnClickListener(new TaskActionListener(this, 2));
        openGroupButton.setOnClickListener(new TaskActionListener(this, 3));
        releaseButton.setOnClickListener(new TaskActionListener(this, 4));
        // Actions start disabled because no task is loaded yet. startDownload and the click
        // handlers also return early while task is null.
        setActionsEnabled(false);
        swipeRefresh.setRefreshing(true);
        loadTask();
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        requireActivity().setTitle(R.string.tasks_title);
    }

    /**
     * Downloads the task's media into the Gallery.
     */
    public final void startDownload() {
        Dto.PostingTask current = task;
        // Returns without doing anything when there is no task or no media, or while another
        // request is running, so a second tap can't start a second download.
        if (current == null || current.media == null || current.media.isEmpty() || busy) return;
        /*
         * Android 9 and below writes straight into the public folders and so
         * needs the storage permission. Ask only when it is missing.
         */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The download is not started here. When the permission is granted,
            // StoragePermissionCallback calls startDownload again, and this check then passes.
            permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return;
        }

        // busy must be set before setActionsEnabled so every button stays off. busyButton records
        // which button shows progress so it can be reset once busy clears.
        busy = true;
        busyButton = downloadButton;
        ThemeUtils.setBusy(downloadButton, true);
        setActionsEnabled(false);
        downloadButton.setText(R.string.task_downloading);

        // Mode 0 saves every media file and returns the number of files saved.
        RequestDispatcher.executeRequest(1,
                new MediaDownloadTask(requireContext()
                        .getApplicationContext(), current, 0),
                new CallbackAdapter(20, this));
    }

    /**
     * Fetches the task from the server.
     */
    public final void loadTask() {
        Context context = requireContext().getApplicationContext();
        RequestDispatcher.executeRequest(1,
                new androidx.fragment.app.ScreenNetworkCall(this, 8, context),
                new TaskDetailLoadListener(this, context));
    }

    /**
     * Hides the delete button without the storage permission, otherwise checks
     * the saved downloads of the task.
     */
    public final void updateDeleteButton() {
        // There is nothing to check before the task has loaded.
        if (task == null) return;
        Context context = requireContext().getApplicationContext();
        String taskId = task.id;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            deleteDownloadsButton.setVisibility(View.GONE);
            return;
        }
        RequestDispatcher.executeRequest(1,
                new TaskActionCallable(1, context, taskId),
                new MultiRoleDelegate(18, this));
    }

    /**
     * @param enabled whether the actions may be used
     */
    public final void setActionsEnabled(boolean enabled) {
        // Progress is cleared only once busy has been reset. While a request runs, calling this
        // leaves the busy button spinning.
        if (!busy && busyButton != null) {
            ThemeUtils.setBusy(busyButton, false);
            busyButton = null;
        }
        // Every action is frozen while any request is in flight.
        View[] buttons = { downloadButton, copyCaptionButton, openGroupButton, releaseButton };
        // enabled=true has no effect while busy, so busy must be cleared first. The
        // delete-downloads button is not in this list and keeps its state.
        for (View button : buttons)
            button.setEnabled(enabled && !busy);
    }

    /**
     * Package names of the Facebook apps.
     */
    public static final String[] FACEBOOK_PACKAGES =
            { "com.facebook.katana", "com.facebook.lite" };

    public String taskId;
    public SwipeRefreshLayout swipeRefresh;
    public TextView statusView;
    public TextView platformView;
    public TextView metaView;
    public TextView contentView;
    public TextView hintView;
    public TextView stepsView;
    public TextView captionView;
    public TextView instructionsLabelView;
    public TextView instructionsView;
    public TextView resultView;
    public LinearLayout mediaContainer;
    public MaterialButton downloadButton;
    public MaterialButton copyCaptionButton;
    public MaterialButton openGroupButton;
    public MaterialButton releaseButton;
    public MaterialButton deleteDownloadsButton;
    public Dto.PostingTask task;
    // The button showing progress while a request runs.
    public MaterialButton busyButton;
    // Set while a request started from one of the buttons is running.
    public boolean busy;
    /**
     * Permission results go to StoragePermissionCallback, which calls startDownload again on a
     * grant.
     */
    public final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), new StoragePermissionCallback(this));
}
