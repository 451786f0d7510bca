/*
 * Process-wide state in two layers. A lazily created singleton holds the profile, screen size,
 * Facebook token and login flags. Public static flags are set by one screen and read by another on
 * its next resume; they are plain fields, neither volatile nor synchronized. The two static string
 * helpers are independent of both layers.
 */
package com.torlelia.barcode.profile;

import com.google.android.gms.maps.model.LatLng;

/**
 * Holds the state shared by the screens for the life of the process: the logged-in profile, the
 * screen size and the flags the screens pass to each other.
 */
public final class ProfileSession {
    
    /**
     * Created on the first getInstance call and never replaced, so every caller shares one object.
     */
    private static ProfileSession instance;
    
    // a redirect was followed in the app; the original URL is pinged when the result is opened
    public static boolean headRequestPending = false;
    // the history list must be reloaded on its next resume
    public static boolean reloadHistory = false;
    // the history map markers must be reloaded on its next resume
    public static boolean reloadHistoryMap = false;
    public static boolean couponUpdated = false;
    public static boolean cardUpdated = false;
    // the history item that was opened was deleted; the history drops it on its next resume
    public static boolean selectedItemDeleted = false;
    // the history was cleared; the history screen reloads once
    public static boolean historyCleared = false;
    
    // centre of the maps before a location is known
    public static final LatLng DEFAULT_CENTER = new LatLng(0.0d, 0.0d);
    
    private ProfileData profile;
    
    // screen size, 0 until stored
    private int width = 0;
    private int height = 0;
    
    // access token of the Facebook session
    private String userToken;
    // the profile came from Facebook
    private boolean facebookProfile = false;
    // a user is logged in during this run
    private boolean loggedIn = false;
    // the profile came from Google
    private boolean googleProfile = false;
    
    private ProfileSession() {
    }
    
    /**
     * synchronized, so two threads that call it first at the same moment still get the same
     * instance.
     */
    public static synchronized ProfileSession getInstance() {
        if (instance == null) {
            instance = new ProfileSession();
        }
        return instance;
    }
    
    /**
     * @return true if the whole input matches the regular expression
     */
    public static boolean matchesPattern(String input, String regex) {
        // A null input answers false instead of throwing.
        if (input == null) {
            return false;
        }
        // String.matches needs the whole input to match: "abc" with "b" is false, with ".*b.*"
        // true. An invalid regex throws PatternSyntaxException.
        return input.matches(regex);
    }
    
    /**
     * @return the text without the line breaks at its end
     */
    public static String stripTrailingNewlines(String text) {
        if (text == null) {
            return null;
        }
        int end = text.length();
        // Only trailing \n and \r are removed: "ab\r\n" becomes "ab", "a\nb\n" becomes "a\nb", and
        // "\n\n" becomes the empty string.
        while (end > 0 && (text.charAt(end - 1) == '\n' || text.charAt(end - 1) == '\r')) {
            end--;
        }
        return text.substring(0, end);
    }
    
    public ProfileData getProfile() {
        return profile;
    }
    
    /**
     * A null profile makes CouponProcessor.getUserId fall back to the stored login user.
     */
    public void setProfile(ProfileData profile) {
        this.profile = profile;
    }
    
    public int getWidth() {
        return width;
    }
    
    public void setWidth(int width) {
        this.width = width;
    }
    
    public int getHeight() {
        return height;
    }
    
    public void setHeight(int height) {
        this.height = height;
    }
    
    public String getUserToken() {
        return userToken;
    }
    
    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }
    
    public boolean isFacebookProfile() {
        return facebookProfile;
    }
    
    /**
     * facebookProfile and googleProfile are independent flags; nothing here stops both from being
     * true.
     */
    public void setFacebookProfile(boolean facebookProfile) {
        this.facebookProfile = facebookProfile;
    }
    
    public boolean isLoggedIn() {
        return loggedIn;
    }
    
    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
    
    public boolean isGoogleProfile() {
        return googleProfile;
    }
    
    /**
     * Together with clearGoogleProfile, this is the only way to change googleProfile.
     */
    public void markGoogleProfile() {
        this.googleProfile = true;
    }
    
    public void clearGoogleProfile() {
        this.googleProfile = false;
    }
}
