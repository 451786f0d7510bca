/*
 * Chooses which Graph API call a FacebookProcessor makes: profile fields or profile picture.
 */
package com.torlelia.barcode.profile;

public enum FacebookRequestType {
    PROFILE_DATA,
    PROFILE_IMAGE
}
