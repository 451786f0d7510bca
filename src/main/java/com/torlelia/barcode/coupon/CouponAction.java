/*
 * Enumerates four coupon operations, from checking for an update to redeeming.
 */
package com.torlelia.barcode.coupon;

public enum CouponAction {
	CHECK_FOR_UPDATE,
	UPDATE_COUPON,
	CREATE_COUPON,
	REDEEM_COUPON
}
