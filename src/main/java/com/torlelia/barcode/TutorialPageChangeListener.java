package com.torlelia.barcode;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Cross-fades the tutorial background when entering or leaving page 0, and shows or hides the skip
 * button.
 */
final class TutorialPageChangeListener implements ViewPager.OnPageChangeListener {
	
	final TutorialActivity activity;
	
	TutorialPageChangeListener(final TutorialActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onPageScrollStateChanged(final int state) {
		
	}

	@Override
	public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
		
	}

	@Override
	public final void onPageSelected(final int position) {
		// previousPage holds the previously selected page. Returning to page 0 fades in, leaving
		// it fades out, and moves between other pages change nothing.
		if (position == 0 && activity.previousPage != position) {
			// fade the plain background back in over the blurred one
			final Animation animationIn = AnimationUtils.loadAnimation(activity, R.anim.alpha);
			animationIn.reset();
			activity.findViewById(R.id.tutorial_background).clearAnimation();
			activity.findViewById(R.id.tutorial_background).startAnimation(animationIn);
			animationIn.setAnimationListener(new TutorialBackgroundInListener(this));
		} else if (activity.previousPage == 0) {
			// fade the plain background out to reveal the blurred one
			final Animation animationOut = AnimationUtils.loadAnimation(activity, R.anim.alpha_back);
			animationOut.reset();
			activity.findViewById(R.id.tutorial_background).clearAnimation();
			activity.findViewById(R.id.tutorial_background).startAnimation(animationOut);
			animationOut.setAnimationListener(new TutorialBackgroundOutListener(this));
		}
		// Updated only after the checks above, which compare against the previous page.
		activity.previousPage = position;
		// hide the skip button on the last page
		if (activity.adapter.getCount() - 1 == position) { 
			activity.findViewById(R.id.tutorial_skip).setVisibility(View.INVISIBLE);
		} else {
			activity.findViewById(R.id.tutorial_skip).setVisibility(View.VISIBLE);
		}
	}

}
