/*
 * Vertical container that starts hidden. Once started, it fades its own alpha from 1 to 0.45 and
 * back forever, each half taking 800 ms, drawn on a hardware layer. Attaching restarts the pulse
 * only when the view is visible. Detaching cancels it and restores full alpha with no layer.
 * StateView stops the pulse the same way by reaching into pulseAnimator directly.
 */
package com.draralio.app.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Pulses the opacity of the whole group while loading; the animation stops
 * when detached.
 */
public class SkeletonView extends LinearLayout {

	/**
	 * Null whenever no pulse is running; both this class and StateView cancel it and set it back
	 * to null.
	 */
	public ObjectAnimator pulseAnimator;

	public SkeletonView (final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setVisibility(GONE);
		// The placeholder rows are hidden from accessibility services together with all their
		// children.
		setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
	}

	public final void startPulse () {
		// Repeated calls while running return early, so animators never stack on the same
		// property.
		if (pulseAnimator != null && pulseAnimator.isStarted()) {
			return;
		}
		setLayerType(LAYER_TYPE_HARDWARE, null); // alpha on the whole group in one pass
		// With REVERSE repeat, one full cycle from 1 to 0.45 and back to 1 takes 1600 ms.
		pulseAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, .45f);
		pulseAnimator.setDuration(800);
		pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
		pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
		pulseAnimator.start();
	}

	@Override
	public final void onAttachedToWindow () {
		super.onAttachedToWindow();
		if (getVisibility() == VISIBLE) {
			startPulse();
		}
	}

	@Override
	public final void onDetachedFromWindow () {
		if (pulseAnimator != null) {
			pulseAnimator.cancel();
		}
		pulseAnimator = null;
		// Resets alpha so a later reattach or reuse doesn't begin half-faded.
		setAlpha(1f);
		setLayerType(LAYER_TYPE_NONE, null);
		super.onDetachedFromWindow();
	}


}
