package com.torlelia.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.VCardResultParser;

import java.io.Serializable;
import java.util.Date;

/** This class models a barcode result. */
public final class BarcodeResult implements Serializable {

    private String type;
    private String content;
    private String summary;
    private String extra;

    private String label;
    private int typeLabelRes;

    private Date timestamp;
    private boolean persisted;

    private Result vCardData;

    /** Constructor for a barcode result.
    @param content the decoded text, used to detect the type
    @param title the title, kept as the content of this result
    @param extra additional data kept with the result */
    public BarcodeResult(String content, String title, String extra) {

        // The two string parameters play different roles: the type is detected from content, while
        // title is stored as the content.
        this.extra = extra;
        this.content = title;

        // Checks run in this order and the first match wins. For example, a MeCard that contains
        // "mailto:" becomes EMAIL, because that test comes before the MeCard test. content must
        // not be null, since these first tests call toUpperCase on it.
        if (content.toUpperCase().startsWith("TICKET")) {
            type = "TICKET";
            typeLabelRes = R.string.cct_ticket;
        } else if (content.toUpperCase().startsWith("SCANVENGER")) {
            type = "SCANVENGER";
            typeLabelRes = R.string.cct_scanvanger;
        } else if (content.toUpperCase().startsWith("URI")
                || content.toLowerCase().startsWith("http:")
                || content.toLowerCase().startsWith("https:")
                || content.toUpperCase().startsWith(
                        "FB://")) {
            type = "URL";
            typeLabelRes = R.string.cct_url;
        } else if (null != content && !"".equals(content)
                && (content.toLowerCase().contains("mailto:") || content
                        .toLowerCase().contains("matmsg:"))) {
            type = "EMAIL";
            typeLabelRes = R.string.cct_email;
        } else if (null != content
                && (content.toLowerCase().startsWith("smsto:") || content
                        .toLowerCase().startsWith("sms:"))) {
            type = "SMS";
            typeLabelRes = R.string.cct_sms;
        } else if (null != content
                && content.toLowerCase().startsWith("tel:")) {
            type = "PHONE";
            // PHONE reuses the contact label resource.
            typeLabelRes = R.string.cct_contact;
        } else if (isMeCard(content)) {
            type = "CONTACT";
            typeLabelRes = R.string.cct_contact;
        } else if (isVCard(content)) {
            type = "CONTACT";
            typeLabelRes = R.string.cct_contact;
        } else if (null != content
                && content.toLowerCase().startsWith("market:")) {
            type = "APP";
            typeLabelRes = R.string.cct_application;
        } else if (null != content
                && content.toUpperCase().startsWith("WIFI:")) {
            type = "Wi-Fi";
            typeLabelRes = R.string.cct_wifi;
        } else {
            type = "TEXT";
            typeLabelRes = R.string.cct_text;
        }

        persisted = false;
        timestamp = new Date();
        // The code's own data, which the Wi-Fi and vCard details are read from.
        vCardData = new Result(content, null, null, BarcodeFormat.QR_CODE);
        // The summary is built once, after the type is known; later setType calls do not rebuild
        // it or typeLabelRes.
        summary = buildSummary();
    }

    /* Static helpers =========================================================*/

    /** This method reports whether a contact type is a MeCard.
    @param content the content of the barcode
    @return true if it is a mecard */
    private static boolean isMeCard(String content) {
        return null != content && content.toLowerCase().startsWith("mecard:");
    }

    /** This method reports whether a contact type is a vCard.
    @param content the content of the barcode
    @return true if it is a vCard */
    private static boolean isVCard(String content) {
        return null != content && content.toLowerCase().contains("begin:vcard");
    }

