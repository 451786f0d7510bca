/*
 * Drives the business-card screens end to end under Robolectric at a 360 by 640 dp phone size.
 * Each test starts from a fresh install, with the replacement server holding card x1 and its
 * avatar, and uses the capture screen from the app's second launch. Tests then scan a code, open
 * links or history entries, and tap rows and buttons. CouponTest.settle runs after each load or
 * click before the screen is read, and after each test, pending tasks finish before the server
 * stops. Assertions check visible texts, started intents, the database and what the server
 * recorded.
 */
package com.torlelia.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.torlelia.barcode.customviews.TorleliaHeaderComponent;
import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.dao.GlobalVar;
import com.torlelia.barcode.dao.GlobalVarKey;
import com.torlelia.barcode.profile.ImageFileCache;
import com.torlelia.barcode.result.BizCardResult;
import com.torlelia.barcode.server.ReplacementServer;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Business cards: loaded from the card service after a scan, from a link and from history; shown, acted on, added and shared. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BizCardTest {

    /**
     * Set up fresh for each test in start and stopped in stop.
     */
    private ReplacementServer server;
    private CaptureActivity capture;
    private DbManager db;

    @Before
    public void start() throws Exception {
        FreshInstall.reset();
        server = ReplacementServer.start();
        // Launches twice and uses only the second launch's activity, cast to CaptureActivity.
        AppLauncher.launch();
        capture = (CaptureActivity) AppLauncher.launch();
        db = DbManager.getInstance(capture);
        // Card x1 fills every field the screen reads, including four phones and four social links.
        // Its imageUrl is the value putPicture returns for a blue PNG, so the avatar's colour can
        // be checked later.
        server.putCard("x1", "{\"id\":3,\"hash\":\"x1\",\"firstName\":\"Ann\",\"lastName\":\"Lund\",\"companyTitle\":\"CTO\",\"companyName\":\"Acme\","
                + "\"phone1\":\"111\",\"phone2\":\"222\",\"phone3\":\"333\",\"phone4\":\"444\",\"email\":\"ann@acme.example\",\"website\":\"http://acme.example\","
                + "\"street\":\"Main St 1\",\"city\":\"Zurich\",\"zip\":\"8000\",\"country\":\"CH\",\"imageUrl\":\""
                + server.putPicture("http://card-service.example/images/ann.png", CouponTest.png(Color.BLUE)) + "\","
                + "\"socialFacebook\":\"http://fb.example/ann\",\"socialTwitter\":\"http://tw.example/ann\",\"socialLinkedIn\":\"http://li.example/ann\","
                + "\"socialPinterest\":\"http://pin.example/ann\"}");
    }

    @After
    public void stop() throws Exception {
        FreshInstall.finishBackgroundTasks();
        server.stop();
    }

    private BizCardResult scan() throws Exception {
        // A QR result whose text is the card link with code x1 makes the capture screen load a
        // business card; no raw bytes or points are needed.
        capture.handleDecodeResult(new Result("http://ct.torlelia.me/x1", null, null, BarcodeFormat.QR_CODE), null);
        CouponTest.settle();
        // Read straight from the activity, so after settle it must be a BizCardResult or the cast
        // fails.
        return (BizCardResult) capture.currentResult;
    }

    private BizCardActivity open(Intent intent) throws Exception {
        // setClass replaces any component, so the intent opens BizCardActivity directly.
        BizCardActivity card = (BizCardActivity) AppLauncher.start(intent.setClass(capture, BizCardActivity.class));
        CouponTest.settle();
        return card;
    }

    /** Taps the row of the card's list that has the given title (its icon when asked) and returns what it started. */
    private static Intent tap(Activity card, String title, boolean icon) {
        ListView list = (ListView) card.findViewById(R.id.biz_a_list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Builds each row afresh from the adapter rather than from the list's on-screen
            // children, so rows that are off screen are reachable too.
            View row = adapter.getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.bcili_a_title)).getText().toString())) {
                row.findViewById(icon ? R.id.bcili_a_icon : R.id.bcili_a_content).performClick();
                return shadowOf(card).getNextStartedActivity();
            }
        }
        // Fails the test when no row has that title.
        throw new AssertionError("no row " + title);
    }

    @Test
    public void aScannedCardIsLoadedFromTheServiceWithItsAvatarAndStored() throws Exception {
        BizCardResult card = scan();

        // Compares the start of the visible texts, in layout order, and shows the full list as the
        // failure message.
        assertTrue(AppLauncher.visibleTexts(capture).toString(), AppLauncher.visibleTexts(capture).toString().startsWith(
                "[Contact, Update, Ann Lund, CTO, Acme, Add to contacts, Direct phone, 111, Work phone, 222"));
        // The avatar is cached under biz_card_ plus the card's timestamp, and pixel (20, 20) is
        // blue only if the served picture was stored.
        assertEquals(Color.BLUE, ImageFileCache.loadImage(capture.getExternalFilesDir(null), "biz_card_" + card.getTimestamp()).getPixel(20, 20));
        assertEquals("Ann", ((BizCardResult) db.getItem(card.getTimestamp())).getFirstName());

        // The same link in upper case must still be recognised as card x1 and shown again.
        capture.handleDecodeResult(new Result("HTTP://CT.TORLELIA.ME/x1", null, null, BarcodeFormat.QR_CODE), null);
        CouponTest.settle();
        assertEquals("x1", ((BizCardResult) capture.currentResult).getCode());
        assertTrue(AppLauncher.visibleTexts(capture).contains("Ann Lund"));

        // A second card with only a first name must replace what is on screen.
        server.putCard("x2", "{\"id\":4,\"hash\":\"x2\",\"firstName\":\"Bo\"}");
        capture.handleDecodeResult(new Result("http://ct.torlelia.me/x2", null, null, BarcodeFormat.QR_CODE), null);
        CouponTest.settle();
        assertEquals("Bo", ((TextView) capture.findViewById(R.id.biz_a_name)).getText().toString());
    }

    @Test
    public void eachRowOfALinkedCardActsOnItsOwnValue() throws Exception {
        Activity card = open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://ct.torlelia.me/x1")));

        // The Fax row's text dials the number, while its icon starts a wrapper whose inner intent
        // carries 444 as the address extra.
        assertEquals("tel:444", tap(card, "Fax", false).getDataString());
        assertEquals("444", ((Intent) tap(card, "Fax", true).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra("address"));
        // Only the mailto prefix is checked, not the query that follows it.
        assertTrue(tap(card, "E-mail", false).getDataString().startsWith("mailto:ann@acme.example?"));
        // The web and social rows pass their link to the next screen in the urlString extra.
        assertEquals("http://acme.example", tap(card, "Web", false).getStringExtra("urlString"));
        assertEquals("http://fb.example/ann", tap(card, "Facebook", false).getStringExtra("urlString"));
        assertEquals("http://tw.example/ann", tap(card, "Twitter", false).getStringExtra("urlString"));
        assertEquals("http://pin.example/ann", tap(card, "Pinterest", false).getStringExtra("urlString"));
        // Scrolling hands each row on to the next item; the address, after the web link, has no action.
        ListView list = (ListView) card.findViewById(R.id.biz_a_list);
        View row = null;
        // Passes the previous row back in as the view to reuse, as scrolling does, until the
        // Address row comes up.
        for (int i = 0; row == null || !"Address".equals(((TextView) row.findViewById(R.id.bcili_a_title)).getText().toString()); i++) {
            row = list.getAdapter().getView(i, row, list);
        }
        row.findViewById(R.id.bcili_a_content).performClick();
        assertNull(shadowOf(card).getNextStartedActivity());
        ((TorleliaHeaderComponent) card.findViewById(R.id.biz_card_header)).scanButton.performClick();
        // The header's scan button starts an intent whose action is no_delay.
        assertEquals("no_delay", shadowOf(card).getNextStartedActivity().getAction());
    }

    @Test
    public void inLandscapeAnUpdatedCardShowsEachOfItsRowsOnce() throws Exception {
        // Switches to landscape before the card opens, so its layout is built for that
        // orientation.
        RuntimeEnvironment.setQualifiers("w640dp-h360dp-land");
        BizCardActivity card = open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://ct.torlelia.me/x1")));
        // The update blanks two phones and the email and changes the website. The screen must then
        // show the new link, drop the old one and keep a single Address row.
        server.putCard("x1", "{\"id\":3,\"hash\":\"x1\",\"phone1\":\"\",\"phone2\":\"\",\"email\":\"\",\"website\":\"http://lund.example\"}");
        card.findViewById(R.id.biz_a_update_button).performClick();
        CouponTest.settle();

        List<String> texts = AppLauncher.visibleTexts(card);
        assertTrue(texts.toString(), texts.contains("http://lund.example"));
        assertFalse(texts.toString(), texts.contains("http://acme.example"));
        // Collections.frequency counts exact matches, so a repeated Address row fails the test.
        assertEquals(texts.toString(), 1, Collections.frequency(texts, "Address"));
    }

    @Test
    public void addToContactsTellsTheCardServiceAndOpensTheContactInsert() throws Exception {
        scan();
        capture.findViewById(R.id.biz_a_add_button).performClick();
        CouponTest.settle();

        // One tap both opens the contact insert and makes the server record a saved card, whose
        // first entry must carry hash x1.
        Intent insert = shadowOf(capture).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Ann Lund", insert.getStringExtra("name"));
        assertEquals("ann@acme.example", insert.getStringExtra("email"));
        assertEquals("x1", server.savedCards().get(0).get("hash"));

        // The notes start with the social links, and a second tap must give the same notes rather
        // than appending them again.
        String notes = insert.getStringExtra("notes");
        assertTrue(notes, notes.startsWith("Facebook: http://fb.example/ann"));
        capture.findViewById(R.id.biz_a_add_button).performClick();
        CouponTest.settle();
        assertEquals(notes, shadowOf(capture).getNextStartedActivity().getStringExtra("notes"));
    }

    @Test
    public void sharingSendsTheCardByMailAndSms() throws Exception {
        scan();
        // The share button opens the sliding panel whose email and SMS buttons start the intents
        // read here.
        capture.bizCardSideA.shareButton.performClick();
        capture.findViewById(R.id.capture_sliding_email_button).performClick();
        Uri mail = shadowOf(capture).getNextStartedActivity().getData();
        // Subject and body are compared in URI-encoded form, so the expected text goes through
        // Uri.encode as well.
        assertTrue(mail.toString(), mail.toString().startsWith("mailto:?subject=" + Uri.encode(capture.getString(R.string.biz_card_contact_title) + ": Ann Lund") + "&body=" + Uri.encode("Ann Lund\nCTO\nAcme")));
        capture.findViewById(R.id.capture_sliding_sms_button).performClick();
        // The SMS intent is wrapped in EXTRA_INTENT; its sms_body lists the labelled email, web
        // and first social link on consecutive lines.
        String sms = ((Intent) shadowOf(capture).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra("sms_body");
        assertTrue(sms, sms.contains("E-mail: ann@acme.example\nWeb: http://acme.example\nFacebook: http://fb.example/ann"));
    }

    @Test
    public void aCardFromHistoryTurnsToItsDateAndMapAndReturns7226() throws Exception {
        // Gives the stored card a location, marks it as the one to display, and then opens the
        // card screen with a HISTORY intent.
        long timestamp = scan().getTimestamp();
        db.updateLocation(timestamp, "47.37", "8.54");
        db.saveGlobalVar(new GlobalVar(GlobalVarKey.ID_CODE_FOR_DISPLAY, String.valueOf(timestamp)));
        BizCardActivity card = open(new Intent("HISTORY"));

        card.findViewById(R.id.biz_a_turn_button).performClick();
        CouponTest.settle();
        // Turning the card shows the back, with the scan date as the second visible text, and side
        // C, whose map must place a marker at the stored latitude.
        assertTrue(AppLauncher.visibleTexts(card).get(1).startsWith("Scanned on "));
        assertEquals(View.VISIBLE, card.findViewById(R.id.biz_card_side_C).getVisibility());
        GoogleMap map = ((SupportMapFragment) card.getSupportFragmentManager().findFragmentById(R.id.c_map_fragment)).getMap();
        assertEquals(47.37, map.getMarkers().get(0).getPosition().latitude, 0);
        // Done turns the card back to the front with the name; the header's scan button then sets
        // 7226 as the activity's result code.
        card.findViewById(R.id.b_done_button).performClick();
        CouponTest.settle();
        assertEquals("Ann Lund", ((TextView) card.findViewById(R.id.biz_a_name)).getText().toString());
        ((TorleliaHeaderComponent) card.findViewById(R.id.biz_card_header)).scanButton.performClick();
        assertEquals(7226, shadowOf(card).getResultCode());
    }

    @Test
    public void offlineACardWithoutDetailsAsksForTheNetworkAndReloadFetchesItLater() throws Exception {
        // Keeps the current network info so it can be restored; a null active network is what the
        // app sees as offline.
        ConnectivityManager connectivity = (ConnectivityManager) capture.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        BizCardActivity card = open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://ct.torlelia.me/x1")));
        // Offline, opening the link shows the no-connection toast, and the name field holds the
        // update prompt instead of a name.
        assertEquals(capture.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(capture.getString(R.string.biz_card_update), ((TextView) card.findViewById(R.id.biz_a_name)).getText().toString());

        // Once the network is restored, pressing update loads the card from the server.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        card.findViewById(R.id.biz_a_update_button).performClick();
        CouponTest.settle();
        assertEquals("Ann Lund", ((TextView) card.findViewById(R.id.biz_a_name)).getText().toString());
    }
}
