/*
 * Supplies a view pager with four fixed fragment pages, built once in the constructor in this
 * order: contact picker, apps list, bookmarks and free text. A position maps directly to a list
 * index for the fragment, its tab icon and its title; icon and title come from casting each page
 * to PageController, and the title is resolved as a string resource through the activity.
 */
package com.torlelia.barcode;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torlelia.barcode.customviews.PageController;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

final class GeneratePagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter{
	
	final GenerateActivity activity;
	
	public GeneratePagerAdapter(GenerateActivity activity, FragmentManager fm) {

        super(fm);
        this.activity = activity;
        
        ContactPickerFragment contactPickerFragment = new ContactPickerFragment();
        pages.add(contactPickerFragment);
        
        AppsListFragment appsListFragment = new AppsListFragment();
        pages.add(appsListFragment);
        
        BookmarksFragment bookmarksFragment = new BookmarksFragment();
        pages.add(bookmarksFragment);
        
        TextBarcodeFragment textBarcodeFragment = new TextBarcodeFragment();
        pages.add(textBarcodeFragment);
    }
	
	/**
	 * Although declared after the constructor, this initializer runs right after super(fm) and
	 * before the constructor body adds pages, so the list is never null there.
	 */
	List pages = new ArrayList();

	@Override
	public int getIconResId(int position) {
		return ((PageController)pages.get(position)).getIconResId();
	}

	@Override
	public int getCount() {
        return pages.size();
	}

	@Override
	public Fragment getItem(int position) {       
        return (Fragment)pages.get(position);
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return activity.getString(((PageController) pages.get(position)).getTitleResId());
	}

}