    /** This method is used to extract a specific field from formatted contact
    data. It will concatenate all instances of the field data in a
    new-line-separated String.
    @param fn the name of the field, e.g. "tel:"
    @return the value of the field, e.g. "12312341234" */
    private String extractField(String fn) {

        String c = getContent();
        String o = "";

        // Matching ignores case, and each match ends at the next ';' or the end. For example,
        // "N:Ann;TEL:123;TEL:456;;" with "tel:" gives "123\n456".
        int i = c.toLowerCase().indexOf(fn.toLowerCase());
        while (i >= 0) {
            int t = i + fn.length(); // t is the start of field value.
            int s = c.indexOf(';', t);
            // The last field may lack its closing ';'.
            if (s < 0) {
                c += ";";
                s = c.length() - 1;
            }
            // A separator is only added once the output is non-blank, so the result never starts
            // with a line break.
            if (!o.trim().equals("")) {
                o += "\n";
            }
            o += c.substring(t, s);
            c = c.substring(s + 1);
            i = c.toLowerCase().indexOf(fn.toLowerCase());
        }
        return o;
    }

    /** Whether the barcode is wifi data.
    @return true if it is wifi */
    private boolean isWifi() {
        return type.equals("Wi-Fi");
    }

    /** Joins SMS recipients with ";" separators. */
    private static String joinSmsRecipients() {
        String recipients = "";
        // Joins AppState.smsRecipients with ';'; for example, ["a", "b"] gives "a;b".
        for (int index = 1; index <= AppState.smsRecipients.length; index++) {
            if (!recipients.trim().equals("")) {
                recipients += ";";
            }
            recipients += AppState.smsRecipients[index - 1].toString();
        }
        return recipients;
    }

    /* Getters, setters & helpers =============================================*/

    /** Getter method for the content of the barcode result. MATMSG email
    content has its field markers replaced by line breaks, Wi-Fi content is
    shown as network name and type, and other content that is neither a URL
    nor an app loses its prefix up to the first colon.
    @return the content of the barcode */
    private String getContent() {

        String s = "";

        if (content.toLowerCase().startsWith("matmsg:")) {
            s = content.replace("MATMSG:TO:", "");
            s = s.replace("SUB:", "\n");
            s = s.replace("BODY:", "\n");
        } else if (isWifi()) {
            // Name and type come from vCardData rather than content. For example,
            // "WIFI:S:Home;T:WPA;;" is shown as "Network name: Home\nType: WPA".
            s += "Network name: ";
            if (isWifi()) {
                String text = vCardData.getText();
                int start = text.indexOf("S:");
                s += text.substring(start + 2, text.indexOf(";", start + 2));
            }
            s += "\n";
            s += "Type: ";
            if (isWifi()) {
                String text = vCardData.getText();
                int start = text.indexOf("T:");
                s += text.substring(start + 2, text.indexOf(";", start + 2));
            }
        } else if (isUrl() || isApp()) {
            s = content;
        } else {
            int i = content.indexOf(":");
            // With i > 0, content that has no colon or starts with one is kept whole; for example,
            // "tel:123" becomes "123".
            s = (i > 0) ? content.substring(i + 1) : content;
        }
        return s;
    }

    /** Retrieves the address part of a contact.
    @return the adress */
    private String getAddress() {
        return extractField("adr:");
    }

    /** Retrieves the email part of a contact.
    @return the email part */
    private String getEmail() {
        return extractField("email:");
    }

    /** Retrieves the URL part of a contact.
    @return the URL part */
    private String getUrl() {
        return extractField("url:");
    }

