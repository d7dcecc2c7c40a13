/*
 * Lets the user enter or paste an https link for the queued item named by the "queueId" argument,
 * then uploads it. onCreateDialog reads the arguments, inflates the layout, attaches the input,
 * end-icon and profile-change listeners, and starts two requests through RequestDispatcher before
 * building the alert dialog. submitLink checks the trimmed text with CommentSync.isHttpsUrl,
 * switches the dialog into its uploading state with setUploading, and hands a CommentUploadTask to
 * the dispatcher. The uploading flag is the shared guard: while it is set, both pasteFromClipboard
 * and submitLink return without doing anything.
 */
package com.draralio.app.ui;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.delegate.MultiRoleDelegate;

import com.draralio.app.R;
import com.draralio.app.net.CommentSync;
import com.draralio.app.net.CommentUploadTask;
import com.draralio.app.net.RequestDispatcher;
import com.google.android.gms.internal.measurement.l3_2;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;

import app.handlers.DialogClickListener;
import app.handlers.EditorActionListener;
import app.handlers.PostLinkCallback;
import app.handlers.PostLinkClickListener;
import app.handlers.PostLinkShowListener;

import com.draralio.app.ui.common.ResultListener;

import watchers.TextChangeWatcher;

/**
 * Dialog for pasting a post link and uploading it for a queued item.
 */
public class PostLinkDialog extends DialogFragment {

	/** Read by PostLinkActivity before it makes the dialog (a class-initialisation read); never set. */
	public static int INITIAL_VALUE;

	/**
	 * Assigned in onCreateDialog; setUploading reads its buttons through it, so setUploading must
	 * not run before onCreateDialog has returned.
	 */
	public AlertDialog dialog;
	public TextInputLayout linkLayout;
	public EditText linkInput;
	public View progressView;
	public View profileRow;
	public TextView profileText;
	/**
	 * Taken from the fragment arguments; submitLink copies it into a local before building the
	 * upload task.
	 */
	public String queueId;
	/**
	 * Passed as the first argument of CommentUploadTask when submitting; it is false by default.
	 */
	public boolean replaceExisting;
	/**
	 * Read from the fragment arguments in onCreateDialog.
	 */
	public boolean fromCapture;
	/**
	 * True from setUploading(true) until setUploading(false); while true, paste and submit are
	 * ignored.
	 */
	public boolean uploading;

	/**
	 * Static, so it works without a dialog instance. It uses a new ToneGenerator on the
	 * notification stream at volume 100 and plays the ack or nack tone for 200 ms. The release is
	 * posted 400 ms later on the main looper, which leaves the tone time to finish.
	 */
	public static void playTone (final boolean success) {
		try {
			final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
			tone.startTone(success ? ToneGenerator.TONE_PROP_ACK : ToneGenerator.TONE_PROP_NACK, 200);
			// release after the tone ends so the generator isn't leaked
			new Handler(Looper.getMainLooper()).postDelayed(tone::release, 400L);
		} catch (final Exception ignored) {
			// the tone is optional; failures are ignored
		}
	}

