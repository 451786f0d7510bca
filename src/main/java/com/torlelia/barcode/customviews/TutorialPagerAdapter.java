/*
 * Pager adapter for the tutorial that builds six fragments up front and serves them by position.
 * Five are generic pages, each given one of the tutorial layouts 0 to 4, and the sixth is a
 * dedicated final page.
 */
package com.torlelia.barcode.customviews;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torlelia.barcode.R;
import com.torlelia.barcode.TutorialPage5Fragment;
import com.torlelia.barcode.TutorialPageFragment;

import java.util.ArrayList;
import java.util.List;

public final class TutorialPagerAdapter extends FragmentPagerAdapter {
	 
	
	/**
	 * Raw list, so getItem casts each element back to Fragment.
	 */
	private List pages = new ArrayList();
	
	public TutorialPagerAdapter(FragmentManager fm) { 
		super(fm); 
		TutorialPageFragment f0 = new TutorialPageFragment();
		f0.setLayoutId(R.layout.tutorial_page_0);
		pages.add(f0);
		
		TutorialPageFragment f1 = new TutorialPageFragment();
		f1.setLayoutId(R.layout.tutorial_page_1);
		pages.add(f1);
		
		TutorialPageFragment f2 = new TutorialPageFragment();
		f2.setLayoutId(R.layout.tutorial_page_2);
		pages.add(f2);
		
		TutorialPageFragment f3 = new TutorialPageFragment();
		f3.setLayoutId(R.layout.tutorial_page_3);
		pages.add(f3);
		
		TutorialPageFragment f4 = new TutorialPageFragment();
		f4.setLayoutId(R.layout.tutorial_page_4);
		pages.add(f4);
		
		TutorialPage5Fragment f5 = new TutorialPage5Fragment();
		pages.add(f5);
		
	}

	@Override
	public final int getCount() {
		// Always 6, the number of pages added in the constructor.
		return pages.size(); 
	}

	@Override
	public final Fragment getItem(final int position) {
		// Positions run from 0 to 5; any other value makes the list throw
		// IndexOutOfBoundsException.
		return (Fragment) pages.get(position); 
	}

	@Override
	public final CharSequence getPageTitle(final int position) {
   		// Every page gets an empty title.
   		return ""; 
	} 
}
