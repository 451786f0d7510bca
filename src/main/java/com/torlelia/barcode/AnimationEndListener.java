/*
 * Chains the result card's reveal in two passes. When the first animation ends, a flip from side A
 * to side B is posted to the result container, carrying a second-pass listener. When that flip
 * ends, side C is shown only under the checked conditions.
 */
package com.torlelia.barcode;

import android.view.View;
import android.view.animation.Animation;

import com.torlelia.barcode.customviews.ViewFlipRunnable;
import com.torlelia.barcode.result.CouponResult;

final class AnimationEndListener implements Animation.AnimationListener {
	final CaptureActivity activity;
	boolean isSecondPass;

	AnimationEndListener(CaptureActivity activity) {
		this.activity = activity;
		this.isSecondPass = false;
	}

	/**
	 * Only onAnimationEnd calls this overload. The extra byte argument just selects it and marks
	 * the instance as the second pass.
	 */
	private AnimationEndListener(CaptureActivity activity, byte marker) {
		this.activity = activity;
		this.isSecondPass = true;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		if (this.isSecondPass) {
			// Side C appears only if side B is visible and the result is not a coupon.
			if ((activity.cardSideBLayout.getVisibility() != View.VISIBLE)
					|| ((activity.currentResult instanceof CouponResult)))
				return;
			activity.cardSideCLayout.setVisibility(View.VISIBLE);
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
