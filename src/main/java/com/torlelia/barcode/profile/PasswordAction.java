/*
 * Two-constant enum with no fields or methods.
 */
package com.torlelia.barcode.profile;

public enum PasswordAction {
    CHANGE_PASSWORD,
    FORGOT_PASSWORD
}
