/*
 * Shows the help layout and header. It then sizes the second paragraph's image so its height
 * follows the screen width in a fixed proportion.
 */
package com.torlelia.barcode;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.torlelia.barcode.customviews.TorleliaHeaderComponent;

/**
 * The Class HelpActivity.
 */
public class HelpActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        
        ((TorleliaHeaderComponent) findViewById(R.id.help_header)).setTitleRes(R.string.help_title);
        ((TorleliaHeaderComponent) findViewById(R.id.help_header)).scanButton.setOnClickListener(new HelpResultListener(this));
        
        DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		int width = outMetrics.widthPixels;
		
		// Integer scaling of the screen width, for example 1080 * 182 / 705 = 278 pixels.
		int height = width * 182 / 705;
		
		View radarView = findViewById(R.id.help_paragraph2_image);
        ViewGroup.LayoutParams params = radarView.getLayoutParams();
        // Changes the height on the view's own layout params object in onCreate, before the first
        // layout pass.
        params.height = height;
        
        
    }
}
