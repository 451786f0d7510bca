/*
 * Parses scanned mailto or MATMSG text into recipients, subject and body. It offers two actions:
 * composing a mail through EmailAction, or saving the addresses as a contact. parse must run
 * before buildSummary, buildFullText or the save action, because they read recipients and only
 * parse fills it. Both text builders produce the same To, Subject and Body lines.
 */
package com.torlelia.barcode.result;

import android.content.Context;
import android.net.Uri;

import com.torlelia.barcode.R;
import com.torlelia.barcode.actions.ContactAction;
import com.torlelia.barcode.actions.EmailAction;

import java.util.Date;

/**
 * Email Content
 *
 */
public final class EmailResult extends ParsedResult {
    /**
     * Non-null once parse has run; text that matches neither format still yields a one-element
     * array holding "".
     */
    private String[] recipients;
    private String body;
    private String subject;

    public EmailResult(Context context, long id, Date date, String text,
            String subtitle, String title, String latitude, String longitude) {
        super(context, id, date, text, subtitle, title, latitude, longitude);
    }

    public EmailResult(Context context, Date date, String text, String format) {
        super(context, date, text, format);
    }

    private void sendEmail(Context context) {
        EmailAction.sendEmail(context, recipients, subject, body, null);
    }

    @Override
    protected final ContentType resolveType() { return ContentType.EMAIL; }

    @Override
    protected final String resolveCategory(Context context) { return context.getString(R.string.cct_email); }

    @Override
    public final int getButtonCount() {
        return 2;
    }

    @Override
    public final String getButtonLabel(Context context,int i) {
        String buttonLabel = "";
        // Index 1 is save-to-contacts. Index 0 and any other index get the email label, just as
        // performAction sends mail for them.
        switch (i) {
            case 0:
                buttonLabel = context.getResources().getString(R.string.button_email);
                break;
            case 1:
                buttonLabel = context.getResources().getString(R.string.button_save_to_contacts);
                break;
            default:
                buttonLabel = context.getResources().getString(R.string.button_email);
        }
        return buttonLabel;
    }

    @Override
    public final void performAction(Context context,int i) {
        switch (i) {
            case 0:
                sendEmail(context);
                break;
            case 1:
                try {
                    // Addresses are joined with ";" into the single email argument, so ["a@x",
                    // "b@y"] gives "a@x;b@y". Any exception, such as one from an empty array, is
                    // only printed.
                    String emails = recipients[0];
                    for (int index = 1; index < recipients.length; index++) {
                        emails = emails + ";" + recipients[index];
                    }
                    ContactAction.saveContact(context, "", "", "", emails, "", "", "", "");

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            default:
                sendEmail(context);
        }
    }

    @Override
    protected final void parse() {
        String to = "";
        if (rawText.toUpperCase().startsWith("MAILTO:")) {
            int startIndex = rawText.indexOf(":") + 1;
            int bodyIndex = -1;
            int subjectIndex = -1;
            // The search is case-insensitive. body runs to the end of the text unless a later
            // subject cuts it short.
            if (rawText.toLowerCase().contains("body=")) {
                bodyIndex = rawText.toLowerCase().indexOf("body=") + 5;
                body = rawText.substring(bodyIndex);
            }
            if (rawText.toLowerCase().contains("subject=")) {
                subjectIndex = rawText.toLowerCase().indexOf("subject=") + 8;
                if (bodyIndex > subjectIndex) {
                    subject = rawText.substring(subjectIndex, bodyIndex - 6);
                } else {
                    subject = rawText.substring(subjectIndex);
                    // A body given before the subject ends where the subject starts.
                    if (bodyIndex > 0) {
                        body = rawText.substring(bodyIndex, subjectIndex - 9);
                    }
                }
                to = rawText.substring(startIndex, subjectIndex - 9);

            } else {
                to = rawText.substring(startIndex);
            }
            // The recipients end where the query starts.
            if (to.contains("?")) {
                to = to.substring(0, to.indexOf("?"));
            }
            // A link's subject and body are URL-encoded; sendEmail encodes them again.
            subject = Uri.decode(subject);
            body = Uri.decode(body);
        }

        if (rawText.toUpperCase().startsWith("MATMSG:")) {
            int startIndex = rawText.toUpperCase().indexOf("MATMSG:TO:") + 10;
            int bodyIndex = -1;
            int subjectIndex = -1;
            if (rawText.toUpperCase().contains("BODY:")) {
                bodyIndex = rawText.toUpperCase().indexOf("BODY:") + 5;
                body = rawText.substring(bodyIndex);
                // Strips the ";;" terminator and then one more ";", so "Yo;;" and "Yo;" both
                // become "Yo".
                if (body.endsWith(";;")) {
                    body = body.substring(0, body.length() - 2);
                }
                if (body.endsWith(";")) {
                    body = body.substring(0, body.length() - 1);
                }
            }
            if (rawText.toUpperCase().contains("SUB:")) {
                subjectIndex = rawText.toUpperCase().indexOf("SUB:") + 4;
                if (bodyIndex > 0) {
                    // bodyIndex - 6 drops ";BODY:", which gives "Hi" (the characters from 20 to
                    // 22) in the example. Unlike the mailto branch, nothing here is URL-decoded.
                    subject = rawText.substring(subjectIndex, bodyIndex - 6);
                } else {
                    subject = rawText.substring(subjectIndex);
                }
                to = rawText.substring(startIndex, subjectIndex - 5);

            } else {
                // Without a subject, the recipients end at "BODY:" and keep its ";". A split on
                // ";" then drops that trailing empty part, since Java's split discards trailing
                // empty strings.
                to = rawText.substring(startIndex, bodyIndex > 0 ? bodyIndex - 5 : rawText.length());
            }
        }

        // A space wins over ";" as the separator. "a@x b@y" and "a@x;b@y" each give two
        // recipients, while "a@x b@y;c@z" splits only on the space.
        if (to.contains(" ")) {
            this.recipients = to.split(" ");
        } else if (to.contains(";")) {
            this.recipients = to.split(";");
        }  else {
            this.recipients = new String[] { to };
        }
    }

    @Override
    protected final String buildSummary(Context context) {
        // Starts with the code_email_to text and each recipient after a space, then adds subject
        // and body lines only when they are non-empty.
        String message = context.getResources().getString(R.string.code_email_to);
        for (String rec: recipients) {
            message = message + " " + rec;
        }

        if(subject != null && !"".equals(subject) ) {
            message = message + "\n" + context.getResources().getString(R.string.code_email_subject) + " " + subject;
        }
        if(body != null && !"".equals(body) ) {
            message = message + "\n" + context.getResources().getString(R.string.code_email_body) + " " + body;
        }
        return message ;
    }

    @Override
    protected final String buildFullText(Context context) {
        // Returns the same text as buildSummary.
        String message = context.getResources().getString(R.string.code_email_to);
        for (String rec: recipients) {
            message = message + " " + rec;
        }

        if(subject != null && !"".equals(subject) ) {
            message = message + "\n" + context.getResources().getString(R.string.code_email_subject) + " " + subject;
        }
        if(body != null && !"".equals(body) ) {
            message = message + "\n" + context.getResources().getString(R.string.code_email_body) + " " + body;
        }
        return message ;
    }
}
