/*
 * Drives the settings screen under Robolectric. Each test resets the install, launches the app
 * until it reaches the capture screen, taps that screen's settings button and builds the recorded
 * preferences screen by hand. tap clicks a preference through its list row, the way a real tap
 * does, then idles the main looper so dialogs, listeners and started screens settle before the
 * checks. decoders turns the five decoder checkboxes into one short string, so a single assertion
 * covers both the checked and the enabled state of all five.
 */
package com.torlelia.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.torlelia.barcode.dao.DbManager;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings from the capture screen's header, with the help, about and terms pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * decoders() reports the states in this order, so each expected string reads left to right as
     * 1D, QR, Data Matrix, Aztec, PDF417.
     */
    private static final String[] DECODERS = {"preferences_decode_1D", "preferences_decode_QR", "preferences_decode_Data_Matrix",
        "preferences_decode_Aztec", "preferences_decode_PDF417"};

    private CaptureActivity capture;
    private PreferencesActivity settings;

    @Before
    public void start() throws Exception {
        FreshInstall.reset();
        // The app is launched twice because a first launch after a reset opens the tutorial, as
        // StartTest shows. Only the second launch returns the capture screen that the cast needs.
        AppLauncher.launch();
        capture = (CaptureActivity) AppLauncher.launch();
        settings = open();
    }

    @After
    public void stop() throws Exception {
        FreshInstall.finishBackgroundTasks();
    }

    private PreferencesActivity open() throws Exception {
        // Under Robolectric the click only records an intent. The next started activity is taken
        // from the capture screen's shadow and built by AppLauncher.start.
        capture.findViewById(R.id.khc_settings_button).performClick();
        return (PreferencesActivity) AppLauncher.start(shadowOf(capture).getNextStartedActivity());
    }

    /** Taps the row of the preference, as in the settings list. */
    static void tap(PreferencesActivity settings, String key) {
        Preference preference = settings.findPreference(key);
        // A preference has no view of its own to click. Its row index is found by identity in the
        // root adapter and passed to onItemClick, which is what the list calls on a real tap. A
        // key with no row clicks nothing.
        ListAdapter rows = settings.getPreferenceScreen().getRootAdapter();
        for (int row = 0; row < rows.getCount(); row++) {
            if (rows.getItem(row) == preference) {
                settings.getPreferenceScreen().onItemClick(null, null, row, 0);
            }
        }
        // Runs the work that the click posted, such as showing a dialog or a listener changing the
        // other checkboxes, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each decoder as checked (x) or not (-), and enabled (+) or not (!). */
    private String decoders() {
        StringBuilder states = new StringBuilder();
        for (String key : DECODERS) {
            CheckBoxPreference decoder = (CheckBoxPreference) settings.findPreference(key);
            states.append(decoder.isChecked() ? 'x' : '-').append(decoder.isEnabled() ? '+' : '!').append(' ');
        }
        // trim drops the space after the last pair. For example, five checked and enabled decoders
        // give "x+ x+ x+ x+ x+".
        return states.toString().trim();
    }

    @Test
    public void theDecoderChoicesAlwaysKeepOneOn() throws Exception {
        assertTrue(AppLauncher.visibleTexts(settings).contains("Settings"));
        // The starting state has three decoders on and Aztec and PDF417 off, all of them enabled.
        assertEquals("x+ x+ x+ -+ -+", decoders());
        tap(settings, "preferences_decode_1D");
        assertEquals("-+ x+ x+ -+ -+", decoders());
        tap(settings, "preferences_decode_QR");
        // With 1D and QR off, Data Matrix is the only decoder still checked, so it is disabled
        // (x!) and cannot be switched off as well.
        assertEquals("-+ -+ x! -+ -+", decoders());
        tap(settings, "preferences_decode_Aztec");
        // Turning Aztec on gives a second checked decoder, so Data Matrix is enabled again.
        assertEquals("-+ -+ x+ x+ -+", decoders());
        // The taps are saved, not only shown: the stored QR value reads false even though true is
        // passed as the default.
        assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("preferences_decode_QR", true));
    }

    @Test
    public void clearHistoryAsksFirstAndIsOfferedOnlyWithAHistory() throws Exception {
        // A new install holds the sample coupon.
        assertTrue(settings.findPreference("preferences_clear_history").isEnabled());
        tap(settings, "preferences_clear_history");
        // The confirmation is read from the dialog that the tap opened.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete every item in the history?", shadowOf(dialog).getMessage().toString());
        // Cancelling closes the dialog and keeps the history, which still holds the sample coupon.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(DbManager.getInstance(capture).hasCodes());

        // The second confirmation is accepted, which empties the history.
        tap(settings, "preferences_clear_history");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen is opened again so the preference is built from the now empty history: it is
        // disabled and carries the empty summary.
        Preference clear = open().findPreference("preferences_clear_history");
        assertFalse(clear.isEnabled());
        assertEquals("History is empty", clear.getSummary().toString());
    }

    @Test
    public void helpAboutAndTermsShowTheirPagesAndTheHeaderClosesBackToTheScanner() throws Exception {
        tap(settings, "preferences_more_help_button");
        Activity help = AppLauncher.start(shadowOf(settings).getNextStartedActivity());
        assertEquals("Help", ((TextView) help.findViewById(R.id.khc_activity_title)).getText().toString());
        int width = help.getResources().getDisplayMetrics().widthPixels;
        // The image's height follows the screen width in a 182 to 705 ratio, with integer
        // division. For example, a width of 480 gives 480 * 182 / 705 = 123.
        assertEquals(width * 182 / 705, help.findViewById(R.id.help_paragraph2_image).getHeight());

        tap(settings, "preferences_more_about_button");
        Activity about = AppLauncher.start(shadowOf(settings).getNextStartedActivity());
        assertEquals("About", ((TextView) about.findViewById(R.id.khc_activity_title)).getText().toString());
        // The year is read at run time so the expected line matches the current year.
        assertEquals("Version 1.0 - Copyright " + Calendar.getInstance().get(Calendar.YEAR) + " Torlelia. All rights reserved.",
                ((TextView) about.findViewById(R.id.about_paragraph2)).getText().toString());

        tap(settings, "preferences_more_terms_button");
        WebContentActivity terms = (WebContentActivity) AppLauncher.start(shadowOf(settings).getNextStartedActivity());
        assertEquals("Terms of use", terms.header.titleText.getText().toString());
        assertEquals("http://qrcode.example/static/terms_and_conditions", shadowOf(terms.webView).getLastLoadedUrl());
        // A link leaves the page for the phone's browser.
        shadowOf(terms.webView).getWebViewClient().shouldOverrideUrlLoading(terms.webView, "http://qrcode.example/privacy");
        // Calling the client's shouldOverrideUrlLoading directly acts as a link click. The intent
        // it starts carries the link as its data.
        assertEquals("http://qrcode.example/privacy", shadowOf(terms).getNextStartedActivity().getDataString());
        terms.findViewById(R.id.web_done_button).performClick();
        assertTrue(terms.isFinishing());
        // Done closes the terms page without a result, so the settings screen receives
        // RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(terms).getResultCode());

        about.findViewById(R.id.khc_to_scan_button).performClick();
        // The about header's scan button finishes that screen with result code 7226.
        assertEquals(7226, shadowOf(about).getResultCode());
        shadowOf(settings).receiveResult(new Intent(settings, AboutActivity.class), 7226, null);
        // When settings receives 7226 it passes the same code on and finishes too, and that chain
        // is how the header returns to the scanner.
        assertEquals(7226, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void theWebPagesBackButtonFollowsItsHistoryAndAnUnknownPageHasTheHelpTitle() throws Exception {
        WebContentActivity page = (WebContentActivity) AppLauncher.start(
                new Intent(settings, WebContentActivity.class).putExtra("requested_page", "http://docs.app.example/android/about/index.html"));
        // With an explicit requested_page, the title is taken from that page's address.
        assertEquals("About", page.header.titleText.getText().toString());
        shadowOf(page.webView).pushEntryToHistory("http://docs.app.example/android/about/index.html");
        shadowOf(page.webView).pushEntryToHistory("file:///android_asset/licence.html");
        // The two history entries make going back possible. onPageFinished is called by hand
        // because the shadow loads nothing, and that call is where the back button's state is
        // refreshed.
        shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, page.webView.getUrl());
        assertTrue(page.backButton.isEnabled());
        page.backButton.performClick();
        assertEquals("http://docs.app.example/android/about/index.html", page.webView.getUrl());

        // Without requested_page, the page falls back to the help address and the help title.
        WebContentActivity help = (WebContentActivity) AppLauncher.start(new Intent(settings, WebContentActivity.class));
        assertEquals("Help", help.header.titleText.getText().toString());
        assertEquals("http://docs.app.example/android/help/index.html", shadowOf(help.webView).getLastLoadedUrl());
    }
}
