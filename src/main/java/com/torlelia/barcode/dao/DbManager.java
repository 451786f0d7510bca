/*
 * Serves as the single entry point to the app's SQLite database: one instance opens a writable
 * database and builds one DAO per table, all sharing that handle. Most public methods wrap their
 * DAO calls in a transaction that is marked successful only after every call returns, and then end
 * it in finally. A coupon or business card result gets its detail row saved, loaded or deleted
 * alongside its code row. Exceptions inside these transactions are logged rather than thrown, and
 * value-returning methods then give -1, null, 0 or false.
 */
package com.torlelia.barcode.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.torlelia.barcode.database.DatabaseHelper;
import com.torlelia.barcode.profile.ProfileData;
import com.torlelia.barcode.result.BizCardResult;
import com.torlelia.barcode.result.CouponResult;
import com.torlelia.barcode.result.ParsedResult;

import java.util.List;

public final class DbManager {

	private SQLiteDatabase db;
	private UserDao loginUserDao;
	private GlobalVarDao globalVarDao;
	private CodeDao codeDao;
	private CouponDao couponDao;
	private BizCardDao bizCardDao;
	private static DbManager instance;
	private Context context;
	/**
	 * Guards the lazy creation in getInstance, so concurrent first calls build only one manager.
	 */
	private static Object lock=new Object();
	
	/**
	 * Opens the writable database once; every DAO gets the same handle, and BaseDao also keeps it
	 * in a static field shared by all of them.
	 */
	private DbManager(Context ctx) {
		context=ctx;
		db = new DatabaseHelper(ctx).getWritableDatabase();
		loginUserDao = new UserDao(ctx, db);
		globalVarDao = new GlobalVarDao(db);
		codeDao = new CodeDao(db);
		couponDao = new CouponDao(db);
		bizCardDao=new BizCardDao(db);
	}

	/**
	 * The context from the first call is kept for the instance's lifetime; contexts passed later
	 * are ignored.
	 */
	public static DbManager getInstance(Context ctx) {
		synchronized(lock)
		{
			if (instance == null) 
				instance = new DbManager(ctx);
		}
		return instance;
	}
	