	@Override
	public final Dialog onCreateDialog (final Bundle savedInstanceState) {
		// requireArguments throws IllegalStateException when the fragment was created without
		// arguments.
		queueId = requireArguments().getString("queueId");
		fromCapture = requireArguments().getBoolean("fromCapture");
		// Inflated with no parent because the AlertDialog supplies the container when setView is
		// used.
		final View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_post_link, null);
		linkLayout = view.findViewById(R.id.post_link_layout);
		linkInput = view.findViewById(R.id.post_link);
		progressView = view.findViewById(R.id.post_link_progress);
		profileRow = view.findViewById(R.id.post_link_profile_row);
		profileText = view.findViewById(R.id.post_link_profile);
		view.findViewById(R.id.post_link_profile_change).setOnClickListener(new PostLinkClickListener(this, 0));
		// Registered on the child fragment manager under "picker_result" and tied to this
		// fragment's lifecycle, so results arrive only while it is alive.
		getChildFragmentManager().setFragmentResultListener("picker_result", this, new ResultListener(3, this));
		// Must come after linkLayout and linkInput are assigned, because it reads both to pick the
		// initial icon.
		updateEndIcon();
		linkInput.addTextChangedListener(new TextChangeWatcher(1, this));
		linkInput.setOnEditorActionListener(new EditorActionListener(0, this));
		final ImageView preview = view.findViewById(R.id.post_link_image);
		final Context context = requireContext().getApplicationContext();
		// Each request gets the application context rather than the fragment's context, so the
		// callback does not hold on to the activity.
		RequestDispatcher.executeRequest(1, new PostLinkCallback(this, context, 1), new l3_2(this, preview));
		final Context appContext = requireContext().getApplicationContext();
		RequestDispatcher.executeRequest(1, new PostLinkCallback(this, appContext, 0), new MultiRoleDelegate(16, this));
		final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext());
		builder.setTitle(R.string.post_link_title);
		builder.setView(view);
		// The buttons only exist after the dialog is shown. Any handling that must keep the dialog
		// open has to be set on the Button itself, because a builder button dismisses the dialog
		// when tapped.
		builder.setPositiveButton(R.string.post_link_save, null);
		builder.setNegativeButton(R.string.post_link_later, new DialogClickListener(0, this));
		dialog = builder.create();
		// The show listener runs once the buttons exist; dialog.getButton returns null before
		// that.
		dialog.setOnShowListener(new PostLinkShowListener(this));
		return dialog;
	}


	/**
	 * asUrl true means an explicit paste: any non-empty clip text replaces the field. With asUrl
	 * false it is an auto-paste that only fills an empty field and only with an https link. For
	 * example, a clip of "hello" is rejected when asUrl is false and inserted when it is true.
	 */
	public final void pasteFromClipboard (final boolean asUrl) {
		// requireContext throws once the fragment is detached, so the isAdded check comes first.
		if (!isAdded() || uploading) {
			return;
		}
		if (!asUrl && linkInput.length() > 0) {
			return; // auto-paste never overwrites something the user already typed
		}
		final ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
		// A missing clipboard service or an empty clipboard both lead to an empty text and an
		// early return.
		final ClipData data = clipboard == null ? null : clipboard.getPrimaryClip();
		// coerceToText turns URI or intent clip items into text, so non-text clips still yield a
		// string.
		final CharSequence clip = data != null && data.getItemCount() > 0 ? data.getItemAt(0).coerceToText(requireContext()) : null;
		// Surrounding whitespace is trimmed, so a clip of only spaces counts as empty.
		final String text = clip == null ? "" : clip.toString().trim();
		if (text.isEmpty() || (!asUrl && !CommentSync.isHttpsUrl(text))) {
			return;
		}
		linkInput.setText(text);
		// Puts the cursor after the pasted text.
		linkInput.setSelection(linkInput.length());
		// Clears any earlier "invalid link" error, since the field now holds new text.
		linkLayout.setError(null);
	}


	@Override
	public final void onDismiss (final DialogInterface dialogInterface) {
		// The super call runs first so the fragment finishes its own dismissal before the activity
		// is closed.
		super.onDismiss(dialogInterface);
		// Close the host activity once the dialog is gone, unless it is only being recreated.
		if (getActivity() instanceof PostLinkActivity && !getActivity().isChangingConfigurations()) {
			getActivity().finish();
		}
	}


	public final void submitLink () {
		if (uploading) {
			return; // a second tap must not start a second upload
		}
		// The same trim as in pasteFromClipboard, so stray spaces around a pasted link don't fail
		// the https check.
		final String link = linkInput.getText().toString().trim();
		if (!CommentSync.isHttpsUrl(link)) {
			linkLayout.setError(getString(R.string.post_link_invalid));
			return;
		}
		linkLayout.setError(null);
		// The flag is set before dispatching, so a second tap that arrives before the task starts
		// already sees uploading as true.
		setUploading(true);
		final Context context = requireContext().getApplicationContext();
		// The fields are copied at tap time; later changes to queueId or replaceExisting don't
		// affect this upload.
		final String id = queueId;
		final boolean force = replaceExisting;
		final PostLinkCallback callback = new PostLinkCallback(this, context, 2);
		final Context appContext = context.getApplicationContext();
		// The task receives a Handler bound to the main looper, along with the callback.
		final Handler handler = new Handler(Looper.getMainLooper());
		RequestDispatcher.execute(new CommentUploadTask(force, appContext, id, link, handler, callback));
	}


	/**
	 * Switches progress, input, buttons and cancelability together. The null checks cover buttons
	 * that don't exist.
	 */
	public final void setUploading (final boolean on) {
		uploading = on;
		progressView.setVisibility(on ? View.VISIBLE : View.INVISIBLE);
		linkInput.setEnabled(!on);
		// Both buttons are null until the dialog has been shown, so this can run before show
		// without failing.
		final Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		final Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		if (positive != null) {
			positive.setEnabled(!on);
			// The positive button's label swaps between the uploading text and the save text
			// together with its enabled state.
			positive.setText(on ? R.string.post_link_uploading : R.string.post_link_save);
		}
		if (negative != null) {
			negative.setEnabled(!on);
		}
		// With cancelable false, back presses and outside taps can't dismiss the dialog
		// mid-upload.
		setCancelable(!on);
	}


	/**
	 * An empty field shows a paste icon with listener variant 2; any text shows a clear icon with
	 * variant 3. The description changes with the icon so accessibility services announce the
	 * right action.
	 */
	public final void updateEndIcon () {
		final boolean showPaste = linkInput.length() == 0;
		linkLayout.setEndIconDrawable(showPaste ? R.drawable.ic_content_paste : R.drawable.ic_close_24);
		linkLayout.setEndIconContentDescription(showPaste ? R.string.post_link_paste : R.string.post_link_clear);
		linkLayout.setEndIconOnClickListener(showPaste ? new PostLinkClickListener(this, 2) : new PostLinkClickListener(this, 3));
	}
}
