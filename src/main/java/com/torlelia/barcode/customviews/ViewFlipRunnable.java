/*
 * Runnable that flips a card: it swaps which of two views is visible, gives focus to the one now
 * shown and plays a short 3D turn on their shared container.
 */
package com.torlelia.barcode.customviews;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

public final class ViewFlipRunnable implements Runnable {
	
	View container;
	View front;
	View back;
	Animation.AnimationListener listener;
	
	public ViewFlipRunnable(View container, View front, View back, Animation.AnimationListener listener) {
		this.container = container;
		this.front = front;
		this.back = back;
		this.listener = listener;
	}
	
	@Override
	public final void run() {
		// Read when run executes, so the container must be laid out by then; a 400 by 600
		// container turns about (200, 300).
		float centerX = container.getWidth() / 2.0f;
        float centerY = container.getHeight() / 2.0f;
        Rotate3dAnimation rotation;
        
        if (front.getVisibility() == View.VISIBLE ) {
            front.setVisibility(View.GONE);
            back.setVisibility(View.VISIBLE);
            
            back.requestFocus();
        	// Both directions use the same 270 to 360 turn, so the newly shown side swings in from
        	// edge-on to facing forward.
        	rotation = new Rotate3dAnimation(270, 360, centerX, centerY, false);
        } 
        else { 
            back.setVisibility(View.GONE); 
            front.setVisibility(View.VISIBLE);
            
            front.requestFocus();
            rotation = new Rotate3dAnimation(270, 360, centerX, centerY, false); 
        } 
        
        // Lasts 250 ms, slows down toward its end and holds its end state through setFillAfter;
        // the caller's listener receives the animation callbacks.
        rotation.setDuration(250);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new DecelerateInterpolator());
        
        rotation.setAnimationListener(listener);
        
        container.startAnimation(rotation); 
	}

}
