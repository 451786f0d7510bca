/*
 * Animation callbacks for fading the plain tutorial background out. At the start the blurred
 * background is made visible. At the end the plain background is hidden, so only the blurred one
 * stays shown.
 */
package com.torlelia.barcode;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

final class TutorialBackgroundOutListener implements AnimationListener {

	final TutorialPageChangeListener owner;
	
	TutorialBackgroundOutListener(final TutorialPageChangeListener owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onAnimationEnd(final Animation animation) {
		owner.activity.findViewById(R.id.tutorial_background).setVisibility(View.INVISIBLE);
	}

	@Override
	public final void onAnimationRepeat(final Animation animation) {
		
	}

	@Override
	public final void onAnimationStart(final Animation animation) {
		owner.activity.findViewById(R.id.tutorial_background_blured).setVisibility(View.VISIBLE);
	}

}
