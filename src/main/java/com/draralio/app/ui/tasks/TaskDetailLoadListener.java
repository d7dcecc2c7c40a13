/*
 * Renders a fetched posting task into TaskDetailFragment's views and decides which actions to
 * offer. The status string drives the choice. Reserved and expired tasks keep the saved active
 * claim and show the release button. Open, reserved and expired tasks are actionable and show the
 * open, steps, download and copy controls; other statuses hide them. Errors stop the refresh
 * spinner, show the server message and re-enable actions only if a task was shown before.
 */
package com.draralio.app.ui.tasks;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.draralio.app.R;
import com.draralio.app.net.ActivePostingTask;
import com.draralio.app.net.ApiException;
import com.draralio.app.net.Dto;
import com.draralio.app.net.ApiCallback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.handlers.DateUtils;

import app.db.ThemeUtils;

import app.coroutine.AppUtils;

/**
 * Detail fetched: renders the task and its status-dependent actions.
 */
public final class TaskDetailLoadListener implements ApiCallback {
    public final TaskDetailFragment fragment;
    public final Context context;

    public TaskDetailLoadListener(TaskDetailFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public final void onSuccess(Object result) {
        // Stored on the fragment before any view is set; onError checks it to tell whether a task
        // has already been shown.
        final Dto.PostingTask data = (Dto.PostingTask) result;
        TaskDetailFragment fragment = this.fragment;
        // When the fragment is detached nothing is rendered, not even the refresh spinner.
        if (!fragment.isAdded()) {
            return;
        }
        fragment.swipeRefresh.setRefreshing(false);
        fragment.task = data;
        // Any other status, null included, clears the saved active claim for this task id.
        if (!"reserved".equals(data.status) && !"expired".equals(data.status)) {
            ActivePostingTask.clearIfTask(context, data.id);
        }
        Context fragmentContext = fragment.requireContext();
        TaskStatusHelper.applyStatusStyle(fragment.statusView, data.status);
        fragment.platformView.setText(data.platformName);
        fragment.metaView.setText(TaskStatusHelper.buildSubtitle(fragmentContext, data));
        fragment.contentView.setText(data.contentTitle);
        // A blank or null caption is shown as an em dash rather than an empty field.
        fragment.captionView.setText(AppUtils.isBlankOrNull(data.caption) ? "—" : data.caption);

        boolean hasInstructions = !AppUtils.isBlankOrNull(data.instructions);
        // The label and the body are shown or hidden together.
        fragment.instructionsLabelView.setVisibility(hasInstructions ? View.VISIBLE : View.GONE);
        fragment.instructionsView.setVisibility(hasInstructions ? View.VISIBLE : View.GONE);
        fragment.instructionsView.setText(data.instructions);

        // Rebuild the media strip (clear first: pull-to-refresh re-enters here).
        fragment.mediaContainer.removeAllViews();
        // Thumbnails are 96 dp square with an 8 dp end margin, converted by screen density; at
        // density 2.75 that gives round(264.0) = 264 px and round(22.0) = 22 px.
        float density = fragmentContext.getResources().getDisplayMetrics().density;
        int thumbSize = Math.round(96.0f * density);
        int thumbMargin = Math.round(8.0f * density);
        if (data.media != null) {
            for (Dto.TaskMedia taskMedia : data.media) {
                ImageView imageView = new ImageView(fragmentContext);
                ViewGroup.MarginLayoutParams marginLayoutParams = new LinearLayout.LayoutParams(thumbSize, thumbSize);
                marginLayoutParams.setMarginEnd(thumbMargin);
                imageView.setLayoutParams(marginLayoutParams);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setBackgroundColor(ThemeUtils.resolveColor(fragmentContext, R.attr.colorSurfaceContainerHighest, 0));
                // Videos are never loaded through Picasso; they, and items without a URL, get the
                // ic_image drawable, while the content description records the kind.
                boolean isVideo = taskMedia.contentType != null && taskMedia.contentType.startsWith("video/");
                imageView.setContentDescription(isVideo ? "video" : "image");
                if (isVideo || AppUtils.isBlankOrNull(taskMedia.url)) {
                    imageView.setImageResource(R.drawable.ic_image);
                } else {
                    // fit() decodes to the view's measured size and centerCrop() fills it; the
                    // placeholder shows until the load finishes.
                    RequestCreator request = Picasso.get().load(taskMedia.url);
                    request.fit();
                    request.centerCrop();
                    request.placeholder(R.drawable.ic_image);
                    request.into(imageView, null);
                }
                fragment.mediaContainer.addView(imageView);
            }
        }

        String status = data.status;
        // A null status is handled as open: it is actionable and shows no hint.
        if (status == null) {
            status = "open";
        }
        boolean reservedOrExpired = "reserved".equals(status) || "expired".equals(status);
        boolean actionable = "open".equals(status) || reservedOrExpired;
        fragment.hintView.setVisibility(View.VISIBLE);
        // Only expired, reserved and taken show a hint; reserved adds the claim expiry as relative
        // time.
        switch (status) {
            case "expired":
                fragment.hintView.setText(R.string.task_expired_hint);
                break;
            case "reserved":
                fragment.hintView.setText(fragment.getString(R.string.task_reserved_until, DateUtils.formatRelativeString(fragmentContext, data.claimExpiresAt)));
                break;
            case "taken":
                fragment.hintView.setText(R.string.task_taken_hint);
                break;
            default:
                fragment.hintView.setVisibility(View.GONE);
                break;
        }

        // The post link and the feedback are joined by a blank line when both exist; with only
        // feedback the text is just the feedback label, a colon and the text; with neither the
        // view is hidden.
        StringBuilder sb = new StringBuilder();
        if (!AppUtils.isBlankOrNull(data.postLink)) {
            sb.append(fragment.getString(R.string.task_post_link)).append(": ").append(data.postLink);
        }
        if (!AppUtils.isBlankOrNull(data.feedback)) {
            if (sb.length() > 0) {
                sb.append("\n\n");
            }
            sb.append(fragment.getString(R.string.task_feedback)).append(": ").append(data.feedback);
        }
        fragment.resultView.setVisibility(sb.length() > 0 ? View.VISIBLE : View.GONE);
        fragment.resultView.setText(sb);

        String platformType = data.platformType;
        // A non-null type other than FacebookGroup gets the generic platform label. Otherwise
        // reserved or expired tasks get the open-again label and the rest the open-group label,
        // matching the null-as-group rule used when claiming.
        fragment.openGroupButton.setText(platformType != null && !"FacebookGroup".equals(platformType) ? R.string.task_open_platform : reservedOrExpired ? R.string.task_open_again : R.string.task_open_group);
        fragment.openGroupButton.setVisibility(actionable ? View.VISIBLE : View.GONE);
        fragment.stepsView.setVisibility(actionable ? View.VISIBLE : View.GONE);
        fragment.releaseButton.setVisibility(reservedOrExpired ? View.VISIBLE : View.GONE);
        // Download needs at least one media item and an actionable status; copy needs a non-blank
        // caption and an actionable status.
        fragment.downloadButton.setVisibility((data.media == null || data.media.isEmpty() || !actionable) ? View.GONE : View.VISIBLE);
        fragment.copyCaptionButton.setVisibility((AppUtils.isBlankOrNull(data.caption) || !actionable) ? View.GONE : View.VISIBLE);
        // Runs after every visibility is set; the delete button is then updated by the fragment.
        fragment.setActionsEnabled(true);
        fragment.updateDeleteButton();
    }

    @Override
    public final void onError(ApiException apiException) {
        TaskDetailFragment fragment = this.fragment;
        if (!fragment.isAdded()) {
            return;
        }
        fragment.swipeRefresh.setRefreshing(false);
        AppUtils.showSnackbar(fragment, apiException.getUserMessage());
        // Without a previously shown task the actions are left as they were.
        if (fragment.task != null) {
            fragment.setActionsEnabled(true);
        }
    }
}
