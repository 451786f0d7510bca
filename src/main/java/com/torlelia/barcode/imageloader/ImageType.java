/*
 * Selects how ImageLoader shows an image: CONTACT images are cropped to a circle and use an avatar
 * placeholder, while PLAIN ones are shown as they are.
 */
package com.torlelia.barcode.imageloader;

public enum ImageType {
    PLAIN,
    CONTACT
}
