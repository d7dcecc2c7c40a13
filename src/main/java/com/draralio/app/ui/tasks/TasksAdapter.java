/*
 * Binds the tasks held in items to item_screenshot cards for TasksFragment. Each bind fills the
 * platform, status, title, subtitle and first caption line. It loads the first image media as the
 * thumbnail and attaches a click listener that opens the detail screen. Reserved tasks also get a
 * release button, drawn busy when the task id matches fragment.removingTaskId. TasksPageListener
 * fills and extends the list and sends the change notifications.
 */
package com.draralio.app.ui.tasks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draralio.app.R;
import com.draralio.app.net.Dto;
import com.google.android.material.button.MaterialButton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

import app.db.ThemeUtils;

import app.coroutine.AppUtils;

/** Task cards built on the screenshot-gallery item layout. */
public final class TasksAdapter extends RecyclerView.Adapter {
    public final TasksFragment fragment;
    /**
     * The adapter never changes this list itself; callers edit it directly and must notify the
     * adapter afterwards.
     */
    public final ArrayList<Dto.PostingTask> items = new ArrayList<>();

    public TasksAdapter(TasksFragment tasksFragment) {
        this.fragment = tasksFragment;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TaskShotViewHolder holder = (TaskShotViewHolder) viewHolder;
        Dto.PostingTask item = items.get(position);
        View itemView = holder.itemView;
        Context context = itemView.getContext();
        String platformName = item.platformName;
        holder.typeView.setText(platformName);
        TaskStatusHelper.applyStatusStyle(holder.statusView, item.status);
        holder.jobView.setText(item.contentTitle);
        holder.metaView.setText(TaskStatusHelper.buildSubtitle(context, item));
        String caption = item.caption;
        if (caption == null) {
            caption = "";
        }
        // Only the first caption line is shown: "Hi\nthere" shows "Hi", and a caption starting
        // with a newline hides the view.
        String firstLine = caption.split("\n")[0];
        boolean blank = AppUtils.isBlankOrNull(firstLine);
        TextView captionView = holder.feedbackView;
        captionView.setVisibility(blank ? View.GONE : View.VISIBLE);
        captionView.setText(firstLine);
        // Cleared on every bind, so a recycled card shows no compound drawables.
        captionView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        List<Dto.TaskMedia> media = item.media;
        Dto.TaskMedia thumbnailMedia = null;
        if (media != null) {
            // The thumbnail is the first item whose content type starts with image/; videos and
            // untyped items are skipped, so a task with only videos shows the placeholder.
            for (Dto.TaskMedia candidate : media) {
                String contentType = candidate.contentType;
                if (contentType != null && contentType.startsWith("image/")) {
                    thumbnailMedia = candidate;
                    break;
                }
            }
        }
        ImageView imageView = holder.thumbnail;
        if (thumbnailMedia != null && !AppUtils.isBlankOrNull(thumbnailMedia.url)) {
            RequestCreator request = Picasso.get().load(thumbnailMedia.url);
            request.fit();
            request.centerCrop();
            request.placeholder(R.drawable.ic_image);
            request.into(imageView, null);
        } else {
            // Cancelling any pending load stops an earlier item's image from arriving later in
            // this recycled view.
            Picasso.get().cancelRequest(imageView);
            imageView.setImageResource(R.drawable.ic_image);
        }
        // Listeners are rebuilt on each bind, so they hold the item now at this position.
        itemView.setOnClickListener(new TaskRowClickListener(this, item, 0));
        boolean reserved = "reserved".equals(item.status);
        MaterialButton releaseButton = holder.actionButton;
        releaseButton.setVisibility(reserved ? View.VISIBLE : View.GONE);
        releaseButton.setOnClickListener(reserved ? new TaskRowClickListener(this, item, 1) : null);
        // Highlighted when the task id equals fragment.removingTaskId; reserved tasks need a non-null
        // id here.
        ThemeUtils.setBusy(releaseButton, reserved && item.id.equals(fragment.removingTaskId));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TaskShotViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_screenshot, parent, false));
    }
}