    /** Builds a summary string for the information type. */
    private String buildSummary() {
        String s = "";
        // For MeCards, the first non-blank N, TEL or EMAIL field in order of appearance names the
        // card. Commas in N become spaces, so "MECARD:N:Doe,Ann;;" gives "This is Doe Ann's
        // MeCard.". If no such field is found, the summary is just "This is ".
        if (isMeCard(content)) {
            String vcard = content;
            String[] vcontents = vcard.replace("MECARD:", "").split(";");
            String temp = "";
            for (int j = 0; j < vcontents.length; j++) {
                if (vcontents[j].toUpperCase().trim().startsWith("N:")) {
                    temp = vcontents[j].trim().substring(2).replaceAll(",", " ");
                    if (!temp.trim().equals("")) {
                        s += "This is " + temp.trim() + "'s MeCard.";
                        return s;
                    }
                }
                if (vcontents[j].toUpperCase().trim().startsWith("TEL:")) {
                    temp = vcontents[j].trim().substring(4);
                    if (!temp.trim().equals("")) {
                        s += "This is " + temp.trim() + "'s MeCard.";
                        return s;
                    }
                }
                if (vcontents[j].toUpperCase().trim().startsWith("EMAIL:")) {
                    temp = vcontents[j].trim().substring(6);
                    if (!temp.trim().equals("")) {
                        s += "This is " + temp.trim() + "'s MeCard.";
                        return s;
                    }
                }
            }
            s += "This is ";
        } else if (isVCard(content)) {
            String vcard = content;
            String[] vcontents = vcard.split("\n");
            String fname = "";
            String lname = "";
            for (int j = 0; j < vcontents.length; j++) {
                // Only the first N line is used, and it is read as surname;given. For example,
                // "N:Doe;Ann;;;" gives lname "Doe" and fname "Ann".
                if (vcontents[j].toUpperCase().trim().startsWith("N:")) {
                    String f = vcontents[j].substring(2);
                    int i = f.indexOf(";");
                    if (i <= 0) {
                        lname = "";
                        fname = f;
                    } else {
                        lname = f.substring(0, i);
                        f = f.substring(i + 1);
                        i = f.indexOf(";");
                        fname = i > 0 ? f.substring(0, i) : f;
                    }
                    break;
                }
            }
            try {
                VCardResultParser parser = new VCardResultParser();
                AddressBookParsedResult contact = parser.parse(this.vCardData);
                String[] names = contact.getNames();
                String[] emails = contact.getEmails();
                String[] phoneNumbers = contact.getPhoneNumbers();

                // The fallback order is the N line, then the first email, the first phone, the first
                // parsed name, and finally a bare "This is ".
                if (fname.trim().equals("") && lname.trim().equals("")) {
                    if (null != emails && emails.length > 0) {
                        fname = emails[0];
                    }
                }
                if (!fname.trim().equals("") || !lname.trim().equals("")) {
                    s += "This is "
                            + fname.trim() + " " + lname.trim() + "'s vCard.";
                } else if (null != phoneNumbers && phoneNumbers.length > 0 && null != phoneNumbers[0]) {
                    s += "This is " + phoneNumbers[0].trim() + "'s vCard.";
                } else if (null != names && names.length > 0
                        && null != names[0]) {
                    s += "This is " + names[0].trim() + "'s vCard.";
                } else {
                    s += "This is ";
                }
            } catch (Exception e) {
                e.printStackTrace();
                s = content;
            }
        } else {
            s = content;
        }
        return s;
    }

    /** Getter method returning a formatted String of contact information from
    a vCard
    @return the formatted String*/
    private String getVCardContent() {

        String s = "";

        if (isVCardContact()) {
            try {
                VCardResultParser parser = new VCardResultParser();
                AddressBookParsedResult contact = parser.parse(this.vCardData);
                s = contact.getDisplayResult();
                // Doubled separators are collapsed: a leading ";;" and a ";;" at the start of a
                // line are dropped, and any other ";;" becomes ";". For example, ";;Main St;;City"
                // becomes "Main St;City".
                if (s.startsWith(";;")) {
                    s = s.replaceFirst(";;", "");
                    s = s.replace("\n;;", "\n");
                    s = s.replace(";;", ";");
                } else {
                    s = s.replace("\n;;", "\n");
                    s = s.replace(";;", ";");
                }
            } catch (Exception e) {
                // A parsing failure gives empty details rather than an exception.
                e.printStackTrace();
                s = "";
            }
        }
        return s;
    }

    /** Setter method for the type of the barcode result
    @param type the type of the barcode */
    public final void setType(String type) {
        this.type = type;
    }

