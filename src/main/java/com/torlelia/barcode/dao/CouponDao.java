/*
 * Maps coupon details to and from rows of the coupon table, where each row's _id is the coupon's
 * timestamp. insertCoupon and updateCoupon write every column with one encoding: dates become
 * epoch milliseconds, absent text becomes an empty string, flags become 1 or 0, and the barcode
 * format becomes a small integer code. loadCoupon reads a row back into an existing CouponResult
 * by column position and reverses that encoding. DbManager calls every method here inside its own
 * transactions.
 */
package com.torlelia.barcode.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.torlelia.barcode.result.CouponResult;
import com.torlelia.barcode.result.CouponType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class CouponDao extends BaseDao {

    /**
     * The table and key are set after super, so deleteById removes coupon rows by their _id.
     */
    protected CouponDao(SQLiteDatabase database) {
        super(database);
        tableName="coupon";
        keyColumn="_id";
    }

    /**
     * Sets only the redeemed flag on the row whose _id equals the timestamp, and returns the
     * number of rows changed, 0 when no coupon has that id.
     */
    public final long markRedeemed(long timestamp) {
    	ContentValues insertValues=new ContentValues();
    	insertValues.put("redeemed", 1);
    		
        return database.update(
        		tableName,
        		insertValues,
        		"_id=" + timestamp,null);

    }
    
    /**
     * Rewrites every column except _id on the row keyed by the coupon's timestamp, with the same
     * encoding insertCoupon uses, and returns the number of rows updated, 0 when the coupon was
     * never inserted.
     */
    public final long updateCoupon(CouponResult result) {
    	ContentValues insertValues=new ContentValues();
    	
    	insertValues.put("coupon_id", result.getCouponId());
    	insertValues.put("coupon_customer_id", result.getCustomerId());
    	// Dates are stored as epoch milliseconds, so a date one second after the epoch is stored
    	// as 1000; a missing date becomes an empty string, which loadCoupon reads back as null.
    	if(result.getCreationDate()!=null)
    	{
    		insertValues.put( "creation_date",result.getCreationDate().getTime());
    	}
    	else{
    		insertValues.put( "creation_date","");
    	}
    	if(result.getExpiryDate()!=null)
    	{
    		insertValues.put( "expire_date", result.getExpiryDate().getTime());
    	}
    	else{
    		insertValues.put( "expire_date", "");
    	}
    	if(result.getModifyDate()!=null)
    	{
    		insertValues.put("modify_date", result.getModifyDate().getTime());
    	}else{
    		insertValues.put("modify_date", "");
    	}
    	if(result.getRedeemedDate()!=null){
    		// The redeemed date is kept in the updated_date column, and loadCoupon reads that
    		// column back into the redeemed date.
    		insertValues.put("updated_date", result.getRedeemedDate().getTime());
    	}else{
    		insertValues.put("updated_date", "");
    	}
    	
    	// The type is stored through getValue and restored with CouponType.fromValue on the
    	// integer read back.
    	if(result.getCouponType()!=null)
    		insertValues.put("coupon_type", result.getCouponType().getValue());
    	else{
    		insertValues.put("coupon_type", "");
    	}
    	insertValues.put("coupon_limit", result.getCouponLimit());
    	
    	if(result.getCouponCode()!=null)
    		insertValues.put("coupon_hash", result.getCouponCode());
    	else{
    		insertValues.put("coupon_hash", "");
    	}
    	// The valid flag is kept in the active column as 1 or 0.
    	if(result.isValid())
    	{
    		insertValues.put("active", 1);
    	}
    	else{
    		insertValues.put("active", 0);
    	}
    	if(result.getImageUrl()!=null)
    	{
    		insertValues.put("image_url", result.getImageUrl());
    	}
    	else{
    		insertValues.put("image_url", "");
    	}
    	
    	if(result.getTitleText()!=null){
    		insertValues.put("title", result.getTitleText());
    	}else{
    		insertValues.put("title", "");
    	}
    	if(result.getDescription()!=null){
    		insertValues.put("description", result.getDescription());
    	}else{
    		insertValues.put("description", "");
    	}
    	if(result.getDiscount()!=null){
    		insertValues.put("discount", result.getDiscount());
    	}else{
    		insertValues.put("discount", "");
    	}
    	if(result.getUrl()!=null){
    		insertValues.put("url", result.getUrl());
    	}else{
    		insertValues.put("url", "");
    	}
    	if(result.getPromoCode()!=null){
    		insertValues.put("promo_code", result.getPromoCode());
    	}else{
    		insertValues.put("promo_code", "");
    	}
    	
    	if(result.getTerms()!=null){
    		insertValues.put("terms", result.getTerms());
    	}else{
    		insertValues.put("terms", "");
    	}

    	if(result.getLocation()!=null){
    		insertValues.put("location", result.getLocation());
    	}else{
    		insertValues.put("location", "");
    	}
    	
		// barcode_type codes are -1 for no barcode set, 0 for CouponResult.NO_BARCODE, 1 for EAN_13 and 2
		// for UPC_A. Any other BarcodeFormat value puts no barcode_type, so the stored type stays as it was.
		if(result.getBarcode()!=null){
			if(result.getBarcode()==CouponResult.NO_BARCODE){
				insertValues.put("barcode_type", 0);
				insertValues.put("barcode_value", "");
			}
			else{
    			if(result.getBarcode()==BarcodeFormat.EAN_13)
    			{
    				insertValues.put("barcode_type", 1);
    			}
    			if(result.getBarcode()==BarcodeFormat.UPC_A)
    			{
    				insertValues.put("barcode_type", 2);
    			}
    			insertValues.put("barcode_value", result.getBarcodeValue());
			}
    	}
    	else{
    		insertValues.put("barcode_type", -1);
    		insertValues.put("barcode_value", "");
    	}
    	// Offer and store ids are kept in coupon_create_id and coupon_user_id, the columns
    	// loadCoupon reads them back from.
    	insertValues.put("coupon_create_id", result.getOfferId());
    	insertValues.put("coupon_user_id", result.getStoreId());
    	
    	if(result.isRedeemed())
    	{
    		insertValues.put("redeemed", 1);
    	}
    	else{
    		insertValues.put("redeemed", 0);
    	}
    	
    	// Matches the row whose _id is the coupon's timestamp, the key insertCoupon gave it.
    	String[] args = {String.valueOf(result.getTimestamp())};
    	return database.update(tableName, insertValues, "_id=?", args);
    }
    
    /***
     * Inserts Coupon object. Unless duplicates are allowed, rows with the same coupon hash are deleted first.
     * Note: this method DOES NOT insert the related code object.
     * @param result - coupon to insert
     * @param allow_duplicates - keep existing rows with the same coupon hash
     * @return row id of the insert, -1 if the coupon is null or the insert failed
     */
    public final long insertCoupon(CouponResult result, boolean allow_duplicates)
    {
    	Log.d("CouponDao", "insertCoupon called");
    	long toReturnValue=-1;
    	if(result==null)
			return toReturnValue;
		else {
			if(!allow_duplicates)//remove previous records before inserting.
			{
				// Every earlier row with this coupon hash is removed first, so with duplicates
				// off, a coupon with hash A1 saved twice ends up as a single row.
				String hashCode=result.getCouponCode();
				database.delete(tableName,"coupon_hash=?", new String[]{String.valueOf(hashCode)});
			}
		    	
		    ContentValues insertValues=new ContentValues();
		    	// _id is set explicitly to the timestamp, the key that later updates, loads and
		    	// deletes use.
		    	insertValues.put("_id", result.getTimestamp());
		    	insertValues.put("coupon_id", result.getCouponId());
		    	insertValues.put("coupon_customer_id", result.getCustomerId());
		    	// These values mirror updateCoupon column for column, so a column added here needs
		    	// the same change there and in loadCoupon's index reads.
		    	if(result.getCreationDate()!=null)
		    	{
		    		insertValues.put( "creation_date",result.getCreationDate().getTime());
		    	}
		    	else{
		    		insertValues.put( "creation_date","");
		    	}
		    	if(result.getExpiryDate()!=null)
		    	{
		    		insertValues.put( "expire_date", result.getExpiryDate().getTime());
		    	}
		    	else{
		    		insertValues.put( "expire_date", "");
		    	}
		    	if(result.getModifyDate()!=null)
		    	{
		    		insertValues.put("modify_date", result.getModifyDate().getTime());
		    	}else{
		    		insertValues.put("modify_date", "");
		    	}
		    	if(result.getRedeemedDate()!=null){
		    		insertValues.put("updated_date", result.getRedeemedDate().getTime());
		    	}else{
		    		insertValues.put("updated_date", "");
		    	}
		    	
		    	if(result.getCouponType()!=null)
		    		insertValues.put("coupon_type", result.getCouponType().getValue());
		    	else{
		    		insertValues.put("coupon_type", "");
		    	}
		    	insertValues.put("coupon_limit", result.getCouponLimit());
		    	
		    	if(result.getCouponCode()!=null)
		    		insertValues.put("coupon_hash", result.getCouponCode());
		    	else{
		    		insertValues.put("coupon_hash", "");
		    	}
		    	if(result.isValid())
		    	{
		    		insertValues.put("active", 1);
		    	}
		    	else{
		    		insertValues.put("active", 0);
		    	}

		    	
		    	if(result.getImageUrl()!=null)
		    	{
		    		insertValues.put("image_url", result.getImageUrl());
		    	}
		    	else{
		    		insertValues.put("image_url", "");
		    	}
		    	
		    	if(result.getTitleText()!=null){
		    		insertValues.put("title", result.getTitleText());
		    	}else{
		    		insertValues.put("title", "");
		    	}
		    	
		    	if(result.getDescription()!=null){
		    		insertValues.put("description", result.getDescription());
		    	}else{
		    		insertValues.put("description", "");
		    	}
		    	if(result.getDiscount()!=null){
		    		insertValues.put("discount", result.getDiscount());
		    	}else{
		    		insertValues.put("discount", "");
		    	}
		    	
		    	if(result.getUrl()!=null){
		    		insertValues.put("url", result.getUrl());
		    	}else{
		    		insertValues.put("url", "");
		    	}
		    	if(result.getPromoCode()!=null){
		    		insertValues.put("promo_code", result.getPromoCode());
		    	}else{
		    		insertValues.put("promo_code", "");
		    	}
		    	
		    	if(result.getTerms()!=null){
		    		insertValues.put("terms", result.getTerms());
		    	}else{
		    		insertValues.put("terms", "");
		    	}
        	
		    	if(result.getLocation()!=null){
		    		insertValues.put("location", result.getLocation());
		    	}else{
		    		insertValues.put("location", "");
		    	}
		    	
    			if(result.getBarcode()!=null){
        			if(result.getBarcode()==CouponResult.NO_BARCODE){
        				insertValues.put("barcode_type", 0);
        				insertValues.put("barcode_value", "");
        			}
        			else{
	        			if(result.getBarcode()==BarcodeFormat.EAN_13)
	            		{
	        				insertValues.put("barcode_type", 1);
	            		}
	        			if(result.getBarcode()==BarcodeFormat.UPC_A)
	            		{
	        				insertValues.put("barcode_type", 2);
	            		}
	        			insertValues.put("barcode_value", result.getBarcodeValue());
        			}
        		}
        		else{
        			insertValues.put("barcode_type", -1);
        			insertValues.put("barcode_value", "");
        		}
        	insertValues.put("coupon_create_id", result.getOfferId());
        	insertValues.put("coupon_user_id", result.getStoreId());
        	if(result.isRedeemed())
        	{
        		insertValues.put("redeemed", 1);
        	}
        	else{
        		insertValues.put("redeemed", 0);
        	}
        	
        	// Returns the insert's row id, or -1 when SQLite rejects the row rather than throwing.
        	return database.insert(tableName, null, insertValues);
		}
    }

    /**
     * Queries all coupon rows only to test whether the count is above zero; any exception is
     * printed and reported as no coupons.
     */
    public final boolean hasCoupons() {
        boolean hasCoupon=false;
        try{
			Cursor cursor=database.query(tableName, null, null, null,null, null,  null);
			if(cursor!=null)
			{
				cursor.moveToFirst();
				if(cursor.getCount()>0)
					hasCoupon=true;
				else
					hasCoupon=false;
				cursor.close();
			}
        }
		catch(Exception ex){
			ex.printStackTrace();
		}    	
        return hasCoupon;
    }
    
    /**
     * Fills the given result from the row whose _id is its timestamp, reading columns by position
     * in the order insertCoupon writes them, from 0 for _id and 1 for coupon_id up to 23 for
     * redeemed. When no row matches, the result is left untouched, and an exception partway
     * through keeps the fields already set and skips the rest.
     */
    public final void loadCoupon(CouponResult result) {
    	
        String[] args = {String.valueOf(result.getTimestamp())};

        // All columns are requested, so the index reads below assume the table lists its columns
        // in insertCoupon's order.
        Cursor cursor=database.query(tableName,null,"_id=?",args,null,null,null,null);
		if(cursor!=null)
		{
	    	boolean inside=cursor.moveToFirst();
	    	try{
				if(inside)
				{
					result.setCouponId(cursor.getLong(1));
					result.setCustomerId(cursor.getLong(2));
					Date date=null;
					// dates that don't parse as text are read as milliseconds, and the empty text
					// stored for a missing date as no date
					try{
					SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
					date=formatter.parse(cursor.getString(3));
					}
					catch(ParseException ex){
						Long timestamp=cursor.getLong(3);
						date="".equals(cursor.getString(3)) ? null : new Date(timestamp);
					}
					result.setCreationDate(date);
					try{
					SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
					date=formatter.parse(cursor.getString(4));
					}
					catch(ParseException ex){
						Long timestamp=cursor.getLong(4);
						date="".equals(cursor.getString(4)) ? null : new Date(timestamp);
					}
					result.setExpiryDate(date);
					try{
					SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
					date=formatter.parse(cursor.getString(5));
					}
					catch(ParseException ex){
						Long timestamp=cursor.getLong(5);
						date="".equals(cursor.getString(5)) ? null : new Date(timestamp);
					}
					result.setModifyDate(date);
					try{
					SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
					date=formatter.parse(cursor.getString(6));
					}
					catch(ParseException ex){
						Long timestamp=cursor.getLong(6);
						date="".equals(cursor.getString(6)) ? null : new Date(timestamp);
					}
					result.setRedeemedDate(date);
					
					// coupon_type is read as an integer and mapped back through
					// CouponType.fromValue.
					result.setCouponType(CouponType.fromValue(cursor.getInt(7)));
					result.setCouponLimit(cursor.getLong(8));
					result.setCouponCode(cursor.getString(9));
					
					// Only 1 and 0 change the valid flag; any other stored value leaves it as it
					// was.
					if(cursor.getInt(10)==1)
					{
						result.setValid(true);
					}
					if(cursor.getInt(10)==0)
					{
						result.setValid(false);
					}
					
					result.setImageUrl(cursor.getString(11));
					
					result.setTitleText(cursor.getString(12));
					
					result.setDescription(cursor.getString(13));
					
					result.setDiscount(cursor.getString(14));
					
					result.setUrl(cursor.getString(15));
					
					result.setPromoCode(cursor.getString(16));
					
					result.setTerms(cursor.getString(17));
					
					result.setLocation(cursor.getString(18));
					
					// Code -1, written when no barcode is set, fails this test and leaves barcode
					// and value unset. Code 0 restores NO_BARCODE without a value, 1 and 2 restore
					// EAN_13 and UPC_A, and any other positive code sets only the value.
					if(cursor.getInt(19)>=0)
					{
						if(cursor.getInt(19)==0)
						{
							result.setBarcode(CouponResult.NO_BARCODE);
						}
						else{
							if(cursor.getInt(19)==1)
							{
								result.setBarcode(BarcodeFormat.EAN_13);
							}
							if(cursor.getInt(19)==2)
							{
								result.setBarcode(BarcodeFormat.UPC_A);
							}
							result.setBarcodeValue(cursor.getString(20));
						}
					}
					
					// Offer and store ids come from coupon_create_id and coupon_user_id.
					result.setOfferId(cursor.getLong(21));
					result.setStoreId(cursor.getLong(22));
					// As with the valid flag, only 1 and 0 change the redeemed state.
					if(cursor.getInt(23)==1)
					{
						result.setRedeemed(true);
					}
					if(cursor.getInt(23)==0)
					{
						result.setRedeemed(false);
					}
				}
	    	}
	    	catch(Exception ex)
	    	{
	    		ex.printStackTrace();
	    	}
	    	// The cursor is closed after the catch, so a failed read still releases it.
	    	cursor.close();
		}
    }

    /***
     * Deletes the coupon row whose id is the coupon's timestamp.
     * @param result - coupon to delete
     * @return number of deleted rows, -1 on error
     */
    public final int deleteCoupon(CouponResult result) {
		try{
    		
    		// deleteById builds its where clause from keyColumn, here _id; a null result throws
    		// here, and the catch turns that into -1.
    		return deleteById(Long.valueOf(result.getTimestamp()));
		}
		catch(Exception ex){
			ex.printStackTrace();
			return -1;
		}
	}
    
}
