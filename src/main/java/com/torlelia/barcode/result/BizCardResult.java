/*
 * Holds a business card's contact fields, which arrive through setters, and pulls a card code out
 * of scanned text. parse cuts one of three accepted prefixes off rawText to get code. isCtUrl
 * accepts the same three prefixes, so text it approves gets a code from parse. buildSummary,
 * buildFullText and toString read the name and company fields for display. The single button runs
 * addToContacts, which joins phones, address parts and social links and passes them, with
 * toString() as the name, to ContactAction.saveContact; dates and user ids are only stored and
 * returned.
 */
package com.torlelia.barcode.result;

import android.content.Context;

import com.torlelia.barcode.R;
import com.torlelia.barcode.actions.ContactAction;

import java.util.Date;

/**
 * BizCard Content
 * 
 */
public final class BizCardResult extends ParsedResult {

    /**
     * Contact fields are set one by one through setters. The builders below treat null and ""
     * alike as missing, but email, website, company name and company title go to saveContact
     * exactly as they are.
     */
    private String firstName,  lastName,  companyTitle,  phone,  workPhone,  homePhone,  fax,  email;
    /**
     * imageUrl is only stored and returned here, while the four network fields feed socialLinks in
     * addToContacts.
     */
    private String website, street,  city,  zip,  state,  country,  companyName,  imageUrl,  facebook,  twitter,  linkedin,  pinterest;
    /**
     * socialLinks starts as an empty string so the emptiness checks in addToContacts need no null
     * test. addToContacts builds its joined result afresh in this field each time.
     */
    private String code,  socialLinks = "";
    /**
     * getId returns this field, which only setId assigns. The id given to the first constructor
     * goes to the superclass. Likewise setCreatedDate stores into createdDate, not the date passed to the
     * superclass.
     */
    private long id;
    /**
     * These dates and ids are only stored and returned; no method in this class reads them.
     */
    private Date createdDate;
    private long userId;
    private long createdBy;
    private long createdFor;
    private Date updatedDate;

    public BizCardResult(Context context, long id, Date date, String text,
            String subtitle, String title, String latitude, String longitude) {
        super(context, id, date, text, subtitle, title, latitude, longitude);
    }

    public BizCardResult(Context context, Date date, String text, String format) {
        super(context, date, text, format);
    }

