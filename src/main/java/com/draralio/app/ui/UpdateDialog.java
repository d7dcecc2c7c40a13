/*
 * Shows a prompt to update to the latest app version. It is built from a Dto.LatestApp parsed with
 * Gson from the "app" argument and a "mandatory" flag. The body text depends on the flag, release
 * notes appear only when not blank, and the title is formatted with the version. A mandatory
 * prompt drops the later button and ignores taps outside the dialog. The progress views are only
 * looked up and stored here; the show listener receives both the fragment and the dialog.
 */
package com.draralio.app.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draralio.app.R;
import com.draralio.app.net.Dto;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.gson.Gson;

import app.handlers.DialogClickListener;
import app.handlers.DialogShowListener;

import app.coroutine.AppUtils;

/**
 * Prompt to update to the latest app version, optionally mandatory.
 */
public class UpdateDialog extends DialogFragment {

	public Dto.LatestApp latestApp;
	public boolean mandatory;
	public boolean pending;
	public View progressBox;
	public LinearProgressIndicator progressBar;
	public TextView progressText;

	@Override
	public final Dialog onCreateDialog (final Bundle savedInstanceState) {
		// The "app" argument must be JSON that Gson can map onto Dto.LatestApp; fields missing
		// from the JSON keep their defaults.
		latestApp = new Gson().fromJson(requireArguments().getString("app"), Dto.LatestApp.class);
		mandatory = requireArguments().getBoolean("mandatory");
		final View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_update, null);
		final TextView body = view.findViewById(R.id.update_body);
		body.setText(mandatory ? R.string.update_body_mandatory : R.string.update_body);
		final TextView notes = view.findViewById(R.id.update_notes);
		// The notes view is made visible only when the notes are neither null nor blank.
		if (!AppUtils.isBlankOrNull(latestApp.releaseNotes)) {
			notes.setVisibility(View.VISIBLE);
			notes.setText(latestApp.releaseNotes);
		}
		progressBox = view.findViewById(R.id.update_progress_box);
		progressBar = view.findViewById(R.id.update_progress);
		progressText = view.findViewById(R.id.update_progress_text);
		final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext());
		builder.setIcon(R.drawable.ic_system_update);
		builder.setTitle(getString(R.string.update_title, latestApp.version));
		builder.setView(view);
		// The listener is null, so the positive button does no work of its own here; the buttons
		// exist only after show.
		builder.setPositiveButton(R.string.update_now, null);
		// Without the negative button, a mandatory prompt offers no way to postpone the update.
		if (!mandatory) {
			builder.setNegativeButton(R.string.update_later, new DialogClickListener(1, this));
		}
		final AlertDialog dialog = builder.create();
		// Mandatory updates can't be dismissed by tapping outside
		dialog.setCanceledOnTouchOutside(!mandatory);
		dialog.setOnShowListener(new DialogShowListener(this, dialog));
		return dialog;
	}


}
