/*
 * Turns default-network callbacks into an online flag. A capability change counts as online only
 * with both internet and validated. A lost network counts as offline. Each flag is posted to the
 * main looper inside an ActionRunnable that carries this watcher.
 */
package connectivity;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;

import com.draralio.app.ui.MainActivity;

import app.handlers.ActionRunnable;

/**
 * Default-network callback of the main screen (kind 1, the only kind): every change is passed to
 * the offline banner on the main thread.
 */
public final class ConnectivityWatcher extends ConnectivityManager.NetworkCallback {
    public final int kind;
    public final MainActivity activity;

    public ConnectivityWatcher(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
        // Online only with a validated internet connection, as in the check at start.
        post(capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED));
    }

    @Override
    public void onLost(Network network) {
        post(false);
    }

    /** The callbacks run on a system thread; the banner is updated on the main thread. */
    public void post(boolean online) {
        // A new Handler is built for each call, but all of them post to the same main looper. The
        // banner therefore sees the changes in the order they arrived.
        new Handler(Looper.getMainLooper()).post(new ActionRunnable(0, this, online));
    }
}
