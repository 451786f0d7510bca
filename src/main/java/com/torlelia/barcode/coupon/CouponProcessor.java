/*
 * Sends one request to the coupon service for one CouponResult and records the outcome in three
 * flags. The constructor fixes the action, picks its endpoint in selectUrl and creates the
 * ApiRequest. onResult then adds that action's parameters, calls the service, reads the answer and
 * writes any returned data into the coupon in place. Callers run execute() and then read the
 * getters, as RedeemCouponTask does; the flags are never reset, so each instance serves one call.
 */
package com.torlelia.barcode.coupon;

import com.torlelia.barcode.ApiRequest;
import com.torlelia.barcode.ApiTask;
import com.torlelia.barcode.HttpMethod;
import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.profile.ProfileData;
import com.torlelia.barcode.profile.ProfileSession;
import com.torlelia.barcode.result.CodeFactory;
import com.torlelia.barcode.result.CouponResult;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls the coupon web service for one coupon. The coupon is identified by its code (the path
 * after c.torlelia.me/). execute() runs on the calling thread, so the getters can be read on the
 * next line.
 */
public final class CouponProcessor extends ApiTask {
	
	/**
	 * Fixed by the constructor; it selects both the endpoint in selectUrl and the branch taken in
	 * onResult.
	 */
	private CouponAction action;
	
	/**
	 * Shared with the caller: UPDATE_COUPON and CREATE_COUPON write into it, so the caller sees
	 * the new details or ids on the same object.
	 */
	private CouponResult coupon;
	
	/** only needed to find the logged in user when the session has no profile */
	private DbManager couponDao;
	
	/** true when the local copy of the coupon is still current */
	private boolean valid = false;
	
	/** true when the call did its job (coupon filled, created or redeemed) */
	private boolean succeeded = false;
	
	/** true when the service does not know the coupon (any more) */
	private boolean notFound = false;
	
	private String checkForUpdateUrl = "http://coupon-service.example/api/coupon/checkForUpdate/";
	private String getCouponUrl = "http://coupon-service.example/api/coupon/getCoupon/";
	private String createCouponUrl = "http://coupon-service.example/api/coupon/createCoupon/";
	private String redeemCouponUrl = "http://coupon-service.example/api/coupon/redeemCoupon/";
	
	/**
	 * Without a DbManager, getUserId can only use the session profile and otherwise sends "0".
	 */
	public CouponProcessor(CouponAction action, CouponResult coupon) {
		this(action, coupon, null);
	}
	
	public CouponProcessor(CouponAction action, CouponResult coupon, DbManager couponDao) {
		this.action = action;
		this.coupon = coupon;
		this.couponDao = couponDao;
		
		selectUrl();
	}
	
	private void selectUrl() {
		switch (action) {
			case CHECK_FOR_UPDATE:
				apiUrl = checkForUpdateUrl;
				break;
			case UPDATE_COUPON:
				apiUrl = getCouponUrl;
				break;
			case CREATE_COUPON:
				apiUrl = createCouponUrl;
				break;
			case REDEEM_COUPON:
				apiUrl = redeemCouponUrl;
				break;
		}
		
		request = new ApiRequest(apiUrl);
	}
	
	@Override
	protected final String getUrl() {
		return apiUrl;
	}
	
	/**
	 * An empty body, "0" or "-1" (with or without a trailing newline) means the service has
	 * nothing for this coupon.
	 */
	private static boolean isEmptyResponse(String response) {
		// Comparisons are exact: " 0" or "0\r\n" count as content, while "0\n" counts as empty.
		return response == null || response.length() == 0 || response.equals("0") || response.equals("0\n") ||
				response.equals("-1") || response.equals("-1\n");
	}
	
	/**
	 * User id priority: the live session profile, then the stored login user, else "0". An empty
	 * session id also becomes "0".
	 */
	private String getUserId() {
		String userId = "0";
		if (ProfileSession.getInstance().getProfile() != null) {
			userId = ProfileSession.getInstance().getProfile().getId();
			// Once a session profile exists, couponDao is never consulted, even when this id is
			// null or empty.
			if (userId == null || "".equals(userId)) {
				userId = "0";
			}
		} else if (couponDao != null) {
			ProfileData profileData = couponDao.getLoginUser();
			if (profileData != null && profileData.getId() != null) {
				userId = profileData.getId();
			}
		}
		return userId;
	}
	
	@Override
	protected final void onResult() {
		// Only UnsupportedEncodingException and JSONException are caught; they are printed and
		// leave the flags as they were.
		try {
			String response;
			switch (action) {
				case CHECK_FOR_UPDATE:
					request.addParameter("hash", coupon.getCode());
					request.addParameter("coupon_limit", String.valueOf(coupon.getCouponLimit()));
					response = call(HttpMethod.GET);
					
					// "1" means the version held locally is still the current one
					valid = response != null && "1".equals(response.trim());
					break;
					
				case UPDATE_COUPON:
					request.addParameter("hash", coupon.getCode());
					response = call(HttpMethod.GET);
					
					// && binds tighter than ||, so a 404 alone means not found, while an empty
					// body counts only with status 200. Example: status 500 with body "0" reaches
					// new JSONObject("0"), which throws JSONException, so both flags stay false.
					if (request.getStatusCode() == 404 || request.getStatusCode() == 200 && isEmptyResponse(response)) {
						notFound = true;
					} else if (response != null) {
						// fills the coupon with the details sent by the service
						succeeded = CodeFactory.parseCoupon(new JSONObject(response), coupon);
					}
					break;
					
				case CREATE_COUPON:
					request.addParameter("hash", coupon.getCode());
					request.addParameter("id_user", getUserId());
					response = call(HttpMethod.POST);
					
					if (isEmptyResponse(response)) {
						// Leaving early keeps succeeded false and the coupon unchanged.
						return;
					}
					
					// the service answers with the ids of the offer and the store it was
					// registered for; the redeem button needs the offer id
					JSONObject obj = new JSONObject(response);
					// isNull is true for a missing key and for a JSON null, so either id may be
					// absent and succeeded is still set. A JSONException from getLong after
					// setOfferId leaves the offer id stored while succeeded stays false.
					if (!obj.isNull("coupon_create_id")) {
						coupon.setOfferId(obj.getLong("coupon_create_id"));
					}
					if (!obj.isNull("coupon_user_id")) {
						coupon.setStoreId(obj.getLong("coupon_user_id"));
					}
					succeeded = true;
					break;
					
				case REDEEM_COUPON:
					request.addParameter("hash", coupon.getCode());
					// Sends whatever offer id the coupon holds, such as the one CREATE_COUPON
					// stored.
					request.addParameter("offer_id", String.valueOf(coupon.getOfferId()));
					request.addParameter("id_user", getUserId());
					// Any non-empty body counts as success and the status code is not checked: "1"
					// succeeds, "-1\n" fails.
					succeeded = !isEmptyResponse(call(HttpMethod.POST));
					break;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only CHECK_FOR_UPDATE writes this flag.
	 */
	public final boolean getValid() {
		return valid;
	}
	
	public final boolean getSucceeded() {
		return succeeded;
	}
	
	/**
	 * Only UPDATE_COUPON sets this flag.
	 */
	public final boolean getNotFound() {
		return notFound;
	}
}
