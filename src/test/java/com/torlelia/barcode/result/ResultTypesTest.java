/*
 * Checks what CodeFactory makes of each kind of scanned text and which screens the buttons on a
 * result card's back side start. Each test resets the install and builds a plain Activity to host
 * cards and record started intents. scan wraps the text in a QR Result. tap binds a new
 * ResultCardSideB, clicks one of its buttons, idles the main looper and returns the next recorded
 * intent. Other tests call performAction directly, without a card. setZone changes both the
 * default zone and CalendarResult's static parser, so a time zone test must restore both
 * afterwards.
 */
package com.torlelia.barcode.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.torlelia.barcode.FreshInstall;
import com.torlelia.barcode.InternalBrowserActivity;
import com.torlelia.barcode.customviews.ResultCardSideB;
import com.torlelia.barcode.dao.DbManager;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What each kind of code becomes, and where the buttons on its card's back side lead. */
@RunWith(RobolectricTestRunner.class)
public class ResultTypesTest {

    private Activity activity;

    @Before
    public void start() throws Exception {
        FreshInstall.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private ParsedResult scan(String code) {
        return CodeFactory.createContentFromResult(activity, new Result(code, null, null, BarcodeFormat.QR_CODE));
    }

    /** Shows the result on a card's back side, taps its primary or secondary button and returns the screen that opens. */
    private Intent tap(ParsedResult result, boolean primary) {
        ResultCardSideB side = new ResultCardSideB(activity);
        side.bind(activity, result, DbManager.getInstance(activity), "SCAN");
        (primary ? side.primaryButton : side.secondaryButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes one recorded intent per call and returns null when
        // nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertKind(ParsedResult result, ContentType type, String category, String button) {
        assertEquals(type, result.getType());
        assertEquals(category, result.getCategoryLabel());
        // Action index 0 is the primary button's label.
        assertEquals(button, result.getButtonLabel(activity, 0));
    }

    @Test
    public void eachKindIsDetectedInOrderAndItsMainButtonOpensItsScreen() throws Exception {
        ParsedResult mail = scan("MATMSG:TO:ann@example.com;SUB:Hi;BODY:See you;;");
        assertKind(mail, ContentType.EMAIL, "E-mail", "Send e-mail");
        // The subject and body go into the mailto query, with the space encoded as %20.
        assertEquals("mailto:ann@example.com?subject=Hi&body=See%20you", tap(mail, true).getDataString());

        ParsedResult event = scan("BEGIN:VEVENT\nSUMMARY:Party\nDTSTART:20261224T180000\nDTEND:20261224T230000\nLOCATION:Home\nEND:VEVENT");
        assertKind(event, ContentType.EVENT, "Event", "Add to calendar");
        Intent calendar = tap(event, true);
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        // The calendar insert carries the summary as title and the location as eventLocation.
        assertEquals("Party", calendar.getStringExtra("title"));
        assertEquals("Home", calendar.getStringExtra("eventLocation"));

        ParsedResult geo = scan("geo:47.37,8.54");
        assertKind(geo, ContentType.GEO, "Location", "Show map");
        assertEquals("geo:47.37,8.54", tap(geo, true).getDataString());

        ParsedResult meCard = scan("MECARD:N:Doe,John;TEL:555123;EMAIL:john@example.com;;");
        assertKind(meCard, ContentType.ME_CARD, "Contact", "Save to contacts");
        assertEquals("555123", tap(meCard, true).getStringExtra("phone"));

        ParsedResult phone = scan("tel:+41441234567");
        assertKind(phone, ContentType.PHONE, "Phone", "Call");
        assertEquals("tel:+41441234567", tap(phone, true).getDataString());

        ParsedResult hunt = scan("http://codes.example/20240abc");
        // This address is classed as a scavenger hunt rather than a web link, and it opens in the
        // app's browser through urlString.
        assertKind(hunt, ContentType.SCANVENGER, "Scavenger hunt", "Open");
        assertEquals("http://codes.example/20240abc", tap(hunt, true).getStringExtra("urlString"));

        CouponResult coupon = (CouponResult) scan("http://c.torlelia.me/sample01");
        CodeFactory.parseCoupon(new JSONObject("{\"id\":7,\"text_url\":\"http://shop.example/deal\"}"), coupon);
        // For a coupon, the button label is its text_url.
        assertKind(coupon, ContentType.COUPON, "Coupon", "http://shop.example/deal");
        assertEquals("http://shop.example/deal", tap(coupon, true).getStringExtra("urlString"));

        BizCardResult card = (BizCardResult) scan("http://ct.torlelia.me/abc123");
        CodeFactory.parseBizCard(new JSONObject("{\"id\":3,\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"phone1\":\"555\"}"), card);
        assertKind(card, ContentType.BIZ_CARD, "Business card", "Add contact");
        Intent contact = tap(card, true);
        // The first and last names are joined with a space into the contact's name.
        assertEquals("Ann Lee", contact.getStringExtra("name"));
        assertEquals("555", contact.getStringExtra("phone"));

        ParsedResult sms = scan("SMSTO:+41791234567:Hello there");
        assertKind(sms, ContentType.SMS, "SMS", "Send SMS");
        // The started intent carries the SMS intent in its EXTRA_INTENT extra, the way a chooser
        // does.
        Intent smsIntent = tap(sms, true).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("+41791234567", smsIntent.getStringExtra("address"));
        assertEquals("Hello there", smsIntent.getStringExtra("sms_body"));

        ParsedResult ticket = scan("2020612345678901234567890");
        assertKind(ticket, ContentType.TICKET, "Ticket", "Open");
        // This all-digit code is read as a ticket, and its button leads to a market page.
        assertTrue(tap(ticket, true).getDataString().startsWith("market://details?id="));

        ParsedResult vCard = scan("BEGIN:VCARD\nN:Doe;Jane;;;\nTEL:555\nEMAIL:jane@example.com\nEND:VCARD");
        assertKind(vCard, ContentType.V_CARD, "Contact", "Save to contacts");
        assertEquals("Contact: Jane Doe's vCard.", vCard.getFullText());
        assertEquals("jane@example.com", tap(vCard, true).getStringExtra("email"));

        ParsedResult wifi = scan("WIFI:S:Home;T:WPA;P:secret;;");
        assertKind(wifi, ContentType.WI_FI, "Wi-Fi", "Connect to network");
        WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched on first so the tap adds the network straight away, without the
        // turn-on question from the last test.
        wifiManager.setWifiEnabled(true);
        tap(wifi, true);
        WifiConfiguration network = wifiManager.getConfiguredNetworks().get(0);
        // The SSID and the key are stored inside double quotes, which is how WifiConfiguration
        // marks text values.
        assertEquals("\"Home\"", network.SSID);
        assertEquals("\"secret\"", network.preSharedKey);
        assertEquals("Connected to the Wi-Fi network.", ShadowToast.getTextOfLatestToast());

        ParsedResult url = scan("www.example.com");
        assertKind(url, ContentType.URL, "Web link", "Open");
        assertEquals("http://www.example.com", tap(url, true).getStringExtra("urlString"));

        ParsedResult text = scan("hello world");
        assertKind(text, ContentType.TEXT, "Text", "Search the web");
        Intent search = tap(text, true);
        assertEquals(InternalBrowserActivity.class.getName(), search.getComponent().getClassName());
        // Plain text opens a web search in the app's browser, with the text at the end of the
        // address.
        assertTrue(search.getStringExtra("urlString").endsWith("hello world"));
    }

    @Test
    public void secondButtonsSaveDirectAndCopy() {
        Intent saved = tap(scan("mailto:ann@example.com"), false);
        assertEquals(Intent.ACTION_INSERT, saved.getAction());
        // The mail card's second button opens a contact insert with the address.
        assertEquals("ann@example.com", saved.getStringExtra("email"));

        // The geo card's second button asks for directions to the point instead of a map view.
        assertTrue(tap(scan("geo:47.37,8.54"), false).getDataString().endsWith("/maps?f=d&daddr=47.37,8.54"));

        assertEquals("+4112", tap(scan("tel:+4112"), false).getStringExtra("phone"));

        tap(scan("hello world"), false);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the text on the clipboard's primary clip.
        assertEquals("hello world", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void eachPhoneCardDialsItsOwnNumber() {
        ParsedResult first = scan("tel:111");
        scan("tel:222");
        first.performAction(activity, 0);
        // Scanning a second number leaves the first result dialling its own number, so no phone
        // number is shared between results.
        assertEquals("tel:111", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void parsersReadTheShortForms() {
        ParsedResult sms = scan("sms:123");
        assertEquals(ContentType.SMS, sms.getType());
        sms.performAction(activity, 0);
        Intent smsIntent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The short sms: form gives the same wrapped SMS intent, with the number as its address.
        assertEquals("123", smsIntent.getStringExtra("address"));

        ParsedResult allDay = scan("BEGIN:VEVENT\nSUMMARY:Fair\nDTSTART;VALUE=DATE:20261224\nDTEND;VALUE=DATE:20261225\nEND:VEVENT");
        // Checking for "VENT" shows that neither BEGIN:VEVENT nor END:VEVENT leaks into the
        // summary.
        assertFalse(allDay.getSummary().contains("VENT"));
        allDay.performAction(activity, 0);
        Intent calendar = shadowOf(activity).getNextStartedActivity();
        // A date-only start marks the event as all day. With no LOCATION line, no eventLocation
        // extra is added.
        assertTrue(calendar.getBooleanExtra("allDay", false));
        assertFalse(calendar.hasExtra("eventLocation"));

        ParsedResult wifi = scan("WIFI:T:WEP;S:my\\;net;P:pa\\:ss;;");
        // The backslash escapes are undone, so \; and \: become ; and :. Fields may come in any
        // order, and the password is left out of the summary.
        assertEquals("Network name: my;net\nType: WEP", wifi.getSummary());

        // A MeCard without the closing ;; still puts the phone number on its own line.
        assertTrue(scan("MECARD:N:Ann;TEL:123").getSummary().contains("\n123\n"));
    }

    @Test
    public void mailAddressesEndWhereTheirSubjectOrBodyBegins() {
        // A missing body still yields an empty body= parameter.
        assertEquals("mailto:somebody@example.com?subject=Hi&body=", tap(scan("mailto:somebody@example.com?subject=Hi"), true).getDataString());
        // Whatever order the input uses, the output always puts subject before body.
        assertEquals("mailto:ann@example.com?subject=Hi&body=See%20you", tap(scan("mailto:ann@example.com?body=See%20you&subject=Hi"), true).getDataString());
        // A raw space and an already encoded %20 come out the same.
        assertEquals("mailto:ann@example.com?subject=&body=See%20you", tap(scan("mailto:ann@example.com?body=See you"), true).getDataString());
        assertEquals("mailto:ann@example.com?subject=&body=See%20you", tap(scan("MATMSG:TO:ann@example.com;BODY:See you;;"), true).getDataString());
        // & and ? are percent-encoded so they cannot end the parameter early.
        assertEquals("mailto:ann@example.com?subject=Q%26A&body=Fish%20%26%20chips%3F", tap(scan("MATMSG:TO:ann@example.com;SUB:Q&A;BODY:Fish & chips?;;"), true).getDataString());
    }

    @Test
    public void eventsWithAZoneADurationOrNoLastLineBreakAreRead() {
        ParsedResult zoned = scan("BEGIN:VEVENT\nSUMMARY:Party\nDTSTART;TZID=Europe/Zurich:20261224T180000\nDURATION:PT2H\nEND:VEVENT");
        // The start is read through its TZID. With only a DURATION and no DTEND, the summary stops
        // after the start line and the calendar intent gets no endTime.
        assertEquals("Party\n24.12.2026. 18:00:00\n", zoned.getSummary());
        Intent calendar = tap(zoned, true);
        assertTrue(calendar.hasExtra("beginTime"));
        assertFalse(calendar.hasExtra("endTime"));

        // Without END:VEVENT and a final line break, the last line is still read.
        assertEquals("Party\n24.12.2026. 18:00:00\n24.12.2026. 23:00:00",
                scan("BEGIN:VEVENT\nSUMMARY:Party\nDTSTART:20261224T180000\nDTEND:20261224T230000").getSummary());
    }

    /** The phone's clock and the app's date parser run in Zurich, which keeps summer time. */
    private static void setZone(TimeZone zone) throws Exception {
        TimeZone.setDefault(zone);
        // DATE_TIME_FORMAT is a shared static, so changing only the default zone would leave it
        // parsing in its old zone.
        Field parser = CalendarResult.class.getDeclaredField("DATE_TIME_FORMAT");
        parser.setAccessible(true);
        ((DateFormat) parser.get(null)).setTimeZone(zone);
    }

    @Test
    public void aUtcEventShowsTheClockTimeOfItsOwnDay() throws Exception {
        TimeZone device = TimeZone.getDefault();
        setZone(TimeZone.getTimeZone("Europe/Zurich"));
        try {
            // Both events are at 12:00 UTC. They show 13:00 in winter at UTC+1 and 14:00 in summer
            // at UTC+2, so each event uses the offset of its own date.
            assertEquals("Ski\n15.01.2026. 13:00:00\n15.01.2026. 14:00:00",
                    scan("BEGIN:VEVENT\nSUMMARY:Ski\nDTSTART:20260115T120000Z\nDTEND:20260115T130000Z\nEND:VEVENT").getSummary());
            assertEquals("Swim\n15.07.2026. 14:00:00\n15.07.2026. 15:00:00",
                    scan("BEGIN:VEVENT\nSUMMARY:Swim\nDTSTART:20260715T120000Z\nDTEND:20260715T130000Z\nEND:VEVENT").getSummary());
        } finally {
            // The device zone is restored so the tests that follow parse in it.
            setZone(device);
        }
    }

    @Test
    public void urlButtonOpensTheResolvedLinkOnceConsumedAndRewritesFacebookLinks() {
        ParsedResult url = scan("http://short.example/x");
        url.setSubtitle("http://long.example/page");
        url.performAction(activity, 0);
        // Before markConsumed the scanned address opens. After it, the subtitle's address opens.
        assertEquals("http://short.example/x", shadowOf(activity).getNextStartedActivity().getStringExtra("urlString"));
        url.markConsumed();
        url.performAction(activity, 0);
        assertEquals("http://long.example/page", shadowOf(activity).getNextStartedActivity().getStringExtra("urlString"));

        // Without the Facebook app installed, its app links open as web pages.
        scan("fb://profile/4").performAction(activity, 0);
        // The profile id is kept in the web address.
        assertEquals("http://www.facebook.com/4", shadowOf(activity).getNextStartedActivity().getStringExtra("urlString"));

        scan("ftp://files.example/a.txt").performAction(activity, 0);
        // A non-http link is opened through the intent's data instead of the urlString extra.
        assertEquals("ftp://files.example/a.txt", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void businessCardWithoutMailStillOpensTheContactEditor() throws Exception {
        BizCardResult card = (BizCardResult) scan("http://ct.torlelia.me/abc123");
        CodeFactory.parseBizCard(new JSONObject("{\"id\":3,\"firstName\":\"Ann\",\"lastName\":\"Lee\"}"), card);
        card.performAction(activity, 0);
        // A card without an e-mail still starts the contact editor, with the first and last names
        // joined.
        assertEquals("Ann Lee", shadowOf(activity).getNextStartedActivity().getStringExtra("name"));

        BizCardResult lastNameOnly = (BizCardResult) scan("http://ct.torlelia.me/abc124");
        CodeFactory.parseBizCard(new JSONObject("{\"id\":4,\"lastName\":\"Lee\"}"), lastNameOnly);
        lastNameOnly.performAction(activity, 0);
        // With only a last name, the name is that name alone, without a leading space.
        assertEquals("Lee", shadowOf(activity).getNextStartedActivity().getStringExtra("name"));
    }

    @Test
    public void wifiOffAsksToTurnItOnAndThenJoins() {
        WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(false);
        scan("WIFI:S:Cafe;T:WPA;P:latte;;").performAction(activity, 0);
        android.app.AlertDialog question = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the question turns the radio on.
        question.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The system reports the radio on.
        activity.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wifiManager.isWifiEnabled());
        // Once the enabled state arrives, the network is added.
        assertEquals("\"Cafe\"", wifiManager.getConfiguredNetworks().get(0).SSID);
    }
}
