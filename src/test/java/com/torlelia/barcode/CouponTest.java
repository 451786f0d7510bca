/*
 * Covers coupons under Robolectric with a replacement server that serves two coupon records: LUNCH
 * for hash i100, whose picture URL points at a red PNG the server also serves, and SHOES for o200.
 * Scans go through the capture screen's handleDecodeResult followed by settle. Stored coupons are
 * built with CodeFactory, saved through DbManager, and opened as a history row would open them, by
 * saving the timestamp into a global variable before starting ResultCardActivity. Assertions read
 * the visible texts in order, the stored item, the server's redeemed list, toasts, the clipboard
 * and recorded intents, all on a 360 by 640 dp screen.
 */
package com.torlelia.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.torlelia.barcode.customviews.TorleliaHeaderComponent;
import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.dao.GlobalVar;
import com.torlelia.barcode.dao.GlobalVarKey;
import com.torlelia.barcode.profile.ImageFileCache;
import com.torlelia.barcode.result.CodeFactory;
import com.torlelia.barcode.result.CouponResult;
import com.torlelia.barcode.server.ReplacementServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Coupons: loaded from the coupon service after a scan, from history and from a link; shown, redeemed, opened, copied and shared. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CouponTest {

    /**
     * A full record with picture, expiry, location, terms and a printed barcode. IMAGE is a
     * placeholder that start replaces with the served picture's URL.
     */
    private static final String LUNCH = "{\"id\":7,\"coupon_hash\":\"i100\",\"coupon_limit\":2,\"active\":1,\"text_title\":\"Lunch deal\","
            + "\"text_discount\":\"20% off\",\"text_description\":\"Any lunch menu\",\"text_terms\":\"One per visit\",\"text_location\":\"Main St 1\","
            + "\"expire_date\":4102444800,\"barcode_type\":1,\"barcode\":\"4006381333931\",\"image_url\":\"IMAGE\"}";
    /**
     * This record has no picture, expiry or location, but it has a shop URL and a promo code, so
     * its card shows a promo row and an open button. The update test raises its coupon_limit to
     * make a newer version.
     */
    private static final String SHOES = "{\"id\":8,\"coupon_hash\":\"o200\",\"coupon_limit\":1,\"text_title\":\"Shoes\",\"text_discount\":\"10% off\","
            + "\"text_url\":\"http://shop.example/deal\",\"text_promocode\":\"SAVE10\"}";

    private ReplacementServer server;
    private CaptureActivity capture;
    private DbManager db;

    @Before
    public void start() throws Exception {
        FreshInstall.reset();
        server = ReplacementServer.start();
        AppLauncher.launch();
        capture = (CaptureActivity) AppLauncher.launch();
        db = DbManager.getInstance(capture);
        // putPicture gives back the URL under which the server now answers with the red PNG, and
        // that URL replaces the IMAGE placeholder.
        server.putCoupon("i100", LUNCH.replace("IMAGE", server.putPicture("http://coupon-service.example/images/lunch.png", png(Color.RED))));
        server.putCoupon("o200", SHOES);
    }

    @After
    public void stop() throws Exception {
        FreshInstall.finishBackgroundTasks();
        server.stop();
    }

    /** A picture of one colour, as the services send it. */
    static byte[] png(int color) {
        // A 64 by 40 ARGB_8888 bitmap filled with one colour, so any pixel read back can be
        // compared with it.
        Bitmap bitmap = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return png(bitmap);
    }

    /** The picture as a PNG file's bytes. */
    static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value, so the colour survives the round trip.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** Lets the background tasks (server calls, pictures) reach the screen. */
    static void settle() throws Exception {
        // Background tasks are drained first. Then each of ten rounds waits 50 ms of real time for
        // threads to post, and runs the main-looper work due in the next 300 ms. In all that is
        // about 0.5 s real time and 3 s of looper time.
        FreshInstall.finishBackgroundTasks();
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    private CouponResult scan(String code) throws Exception {
        capture.handleDecodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null);
        settle();
        // The cast fails if the decoded text did not give a coupon result.
        return (CouponResult) capture.currentResult;
    }

    private String texts(Activity activity) {
        return AppLauncher.visibleTexts(activity).toString();
    }

    /** Opens a stored coupon as a history row does. */
    private ResultCardActivity openStored(long timestamp) throws Exception {
        // The stored item's timestamp goes into this global variable, and the card is started with
        // action HISTORY, as a history row does.
        db.saveGlobalVar(new GlobalVar(GlobalVarKey.ID_CODE_FOR_DISPLAY, String.valueOf(timestamp)));
        ResultCardActivity card = (ResultCardActivity) AppLauncher.start(new Intent(capture, ResultCardActivity.class).setAction("HISTORY"));
        settle();
        return card;
    }

    private long storeCoupon(String code, String json) throws Exception {
        // Builds the result from the code as a scan would, fills it from the JSON without asking
        // the server, and saves it; the returned timestamp is used to open and read it.
        CouponResult coupon = (CouponResult) CodeFactory.createContentFromResult(capture, new Result(code, null, null, BarcodeFormat.QR_CODE));
        CodeFactory.parseCoupon(new JSONObject(json), coupon);
        return db.saveResult(coupon);
    }

    @Test
    public void aScannedCouponIsLoadedFromTheServiceStoredAndShownOnBothSides() throws Exception {
        CouponResult coupon = scan("http://c.torlelia.me/i100");

        // The visible texts in screen order: header, expiry, title, discount, description, barcode
        // number, then the toolbar.
        assertEquals("[Coupon, Expires on Jan 1, 2100., Lunch deal, 20% off, Any lunch menu, 4006381333931, History, Generate, Me]", texts(capture));
        // The picture is cached in the external files directory as coupon_ plus the timestamp, and
        // a red pixel proves it is the served one.
        Bitmap image = ImageFileCache.loadImage(capture.getExternalFilesDir(null), "coupon_" + coupon.getTimestamp());
        assertEquals(Color.RED, image.getPixel(5, 5));
        CouponResult stored = (CouponResult) db.getItem(coupon.getTimestamp());
        assertEquals("Lunch deal", stored.getTitleText());
        assertEquals(1, stored.getOfferId());

        // The turn shows side B with location, terms, the redeem hint and the button.
        capture.couponSideA.turnButton.performClick();
        settle();
        assertTrue(texts(capture), texts(capture).contains("Main St 1, One per visit, Show this coupon at the store, then tap Redeem., Redeem"));

        // The same link in capitals still yields hash i100 and the same coupon, so its scheme and
        // host are matched regardless of case.
        CouponResult capitals = scan("HTTP://C.TORLELIA.ME/i100");
        assertEquals("i100", capitals.getCode());
        assertEquals("Lunch deal", capitals.getTitleText());
    }

    @Test
    public void theRedeemButtonAsksThenRedeemsOnTheServiceOnce() throws Exception {
        CouponResult coupon = scan("http://c.torlelia.me/i100");
        capture.couponSideA.turnButton.performClick();
        settle();

        // Redeem asks first, and this dialog's negative button is the one that confirms.
        capture.findViewById(R.id.coupon_b_redeem_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(capture.getString(R.string.redeem_dialog_title), shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();

        // The service sees exactly one redeem for i100. The stored coupon is marked, the button is
        // disabled, and both sides then show Redeemed.
        assertEquals("[i100]", server.redeemedCoupons().toString());
        assertTrue(((CouponResult) db.getItem(coupon.getTimestamp())).isRedeemed());
        assertFalse(capture.findViewById(R.id.coupon_b_redeem_button).isEnabled());
        assertTrue(texts(capture), texts(capture).contains("One per visit, Redeemed"));
        capture.couponSideB.turnButton.performClick();
        settle();
        assertTrue(texts(capture), texts(capture).contains("[Coupon, Redeemed, Lunch deal"));
    }

    @Test
    public void anOnlineCouponLinkCopiesItsCodeOpensItsShopAndGoesBackToTheSplash() throws Exception {
        // The coupon link is opened directly on the card screen, as from outside the app, and
        // SHOES is loaded from the service.
        ResultCardActivity card = (ResultCardActivity) AppLauncher.start(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://c.torlelia.me/o200")).setClass(capture, ResultCardActivity.class));
        settle();
        assertEquals("[Coupon, Shoes, 10% off, Promo code:, SAVE10, http://shop.example/deal]", texts(card));

        // Tapping the promo value copies it to the clipboard.
        card.findViewById(R.id.coupon_a_promo_value).performClick();
        assertEquals("SAVE10", ((ClipboardManager) card.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        card.findViewById(R.id.coupon_a_open_button).performClick();
        Intent shop = shadowOf(card).getNextStartedActivity();
        // The shop URL reaches the started activity in the urlString extra.
        assertEquals("http://shop.example/deal", shop.getStringExtra("urlString"));
        ((TorleliaHeaderComponent) card.findViewById(R.id.result_card_header)).scanButton.performClick();
        Intent back = shadowOf(card).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), back.getComponent().getClassName());
        assertEquals("no_delay", back.getAction());
    }

    @Test
    public void sharingWritesTheQrImageAndHandsItToMailFacebookAndTwitter() throws Exception {
        for (String app : new String[] {"com.facebook.katana", "com.twitter.android"}) {
            // Each app is registered for the type its share button sends: plain text for the
            // first, JPEG images for the second.
            BrowserTest.addShareTarget(app, app.contains("twitter") ? "image/jpeg" : "text/plain");
        }
        scan("http://c.torlelia.me/i100");
        capture.couponSideA.shareButton.performClick();
        settle();

        capture.findViewById(R.id.capture_sliding_email_button).performClick();
        settle();
        Intent mail = shadowOf(capture).getNextStartedActivity();
        // The mail subject is the encoded subject string followed by the title, and the attached
        // QR image decodes to 300 pixels wide.
        assertTrue(mail.getDataString().startsWith("mailto:?subject=" + Uri.encode(capture.getString(R.string.coupon_sharing_subject_email) + " Lunch deal")));
        Bitmap qr = BitmapFactory.decodeFile(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(300, qr.getWidth());
        capture.findViewById(R.id.capture_sliding_face_button).performClick();
        // The social shares come inside a chooser, so the targeted intent is read from
        // EXTRA_INTENT; its text ends with the coupon link on its own line.
        Intent facebook = shadowOf(capture).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.facebook.katana", facebook.getPackage());
        assertTrue(facebook.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nhttp://c.torlelia.me/i100"));
        capture.findViewById(R.id.capture_sliding_twitter_button).performClick();
        settle();
        Intent twitter = shadowOf(capture).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", twitter.getPackage());
        // The second share attaches an image file that is not empty.
        assertTrue(new File(((Uri) twitter.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    @Test
    public void aStoredCouponIsCheckedAndUpdatedOnlyWhenTheServiceHasANewerVersion() throws Exception {
        // Opening a stored coupon checks the service. A changed title alone is not taken as newer,
        // so the old title stays.
        long timestamp = storeCoupon("http://c.torlelia.me/o200", SHOES.replace("Shoes", "Old shoes"));
        server.putCoupon("o200", SHOES.replace("Shoes", "New shoes"));
        assertTrue(texts(openStored(timestamp)).contains("Old shoes"));

        // Raising coupon_limit from 1 to 2 counts as a newer version: the card shows the new
        // title, and the stored item is updated.
        server.putCoupon("o200", SHOES.replace("Shoes", "New shoes").replace("\"coupon_limit\":1", "\"coupon_limit\":2"));
        assertTrue(texts(openStored(timestamp)).contains("New shoes"));
        assertEquals("New shoes", ((CouponResult) db.getItem(timestamp)).getTitleText());
    }

    @Test
    public void offlineAStoredCouponIsShownAndOneWithoutDetailsAsksForTheNetwork() throws Exception {
        long stored = storeCoupon("http://c.torlelia.me/o200", SHOES);
        // A coupon link is saved without any parsed details.
        long bare = db.saveResult(CodeFactory.createContentFromResult(capture, new Result("http://c.torlelia.me/o300", null, null, BarcodeFormat.QR_CODE)));
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) capture.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // Offline, a coupon with stored details still shows them, while one without details gives
        // the no-connection toast and the not-updated description.
        assertTrue(texts(openStored(stored)).contains("Shoes, 10% off"));
        ResultCardActivity card = openStored(bare);
        assertEquals(capture.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertTrue(texts(card), texts(card).contains(capture.getString(R.string.coupon_not_update_description)));
    }

    @Test
    public void aCouponThatTheServiceDoesNotKnowIsDeletedAndTheCardClosesWith3355448() throws Exception {
        // No coupon is put on the server for hash o404.
        long timestamp = storeCoupon("http://c.torlelia.me/o404", SHOES);
        ResultCardActivity card = openStored(timestamp);

        // Opening it shows the invalid toast, deletes the stored item and finishes the card with
        // result code 3355448.
        assertEquals(capture.getString(R.string.coupon_invalid), ShadowToast.getTextOfLatestToast());
        assertNull(db.getItem(timestamp));
        assertTrue(card.isFinishing());
        assertEquals(3355448, shadowOf(card).getResultCode());
    }
}
