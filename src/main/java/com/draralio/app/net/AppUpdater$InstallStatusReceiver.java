package com.draralio.app.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.widget.Toast;

import com.draralio.app.R;

/**
 * Receives the status of an app update install session.
 *
 * <p>When the system needs the user to confirm the install, the confirmation
 * activity is started; any other non-success status shows an error toast.
 */
public final class AppUpdater$InstallStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing status extra counts as a failure, so an intent without one shows the error
        // toast.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS,
                PackageInstaller.STATUS_FAILURE);
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            // Hand the install confirmation to the system.
            Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (confirm != null) {
                // A receiver's context is not an activity, so starting the confirmation screen
                // from it needs FLAG_ACTIVITY_NEW_TASK.
                context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } else if (status != PackageInstaller.STATUS_SUCCESS) {
            Toast.makeText(context, context.getString(R.string.update_not_installed),
                    Toast.LENGTH_LONG).show();
        }
    }
}
