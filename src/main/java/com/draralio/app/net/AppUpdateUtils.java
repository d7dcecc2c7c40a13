/*
 * Shows the app-update dialog at most once per fragment manager. Also computes SHA-256
 * fingerprints of a package's signing certificates. showUpdateDialog passes the latest-app data to
 * the dialog as JSON in its arguments. signatureHashes picks the certificate list by platform
 * level and hex-encodes each digest through toHexString.
 */
package com.draralio.app.net;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.draralio.app.ui.UpdateDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;

public abstract class AppUpdateUtils {
    public static boolean dialogShown = false;

    public static void showUpdateDialog(FragmentActivity host, Dto.LatestApp app, boolean required) {

        // A fragment already tagged "update" means a dialog is showing, so repeated update checks
        // don't stack a second one.
        if (host.getSupportFragmentManager().findFragmentByTag("update") != null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("app", ApiClient.gson.toJson(app));
        bundle.putBoolean("mandatory", required);
        UpdateDialog dialog = new UpdateDialog();
        dialog.setArguments(bundle);
        // A mandatory update can't be dismissed by back press or an outside touch.
        dialog.setCancelable(!required);
        dialog.show(host.getSupportFragmentManager(), "update");
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        // Each byte becomes two lowercase hex digits, negative bytes included (0xAB gives "ab"),
        // so a 32-byte SHA-256 digest yields 64 characters.
        for (byte aByte : bytes)
            hex.append(String.format("%02x", aByte));
        return hex.toString();
    }

    /** Hex SHA-256 of each signing certificate; on API 28+ the signing history
     *  unless the APK has multiple signers. */
    public static HashSet signatureHashes(PackageInfo info) throws NoSuchAlgorithmException {

        Signature[] signatures;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Missing signing info leaves signatures null, and the method returns an empty set.
            if (info.signingInfo == null) {
                signatures = null;
            } else if (info.signingInfo.hasMultipleSigners()) {
                signatures = info.signingInfo.getApkContentsSigners();
            } else {
                signatures = info.signingInfo.getSigningCertificateHistory();
            }
        } else {
            // Before API 28 the deprecated signatures field is used; it is filled only when the
            // PackageInfo was requested with the signatures flag.
            signatures = info.signatures;
        }
        // Identical certificates hash alike and collapse into one entry.
        HashSet hashes = new HashSet();
        if (signatures != null) {
            for (Signature signature : signatures) {
                hashes.add(toHexString(
                        MessageDigest.getInstance("SHA-256")
                                .digest(signature.toByteArray())));
            }
        }
        return hashes;
    }
}
