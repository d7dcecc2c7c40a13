/*
 * Caches the views of one item_screenshot card for TasksAdapter's task list. The constructor looks
 * each view up once and hides the menu button. It also sets up the action button as a hidden
 * release button with a close icon. TasksAdapter later sets that button's visibility, listener and
 * busy state for each bound task.
 */
package com.draralio.app.ui.tasks;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.app.R;
import com.google.android.material.button.MaterialButton;

import androidx.recyclerview.widget.RecyclerView;

/** Holds the item_screenshot card's views; the menu is hidden and the action button starts as a hidden release button. */
public final class TaskShotViewHolder extends RecyclerView.ViewHolder {
    public final MaterialButton actionButton;
    public final TextView feedbackView;
    public final TextView jobView;
    public final TextView metaView;
    public final ImageView thumbnail;
    public final TextView typeView;
    public final TextView statusView;

    public TaskShotViewHolder(View view) {
        super(view);
        thumbnail = view.findViewById(R.id.shot_image);
        typeView = view.findViewById(R.id.shot_type);
        statusView = view.findViewById(R.id.shot_status);
        jobView = view.findViewById(R.id.shot_job);
        metaView = view.findViewById(R.id.shot_meta);
        feedbackView = view.findViewById(R.id.shot_feedback);
        actionButton = view.findViewById(R.id.shot_action);
        // Not kept as a field; it is only hidden here.
        View menuButton = view.findViewById(R.id.shot_menu);
        menuButton.setVisibility(View.GONE);
        actionButton.setText(R.string.task_release);
        actionButton.setIconResource(R.drawable.ic_close);
        actionButton.setVisibility(View.GONE);
    }
}
