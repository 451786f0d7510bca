/*
 * Lists the two channels a business card can be shared on.
 */
package com.torlelia.barcode.bizcard;

/**
 * Where a business card can be sent. BizCardSharing switches on each value.
 */
public enum SharingChannel {

	MAIL,
	SMS
}
