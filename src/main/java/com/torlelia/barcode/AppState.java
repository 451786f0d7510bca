package com.torlelia.barcode;

import com.torlelia.barcode.result.ParsedResult;

/**
 * Static state shared by all screens for the life of the process.
 */
public final class AppState {
    public static boolean flagLoaded = false;
    public static boolean flagPending = false;
    public static String smsMessage;
    public static String[] smsRecipients;
    public static ParsedResult selectedResult;
    // business cards added to the contacts are also requested from the card service
    public static boolean syncEnabled = true;
}
