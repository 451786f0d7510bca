package com.torlelia.barcode.profile;

public enum SocialProvider {
    FACEBOOK,
    GOOGLE,
    TWITTER
}
