/*
 * Destinations that CouponSharer.share can send a coupon to.
 */
package com.torlelia.barcode.coupon;

public enum ShareTarget {

	FACEBOOK,
	MAIL,
	TWITTER
}
