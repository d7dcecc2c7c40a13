/*
 * Provides two stateless helpers for task text used by TaskDetailLoadListener and TasksAdapter.
 * One builds the meta line from the member count and job title. The other maps a status string to
 * a localized label and a style code passed to AppUtils.setStatusText.
 */
package com.draralio.app.ui.tasks;

import android.content.Context;
import android.widget.TextView;

import com.draralio.app.R;
import com.draralio.app.net.Dto;

import java.text.NumberFormat;

import app.coroutine.AppUtils;

/** Shared mappings used by both the detail screen and the tasks list. */
public abstract class TaskStatusHelper {

    /**
     * The member count comes first, grouped by the default locale, then the job title after a
     * middle dot; either part may be absent, and with both absent the result is empty. For
     * example, 12500 members and job Spring give the task_members text with 12,500 in an English
     * locale, followed by " · Spring".
     */
    public static String buildSubtitle(Context context, Dto.PostingTask task) {
        StringBuilder sb = new StringBuilder();
        if (task.platformMemberCount != null) {
            sb.append(context.getString(R.string.task_members, NumberFormat.getIntegerInstance().format(task.platformMemberCount)));
        }
        if (!AppUtils.isBlankOrNull(task.jobTitle)) {
            if (sb.length() > 0) {
                sb.append(" · ");
            }
            sb.append(task.jobTitle);
        }
        return sb.toString();
    }

    public static void applyStatusStyle(TextView textView, String status) {
        Context context = textView.getContext();
        // Switching on a null String would throw NullPointerException, so null becomes empty,
        // which like any unknown status falls to the open label.
        if (status == null) {
            status = "";
        }
        // Pending and expired share style code 2, and cancelled and taken share code 4.
        switch (status) {
            case "reserved":
                AppUtils.setStatusText(textView, context.getString(R.string.task_status_reserved), 5);
                return;
            case "pending":
                AppUtils.setStatusText(textView, context.getString(R.string.task_status_pending), 2);
                return;
            case "approved":
                AppUtils.setStatusText(textView, context.getString(R.string.task_status_approved), 1);
                return;
            case "expired":
                AppUtils.setStatusText(textView, context.getString(R.string.task_status_expired), 2);
                return;
            case "rejected":
                AppUtils.setStatusText(textView, context.getString(R.string.task_status_rejected), 3);
                return;
            case "cancelled":
                AppUtils.setStatusText(textView, context.getString(R.string.task_status_cancelled), 4);
                return;
            case "taken":
                AppUtils.setStatusText(textView, context.getString(R.string.task_status_taken), 4);
                return;
            default:
                AppUtils.setStatusText(textView, context.getString(R.string.task_status_open), 6);
        }
    }
}
