/*
 * Drives the in-app browser under Robolectric: each test starts from a fresh install and a
 * replacement server, decodes a QR text, taps the result card's image, and builds the browser
 * activity that the capture screen asked for. The shadow web view never loads anything, so the
 * helpers loaded and follow play the page's part. They push history entries and report full
 * progress, which is what the back, forward and title views react to. The share helper opens the
 * share dialog and picks a row by its title. The download tests set a queued request's status and
 * broadcast completion, so the browser's receiver reports the outcome and finishes.
 */
package com.torlelia.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.torlelia.barcode.server.ReplacementServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The internal browser, opened by a scanned text's "find more info": pages, buttons, the share menu and downloads. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    /**
     * Started fresh in each start and stopped in stop; the share test reads the statistics that
     * were posted to it.
     */
    private ReplacementServer server;
    private CaptureActivity capture;
    private InternalBrowserActivity browser;
    private WebView page;

    @Before
    public void start() throws Exception {
        // Stored state is reset before anything launches, so every test sees the same install; of
        // the two launches, only the second activity is driven.
        FreshInstall.reset();
        server = ReplacementServer.start();
        AppLauncher.launch();
        capture = (CaptureActivity) AppLauncher.launch();
        // Decoding plain text makes the card offer a web search for it, and that search is the
        // browser's first page.
        capture.handleDecodeResult(new Result("green tea", null, null, BarcodeFormat.QR_CODE), null);
        // Lets the server calls and picture loads started by the decode reach the screen before
        // the card is tapped.
        CouponTest.settle();
        capture.findViewById(R.id.a_card_image).performClick();
        // The click only records the intent on the capture shadow; starting it here builds the
        // browser activity.
        browser = (InternalBrowserActivity) AppLauncher.start(shadowOf(capture).getNextStartedActivity());
        page = browser.webView;
        // The first URL is put into history and reported complete by hand, as a real page load
        // would do.
        loaded(shadowOf(page).getLastLoadedUrl());
    }

    @After
    public void stop() throws Exception {
        // Background tasks are drained before the server stops, so none is still talking to it
        // when it closes.
        FreshInstall.finishBackgroundTasks();
        server.stop();
    }

    /** The web view has shown the page that it was asked for: it is in its history and its progress is done. */
    private void loaded(String url) {
        // The history entry is what back and forward navigate, and progress 100 reports the load
        // as complete to the browser's chrome client; together they stand in for a finished load.
        shadowOf(page).pushEntryToHistory(url);
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
    }

    /** The user taps a link in the page. */
    private void follow(String url) {
        // The browser's web view client decides about the link. The page is marked loaded only
        // when the client loaded that link itself, so that the last loaded URL now equals it. A
        // link handled another way, such as a file that is downloaded, leaves the history
        // unchanged.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        if (url.equals(shadowOf(page).getLastLoadedUrl())) {
            loaded(url);
        }
    }

    /** The phone has an app of that package that takes shared content of that type. */
    static void addShareTarget(String packageName, String type) {
        // Registers an activity that resolves ACTION_SEND with that MIME type on the shadow
        // package manager; the coupon tests reuse it for their share targets.
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = packageName;
        target.activityInfo.name = packageName + ".Share";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType(type), target);
    }

    /** Taps the share button and the menu's row with the title. */
    private void share(String title) {
        // The menu appears as a dialog, and idling the main looper lets it show before its rows
        // are read.
        browser.shareButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> titles = new ArrayList<String>();
        for (int row = 0; row < rows.getCount(); row++) {
            titles.add(rows.getItemAtPosition(row).toString());
        }
        // Asserting the exact row list first also guarantees that the title is present, so indexOf
        // below never gives -1.
        assertEquals("[Open in browser, Share on Twitter, Share on Facebook, Send by email, Send by SMS]", titles.toString());
        // The view is passed as null and the id as 0; only the position selects the row.
        rows.performItemClick(null, titles.indexOf(title), 0);
        // Idling again records the chosen action's intent or page load before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSearchPageLoadsAndBackForwardReloadAndCloseWork() throws Exception {
        // The search URL carries the scanned text with its space left unencoded.
        assertEquals("https://www.google.com/search?q=green tea", shadowOf(page).getLastLoadedUrl());
        assertEquals("https://www.google.com/search?q=green tea", browser.header.titleText.getText().toString());
        assertFalse(browser.backButton.isEnabled());
        // Two followed links make a three-entry history, so back becomes enabled while forward
        // stays off.
        follow("http://tea.example/green");
        follow("http://tea.example/green/sencha");
        assertTrue(browser.backButton.isEnabled());
        assertFalse(browser.forwardButton.isEnabled());

        browser.backButton.performClick();
        assertEquals("http://tea.example/green", page.getUrl());
        // Progress is reported again after going back, so the buttons refresh before forward is
        // checked.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertTrue(browser.forwardButton.isEnabled());
        browser.forwardButton.performClick();
        assertEquals("http://tea.example/green/sencha", page.getUrl());
        // At the end of the history going back is still possible and going forward is not.
        assertTrue(browser.backButton.isEnabled());
        assertFalse(browser.forwardButton.isEnabled());

        // Refresh reloads exactly once and puts the loading text in the header title until
        // progress comes again.
        browser.refreshButton.performClick();
        assertEquals(1, shadowOf(page).getReloadInvocations());
        assertEquals("Loading…", browser.header.titleText.getText().toString());

        // The header's scan button finishes the browser and sets result code 7226 for the activity
        // that started it.
        browser.header.scanButton.performClick();
        assertEquals(7226, shadowOf(browser).getResultCode());
        assertTrue(browser.isFinishing());
    }

    @Test
    public void theShareMenuSendsTheFirstPageAndCountsEachShareAsAScanShare() throws Exception {
        // The menu is opened from a followed link to show that the shares still send the first
        // page's URL, the search, and not the current page.
        follow("http://tea.example/green");
        // A plain-text share target is registered, but no package for the two social apps, which
        // is the case the next rows test.
        addShareTarget("org.notes", "text/plain");
        android.app.Application app = RuntimeEnvironment.getApplication();

        share("Open in browser");
        // This start is recorded on the application's shadow, not the activity's, so that is where
        // it is read.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://www.google.com/search?q=green tea", open.getDataString());

        // With no Twitter or Facebook app, their web pages open in this browser.
        share("Share on Twitter");
        // The page URL is percent-encoded into the share link, and the text parameter is left
        // empty.
        assertEquals("https://twitter.com/intent/tweet?text=&url=https%3A%2F%2Fwww.google.com%2Fsearch%3Fq%3Dgreen%20tea", shadowOf(page).getLastLoadedUrl());
        share("Share on Facebook");
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=https%3A%2F%2Fwww.google.com%2Fsearch%3Fq%3Dgreen%20tea", shadowOf(page).getLastLoadedUrl());

        share("Send by email");
        // Email is a mailto intent whose data names the page's host.
        Intent mail = shadowOf(browser).getNextStartedActivity();
        assertTrue(mail.getDataString(), mail.getDataString().startsWith("mailto:"));
        assertTrue(mail.getDataString(), mail.getDataString().contains("google.com"));
        share("Send by SMS");
        // SMS comes wrapped in a chooser, so the inner intent is taken from EXTRA_INTENT.
        Intent sms = shadowOf(browser).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sms.toUri(0), sms.toUri(0).contains("google.com"));

        // Statistics are posted in the background, so they are flushed before the server's record
        // is read.
        FreshInstall.finishBackgroundTasks();
        List<String> actions = new ArrayList<String>();
        // Only posts for this scan's raw text count. containsAll ignores order and extra entries,
        // so each of the five shares just has to have posted its action type.
        for (Map<String, String> posted : server.statistics()) {
            if ("green tea".equals(posted.get("raw_scanned_data"))) {
                actions.add(posted.get("action_type"));
            }
        }
        assertTrue(actions.toString(), actions.containsAll(java.util.Arrays.asList("10", "9", "8", "6", "7")));
    }

    @Test
    public void withTheDefaultBrowserSetTheTwitterPageOpensOutside() throws Exception {
        // With the default-browser preference on, the share link goes to an outside ACTION_VIEW
        // and the internal page stays on the search.
        PreferenceManager.getDefaultSharedPreferences(browser).edit().putBoolean(browser.getString(R.string.default_browser), true).commit();
        addShareTarget("org.notes", "text/plain");
        share("Share on Twitter");
        Intent tweet = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        assertTrue(tweet.getDataString(), tweet.getDataString().startsWith("https://twitter.com/intent/tweet?"));
        assertEquals("https://www.google.com/search?q=green tea", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aLinkToAListedFileIsDownloadedAndTheScreenClosesWithTheOutcome() throws Exception {
        // An ordinary page link loads in the web view and becomes the last loaded URL.
        follow("http://tea.example/menu.html");
        assertEquals("http://tea.example/menu.html", shadowOf(page).getLastLoadedUrl());

        // The file link is not loaded: the page stays, a toast names the file, and a request is
        // queued under the id the browser keeps in downloadId.
        follow("http://tea.example/files/menu.pdf");
        assertEquals("http://tea.example/menu.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("Download of menu.pdf started", ShadowToast.getTextOfLatestToast());
        DownloadManager downloads = (DownloadManager) browser.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(downloads).getRequest(browser.downloadId);
        assertEquals("http://tea.example/files/menu.pdf", shadowOf(request).getUri().toString());
        // The file is saved under its own name in a Download directory.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/menu.pdf"));

        // Marking the request successful and broadcasting completion runs the browser's receiver;
        // idling lets its toast show and the activity finish.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        browser.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Download of menu.pdf finished", ShadowToast.getTextOfLatestToast());
        assertTrue(browser.isFinishing());
    }

    @Test
    public void aDownloadThatDidNotFinishIsReportedAsFailed() throws Exception {
        // No page is followed first, and the file link alone still starts a download.
        follow("http://tea.example/song.mp3");
        DownloadManager downloads = (DownloadManager) browser.getSystemService(Context.DOWNLOAD_SERVICE);
        // With the failure status the receiver shows the failed toast, and the browser finishes
        // just as it does after a success.
        shadowOf(shadowOf(downloads).getRequest(browser.downloadId)).setStatus(DownloadManager.STATUS_FAILED);
        browser.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Download of song.mp3 failed", ShadowToast.getTextOfLatestToast());
        assertTrue(browser.isFinishing());
    }
}
