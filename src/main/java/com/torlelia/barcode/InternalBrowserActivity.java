/*
 * Shows the address given by the "urlString" extra in a WebView with back, forward, reload and
 * share controls. If the address's last path segment ends in a known file extension, it goes to
 * the system download manager instead. onCreate normalizes the address, wires each button to a
 * listener object holding this activity, configures the WebView and then calls handleUrl. The
 * share menu opens the address in another app or passes it to a share action, and reports each
 * choice to StatisticsTask. The location client given to that task is connected only between
 * onStart and onStop.
 */
package com.torlelia.barcode;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationClient;
import com.torlelia.barcode.actions.EmailAction;
import com.torlelia.barcode.actions.FacebookShareAction;
import com.torlelia.barcode.actions.SmsAction;
import com.torlelia.barcode.actions.TwitterShareAction;
import com.torlelia.barcode.customviews.TorleliaHeaderComponent;
import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.dao.GlobalVarKey;
import com.torlelia.barcode.result.ParsedResult;
import com.torlelia.barcode.stats.StatisticsTask;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/** Internal web browser. */
public class InternalBrowserActivity extends Activity implements ConnectionCallbacks, OnConnectionFailedListener {

	TorleliaHeaderComponent header = null;
	WebView webView = null;
	ImageButton backButton;
	ImageButton forwardButton;
	ImageButton refreshButton;
	ImageButton shareButton;
	ListView contextMenuList;
	String url;
	//Google location
	LocationClient locationClient;
	
