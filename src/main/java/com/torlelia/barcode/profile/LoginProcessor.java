/*
 * Signs a user in against the ID service, either with username and password or with a social
 * provider identifier, or downloads a stored profile picture; the LoginType given to one of three
 * constructors decides which. Each constructor stores its inputs and then calls selectUrl, which
 * sets the inherited apiUrl and, for the two login types, builds the ApiRequest. onResult sends
 * the request, rejects sentinel bodies, and parses a JSON profile through populateProfile.
 * populateProfile publishes the profile to ProfileSession and saves it through DbManager with the
 * stored Context.
 */
package com.torlelia.barcode.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.torlelia.barcode.ApiTask;
import com.torlelia.barcode.ApiRequest;
import com.torlelia.barcode.HttpMethod;
import com.torlelia.barcode.dao.DbManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONException;
import org.json.JSONObject;

public final class LoginProcessor extends ApiTask {
    
    private final String tag = "LoginProcessor";
    
    private LoginType loginType;
    private SocialProvider provider;
    private String identifier;
    private String pictureName;
    
    /**
     * Used only by populateProfile for DbManager. The picture constructor leaves it null, which
     * works because GET_PICTURE never populates a profile.
     */
    private Context context;

    private String username;
    private String password;
    
    private String responseBody = "";
    
    /**
     * Written only by the two login branches and populateProfile; GET_PICTURE never sets it, so it
     * stays false for picture downloads.
     */
    private boolean success = false;
    
    /**
     * Set only by the GET_PICTURE branch of onResult.
     */
    private Bitmap bitmap = null;
    
    private String torleliaLoginUrl = "https://id.profile-service.example/api/profile/getProfileByUserPass";
    private String providerLoginUrl = "https://id.profile-service.example/api/profile/getProfileByProviderIdentifier/";
    private String pictureBaseUrl = "https://id.profile-service.example/data/";
    
    private final String placeholder = "";
    
    /**
     * pictureName is assigned before selectUrl because selectUrl concatenates it into apiUrl; a
     * null name becomes the text "null" in the URL.
     */
    public LoginProcessor(LoginType loginType, String pictureName) {
        this.pictureName = pictureName;
        this.loginType = loginType;
        
        selectUrl();
    }
    
    public LoginProcessor(LoginType loginType, String username, String password, Context context) {
        this.loginType = loginType;
        this.username = username;
        this.password = password;
        this.context = context;
        
        selectUrl();
    }
    
    public LoginProcessor(Context context, LoginType loginType, SocialProvider provider, String identifier) {
        this.context = context;
        this.loginType = loginType;
        this.provider = provider;
        this.identifier = identifier;
        
        selectUrl();
    }
    
