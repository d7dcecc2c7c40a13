/*
 * This class runs on the caller's thread as a NetworkCall and works in a fixed order. First the
 * file is streamed into the cache while it is hashed and its progress posted. Then the hash and
 * the signers are checked, and only a file that passes both is copied into an installer session
 * and committed. Every failure throws an ApiException, and a rejected file is deleted. The commit
 * returns at once, so the install's outcome arrives later as a broadcast to InstallStatusReceiver,
 * not through run's result, which is always null.
 */
package com.draralio.app.net;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import com.draralio.app.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;

import common.UpdateDownloadCallback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the latest app, checks it against the published SHA-256 and this app's signer, and
 * hands it to the package installer; {@link InstallStatusReceiver} gets the installer's answer.
 * Progress goes to the callback through the handler.
 */
public final class AppUpdater implements NetworkCall {
    public final Context context;
    public final Dto.LatestApp latestApp;
    public final Handler handler;
    public final UpdateDownloadCallback callback;

    public AppUpdater(Context context, Dto.LatestApp latestApp, Handler handler, UpdateDownloadCallback callback) {
        this.context = context;
        this.latestApp = latestApp;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public Object run() throws ApiException, IOException, NoSuchAlgorithmException {
        // One fixed cache path, so each run overwrites the previous download.
        File apk = new File(context.getCacheDir(), "update.apk");
        // Hashed as the bytes stream in, so the file need not be read a second time.
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        // The file link is outside the API, so the download carries no session.
        Request request = new Request.Builder().url(latestApp.url).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                // A non-2xx reply or a missing body fails, with the HTTP status as the code.
                throw new ApiException(response.code(), null, null, null);
            }
            long total = body.contentLength();
            long done = 0;
            // Starts at -1 so that the first 0% is posted. With an unknown length OkHttp gives -1,
            // percent stays -1 and never exceeds it, and nothing is posted.
            int shown = -1;
            byte[] buffer = new byte[64 * 1024];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(apk)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    sha256.update(buffer, 0, n);
                    done += n;
                    // Progress is posted only when the whole percent changes; an unknown length
                    // leaves the bar indeterminate.
                    int percent = total > 0 ? (int) (done * 100 / total) : -1;
                    // For a 2,000,000-byte file, 20,000 bytes read gives 1%; further reads up to
                    // 39,999 bytes stay at 1% and post nothing.
                    if (percent > shown) {
                        shown = percent;
                        handler.post(() -> callback.onProgress(percent));
                    }
                }
            }
        } catch (IOException e) {
            // Read and connection errors become code 0 tagged network, keeping the IOException as
            // the cause.
            ApiException failure = new ApiException(0, "network", null, null);
            failure.initCause(e);
            throw failure;
        }
        // Compared without regard to case against the published hex hash; on a mismatch the file
        // is deleted before throwing.
        if (!AppUpdateUtils.toHexString(sha256.digest()).equalsIgnoreCase(latestApp.sha256)) {
            apk.delete();
            throw new ApiException(-1, "update_invalid", context.getString(R.string.update_invalid), null);
        }
        // The package must be signed by a signer of this app (the signing history counts).
        PackageManager pm = context.getPackageManager();
        // From API 28 the signing certificates include the rotation history; older versions only
        // have the current signatures.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES;
        // Null when the file can't be parsed as a package, which leaves signers empty and rejects
        // it.
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), flags);
        HashSet signers = new HashSet();
        try {
            if (archive != null) {
                signers = AppUpdateUtils.signatureHashes(archive);
                // Keeps only the hashes the download shares with the installed app. A download
                // with {A} against an installed {A, B} leaves {A} and passes; a download with {C}
                // leaves nothing and fails.
                signers.retainAll(AppUpdateUtils.signatureHashes(pm.getPackageInfo(context.getPackageName(), flags)));
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            // If this app's own package info can't be found, nothing counts as a match.
            signers.clear();
        }
        if (signers.isEmpty()) {
            apk.delete();
            throw new ApiException(-1, "update_invalid", context.getString(R.string.update_invalid), null);
        }
        PackageInstaller installer = pm.getPackageInstaller();
        int sessionId = installer.createSession(
                new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
        try (PackageInstaller.Session session = installer.openSession(sessionId)) {
            byte[] buffer = new byte[64 * 1024];
            try (InputStream in = new FileInputStream(apk);
                    OutputStream out = session.openWrite("update.apk", 0, apk.length())) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                // Flushes the written bytes to storage before the stream closes and the session
                // commits.
                session.fsync(out);
            }
            // Mutable (from API 31 it must be said), so the installer can add its status to the
            // broadcast.
            Intent status = new Intent(context, InstallStatusReceiver.class);
            int pendingFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
            // Using the session id as the request code gives each session its own pending intent.
            // Commit hands the install to the system, which reports back through the receiver.
            session.commit(PendingIntent.getBroadcast(context, sessionId, status, pendingFlags).getIntentSender());
        }
        // The bytes now live in the session, so the cached copy is no longer needed.
        apk.delete();
        return null;
    }

    /**
     * Receives the status of an app update install session.
     *
     * <p>When the system needs the user to confirm the install, the confirmation
     * activity is started; any other non-success status shows an error toast.
     */
    public static final class InstallStatusReceiver extends BroadcastReceiver {

        /**
         * Only two outcomes act. A pending user confirmation starts the system's screen, and any
         * status other than success or pending shows the toast.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing status extra counts as a failure, so an intent without one shows the error
            // toast.
            int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS,
                    PackageInstaller.STATUS_FAILURE);
            if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                // Hand the install confirmation to the system.
                Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                // Without a confirmation intent nothing happens, and no toast is shown.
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
}
