/*
 * Handles the three buttons of the report form, chosen by action: pick an image, remove it, or
 * send. Sending reads and trims the title and message, requires a non-empty title, and dispatches
 * the report with the picked image bytes, which may be null.
 */
package com.draralio.app.ui.more;

import android.content.Context;
import android.view.View;

import com.draralio.app.R;
import com.draralio.app.net.RequestDispatcher;

import app.bridge.CallbackAdapter;

public final class ReportClickListener implements View.OnClickListener {
    public final int action;
    public final ReportFragment fragment;

    public ReportClickListener(ReportFragment reportFragment, int action) {
        this.action = action;
        this.fragment = reportFragment;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        ReportFragment reportFragment = this.fragment;
        switch (action) {
            case 0:
                // The picker is limited to image MIME types.
                reportFragment.imagePicker.launch("image/*");
                return;
            case 1:
                // Clearing the bytes means a later send carries no image.
                reportFragment.imageBytes = null;
                reportFragment.imageBox.setVisibility(View.GONE);
                return;
            default:
                String title = reportFragment.titleInput.getText().toString().trim();
                String message = reportFragment.messageInput.getText().toString().trim();
                if (title.isEmpty()) {
                    reportFragment.titleLayout.setError(reportFragment.getString(R.string.report_title_required));
                    return;
                }
                // A valid title clears any earlier error; the message may be empty.
                reportFragment.titleLayout.setError(null);
                // The button is disabled and relabelled before dispatch, so further taps cannot
                // send the report again while it is under way.
                reportFragment.sendButton.setEnabled(false);
                reportFragment.sendButton.setText(R.string.report_sending);
                Context applicationContext = reportFragment.requireContext().getApplicationContext();
                byte[] imageBytes = reportFragment.imageBytes;
                RequestDispatcher.executeRequest(1, new androidx.fragment.app.StatsOrReportCall(applicationContext, title, message, imageBytes, 3), new CallbackAdapter(19, reportFragment));
                return;
        }
    }
}
