/*
 * Shows a waiting screen for a device that needs approval, using the email and device id passed as
 * intent extras. It displays the phone's maker and model and a shortened device id. The check and
 * back buttons share one listener type, told apart by index. showResult is a static helper that
 * reveals the result line and colours it from the theme.
 */
package com.draralio.app.ui.auth;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.draralio.app.R;
import app.coroutine.AppUtils;
import app.db.ThemeUtils;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.color.MaterialColors;

import auth.PendingClickListener;

public class PendingApprovalActivity extends AppCompatActivity {
    public String userEmail;
    public MaterialButton checkButton;
    public TextView titleView;
    public TextView resultView;
    public ImageView iconView;
    public boolean approved;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_approval);

        userEmail = getIntent().getStringExtra("email");

        // Show this phone's model and the start of its device id.
        String deviceId = getIntent().getStringExtra("deviceId");
        TextView model = findViewById(R.id.device_model);
        model.setText(Build.MANUFACTURER + " " + Build.MODEL);
        TextView deviceIdView = findViewById(R.id.device_id);
        // A null or blank id hides the row entirely rather than showing an empty label.
        if (AppUtils.isBlankOrNull(deviceId)) {
            deviceIdView.setVisibility(View.GONE);
        } else {
            // Ids longer than eight characters are cut to their first eight, so a 36-character id
            // shows 8. Shorter ids appear whole.
            String shortId = deviceId.length() > 8 ? deviceId.substring(0, 8) : deviceId;
            deviceIdView.setText(getString(R.string.approval_device_id, shortId));
        }

        titleView = findViewById(R.id.approval_title);
        resultView = findViewById(R.id.approval_result);
        iconView = findViewById(R.id.approval_icon);

        checkButton = findViewById(R.id.btn_check);
        checkButton.setOnClickListener(new PendingClickListener(this, 0));
        findViewById(R.id.btn_back).setOnClickListener(new PendingClickListener(this, 1));
    }

    public static void showResult(PendingApprovalActivity activity, String message, boolean failed) {
        activity.resultView.setVisibility(View.VISIBLE);
        activity.resultView.setText(message);
        // The colour comes from the theme's error or on-surface attribute, and 0 is used if the
        // attribute cannot be resolved.
        activity.resultView.setTextColor(MaterialColors.getColor(activity,
                failed ? R.attr.colorError : R.attr.colorOnSurface, 0));
    }
}
