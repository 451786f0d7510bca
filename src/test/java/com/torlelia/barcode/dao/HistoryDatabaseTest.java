/*
 * Tests the history database through DbManager on a reset install. scan turns a raw string into
 * the same ParsedResult that a QR scan would give. The tests cover the seeded sample coupon,
 * duplicates behind a preference, round trips of coupon and business card fields, upgrades from
 * hand-built older schemas, a failed upgrade step, and the single login user and the key-value
 * store. The upgrade tests write the database file before DbManager or DatabaseHelper first opens
 * it, so that open is what runs the upgrade.
 */
package com.torlelia.barcode.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.torlelia.barcode.FreshInstall;
import com.torlelia.barcode.database.DatabaseHelper;
import com.torlelia.barcode.profile.ProfileData;
import com.torlelia.barcode.result.BizCardResult;
import com.torlelia.barcode.result.CodeFactory;
import com.torlelia.barcode.result.ContentType;
import com.torlelia.barcode.result.CouponResult;
import com.torlelia.barcode.result.ParsedResult;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The history database: created, upgraded, saved to, read, changed and emptied through DbManager. */
@RunWith(RobolectricTestRunner.class)
public class HistoryDatabaseTest {

    private Context context;

    @Before
    public void freshInstall() throws Exception {
        FreshInstall.reset();
        context = RuntimeEnvironment.getApplication();
    }

    private ParsedResult scan(String code) {
        return CodeFactory.createContentFromResult(context, new Result(code, null, null, BarcodeFormat.QR_CODE));
    }

    /**
     * DbManager hands back a raw List, so each item is cast here.
     */
    private ParsedResult item(List items, int index) {
        return (ParsedResult) items.get(index);
    }

    @Test
    public void newDatabaseHoldsTheSampleCoupon() {
        DbManager db = DbManager.getInstance(context);

        List items = db.loadAllItems();
        // A fresh install holds exactly one item, the sample coupon.
        assertEquals(1, items.size());
        assertEquals(ContentType.COUPON, item(items, 0).getType());
        assertEquals("sample01", ((CouponResult) item(items, 0)).getCode());
        assertTrue(db.hasCoupons());
        assertFalse(db.hasBizCards());
    }

    @Test
    public void scansAreSavedOnceUnlessDuplicatesAreRemembered() {
        DbManager db = DbManager.getInstance(context);
        // The tables are cleared first so the counts below start from zero, without the sample
        // coupon.
        db.clearAllTables();

        db.saveResult(scan("http://example.com"));
        long phone = db.saveResult(scan("tel:123"));
        long again = db.saveResult(scan("http://example.com"));
        // By default the same text is not stored twice: three saves leave two items, and the id
        // returned for the repeat reads back the first save's text.
        assertEquals(2, db.loadAllItems().size());
        assertEquals("http://example.com", db.getItem(again).getRawText());
        assertEquals("tel:123", db.getItem(phone).getRawText());

        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("preferences_remember_duplicates", true).commit();
        // With remember-duplicates on, the same text is stored a third time.
        db.saveResult(scan("http://example.com"));
        assertEquals(3, db.countCodes());

        db.updateContent(phone, "tel:+41123");
        assertEquals("tel:+41123", db.getContent(phone));
        db.updateLocation(phone, "47.37", "8.54");
        // Setting a latitude and longitude makes the item report a valid location.
        assertTrue(db.getItem(phone).isValidLocation());

        // deleteResult returns the number of rows removed, here 1. After it the item is gone and
        // the count drops from 3 to 2.
        assertEquals(1, db.deleteResult(db.getItem(phone)));
        assertNull(db.getItem(phone));
        assertEquals(2, db.countCodes());

        db.clearAllTables();
        assertFalse(db.hasCodes());
    }

    @Test
    public void couponsAndCardsReloadWithTheFieldsTheyWereSavedWith() throws Exception {
        DbManager db = DbManager.getInstance(context);
        CouponResult coupon = (CouponResult) scan("http://c.torlelia.me/abc");
        // parseCoupon fills the scanned coupon from the server's JSON. Saving it and reading it
        // back shows which fields the table keeps.
        CodeFactory.parseCoupon(new JSONObject("{\"id\":7,\"coupon_hash\":\"h7\",\"image_url\":\"http://img.example/7.png\","
                + "\"text_title\":\"Lunch\",\"text_description\":\"Any dish\",\"text_discount\":\"20%\",\"text_url\":\"http://shop.example\","
                + "\"text_promocode\":\"EAT20\",\"text_terms\":\"Weekdays\",\"text_location\":\"Zurich\",\"barcode_type\":1,\"barcode\":\"4006381333931\"}"), coupon);
        CouponResult stored = (CouponResult) db.getItem(db.saveResult(coupon));
        assertEquals("http://img.example/7.png", stored.getImageUrl());
        assertEquals("Lunch", stored.getTitleText());
        assertEquals("20%", stored.getDiscount());
        assertEquals("Any dish", stored.getDescription());
        assertEquals("EAT20", stored.getPromoCode());
        // barcode_type 1 comes back as EAN_13. The next coupon shows that 0 comes back as
        // NO_BARCODE.
        assertEquals(BarcodeFormat.EAN_13, stored.getBarcode());
        assertEquals("4006381333931", stored.getBarcodeValue());
        // A newly saved coupon has no redeemed date.
        assertNull(stored.getRedeemedDate());

        CouponResult noBarcode = (CouponResult) scan("http://c.torlelia.me/def");
        CodeFactory.parseCoupon(new JSONObject("{\"id\":8,\"coupon_hash\":\"h8\",\"barcode_type\":0}"), noBarcode);
        assertEquals(CouponResult.NO_BARCODE, ((CouponResult) db.getItem(db.saveResult(noBarcode))).getBarcode());

        BizCardResult card = (BizCardResult) scan("http://ct.torlelia.me/xyz");
        CodeFactory.parseBizCard(new JSONObject("{\"id\":3,\"hash\":\"xyz\",\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"phone1\":\"555\"}"), card);
        BizCardResult storedCard = (BizCardResult) db.getItem(db.saveResult(card));
        assertEquals("Ann", storedCard.getFirstName());
        assertEquals("555", storedCard.getPhone());
        assertTrue(db.hasBizCards());
    }

