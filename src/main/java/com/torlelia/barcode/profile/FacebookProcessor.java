/*
 * Fetches the signed-in user's profile fields or profile picture from the Graph API using an
 * access token, in one of two modes fixed at construction by FacebookRequestType. The constructor
 * builds the inherited apiUrl, and for PROFILE_DATA also the ApiRequest in the inherited request
 * field. onResult then does the network work for that mode and stores either a ProfileData or a
 * Bitmap. Callers read the outcome afterwards through isSuccess, getProfile and getBitmap, so
 * those getters mean something only after onResult has run.
 */
package com.torlelia.barcode.profile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.torlelia.barcode.ApiTask;
import com.torlelia.barcode.ApiRequest;
import com.torlelia.barcode.HttpMethod;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookProcessor extends ApiTask {
    
    private final String tag = "FacebookProcessor";
    
    /**
     * Both the constructor and onResult switch on this value, so it must be non-null; only the
     * two-argument constructor sets it.
     */
    private FacebookRequestType requestType;
    private String accessToken;
    
    /**
     * Raw body of the last PROFILE_DATA response, kept after parsing.
     */
    private String responseBody = "";
    
    /**
     * Each branch of onResult resets this to false first and sets it true only after its last
     * step, so an exception part-way leaves it false.
     */
    private boolean success = false;
    
    private Bitmap bitmap;
    /**
     * Created fresh on each PROFILE_DATA parse, so a parse that fails midway can leave a partly
     * filled object here while success is false.
     */
    private ProfileData profile;
    
    /**
     * Leaves requestType, apiUrl and request unset, so onResult cannot run on an instance built
     * this way.
     */
    public FacebookProcessor() {
    }
    
    public FacebookProcessor(FacebookRequestType type, String accessToken) {
        
        this.requestType = type;
        this.accessToken = accessToken;
       
        switch (requestType) {
            case PROFILE_DATA:
                // The token goes straight into the query string, and this request is reused by
                // onResult for the GET.
                apiUrl = "https://graph.facebook.com/me?access_token=" + this.accessToken;
                request = new ApiRequest(apiUrl);
                break;
            case PROFILE_IMAGE:
                // the picture is loaded straight from the URL, so no request is built
                apiUrl = "https://graph.facebook.com/me/picture?width=105&height=105&access_token=" + this.accessToken;
                break;
        }
    }
    
    
    @Override
    protected final String getUrl() {
	    return null;
    }
    @Override
    protected final void onResult() {
        
        switch (requestType) {
            case PROFILE_DATA:
                try {
                    success = false;
                    
                    // the query string holds the access token, so it is left out of the log
                    Log.d(tag, ("executing rest method: " + String.valueOf(apiUrl).split("\\?")[0]));
                    
                    request.send(HttpMethod.GET);
                    
                    // Any status other than 200 skips the body entirely and leaves success false.
                    if (request.getStatusCode() == 200) {
                        
                        responseBody = request.getBody();
                        // An empty or missing body returns before JSON parsing, so success stays
                        // false and profile keeps its previous value.
                        if(responseBody == null || responseBody.length() == 0) {
                            return;
                        }

                        JSONObject obj = new JSONObject(responseBody);
                        
                        profile = new ProfileData();
                        
                        // id
                        if (!obj.isNull("id"))
                            profile.setFacebookId(obj.getString("id"));
                        
                        // firstname
                        if (!obj.isNull("first_name"))
                            profile.setFirstName(obj.getString("first_name"));
                        
                        // lastname
                        if (!obj.isNull("last_name"))
                            profile.setLastName(obj.getString("last_name"));
                        
                        // gender
                        if (!obj.isNull("gender")) {
                            // Only the exact string "male" maps to "m"; any other present value,
                            // such as "female" or "custom", maps to "f".
                            if (obj.getString("gender").equals("male")) {
                                profile.setGender("m");
                            } else {
                                profile.setGender("f");
                            }
                        }
                        
                        // username
                        if (!obj.isNull("username"))
                            profile.setUsername(obj.getString("username"));
                        
                        // birthdate
                        if (!obj.isNull("birthday"))
                            profile.setBirthdate(obj.getString("birthday"));
                        
                        // email
                        if (!obj.isNull("email"))
                            profile.setEmail(obj.getString("email"));
                        
                        // city
                        if (!obj.isNull("hometown")) {
                            // A hometown is preferred over a location. Either must be an object
                            // with a "name" key, or getString throws a JSONException that the
                            // catch below turns into failure.
                            JSONObject hometown = obj.getJSONObject("hometown");
                            profile.setCity(hometown.getString("name"));
                        }
                        else {
                            if (!obj.isNull("location")) {
                                JSONObject hometown = obj.getJSONObject("location");
                                profile.setCity(hometown.getString("name"));
                            }
                        }
                        
                        // Reached only after every present field has been copied without an
                        // exception.
                        success = true;
                        
                    }
                } catch (UnsupportedEncodingException e) {
                    success = false;
                    System.out.println(e.toString());
                } catch (JSONException e) {
                    success = false;
                    System.out.println(e.toString());
                } catch (Exception e) {
                	success = false;
                	System.out.println(e.toString());
				}
                break;
            case PROFILE_IMAGE:
            	success = false;
                try {
                    URL url = new URL(ApiRequest.route(apiUrl));
                    // BitmapFactory.decodeStream returns null for data it cannot decode, and
                    // success is still set true in that case, so callers should check getBitmap
                    // for null as well.
                    bitmap = BitmapFactory.decodeStream((InputStream) url.getContent());
                    success = true;
                    
                } catch (MalformedURLException e) {
                	success = false;
                    e.printStackTrace();
                } catch (IOException e) {
                	success = false;
                    e.printStackTrace();
                } catch (Exception e) {
                	success = false;
                    e.printStackTrace();
                }
                break;
        }
    }
    
    public final Bitmap getBitmap() {
        return bitmap;
    }
    
    public final ProfileData getProfile() {
        return profile;
    }
    
    public final boolean isSuccess() {
        return success;
    }
}
