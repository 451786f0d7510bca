/*
 * Reloads the signed-in profile from the ID service by its id. The constructor builds the
 * ApiRequest. onResult sends the current ProfileSession profile's id with the API key header,
 * parses the JSON reply, and replaces both the session profile and the stored login user. No
 * success flag is kept, so callers see the outcome only through ProfileSession. A non-200 status,
 * an empty, "0" or "-1" body, or a JSON error leaves the existing profile untouched.
 */
package com.torlelia.barcode.profile;

import android.content.Context;
import android.util.Log;

import com.torlelia.barcode.ApiTask;
import com.torlelia.barcode.ApiRequest;
import com.torlelia.barcode.HttpMethod;
import com.torlelia.barcode.dao.DbManager;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProfileByIdProcessor extends ApiTask {
    
    private final String tag = "AuthProcessor";
    
    /**
     * Passed to DbManager when the refreshed profile is saved.
     */
    Context context;
    
    private String profileUrl = "https://id.profile-service.example/api/profile/getProfileById/";
    
    private final String placeholder = "";
    
    public ProfileByIdProcessor(Context context) {
        apiUrl = profileUrl;
        
        this.context = context;
        
        request = new ApiRequest(apiUrl);
    }
    
    @Override
    protected final String getUrl() {
        return null;
    }
    
    
    @Override
    protected final void onResult() {
        try {
            // A session profile must already exist. A null id is sent as the text "null" because
            // of String.valueOf.
            request.addParameter("id", String.valueOf(ProfileSession.getInstance().getProfile().getId()));
            
            super.addApiKeyHeader();
            
            Log.d(tag, ("executing rest method: " + apiUrl));
            
            request.send(HttpMethod.GET);
            
            if (request.getStatusCode() == 200) {
                String response = request.getBody();
                // Empty bodies and the sentinels "0" and "-1", with or without a trailing newline,
                // mean no profile, so the method returns before anything is replaced.
                if(response == null || response.length() == 0 || response.equals("0") || response.equals("0\n") ||
                        response.equals("-1") || response.equals("-1\n")) {
                    return;
                }

                JSONObject obj = new JSONObject(response);
                ProfileData profile = new ProfileData();
                
                // load profile data from the ID service response
                if (!obj.isNull("id")) {
                    try {
                        profile.setId(obj.getString("id"));
                    } catch (JSONException e) {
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
                // The new object replaces the session profile outright, so any field absent from
                // the reply, such as a password hash set earlier, is no longer on the session
                // profile.
                ProfileSession.getInstance().setProfile(profile);
                // Persisted after the session update, using the context given to the constructor.
                DbManager.getInstance(context).saveLoginUser(profile);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
