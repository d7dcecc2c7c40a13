/*
 * Shared loading, error and empty view that inflates view_state into itself and starts hidden.
 * showSkeleton shows placeholder rows, starts their pulse and schedules slowRunnable for 5 s
 * later. showState and showError show an icon with optional title, message and action button. hide
 * removes everything. Every path that leaves the skeleton cancels the pending slowRunnable, hides
 * the hint and stops the SkeletonView pulse by resetting its animator, alpha and layer directly.
 */
package com.draralio.app.ui;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.DeferredUiAction;

import com.draralio.app.R;
import com.draralio.app.net.ApiException;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import app.handlers.RunnableClickListener;

/**
 * The shared loading|error|empty view: a row skeleton with a slow-network
 * hint while loading, or an icon, title, message and action button.
 */
public class StateView extends LinearLayout {

	public final SkeletonView skeleton;
	public final CircularProgressIndicator progress;
	public final ImageView icon;
	public final TextView title;
	public final TextView message;
	public final MaterialButton actionButton;
	public final TextView slowHint;
	/**
	 * Posted by showSkeleton with a 5000 ms delay and removed by showState, hide, every new
	 * showSkeleton call and detach. It can therefore only run when the skeleton has stayed up for
	 * the whole delay.
	 */
	public final DeferredUiAction slowRunnable = new DeferredUiAction(17, this);

	public StateView (final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		// With attachToRoot true, the layout's views become children of this view, so the
		// findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.view_state, this, true);
		skeleton = findViewById(R.id.state_skeleton);
		slowHint = findViewById(R.id.state_slow);
		progress = findViewById(R.id.state_progress);
		icon = findViewById(R.id.state_icon);
		title = findViewById(R.id.state_title);
		message = findViewById(R.id.state_message);
		actionButton = findViewById(R.id.state_action);
		setVisibility(GONE);
	}

	/**
	 * Shows the given number of skeleton rows at once and arms a
	 * slow-network hint after a fixed delay.
	 */
	public final void showSkeleton (final int rows) {
		setVisibility(VISIBLE);
		final LayoutInflater inflater = LayoutInflater.from(skeleton.getContext());
		// Rows are only ever added, never removed. After showSkeleton(5) and then showSkeleton(3)
		// there are 5 children, and the last two are set to GONE.
		while (skeleton.getChildCount() < rows) {
			inflater.inflate(R.layout.item_skeleton, skeleton, true);
		}
		for (int index = 0; index < skeleton.getChildCount(); index++) {
			final View row = skeleton.getChildAt(index);
			row.setVisibility(index < rows ? VISIBLE : GONE);
		}
		skeleton.setVisibility(VISIBLE);
		// Starting a pulse that is already running does nothing.
		skeleton.startPulse();
		progress.setVisibility(GONE);
		icon.setVisibility(GONE);
		title.setVisibility(GONE);
		message.setVisibility(GONE);
		actionButton.setVisibility(GONE);
		// re-arm the slow-network hint, placed above the skeleton
		removeCallbacks(slowRunnable);
		slowHint.setVisibility(GONE);
		// Removing and re-adding at index 0 always puts the hint first, above the skeleton,
		// wherever it was before.
		removeView(slowHint);
		addView(slowHint, 0);
		// Only the bottom padding is set, to 12 dp in pixels; at density 2.0 that is 24 px. The
		// top padding is set to 0.
		slowHint.setPadding(slowHint.getPaddingLeft(), 0, slowHint.getPaddingRight(),
				Math.round(12 * getResources().getDisplayMetrics().density));
		postDelayed(slowRunnable, 5000L);
	}

	/**
	 * Shows a failed request with a retry button; status 0 gets the
	 * cloud-off icon instead of the error icon.
	 */
	public final void showError (final ApiException error, final Runnable retry) {
		// A statusCode of 0 shows the cloud-off icon; a null error shows the error icon with the
		// generic message. No title is shown, and the retry button appears only when retry is
		// non-null.
		showState(error != null && error.statusCode == 0 ? R.drawable.ic_cloud_off : R.drawable.ic_error, null, error != null ? error.getUserMessage() : getContext().getString(R.string.error_generic),
				getContext().getString(R.string.action_retry), retry);
	}

	public final void showState (final int iconRes, final String titleText, final String messageText, final String actionText, final Runnable action) {
		// The same teardown as hide, so a state shown over the skeleton never leaves a pending
		// hint or a running pulse.
		removeCallbacks(slowRunnable);
		slowHint.setVisibility(GONE);
		final Animator pulse = skeleton.pulseAnimator;
		if (pulse != null) {
			pulse.cancel();
		}
		skeleton.pulseAnimator = null;
		skeleton.setAlpha(1f);
		skeleton.setLayerType(LAYER_TYPE_NONE, null);
		skeleton.setVisibility(GONE);
		setVisibility(VISIBLE);
		progress.setVisibility(GONE);
		icon.setVisibility(VISIBLE);
		icon.setImageResource(iconRes);
		// Null title or message texts hide their views; the text is still set, so setText(null)
		// clears the old text.
		title.setVisibility(titleText == null ? GONE : VISIBLE);
		title.setText(titleText);
		message.setVisibility(messageText == null ? GONE : VISIBLE);
		message.setText(messageText);
		// The button is shown only when both a label and an action are given; otherwise it is
		// hidden.
		if (actionText != null && action != null) {
			actionButton.setVisibility(VISIBLE);
			actionButton.setText(actionText);
			actionButton.setOnClickListener(new RunnableClickListener(action, 0));
		}
		else {
			actionButton.setVisibility(GONE);
		}
	}

	/**
	 * Hides the whole view: the pending slow-network hint is dropped and the skeleton pulse stops
	 * the same way showState stops it.
	 */
	public final void hide () {
		removeCallbacks(slowRunnable);
		slowHint.setVisibility(GONE);
		final Animator pulse = skeleton.pulseAnimator;
		if (pulse != null) {
			pulse.cancel();
		}
		skeleton.pulseAnimator = null;
		skeleton.setAlpha(1f);
		skeleton.setLayerType(LAYER_TYPE_NONE, null);
		skeleton.setVisibility(GONE);
		setVisibility(GONE);
	}

	@Override
	public final void onDetachedFromWindow () {
		// Only the pending hint needs removing here; SkeletonView stops its own pulse when it is
		// detached.
		removeCallbacks(slowRunnable);
		super.onDetachedFromWindow();
	}


}
