/*
 * run ignores the kind and always passes null to WorkPrefs.saveProfile, the same call that a
 * picked profile row makes with a real profile.
 */
package dialog;

import android.content.Context;

import com.draralio.app.ui.work.WorkPrefs;

/** The action of the profile picker's "no profile" row (kind 4): clears the chosen profile. */
public final class PlaceholderAction implements Runnable {
    public final Context context;
    public final int kind;

    public PlaceholderAction(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void run() {
        WorkPrefs.saveProfile(context, null);
    }
}
