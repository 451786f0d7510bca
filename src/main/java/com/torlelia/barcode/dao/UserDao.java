/*
 * Saves and reloads the logged-in user's profile in the loginuser table. insertUser writes the
 * ProfileData fields under an _id taken from getVersion. getUser reads back only the row with _id
 * 1, passes columns 1 to 13 to the ProfileData constructor in the same order insertUser wrote
 * them, and then calls resetVersion.
 */
package com.torlelia.barcode.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torlelia.barcode.profile.ProfileData;

public final class UserDao extends BaseDao {
	
	private Context context;
	
	protected UserDao(Context context, SQLiteDatabase database) {
		super(database);
		this.context = context;
		this.tableName = "loginuser";
		this.keyColumn = "_id";
	}

	/**
	 * @param user  User value to be inserted in DB
	 * @return new id or -1 on error
	 */
	public final long insertUser(ProfileData user) {
		Log.d("UserDao", "insertUser called");

		ContentValues values = new ContentValues();
		// The key comes from getVersion, so getUser finds this row only if it was 1; insert
		// returns -1 if a row with that key already exists.
		values.put("_id", Long.valueOf(user.getVersion()));
		values.put("torlelia_id", user.getId());
		values.put("user_name", user.getUsername());
		values.put("password", user.getPassword());
		values.put("first_name", user.getFirstName());
		values.put("last_name", user.getLastName());
		values.put("gender", user.getGender());
		values.put("city", user.getCity());
		values.put("country", user.getCountry());
		values.put("birthday", user.getBirthdate());
		values.put("e_mail", user.getEmail());
		values.put("tel_number", user.getMsisdn());
		values.put("facebook_id", user.getFacebookId());
		values.put("google_id", user.getProviderId());

		return this.database.insert(this.tableName, null, values);
	}


	public final ProfileData getUser() {
		ProfileData user = null;

		// the stored user has the id 1
		String[] selectionArgs = new String[] { String.valueOf(1) };

		Cursor cursor = this.database.query(true, this.tableName, null, "_id=?", selectionArgs, null, null, null, null);
		// Null is returned when no row with _id 1 exists.
		if (cursor != null && cursor.moveToFirst()) {
			user = new ProfileData
					(
							cursor.getString(1),
							cursor.getString(2),
							cursor.getString(3),
							cursor.getString(4),
							cursor.getString(5),
							cursor.getString(6),
							cursor.getString(7),
							cursor.getString(8),
							cursor.getString(9),
							cursor.getString(10),
							cursor.getString(11),
							cursor.getString(12),
							cursor.getString(13)
					);
			user.resetVersion();
		}


		return user;
	}

}
