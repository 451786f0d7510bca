/*
 * Runs one profile-service call per instance. The constructor fixes the operation, picks its
 * endpoint and builds the request. onResult then adds that operation's parameters, sends the
 * request and reads the plain-text or JSON reply. Afterwards the caller reads isSuccess and, for
 * the username check and the country list, isUserExists or getCountries. Sign-up creates or fills
 * the shared ProfileSession profile, and the optional-data and picture uploads read that profile's
 * id, so a profile must already be in the session before either upload runs.
 */
package com.torlelia.barcode.profile;

import android.graphics.Bitmap;
import android.util.Base64;

import com.torlelia.barcode.ApiTask;
import com.torlelia.barcode.ApiRequest;
import com.torlelia.barcode.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account calls of the profile service: username check, country list, sign-up and the uploads of
 * the optional data, the picture and a linked Facebook or Google id. The fields sent are kept in
 * the session profile once the service accepts them.
 */
public final class SignUpProcessor extends ApiTask {
    
    /**
     * Picks both the endpoint in selectUrl and the branch taken in onResult; only the constructors
     * set it.
     */
    private SignUpOperation operation;
    
    /**
     * Inputs of the call. Each constructor fills only the ones its operation reads and leaves the
     * others null.
     */
    private String username;
    private String password;
    private String email;
    private Country country;
    private String firstName;
    private String lastName;
    private String phone;
    private String city;
    private String birthday;
    private String gender;
    private Bitmap avatar;
    private SocialProvider provider;
    private String profileId;
    private String providerIdentifier;
    
    /**
     * Raw reply of the last call, which the branches below parse; it is empty until a call has
     * run.
     */
    private String responseBody = "";
    
    /**
     * Outcome of the last run. success is reset at the start of onResult, and userExists and
     * countries are reset at the start of their own branches, so a failed run never reports an
     * earlier result.
     */
    private boolean success = false;
    private boolean userExists = false;
    private List<Country> countries = new ArrayList<Country>();
    
    /**
     * One endpoint per SignUpOperation; selectUrl copies the matching one into apiUrl.
     */
    private String userExistsUrl = "https://id.profile-service.example/api/profile/userExists/";
    private String countriesUrl = "https://id.profile-service.example/api/profile/getCountries/";
    private String signUpUrl = "https://id.profile-service.example/api/profile/signUp/";
    private String optionalDataUrl = "https://id.profile-service.example/api/profile/updateProfile/";
    private String pictureUrl = "https://id.profile-service.example/api/profile/uploadPicture/";
    private String providerIdUrl = "https://id.profile-service.example/api/profile/addProviderIdentifier/";
    
    /**
     * Constructor for the country list.
     */
    public SignUpProcessor(SignUpOperation operation) {
        // Every other constructor chains here, so the request for the operation's endpoint exists
        // before any input field is set.
        this.operation = operation;
        
        selectUrl();
    }
    
    /**
     * Constructor for the username check.
     */
    public SignUpProcessor(SignUpOperation operation, String username) {
        this(operation);
        this.username = username;
    }
    
    /**
     * Constructor for the sign-up.
     */
    public SignUpProcessor(SignUpOperation operation, String username, String password, String email, Country country) {
        this(operation, username);
        this.password = password;
        this.email = email;
        this.country = country;
    }
    
    /**
     * Constructor for the optional data sent right after the sign-up.
     */
    public SignUpProcessor(SignUpOperation operation, String username, String password, String email, Country country,
            String firstName, String lastName, String phone, String city, String birthday, String gender) {
        // Chains through the existing-profile constructor for the optional fields, then adds the
        // account fields. A non-null username here makes onResult also send and store username,
        // password and email.
        this(operation, country, firstName, lastName, phone, city, birthday, gender);
        this.username = username;
        this.password = password;
        this.email = email;
    }
    
    /**
     * Constructor for the optional data of an existing profile.
     */
    public SignUpProcessor(SignUpOperation operation, Country country, String firstName, String lastName,
            String phone, String city, String birthday, String gender) {
        // Leaves username null, so onResult sends only the profile id and the optional fields.
        this(operation);
        this.country = country;
        this.firstName = firstName;
        this.lastName = lastName;
        this.phone = phone;
        this.city = city;
        this.birthday = birthday;
        this.gender = gender;
    }
    
