/*
 * Sets up the generate screen. The header gets its title and a close listener, a ViewPager is
 * filled by GeneratePagerAdapter, and a tab indicator is attached to that pager.
 */
package com.torlelia.barcode;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.torlelia.barcode.customviews.TorleliaHeaderComponent;
import com.viewpagerindicator.TabPageIndicator;

/**
 * The Class GenerateActivity.
 */
public class GenerateActivity extends FragmentActivity 
{
    @Override
    protected void onCreate(Bundle bundle) 
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_generate);
        
        ((TorleliaHeaderComponent) findViewById(R.id.generate_header)).titleText.setText(getString(R.string.generate_title));
        ((TorleliaHeaderComponent) findViewById(R.id.generate_header)).scanButton.setOnClickListener(new GenerateResultListener(this));
        
        GeneratePagerAdapter adapter = new GeneratePagerAdapter(this, getSupportFragmentManager());
        
        ViewPager pager = (ViewPager)findViewById(R.id.generate_pager);
        pager.setAdapter(adapter);
        
        TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.generate_indicator);
        // Called after the pager has its adapter, because the indicator builds its tabs from the
        // pager's adapter.
        indicator.setViewPager(pager);
    }
}
