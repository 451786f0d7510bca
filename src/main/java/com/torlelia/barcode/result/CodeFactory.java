/*
 * Turns scanned or stored barcode content into ParsedResult objects and fills coupon and
 * business-card results from JSON. The three create methods each pick one result class.
 * createContent uses a ContentType the caller already has. The other two run detectType on content
 * they first trim and clean of a doubled URL scheme. parseCoupon and parseBizCard copy each
 * non-null JSON field into a result object the caller passes in and skip fields that fail to read;
 * they return false only when "id" is present but unreadable.
 */
package com.torlelia.barcode.result;

import android.content.Context;
import android.util.Log;

import com.google.zxing.BarcodeFormat;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and keeps no fields, so no state carries over between calls.
 */
public final class CodeFactory {
	/**
	 * Writes into the given result rather than building a new one, so a field that is absent or
	 * null in the JSON keeps whatever value result already had. Every path that returns true also
	 * sets the barcode value and barcode. Only an unreadable "id" returns false.
	 */
	public final static boolean parseCoupon(JSONObject couponJson, CouponResult result){
		boolean success = false;
		
		// The do/while(false) runs once and gives the method a single exit: each break jumps
		// straight to the return with success as set so far.
		do{
			//couponId
			if(!couponJson.isNull("id")){
				try{
					result.setCouponId(couponJson.getLong("id"));
				} catch (JSONException e) {
					e.printStackTrace();
					// Only a failed id read stops parsing; every later field is left untouched and
					// false is returned.
					break;
				}
			}			
			
			//customerId
			if(!couponJson.isNull("id_customer")){
				try{
					// A failed customer id only prints the trace and parsing goes on, unlike the
					// id above.
					result.setCustomerId(couponJson.getLong("id_customer"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}			
			
			//creationDate
			if(!couponJson.isNull("creation_date")){
				try{
					// The JSON holds seconds and Date wants milliseconds, so 1500000000 becomes
					// 1500000000000; getLong returns a long, so the product is taken in long
					// arithmetic.
					result.setCreationDate(new Date(couponJson.getLong("creation_date") * 1000));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}	
			
			//expire
			if(!couponJson.isNull("expire_date")){
				try{
					result.setExpiryDate(new Date(couponJson.getLong("expire_date") * 1000));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}	
			
			//modifyDate
			if(!couponJson.isNull("modify_date")){
				try{
					result.setModifyDate(new Date(couponJson.getLong("modify_date") * 1000));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			//couponLimit
			if(!couponJson.isNull("coupon_limit")){
				try{
					result.setCouponLimit(couponJson.getLong("coupon_limit"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			//couponCode
			if(!couponJson.isNull("coupon_hash")){
				try{
					result.setCouponCode(couponJson.getString("coupon_hash"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}	
			
			//isValid
			if(!couponJson.isNull("active")){
				try{
					// Only 0 and 1 change validity. Any other number leaves the flag as it was,
					// and a non-numeric value goes to the catch.
					if (couponJson.getInt("active")==1) result.setValid(true);
					if (couponJson.getInt("active")==0) result.setValid(false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			//imageUrl
			if(!couponJson.isNull("image_url")){
				try{
					result.setImageUrl(couponJson.getString("image_url"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			//titleText
			if(!couponJson.isNull("text_title")){
				try{
					result.setTitleText(couponJson.getString("text_title"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			//description
			if(!couponJson.isNull("text_description")){
				try{
					result.setDescription(couponJson.getString("text_description"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			//discount
			if(!couponJson.isNull("text_discount")){
				try{
					result.setDiscount(couponJson.getString("text_discount"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			//url
			if(!couponJson.isNull("text_url")){
				try{
					result.setUrl(couponJson.getString("text_url"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			//promoCode
			if(!couponJson.isNull("text_promocode")){
				try{
					result.setPromoCode(couponJson.getString("text_promocode"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			//terms
			if(!couponJson.isNull("text_terms")){
				try{
					result.setTerms(couponJson.getString("text_terms"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			//location
			if(!couponJson.isNull("text_location")){
				try{
					result.setLocation(couponJson.getString("text_location"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			
			//Barcode
			if(!couponJson.isNull("barcode_type")){
				try{
					// Type 0 sets an empty barcode value and NO_BARCODE, then leaves the loop
					// before "barcode" is looked at.
					if(couponJson.getInt("barcode_type") == 0){
						result.setBarcodeValue("");
						result.setBarcode(CouponResult.NO_BARCODE);
						success = true;
						break;
					}
					
					// For any non-zero type the barcode value comes from "barcode". Without it, both
					// the barcode value and the barcode are cleared.
					if(!couponJson.isNull("barcode")){
						result.setBarcodeValue(couponJson.getString("barcode"));
					}else{
						result.setBarcodeValue("");
						result.setBarcode(null);
						success = true;
						break;
					}
					
					// Reached only when "barcode" is present. A barcode_type of 1 stores that
					// value with BarcodeFormat.EAN_13 and ends parsing.
					if(couponJson.getInt("barcode_type") == 1){
						result.setBarcode(BarcodeFormat.EAN_13);
						success = true;
						break;
					}
					
					// Any type other than 0, 1 or 2 keeps the barcode value but does not call
					// setBarcode.
					if(couponJson.getInt("barcode_type") == 2){
						result.setBarcode(BarcodeFormat.UPC_A);
					}
					success = true;
					break;
				} catch (JSONException e) {
					// An unreadable type or barcode falls through to the reset below. A barcode value
					// already set from "barcode" is then overwritten with "".
					e.printStackTrace();
				}
			}
			
			// no barcode given, or it could not be read
			result.setBarcodeValue("");
			result.setBarcode(null);
			// The barcode section being missing or broken still counts as a successful parse.
			success = true;
		}while(false);

		return success;
	}	
	
	
	/**
	 * Same single-pass shape as parseCoupon, but errors go to the Android log under the tag
	 * CodeFactory instead of a stack trace, and no barcode handling follows the fields. Returns
	 * false only if "id" is present and cannot be read as a long. Every other unreadable field is
	 * logged and skipped, leaving its earlier value in result.
	 */
	public final static boolean parseBizCard(JSONObject cardJson, BizCardResult result){
		boolean success = false;
		
		do{
			//db id
			if(!cardJson.isNull("id")){
				try{
					result.setId(cardJson.getLong("id"));
				} catch (JSONException e) {
					Log.e("CodeFactory",e.toString());
					// Leaving here skips every later field, starting with the hash.
					break;
				}
			}
			
			//hash code
			if(!cardJson.isNull("hash")){
				try{
					result.setCode(cardJson.getString("hash"));
				} catch (JSONException e) {
					Log.e("CodeFactory",e.toString());
				}
			}
			
			//userId
			if(!cardJson.isNull("idUser")){
				try{
					result.setUserId(cardJson.getLong("idUser"));
				} catch (JSONException e) {
					Log.e("CodeFactory",e.toString());
				}
			}		
			
			//createdBy
			if(!cardJson.isNull("createdBy")){
				try{
					result.setCreatedBy(cardJson.getLong("createdBy"));
				} catch (JSONException e) {
					Log.e("CodeFactory",e.toString());
				}
			}		
			
			//createdFor
			if(!cardJson.isNull("createdFor")){
				try{
					result.setCreatedFor(cardJson.getLong("createdFor"));
				} catch (JSONException e) {
					Log.e("CodeFactory",e.toString());
				}
			}		
			
			//created Date
			if(!cardJson.isNull("createdDate")){
				try{
					// createdDate and editedDate hold seconds since the epoch and are scaled by
					// 1000 to milliseconds, as in parseCoupon.
					result.setCreatedDate(new Date(cardJson.getLong("createdDate")*1000));
				} catch (JSONException e) {
					Log.e("CodeFactory",e.toString());
				}
				
			}
			
			//updated Date
			if(!cardJson.isNull("editedDate")){
				try{
					result.setUpdatedDate(new Date(cardJson.getLong("editedDate")*1000));
				} catch (JSONException e) {
					Log.e("CodeFactory",e.toString());
				}
			}
			
			//firstName
			if(!cardJson.isNull("firstName")){
				try{
					result.setFirstName(cardJson.getString("firstName"));
				} catch (JSONException e) {
					Log.e("CodeFactory",e.toString());
				}
			}
			
			//lastName
			if(!cardJson.isNull("lastName")){
				try{
					result.setLastName(cardJson.getString("lastName"));
				} catch (JSONException e) {
					Log.e("CodeFactory",e.toString());
				}
			}	
			
			//phone
			if(!cardJson.isNull("phone1")){
				try{
					// The numbered phone keys map in order: phone1 to phone, phone2 to work phone,
					// phone3 to home phone, phone4 to fax.
					result.setPhone(cardJson.getString("phone1"));
				} catch (JSONException e) {
					Log.e("CodeFactory",e.toString());
				}
			}
			
			//work phone
			if(!cardJson.isNull("phone2")){
				try{
					result.setWorkPhone(cardJson.getString("phone2"));
				} catch (JSONException e) {
					Log.e("CodeFactory",e.toString());
				}
			}		
			
			//home phone
			if(!cardJson.isNull("phone3")){
				try{
					result.setHomePhone(cardJson.getString("phone3"));
				} catch (JSONException e) {
					Log.e("CodeFactory",e.toString());
				}
			}	
			
			//fax
			if(!cardJson.isNull("phone4")){
				try{
					result.setFax(cardJson.getString("phone4"));
				} catch (JSONException e) {
					Log.e("CodeFactory",e.toString());
				}
			}	
			
			//email
			if(!cardJson.isNull("email")){
				try{
					result.setEmail(cardJson.getString("email"));
				} catch (JSONException e) {
					Log.e("CodeFactory",e.toString());
				}
			}	
			
			//website
			if(!cardJson.isNull("website")){
				try{
					result.setWebsite(cardJson.getString("website"));
				} catch (JSONException e) {
					Log.e("CodeFactory",e.toString());
				}
			}	
			
			//companyTitle
			if(!cardJson.isNull("companyTitle")){
				try{
					result.setCompanyTitle(cardJson.getString("companyTitle"));
				} catch (JSONException e) {
					Log.e("CodeFactory",e.toString());
				}
			}
			
			//companyName
			if(!cardJson.isNull("companyName")){
				try{
					result.setCompanyName(cardJson.getString("companyName"));
				} catch (JSONException e) {
					Log.e("CodeFactory",e.toString());
				}
			}
			
			//street
			if(!cardJson.isNull("street")){
				try{
					result.setStreet(cardJson.getString("street"));
				} catch (JSONException e) {
					Log.e("CodeFactory",e.toString());
				}
			}	
			
			//city
			if(!cardJson.isNull("city")){
				try{
					result.setCity(cardJson.getString("city"));
				} catch (JSONException e) {
					Log.e("CodeFactory",e.toString());
				}
			}	
			
			//state
			if(!cardJson.isNull("state")){
				try{
					result.setState(cardJson.getString("state"));
				} catch (JSONException e) {
					Log.e("CodeFactory",e.toString());
				}
			}	
			
			//zip
			if(!cardJson.isNull("zip")){
				try{
					result.setZip(cardJson.getString("zip"));
				} catch (JSONException e) {
					Log.e("CodeFactory",e.toString());
				}
			}	
			
			//country
			if(!cardJson.isNull("country")){
				try{
					result.setCountry(cardJson.getString("country"));
				} catch (JSONException e) {
					Log.e("CodeFactory",e.toString());
				}
			}	
			
			//imageUrl
			if(!cardJson.isNull("imageUrl")){
				try{
					result.setImageUrl(cardJson.getString("imageUrl"));
				} catch (JSONException e) {
					Log.e("CodeFactory",e.toString());
				}
			}	
			
			//facebook
			if(!cardJson.isNull("socialFacebook")){
				try{
					result.setFacebook(cardJson.getString("socialFacebook"));
				} catch (JSONException e) {
					Log.e("CodeFactory",e.toString());
				}
			}
			
			//twitter
			if(!cardJson.isNull("socialTwitter")){
				try{
					result.setTwitter(cardJson.getString("socialTwitter"));
				} catch (JSONException e) {
					Log.e("CodeFactory",e.toString());
				}
			}

			//linkedin
			if(!cardJson.isNull("socialLinkedIn")){
				try{
					result.setLinkedin(cardJson.getString("socialLinkedIn"));
				} catch (JSONException e) {
					Log.e("CodeFactory",e.toString());
				}
			}

			//pinterest
			if(!cardJson.isNull("socialPinterest")){
				try{
					result.setPinterest(cardJson.getString("socialPinterest"));
				} catch (JSONException e) {
					Log.e("CodeFactory",e.toString());
				}
			}			
			// Reached after the last field whatever single reads failed, so true does not mean
			// every field was read.
			success = true;
		}while(false);

		return success;
	}	
	
	/**
	 * Builds a result from stored fields when the type is already known, with no look at the
	 * content. Each branch passes the same arguments in the same order, with title after subtitle
	 * in the constructor calls. TEXT, PLAIN_CONTACT and any other value without its own case
	 * produce a TextCard. A null type makes the switch throw NullPointerException.
	 */
	public static ParsedResult createContent(Context context, long id, String title, ContentType type, Date date, String content, String subtitle, String latitude, String longitude) {
		ParsedResult fetchedResult;
		
		switch (type){
				case BIZ_CARD:{
					fetchedResult = new BizCardResult(context, id, date, content, subtitle, title, latitude, longitude);
					break;
				}
				case COUPON:{
					fetchedResult = new CouponResult(context, id, date, content, subtitle, title, latitude, longitude);
					break;
				}
				case EMAIL:{
					fetchedResult = new EmailResult(context, id, date, content, subtitle, title, latitude, longitude);
					break;
				}
				case EVENT: {
					fetchedResult = new CalendarResult(context, id, date, content, subtitle, title, latitude, longitude);
					break;
				}
				case GEO:{
					fetchedResult = new GeoResult(context, id, date, content, subtitle, title, latitude, longitude);
					break;
				}
				case ME_CARD:{
					fetchedResult = new ContactCard(context, id, date, content, subtitle, title, latitude, longitude);
					break;
				}
				case PHONE:{
					fetchedResult = new PhoneCard(context, id, date, content, subtitle, title, latitude, longitude);
					break;
				}
				case SCANVENGER:{
					fetchedResult =  new ScanvengerCard(context, id, date, content, subtitle, title, latitude, longitude);
					break;
				}
				case SMS:{
					fetchedResult = new SmsCard(context, id, date, content, subtitle, title, latitude, longitude);
					break;
				}
				case TICKET:{
					fetchedResult = new TicketCard(context, id, date, content, subtitle, title, latitude, longitude);
					break;
				}
				case V_CARD:{
					fetchedResult = new VCardContent(context, id, date, content, subtitle, title, latitude, longitude);
					break;
				}
				case WI_FI:{
					fetchedResult = new WifiContent(context, id, date, content, subtitle, title, latitude, longitude);
					break;
				}
				case URL:{
					fetchedResult = new UrlCard(context, id, date, content, subtitle, title, latitude, longitude);
					break;
				}				
				case TEXT:
				default:{
					fetchedResult = new TextCard(context, id, date, content, subtitle, title, latitude, longitude);
				}
		} 
		
		// Every case, including default, assigns fetchedResult, so the result is never null.
		return fetchedResult;
	}

	/**
	 * Rebuilds a result from raw stored content by detecting its type again. The four-argument
	 * constructors take only time, content and name, so the remaining stored values are applied
	 * through setters afterwards. timestamp is in milliseconds and becomes the Date, while id goes
	 * to setTimestamp. name and content must be non-null, or replace and trim throw.
	 */
	public static ParsedResult createContentFromRaw(Context context, long id, String name, String content, String label, long timestamp, String latitude, String longitude) {
		ParsedResult fetchedResult;
		
		// parse input
		Date time = new Date(timestamp);
		// Underscores are removed outright, so QR_CODE becomes QRCODE, unlike
		// createContentFromResult, which turns them into spaces.
		name = name.replace("_", "");
		content = content.trim();
		content = content.replaceFirst("http://http://", "http://");
		content = content.replaceFirst("https://https://", "https://");
		content = content.replaceFirst("http://https://", "https://");
		content = content.replaceFirst("https://http://", "http://");
		
		// The type comes only from the cleaned content; the name plays no part in it.
		switch (detectType(content)){
			case BIZ_CARD:{
				fetchedResult = new BizCardResult(context, time, content, name);
				break;
			}
			case COUPON:{
				fetchedResult = new CouponResult(context, time, content, name);
				break;
			}
			case EMAIL:{
				fetchedResult = new EmailResult(context, time, content, name);
				break;
			}
			case EVENT: {
				fetchedResult = new CalendarResult(context, time, content, name);
				break;
			}
			case GEO:{
				fetchedResult = new GeoResult(context, time, content, name);
				break;
			}
			case ME_CARD:{
				fetchedResult = new ContactCard(context, time, content, name);
				break;
			}
			case PHONE:{
				fetchedResult = new PhoneCard(context, time, content, name);
				break;
			}
			case SCANVENGER:{
				fetchedResult =  new ScanvengerCard(context, time, content, name);
				break;
			}
			case SMS:{
				fetchedResult = new SmsCard(context, time, content, name);
				break;
			}
			case TICKET:{
				fetchedResult = new TicketCard(context, time, content, name);
				break;
			}
			case V_CARD:{
				fetchedResult = new VCardContent(context, time, content, name);
				break;
			}
			case WI_FI:{
				fetchedResult = new WifiContent(context, time, content, name);
				break;
			}
			case URL:{
				fetchedResult = new UrlCard(context, time, content, name);
				break;
			}
			
			
			case TEXT:
			default:{
				fetchedResult = new TextCard(context, time, content, name);
			}
		}	
		
		// Runs after the switch because every branch needs the same setters. label becomes the
		// subtitle.
		fetchedResult.setTimestamp(id);
		fetchedResult.setSubtitle(label);
		fetchedResult.setLatitude(latitude);
		fetchedResult.setLongitude(longitude);

		
		return fetchedResult;
	}

	/**
	 * Builds a result straight from a fresh scan. The Date comes from the scan's own timestamp and
	 * the name from its barcode format. The content cleanup and type dispatch match
	 * createContentFromRaw.
	 */
	public static ParsedResult createContentFromResult(Context context, com.google.zxing.Result result) {
		ParsedResult fetchedResult;
		
		// parse input
		Date time = new Date(result.getTimestamp());
		// A result without a barcode format is labelled NFC. Otherwise the format name has
		// underscores turned into spaces, e.g. QR_CODE becomes "QR CODE".
		String name = result.getBarcodeFormat() == null ? "NFC" : result.getBarcodeFormat().name();
		name = name.replace("_", " ");
		// Trimming before detection keeps leading or trailing whitespace from defeating the prefix
		// tests.
		String content = result.getText().trim();
		content = content.replaceFirst("http://http://", "http://");
		content = content.replaceFirst("https://https://", "https://");
		content = content.replaceFirst("http://https://", "https://");
		content = content.replaceFirst("https://http://", "http://");
		
		switch (detectType(content)){
			case BIZ_CARD:{
				fetchedResult = new BizCardResult(context, time, content, name);
				break;
			}
			case COUPON:{
				fetchedResult = new CouponResult(context, time, content, name);
				break;
			}
			case EMAIL:{
				fetchedResult = new EmailResult(context, time, content, name);
				break;
			}
			case EVENT: {
				fetchedResult = new CalendarResult(context, time, content, name);
				break;
			}
			case GEO:{
				fetchedResult = new GeoResult(context, time, content, name);
				break;
			}
			case ME_CARD:{
				fetchedResult = new ContactCard(context, time, content, name);
				break;
			}
			case PHONE:{
				fetchedResult = new PhoneCard(context, time, content, name);
				break;
			}
			case SCANVENGER:{
				fetchedResult =  new ScanvengerCard(context, time, content, name);
				break;
			}
			case SMS:{
				fetchedResult = new SmsCard(context, time, content, name);
				break;
			}
			case TICKET:{
				fetchedResult = new TicketCard(context, time, content, name);
				break;
			}
			case V_CARD:{
				fetchedResult = new VCardContent(context, time, content, name);
				break;
			}
			case WI_FI:{
				fetchedResult = new WifiContent(context, time, content, name);
				break;
			}
			
			case URL:{
				fetchedResult = new UrlCard(context, time, content, name);
				break;
			}
			
			case TEXT:
			default:{
				fetchedResult = new TextCard(context, time, content, name);
			}
		}
		return fetchedResult;
	}

	// checks the content against each known kind in turn; the first match wins
	private static ContentType detectType(String s){
		// Specific prefixes are tested before UrlCard.isUrl, so a link matching the coupon or
		// business-card checks is typed by that check, whatever isUrl would say. Prefix tests
		// upper- or lower-case the string first, so they ignore case. Each inline test guards
		// against null and empty input itself. Ticket content must start with 20206 and be exactly
		// 25 characters once trimmed. Anything that matches nothing becomes TEXT, so the result is
		// never null.
		ContentType type;
		if (s != null && !"".equals(s) && (s.toUpperCase().startsWith("MAILTO:") || s.toUpperCase().startsWith("MATMSG:"))) type = ContentType.EMAIL;
		else if (CalendarResult.isEvent(s)) type = ContentType.EVENT;
		else if (GeoResult.isGeoUri(s)) type = ContentType.GEO;
		else if (s != null && !"".equals(s) && s.toUpperCase().startsWith("MECARD:")) type = ContentType.ME_CARD;
		else if (s != null && !"".equals(s) && s.toLowerCase().startsWith("tel:")) type = ContentType.PHONE;
		else if (s != null && !"".equals(s) && (s.toLowerCase().startsWith("http://codes.example/20240") || s.toLowerCase().startsWith("http://d.codes.example/20240") || s.toLowerCase().startsWith("d.codes.example/20240") || s.toLowerCase().startsWith("codes.example/20240"))) type = ContentType.SCANVENGER;
		else if (s != null && !"".equals(s) && (s.toLowerCase().startsWith("http://c.torlelia.me/") || s.toLowerCase().startsWith("c.torlelia.me/") || s.toLowerCase().startsWith("https://c.torlelia.me/"))) type = ContentType.COUPON;
		else if (BizCardResult.isCtUrl(s)) type = ContentType.BIZ_CARD;
		else if (s != null && !"".equals(s) && (s.toLowerCase().startsWith("sms:") || s.toLowerCase().startsWith("smsto:"))) type = ContentType.SMS;
		else if (s != null && !"".equals(s) && (s.toUpperCase().startsWith("20206") && s.trim().length() == 25)) type = ContentType.TICKET;
		else if (VCardContent.isVCard(s)) type = ContentType.V_CARD;
		else if (s != null && !"".equals(s) && s.toUpperCase().startsWith("WIFI:")) type = ContentType.WI_FI;
		else if (UrlCard.isUrl(s)) type = ContentType.URL;
		else type = ContentType.TEXT;
		return type;
	}
	
}
