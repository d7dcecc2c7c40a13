/*
 * Shows four checklist rows, each with a done mark and a button that runs StartSheetAction for its
 * step. refreshState keeps them in line with the system state and runs on creation, on every
 * resume and after a permission answer. The static checks are shared, so isReady lets a caller
 * skip the sheet when everything is already set. The row, mark and button arrays are indexed by
 * step, 0 to 3, in the order of rowIds.
 */
package com.draralio.app.ui.work;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.NotificationManagerCompat;

import com.draralio.app.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.color.MaterialColors;

import app.coroutine.AppUtils;
import app.handlers.RunnableClickListener;

/**
 * Checklist that keeps the capture alive: step 0 battery optimisation, 1 the maker's autostart
 * screen, 2 the overlay permission, 3 notifications ({@link StartSheetAction} runs a step). With
 * the "keep_alive" argument it shows only steps 0 and 1; otherwise its Start button sends the
 * "start_capture" result to the fragment that showed it.
 */
public class StartSheet extends BottomSheetDialogFragment {

    /** Set once this sheet has opened the autostart screen; the next tap marks the step done. */
    public boolean brandDone;
    /**
     * Set when the permission dialog answers, whether granted or not.
     */
    public boolean permissionsRequested;
    /**
     * Registered as a field initialiser because the launcher must exist before the fragment is
     * created. The answer itself is ignored, and refreshState reads the current state anew.
     */
    public final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), granted -> {
                permissionsRequested = true;
                refreshState();
            });

    public boolean keepAlive;
    public final View[] rows = new View[4];
    public final ImageView[] doneMarks = new ImageView[4];
    public final MaterialButton[] stepButtons = new MaterialButton[4];
    public MaterialButton startButton;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.sheet_start, container, false);
        // Missing arguments mean the full checklist with the Start button.
        keepAlive = getArguments() != null && getArguments().getBoolean("keep_alive");
        ((TextView) root.findViewById(R.id.start_title)).setText(keepAlive ? R.string.keep_alive_title : R.string.start_title);
        int[] rowIds = {R.id.step_battery, R.id.step_brand, R.id.step_overlay, R.id.step_notifications};
        int[] titles = {R.string.start_battery_title, R.string.start_brand_title, R.string.start_overlay_title, R.string.start_notifications_title};
        int[] bodies = {R.string.start_battery_body, R.string.start_brand_body, R.string.start_overlay_body, R.string.start_notifications_body};
        for (int step = 0; step < 4; step++) {
            View row = root.findViewById(rowIds[step]);
            rows[step] = row;
            ((TextView) row.findViewById(R.id.step_title)).setText(titles[step]);
            ((TextView) row.findViewById(R.id.step_body)).setText(bodies[step]);
            doneMarks[step] = row.findViewById(R.id.step_done);
            stepButtons[step] = row.findViewById(R.id.step_button);
            // Each button gets its own StartSheetAction bound to its step index.
            stepButtons[step].setOnClickListener(new RunnableClickListener(new StartSheetAction(this, step), 0));
        }
        // Phones of an unknown maker have no autostart screen to open.
        rows[1].setVisibility(AppUtils.getManufacturerTier() != 9 ? View.VISIBLE : View.GONE);
        if (keepAlive) {
            rows[2].setVisibility(View.GONE);
            rows[3].setVisibility(View.GONE);
        }
        startButton = root.findViewById(R.id.btn_start);
        startButton.setVisibility(keepAlive ? View.GONE : View.VISIBLE);
        // The result is set on the parent fragment manager, the one the caller showed this sheet
        // on, so the caller's start_capture listener receives it.
        startButton.setOnClickListener(view -> {
            getParentFragmentManager().setFragmentResult("start_capture", new Bundle());
            dismiss();
        });
        refreshState();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The steps are done in settings screens, so they are checked again on return.
        refreshState();
    }

    /** Marks each step done or not; Start needs the overlay permission. */
    public final void refreshState() {
        // startButton is assigned in onCreateView, so null here means there are no views to update
        // yet.
        if (startButton == null) {
            return;
        }
        Context context = requireContext();
        // The array order matches the step numbers, so done[2] is the overlay permission.
        boolean[] done = {isBatteryDone(context), isBrandDone(context), Settings.canDrawOverlays(context),
                NotificationManagerCompat.from(context).areNotificationsEnabled()};
        for (int step = 0; step < 4; step++) {
            doneMarks[step].setImageResource(done[step] ? R.drawable.ic_check_circle : R.drawable.ic_circle_outline);
            doneMarks[step].setColorFilter(MaterialColors.getColor(doneMarks[step],
                    done[step] ? R.attr.colorPrimary : R.attr.colorOnSurfaceVariant));
            // A done step's button is hidden, and it shows again if a later check finds the step
            // undone, for instance after the overlay permission is revoked in settings.
            stepButtons[step].setVisibility(done[step] ? View.GONE : View.VISIBLE);
        }
        // After the autostart screen was opened once, the button confirms the step instead.
        stepButtons[1].setText(brandDone ? R.string.start_brand_confirm : R.string.start_open_settings);
        // Only the overlay permission gates Start; the other steps may stay open. In keep-alive
        // mode the button is hidden anyway.
        startButton.setEnabled(done[2]);
    }

    public static boolean isBatteryDone(Context context) {
        PowerManager powerManager = context.getSystemService(PowerManager.class);
        // True when this app's package is exempt from battery optimisation.
        return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static boolean isBrandDone(Context context) {
        // Reads a flag from the app's keep-alive preferences; it is false until something writes
        // brand_done.
        return context.getApplicationContext().getSharedPreferences("draralio_keep_alive", Context.MODE_PRIVATE)
                .getBoolean("brand_done", false);
    }

    /** True when every step of the checklist is done, so capture can start without it. */
    public static boolean isReady(Context context) {
        // Tier 9 skips the autostart step, matching its hidden row; every other step must hold.
        return isBatteryDone(context)
                && (AppUtils.getManufacturerTier() == 9 || isBrandDone(context))
                && Settings.canDrawOverlays(context)
                && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
