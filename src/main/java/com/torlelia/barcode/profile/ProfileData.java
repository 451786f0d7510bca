/*
 * Mutable holder of one user's profile, held entirely as strings, with no checks on any value. The
 * thirteen-argument constructor fills everything except pictureUrl and version, and the setters
 * overwrite single fields. version starts at STORED_VERSION and the shown code never gives it
 * another value, so getVersion always returns 1.
 */
package com.torlelia.barcode.profile;

/**
 * A user profile. providerId holds the Google id; password holds the md5 hex of the password.
 */
public final class ProfileData {
    
    // the stored login user has the row id 1
    private static final long STORED_VERSION = 1;
    
    /**
     * There is no setter; resetVersion writes the same constant again.
     */
    private long version = STORED_VERSION;
    
    /**
     * CouponProcessor.getUserId sends "0" instead of a null or empty id taken from the session.
     */
    private String id;
    private String username;
    private String password;
    private String firstName;
    private String lastName;
    private String gender;
    private String city;
    private String country;
    private String birthdate;
    private String email;
    private String msisdn;
    private String facebookId;
    private String providerId;
    private String pictureUrl;
    
    /**
     * Every field except version stays null until it is set.
     */
    public ProfileData() {
    }
    
    /**
     * All thirteen parameters are Strings, so the compiler cannot catch a swapped pair such as
     * city and country. pictureUrl is not among them and stays null.
     */
    public ProfileData(String id, String username, String password, String firstName, String lastName,
            String gender, String city, String country, String birthdate, String email, String msisdn,
            String facebookId, String providerId) {
        this.id = id;
        this.username = username;
        this.password = password;
        this.firstName = firstName;
        this.lastName = lastName;
        this.gender = gender;
        this.city = city;
        this.country = country;
        this.birthdate = birthdate;
        this.email = email;
        this.msisdn = msisdn;
        this.facebookId = facebookId;
        this.providerId = providerId;
    }
    
    public long getVersion() {
        return version;
    }
    
    public void resetVersion() {
        version = STORED_VERSION;
    }
    
    public String getId() {
        return id;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public String getUsername() {
        return username;
    }
    
    public void setUsername(String username) {
        this.username = username;
    }
    
    public String getPassword() {
        return password;
    }
    
    /**
     * Stored as passed; the md5 form described in the class doc has to be produced by the caller.
     */
    public void setPassword(String password) {
        this.password = password;
    }
    
    /**
     * Returns the same field as getPassword; nothing is hashed here.
     */
    public String getPasswordHash() {
        return password;
    }
    
    public String getFirstName() {
        return firstName;
    }
    
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }
    
    public String getLastName() {
        return lastName;
    }
    
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
    
    public String getGender() {
        return gender;
    }
    
    public void setGender(String gender) {
        this.gender = gender;
    }
    
    public String getCity() {
        return city;
    }
    
    public void setCity(String city) {
        this.city = city;
    }
    
    public String getCountry() {
        return country;
    }
    
    public void setCountry(String country) {
        this.country = country;
    }
    
    public String getBirthdate() {
        return birthdate;
    }
    
    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }
    
    public String getEmail() {
        return email;
    }
    
    public void setEmail(String email) {
        this.email = email;
    }
    
    public String getMsisdn() {
        return msisdn;
    }
    
    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }
    
    public String getFacebookId() {
        return facebookId;
    }
    
    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }
    
    public String getProviderId() {
        return providerId;
    }
    
    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }
    
    /**
     * Null unless setPictureUrl was called, since neither constructor sets it.
     */
    public String getPictureUrl() {
        return pictureUrl;
    }
    
    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }
}
