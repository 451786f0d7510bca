/*
 * Animation that turns a view about its vertical axis in 3D while moving it along the camera's
 * depth axis, pivoting on a given center point. initialize creates the Camera that
 * applyTransformation uses on each frame, so the view system must initialize the animation before
 * it is applied.
 */
package com.torlelia.barcode.customviews;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class Rotate3dAnimation extends Animation { 
	private final float   fromDegrees;
    private final float   toDegrees;
    private final float   centerX;
    private final float   centerY;
    private final float   depth;
    private final boolean reverse;
    /**
     * Created in initialize rather than in the constructor, so it is null until then.
     */
    private       Camera  camera;
    
    public Rotate3dAnimation(final float fromDegrees, final float toDegrees,
                             final float centerX, final float centerY,
                             final boolean reverse) { 
                             	
        this.fromDegrees = fromDegrees;
        this.toDegrees   = toDegrees;
        this.centerX     = centerX;
        this.centerY     = centerY;
        this.depth       = 500.0f;
        this.reverse     = reverse;
        
    }
    
    @Override protected final void applyTransformation(final float interpolatedTime, final Transformation t) {
    	
        final float   fromDegrees = this.fromDegrees;
        // Linear blend of the two angles by interpolated time, e.g. 270 to 360 at time 0.5 gives
        // 315.
        final float   degrees     = fromDegrees + ((this.toDegrees - fromDegrees) * interpolatedTime);
        final float   centerX     = this.centerX;
        final float   centerY     = this.centerY;
        final Camera  camera      = this.camera;
        final Matrix  matrix      = t.getMatrix();
        
        // save and restore stop each frame's translate and rotate from piling up on the camera.
        camera.save();
        
        // With reverse false the depth offset falls from 500 at time 0 to 0 at time 1, so the view
        // comes forward as it turns; with reverse true it moves away.
        if (reverse) {
            camera.translate(0.0f, 0.0f, depth * interpolatedTime);
        } else { 
            camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime));
        } 
        
        camera.rotateY(degrees);
        
        camera.getMatrix(matrix);
        camera.restore();
        
        // Shifting by minus the center before the camera matrix and back after it makes the turn
        // pivot on the center rather than on the top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
        
    } 
    
    @Override public final void initialize(final int width, final int height, final int parentWidth, 
    								 final int parentHeight) {
    	
        super.initialize(width, height, parentWidth, parentHeight); 
        camera = new Camera();
        
    }
    
}
