package com.draralio.app.ui;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import builder.DialogBuilder;

import com.draralio.app.R;
import com.draralio.app.net.Dto;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import dialogs.AppDialog;
import app.ui.dialog.DialogParams;

import app.handlers.DialogClickListener;
import app.handlers.DialogShowListener;

import json.JsonCodec;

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
	public final Dialog W () {
		latestApp = (Dto.LatestApp) new JsonCodec().fromJson(Dto.LatestApp.class, O().getString("app"));
		mandatory = O().getBoolean("mandatory");
		final View view = LayoutInflater.from(P()).inflate(R.layout.dialog_update, null);
		final TextView body = view.findViewById(R.id.update_body);
		body.setText(mandatory ? R.string.update_body_mandatory : R.string.update_body);
		final TextView notes = view.findViewById(R.id.update_notes);
		// Notes appear only when non-blank. Otherwise the layout's own visibility for them is
		// kept.
		if (!AppUtils.isBlankOrNull(latestApp.releaseNotes)) {
			notes.setVisibility(View.VISIBLE);
			notes.setText(latestApp.releaseNotes);
		}
		progressBox = view.findViewById(R.id.update_progress_box);
		progressBar = view.findViewById(R.id.update_progress);
		progressText = view.findViewById(R.id.update_progress_text);
		final DialogBuilder builder = new DialogBuilder(P());
		((DialogParams) builder.params).iconId = R.drawable.ic_system_update;
		builder.setMessage(getString(R.string.update_title, latestApp.version));
		((DialogParams) builder.params).view = view;
		builder.setNegativeButton(R.string.update_now, null);
		// A mandatory update gets no "later" button, leaving update as the only choice.
		if (!mandatory) {
			builder.setPositiveButton(R.string.update_later, new DialogClickListener(1, this));
		}
		final AppDialog dialog = builder.create();
		// Mandatory updates can't be dismissed by tapping outside
		dialog.setCanceledOnTouchOutside(!mandatory);
		dialog.setOnShowListener(new DialogShowListener(this, dialog));
		return dialog;
	}


}