	//Downloading
	BroadcastReceiver downloadReceiver;
    DownloadManager downloadManager;
    /**
     * Id returned by enqueue; fileName is the last path segment, used both as the saved file's
     * name and in the toasts.
     */
    Long downloadId;
    String fileName;
    /**
     * Lowercase extensions that send an address to the download manager instead of the WebView;
     * rebuilt on every handleUrl call.
     */
    Set <String> downloadableExtensions;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		//Custom title bar configuration
        this.requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.activity_internal_browser);
        // Intents are the preferred mechanism for interapp communication on android
        // This is how the InternalBrowser gets called
        // It should get passed the url to load
		this.url = getIntent().getStringExtra("urlString");
		// The activity serves as both connection callback and failure listener, and both callbacks
		// do nothing.
		locationClient = new LocationClient(this, this, this);
        if(!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")){
        	url = "http://"+url;
        }
        //Custom title
        header = (TorleliaHeaderComponent)findViewById(R.id.internal_browser_activity_header);
		header.titleText.setText(R.string.internal_browser_loading);
        
		//UI handles
        webView = (WebView) findViewById(R.id.internal_web_view);
        backButton = (ImageButton) findViewById(R.id.internal_browser_back);
        forwardButton = (ImageButton) findViewById(R.id.internal_browser_forward);
        refreshButton = (ImageButton) findViewById(R.id.internal_browser_refresh);
        shareButton = (ImageButton) findViewById(R.id.internal_browser_share);
        contextMenuList = (ListView) findViewById(R.id.internal_browser_context_menu);

        // The view client created here is attached only at the end of onCreate, after the settings
        // are applied.
        BrowserViewClient mWVC = new BrowserViewClient(this);
        webView.setWebChromeClient(new BrowserChromeClient(this));
        BrowserBackListener backButtonListener = new BrowserBackListener(this);
		backButton.setOnClickListener(backButtonListener);
		BrowserForwardListener forwardButtonListener = new BrowserForwardListener(this);
		forwardButton.setOnClickListener(forwardButtonListener);
	
		BrowserMenuListener menuButtonListener = new BrowserMenuListener(this);
		shareButton.setOnClickListener(menuButtonListener);

		//Context menu
		registerForContextMenu(contextMenuList);
		
		BrowserReloadListener refreshButtonListener = new BrowserReloadListener(this);
		refreshButton.setOnClickListener(refreshButtonListener);
		
		BrowserCloseListener closeButtonListener = new BrowserCloseListener(this);
		header.scanButton.setOnClickListener(closeButtonListener);
		

        
        //Show zoom controls
		webView.setInitialScale(1);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // gives us flash support
        webView.getSettings().getPluginState();
        webSettings.setPluginState(PluginState.ON);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // multitouch zoom
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultZoom(ZoomDensity.FAR);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        // setDisplayZoomControls exists only from API 11, hence the version check; it hides the
        // on-screen zoom buttons while built-in zoom stays on.
        if (android.os.Build.VERSION.SDK_INT >= 11)
        {
            webSettings.setDisplayZoomControls(false);
        }
        
        webView.setWebViewClient(mWVC);
		// Called last, once the WebView and its clients are ready, because it may load the page
		// right away.
		this.handleUrl(webView, this.url);
	}
	
	/**
	 * Decides between downloading and browsing from the last path segment only, so a query string
	 * has no effect. Example: a segment "manual.pdf" gives "pdf" and is downloaded,
	 * "archive.tar.gz" gives "gz" and is loaded, and "report.PDF" is loaded too, since the set is
	 * lowercase.
	 */
	void handleUrl(WebView webView, String url){
		// Create a set of extensions that we consider downloadable
		downloadableExtensions = new HashSet<String>();
		downloadableExtensions.add("pdf");
		downloadableExtensions.add("mp3");
		downloadableExtensions.add("ogg");
		downloadableExtensions.add("doc");
		downloadableExtensions.add("docx");
		downloadableExtensions.add("avi");
		downloadableExtensions.add("mp4");
		downloadableExtensions.add("odf");
		downloadableExtensions.add("vcf");
		downloadableExtensions.add("xvid");
	
		// Check if we need to launch the download manager
		Uri fileUri = Uri.parse(url);
		String path = fileUri.getLastPathSegment();
	
		if (path != null) {
			
			// A segment with no dot yields one element, so the whole segment is tested as the
			// extension; a segment made only of dots splits to an empty array, which the length
			// check catches.
			String[] dots = path.split("\\.");
			if(dots.length > 0 ) {
				String extension = dots[dots.length-1];
				if(downloadableExtensions.contains(extension)) {
					// The file has downloadable extension, start the manager.
					// Before Android 4.0 the URL is handed to the Download Manager over HTTP instead of HTTPS.
				    if (Build.VERSION.SDK_INT < 14) { // 14 is Android 4.0
				    	if (url.toLowerCase().startsWith("https://")) {
				    	    url = url.replaceFirst("https", "http");
				    	}
				    }
	                Uri source = Uri.parse(url);
	                try {
		                // Make a new request pointing to the file url
		                Request request = new Request(source);
		                // Use the same file name for the destination
		                fileName = source.getLastPathSegment();
		                File destinationFile = new File(Environment.DIRECTORY_DOWNLOADS, fileName);
		                request.setDestinationUri(Uri.fromFile(destinationFile));
		                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
		                downloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
		                // enqueue returns at once; the download continues in the system service
		                // and its completion is reported to the receiver registered below.
		                downloadId = downloadManager.enqueue(request);
		                Toast.makeText(getBaseContext(), getString(R.string.ib_download_toast_prefix)+" "+fileName+" "+
		                				getString(R.string.ib_download_toast_sufix_started), Toast.LENGTH_LONG).show();
			            // register receiver for download notifications
			            downloadReceiver = new DownloadCompleteReceiver(this);
			            // Each download started here registers a new receiver for the completion
			            // broadcast.
			            registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	                } catch (Exception e) {
	                	System.out.println(e.toString());
		                Toast.makeText(this, getString(R.string.ib_download_error_toast), Toast.LENGTH_LONG).show();
	                   finish();
	                }
	
				} else {
					// The file does not have downloadable extension, just load it into the browser
					webView.loadUrl(url);
				}
			} else {
				// No extension found, just load it into the internal browser
				webView.loadUrl(url);
			}
		} else {
			// No path segment, just load it through the browser.
			webView.loadUrl(url);
		}

	}

		
	/**
	 * Loads the given url in the web view.
	 */
	public void loadPage(String url) {
		// Loads directly, without the download check that handleUrl applies.
		webView.loadUrl(url);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.internal_browser_share, menu);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Each choice first reports the share through reportShare with a source and destination
		// code pair, then acts on the url field.
		final int id = item.getItemId();
		switch (id) {
		case R.id.ibs_open_broswer:
			reportShare("10","15");
			try {
				  final Intent intent = new Intent(Intent.ACTION_VIEW);
				  // NEW_TASK is needed because the intent is started from the application context
				  // rather than from this activity.
				  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				  intent.setData(Uri.parse(url));
				  getApplicationContext().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println(e.toString());
				}
			break;
		case R.id.ibs_twitter:
			reportShare("9","14");
			TwitterShareAction.shareOnTwitter(this, null, null, url, null);
			break;
		case R.id.ibs_facebook:
			reportShare("8","13");
			FacebookShareAction.shareOnFacebook(this, null, url);
			break;
		case R.id.ibs_email:
			reportShare("6","11");
			EmailAction.sendEmail(this,null, null, url, null);
			break;
		case R.id.ibs_sms:
			reportShare("7","12");
			SmsAction.sendSms(this, null, url);
			break;
		default:
			return super.onContextItemSelected(item);
		}
		// Returning true marks the item as handled; unknown ids go to the default handling above.
		return true;
	}

	/**
	 * Finds the code on display through the ID_CODE_FOR_DISPLAY global variable and starts a
	 * statistics task for it. The scan-activity preference picks the code sent: destination for 2,
	 * source for 1, nothing for any other value. A missing or non-numeric variable throws inside
	 * the try, so the share simply goes unreported.
	 */
	private void reportShare(String shareCodeSource, String shareCodeDestination) {
		try{
			DbManager dbManager = DbManager.getInstance(this);
			ParsedResult p = dbManager.getItem(Long.parseLong(dbManager.getGlobalVar(GlobalVarKey.ID_CODE_FOR_DISPLAY).getValue()));
		
			if(new AppPreferences(this).getScanActivity()==2){
				new StatisticsTask(null,p,this,shareCodeDestination,locationClient).execute();
			}else if(new AppPreferences(this).getScanActivity()==1){
				new StatisticsTask(null,p,this,shareCodeSource,locationClient).execute();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}

	@Override
	public void onConnected() {
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	    // Connected when the activity becomes visible and disconnected in onStop, so the client
	    // holds a connection only while the activity is shown.
	    locationClient.connect();
	}
	
	@Override
	protected void onStop() {
		locationClient.disconnect();
		super.onStop();
	}
	
	@Override
	public void onResume(){
		super.onResume();

    }
	@Override
	protected void onDestroy() {
		// The WebView is hidden and destroyed before super.onDestroy, so it stops loading and
		// frees its resources as the activity is torn down.
		webView.setVisibility(View.GONE);
		webView.destroy();
		super.onDestroy();
	}
}
