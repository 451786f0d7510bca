/*
 * Drives the history screen that the capture toolbar opens. start resets the app, starts a
 * ReplacementServer and clears the database. Each test stores items through CodeFactory and
 * DbManager, opens HistoryContainerActivity under the controller kept in history, and reads or
 * taps its three tabs: All, Coupons and Business cards. Cards, the map and the preferences are
 * started by hand from the intents the screens record, and their results are fed back with
 * receiveResult, so the order of the pause, resume and idle calls decides when each list reloads.
 * stop drains the background tasks before stopping the server.
 */
package com.torlelia.barcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.Preference;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.torlelia.barcode.customviews.TorleliaHeaderComponent;
import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.dao.GlobalVarKey;
import com.torlelia.barcode.profile.ImageFileCache;
import com.torlelia.barcode.result.BizCardResult;
import com.torlelia.barcode.result.CodeFactory;
import com.torlelia.barcode.result.CouponResult;
import com.torlelia.barcode.server.ReplacementServer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The history screen from the capture screen's History button: tabs, search, open, map, delete and clear. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HistoryTest {

    /**
     * Started for each test and stopped in stop only after the background tasks end, so no queued
     * task reaches a stopped server.
     */
    private ReplacementServer server;
    private Activity capture;
    /**
     * Obtained after the launch, once reset has dropped the previous instance.
     */
    private DbManager db;
    /**
     * Replaced on each openHistory call; openRow, close and the pause and resume calls always act
     * on the latest screen.
     */
    private ActivityController<HistoryContainerActivity> history;

    @Before
    public void start() throws Exception {
        FreshInstall.reset();
        server = ReplacementServer.start();
        AppLauncher.launch();
        capture = AppLauncher.launch();
        db = DbManager.getInstance(capture);
        // This way each test lists only the items it stores itself.
        db.clearAllTables();
    }

    @After
    public void stop() throws Exception {
        FreshInstall.finishBackgroundTasks();
        server.stop();
    }

    private long save(String code, String latitude, String longitude) {
        // saveResult returns the item's timestamp, which serves as its key: updateLocation, the
        // code_ image names and code_to_open all use it.
        long timestamp = db.saveResult(CodeFactory.createContentFromResult(capture, new Result(code, null, null, BarcodeFormat.QR_CODE)));
        // Only items given a latitude get a location; a null latitude leaves the item without one.
        if (latitude != null) {
            db.updateLocation(timestamp, latitude, longitude);
        }
        return timestamp;
    }

    private long saveCoupon(String code, String json) throws Exception {
        // The URL must make CodeFactory build a CouponResult, or the cast fails; parseCoupon fills
        // it from the JSON before it is stored.
        CouponResult coupon = (CouponResult) CodeFactory.createContentFromResult(capture, new Result(code, null, null, BarcodeFormat.QR_CODE));
        CodeFactory.parseCoupon(new JSONObject(json), coupon);
        return db.saveResult(coupon);
    }

    private long saveCard(String code, String json) throws Exception {
        // As in saveCoupon, except that the URL must give a BizCardResult, which parseBizCard
        // fills.
        BizCardResult card = (BizCardResult) CodeFactory.createContentFromResult(capture, new Result(code, null, null, BarcodeFormat.QR_CODE));
        CodeFactory.parseBizCard(new JSONObject(json), card);
        return db.saveResult(card);
    }

    private HistoryContainerActivity openHistory() {
        capture.findViewById(R.id.capture_res_toolbar_history_button).performClick();
        // The capture screen only records the History intent; the screen is built from it by a
        // controller, so tests can pause and resume it and feed results to it.
        history = Robolectric.buildActivity(HistoryContainerActivity.class, shadowOf(capture).getNextStartedActivity()).setup();
        idle();
        return history.get();
    }

    private static void idle() {
        // Runs the main looper's tasks that are due now; delayed ones keep waiting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the work of other threads (filters, image loading) reach the screen, until it is done or 5 s have passed. */
    private static void waitUntil(Callable<Boolean> done) throws Exception {
        // At most 100 rounds of 50 ms, about 5 s. It does not fail by itself, so each call is
        // followed by an assertion of the same condition.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** The list of the given tab, shown. */
    private static ListView tab(HistoryContainerActivity screen, int tab) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.hiscon_pager);
        // Switching without animation lets the new page settle after one idle.
        pager.setCurrentItem(tab, false);
        idle();
        // The pager keeps neighbouring pages as children too, so the page with a visible rectangle
        // on screen is the one shown.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getGlobalVisibleRect(new Rect())) {
                return (ListView) pager.getChildAt(i).findViewById(R.id.fhc_list);
            }
        }
        throw new AssertionError("no page shown");
    }

    /** The row of the given tab that shows the given text. */
    private static View row(HistoryContainerActivity screen, int tab, String text) {
        ListView list = tab(screen, tab);
        // Only rows laid out on screen are searched, so an item scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<View>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The texts that the given tab shows below the header and the tab strip. */
    private static String texts(HistoryContainerActivity screen, int tab) {
        tab(screen, tab);
        List<String> texts = AppLauncher.visibleTexts(screen);
        // The first four visible texts are skipped, an offset that holds only while the header and
        // the tab strip show exactly four.
        return texts.subList(4, texts.size()).toString();
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Activity activity = AppLauncher.start(intent);
        idle();
        return activity;
    }

    private Activity openRow(int tab, String text) throws ClassNotFoundException {
        row(history.get(), tab, text).performClick();
        // The click only records the card's intent, which is then started by hand and idled.
        return start(shadowOf(history.get()).getNextStartedActivity());
    }

    /** Closes a card with its header button and hands its result back as Android does: only to a request with a code of 0 or more. */
    private void close(Activity card, int header) {
        ((TorleliaHeaderComponent) card.findViewById(header)).scanButton.performClick();
        // Takes the request that the card's start recorded; receiveResult passes no data intent.
        IntentForResult request = shadowOf(history.get()).getNextStartedActivityForResult();
        if (request.requestCode >= 0) {
            shadowOf(history.get()).receiveResult(request.intent, shadowOf(card).getResultCode(), null);
        }
    }

    /** The row of the item that shows the first text, handed on by scrolling to the item that shows the second. */
    private static View handedOn(ListView list, String from, String to) {
        View row = null;
        for (String text : new String[] {from, to}) {
            // There is no end check: the loop walks the adapter until a row shows the text, so the
            // text must be present.
            for (int i = 0; ; i++) {
                ArrayList<View> found = new ArrayList<View>();
                // A throwaway view is bound for each position only to search its texts.
                list.getAdapter().getView(i, null, list).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
                if (!found.isEmpty()) {
                    // The first match binds a fresh view, and the second match rebinds that same
                    // view as convertView. For example, the row of the redeemed coupon Free tea is
                    // reused for Old deal, so anything left over from the first item would show.
                    row = list.getAdapter().getView(i, row, list);
                    break;
                }
            }
        }
        return row;
    }

    private static GoogleMap map(HistoryMapActivity screen) {
        return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.history_map)).getMap();
    }

    private static Marker marker(GoogleMap map, double latitude) {
        for (Marker marker : map.getMarkers()) {
            // Latitudes are compared exactly and the first match wins, so the items of a test sit
            // on distinct latitudes.
            if (marker.getPosition().latitude == latitude) {
                return marker;
            }
        }
        throw new AssertionError("no marker at " + latitude);
    }

    /** Turns the card over and taps its delete button, as a user does. */
    private static void deleteFromCard(Activity card, int turnButton, int deleteButton) {
        card.findViewById(turnButton).performClick();
        // Turning the card posts delayed work; two seconds of looper time let it finish before the
        // delete button on the turned side is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        card.findViewById(deleteButton).performClick();
    }

    @Test
    public void theTabsListStoredItemsAndTheCloseButtonReturns7226() throws Exception {
        // One item of each kind: a located link, a coupon and a business card, whose picture is
        // stored under biz_card_ plus its timestamp.
        save("http://example.com", "47.37", "8.54");
        saveCoupon("http://c.torlelia.me/abc", "{\"id\":7,\"coupon_hash\":\"h7\",\"text_title\":\"Lunch deal\",\"text_discount\":\"20%\"}");
        long card = saveCard("http://ct.torlelia.me/x1", "{\"id\":30,\"hash\":\"x1\",\"firstName\":\"Ann\",\"lastName\":\"Lund\",\"companyName\":\"Acme\"}");
        ImageFileCache.saveImage(capture.getExternalFilesDir(null), "biz_card_" + card, Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        HistoryContainerActivity screen = openHistory();
        // Rows show the save date in this MMM d, yyyy form, so the expected text is built from
        // today's date.
        String today = new SimpleDateFormat("MMM d, yyyy").format(new Date());

        String all = texts(screen, 0);
        assertTrue(all, all.contains("Ann Lund, Acme, Business card, " + today));
        assertTrue(all, all.contains("Lunch deal , 20% , Coupon, " + today));
        assertTrue(all, all.contains("http://example.com, Web link"));
        // The located link shows the active location icon.
        assertEquals(R.drawable.location_active, shadowOf(((ImageView) row(screen, 0, "http://example.com").findViewById(R.id.lblLocation)).getDrawable()).getCreatedFromResId());
        // The Coupons tab holds no card, and the Business cards tab holds no coupon.
        assertFalse(texts(screen, 1).contains("Ann"));
        assertTrue(texts(screen, 1).startsWith("[Lunch deal , 20% , Coupon"));
        assertTrue(texts(screen, 2).startsWith("[Ann Lund, Acme, Business card"));
        assertFalse(texts(screen, 2).contains("Lunch"));
        // The Contacts row shows the card's stored picture, not the default avatar.
        waitUntil(() -> avatarWidth(screen) == 48);
        assertEquals(48, avatarWidth(screen));

        ((TorleliaHeaderComponent) screen.findViewById(R.id.hiscon_header)).scanButton.performClick();
        assertTrue(screen.isFinishing());
        assertEquals(7226, shadowOf(screen).getResultCode());
    }

    private static int avatarWidth(HistoryContainerActivity screen) {
        ImageView avatar = (ImageView) row(screen, 2, "Ann Lund").findViewById(R.id.hibc_contact_image);
        return ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void rowsCutLongTextsLoadThumbnailsMarkExpiredCouponsAndShowTheEmptyText() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            text.append("word ");
        }
        // 40 times word plus a space gives 200 characters. The row shows 180: 177 characters of
        // text, that is 35 whole words plus wo, and then the three dots.
        long timestamp = save(text.toString(), null, null);
        Bitmap thumbnail = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // The thumbnail is stored under code_ plus the item's timestamp, the name the row loads it
        // by.
        ImageFileCache.saveImage(capture.getExternalFilesDir(null), "code_" + timestamp, thumbnail);
        // With expire_date 1000 this coupon counts as expired, so its row ends with Expired.
        saveCoupon("http://c.torlelia.me/abc", "{\"id\":7,\"coupon_hash\":\"h7\",\"text_title\":\"Old deal\",\"text_discount\":\"20%\",\"expire_date\":1000}");
        HistoryContainerActivity screen = openHistory();

        View row = row(screen, 0, "word word");
        CharSequence shown = ((TextView) row.findViewById(R.id.lblContent)).getText();
        assertEquals(180, shown.length());
        assertTrue(shown.toString().endsWith("wo..."));
        final ImageView image = (ImageView) row.findViewById(R.id.lbl_code_image);
        waitUntil(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64);
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertTrue(texts(screen, 1).contains("Old deal , 20% , Coupon"));
        assertTrue(texts(screen, 1).endsWith("Expired]"));
        // The Business cards tab has nothing stored, so it shows the empty text.
        assertEquals("[No items]", texts(screen, 2));
    }

    @Test
    public void searchFiltersEachTabAndBackRestoresTheLists() throws Exception {
        save("http://lunar.example", null, null);
        save("tel:123", null, null);
        saveCoupon("http://c.torlelia.me/abc", "{\"id\":7,\"coupon_hash\":\"h7\",\"text_title\":\"Lunch deal\",\"text_discount\":\"20%\"}");
        saveCoupon("http://c.torlelia.me/def", "{\"id\":8,\"coupon_hash\":\"h8\",\"text_title\":\"Pizza\",\"text_discount\":\"10%\"}");
        saveCard("http://ct.torlelia.me/x1", "{\"id\":3,\"hash\":\"x1\",\"firstName\":\"Ann\",\"lastName\":\"Lund\"}");
        saveCard("http://ct.torlelia.me/x2", "{\"id\":4,\"hash\":\"x2\",\"firstName\":\"Bob\",\"lastName\":\"Roe\"}");
        HistoryContainerActivity screen = openHistory();
        // The search button shows the header's input field.
        screen.findViewById(R.id.khc_search_button).performClick();
        TorleliaHeaderComponent header = (TorleliaHeaderComponent) screen.findViewById(R.id.hiscon_header);
        assertEquals(View.VISIBLE, header.searchInput.getVisibility());

        header.searchInput.setText("lu");
        // Submitting with the IME search action runs the search.
        header.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The toast counts the matches over all items: lunar, Lunch and Lund make 3 for lu. Read
        // before any waiting, the Coupons and Business cards tabs still hold all their items, 2 +
        // 2.
        assertEquals(screen.getString(R.string.header_search_toast) + " 3", ShadowToast.getTextOfLatestToast());
        assertEquals(4, tab(screen, 1).getAdapter().getCount() + tab(screen, 2).getAdapter().getCount());

        header.searchInput.setText("lun");
        header.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The filters run on other threads, so the counts are polled. lunar, Lunch deal and Ann
        // Lund remain in All, and one item remains in each of the other tabs.
        waitUntil(() -> tab(screen, 0).getAdapter().getCount() == 3 && tab(screen, 1).getAdapter().getCount() == 1
                && tab(screen, 2).getAdapter().getCount() == 1);
        assertEquals(3, tab(screen, 0).getAdapter().getCount());
        assertTrue(texts(screen, 0).contains("http://lunar.example"));
        assertEquals(1, tab(screen, 1).getAdapter().getCount());
        assertTrue(texts(screen, 1).startsWith("[Lunch deal"));
        assertEquals(1, tab(screen, 2).getAdapter().getCount());
        assertTrue(texts(screen, 2).startsWith("[Ann Lund"));

        // A search box emptied before the screen comes back shows the full lists.
        header.searchInput.setText("");
        // Pausing and resuming reloads the screen with the now empty search text.
        history.pause().resume();
        waitUntil(() -> tab(screen, 0).getAdapter().getCount() == 6 && tab(screen, 1).getAdapter().getCount() == 2
                && tab(screen, 2).getAdapter().getCount() == 2);
        assertEquals(6, tab(screen, 0).getAdapter().getCount());
        assertEquals(2, tab(screen, 1).getAdapter().getCount());
        assertEquals(2, tab(screen, 2).getAdapter().getCount());

        // Back first closes the search, which keeps the screen open and the lists full.
        screen.onBackPressed();
        idle();
        assertFalse(screen.isFinishing());
        assertEquals(View.GONE, header.searchInput.getVisibility());
        assertEquals(6, tab(screen, 0).getAdapter().getCount());
        assertEquals(2, tab(screen, 1).getAdapter().getCount());
        assertEquals(2, tab(screen, 2).getAdapter().getCount());
    }

    @Test
    public void aRowOpensItsItemsCard() throws Exception {
        save("tel:123", null, null);
        long card = saveCard("http://ct.torlelia.me/x1", "{\"id\":3,\"hash\":\"x1\",\"firstName\":\"Ann\",\"lastName\":\"Lund\"}");
        openHistory();

        // A plain item opens in ResultCardActivity, marked with the HISTORY action.
        Activity result = openRow(0, "123");
        assertEquals(ResultCardActivity.class, result.getClass());
        assertEquals("HISTORY", result.getIntent().getAction());
        assertTrue(AppLauncher.visibleTexts(result).contains("123"));
        // Closing the card with its header button passes its result to the history screen, which
        // finishes with it.
        close(result, R.id.result_card_header);
        assertTrue(history.get().isFinishing());
        assertEquals(7226, shadowOf(history.get()).getResultCode());

        // A second history screen is opened because the first one is finishing, and history now
        // points at it.
        openHistory();
        Activity bizCard = openRow(2, "Ann Lund");
        // The card loads through the background queue, so the queue is drained and the looper
        // idled before the screen is read.
        FreshInstall.finishBackgroundTasks();
        idle();
        assertEquals(BizCardActivity.class, bizCard.getClass());
        assertEquals("HISTORY", bizCard.getIntent().getAction());
        assertTrue(AppLauncher.visibleTexts(bizCard).toString(), AppLauncher.visibleTexts(bizCard).contains("Ann Lund"));
        // The card screen reloads its item by this id.
        assertEquals(String.valueOf(card), db.getGlobalVar(GlobalVarKey.ID_CODE_FOR_DISPLAY).getValue());
        close(bizCard, R.id.biz_card_header);
        assertTrue(history.get().isFinishing());
        assertEquals(7226, shadowOf(history.get()).getResultCode());
    }

    @Test
    public void aRowHandedOnToAnotherItemShowsAndOpensOnlyThatItem() throws Exception {
        CouponResult redeemed = (CouponResult) CodeFactory.createContentFromResult(capture, new Result("http://c.torlelia.me/iab", null, null, BarcodeFormat.QR_CODE));
        CodeFactory.parseCoupon(new JSONObject("{\"id\":9,\"coupon_hash\":\"h9\",\"text_title\":\"Free tea\"}"), redeemed);
        redeemed.setRedeemed(true);
        db.updateLocation(db.saveResult(redeemed), "47.0", "8.0");
        saveCoupon("http://c.torlelia.me/abc", "{\"id\":7,\"coupon_hash\":\"h7\",\"text_title\":\"Old deal\",\"expire_date\":1000}");
        long notLoaded = saveCoupon("http://c.torlelia.me/def", "{\"id\":8,\"coupon_hash\":\"h8\",\"text_title\":\"\"}");
        db.updateLocation(saveCard("http://ct.torlelia.me/x1", "{\"id\":3,\"hash\":\"x1\",\"firstName\":\"Ann\",\"lastName\":\"Lund\"}"), "45.0", "6.0");
        saveCard("http://ct.torlelia.me/x2", "{\"id\":4,\"hash\":\"x2\",\"firstName\":\"Bob\",\"lastName\":\"Roe\"}");
        save("tel:123", "46.0", "7.0");
        save("tel:456", null, null);
        HistoryContainerActivity screen = openHistory();
        String notLoadedTitle = screen.getString(R.string.coupon_not_update_title);

        // The All and Coupons tabs, then the plain history list.
        ListView[] lists = {tab(screen, 0), tab(screen, 1), Robolectric.buildActivity(History.class).setup().get().findViewById(R.id.historyList)};
        // Each list is checked after its rows are rebound, so the flags and listeners of one item
        // must not stay on another.
        for (ListView list : lists) {
            Activity owner = (Activity) list.getContext();
            // Free tea is redeemed and located, while Old deal has no location but is expired; the
            // reused row must show Expired, and its location button must start nothing.
            View row = handedOn(list, "Free tea", "Old deal");
            assertEquals("Expired", ((TextView) row.findViewById(R.id.coupon_item_expired)).getText().toString());
            row.findViewById(R.id.coupon_item_Location).performClick();
            assertNull(shadowOf(owner).getNextStartedActivity());
            // The not-loaded check runs only for the All and Coupons tabs.
            if (list != lists[2]) {
                // The coupon with an empty title shows coupon_not_update_title, and tapping its
                // reused row selects that coupon on the history screen and starts an activity.
                handedOn(list, "Old deal", notLoadedTitle).performClick();
                assertEquals(notLoaded, screen.selectedItem.getTimestamp());
                assertNotNull(shadowOf(owner).getNextStartedActivity());
            }
            // The Coupons tab holds no cards or plain items, so it skips these checks. In the
            // other lists, the located card and the located phone each hand their row on to an
            // item without a location, whose location button must start nothing.
            if (list != lists[1]) {
                handedOn(list, "Ann Lund", "Bob Roe").findViewById(R.id.hibcLocation).performClick();
                assertNull(shadowOf(owner).getNextStartedActivity());
                handedOn(list, "123", "456").findViewById(R.id.lblLocation).performClick();
                assertNull(shadowOf(owner).getNextStartedActivity());
            }
        }
    }

    @Test
    public void theMapMarksLocatedItemsAndFocusesTheOneARowAsksFor() throws Exception {
        // Four items, three of them located; tel:456 has no location and gets no marker.
        long first = save("http://example.com", "47.37", "8.54");
        long second = save("tel:123", "46.0", "7.0");
        save("tel:456", null, null);
        long card = saveCard("http://ct.torlelia.me/x1", "{\"id\":3,\"hash\":\"x1\",\"firstName\":\"Ann\",\"lastName\":\"Lund\"}");
        db.updateLocation(card, "45.0", "6.0");
        HistoryContainerActivity screen = openHistory();

        screen.findViewById(R.id.khc_location_button).performClick();
        HistoryMapActivity all = (HistoryMapActivity) start(shadowOf(screen).getNextStartedActivity());
        assertEquals(3, map(all).getMarkers().size());
        // Items saved in the same second come in any order; the camera is on the first marker.
        assertEquals(map(all).getMarkers().get(0).getPosition().latitude, map(all).getCameraTarget().latitude, 0);
        // The map of all items zooms to 12.
        assertEquals(12f, map(all).getCameraZoom(), 0);
        // The card's marker title is biz_card_map_prefix followed by the name.
        assertEquals(all.getString(R.string.biz_card_map_prefix) + " Ann Lund", marker(map(all), 45.0).getTitle());

        // Both plain items have the same title; the info window must open on the one asked for, also when a card
        // viewed before makes the map rebuild its markers.
        openRow(0, "456");
        // Each row's location button asks for the map, with code_to_open set to the item's
        // timestamp.
        for (String text : new String[] {"123", "http://example.com"}) {
            row(screen, 0, text).findViewById(R.id.lblLocation).performClick();
            Intent asked = shadowOf(screen).getNextStartedActivity();
            assertEquals(text.equals("123") ? second : first, asked.getLongExtra("code_to_open", -1));
            HistoryMapActivity focused = (HistoryMapActivity) start(asked);
            // The focused map centres on that item at zoom 15.
            assertEquals(text.equals("123") ? 46.0 : 47.37, map(focused).getCameraTarget().latitude, 0);
            assertEquals(15f, map(focused).getCameraZoom(), 0);
            // Only the marker at the camera's latitude may have its info window open.
            for (Marker marker : map(focused).getMarkers()) {
                assertEquals(marker.getPosition().latitude == map(focused).getCameraTarget().latitude, marker.isInfoWindowShown());
            }
        }
        row(screen, 2, "Ann Lund").findViewById(R.id.hibcLocation).performClick();
        // A business card's location button passes its timestamp the same way.
        assertEquals(card, shadowOf(screen).getNextStartedActivity().getLongExtra("code_to_open", -1));
    }

    @Test
    public void anItemDeletedFromTheMapsCardLeavesTheMapAndTheHistory() throws Exception {
        save("http://example.com", "47.37", "8.54");
        long phone = save("tel:123", "46.0", "7.0");
        HistoryContainerActivity screen = openHistory();
        screen.findViewById(R.id.khc_location_button).performClick();
        IntentForResult mapRequest = shadowOf(screen).getNextStartedActivityForResult();
        // The map screen is built by a controller, so it can be resumed after the card's result
        // arrives.
        ActivityController<HistoryMapActivity> controller = Robolectric.buildActivity(HistoryMapActivity.class, mapRequest.intent).setup();
        HistoryMapActivity mapScreen = controller.get();

        // Tapping the info window of the phone's marker at latitude 46.0 asks for its card.
        map(mapScreen).getOnInfoWindowClickListener().onInfoWindowClick(marker(map(mapScreen), 46.0));
        IntentForResult cardRequest = shadowOf(mapScreen).getNextStartedActivityForResult();
        Activity card = start(cardRequest.intent);
        assertTrue(AppLauncher.visibleTexts(card).contains("123"));
        deleteFromCard(card, R.id.a_turn_button, R.id.b_delete_button);
        // A card that deleted its item ends with 3355448, which is handed to the map screen as its
        // result.
        assertEquals(3355448, shadowOf(card).getResultCode());
        shadowOf(mapScreen).receiveResult(cardRequest.intent, 3355448, null);
        // On resume the map rebuilds its markers without the deleted item, which leaves only the
        // link's marker.
        controller.resume();
        assertEquals(1, map(mapScreen).getMarkers().size());

        mapScreen.onBackPressed();
        // Back reports RESULT_CODE_DELETE with the deleted timestamps in codes_for_deleting, and
        // the history screen drops them as well.
        assertEquals(HistoryContainerActivity.RESULT_CODE_DELETE, shadowOf(mapScreen).getResultCode());
        assertArrayEquals(new long[] {phone}, shadowOf(mapScreen).getResultIntent().getLongArrayExtra("codes_for_deleting"));
        shadowOf(screen).receiveResult(mapRequest.intent, shadowOf(mapScreen).getResultCode(), shadowOf(mapScreen).getResultIntent());
        // The history list reloads on resume and keeps only the link.
        history.pause().resume();
        idle();
        assertEquals(1, tab(screen, 0).getAdapter().getCount());

        // A card closed with its header button closes the map and the history too.
        screen.findViewById(R.id.khc_location_button).performClick();
        mapRequest = shadowOf(screen).getNextStartedActivityForResult();
        mapScreen = (HistoryMapActivity) start(mapRequest.intent);
        // This time the card of the first remaining marker is opened.
        map(mapScreen).getOnInfoWindowClickListener().onInfoWindowClick(map(mapScreen).getMarkers().get(0));
        cardRequest = shadowOf(mapScreen).getNextStartedActivityForResult();
        card = start(cardRequest.intent);
        ((TorleliaHeaderComponent) card.findViewById(R.id.result_card_header)).scanButton.performClick();
        // The card's result makes the map finish, and the map's own result then makes the history
        // screen finish with 7226.
        shadowOf(mapScreen).receiveResult(cardRequest.intent, shadowOf(card).getResultCode(), null);
        assertTrue(mapScreen.isFinishing());
        shadowOf(screen).receiveResult(mapRequest.intent, shadowOf(mapScreen).getResultCode(), null);
        assertTrue(screen.isFinishing());
        assertEquals(7226, shadowOf(screen).getResultCode());
    }

    @Test
    public void anItemDeletedFromItsCardLeavesEveryTab() throws Exception {
        save("http://example.com", null, null);
        saveCoupon("http://c.torlelia.me/abc", "{\"id\":7,\"coupon_hash\":\"h7\",\"text_title\":\"Lunch deal\",\"text_discount\":\"20%\"}");
        saveCoupon("http://c.torlelia.me/def", "{\"id\":8,\"coupon_hash\":\"h8\",\"text_title\":\"Pizza\",\"text_discount\":\"10%\"}");
        saveCard("http://ct.torlelia.me/x1", "{\"id\":3,\"hash\":\"x1\",\"firstName\":\"Ann\",\"lastName\":\"Lund\"}");
        HistoryContainerActivity screen = openHistory();

        // A coupon that the coupon server does not know is deleted when its card opens.
        Activity unknown = openRow(1, "Pizza");
        // The lookup of the unknown coupon runs on the background queue; draining the queue and
        // idling let the card finish before it is checked.
        FreshInstall.finishBackgroundTasks();
        idle();
        assertTrue(unknown.isFinishing());
        // The list reloads on resume, and one coupon, Lunch deal, remains.
        history.pause().resume();
        idle();
        assertEquals(1, tab(screen, 1).getAdapter().getCount());

        // Offline, the coupon card shows the stored coupon without asking the coupon server.
        shadowOf((ConnectivityManager) capture.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity coupon = openRow(1, "Lunch deal");
        // The card's result is not fed back here; the lists pick up the deletion when they reload
        // on resume.
        deleteFromCard(coupon, R.id.coupon_a_turn_button, R.id.coupon_b_delete_button);
        assertEquals(3355448, shadowOf(coupon).getResultCode());
        history.pause().resume();
        idle();
        // All now shows the link and the card.
        assertEquals(2, tab(screen, 0).getAdapter().getCount());
        assertEquals("[No items]", texts(screen, 1));

        Activity card = openRow(2, "Ann Lund");
        deleteFromCard(card, R.id.biz_a_turn_button, R.id.b_delete_button);
        history.pause().resume();
        idle();
        assertEquals("[No items]", texts(screen, 2));
        // Once the card is gone, only the link is left, both in the lists and in the database.
        assertEquals(1, tab(screen, 0).getAdapter().getCount());
        assertTrue(texts(screen, 0).contains("http://example.com"));
        assertEquals(1, db.loadAllItems().size());
    }

    @Test
    public void clearingHistoryEmptiesTheTablesTheImagesAndTheLists() throws Exception {
        long timestamp = save("http://example.com", null, null);
        // The file that saveImage writes for the key code_ plus timestamp: a hidden .png in the
        // app's external files folder.
        File image = new File(capture.getExternalFilesDir(null), ".code_" + timestamp + ".png");
        ImageFileCache.saveImage(capture.getExternalFilesDir(null), "code_" + timestamp, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        saveCoupon("http://c.torlelia.me/abc", "{\"id\":7,\"coupon_hash\":\"h7\",\"text_title\":\"Lunch deal\",\"text_discount\":\"20%\"}");
        HistoryContainerActivity screen = openHistory();
        assertTrue(image.exists());

        screen.findViewById(R.id.khc_settings_button).performClick();
        // The settings button records the preferences intent, and that screen is started by hand.
        PreferencesActivity preferences = (PreferencesActivity) start(shadowOf(screen).getNextStartedActivity());
        Preference clear = preferences.findPreference("preferences_clear_history");
        // Tapping the preference shows a confirmation dialog, which is confirmed with its positive
        // button.
        SettingsTest.tap(preferences, "preferences_clear_history");
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(8445533, shadowOf(preferences).getResultCode());
        assertFalse(clear.isEnabled());
        assertEquals(0, db.loadAllItems().size());
        assertFalse(image.exists());
        // The history lists reload on resume, and every tab must then show the empty text.
        history.pause().resume();
        idle();
        for (int tab = 0; tab < 3; tab++) {
            assertEquals("[No items]", texts(screen, tab));
        }
    }
}