    @Test
    public void olderDatabaseIsUpgradedStepByStep() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("torlelia.db"), null);
        // Version 6 kept the format in code_type; the upgrade moves it to content_type.
        old.execSQL("CREATE TABLE codes(id INTEGER PRIMARY KEY AUTOINCREMENT, code_type TEXT, content_type TEXT, content TEXT, final_url TEXT, created_date DATE, favorite INTEGER)");
        old.execSQL("INSERT INTO codes(code_type, content_type, content, final_url, created_date, favorite) VALUES ('QR_CODE', 'URL', 'http://example.com', '', 1371036000000, 0)");
        old.execSQL("INSERT INTO codes(code_type, content_type, content, final_url, created_date, favorite) VALUES ('QR_CODE', 'MECARD', 'MECARD:N:Doe,John;TEL:123;;', '', 1371036001000, 0)");
        old.execSQL("INSERT INTO codes(code_type, content_type, content, final_url, created_date, favorite) VALUES ('QR_CODE', 'URL', 'http://ct.torlelia.me/abc', '', 1371036002000, 0)");
        // Marked as version 6 and closed, so DbManager opens it as an old file and runs every
        // upgrade step from there.
        old.setVersion(6);
        old.close();

        DbManager db = DbManager.getInstance(context);
        List items = db.loadAllItems();
        // Three old rows plus the sample coupon, listed newest first: the coupon, then the rows in
        // reverse created_date order.
        assertEquals(4, items.size());
        assertEquals(ContentType.COUPON, item(items, 0).getType());
        // The row holding the business-card link comes back as a BIZ_CARD, so the upgrade
        // reclassifies such URLs.
        assertEquals(ContentType.BIZ_CARD, item(items, 1).getType());
        assertEquals("Doe John's MeCard.", item(items, 2).getSubtitle());
        assertEquals(ContentType.URL, item(items, 3).getType());
        // The stored millisecond date survives the upgrade unchanged.
        assertEquals(1371036000000L, item(items, 3).getDate().getTime());

        // The global variable table is usable after the upgrade.
        db.saveGlobalVar(new GlobalVar(GlobalVarKey.NUMBER_OF_STARTS, "1"));
        assertEquals("1", db.getGlobalVar(GlobalVarKey.NUMBER_OF_STARTS).getValue());
    }

    @Test
    public void aFailedUpgradeStepKeepsTheOldVersionAndLeavesNoTransactionOpen() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("torlelia.db"), null);
        // The version 12 step reads torlelia_code, which this database lacks.
        old.execSQL("CREATE TABLE codes(id INTEGER PRIMARY KEY AUTOINCREMENT, code_type TEXT, content_type TEXT, content TEXT, final_url TEXT, created_date DATE, favorite INTEGER,latitude TEXT,longitude TEXT)");
        old.setVersion(11);
        old.close();

        // DatabaseHelper is used directly so the failure can be seen on the raw database instead
        // of through DbManager.
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        assertFalse(db.inTransaction());
        // The failed step is rolled back: no transaction is left open and the version stays at 11.
        assertEquals(11, db.getVersion());
        db.close();
    }

    @Test
    public void oneLoginUserAndOneValuePerKeyAreKept() {
        DbManager db = DbManager.getInstance(context);
        db.saveLoginUser(new ProfileData("41", "ann", "x", "Ann", "Lee", "f", "Zug", "CH", "2000-01-01", "ann@example.com", "555", "", ""));
        db.saveLoginUser(new ProfileData("42", "bob", "x", "Bob", "Roe", "m", "Zug", "CH", "2000-01-01", "bob@example.com", "556", "", ""));
        // Saving a second user replaces the first, so only bob remains.
        assertEquals("bob", db.getLoginUser().getUsername());
        db.clearLoginUser();
        assertNull(db.getLoginUser());

        db.saveGlobalVar(new GlobalVar(GlobalVarKey.NUMBER_OF_STARTS, "1"));
        db.saveGlobalVar(new GlobalVar(GlobalVarKey.NUMBER_OF_STARTS, "2"));
        assertEquals("2", db.getGlobalVar(GlobalVarKey.NUMBER_OF_STARTS).getValue());
        // A key that was never saved reads as null.
        assertNull(db.getGlobalVar(GlobalVarKey.RATE_AT_START_NUMBER));
    }
}
