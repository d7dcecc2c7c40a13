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
    public final ArrayList<Dto.PostingTask> items = new ArrayList<>();

    public TasksAdapter(TasksFragment tasksFragment) {
        this.fragment = tasksFragment;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        TaskShotViewHolder holder = (TaskShotViewHolder) viewHolder;
        Dto.PostingTask item = items.get(i);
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
        // Only the caption's first line is shown. A null caption becomes "", which hides the view.
        String firstLine = caption.split("\n")[0];
        boolean isBlankOrNull = AppUtils.isBlankOrNull(firstLine);
        TextView textView = holder.feedbackView;
        textView.setVisibility(isBlankOrNull ? 8 : 0);
        textView.setText(firstLine);
        // Rows are reused, so every field is set on each bind, including clearing any drawables
        // left on the caption.
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        List<Dto.TaskMedia> list = item.media;
        Dto.TaskMedia taskMedia = null;
        if (list != null) {
            // The thumbnail is the first media item with an image/ content type; videos are
            // skipped.
            for (Dto.TaskMedia candidate : list) {
                String contentType = candidate.contentType;
                if (contentType != null && contentType.startsWith("image/")) {
                    taskMedia = candidate;
                    break;
                }
            }
        }
        ImageView imageView = holder.thumbnail;
        if (taskMedia != null && !AppUtils.isBlankOrNull(taskMedia.url)) {
            RequestCreator request = Picasso.get().load(taskMedia.url);
            request.fit();
            request.centerCrop();
            request.placeholder(R.drawable.ic_image);
            request.into(imageView, null);
        } else {
            // A reused row must not keep another task's picture, so rows with no image get the
            // placeholder.
            Picasso.get().cancelRequest(imageView);
            imageView.setImageResource(R.drawable.ic_image);
        }
        itemView.setOnClickListener(new TaskRowClickListener(this, item, 0));
        // The release button appears only for reserved tasks. Its listener is set to null
        // otherwise, so a reused row cannot release the wrong task.
        boolean equals = "reserved".equals(item.status);
        MaterialButton materialButton = holder.actionButton;
        materialButton.setVisibility(equals ? 0 : 8);
        materialButton.setOnClickListener(equals ? new TaskRowClickListener(this, item, 1) : null);
        // Highlighted when the task id equals fragment.lastFilter; reserved tasks need a non-null
        // id here.
        ThemeUtils.setBusy(materialButton, equals && item.id.equals(fragment.lastFilter));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int i) {
        return new TaskShotViewHolder(LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.item_screenshot, recyclerView, false));
    }
}
