/*
 * Social providers a profile can be linked to, each carrying the name that SignUpProcessor sends
 * for it.
 */
package com.torlelia.barcode.profile;

public enum SocialProvider {
    FACEBOOK("Facebook"),
    GOOGLE("Google"),
    TWITTER("Twitter");

    private final String name;

    SocialProvider(String name) {
        this.name = name;
    }

    /** The provider's name as the profile service takes it. */
    public String getName() {
        return name;
    }
}
