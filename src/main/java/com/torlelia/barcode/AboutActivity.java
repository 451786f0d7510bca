/*
 * Shows the about screen. It sets the header title and gives the header's scan button an
 * AboutCloseListener. It then appends a version line to the second paragraph, with the current
 * year from Calendar, and takes the version from the installed package or from a string resource.
 */
package com.torlelia.barcode;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.torlelia.barcode.customviews.TorleliaHeaderComponent;

import java.util.Calendar;

public class AboutActivity extends Activity
{
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_about);
    ((TorleliaHeaderComponent)findViewById(R.id.about_header)).setTitleRes(R.string.about_title);
    ((TorleliaHeaderComponent)findViewById(R.id.about_header)).scanButton.setOnClickListener(new AboutCloseListener(this));
    // packageInfo stays null when the lookup throws, and that null selects the resource fallback
    // below.
    PackageInfo packageInfo = null;
    try
    {
      PackageManager packageManager = getPackageManager();
      String str = getPackageName();
      // A flags value of 0 asks for no extra package details; only versionName is read afterwards.
      packageInfo = packageManager.getPackageInfo(str, 0);
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
    }
    if (packageInfo != null)
    {
      // Builds text like " 1.0 <middle> <year> <suffix>". It is appended, so it adds to the
      // paragraph text already in the layout.
      String paragraph2 = packageInfo.versionName;
      ((TextView)findViewById(R.id.about_paragraph2)).append(" " + paragraph2 + " " + getString(R.string.about_content_paragraph2_midle) + " " + Calendar.getInstance().get(Calendar.YEAR) + " " + getString(R.string.about_content_paragraph2_sufix));
      // Returning here keeps the fallback from appending a second version line.
      return;
    }
    // The lookup failed, so the version comes from the app_version string resource instead.
    String str = getString(R.string.app_version);
    ((TextView)findViewById(R.id.about_paragraph2)).append(" " + str + " " + getString(R.string.about_content_paragraph2_midle) + " " + Calendar.getInstance().get(Calendar.YEAR) + " " + getString(R.string.about_content_paragraph2_sufix));
  }
}