    /**
     * Constructor for the profile picture.
     */
    public SignUpProcessor(SignUpOperation operation, Bitmap avatar) {
        this(operation);
        this.avatar = avatar;
    }
    
    /**
     * Constructor for linking a Facebook or Google id to the profile.
     */
    public SignUpProcessor(SignUpOperation operation, SocialProvider provider, String profileId, String providerIdentifier) {
        this(operation);
        this.provider = provider;
        this.profileId = profileId;
        this.providerIdentifier = providerIdentifier;
    }
    
    /**
     * Sets apiUrl from the operation and builds the request on it. An operation with no case here
     * leaves apiUrl unchanged.
     */
    private void selectUrl() {
        switch (operation) {
            case USER_EXISTS:
                apiUrl = userExistsUrl;
                break;
            case GET_COUNTRIES:
                apiUrl = countriesUrl;
                break;
            case SIGN_UP:
                apiUrl = signUpUrl;
                break;
            case UPLOAD_OPTIONAL_DATA:
                apiUrl = optionalDataUrl;
                break;
            case UPLOAD_PICTURE:
                apiUrl = pictureUrl;
                break;
            case UPLOAD_PROVIDER_ID:
                apiUrl = providerIdUrl;
                break;
        }
        
        // The request is made only once per instance, so every parameter that onResult adds goes
        // onto this one object.
        request = new ApiRequest(apiUrl);
    }
    
    @Override
    protected final String getUrl() {
        return null;
    }
    
    /**
     * The service answers "1" for yes or done, with or without one trailing newline. Any other
     * body, such as "0", counts as no.
     */
    private static boolean isOk(String body) {
        return body != null && (body.equals("1") || body.equals("1\n"));
    }
    