	/**
	 * Saves the code row and, for coupons and business cards, the matching detail row in one
	 * transaction. It returns the id from insertCode, and the detail insert results are not
	 * checked. On an exception everything rolls back, the exception is logged and -1 is returned.
	 */
	public final long saveResult(ParsedResult result) {
		long retVal=-1;
		db.beginTransaction();
		try {
			SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
			// The preference defaults to false, and it is passed to both the code insert and the
			// detail insert; with false, insertCoupon deletes earlier rows that have the same
			// hash.
			boolean allow_duplicates=prefs.getBoolean("preferences_remember_duplicates", false);
			retVal=codeDao.insertCode(result,allow_duplicates);
			if(result instanceof CouponResult)
			{
				couponDao.insertCoupon(((CouponResult)result),allow_duplicates);
			}
			if (result instanceof BizCardResult)
			{
				bizCardDao.insertCard((BizCardResult)result,allow_duplicates);
			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			retVal=-1;
			Log.w("DbManager", ex.toString());
		} finally {
			db.endTransaction();
		}
		
		return retVal;
	}	
	
	/**
	 * Deletes the code row and any coupon or card detail row together, and returns deleteCode's
	 * result, or -1 when an exception rolls the delete back.
	 */
	public final long deleteResult(ParsedResult result)
	{
		long retVal=-1;
		db.beginTransaction();
		try {
			retVal=codeDao.deleteCode(result);
			if(result instanceof CouponResult)
			{
				couponDao.deleteCoupon(((CouponResult)result));
			}
			if (result instanceof BizCardResult)
			{
				bizCardDao.deleteCard((BizCardResult)result);
			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			retVal=-1;
			Log.w("DbManager", ex.toString());
		} finally {
			db.endTransaction();
		}		
		
		return retVal;
	}
	
	/**
	 * Acts as an upsert: it updates the row named by the key and inserts only when no row changed.
	 * After an exception, the last value assigned is returned, either -1 or the update count.
	 */
	public final long saveGlobalVar(GlobalVar var) {
		long retVal=-1;
		db.beginTransaction();
		try {
			retVal=globalVarDao.updateVar(var);
			if (retVal==0)
			{
				retVal=globalVarDao.insertVar(var);
			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.w("DbManager", ex.toString());
		} finally {
			db.endTransaction();
		}		
		
		return retVal;
	}
	
	/**
	 * The old user rows are cleared inside this same transaction, so an exception during the
	 * insert rolls the clear back and keeps the previous user.
	 */
	public final long saveLoginUser(ProfileData user) {
		long retVal=-1;
		db.beginTransaction();
		try {
			clearLoginUser();
			retVal=loginUserDao.insertUser(user);
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.w("DbManager", ex.toString());
		} finally {
			db.endTransaction();
		}		
		
		return retVal;
	}

	/**
	 * Returns null when the key has no row or when the lookup throws.
	 */
	public final GlobalVar getGlobalVar(GlobalVarKey key) {
		GlobalVar var=null;
		db.beginTransaction();
		try {
			var=globalVarDao.findVar(key);
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction();
		}		
		
		return var;
	}
	
	public final ProfileData getLoginUser() {
		ProfileData user=null;
		db.beginTransaction();
		try {
			user=loginUserDao.getUser();
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.w("DbManager", ex.toString());
		} finally {
			db.endTransaction();
		}		
		
		return user;
	}
	
	/**
	 * The timestamp is the coupon row's _id; a missing row changes nothing and is not reported.
	 */
	public final void redeemCoupon(long timestamp) {
		db.beginTransaction();
		try {
			couponDao.markRedeemed(timestamp);
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.w("DbManager", ex.toString());
		} finally {
			db.endTransaction();
		}
	}
	
	public final void updateContent(long timestamp, String content) {
		db.beginTransaction();
		try {
			codeDao.updateField(timestamp,"alter_content",content);
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.w("DbManager", ex.toString());
		} finally {
			db.endTransaction();
		}
	}
		
	public final void updateLocation(long timestamp, String latitude, String longitude) {
		db.beginTransaction();
		try {
			// Latitude and longitude are written together in one call, paired by array position.
			codeDao.updateFields(timestamp,new String[]{"latitude","longitude"},new String[]{latitude,longitude});
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.w("DbManager", ex.toString());
		} finally {
			db.endTransaction();
		}
	}
	
	
	public final void saveBizCard(BizCardResult card) {
		db.beginTransaction();
		try {
			bizCardDao.updateCard(card);
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.w("DbManager", ex.toString());
		} finally {
			db.endTransaction();
		}
	}

	public final void saveCoupon(CouponResult coupon) {
		db.beginTransaction();
		try {
			couponDao.updateCoupon(coupon);
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.w("DbManager", ex.toString());
		} finally {
			db.endTransaction();
		}
	}
	
	public final String getContent(long timestamp) {
		String content=null ;
		db.beginTransaction();
		try {
			content=codeDao.getField(timestamp,"alter_content");
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.w("DbManager", ex.toString());
		} finally {
			db.endTransaction();
		}
		
		return content;
	}

	/**
	 * Loads the code, then its detail row, into the same object; returns null when getCode returns
	 * null or throws. loadCoupon catches its own read errors, so a coupon can come back partly
	 * filled.
	 */
	public final ParsedResult getItem(long timestamp) {
		ParsedResult result = null;
		db.beginTransaction();
		try {
			result = codeDao.getCode(context,timestamp);
			if(result instanceof CouponResult)
			{
				couponDao.loadCoupon((CouponResult)result);
			}
			if(result instanceof BizCardResult)
			{
				bizCardDao.loadCard((BizCardResult)result);
			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.w("DbManager", ex.toString());
		} finally {
			db.endTransaction();
		}
		
		return result;
	}

	/**
	 * Has no transaction of its own; when called from saveLoginUser it runs inside that
	 * transaction.
	 */
	public final void clearLoginUser() {
		loginUserDao.deleteTable("loginuser");
	}
	
	/**
	 * Empties the code, coupon and card tables one by one with no transaction, so an exception
	 * partway leaves the earlier tables already empty; globalvars and loginuser are kept.
	 */
	public final void clearAllTables()
	{
		codeDao.deleteTable("torlelia_code");
		couponDao.deleteTable("coupon");
		bizCardDao.deleteTable("biz_card");
	}
	
	/**
	 * Returns null if getAllCodes throws; an exception after that still returns the list, with
	 * some detail rows possibly not loaded.
	 */
	public final List loadAllItems() {
		db.beginTransaction();
		List ret = null;
		try {
			ret=codeDao.getAllCodes(context);
			for (int j=0;j<ret.size();j++)
			{
				if(ret.get(j) instanceof CouponResult){
					couponDao.loadCoupon((CouponResult)ret.get(j));
				}
				if(ret.get(j) instanceof BizCardResult){
					bizCardDao.loadCard((BizCardResult)ret.get(j));
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.w("DbManager", ex.toString());
		} finally {
			db.endTransaction();
		}
		
		return ret;
	}
	
	/**
	 * The transaction is ended without being marked successful, which only discards writes, so the
	 * count is unaffected; 0 is returned when counting throws.
	 */
	public final int countCodes() {
		db.beginTransaction();
		int ret = 0;
		try {
			ret=codeDao.count();
		} catch (Exception ex) {
			Log.w("DbManager", ex.toString());
		} finally {
			db.endTransaction();
		}
		
		return ret;
	}
	

	/**
	 * Like hasBizCards and hasCoupons, this reports false when the DAO throws.
	 */
	public final boolean hasCodes() {
		db.beginTransaction();
		boolean ret = false;
		try {
			ret=codeDao.hasCodes();
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction();
		}		
		
		return ret;
	}
	
	public final boolean hasBizCards() {
		db.beginTransaction();
		boolean ret = false;
		try {
			ret=bizCardDao.hasCards();
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction();
		}		
		
		return ret;
	}

	public final boolean hasCoupons() {
		db.beginTransaction();
		boolean ret = false;
		try {
			ret=couponDao.hasCoupons();
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction();
		}		
		
		return ret;
	}
}
