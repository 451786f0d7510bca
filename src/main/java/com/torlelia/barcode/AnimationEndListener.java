package com.torlelia.barcode;

import android.view.animation.Animation;

import com.torlelia.barcode.customviews.ViewFlipRunnable;
import com.torlelia.barcode.result.CouponResult;

/**
 * Works in two passes. The first pass posts a flip from side A to side B with a second-pass
 * listener, and the second pass then reveals side C.
 */
final class AnimationEndListener implements Animation.AnimationListener {
	final CaptureActivity activity;
	boolean isSecondPass;

	private AnimationEndListener(CaptureActivity activity) {
		this.activity = activity;
		this.isSecondPass = false;
	}

	private AnimationEndListener(CaptureActivity activity, byte marker) {
		this.activity = activity;
		this.isSecondPass = true;
	}

	// package-visible constructor used by CaptureActivity for the first pass
	AnimationEndListener(CaptureActivity activity, char marker) {
		this(activity);
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		if (this.isSecondPass) {
			// Side C appears only if side B is visible (0 is View.VISIBLE) and the result is not a
			// coupon.
			if ((activity.cardSideBLayout.getVisibility() != 0)
					|| ((activity.currentResult instanceof CouponResult)))
				return;
			activity.cardSideCLayout.setVisibility(0);
			activity.cardSideCLayout.invalidate();
		} else
			activity.resultContainer
					.post(new ViewFlipRunnable(activity.resultContainer,
							activity.cardSideALayout,
							activity.cardSideBLayout, new AnimationEndListener(
									activity, (byte) 0)));

	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
