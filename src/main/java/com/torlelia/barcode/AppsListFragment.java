package com.torlelia.barcode;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torlelia.barcode.customviews.PageController;

import java.util.ArrayList;
import java.util.List;

public final class AppsListFragment extends ListFragment implements PageController {
	/**
	 * packageNames and titles are parallel lists, and entry i of each describes the same app.
	 * onListItemClick indexes both with the index of the clicked title.
	 */
	List packageNames = new ArrayList();
	List titles = new ArrayList();

	// Skips apps whose title is already listed.
	static void addApp(final AppsListFragment fragment, final String appTitle, final String packageName) {
		
		if (!fragment.titles.contains(appTitle)) {
			fragment.titles.add(appTitle);
			fragment.packageNames.add(packageName);
		}
		
	}

	@Override
	public final int getIconResId() {
		return R.drawable.apps_dark;
	}

	@Override
	public final int getTitleResId() {
		return R.string.apps;
	}

	@Override
	public final void reset() {
	}

	@Override
	public final void setFilter(final String filter) {
	}

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		// The loader runs only while the list is empty, so a recreated view reuses entries already
		// loaded.
		if (titles.isEmpty()) {
			(new AppsLoaderTask(this)).execute(new Void[0]);
		}
		
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		
		return super.onCreateView(inflater, container, savedInstanceState);
		
	}

	@Override
	public final void onListItemClick(final ListView l, final View v, final int position, final long id) {
		
		super.onListItemClick(l, v, position, id);
		// Titles are unique, and a filtered list shows only some of them, so the clicked title is
		// looked up. This builds a market details link for the app's package.
		final int index = titles.indexOf(l.getItemAtPosition(position));
		final String content = "market://details?id=" + packageNames.get(index);
		final String appTitle = (String) titles.get(index);
		final Intent intent = new Intent(getActivity(), BarcodeGenerator.class);
		
		intent.putExtra("content", content);
		intent.putExtra("appTitle", appTitle);
		AppsListFragment.this.startActivityForResult(intent, 0);
		
	}

	@Override
	public final void onResume() {
		super.onResume();
	}
}