    /**
     * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes of text, or "" if MD5 is
     * unavailable. A null text throws NullPointerException.
     */
    private static String md5Hex(String text) {
        MessageDigest md;
        String result = "";
        try {
            md = MessageDigest.getInstance("MD5");
            try {
                md.update(text.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            byte[] digest = md.digest();
            result = new String(Hex.encodeHex(digest));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return result;
        }
        return result;
    }
    
    /**
     * Copies each key that is present and non-null into a new ProfileData. A failure reading "id"
     * sets success back to false and returns before anything is published. A failure on any other
     * key only skips that field.
     */
    private void populateProfile(JSONObject obj) {
        ProfileData profile = new ProfileData();
        
        // load profile data from the ID service response
        if (!obj.isNull("id")) {
            try {
                profile.setId(obj.getString("id"));
            } catch (JSONException e) {
                success = false;
                e.printStackTrace();
                return;
            }
        }
        if (!obj.isNull("login")) {
            try {
                profile.setUsername(obj.getString("login"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!obj.isNull("firstname")) {
            try {
                profile.setFirstName(obj.getString("firstname"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!obj.isNull("lastname")) {
            try {
                profile.setLastName(obj.getString("lastname"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!obj.isNull("email")) {
            try {
                profile.setEmail(obj.getString("email"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!obj.isNull("msisdn")) {
            try {
                profile.setMsisdn(obj.getString("msisdn"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!obj.isNull("gender")) {
            try {
                profile.setGender(obj.getString("gender"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!obj.isNull("birthdate")) {
            try {
                profile.setBirthdate(obj.getString("birthdate"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!obj.isNull("city")) {
            try {
                profile.setCity(obj.getString("city"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!obj.isNull("country")) {
            try {
                profile.setCountry(obj.getString("country"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!obj.isNull("pw")) {
            try {
                profile.setPassword(obj.getString("pw"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        // The session is updated first and the database second, using the same ProfileData
        // instance.
        ProfileSession.getInstance().setProfile(profile);
        DbManager.getInstance(context).saveLoginUser(profile);
    }
    
    /**
     * GET_PICTURE returns before the ApiRequest is built, so request stays unset for that type;
     * onResult's picture branch never touches it. For example, a pictureName of "abc" gives the
     * picture base URL followed by "abc.png".
     */
    private void selectUrl() {
        switch (loginType) {
            case TORLELIA_LOGIN:
                apiUrl = torleliaLoginUrl;
                break;
            case PROVIDER_LOGIN:
                apiUrl = providerLoginUrl;
                break;
            case GET_PICTURE:
                // the picture is loaded straight from the URL, so no request is built
                apiUrl = pictureBaseUrl + pictureName + ".png";
                return;
        }
        
        request = new ApiRequest(apiUrl);
    }
    
    
    @Override
    protected final String getUrl() {
	    return "";
    }
    
    
    
    @Override
    protected final void onResult() {
        
        switch (loginType) {
            case TORLELIA_LOGIN:
                try {
                    request.addParameter("username", username);
                    // The password is sent as its MD5 hex digest, not as plain text.
                    request.addParameter("password", md5Hex(password));
                    
                    // The API key header must be added before send so it goes out with this POST.
                    super.addApiKeyHeader();
                    
                    Log.d(tag, ("executing rest method: " + apiUrl));
                    
                    request.send(HttpMethod.POST);
                    
                    if (request.getStatusCode() == 200) {
                        
                        responseBody = request.getBody();
                        // Empty bodies and the sentinels "0" and "-1", with or without a trailing
                        // newline, end the attempt without setting success, so it stays false on a
                        // fresh instance.
                        if(responseBody == null || responseBody.length() == 0 || responseBody.equals("0") || responseBody.equals("0\n") ||
                                responseBody.equals("-1") || responseBody.equals("-1\n")) {
                            return;
                        }

                        JSONObject obj = new JSONObject(responseBody);
                        // Set before populateProfile so that populateProfile can turn it back to
                        // false when reading the id fails.
                        success = true;
                        
                        populateProfile(obj);
                        
                    } else {
                        success = false;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                	success = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                	success = false;
                }
                
                break;
            case PROVIDER_LOGIN:
                try {
                    request.addParameter("provider", provider.getName());
                    request.addParameter("identifier", identifier);
                    
                    super.addApiKeyHeader();
                    
                    Log.d(tag, ("executing rest method: " + apiUrl));
                    
                    // Provider login uses GET, while password login uses POST.
                    request.send(HttpMethod.GET);
                    
                    if (request.getStatusCode() == 200) {
                        
                        responseBody = request.getBody();
                        // Only "-1" is rejected here. A body of "0" reaches the JSONObject
                        // constructor, which throws a JSONException because "0" is not an object,
                        // and the catch sets success false.
                        if(responseBody == null || responseBody.length() == 0 || responseBody.equals("-1") ||
                                responseBody.equals("-1\n")) {
                            return;
                        }

                        JSONObject obj = new JSONObject(responseBody);
                        success = true;
                        
                        populateProfile(obj);
                        
                    } else {
                        success = false;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    success = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                    success = false;
                }
                
                break;
            case GET_PICTURE:
                try {
                    // This branch never sets success; a failed download only leaves bitmap null,
                    // so callers of this type should test getBitmap for null.
                    URL url = new URL(ApiRequest.route(apiUrl));
                    bitmap = BitmapFactory.decodeStream((InputStream) url.getContent());
                    
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                break;
        }
    }
    
    public final Bitmap getBitmap() {
        return bitmap;
    }
    
    public final boolean isSuccess() {
        return success;
    }
}