    /** Returns whether a barcode result is an URL or not.
    @return true if it is an URL */
    public final boolean isUrl() {
        return type.equals("URL");
    }

    /** Setter method for label of the barcode result
    @param label the label */
    public final void setLabel(String label) {
        this.label = label;
    }

    /** Returns whether a barcode result is an application or not.
    @return true if is an application */
    public final boolean isApp() {
        return type.equals("APP");
    }

    /** Returns whether a barcode result is a plain contact.
    @return true if it is a plain contact */
    public final boolean isPlainContact() {
        // Within CONTACT, this is the exact complement of isVCardContact; the test ignores case.
        return type.equals("CONTACT") && !content.toUpperCase().contains("BEGIN:VCARD");
    }

    /** Returns whether a barcode result is a vCard.
    @return true if it is a vCard */
    public final boolean isVCardContact() {
        return type.equals("CONTACT") && content.toUpperCase().contains("BEGIN:VCARD");
    }

    /** Getter method for the type of the barcode result
    @return the type of the barcode */
    public final String getType() {
        return type;
    }

    /** Getter method for the displayed text of the barcode. This format is
    optimized for human readability.
    @return the displayed version of the barcode data */
    public final String getDisplayText() {
        if (isUrl()) {
            return getContent();
        } else if (type.equals("EMAIL")) {
            return getContent();
        } else if (type.equals("SMS")) {
            // When flagLoaded is set, recipient and message are split from the content at the
            // first line break, or at the first ':' if there is no line break after index 0. For
            // example, "smsto:123:Hi" gives "Text message to: 123\nMessage: Hi". Otherwise both
            // come from AppState.
            if (AppState.flagLoaded) {
                String s = "";
                s += ("Text message to: ");

                String m = getContent();
                int i = m.indexOf("\n");
                boolean b = true;
                if (i <= 0) {
                    i = m.indexOf(":");
                    b = false;
                }
                s += (i > 0) ? (!b) ? m.substring(0, m.indexOf(":")) : m
                        .substring(0, m.indexOf("\n")) : "";
                s += "\n";
                s += ("Message: ");

                m = getContent();
                i = m.indexOf("\n");
                if (i <= 0) {
                    i = m.indexOf(":");
                }
                s += (i > 0) ? m.substring(i + 1) : "";
                return s;
            } else {
                String s = "";
                s += ("Text message to: ");
                s += joinSmsRecipients();
                s += "\n";
                s += ("Message: ");
                s += AppState.smsMessage;
                return s;
            }
        } else if (type.equals("PHONE")) {
            return getContent();
        } else if (isPlainContact()) {
            return summary;
        } else if (isVCardContact()) {
            return summary;
        } else if (isApp()) {
            return getContent();
        } else if (isWifi()) {
            return getContent();
        } else {
            // TEXT and any other type return the stored content without stripping a prefix.
            return content;
        }
    }

    /** Getter method for the contact details of the barcode result.
    @return the contact details */
    public final String getContactDetails() {
        String s = "";

        if (isVCardContact()) {
            s = getVCardContent();
        } else if (isPlainContact()) {

            // Fields are listed as phone, email, URL, then address, each ending in a line break;
            // empty fields are skipped.
            String temp = extractField("tel:");
            if (null != temp && !"".equals(temp)) {
                s += temp + "\n";
            }
            temp = getEmail();
            if (null != temp && !"".equals(temp)) {
                s += temp + "\n";
            }
            temp = getUrl();
            if (null != temp && !"".equals(temp)) {
                s += temp + "\n";
            }
            temp = getAddress();
            if (null != temp && !"".equals(temp)) {
                s += temp + "\n";
            }
        } else {
            s = "";
        }
        return s;
    }

    /**
     * The resource id is fixed in the constructor and is not changed by setType.
     */
    public final int getTypeLabelRes() {
        return typeLabelRes;
    }
}
