/*
 * Describes a coupon reached through a scanned link. parse cuts the code from one of three
 * prefixes, copies it into couponCode and derives couponType from its first letter. Every other
 * detail, from barcode and texts to dates, ids, limits and redemption flags, arrives only through
 * setters. The single button opens url when one is present, and isExpired compares expiryDate with
 * the current time.
 */
package com.torlelia.barcode.result;

import android.content.Context;

import com.google.zxing.BarcodeFormat;
import com.torlelia.barcode.R;
import com.torlelia.barcode.actions.UrlLauncher;

import java.util.Date;

/**
 * Coupon Content
 *
 */
public final class CouponResult extends ParsedResult {
    // zxing has no "no barcode" value; coupons never carry MaxiCode, so it stands in for one.
    public static final BarcodeFormat NO_BARCODE = BarcodeFormat.MAXICODE;
    private BarcodeFormat barcode;
    private String code,  imageUrl,  barcodeValue,  description,  terms,  location;
    private String titleText,  promoCode,  discount,  url;
    /**
     * Both ids stay -1 until their setters run, unlike the other long fields, which start at 0.
     */
    private long offerId = -1L;
    private long storeId = -1L;
    private long couponLimit;
    private Date expiryDate;
    private Date modifyDate;
    private Date creationDate;
    private long couponId;
    private long customerId;
    private Date redeemedDate;
    private boolean valid;
    /**
     * Both flags start false, valid by Java default, and change only through setValid and
     * setRedeemed. isExpired does not consult them.
     */
    private boolean redeemed = false;
    private String couponCode;
    private CouponType couponType;

    public CouponResult(Context context, long id, Date date, String text,
            String subtitle, String title, String latitude, String longitude) {
        super(context, id, date, text, subtitle, title, latitude, longitude);
    }

    public CouponResult(Context context, Date date, String text, String format) {
        super(context, date, text, format);
    }

    public final BarcodeFormat getBarcode() {
        return barcode;
    }

    public final long getOfferId() {
        return offerId;
    }

    public final long getStoreId() {
        return storeId;
    }

    public final String getPromoCode() {
        return promoCode;
    }

    /**
     * Returns true only when a date is set, is not the zero instant and lies before now. A null
     * date or new Date(0) returns false, while an expiry one second in the past returns true.
     */
    public final boolean isExpired() {
        if (expiryDate != null && expiryDate.getTime() != 0 && expiryDate.before(new Date())) {
            return true;
        }
        return false;
    }

    public final boolean isRedeemed() {
        return redeemed;
    }

    @Override
    protected final ContentType resolveType() {
        return ContentType.COUPON;
    }

    @Override
    protected final String resolveCategory(Context context) {
        return context.getString(R.string.cct_coupon);
    }

    @Override
    public final int getButtonCount() {
        return 1;
    }

    @Override
    public final String getButtonLabel(Context context, int i) {
        // Every index gets the url itself as its label, which is null when setUrl never ran.
        return url;
    }

    @Override
    public final void performAction(Context context, int i) {
        // The index is ignored, and a null or empty url does nothing.
        if (url != null && !"".equals(url)) {
            UrlLauncher.openUrl(context, url);
        }
    }

    @Override
    protected final void parse() {
        // The match is case-insensitive, but the substring keeps rawText's case. With no matching
        // prefix, code keeps its earlier value.
        if (rawText.toLowerCase().startsWith("http://c.torlelia.me/")) {
            code = rawText.substring("http://c.torlelia.me/".length());
        } else if (rawText.toLowerCase().startsWith("c.torlelia.me/")) {
            code = rawText.substring("c.torlelia.me/".length());
        } else if (rawText.toLowerCase().startsWith("https://c.torlelia.me/")) {
            code = rawText.substring("https://c.torlelia.me/".length());
        }

        // couponCode starts as a copy of code; setCouponCode can later make the two differ. code
        // must be non-null for the tests below. Only a lowercase first letter 'i' or 'o' sets
        // couponType, so "i12" gives IN_STORE while "I12" leaves the type as it was, null unless
        // setCouponType ran.
        couponCode = code;

        // the first letter of the code tells the coupon type
        if (code.startsWith("i")) {
            couponType = CouponType.IN_STORE;
        }

        if (code.startsWith("o")) {
            couponType = CouponType.ONLINE;
        }

    }

    @Override
    protected final String buildSummary(Context context) {
        // No text is built from the coupon's fields; both builders return null.
        return null;
    }

    @Override
    protected final String buildFullText(Context context) {
        return null;
    }

    public final String getCode() {
        return code;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    public final String getBarcodeValue() {
        return barcodeValue;
    }

    public final String getDescription() {
        return description;
    }

    public final String getTerms() {
        return terms;
    }

    public final String getLocation() {
        return location;
    }

    public final String getTitleText() {
        return titleText;
    }

    public final String getDiscount() {
        return discount;
    }

    public final String getUrl() {
        return url;
    }

    public final Date getExpiryDate() {
        return expiryDate;
    }

    public final Date getModifyDate() {
        return modifyDate;
    }

    public final Date getCreationDate() {
        return creationDate;
    }

    public final long getCouponId() {
        return couponId;
    }

    public final long getCustomerId() {
        return customerId;
    }

    public final long getCouponLimit() {
        return couponLimit;
    }

    public final Date getRedeemedDate() {
        return redeemedDate;
    }

    public final boolean isValid() {
        return valid;
    }

    public final String getCouponCode() {
        return couponCode;
    }

    public final CouponType getCouponType() {
        return couponType;
    }

    public final void setOfferId(long offerId) {
        this.offerId = offerId;
    }

    public final void setStoreId(long storeId) {
        this.storeId = storeId;
    }

    public final void setBarcode(BarcodeFormat barcode) {
        this.barcode = barcode;
    }

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public final void setBarcodeValue(String barcodeValue) {
        this.barcodeValue = barcodeValue;
    }

    public final void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setTerms(String terms) {
        this.terms = terms;
    }

    public final void setLocation(String location) {
        this.location = location;
    }

    public final void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public final void setDiscount(String discount) {
        this.discount = discount;
    }

    public final void setRedeemed(boolean redeemed) {
        this.redeemed = redeemed;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setValid(boolean valid) {
        this.valid = valid;
    }

    public final void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }

    public final void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public final void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public final void setCouponId(long couponId) {
        this.couponId = couponId;
    }

    public final void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public final void setCouponLimit(long couponLimit) {
        this.couponLimit = couponLimit;
    }

    public final void setRedeemedDate(Date redeemedDate) {
        this.redeemedDate = redeemedDate;
    }

    public final void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public final void setCouponType(CouponType couponType) {
        this.couponType = couponType;
    }

}
