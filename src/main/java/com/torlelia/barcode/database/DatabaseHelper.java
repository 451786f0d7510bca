/*
 * Creates and upgrades the app's SQLite database of scanned codes, coupons, business cards, login
 * users and global variables, as an SQLiteOpenHelper at schema version 12. A fresh install gets
 * all six tables from onCreate plus one sample coupon row. An existing database goes through
 * onUpgrade, which runs, lowest first, each numbered step whose threshold is above the stored
 * version. The steps move data forward: the legacy codes table is rebuilt with location columns
 * and card descriptions, its rows are copied into torlelia_code and coupon, coupon is widened
 * twice, and biz_card rows are derived from torlelia_code. Each step wraps its writes in its own
 * transaction, nested inside the one the framework opens around onCreate and onUpgrade.
 */
package com.torlelia.barcode.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.VCardResultParser;
import com.torlelia.barcode.result.BizCardResult;
import com.torlelia.barcode.result.CodeFactory;
import com.torlelia.barcode.result.ContentType;
import com.torlelia.barcode.result.CouponResult;
import com.torlelia.barcode.result.ParsedResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public final class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Column list for fillFinalUrls: index 0 is the row id and index 1 the scanned text, read in
     * that order.
     */
    private static final String[] shortCodeColumns = { "id", "content" };
    /**
     * Read by migrateCodesToTorleliaCode, which passes these seven values to CodeFactory by
     * position, so reordering this array changes what each factory argument receives.
     */
    private static final String[] codeColumns = { "id", "content_type",
        "content", "final_url", "created_date", "latitude", "longitude" };
    /**
     * Columns that rebuildCodesTable copies out of temp_codes. Its loop reads them by index 0 to
     * 6, so this order and that loop must match. latitude and longitude are absent because the
     * rebuild sets them itself.
     */
    private static final String[] legacyCodeColumns = { "id", "code_type",
        "content_type", "content", "final_url", "created_date", "favorite" };

    /**
     * Compared with newVersion in onUpgrade. The stepwise migration runs only when it equals the
     * version passed to the superclass constructor; otherwise the legacy tables are dropped and
     * the schema is created again.
     */
    private final int databaseVersion = 12;
    /**
     * Used when building CouponResult and CodeFactory results during onCreate and migration.
     */
    private Context context;

    public DatabaseHelper(Context context) {
        // The framework calls onCreate when torlelia.db does not exist and onUpgrade when its
        // stored version is lower than 12.
        super(context, "torlelia.db", null, 12);
        this.context = context;
    }

    /**
     * Returns the column names of tableName, in table order, as a modifiable list, so the caller
     * can call retainAll on it. The names come from the cursor's metadata, so an empty table still
     * yields them. Any exception is logged and gives null.
     */
    private static List getTableColumns(SQLiteDatabase db, String tableName) {
        Cursor cursor = null;
        try {
            // limit 1 keeps the query small, since only the result's column names are used.
            cursor = db.rawQuery("select * from " + tableName + " limit 1",
                    null);
            if (cursor != null) {
                return new ArrayList(Arrays.asList(cursor.getColumnNames()));
            }
        } catch (Exception e) {
            Log.v(tableName, e.getMessage(), e);
            e.printStackTrace();
        } finally {
            // Closed on every path, including after the list has been built for return.
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Reclassifies URL rows of torlelia_code that BizCardResult.isCtUrl accepts as business cards.
     * For each one it adds a biz_card row under the same _id, carrying the text after the host
     * prefix as bc_hash. Expects biz_card to exist already; onUpgrade recreates it empty just
     * before calling this.
     */
    private static void migrateBizCards(SQLiteDatabase db) {
        db.beginTransaction();
        Cursor cursor = db.query("torlelia_code",
                new String[] { "_id", "content" },
                "db_content_type=" + ContentType.URL.getCode(), null,
                null, null, null);
        if (cursor != null) {
            // All rows share one transaction. The catch inside the loop lets the loop go on past a
            // row that throws, and the transaction is still marked successful at the end.
            while (cursor.moveToNext()) {
                try {
                    String content = cursor.getString(1);
                    if (BizCardResult.isCtUrl(content)) {
                        ContentValues cv = new ContentValues();
                        cv.put("db_content_type", ContentType.BIZ_CARD.getCode());
                        // Keys on the same _id that the biz_card insert below reuses, so the two
                        // rows stay linked.
                        db.update("torlelia_code", cv, "_id"
                                + "=" + cursor.getInt(0), null);

                        ContentValues cv1 = new ContentValues();
                        cv1.put("_id", cursor.getInt(0));
                        String bcHash = "";
                        if (content.toLowerCase().startsWith(
                                "http://ct.torlelia.me/") ) {
                            bcHash = content.replaceFirst("http://ct.torlelia.me/",
                                    "");
                        } else if (content.toLowerCase().startsWith(
                                "ct.torlelia.me/")) {
                            bcHash = content.replaceFirst("ct.torlelia.me/", "");
                        } else if (content.toLowerCase().startsWith(
                                "https://ct.torlelia.me/")) {
                            bcHash = content.replaceFirst(
                                    "https://ct.torlelia.me/", "");
                        }
                        // bc_id is set to 0, and every other card field stays null until filled
                        // elsewhere.
                        cv1.put("bc_id", 0);
                        cv1.put("bc_hash", bcHash);
                        db.insert("biz_card", null, cv1);
                    }

                } catch (Exception e) {//Catch to avoid crash when some transaction crashs
                    e.printStackTrace();
                }
            }
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Adds one sample coupon scan under _id id, writing its torlelia_code row and its coupon row
     * in one transaction. onCreate passes 1. migrateCodesToTorleliaCode passes one more than the
     * largest migrated timestamp, so the sample does not take a migrated row's _id.
     */
    private void insertDefaultCode(SQLiteDatabase db, long id) {
        db.beginTransaction();
        String rawText = "http://c.torlelia.me/sample01";
        CouponResult parsedResult = new CouponResult(context, new Date(), rawText, "QR Code");
        // The timestamp becomes the _id of both rows inserted below.
        parsedResult.setTimestamp(id);
        parsedResult.setLatitude(-91 + "");
        parsedResult.setLongitude(-191 + "");
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", parsedResult.getTimestamp());
        contentValues.put("code_type", parsedResult.getTitle());
        contentValues.put("db_content_type", parsedResult.getType().getCode());
        contentValues.put("date_and_time", parsedResult.getDate().getTime());
        contentValues.put("content", parsedResult.getRawText());
        // alter_content is left empty here, whereas migrated rows get the result's subtitle.
        contentValues.put("alter_content", "");

        contentValues.put("latitude", parsedResult.getLatitude());
        contentValues.put("longitude", parsedResult.getLongitude());
        db.insert("torlelia_code", null, contentValues);
        // Called after the torlelia_code insert with the same result, so the coupon row gets the
        // same _id.
        insertCoupon(db, parsedResult);

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Writes one coupon row keyed by the result's timestamp, the same key as its torlelia_code
     * row. Dates are stored as epoch milliseconds from Date.getTime(); a null date or a null
     * coupon type is stored as an empty string instead. barcode_type, barcode_value,
     * coupon_create_id, coupon_user_id and redeemed are not set, so they stay null. It opens no
     * transaction of its own; both callers already hold one.
     */
    private static void insertCoupon(SQLiteDatabase db, CouponResult couponContents) {
        ContentValues cv = new ContentValues();
        cv.put("_id", couponContents.getTimestamp());
        cv.put("coupon_id", couponContents.getCouponId());
        cv.put("coupon_customer_id", couponContents.getCustomerId());
        if (couponContents.getCreationDate() != null)
            cv.put("creation_date", couponContents.getCreationDate().getTime());
        else
            cv.put("creation_date", "");
        if (couponContents.getExpiryDate() != null)
            cv.put("expire_date", couponContents.getExpiryDate().getTime());
        else
            cv.put("expire_date", "");
        if (couponContents.getModifyDate() != null)
            cv.put("modify_date", couponContents.getModifyDate().getTime());
        else
            cv.put("modify_date", "");

        if (couponContents.getRedeemedDate() != null)
            cv.put("updated_date", couponContents.getRedeemedDate().getTime());
        else
            cv.put("updated_date", "");

        if (couponContents.getCouponType() != null)
            cv.put("coupon_type", couponContents.getCouponType().getValue());
        else
            cv.put("coupon_type", "");
        cv.put("coupon_limit", couponContents.getCouponLimit());
        cv.put("coupon_hash", couponContents.getCouponCode());
        // isValid is stored as 1 or 0, since the column is an INTEGER.
        cv.put("active", couponContents.isValid() ? 1 : 0);
        cv.put("image_url", couponContents.getImageUrl());
        cv.put("title", couponContents.getTitleText());
        cv.put("description", couponContents.getDescription());
        cv.put("discount", couponContents.getDiscount());
        cv.put("url", couponContents.getUrl());
        cv.put("promo_code", couponContents.getPromoCode());
        cv.put("terms", couponContents.getTerms());
        cv.put("location", couponContents.getLocation());
        db.insert("coupon", null, cv);
    }

    /**
     * True only for non-null text that starts with mecard: in any letter case.
     */
    private static boolean isMeCard(String content) {
        if (content != null && content.toLowerCase().startsWith("mecard:")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rebuilds every row of the legacy codes table through CodeFactory and inserts it into
     * torlelia_code; coupon results also get a coupon row. Both target tables are created if
     * missing. After that transaction ends, the sample coupon is added under one past the largest
     * timestamp seen.
     */
    private void migrateCodesToTorleliaCode(SQLiteDatabase db) {
        db.beginTransaction();

        // create new tables
        db.execSQL("CREATE TABLE IF NOT EXISTS torlelia_code(_id INTEGER PRIMARY KEY AUTOINCREMENT, code_type TEXT, db_content_type INTEGER, date_and_time DATE, content TEXT, alter_content TEXT, latitude TEXT, longitude TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS coupon(_id INTEGER PRIMARY KEY AUTOINCREMENT, coupon_id INTEGER, coupon_customer_id INTEGER, creation_date DATE, expire_date DATE, modify_date DATE, updated_date DATE, coupon_type INTEGER, coupon_limit INTEGER, coupon_hash TEXT, active INTEGER, image_url TEXT, title TEXT, description TEXT, discount TEXT, url TEXT, promo_code TEXT, terms TEXT, location TEXT,barcode_type INTEGER, barcode_value TEXT, coupon_create_id INTEGER, coupon_user_id INTEGER, redeemed INTEGER )");


        // Rows come back in no specified order, so the loop tracks the largest timestamp rather
        // than the last one.
        Cursor cursor = db.query("codes", codeColumns, null, null,
                null, null, null);
        // Starts at 1, so an empty codes table gives the sample _id 1, as onCreate does. Example:
        // timestamps 3, 7 and 5 leave 8.
        long maxTimestamp = 1;
        while (cursor.moveToNext()) {
            // Arguments follow codeColumns by index: id, content_type, content, final_url,
            // created_date read as a long, then latitude and longitude.
            ParsedResult contents = CodeFactory.createContentFromRaw(context, cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getLong(4), cursor.getString(5), cursor.getString(6));

            ContentValues d = new ContentValues();
            d.put("_id", contents.getTimestamp());
            d.put("code_type", contents.getTitle());
            d.put("db_content_type", contents.getType().getCode());
            d.put("date_and_time", contents.getDate().getTime());
            d.put("content", contents.getRawText());
            d.put("alter_content", contents.getSubtitle());

            d.put("latitude", contents.getLatitude());
            d.put("longitude", contents.getLongitude());
            db.insert("torlelia_code", null, d);

            // Only coupon results get a second row.
            if (contents instanceof CouponResult) {
                insertCoupon(db, (CouponResult) contents);
            }
            if (contents.getTimestamp() >= maxTimestamp) {
                maxTimestamp = contents.getTimestamp() + 1;
            }
        }

        db.setTransactionSuccessful();
        db.endTransaction();

        // Runs after endTransaction, in a transaction of its own.
        insertDefaultCode(db, maxTimestamp);
    }

    /**
     * True for non-null text containing begin:vcard anywhere, in any letter case. isMeCard, by
     * contrast, needs the marker as a prefix.
     */
    private static boolean isVCard(String content) {
        if (content != null
                && content.toLowerCase().contains("begin:vcard"))
            return true;
        else
            return false;
    }
    /**
     * Recreates codes by renaming it to temp_codes, creating a fresh table, copying the seven
     * legacyCodeColumns row by row and then dropping temp_codes. latitude and longitude are set to
     * -1 in every copied row. The initial CREATE TABLE IF NOT EXISTS makes sure there is a table
     * to rename.
     */
    private static void rebuildCodesTable(SQLiteDatabase db) {
        db.beginTransaction();
        db.execSQL("CREATE TABLE IF NOT EXISTS codes(id INTEGER PRIMARY KEY AUTOINCREMENT, code_type TEXT, content_type TEXT, content TEXT, final_url TEXT, created_date DATE, favorite INTEGER,latitude TEXT,longitude TEXT)");
        db.execSQL("ALTER table codes RENAME TO 'temp_codes'");
        db.execSQL("create table codes(id INTEGER PRIMARY KEY AUTOINCREMENT, code_type TEXT, content_type TEXT, content TEXT, final_url TEXT, created_date DATE, favorite INTEGER,latitude TEXT,longitude TEXT)");

        Cursor cursor = db.query("temp_codes",legacyCodeColumns, null, null, null, null, null);
        while (cursor.moveToNext()) {
            ContentValues d = new ContentValues(9);
            // Index reads follow legacyCodeColumns: id, code_type, content_type, content,
            // final_url, created_date, favorite.
            d.put("id", cursor.getString(0));
            d.put("code_type", cursor.getString(1));
            d.put("content_type", cursor.getString(2));
            d.put("content", cursor.getString(3));
            d.put("final_url", cursor.getString(4));
            d.put("created_date", cursor.getLong(5));
            d.put("favorite", cursor.getInt(6));
            d.put("latitude", "-1");
            d.put("longitude", "-1");

            // created_date is the null-column hack, which applies only to an empty ContentValues;
            // here d always holds nine values.
            db.insert("codes", "created_date", d);
        }
        // Dropped only after every row has been copied, inside the same transaction.
        db.execSQL("DROP table 'temp_codes'");
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Widens coupon by renaming it to temp_coupon, creating the full schema and copying the first
     * 19 columns of each row, with barcode_type set to -1 and barcode_value to empty.
     * coupon_create_id, coupon_user_id and redeemed are not copied and stay null until
     * addCouponCreatorColumns, the next step, fills them. The CREATE TABLE IF NOT EXISTS gives the
     * rename a table when coupon is missing.
     */
    private static void addBarcodeColumnsToCoupon(SQLiteDatabase db) {
        db.beginTransaction();
        db.execSQL("CREATE TABLE IF NOT EXISTS coupon(_id INTEGER PRIMARY KEY AUTOINCREMENT, coupon_id INTEGER, coupon_customer_id INTEGER, creation_date DATE, expire_date DATE, modify_date DATE, updated_date DATE, coupon_type INTEGER, coupon_limit INTEGER, coupon_hash TEXT, active INTEGER, image_url TEXT, title TEXT, description TEXT, discount TEXT, url TEXT, promo_code TEXT, terms TEXT, location TEXT,barcode_type INTEGER, barcode_value TEXT, coupon_create_id INTEGER, coupon_user_id INTEGER, redeemed INTEGER )");
        db.execSQL("ALTER table coupon RENAME TO 'temp_coupon'");
        db.execSQL("CREATE TABLE coupon(_id INTEGER PRIMARY KEY AUTOINCREMENT, coupon_id INTEGER, coupon_customer_id INTEGER, creation_date DATE, expire_date DATE, modify_date DATE, updated_date DATE, coupon_type INTEGER, coupon_limit INTEGER, coupon_hash TEXT, active INTEGER, image_url TEXT, title TEXT, description TEXT, discount TEXT, url TEXT, promo_code TEXT, terms TEXT, location TEXT,barcode_type INTEGER, barcode_value TEXT, coupon_create_id INTEGER, coupon_user_id INTEGER, redeemed INTEGER )");

        Cursor cursor = db.query("temp_coupon", new String[]{
                "_id", "coupon_id", "coupon_customer_id", "creation_date",
                "expire_date", "modify_date", "updated_date", "coupon_type",
                "coupon_limit", "coupon_hash", "active", "image_url",
                "title", "description", "discount", "url", "promo_code",
                "terms", "location"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            // Indexes 0 to 18 follow the column array of the query above.
            ContentValues d = new ContentValues(21);
            d.put("_id", cursor.getInt(0));
            d.put("coupon_id", cursor.getInt(1));
            d.put("coupon_customer_id", cursor.getInt(2));
            d.put("creation_date", cursor.getLong(3));
            d.put("expire_date", cursor.getLong(4));
            d.put("modify_date", cursor.getLong(5));
            d.put("updated_date", cursor.getLong(6));
            d.put("coupon_type", cursor.getInt(7));
            d.put("coupon_limit", cursor.getInt(8));
            d.put("coupon_hash", cursor.getString(9));
            d.put("active", cursor.getInt(10));
            d.put("image_url", cursor.getString(11));
            d.put("title", cursor.getString(12));
            d.put("description", cursor.getString(13));
            d.put("discount", cursor.getString(14));
            d.put("url", cursor.getString(15));
            d.put("promo_code", cursor.getString(16));
            d.put("terms", cursor.getString(17));
            d.put("location", cursor.getString(18));
            d.put("barcode_type", -1);
            d.put("barcode_value", "");

            db.insert("coupon", null, d);
        }
        db.execSQL("DROP table 'temp_coupon'");
        db.setTransactionSuccessful();
        db.endTransaction();
    }


    /**
     * Does the same rename, recreate and copy as addBarcodeColumnsToCoupon, but also carries
     * barcode_type and barcode_value across. It sets coupon_create_id and coupon_user_id to -1 and
     * redeemed to 0. Because it reads the barcode columns from temp_coupon, they must exist there;
     * step 10 or the full-schema create provides them.
     */
    private static void addCouponCreatorColumns(SQLiteDatabase db) {
        db.beginTransaction();
        db.execSQL("CREATE TABLE IF NOT EXISTS coupon(_id INTEGER PRIMARY KEY AUTOINCREMENT, coupon_id INTEGER, coupon_customer_id INTEGER, creation_date DATE, expire_date DATE, modify_date DATE, updated_date DATE, coupon_type INTEGER, coupon_limit INTEGER, coupon_hash TEXT, active INTEGER, image_url TEXT, title TEXT, description TEXT, discount TEXT, url TEXT, promo_code TEXT, terms TEXT, location TEXT,barcode_type INTEGER, barcode_value TEXT, coupon_create_id INTEGER, coupon_user_id INTEGER, redeemed INTEGER )");
        db.execSQL("ALTER table coupon RENAME TO 'temp_coupon'");
        db.execSQL("CREATE TABLE coupon(_id INTEGER PRIMARY KEY AUTOINCREMENT, coupon_id INTEGER, coupon_customer_id INTEGER, creation_date DATE, expire_date DATE, modify_date DATE, updated_date DATE, coupon_type INTEGER, coupon_limit INTEGER, coupon_hash TEXT, active INTEGER, image_url TEXT, title TEXT, description TEXT, discount TEXT, url TEXT, promo_code TEXT, terms TEXT, location TEXT,barcode_type INTEGER, barcode_value TEXT, coupon_create_id INTEGER, coupon_user_id INTEGER, redeemed INTEGER )");

        Cursor cursor = db.query("temp_coupon", new String[]{
                "_id", "coupon_id", "coupon_customer_id", "creation_date",
                "expire_date", "modify_date", "updated_date", "coupon_type",
                "coupon_limit", "coupon_hash", "active", "image_url",
                "title", "description", "discount", "url", "promo_code",
                "terms", "location", "barcode_type", "barcode_value"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            ContentValues d = new ContentValues(21);
            d.put("_id", cursor.getInt(0));
            d.put("coupon_id", cursor.getInt(1));
            d.put("coupon_customer_id", cursor.getInt(2));
            d.put("creation_date", cursor.getLong(3));
            d.put("expire_date", cursor.getLong(4));
            d.put("modify_date", cursor.getLong(5));
            d.put("updated_date", cursor.getLong(6));
            d.put("coupon_type", cursor.getInt(7));
            d.put("coupon_limit", cursor.getInt(8));
            d.put("coupon_hash", cursor.getString(9));
            d.put("active", cursor.getInt(10));
            d.put("image_url", cursor.getString(11));
            d.put("title", cursor.getString(12));
            d.put("description", cursor.getString(13));
            d.put("discount", cursor.getString(14));
            d.put("url", cursor.getString(15));
            d.put("promo_code", cursor.getString(16));
            d.put("terms", cursor.getString(17));
            d.put("location", cursor.getString(18));
            // Read and stored as text; the column's INTEGER affinity turns numeric text such as -1
            // back into an integer.
            d.put("barcode_type", cursor.getString(19));
            d.put("barcode_value", cursor.getString(20));
            d.put("coupon_create_id", -1);
            d.put("coupon_user_id", -1);
            d.put("redeemed", 0);

            db.insert("coupon", null, d);
        }
        db.execSQL("DROP table 'temp_coupon'");// delete old table
        db.setTransactionSuccessful();
        db.endTransaction();
    }


    /**
     * Writes a short owner description into final_url for each codes row that holds a MeCard or
     * vCard, newest first, and leaves other rows unchanged. A MeCard is described by its first
     * non-empty N:, TEL: or EMAIL: field. A vCard is described, only when no MeCard description
     * was found, by its structured N: line or the fallbacks noted below.
     */
    private static void fillFinalUrls(SQLiteDatabase db) {
        db.beginTransaction();
        {
            Cursor cursor = db.query("codes", shortCodeColumns, null, null, null, null, "created_date DESC");
            while (cursor.moveToNext()) {
                final String id = cursor.getString(0);
                final String content = cursor.getString(1);
                String desc = "";
                String name = "";
                // The vCard test and parser work on new_content; for a MeCard it is the text with
                // MECARD: removed.
                String new_content = content;// replaced string to work on

                // MeCard Detection
                if (isMeCard(content)) {
                    new_content = content.replace("MECARD:", "");
                    // Fields are scanned in their own order, and the first non-empty N:, TEL: or
                    // EMAIL: field wins; N: does not take priority over TEL:. Example:
                    // MECARD:TEL:555;N:Ann;; gives 555's MeCard.
                    String[] meCardFields = new_content.split(";");
                    for (int i = 0; i < meCardFields.length; i++) {
                        if (meCardFields[i].toUpperCase().trim()
                                .startsWith("N:")) {
                            // Commas become spaces, so N:Doe,John gives Doe John's MeCard. An
                            // empty value does not break out of the loop, so later fields are
                            // still tried.
                            name = meCardFields[i].trim().substring(2).replaceAll(",", " ");
                            if (!name.trim().equals("")) {
                                desc += name.trim() + "'s MeCard.";
                                break;
                            }
                        }

                        if (meCardFields[i].toUpperCase().trim()
                                .startsWith("TEL:")) {
                            String tel = meCardFields[i].trim().substring(4);
                            if (!tel.trim().equals("")) {
                                desc += tel.trim() + "'s MeCard.";
                                break;
                            }
                        }

                        if (meCardFields[i].toUpperCase().trim()
                                .startsWith("EMAIL:")) {
                            String email = meCardFields[i].trim().substring(6);
                            if (!email.trim().equals("")) {
                                desc += email.trim() + "'s MeCard.";
                                break;
                            }
                        }

                    }

                }
                // vCard Detection, skipped once the MeCard gave a description
                if ("".equals(desc) && isVCard(new_content)) {
                    String lastName = "";

                    // Lines are split on \n only; a trailing carriage return stays on a line and
                    // is removed later by trim.
                    String[] vCardLines = new_content.split("\n");
                    for (int i = 0; i < vCardLines.length; i++) {
                        if (vCardLines[i].toUpperCase().trim()
                                .startsWith("N:")) {
                            // Splits the structured value as family;given;... Example:
                            // N:Doe;John;;; sets lastName to Doe and name to John, which later
                            // gives John Doe's vCard.
                            name = vCardLines[i].substring(2);
                            int index = name.indexOf(";");
                            // With no ; in the value, the whole value stays in name and lastName
                            // stays empty.
                            if (index > 0) {
                                lastName = name.substring(0, index);
                                name = name.substring(index + 1);
                                index = name.indexOf(";");
                                if (index > 0) {
                                    name = name.substring(0, index);
                                }

                            }
                            // Only the first N: line is used.
                            break;
                        }
                    }

                    VCardResultParser parser = new VCardResultParser();
                    // ZXing's VCardResultParser supplies the emails, phone numbers and names that
                    // serve as fallbacks when the N: line gives nothing.
                    AddressBookParsedResult res = parser.parse(new Result(new_content, null, null, null));
                    String[] parsedNames = res.getNames();
                    String[] emails = res.getEmails();
                    String[] phones = res.getPhoneNumbers();
                    // Fallback order: the first entry of emails when no name was found, then the
                    // first entry of phones, then the first entry of parsedNames.
                    if (name.trim().equals("") && lastName.trim().equals("")
                            && emails != null && emails.length > 0) {
                        name = emails[0];
                    }

                    if (!name.trim().equals("") || !lastName.trim().equals("")) {
                        // The given name comes before the family name, the reverse of the N:
                        // order.
                        desc = desc + name.trim() + " " + lastName.trim()
                                + "'s vCard.";
                    } else if (phones != null && phones.length > 0 && phones[0] != null) {
                        desc = desc + phones[0].trim() + "'s vCard.";
                    } else if (parsedNames != null && parsedNames.length > 0 && parsedNames[0] != null) {
                        desc = desc + parsedNames[0].trim() + "'s vCard.";
                    }


                }

                // Only MeCard and vCard rows are updated. For them final_url is overwritten even
                // when desc stayed empty, so a card with no usable field gets an empty
                // description.
                if ((isMeCard(content) || isVCard(content)) && !"".equals(content) && content != null) {
                    ContentValues d = new ContentValues();
                    d.put("final_url", desc);
                    // The id is bound as a selection argument rather than joined into the SQL.
                    db.update("codes", d, "id=?", new String[]{id});
                }

            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }


    /**
     * Creates all six tables at the current schema and adds the sample coupon with _id 1; a fresh
     * install runs none of the migration steps.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // create new tables
        db.execSQL("CREATE TABLE codes(id INTEGER PRIMARY KEY AUTOINCREMENT, code_type TEXT, content_type TEXT, content TEXT, final_url TEXT, created_date DATE, favorite INTEGER,latitude TEXT,longitude TEXT)");
        db.execSQL("CREATE TABLE loginuser(_id INTEGER PRIMARY KEY AUTOINCREMENT, torlelia_id TEXT, user_name TEXT, password TEXT, first_name TEXT, last_name TEXT, gender TEXT, city TEXT, country TEXT, birthday TEXT, e_mail TEXT, tel_number TEXT, facebook_id TEXT, google_id TEXT )");
        db.execSQL("CREATE TABLE globalvars(_id INTEGER PRIMARY KEY, v_name TEXT UNIQUE, v_value TEXT )");
        db.execSQL("CREATE TABLE torlelia_code(_id INTEGER PRIMARY KEY AUTOINCREMENT, code_type TEXT, db_content_type INTEGER, date_and_time DATE, content TEXT, alter_content TEXT, latitude TEXT, longitude TEXT)");
        db.execSQL("CREATE TABLE coupon(_id INTEGER PRIMARY KEY AUTOINCREMENT, coupon_id INTEGER, coupon_customer_id INTEGER, creation_date DATE, expire_date DATE, modify_date DATE, updated_date DATE, coupon_type INTEGER, coupon_limit INTEGER, coupon_hash TEXT, active INTEGER, image_url TEXT, title TEXT, description TEXT, discount TEXT, url TEXT, promo_code TEXT, terms TEXT, location TEXT,barcode_type INTEGER, barcode_value TEXT, coupon_create_id INTEGER, coupon_user_id INTEGER, redeemed INTEGER )");
        db.execSQL("CREATE TABLE biz_card(_id INTEGER PRIMARY KEY AUTOINCREMENT, bc_id INTEGER, bc_hash TEXT, torlelia_user_id INTEGER, created_by INTEGER, created_for INTEGER, created_date DATE, edited_date DATE, first_name TEXT, last_name TEXT, phone_1 TEXT, phone_2 TEXT, phone_3 TEXT, phone_4 TEXT, email TEXT, website TEXT, company_name TEXT, company_title TEXT, street TEXT, city TEXT, state TEXT, zip TEXT, country TEXT, imageUrl TEXT, social_facebook TEXT, social_twitter TEXT, social_linkedin TEXT, social_pinterest TEXT, note TEXT )");

        // Runs inside the framework's onCreate transaction, so the helper's own beginTransaction
        // nests within it.
        insertDefaultCode(db, 1L);

    }

    /**
     * Applies the numbered steps cumulatively: after one branch of the first if/else, each later
     * block whose threshold is above oldVersion runs, lowest first. Example: from version 8 it
     * runs the else branch below, then the steps for 9, 10, 11 and 12. When newVersion differs
     * from databaseVersion, it instead drops codes, loginuser and globalvars and calls onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion == databaseVersion) {
            try {
                db.beginTransaction();
                // Rebuilds codes and copies each column that the old and new tables share. When
                // code_type is the first copied column, the values of code_type and content_type
                // trade places.
                if (oldVersion < 7) {
                    db.execSQL("CREATE TABLE IF NOT EXISTS codes(id INTEGER PRIMARY KEY AUTOINCREMENT, code_type TEXT, content_type TEXT, content TEXT, final_url TEXT, created_date DATE, favorite INTEGER,latitude TEXT,longitude TEXT)");

                    // Read before the rename, so the list holds the old table's columns in the old
                    // order.
                    List columns = getTableColumns(db, "codes");
                    String backupTable = "temp_codes";

                    db.execSQL("ALTER table codes RENAME TO '" + backupTable
                            + "'");
                    db.execSQL("create table codes(id INTEGER PRIMARY KEY AUTOINCREMENT, code_type TEXT, content_type TEXT, content TEXT, final_url TEXT, created_date DATE, favorite INTEGER,latitude TEXT,longitude TEXT)");

                    // Keeps only the names also present in the new codes table, in the old order.
                    // New columns missing from the old table are left null in the copy.
                    columns.retainAll(getTableColumns(db, "codes"));

                    String cols = join(columns, ",");
                    // leave out the first column
                    cols = cols.substring(cols.indexOf(",") + 1);

                    // Builds the SELECT list by moving content_type to the front; 13 is the length
                    // of content_type plus its trailing comma. Example: cols
                    // code_type,content_type,content gives content_type,code_type,content, so each
                    // copied row takes its code_type from the old content_type and its
                    // content_type from the old code_type.
                    String newColumns = "content_type,"
                            + cols.substring(0, cols.indexOf("content_type"))
                            + cols.substring(cols.indexOf("content_type") + 13);

                    // Inserts into cols of the new table from newColumns of temp_codes; the
                    // formatted name temp_codes matches backupTable.
                    db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from temp_%s", "codes", cols, newColumns, "codes"));
                    db.execSQL("DROP table '" + backupTable + "'");// delete old table

                    db.setTransactionSuccessful();
                    db.endTransaction();
                } else {
                    // Stored versions 7 and above skip the codes rebuild and only ensure that
                    // loginuser and globalvars exist.
                    db.execSQL("CREATE TABLE IF NOT EXISTS loginuser(_id INTEGER PRIMARY KEY AUTOINCREMENT, torlelia_id TEXT, user_name TEXT, password TEXT, first_name TEXT, last_name TEXT, gender TEXT, city TEXT, country TEXT, birthday TEXT, e_mail TEXT, tel_number TEXT, facebook_id TEXT, google_id TEXT )");
                    db.execSQL("CREATE TABLE IF NOT EXISTS globalvars(_id INTEGER PRIMARY KEY, v_name TEXT UNIQUE, v_value TEXT )");
                    db.setTransactionSuccessful();
                    db.endTransaction();
                }

                if (oldVersion < 8) {
                    // fillFinalUrls runs first, so its descriptions are already in final_url when
                    // rebuildCodesTable copies the rows.
                    fillFinalUrls(db);
                    rebuildCodesTable(db);
                }

                if (oldVersion < 9) {
                    db.beginTransaction();
                    // Any existing torlelia_code and coupon data is discarded;
                    // migrateCodesToTorleliaCode then fills both from codes.
                    db.execSQL("DROP TABLE IF EXISTS torlelia_code");
                    db.execSQL("DROP TABLE IF EXISTS coupon");
                    // create new tables

                    db.execSQL("CREATE TABLE torlelia_code(_id INTEGER PRIMARY KEY AUTOINCREMENT, code_type TEXT, db_content_type INTEGER, date_and_time DATE, content TEXT, alter_content TEXT, latitude TEXT, longitude TEXT)");
                    db.execSQL("CREATE TABLE coupon(_id INTEGER PRIMARY KEY AUTOINCREMENT, coupon_id INTEGER, coupon_customer_id INTEGER, creation_date DATE, expire_date DATE, modify_date DATE, updated_date DATE, coupon_type INTEGER, coupon_limit INTEGER, coupon_hash TEXT, active INTEGER, image_url TEXT, title TEXT, description TEXT, discount TEXT, url TEXT, promo_code TEXT, terms TEXT, location TEXT,barcode_type INTEGER, barcode_value TEXT, coupon_create_id INTEGER, coupon_user_id INTEGER, redeemed INTEGER )");
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    // Called after this transaction ends, with the fresh tables in place, so its
                    // own CREATE TABLE IF NOT EXISTS statements do nothing.
                    migrateCodesToTorleliaCode(db);
                }

                if (oldVersion < 10) { // add the barcode columns to the coupon table
                    addBarcodeColumnsToCoupon(db);
                }
                if (oldVersion < 11) {
                    // Must follow step 10, since it copies barcode_type and barcode_value out of
                    // the coupon table.
                    addCouponCreatorColumns(db);
                }

                if (oldVersion < 12) {
                    db.beginTransaction();
                    // biz_card is always recreated empty here and is then filled only from
                    // torlelia_code URL rows.
                    db.execSQL("DROP TABLE IF EXISTS biz_card");
                    db.execSQL("CREATE TABLE biz_card(_id INTEGER PRIMARY KEY AUTOINCREMENT, bc_id INTEGER, bc_hash TEXT, torlelia_user_id INTEGER, created_by INTEGER, created_for INTEGER, created_date DATE, edited_date DATE, first_name TEXT, last_name TEXT, phone_1 TEXT, phone_2 TEXT, phone_3 TEXT, phone_4 TEXT, email TEXT, website TEXT, company_name TEXT, company_title TEXT, street TEXT, city TEXT, state TEXT, zip TEXT, country TEXT, imageUrl TEXT, social_facebook TEXT, social_twitter TEXT, social_linkedin TEXT, social_pinterest TEXT, note TEXT )");
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    migrateBizCards(db);
                }

            } catch (Exception e) {
                // An exception here stops all remaining steps without rethrowing. Ending the
                // failed step's transaction unmarked rolls the whole upgrade back, so the old
                // version stays.
                db.endTransaction();
                e.printStackTrace();
            } finally {
                // Runs on success and failure alike, so loginuser and globalvars exist after any
                // upgrade that is kept.
                db.execSQL("CREATE TABLE IF NOT EXISTS loginuser(_id INTEGER PRIMARY KEY AUTOINCREMENT, torlelia_id TEXT, user_name TEXT, password TEXT, first_name TEXT, last_name TEXT, gender TEXT, city TEXT, country TEXT, birthday TEXT, e_mail TEXT, tel_number TEXT, facebook_id TEXT, google_id TEXT )");
                db.execSQL("CREATE TABLE IF NOT EXISTS globalvars(_id INTEGER PRIMARY KEY, v_name TEXT UNIQUE, v_value TEXT )");
            }
        } else {

            // drop the old tables and create the schema again
            db.execSQL("DROP TABLE IF EXISTS codes");
            db.execSQL("DROP TABLE IF EXISTS loginuser");
            db.execSQL("DROP TABLE IF EXISTS globalvars");
            onCreate(db);

        }
    }

    /**
     * Joins the list's entries, each cast to String, with delimiter between them; an empty list
     * gives an empty string. Example: id and content joined with a comma give id,content.
     */
    private static String join(List cols, String delimiter) {
        StringBuilder sb = new StringBuilder();
        int size = cols.size();
        for (int ii = 0; ii < size; ii++) {
            if (ii != 0) {
                sb.append(delimiter);
            }
            sb.append((String) cols.get(ii));
        }
        return sb.toString();
    }
}
