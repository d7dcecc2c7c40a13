/*
 * Bottom sheet that collects a profile name and URL, checks them locally and sends them to the
 * server through RequestDispatcher. The save button and the URL field's editor action get
 * listeners that hold the sheet; submit() disables the button while the request runs, and
 * ProfileAddCallback either closes the sheet or re-enables the button and shows the error on the
 * URL field.
 */
package com.draralio.app.ui.more;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;

import app.handlers.ClickListener;
import app.handlers.EditorActionListener;
import app.overlay.ApiTask;

import com.draralio.app.R;
import com.draralio.app.net.RequestDispatcher;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

public class AddProfileSheet extends BottomSheetDialogFragment {

    public TextInputLayout nameLayout;
    public TextInputLayout urlLayout;
    public EditText nameInput;
    public EditText urlInput;
    public MaterialButton saveButton;

    @Override
    public final android.view.View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.sheet_add_profile, container, false);
        nameLayout = root.findViewById(R.id.name_layout);
        urlLayout = root.findViewById(R.id.url_layout);
        nameInput = root.findViewById(R.id.name);
        urlInput = root.findViewById(R.id.url);
        saveButton = root.findViewById(R.id.btn_save);
        saveButton.setOnClickListener(new ClickListener(4, this));
        urlInput.setOnEditorActionListener(new EditorActionListener(2, this));
        return root;
    }

    public final void submit() {
        String name = nameInput.getText().toString().trim();
        String url = urlInput.getText().toString().trim();
        // Errors from an earlier attempt are cleared first, and both checks always run, so the
        // name and URL fields can show their errors together.
        nameLayout.setError(null);
        urlLayout.setError(null);
        boolean valid = true;
        if (name.isEmpty()) {
            nameLayout.setError(getString(R.string.profile_name_required));
            valid = false;
        }
        Uri uri = Uri.parse(url);
        // Requires an http or https scheme and a host: typing example.com without a scheme parses
        // with a null scheme and fails here.
        if (uri.getScheme() == null
                || !(uri.getScheme().equals("https") || uri.getScheme().equals("http"))
                || uri.getHost() == null) {
            urlLayout.setError(getString(R.string.profile_url_invalid));
            valid = false;
        }
        if (!valid)
            return;
        // Disabling the button stops a second tap from sending a duplicate request;
        // ProfileAddCallback restores it on error.
        saveButton.setEnabled(false);
        saveButton.setText(R.string.loading);
        // The application context keeps the request from holding on to the sheet's activity.
        Context context = requireContext().getApplicationContext();
        RequestDispatcher.executeRequest(1, new ApiTask(2, context, name, url), new ProfileAddCallback(this));
    }
}
