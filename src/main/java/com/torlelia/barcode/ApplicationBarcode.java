/*
 * Lists applications and opens a QR code generator for the one tapped. onCreate shows a progress
 * dialog that cannot be cancelled and starts an InstalledAppsLoader task with this activity.
 * addApplication keeps appTitles and appIds as parallel lists, so index i of one matches index i
 * of the other. A tap passes a store details URL and the title to BarcodeGenerator, and a 7226
 * result coming back closes this screen as well.
 */
package com.torlelia.barcode;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class ApplicationBarcode
  extends ListActivity
{
  /**
   * Both lists change only in addApplication, which adds to both or to neither, so their indexes
   * stay aligned.
   */
  List<String> appIds = new ArrayList();
  List<String> appTitles = new ArrayList();
  ProgressDialog progressDialog;
  
  // Adds an application unless one with the same title is already listed.
  void addApplication(String appTitle, String appId)
  {
    // A repeated title is dropped together with its id; for two apps both titled "Mail", only the
    // first id is kept, so indexOf finds a single match.
    if (!this.appTitles.contains(appTitle))
    {
      this.appTitles.add(appTitle);
      this.appIds.add(appId);
    }
  }
  
  protected void onActivityResult(int reqCode, int resCode, Intent extras)
  {
    super.onActivityResult(reqCode, resCode, extras);
    // The 7226 code is passed on as this activity's own result before it finishes, so every screen
    // in the chain closes in turn.
    if (resCode == 7226)
    {
      setResult(7226);
      finish();
    }
  }
  
  protected void onCreate(Bundle b)
  {
    super.onCreate(b);
    this.progressDialog = new ProgressDialog(this);
    this.progressDialog.setMessage(getString(R.string.application_loading));
    this.progressDialog.setIndeterminate(true);
    this.progressDialog.setCancelable(false);
    this.progressDialog.show();
    new InstalledAppsLoader(this).execute(new Void[0]);
  }
  
  public void onListItemClick(ListView parent, View view, int position, long id)
  {
    super.onListItemClick(parent, view, position, id);
    // Titles are unique, and a filtered list shows only some of them, so the clicked title is
    // looked up.
    position = this.appTitles.indexOf(parent.getItemAtPosition(position));
    // The index found from the title picks the matching id from the parallel list.
    String appId = this.appIds.get(position);
    String appTitle = this.appTitles.get(position);
    // The app id goes after a market details prefix; the generator receives this as its "content"
    // extra.
    String appUrl = "market://details?id="+appId;
    Intent intent = new Intent(this, BarcodeGenerator.class);
    intent.putExtra("content", appUrl);
    intent.putExtra("appTitle", appTitle);
    startActivityForResult(intent, 0);
  }
}
