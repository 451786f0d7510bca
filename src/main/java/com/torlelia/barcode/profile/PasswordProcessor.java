/*
 * Asks the ID service either to change the signed-in user's password or to start the
 * forgot-password flow for a username, as chosen by the PasswordAction passed to the constructor.
 * Both constructors call selectUrl, which sets apiUrl and builds the ApiRequest. onResult then
 * posts the parameters with the API key header and counts only a body of "1" as success. A
 * successful change also stores the sent hash in the ProfileSession profile.
 */
package com.torlelia.barcode.profile;

import android.util.Log;

import com.torlelia.barcode.ApiTask;
import com.torlelia.barcode.ApiRequest;
import com.torlelia.barcode.HttpMethod;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;

public final class PasswordProcessor extends ApiTask {
    
    private final String tag = "PasswordProcessor";
    
    /**
     * Decides which branch onResult takes. Each constructor fills only the field its action needs:
     * username for FORGOT_PASSWORD and password for CHANGE_PASSWORD.
     */
    private PasswordAction requestType;
    
    private String password;
    private String username;
    
    private String responseBody = "";
    
    private boolean success = false;
    
    private String changePasswordUrl = "https://id.profile-service.example/api/profile/changePassword/";
    private String forgotPasswordUrl = "https://id.profile-service.example/api/profile/initForgotPasswordByUsername/";
    
    /**
     * Constructor for forgot password.
     */
    public PasswordProcessor(String username, PasswordAction actionToTake) {
        
        this.requestType = actionToTake;
        this.username = username;
        
        selectUrl();
    }
    
    /**
     * Constructor for change password.
     * @param actionToTake
     * @param password
     */
    public PasswordProcessor(PasswordAction actionToTake, String password) {
        
        this.requestType = actionToTake;
        this.password = password;

        selectUrl();
    }
    
    /**
     * Returns the 32-character lowercase hex MD5 of the text, or "" if MD5 is unavailable. It uses
     * the platform default charset, so for ASCII text it matches LoginProcessor's UTF-8 version.
     */
    public static String md5Hex(String text) {
        MessageDigest md;
        String result = "";
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(text.getBytes());
            byte[] digest = md.digest();
            result = new String(Hex.encodeHex(digest));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return result;
        }
        return result;
    }
    
    /**
     * Unlike LoginProcessor, both actions always get a request, so onResult can use it for either
     * branch.
     */
    private void selectUrl() {
        switch (requestType) {
            case CHANGE_PASSWORD:
                apiUrl = changePasswordUrl;
                break;
            case FORGOT_PASSWORD:
                apiUrl = forgotPasswordUrl;
                break;
        }
        
        request = new ApiRequest(apiUrl);
    }
    
    @Override
    protected final String getUrl() {
	    return null;
    }
    @Override
    protected final void onResult() {
        
        switch (requestType) {
            case CHANGE_PASSWORD:
                try {
                    success = false;
                    
                    // A session profile must already exist. A null profile throws
                    // NullPointerException, which the UnsupportedEncodingException catch below
                    // does not handle.
                    request.addParameter("id", ProfileSession.getInstance().getProfile().getId());
                    
                    // The hash is kept in a local variable so the exact value sent is also the
                    // value stored on success.
                    String md5 = md5Hex(password);
                    request.addParameter("md5password", md5);
                    
                    super.addApiKeyHeader();
                    
                    Log.d(tag, ("executing rest method: " + apiUrl));
                    
                    request.send(HttpMethod.POST);
                    
                    if (request.getStatusCode() == 200) {
                        
                        responseBody = request.getBody();
                        // An empty body or "-1", with or without a trailing newline, means failure
                        // and leaves success false.
                        if(responseBody == null || responseBody.length() == 0 || responseBody.equals("-1") ||
                                responseBody.equals("-1\n")) {
                            return;
                        }
                        
                        // Only "1" counts as success; any other body, such as "2", leaves success
                        // false without changing the session.
                        if(responseBody.equals("1") || responseBody.equals("1\n")) {
                            // The session profile now holds the same hex hash the service was
                            // sent.
                            ProfileSession.getInstance().getProfile().setPassword(md5);
                            success = true;
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                
                break;
            case FORGOT_PASSWORD:
                try {
                    success = false;
                    
                    request.addParameter("username", username);
                    
                    super.addApiKeyHeader();
                    
                    Log.d(tag, ("executing rest method: " + apiUrl));
                    
                    request.send(HttpMethod.POST);
                    
                    if (request.getStatusCode() == 200) {
                        
                        responseBody = request.getBody();
                        if(responseBody == null || responseBody.length() == 0 || responseBody.equals("-1") ||
                                responseBody.equals("-1\n")) {
                            return;
                        }
                        
                        // Only "1" confirms that the forgot-password flow started; any other body
                        // leaves success false.
                        if(responseBody.equals("1") || responseBody.equals("1\n")) {
                            success = true;
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                
                break;
        }
    }
    
    public final boolean isSuccess() {
        return success;
    }
}
