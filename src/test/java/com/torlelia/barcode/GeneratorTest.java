/*
 * Drives the code generator screen end to end. start fills in-memory contacts and bookmarks
 * providers and two launcher apps, then opens the generator from the capture toolbar. Each test
 * taps a tab, a row or the Text button and then opens the BarcodeGenerator that was requested.
 * Helpers read list rows, visible texts and started intents, and decoded reads the drawn QR code
 * back with ZXing, so tests check the real payload and not only the label. stop drains the app's
 * background tasks so that none outlives the test.
 */
package com.torlelia.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Browser;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.torlelia.barcode.customviews.TorleliaHeaderComponent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The code generator: contacts, apps, bookmarks and text to a QR code, shown, kept across a restart and shared. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class GeneratorTest {

    /** The phone's contacts and bookmarks: a table for each path, queried with the app's own selection and order. */
    public static class PhoneData extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) gives an in-memory database that is gone with the provider, so every
            // test starts with empty tables, and each registered instance has its own database.
            db = SQLiteDatabase.create(null);
            // _id is an INTEGER PRIMARY KEY, so it takes the row id that insert reports;
            // in_visible_group is the column whose value 0 keeps the contact Hidden out of the
            // Contacts page.
            db.execSQL("CREATE TABLE contacts(_id INTEGER PRIMARY KEY, display_name TEXT, in_visible_group INTEGER)");
            // phones, emails and postals are the last path segments of the Phone, Email and
            // StructuredPostal content URIs; each row links to a contact through contact_id and
            // holds its value in data1.
            for (String data : new String[] {"phones", "emails", "postals"}) {
                db.execSQL("CREATE TABLE " + data + "(contact_id INTEGER, data1 TEXT)");
            }
            db.execSQL("CREATE TABLE bookmarks(title TEXT, url TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The last path segment picks the table, e.g. Contacts.CONTENT_URI gives contacts and
            // Browser.BOOKMARKS_URI gives bookmarks. The app's projection, selection and sort
            // order run unchanged, so a column they name that is not created here makes SQLite
            // throw.
            return db.query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Answers with the URI plus the new row id, e.g. the first contact gives
            // .../contacts/1, whose last segment start uses as contact_id; a failed insert gives
            // -1.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert(uri.getLastPathSegment(), null, values)));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Deleting and updating change nothing and report zero rows.
         */
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private GenerateActivity generate;

    @Before
    public void start() throws Exception {
        // Static app state is reset before anything is launched, so the screens below open as on a
        // first start.
        FreshInstall.reset();
        // Each authority gets its own PhoneData instance, which the app reaches only through the
        // ContentResolver.
        Robolectric.setupContentProvider(PhoneData.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(PhoneData.class, "browser");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Ann's row id, read back from the returned URI, ties her two phones, her email and her
        // address to her; Zoe has no data, and Hidden has in_visible_group 0.
        String ann = put(resolver, ContactsContract.Contacts.CONTENT_URI, "display_name", "Ann O'Neil", "in_visible_group", "1").getLastPathSegment();
        put(resolver, CommonDataKinds.Phone.CONTENT_URI, "contact_id", ann, "data1", "+41 44 123");
        put(resolver, CommonDataKinds.Phone.CONTENT_URI, "contact_id", ann, "data1", "555");
        put(resolver, CommonDataKinds.Email.CONTENT_URI, "contact_id", ann, "data1", "ann@x.example");
        put(resolver, CommonDataKinds.StructuredPostal.CONTENT_URI, "contact_id", ann, "data1", "Main St 1, Zurich");
        put(resolver, ContactsContract.Contacts.CONTENT_URI, "display_name", "Zoe", "in_visible_group", "1");
        put(resolver, ContactsContract.Contacts.CONTENT_URI, "display_name", "Hidden", "in_visible_group", "0");
        put(resolver, Browser.BOOKMARKS_URI, "title", "Example", "url", "http://example.com/");
        put(resolver, Browser.BOOKMARKS_URI, "title", "Docs", "url", "http://docs.example/");
        // Each app is registered as an answer to the launcher intent, under the package org.clock
        // or org.maps and with the label that the Apps page lists.
        for (String app : new String[] {"Clock", "Maps"}) {
            ResolveInfo launcher = new ResolveInfo();
            launcher.activityInfo = new ActivityInfo();
            launcher.activityInfo.packageName = "org." + app.toLowerCase();
            launcher.activityInfo.name = launcher.activityInfo.packageName + ".Main";
            launcher.activityInfo.applicationInfo = new ApplicationInfo();
            launcher.activityInfo.applicationInfo.nonLocalizedLabel = app;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
        }

        // The first launch's activity is dropped; the capture screen from the second launch is the
        // one that opens the generator.
        AppLauncher.launch();
        CaptureActivity capture = (CaptureActivity) AppLauncher.launch();
        capture.findViewById(R.id.capture_res_toolbar_generate_button).performClick();
        // The click only records the intent, so the generator activity is started by hand from it.
        generate = (GenerateActivity) AppLauncher.start(shadowOf(capture).getNextStartedActivity());
        CouponTest.settle();
    }

    @After
    public void stop() throws Exception {
        // Waits for the queued statistics and URL tasks, so that none of them touches the app
        // after this test.
        FreshInstall.finishBackgroundTasks();
    }

    /**
     * Arguments alternate column and value, so an odd count fails with
     * ArrayIndexOutOfBoundsException. All values go in as strings, and SQLite converts them by the
     * column's type.
     */
    private static Uri put(ContentResolver resolver, Uri uri, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        return resolver.insert(uri, values);
    }

    private ViewGroup tabs() {
        // The indicator's first child is the strip that holds one tab view per page, in page
        // order.
        return (ViewGroup) ((ViewGroup) generate.findViewById(R.id.generate_indicator)).getChildAt(0);
    }

    /** Taps the page's tab and gives the list it shows. */
    private ListView listPage(int page) throws Exception {
        tabs().getChildAt(page).performClick();
        CouponTest.settle();
        ViewPager pager = (ViewPager) generate.findViewById(R.id.generate_pager);
        // The list comes from the fragment that the pager's adapter gives for that page, after the
        // tab click has moved the pager there.
        return ((ListFragment) ((GeneratePagerAdapter) pager.getAdapter()).getItem(page)).getListView();
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            // Every item must be a String, or the cast fails.
            rows.add((String) list.getItemAtPosition(i));
        }
        return rows;
    }

    /** Types the text into the list, as a user filters it. */
    private static ListView filter(ListView list, String text) throws Exception {
        // Goes through the list's own filter, as typing does; rows are read only after
        // CouponTest.settle.
        list.setFilterText(text);
        CouponTest.settle();
        return list;
    }

    /** The encoders' looper threads that are alive. */
    private static int encoderThreads() {
        int threads = 0;
        // Counts every live thread with a BarcodeEncoder frame on its stack; the break counts a
        // thread once even when several such frames are on it.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(BarcodeEncoder.class.getName())) {
                    threads++;
                    break;
                }
            }
        }
        return threads;
    }

    /** Taps the row and gives the generator that it asks for. */
    private Intent tap(ListView list, int row) {
        // The row's position also serves as child index and id, so this holds only while the list
        // is scrolled to its top.
        list.performItemClick(list.getChildAt(row), row, row);
        // This is null if the tap started nothing.
        return shadowOf(generate).getNextStartedActivity();
    }

    private static BarcodeGenerator show(Intent request) throws Exception {
        // The generator is built from the request by hand, because started intents are only
        // recorded and not followed.
        BarcodeGenerator generator = (BarcodeGenerator) AppLauncher.start(request);
        CouponTest.settle();
        return generator;
    }

    /** Types the text on the Text page, taps its button and shows the generator. */
    private BarcodeGenerator generateText(String text) throws Exception {
        tabs().getChildAt(3).performClick();
        CouponTest.settle();
        ((EditText) generate.findViewById(R.id.editText1)).setText(text);
        generate.findViewById(R.id.button1).performClick();
        // As with a row tap, the button only records the intent, which show then turns into the
        // generator screen.
        return show(shadowOf(generate).getNextStartedActivity());
    }

    private static String texts(BarcodeGenerator generator) {
        // The screen's texts in order, as one string, e.g. [Generate, Text, Meet at noon, Share]
        // for typed text.
        return AppLauncher.visibleTexts(generator).toString();
    }

    /** Reads the QR code in the picture back, as a scanner would. */
    private static String decoded(Bitmap picture) throws Exception {
        // getPixels fills one ARGB int per pixel, row after row with the picture width as stride,
        // which is the layout RGBLuminanceSource reads.
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels);
        // HybridBinarizer turns luminance into black and white. decode throws NotFoundException
        // when no code is found, so a blank picture fails the test instead of giving null.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void theGenerateButtonOpensFourPagesWithTheirIconsAndTitles() throws Exception {
        String[] titles = {"Contacts", "Apps", "Bookmarks", "Text"};
        int[] icons = {R.drawable.contacts_dark, R.drawable.apps_dark, R.drawable.bookmarks_dark, R.drawable.clipboard_dark};
        // There must be exactly four tabs, each a TextView whose left compound drawable was made
        // from the page's icon.
        assertEquals(4, tabs().getChildCount());
        for (int i = 0; i < 4; i++) {
            TextView tab = (TextView) tabs().getChildAt(i);
            assertEquals(titles[i], tab.getText().toString());
            assertEquals(icons[i], shadowOf(tab.getCompoundDrawables()[0]).getCreatedFromResId());
        }
        // Tapping the last tab must move the pager to index 3.
        tabs().getChildAt(3).performClick();
        assertEquals(3, ((ViewPager) generate.findViewById(R.id.generate_pager)).getCurrentItem());
    }

    @Test
    public void aTappedContactBecomesAMeCardWithItsPhonesEmailsAndAddress() throws Exception {
        ListView contacts = listPage(0);
        // Hidden is left out, and Ann comes before Zoe.
        assertEquals("[Ann O'Neil, Zoe]", rows(contacts).toString());

        Intent request = tap(contacts, 0);
        // The apostrophe in O'Neil is dropped, both phones follow in insertion order, and the card
        // ends with ;;.
        String meCard = "MECARD:N:Ann ONeil;TEL:+41 44 123;TEL:555;EMAIL:ann@x.example;ADR:Main St 1, Zurich;;";
        assertEquals(meCard, request.getStringExtra("content"));
        assertEquals(meCard, request.getStringExtra("appTitle"));
        BarcodeGenerator generator = show(request);
        // The description names the contact, and the details list phones, email and address one
        // per line.
        assertEquals("[Generate, Contact, This is Ann ONeil's MeCard., +41 44 123\n555\nann@x.example\nMain St 1, Zurich, Share]", texts(generator));
        // The decoded payload ends in a single semicolon, one fewer than the content extra.
        assertEquals(meCard.replace(";;", ";"), decoded(generator.qrBitmap));
    }

    @Test
    public void aTappedAppBecomesItsStoreLink() throws Exception {
        ListView apps = listPage(1);
        // Only the relative order is checked, so further rows in the list do not fail it.
        assertTrue(rows(apps).toString(), rows(apps).indexOf("Clock") < rows(apps).indexOf("Maps"));

        // Filtering with Ma leaves Maps as row 0, whose store link is built from its package name
        // org.maps.
        Intent request = tap(filter(apps, "Ma"), 0);
        assertEquals("market://details?id=org.maps", request.getStringExtra("content"));
        assertEquals("[Generate, Application, Maps, Share]", texts(show(request)));
    }

    @Test
    public void aTappedBookmarkBecomesItsUrl() throws Exception {
        ListView bookmarks = listPage(2);
        // Example comes before Docs, which is insertion order and not alphabetical order.
        assertEquals("[Example, Docs]", rows(bookmarks).toString());

        // Filtering with Do leaves Docs at row 0; its URL is both the shown text and the QR
        // payload.
        BarcodeGenerator generator = show(tap(filter(bookmarks, "Do"), 0));
        assertEquals("[Generate, Web link, http://docs.example/, Share]", texts(generator));
        assertEquals("http://docs.example/", decoded(generator.qrBitmap));
    }

    @Test
    public void withoutABookmarksProviderTheBookmarksPageLoadsNothingAndGoesOn() throws Exception {
        // Removes the browser provider that start registered, so bookmark queries find no
        // provider.
        ShadowContentResolver.registerProviderInternal("browser", null);
        List<Throwable> failures = new ArrayList<Throwable>();
        // From here on, AsyncTasks run at once on the calling thread, and any RuntimeException
        // they throw is collected instead of being lost, so the final assertion can show it.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                failures.add(e);
            }
        });
        // The page must load zero rows, and no task may have thrown.
        assertEquals(0, listPage(2).getCount());
        assertEquals("[]", failures.toString());
    }

    @Test
    public void theGeneratorDrawsTheTypedTextKeepsItAcrossARestartSharesItAndClosesWith7226() throws Exception {
        // This baseline count means only the encoder threads started by this drawing are checked.
        int encoders = encoderThreads();
        BarcodeGenerator generator = generateText("Meet at noon");
        assertEquals("[Generate, Text, Meet at noon, Share]", texts(generator));
        assertEquals("Meet at noon", decoded(generator.qrBitmap));
        // Polls up to 100 times 50 ms, about 5 s, for the new encoder threads to end; the
        // assertion after it fails if any is still alive.
        for (int i = 0; i < 100 && encoderThreads() > encoders; i++) {
            Thread.sleep(50);
        }
        assertEquals(encoders, encoderThreads());

        // A second generator is built from the same intent and taken through setup, so that its
        // saved state and its recreation can be driven.
        ActivityController<BarcodeGenerator> screen = Robolectric.buildActivity(BarcodeGenerator.class, generator.getIntent()).setup();
        CouponTest.settle();
        Bundle saved = new Bundle();
        screen.saveInstanceState(saved);
        // The bitmap is kept under IMAGE as encoded bytes, and decoding them back must still give
        // the typed text.
        byte[] kept = saved.getByteArray("IMAGE");
        assertEquals("Meet at noon", decoded(BitmapFactory.decodeByteArray(kept, 0, kept.length)));
        // recreate destroys the activity and rebuilds it with the saved state, and the new image
        // view must show the same code.
        generator = screen.recreate().get();
        ImageView image = (ImageView) generator.findViewById(R.id.generator_code_image);
        assertEquals("Meet at noon", decoded(((BitmapDrawable) image.getDrawable()).getBitmap()));

        generator.findViewById(R.id.generator_share_button).performClick();
        Intent chooser = shadowOf(generator).getNextStartedActivity();
        // The chooser carries the actual share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared picture goes to external storage, under a name that carries the content type,
        // here Text.
        File file = new File(Environment.getExternalStorageDirectory(), "Sample_QRcode_Text.jpg");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/jpeg", share.getType());
        assertEquals("Meet at noon\n\nMade with Torlelia Barcode.", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The JPEG written to disk must still decode to the typed text.
        assertEquals("Meet at noon", decoded(BitmapFactory.decodeFile(file.getPath())));

        ((TorleliaHeaderComponent) generator.findViewById(R.id.generator_header)).scanButton.performClick();
        assertEquals(7226, shadowOf(generator).getResultCode());
        assertTrue(generator.isFinishing());
    }

    @Test
    public void phoneAndEmailTextsArePrefixedAndSmsWifiAndVCardTextsAreSpelledOut() throws Exception {
        BarcodeGenerator phone = generateText("044-1234567");
        // A phone number gets a TEL: prefix in the code, while the screen shows it bare under
        // Contact.
        assertEquals("TEL:044-1234567", decoded(phone.qrBitmap));
        assertEquals("[Generate, Contact, 044-1234567, Share]", texts(phone));
        // An email address is written with a MAILTO: prefix.
        assertEquals("MAILTO:ann@x.com", decoded(generateText("ann@x.com").qrBitmap));

        // An SMS text is spelled out as its recipient and its message.
        assertEquals("[Generate, SMS, Text message to: 123\nMessage: Hi there, Share]", texts(generateText("smsto:123:Hi there")));
        BarcodeGenerator wifi = generateText("WIFI:S:Home;T:WPA;P:secret;;");
        // A Wi-Fi text loses one of its two closing semicolons in the code, and the screen shows
        // no password.
        assertEquals("WIFI:S:Home;T:WPA;P:secret;", decoded(wifi.qrBitmap));
        assertEquals("[Generate, Wi-Fi, Network name: Home\nType: WPA, Share]", texts(wifi));
        // The vCard's N field Doe;Ann is shown as Ann Doe, with the phone below it.
        assertEquals("[Generate, Contact, This is Ann Doe's vCard., Ann Doe\n123, Share]",
                texts(generateText("BEGIN:VCARD\nN:Doe;Ann\nTEL:123\nEND:VCARD")));

        assertEquals("[Generate, Contact, This is Ann's MeCard., 123, Share]", texts(generateText("MECARD:N:Ann;TEL:123")));
        BarcodeGenerator mail = generateText("MATMSG:TO:ann@x.com;SUB:Hi;BODY:See: you;;");
        // The MATMSG display text keeps the field separators and the colon inside the body; only
        // the field names are removed.
        assertEquals("ann@x.com;\nHi;\nSee: you;;", mail.barcodeContent.getDisplayText());
    }

    @Test
    public void ticketAndScanvengerCodesKeepTheirDescription() throws Exception {
        BarcodeGenerator ticket = generateText("2020612345678901234567890");
        // The code keeps all 25 digits.
        assertEquals("2020612345678901234567890", decoded(ticket.qrBitmap));
        // The screen shows only the last 20 digits, together with the ticket description.
        assertEquals("[Generate, Text, 12345678901234567890, A Ticket!, Share]", texts(ticket));
        // A link of this form gets the scanvenger description.
        assertEquals("[Generate, Web link, http://d.qrlink.example/20240abc, A Scanvenger Code!, Share]",
                texts(generateText("http://d.qrlink.example/20240abc")));
    }
}