    @Override
    protected final void onResult() {
        
        // Cleared first, so a call that returns null or throws leaves isSuccess false.
        success = false;
        
        try {
            switch (operation) {
                case USER_EXISTS:
                    userExists = false;
                    
                    request.addParameter("username", username);
                    
                    responseBody = call(HttpMethod.GET);
                    // A null body leaves both success and userExists false.
                    if (responseBody != null) {
                        // "1" when the username is taken, "0" when it is free
                        userExists = isOk(responseBody);
                        success = true;
                    }
                    break;
                case GET_COUNTRIES:
                    // Emptied before the call, so getCountries never returns an earlier run's list
                    // after this run fails.
                    countries = new ArrayList<Country>();
                    
                    responseBody = call(HttpMethod.GET);
                    if (responseBody != null) {
                        // An empty body returns with success false and an empty list.
                        if (responseBody.length() == 0) {
                            return;
                        }
                        
                        // [{"id":..,"code":"US","name":".."}, ...]
                        JSONArray array = new JSONArray(responseBody);
                        // Entries are parsed into a local list, which replaces countries only
                        // after every entry has been read. A JSONException midway therefore leaves
                        // countries empty rather than partly filled. A missing id throws; a
                        // missing code or name becomes "".
                        List<Country> loaded = new ArrayList<Country>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            loaded.add(new Country(obj.getInt("id"), obj.optString("code", ""), obj.optString("name", "")));
                        }
                        countries = loaded;
                        success = true;
                    }
                    break;
                case SIGN_UP:
                    // The password goes out, and into the profile, only as
                    // PasswordProcessor.md5Hex(password), never as typed.
                    String md5 = PasswordProcessor.md5Hex(password);
                    
                    request.addParameter("username", username);
                    request.addParameter("password", md5);
                    request.addParameter("email", email);
                    // country must be non-null here; only its id is sent.
                    request.addParameter("country", String.valueOf(country.getId()));
                    
                    responseBody = call(HttpMethod.POST);
                    if (responseBody != null) {
                        // the body is the id of the new profile
                        if(responseBody.trim().length() == 0 || responseBody.trim().equals("0") ||
                                responseBody.trim().equals("-1")) {
                            // A blank body, "0" or "-1" means the sign-up was refused. The method
                            // then returns with success false and the session untouched.
                            return;
                        }
                        
                        // the session may already hold a Facebook or Google profile: keep its links
                        ProfileData profile = ProfileSession.getInstance().getProfile();
                        // A new profile is created and registered only when the session holds
                        // none; otherwise the fields of the existing profile are overwritten in
                        // place.
                        if (profile == null) {
                            profile = new ProfileData();
                            ProfileSession.getInstance().setProfile(profile);
                        }
                        // The id is trimmed, so a reply of "42\n" stores "42".
                        profile.setId(responseBody.trim());
                        profile.setUsername(username);
                        profile.setPassword(md5);
                        profile.setEmail(email);
                        profile.setCountry(String.valueOf(country.getId()));
                        success = true;
                    }
                    break;
                case UPLOAD_OPTIONAL_DATA:
                    // The session must already hold a profile, because its id tells the service
                    // which profile to update.
                    ProfileData current = ProfileSession.getInstance().getProfile();
                    
                    request.addParameter("id", current.getId());
                    // Only the after-sign-up constructor sets username, and then the account
                    // fields are sent again along with the optional ones.
                    if (username != null) {
                        request.addParameter("username", username);
                        request.addParameter("password", PasswordProcessor.md5Hex(password));
                        request.addParameter("email", email);
                    }
                    request.addParameter("country", String.valueOf(country.getId()));
                    request.addParameter("firstname", firstName);
                    request.addParameter("lastname", lastName);
                    request.addParameter("msisdn", phone);
                    request.addParameter("city", city);
                    request.addParameter("birthdate", birthday);
                    request.addParameter("gender", gender);
                    
                    responseBody = call(HttpMethod.POST);
                    if (responseBody != null) {
                        // The session profile changes only after the service answers "1", so a
                        // refused update leaves it as it was.
                        if (isOk(responseBody)) {
                            if (username != null) {
                                current.setUsername(username);
                                // Computes the same value that was sent, so the stored password
                                // matches the one the service received.
                                current.setPassword(PasswordProcessor.md5Hex(password));
                                current.setEmail(email);
                            }
                            current.setCountry(String.valueOf(country.getId()));
                            current.setFirstName(firstName);
                            current.setLastName(lastName);
                            current.setMsisdn(phone);
                            current.setCity(city);
                            current.setBirthdate(birthday);
                            current.setGender(gender);
                            success = true;
                        }
                    }
                    break;
                case UPLOAD_PICTURE:
                    // The bitmap is PNG-encoded in memory and sent as one Base64 string. PNG
                    // ignores the quality of 100, and NO_WRAP keeps line breaks out of the
                    // parameter value.
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    avatar.compress(Bitmap.CompressFormat.PNG, 100, png);
                    
                    // Takes the id from the session profile, so a profile must already be in the
                    // session.
                    request.addParameter("id", ProfileSession.getInstance().getProfile().getId());
                    request.addParameter("picture", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
                    
                    responseBody = call(HttpMethod.POST);
                    if (responseBody != null) {
                        success = isOk(responseBody);
                    }
                    break;
                case UPLOAD_PROVIDER_ID:
                    // Unlike the uploads above, this call takes the profile id from the caller,
                    // not from the session.
                    request.addParameter("id", profileId);
                    request.addParameter("provider", provider.getName());
                    request.addParameter("identifier", providerIdentifier);
                    
                    responseBody = call(HttpMethod.POST);
                    if (responseBody != null) {
                        success = isOk(responseBody);
                    }
                    break;
            }
        } catch (UnsupportedEncodingException e) {
            // A failed parameter encoding or malformed country JSON is only logged. success is set
            // false and the method returns normally.
            e.printStackTrace();
            success = false;
        } catch (JSONException e) {
            e.printStackTrace();
            success = false;
        }
    }
    
    public final boolean isSuccess() {
        return success;
    }
    
    /**
     * Meaningful only after a USER_EXISTS run whose isSuccess is true; any reply other than "1"
     * reads as false.
     */
    public final boolean isUserExists() {
        return userExists;
    }
    
    /**
     * Returns the field itself, not a copy. The list is empty unless the last GET_COUNTRIES run
     * parsed every entry.
     */
    public final List<Country> getCountries() {
        return countries;
    }
}
