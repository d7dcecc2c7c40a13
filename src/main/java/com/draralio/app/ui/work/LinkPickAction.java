/*
 * Built per picker row with the job the row was listed under. When run, it checks that job against
 * the current selection and then writes the link through WorkPrefs in one editor.
 */
package com.draralio.app.ui.work;

import android.content.Context;
import android.content.SharedPreferences;

import com.draralio.app.net.Dto;

/**
 * The action of a link picker row: makes the link the one to work on, as long as its job is still
 * the selected one.
 */
public final class LinkPickAction implements Runnable {
    public final Context context;
    public final String jobId;
    public final Dto.Link link;

    public LinkPickAction(Context context, String jobId, Dto.Link link) {
        this.context = context;
        this.jobId = jobId;
        this.link = link;
    }

    @Override
    public final void run() {
        // Guards against a job change made after the list loaded, which would pair this link with
        // another job.
        if (WorkPrefs.isSelectedJob(context, jobId)) {
            SharedPreferences.Editor editor = WorkPrefs.getPrefsEditor(context);
            WorkPrefs.savePostLink(editor, link);
            // apply updates the in-memory preferences at once and writes the file in the
            // background.
            editor.apply();
        }
    }
}
