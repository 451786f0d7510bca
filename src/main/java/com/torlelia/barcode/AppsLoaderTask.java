/*
 * Loads the launchable apps for AppsListFragment off the main thread and then shows their labels
 * in its list. doInBackground asks the package manager for every activity that answers a main
 * launcher intent, clears the fragment's titles and packageNames, and passes each label and
 * package name to AppsListFragment.addApp. onPostExecute then runs on the main thread, turns
 * titles into the list adapter and styles the list view.
 */
package com.torlelia.barcode;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

final class AppsLoaderTask extends AsyncTask {

    final AppsListFragment fragment;

    AppsLoaderTask(final AppsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected final Object doInBackground(final Object... args) {
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        final PackageManager pm = fragment.getActivity().getPackageManager();

        // Each matching activity gives one entry, so an app with two launcher activities is added
        // twice.
        final List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
        // Both lists are emptied first so that a rerun replaces the earlier entries instead of
        // appending to them.
        fragment.titles.clear();
        fragment.packageNames.clear();

        for (final ResolveInfo ri : apps) {
            final CharSequence label = ri.activityInfo.applicationInfo
                    .loadLabel(pm);
            final String packageName = ri.activityInfo.packageName;

            AppsListFragment.addApp(fragment, label.toString(), packageName);
        }

        return null;
    }

    @Override
    protected final void onPostExecute(final Object result) {
        super.onPostExecute((Void) result);

        try {
            // The adapter gets a fresh array copied from titles, so later changes to titles only
            // show once a new adapter is set.
            fragment.setListAdapter(new ArrayAdapter<String>(fragment
                    .getActivity(), R.layout.list_item,
                    (String[]) fragment.titles.toArray(new String[0])));

            final ListView lv = fragment.getListView();
            lv.setDivider(fragment.getResources().getDrawable(R.drawable.divider));
            lv.setTextFilterEnabled(true);
            // The list selector is set only on API level 14 and above; older devices keep the
            // default one.
            if (Build.VERSION.SDK_INT >= 14) {
                lv.setSelector(R.drawable.list_item_selector);
            }
        } catch (final Exception e) {
            // Any exception while building the adapter or styling the list is printed, and the
            // list stays as it was.
            e.printStackTrace();
        }

    }

}
