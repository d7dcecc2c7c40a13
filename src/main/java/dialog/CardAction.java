/*
 * Carries out the effect of a picked row by writing the chosen profile or job into the Work tab's
 * preferences through WorkPrefs.
 */
package dialog;

import android.content.Context;
import android.content.SharedPreferences;

import com.draralio.app.net.Dto;
import com.draralio.app.ui.work.WorkPrefs;

/**
 * A picker row's action, run before the sheet sends its result: kind 20 makes the profile the
 * one to work with, kind 21 the job.
 */
public final class CardAction implements Runnable {
    public final Context context;
    public final int kind;
    public final Object item;

    public CardAction(Context context, int kind, Object item) {
        this.context = context;
        this.kind = kind;
        this.item = item;
    }

    @Override
    public final void run() {
        Context context = this.context;
        // Only 20 is tested. Every other kind is handled as a job, and the item must then be a
        // Dto.Job.
        switch (kind) {
            case 20:
                WorkPrefs.saveProfile(context, (Dto.Profile) item);
                return;
            default: {
                // A different job also clears the selected link, in the same editor.
                SharedPreferences.Editor editor = WorkPrefs.getPrefsEditor(context);
                WorkPrefs.saveJob(context, editor, (Dto.Job) item);
                // apply runs once, after saveJob has put its changes into this editor, so they are
                // written together without blocking the caller.
                editor.apply();
                return;
            }
        }
    }
}
