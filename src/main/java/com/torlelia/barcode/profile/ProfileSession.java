package com.torlelia.barcode.profile;

import com.google.android.gms.maps.model.LatLng;

/**
 * Holds the state shared by the screens for the life of the process: the logged-in profile, the
 * screen size and the flags the screens pass to each other.
 */
public final class ProfileSession {
    
    private static ProfileSession instance;
    
    // a redirect was followed in the app; the original URL is pinged when the result is opened
    public static boolean offlineMode = false;
    // the history list must be reloaded on its next resume
    public static boolean showHints = false;
    // the history map markers must be reloaded on its next resume
    public static boolean notificationsOn = false;
    public static boolean debugMode = false;
    public static boolean testMode = false;
    // the history location list must be refreshed
    public static boolean locationEnabled = false;
    // the history was cleared; the history screen reloads once
    public static boolean tutorialSeen = false;
    
    // centre of the maps before a location is known
    public static final LatLng DEFAULT_CENTER = new LatLng(0.0d, 0.0d);
    
    private ProfileData profile;
    
    // screen size, 0 until stored
    private int width = 0;
    private int height = 0;
    
    // access token of the Facebook session
    private String userToken;
    // the profile came from Facebook
    private boolean autoLogin = false;
    // a user is logged in during this run
    private boolean pendingUpload = false;
    // the profile came from Google
    private boolean synced = false;
    
    private ProfileSession() {
    }
    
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
        if (input == null) {
            return false;
        }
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
        while (end > 0 && (text.charAt(end - 1) == '\n' || text.charAt(end - 1) == '\r')) {
            end--;
        }
        return text.substring(0, end);
    }
    
    public ProfileData getProfile() {
        return profile;
    }
    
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
    
    public boolean isAutoLogin() {
        return autoLogin;
    }
    
    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }
    
    public boolean isPendingUpload() {
        return pendingUpload;
    }
    
    public void setPendingUpload(boolean pendingUpload) {
        this.pendingUpload = pendingUpload;
    }
    
    public boolean isSynced() {
        return synced;
    }
    
    public void markSynced() {
        this.synced = true;
    }
    
    public void clearSynced() {
        this.synced = false;
    }
}