    public static boolean isCtUrl(String upCode) {
        boolean result = true;
        if (upCode == null || "".equals(upCode)) {
            result = false;
        } else {
            if (upCode.toLowerCase().startsWith("http://ct.torlelia.me/")
                    || upCode.toLowerCase().startsWith("ct.torlelia.me/")
                    || upCode.toLowerCase().startsWith("https://ct.torlelia.me/")) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Builds three strings for ContactAction.saveContact. contactInfo1 holds phone, work phone, home
     * phone and fax joined by ";". contactInfo2 holds street, city, zip, state and country
     * joined by "; ". socialLinks holds one "Label: value" line per network, joined by "\n". For
     * example, city "Zug" and zip "6300" with no street give "Zug; 6300".
     */
    private void addToContacts(Context context) {
        // contactInfo1 always holds a first entry, either the phone or the literal "null", so each
        // later number is appended after ";". An empty work or home phone adds nothing: no phone
        // and fax "99" gives "null;99".
        String contactInfo1 = "";
        String contactInfo2 = "";
        // Clearing first makes a second tap rebuild the links rather than append labels after the
        // earlier result. The field then keeps the last built text for getSocialLinks.
        socialLinks = "";
        try {
            if (phone != null && !"".equals(phone)) {
                contactInfo1 = phone;
            } else {
                contactInfo1 = "null";
            }
            if (workPhone != null && !"".equals(workPhone)) {
                if (!"".equals(contactInfo1)) {
                    contactInfo1 = contactInfo1 + ";" + workPhone;
                } else {
                    contactInfo1 = contactInfo1 + ";null";
                }
            }
            if (homePhone != null && !"".equals(homePhone)) {
                if (!"".equals(contactInfo1)) {
                    contactInfo1 = contactInfo1 + ";" + homePhone;
                } else {
                    contactInfo1 = contactInfo1 + ";null";
                }
            }

            if (fax != null && !"".equals(fax)) {
                if (!"".equals(contactInfo1)) {
                    contactInfo1 = contactInfo1 + ";" + fax;
                } else {
                    contactInfo1 = contactInfo1 + ";null";
                }
            }

            // The address starts at the first part present, so an empty street leaves no leading
            // "; " separator.
            if (street != null && !"".equals(street)) {
                contactInfo2 = street;
            }
            if (city != null && !"".equals(city)) {
                if (!"".equals(contactInfo2)) {
                    contactInfo2 = contactInfo2 + "; " + city;
                } else {
                    contactInfo2 = city;
                }
            }
            if (zip != null && !"".equals(zip)) {
                if (!"".equals(contactInfo2)) {
                    contactInfo2 = contactInfo2 + "; " + zip;
                } else {
                    contactInfo2 = zip;
                }
            }
            if (state != null && !"".equals(state)) {
                if (!"".equals(contactInfo2)) {
                    contactInfo2 = contactInfo2 + "; " + state;
                } else {
                    contactInfo2 = state;
                }
            }
            if (country != null && !"".equals(country)) {
                if (!"".equals(contactInfo2)) {
                    contactInfo2 = contactInfo2 + "; " + country;
                } else {
                    contactInfo2 = country;
                }
            }
            // Lines always follow the order Facebook, Twitter, LinkedIn, Pinterest, whatever order
            // the setters ran in. Facebook "ann" and Pinterest "ann2" give "Facebook:
            // ann\nPinterest: ann2".
            if (facebook != null && !"".equals(facebook)) {
                if (!"".equals(socialLinks)) {
                    socialLinks = socialLinks + "\nFacebook: ";
                } else {
                    socialLinks = "Facebook: ";
                }
                socialLinks = socialLinks + facebook;
            }
            if (twitter != null && !"".equals(twitter)) {
                if (!"".equals(socialLinks)) {
                    socialLinks = socialLinks + "\nTwitter: ";
                } else {
                    socialLinks = "Twitter: ";
                }
                socialLinks = socialLinks + twitter;
            }
            if (linkedin != null && !"".equals(linkedin)) {
                if (!"".equals(socialLinks)) {
                    socialLinks = socialLinks + "\nLinkedIn: ";
                } else {
                    socialLinks = "LinkedIn: ";
                }
                socialLinks = socialLinks + linkedin;
            }
            if (pinterest != null && !"".equals(pinterest)) {
                if (!"".equals(socialLinks)) {
                    socialLinks = socialLinks + "\nPinterest: ";
                } else {
                    socialLinks = "Pinterest: ";
                }
                socialLinks = socialLinks + pinterest;
            }

            // Any exception thrown while building or saving is caught and only printed. The caller
            // gets no signal.
            // A missing first or last name is left out of the contact's name.
            ContactAction.saveContact(context, contactInfo1, toString(), contactInfo2,
                    email, website, companyName, socialLinks, companyTitle);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    public final String getFacebook() {
        return facebook;
    }

    public final String getTwitter() {
        return twitter;
    }

    public final String getLinkedin() {
        return linkedin;
    }

    public final String getPinterest() {
        return pinterest;
    }

    public final String getSocialLinks() {
        return socialLinks;
    }

    @Override
    protected final ContentType resolveType() {
        // The type is BIZ_CARD whatever the scanned text holds.
        return ContentType.BIZ_CARD;
    }

    @Override
    protected final String resolveCategory(Context context) {
        return context.getString(R.string.cct_biz_card);
    }

    @Override
    public final int getButtonCount() {
        return 1;
    }

    @Override
    public final String getButtonLabel(Context context, int i) {
        String buttonLabel = "";
        // Only one button is reported, yet every index, not just 0, gets the add-contact label.
        // This matches performAction, where any index saves the contact.
        switch (i) {
            case 0:
                buttonLabel = context.getString(R.string.button_add_contact);
                break;
            default:
                buttonLabel = context.getString(R.string.button_add_contact);
        }
        return buttonLabel;
    }

    @Override
    public final void performAction(Context context, int i) {
        // Any index runs addToContacts, so an out-of-range index still saves the card.
        switch (i) {
            case 0:
                addToContacts(context);
                break;
            default:
                addToContacts(context);
        }
    }

    @Override
    protected final void parse() {
        // The match is tested on a lowercased copy, but the cut uses the prefix length on rawText
        // itself, so the code keeps its original case. A 22-character prefix followed by "Ab12"
        // leaves code "Ab12". rawText must be non-null, and when no prefix matches, code keeps its
        // earlier value, which is null unless setCode ran.
        if (rawText.toLowerCase().startsWith("http://ct.torlelia.me/")) {
            code = rawText.substring("http://ct.torlelia.me/".length());

        } else if (rawText.toLowerCase().startsWith("ct.torlelia.me/")) {
            code = rawText.substring("ct.torlelia.me/".length());

        } else if (rawText.toLowerCase().startsWith("https://ct.torlelia.me/")) {
            code = rawText.substring("https://ct.torlelia.me/".length());

        }
    }

    @Override
    protected final String buildSummary(Context context) {
        // Name on the first line, then company title and company name each on their own line. Empty or null
        // parts are skipped. For example first "Ann", last "Lee", company name "Hi" gives "Ann Lee\nHi".
        // With no parts at all the result is "".
        String summary = "";

        if (firstName != null && !"".equals(firstName)) {
            summary = firstName;
        }

        if (lastName != null && !"".equals(lastName)) {
            if (summary != null && !"".equals(summary)) {
                summary = summary + " " + lastName;
            } else {
                summary = lastName;
            }
        }

        if (companyTitle != null && !"".equals(companyTitle)) {
            if (summary != null && !"".equals(summary)) {
                summary = summary + "\n" + companyTitle;
            } else {
                summary = companyTitle;
            }
        }

        if (companyName != null && !"".equals(companyName)) {
            if (summary != null && !"".equals(summary)) {
                summary = summary + "\n" + companyName;
            } else {
                summary = companyName;
            }
        }

        return summary;
    }

    /**
     * Gives exactly the text buildSummary gives; an edit to one body leaves the other unchanged.
     */
    @Override
    protected final String buildFullText(Context context) {
        String summary = "";

        if (firstName != null && !"".equals(firstName)) {
            summary = firstName;
        }

        if (lastName != null && !"".equals(lastName)) {
            if (summary != null && !"".equals(summary)) {
                summary = summary + " " + lastName;
            } else {
                summary = lastName;
            }
        }

        if (companyTitle != null && !"".equals(companyTitle)) {
            if (summary != null && !"".equals(summary)) {
                summary = summary + "\n" + companyTitle;
            } else {
                summary = companyTitle;
            }
        }

        if (companyName != null && !"".equals(companyName)) {
            if (summary != null && !"".equals(summary)) {
                summary = summary + "\n" + companyName;
            } else {
                summary = companyName;
            }
        }

        return summary;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setCreatedDate(Date date) {
        this.createdDate = date;
    }

    public final void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public final void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public final void setCompanyTitle(String companyTitle) {
        this.companyTitle = companyTitle;
    }

    public final void setPhone(String phone) {
        this.phone = phone;
    }

    public final void setWorkPhone(String workPhone) {
        this.workPhone = workPhone;
    }

    public final void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public final void setFax(String fax) {
        this.fax = fax;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final void setWebsite(String website) {
        this.website = website;
    }

    public final void setStreet(String street) {
        this.street = street;
    }

    public final void setCity(String city) {
        this.city = city;
    }

    public final void setZip(String zip) {
        this.zip = zip;
    }

    public final void setState(String state) {
        this.state = state;
    }

    public final void setCountry(String country) {
        this.country = country;
    }

    public final void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public final String getFirstName() {
        return firstName;
    }

    public final String getLastName() {
        return lastName;
    }

    public final String getCompanyTitle() {
        return companyTitle;
    }

    public final String getPhone() {
        return phone;
    }

    public final String getWorkPhone() {
        return workPhone;
    }

    public final String getHomePhone() {
        return homePhone;
    }

    public final String getFax() {
        return fax;
    }

    public final String getEmail() {
        return email;
    }

    public final String getWebsite() {
        return website;
    }

    public final String getStreet() {
        return street;
    }

    public final String getCity() {
        return city;
    }

    public final String getZip() {
        return zip;
    }

    public final String getState() {
        return state;
    }

    public final String getCountry() {
        return country;
    }

    public final String getCompanyName() {
        return companyName;
    }

    public final long getId() {
        return id;
    }

    public final String getCode() {
        return code;
    }

    /**
     * parse overwrites a value set here only when rawText starts with one of its prefixes.
     */
    public final void setCode(String code) {
        this.code = code;
    }

    /**
     * True only when firstName is present. A card with just a last name returns false even though
     * toString then yields that last name.
     */
    public final boolean hasName() {
        if (firstName != null && !"".equals(firstName)) {
            return true;
        }
        return false;
    }

    public final long getUserId() {
        return userId;
    }

    public final void setUserId(long userId) {
        this.userId = userId;
    }

    public final long getCreatedBy() {
        return createdBy;
    }

    public final void setCreatedBy(long createdBy) {
        this.createdBy = createdBy;
    }

    public final long getCreatedFor() {
        return createdFor;
    }

    public final void setCreatedFor(long createdFor) {
        this.createdFor = createdFor;
    }

    public final Date getCreatedDate() {
        return createdDate;
    }

    public final Date getUpdatedDate() {
        return updatedDate;
    }

    public final void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public final void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public final void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public final void setLinkedin(String linkedin) {
        this.linkedin = linkedin;
    }

    public final void setPinterest(String pinterest) {
        this.pinterest = pinterest;
    }

    /**
     * A value set here is replaced the next time addToContacts runs, because it clears the field
     * before rebuilding it.
     */
    public final void setSocialLinks(String socialLinks) {
        this.socialLinks = socialLinks;
    }

    /**
     * Gives the name passed to saveContact. "Ann" and "Lee" give "Ann Lee", "Ann" alone gives
     * "Ann", and "Lee" alone gives "Lee". It returns "" when the last name is null or "" and there
     * is no first name.
     */
    public final String toString() {
        String nameString = "";

        if (firstName != null && !"".equals(firstName)) {
            nameString = firstName;
            if (lastName != null && !"".equals(lastName)) {
                nameString += " " + lastName;
            }
        } else {
            nameString = lastName != null ? lastName : "";
        }
        return nameString;
    }
}
