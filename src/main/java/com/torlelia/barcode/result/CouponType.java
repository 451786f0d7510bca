/*
 * Maps the two coupon kinds to the integer codes 1 and 2 and back.
 */
package com.torlelia.barcode.result;

/**
 * Coupon type
 * 
 */
public enum CouponType {

    IN_STORE(1),  ONLINE(2);

    private int value;

    private CouponType(int value) {
        this.value = value;
    }

    /**
     * Reverses getValue; any other number, such as 0 or 3, returns null.
     */
    public static CouponType fromValue(int value) {
        CouponType couponType = null;

        switch (value) {
            case 1:
                couponType = IN_STORE;
                break;
            case 2:
                couponType = ONLINE;
                break;
        }
        return couponType;
    }

    public final int getValue() {
        return this.value;
    }
}
