/*
 * Six-constant enum with no fields or methods.
 */
package com.torlelia.barcode.profile;

public enum SignUpOperation {
    USER_EXISTS,
    GET_COUNTRIES,
    SIGN_UP,
    UPLOAD_OPTIONAL_DATA,
    UPLOAD_PICTURE,
    UPLOAD_PROVIDER_ID
}
