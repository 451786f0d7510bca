/*
 * Animation listener used for two chained flips of the business card. A listener made with the
 * public constructor handles the end of the first flip by posting a second flip. That second flip
 * carries a listener made with pending set, which ends the chain by possibly showing side C.
 * Posting through the container makes the second flip start after the current animation callback
 * has returned.
 */
package com.torlelia.barcode;

import android.view.View;
import android.view.animation.Animation;

import com.torlelia.barcode.customviews.ViewFlipRunnable;
import com.torlelia.barcode.result.CouponResult;

final class BizCardFlipListener implements Animation.AnimationListener {
    final BizCardActivity activity;
    // Set on the listener of the follow-up flip, which reveals side C when it ends
    boolean pending;

    BizCardFlipListener(BizCardActivity activity) {
        this.activity = activity;
    }

    /**
     * Builds the follow-up listener with pending set.
     */
    private BizCardFlipListener(BizCardActivity activity, byte unused) {
        // The byte argument only tells this constructor apart from the public one.
        this.activity = activity;
        pending = true;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        if (pending) {
            // Side C appears only once side B is visible, and never for coupons.
            if (activity.sideBLayout.getVisibility() == View.VISIBLE && !(activity.card instanceof CouponResult)) {
                activity.sideCLayout.setVisibility(View.VISIBLE);
                activity.sideCLayout.invalidate();
            }
        } else {
            // First flip ended: post a flip from side A to side B whose listener has pending set,
            // so this branch runs once.
            activity.container.post(new ViewFlipRunnable(activity.container, activity.sideALayout, activity.sideBLayout, new BizCardFlipListener(activity, (byte) 0)));
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
