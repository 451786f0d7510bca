/*
 * Animation callbacks for fading the plain tutorial background back in. At the start the plain
 * background is made visible so the fade can show it. At the end the blurred background is hidden.
 * Views are reached through the owning listener's activity.
 */
package com.torlelia.barcode;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

final class TutorialBackgroundInListener implements AnimationListener {
	
	final TutorialPageChangeListener owner;
	
	TutorialBackgroundInListener(final TutorialPageChangeListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onAnimationEnd(final Animation animation) {
		owner.activity.findViewById(R.id.tutorial_background_blured).setVisibility(View.INVISIBLE);
	}

	@Override
	public final void onAnimationRepeat(final Animation animation) {
		
	}

	@Override
	public final void onAnimationStart(final Animation animation) {
		owner.activity.findViewById(R.id.tutorial_background).setVisibility(View.VISIBLE);
	}

}
