/*
 * A full-screen dialog that shows one screenshot record. show serialises the record to JSON in the
 * arguments, and onCreateView decodes it, wires the toolbar and binds it. When the record has no
 * type but has an id, it is treated as partial, and a fetch for the full record is started.
 * bindScreenshot is public and rebuilds every view from the record each time, clearing the detail
 * rows first, so it can run again on a fuller record.
 */
package com.draralio.app.ui.history;

import android.content.Context;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.coroutine.AppUtils;
import app.handlers.ClickListener;
import app.handlers.DateUtils;
import com.draralio.app.net.Dto;
import com.draralio.app.net.RequestDispatcher;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.squareup.picasso.RequestCreator;

import history.ScreenshotTask;
import history.ScreenshotViewerCallback;
import history.ImageLoadCallback;
import history.ViewerMenuListener;

public class ScreenshotViewer extends DialogFragment {
    public View rootView;

    public static void show(FragmentManager fm, Dto.Screenshot shot, boolean canDelete) {
        // A second call while a viewer with this tag is still present is ignored, so a double tap
        // opens only one dialog.
        if (fm.findFragmentByTag("viewer") != null) return;
        Bundle args = new Bundle();
        // The record travels as a JSON string inside the arguments, which are kept when the dialog
        // is recreated.
        args.putString("shot", new Gson().toJson(shot));
        args.putBoolean("deletable", canDelete);
        ScreenshotViewer viewer = new ScreenshotViewer();
        viewer.setArguments(args);
        viewer.show(fm, "viewer");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, so the full-screen theme is applied
        // here in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, com.draralio.app.R.style.Theme_Draralio_FullScreenDialog);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(com.draralio.app.R.layout.dialog_viewer, container, false);
        MaterialToolbar toolbar = rootView.findViewById(com.draralio.app.R.id.viewer_toolbar);
        toolbar.setNavigationOnClickListener(new ClickListener(1, this));
        toolbar.inflateMenu(com.draralio.app.R.menu.viewer_actions);

        Dto.Screenshot shot = new Gson().fromJson(requireArguments().getString("shot"), Dto.Screenshot.class);
        toolbar.setOnMenuItemClickListener(new ViewerMenuListener(this, shot));
        bindScreenshot(shot);

        // Fetch the full record when only the id is known.
        if (shot.screenshotType == null && !AppUtils.isBlankOrNull(shot.id)) {
            Context appContext = requireContext().getApplicationContext();
            RequestDispatcher.executeRequest(
                    1,
                    new ScreenshotTask(appContext, shot, 0), new ScreenshotViewerCallback(this));
        }
        return rootView;
    }

    public final void bindScreenshot(Dto.Screenshot shot) {
        Context context = requireContext();
        MenuItem delete = ((MaterialToolbar) rootView.findViewById(com.draralio.app.R.id.viewer_toolbar))
                .getMenu().findItem(com.draralio.app.R.id.action_delete);
        // Delete appears only when the caller allowed it and the record is marked deletable; if
        // either is false, it is hidden.
        delete.setVisible(requireArguments().getBoolean("deletable") && shot.canDelete);

        TextView type = rootView.findViewById(com.draralio.app.R.id.viewer_type);
        // A record without a type falls back to a generic title.
        type.setText(shot.screenshotType == null ? getString(com.draralio.app.R.string.viewer_title)
                : AppUtils.typeLabel(context, shot.screenshotType));

        TextView status = rootView.findViewById(com.draralio.app.R.id.viewer_status);
        // Status is set only for full records. A partial record leaves the status view as the
        // layout defines it.
        if (shot.screenshotType != null) {
            AppUtils.bindStatus(status, shot.approved, shot.rejected);
        }

        View feedbackCard = rootView.findViewById(com.draralio.app.R.id.viewer_feedback_card);
        feedbackCard.setVisibility(AppUtils.isBlankOrNull(shot.feedback) ? View.GONE : View.VISIBLE);
        ((TextView) rootView.findViewById(com.draralio.app.R.id.viewer_feedback)).setText(shot.feedback);

        ImageView image = rootView.findViewById(com.draralio.app.R.id.viewer_image);
        View progress = rootView.findViewById(com.draralio.app.R.id.viewer_progress);
        View imageError = rootView.findViewById(com.draralio.app.R.id.viewer_image_error);
        if (AppUtils.isBlankOrNull(shot.imageUrl)) {
            progress.setVisibility(View.GONE);
            // No image url yet: hide the error while the full record is still being fetched.
            imageError.setVisibility(shot.screenshotType == null && !AppUtils.isBlankOrNull(shot.id)
                    ? View.GONE : View.VISIBLE);
        } else {
            progress.setVisibility(View.VISIBLE);
            imageError.setVisibility(View.GONE);
            // The spinner stays visible until the load finishes. The callback receives both the
            // spinner and the error view.
            RequestCreator request = AppUtils.createScreenshotRequest(shot.imageUrl, shot.id);
            ImageLoadCallback listener = new ImageLoadCallback(progress, imageError);
            request.into(image, listener);
        }

        LinearLayout details = rootView.findViewById(com.draralio.app.R.id.viewer_details);
        details.removeAllViews();
        // The post link row appears only for the Post type, matched without regard to case.
        if ("Post".equalsIgnoreCase(shot.screenshotType)) {
            addDetailRow(details, com.draralio.app.R.string.viewer_post_link, shot.postLink);
        }
        addDetailRow(details, com.draralio.app.R.string.viewer_job, shot.jobTitle);
        addDetailRow(details, com.draralio.app.R.string.viewer_profile, shot.profileName);
        addDetailRow(details, com.draralio.app.R.string.viewer_captured,
                DateUtils.formatRelativeString(context, shot.capturedAt));
        addDetailRow(details, com.draralio.app.R.string.viewer_uploaded,
                DateUtils.formatRelativeString(context, shot.createDate));
    }

    public static void addDetailRow(LinearLayout into, int label, String value) {
        // Null or blank values add no row, so missing fields just shorten the list.
        if (AppUtils.isBlankOrNull(value)) return;
        View row = LayoutInflater.from(into.getContext())
                .inflate(com.draralio.app.R.layout.item_detail, into, false);
        ((TextView) row.findViewById(com.draralio.app.R.id.detail_label)).setText(label);
        TextView valueView = row.findViewById(com.draralio.app.R.id.detail_value);
        // Only the post-link row turns web URLs into tappable links; the label resource id
        // identifies that row.
        if (label == com.draralio.app.R.string.viewer_post_link) valueView.setAutoLinkMask(Linkify.WEB_URLS);
        valueView.setText(value);
        into.addView(row);
    }
}
