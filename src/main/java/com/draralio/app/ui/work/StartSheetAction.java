/*
 * Carries out one step of the start sheet when run, each step sending the user to a system screen.
 * The action number picks the step. 0 asks to ignore battery optimizations, 1 opens a manufacturer
 * autostart screen, 2 opens the overlay permission screen, and any other value handles the
 * notification permission. The autostart and notification steps read flags on the sheet, so the
 * same action can behave differently on a repeat tap. Every branch needs the sheet to be attached,
 * since requireContext throws otherwise.
 */
package com.draralio.app.ui.work;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.draralio.app.R;

import app.coroutine.AppUtils;

/** Opens the settings screen or permission request for one StartSheet step. */
public final class StartSheetAction implements Runnable {

  /**
   * The step is read once per run. Any value above 2 reaches the notification branch.
   */
  public final int action;
  public final StartSheet sheet;

  public StartSheetAction(StartSheet sheet, int action) {
    this.action = action;
    this.sheet = sheet;
  }
  @Override    public final void run() {
                int step = action;
                StartSheet sheet = this.sheet;
                switch (step) {
                    case 0: {
                        Context context = sheet.requireContext();
                        // Tries the per-package exemption request first, then the general battery
                        // optimization list. The || stops at the first screen that opens, and app
                        // settings are shown only if neither starts.
                        boolean opened = AppUtils.startActivitySafely(context,
                                        new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                                                Uri.parse("package:" + context.getPackageName())))
                                || AppUtils.startActivitySafely(context,
                                        new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
                        if (!opened) {
                            AppUtils.openAppSettings(context);
                        }
                        break;
                    }
                    case 1: {
                        Context context = sheet.requireContext();
                        // On a second tap brandDone is already true, so nothing is opened. The
                        // step is saved as brand_done in its own preferences file and the sheet
                        // redraws.
                        if (sheet.brandDone) {
                            // The autostart screen was already opened once: record the step as done.
                            context.getApplicationContext().getSharedPreferences(
                                            "draralio_keep_alive", Context.MODE_PRIVATE)
                                    .edit().putBoolean("brand_done", true).apply();
                            sheet.refreshState();
                            return;
                        }
                        // This is set before any screen is tried, so the next tap counts as done
                        // even if no autostart screen could be opened and app settings were shown
                        // instead.
                        sheet.brandDone = true;
                        ComponentName[] options;
                        // The tier is shifted down by one, so tier 1 maps to case 0 and tiers 1 to
                        // 8 each pick a list of candidate screens. Any other tier gets an empty
                        // list and goes straight to app settings.
                        switch (AppUtils.getManufacturerTier() - 1) {
                            case 0:
                                options = new ComponentName[]{new ComponentName("com.miui.securitycenter",
                                        "com.miui.permcenter.autostart.AutoStartManagementActivity")};
                                break;
                            case 1:
                                options = new ComponentName[]{
                                        new ComponentName("com.coloros.safecenter",
                                                "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
                                        new ComponentName("com.coloros.safecenter",
                                                "com.coloros.safecenter.startupapp.StartupAppListActivity"),
                                        new ComponentName("com.oppo.safe",
                                                "com.oppo.safe.permission.startup.StartupAppListActivity"),
                                        new ComponentName("com.coloros.safecenter",
                                                "com.coloros.privacypermissionsentry.PermissionTopActivity")};
                                break;
                            case 2:
                                options = new ComponentName[]{new ComponentName("com.oneplus.security",
                                        "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity")};
                                break;
                            case 3:
                                options = new ComponentName[]{
                                        new ComponentName("com.vivo.permissionmanager",
                                                "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
                                        new ComponentName("com.iqoo.secure",
                                                "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
                                        new ComponentName("com.iqoo.secure",
                                                "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager")};
                                break;
                            case 4:
                                options = new ComponentName[]{
                                        new ComponentName("com.huawei.systemmanager",
                                                "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
                                        new ComponentName("com.huawei.systemmanager",
                                                "com.huawei.systemmanager.optimize.process.ProtectActivity"),
                                        new ComponentName("com.hihonor.systemmanager",
                                                "com.hihonor.systemmanager.startupmgr.ui.StartupNormalAppListActivity")};
                                break;
                            case 5:
                                options = new ComponentName[]{
                                        new ComponentName("com.samsung.android.lool",
                                                "com.samsung.android.sm.battery.ui.BatteryActivity"),
                                        new ComponentName("com.samsung.android.lool",
                                                "com.samsung.android.sm.ui.battery.BatteryActivity")};
                                break;
                            case 6:
                                options = new ComponentName[]{new ComponentName("com.transsion.phonemaster",
                                        "com.cyin.himgr.autostart.AutoStartActivity")};
                                break;
                            case 7:
                                options = new ComponentName[]{
                                        new ComponentName("com.asus.mobilemanager",
                                                "com.asus.mobilemanager.autostart.AutoStartActivity"),
                                        new ComponentName("com.asus.mobilemanager",
                                                "com.asus.mobilemanager.entry.FunctionActivity")};
                                break;
                            default:
                                options = new ComponentName[0];
                                break;
                        }
                        // Tries the candidates in array order and stops at the first activity that
                        // starts. App settings open only when every candidate fails or the list is
                        // empty.
                        for (ComponentName component : options) {
                            if (AppUtils.startActivitySafely(context, new Intent().setComponent(component))) {
                                return;
                            }
                        }
                        AppUtils.openAppSettings(context);
                        break;
                    }
                    // Opens the overlay permission screen scoped to this package through a
                    // package: URI.
                    case 2: sheet.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + sheet.requireContext().getPackageName())));
                                break;
                    default: {
                        Context context = sheet.requireContext();
                        // Below API 33 notifications need no runtime grant, and a granted
                        // permission also skips the request. Both cases go straight to the toast
                        // and the settings screen.
                        if (Build.VERSION.SDK_INT >= 33
                                && ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                                != PackageManager.PERMISSION_GRANTED) {
                            // While the sheet has not flagged a request yet, the system dialog is
                            // launched and the method returns.
                            if (!sheet.permissionsRequested) {
                                sheet.permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                                return;
                            }
                            // Ask again while the system would still show a rationale.
                            if (sheet.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                                sheet.permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                                return;
                            }
                        }
                        // Reached whenever no request is launched. A toast is shown, then the user
                        // is sent to the app's notification settings.
                        Toast.makeText(context, R.string.perm_notifications_denied, Toast.LENGTH_LONG).show();
                        // API 26 and later have a per-app notification settings screen keyed by
                        // EXTRA_APP_PACKAGE. Older versions open the app details page instead.
                        sheet.startActivity(Build.VERSION.SDK_INT >= 26
                                ? new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                .putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, context.getPackageName())
                                : new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + context.getPackageName())));
                        break;
                    }
                }
    }
}
