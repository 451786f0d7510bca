/*
 * Chooses which request a LoginProcessor makes: password login, provider login, or picture
 * download.
 */
package com.torlelia.barcode.profile;

public enum LoginType {
    TORLELIA_LOGIN,
    PROVIDER_LOGIN,
    GET_PICTURE
}
