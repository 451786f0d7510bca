/*
 * Stores scanned codes as rows of the torlelia_code table and rebuilds ParsedResult objects from
 * them through CodeFactory. insertCode picks the next _id itself with nextId, writes it back into
 * the result with setTimestamp, and can first delete older rows for the same code; deleteCode
 * later uses that same timestamp as the key. getCode and getAllCodes read columns by position, so
 * they depend on the table keeping _id, code_type, db_content_type, date_and_time, content,
 * alter_content, latitude and longitude at positions 0 to 7. All access goes through the database
 * handle held by BaseDao.
 */
package com.torlelia.barcode.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torlelia.barcode.result.CodeFactory;
import com.torlelia.barcode.result.ContentType;
import com.torlelia.barcode.result.CouponResult;
import com.torlelia.barcode.result.ParsedResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class CodeDao extends BaseDao {

	protected CodeDao(SQLiteDatabase database) {
		super(database);
		this.tableName = "torlelia_code";
		this.keyColumn = "_id";
	}
	

    /**
     * Helper for new result id calculation
     */
	private int nextId() {
		// This value is also what an empty table yields: moveToNext fails there, getInt throws,
		// and the catch leaves the result at 1.
		int result = 1;	// first id

		try {
			String[] columns = new String[] {
				"_id",
			};

			// Sorting descending puts the largest id in the first row, so one move gives the
			// current maximum; with ids 3, 7 and 5 the result is 8.
			String orderBy = "_id DESC";

			Cursor c = this.database.query(this.tableName, columns, null, null, null, null, orderBy);
			c.moveToNext();


			// increase max id by one
			result = (c.getInt(0) + 1);

			// A maximum of Integer.MAX_VALUE wraps to a negative number when one is added, and a
			// stored id of -1 or lower gives 0 or less; both fall back to 1.
			if (result <= 0) {
				result = 1;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	public final int deleteCode(ParsedResult code) {
		int result = -1;

		try {
			// The timestamp holds the _id that insertCode assigned, so this removes the row that
			// insert created; -1 is returned if the call throws.
			result = super.deleteById(Long.valueOf(code.getTimestamp()));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns the number of rows changed, which is 0 when no row has this id.
	 */
	public final long updateField(long id, String column, String value) {
		Log.d("TorleliaCodeDao", "updateTorleliaCodeField called");
		ContentValues contentValues = new ContentValues();
		contentValues.put(column, value);

		String[] args = new String[1];
		args[0] = String.valueOf(id);

		return this.database.update(this.tableName, contentValues, "_id=?", args);
	}

	public final long updateFields(long id, String[] columnNames, String[] values) {
		Log.d("TorleliaCodeDao", "updateTorleliaCodeField called");
		long result;
		// Columns and values are paired by position, so arrays of unequal length are refused with
		// -1 and nothing is written; otherwise the result is the count of updated rows.
		if (columnNames.length == values.length)
		{
			ContentValues contentValues = new ContentValues();
			for (int i = 0; i < columnNames.length; i++)
				contentValues.put(columnNames[i], values[i]);

			String[] args = new String[1];
			args[0] = String.valueOf(id);
			result = this.database.update(this.tableName, contentValues, "_id=?", args);
		}
		else
		{
			result = -1L;
		}

		return result;
	}

	/**
	 * @param parsedResult  Result value to be inserted in DB
	 * @param duplicates    Whether double item creation is allowed or not
	 * @return new id or -1 on error
	 */
	public final long insertCode(ParsedResult parsedResult, boolean duplicates) {
		Log.d("TorleliaCodeDao", "insertTorleliaCode called");
		long result;
		ContentValues values;

		if (parsedResult != null) {
			// With duplicates off, older rows for the same code are deleted before the insert, so
			// the new row replaces them. This runs before nextId, so if the deleted row held the
			// highest id, that id is handed out again: with ids 1 to 5 and row 5 matching, the new
			// row gets 5.
			if (!duplicates) {
				// Coupons match with a leading wildcard, so any stored content ending in the fixed
				// prefix followed by this coupon code counts as the same coupon; other results
				// must match the raw text exactly.
				if (parsedResult instanceof CouponResult) {
					CouponResult couponResult = (CouponResult)parsedResult;
					String rawCouponCode = couponResult.getCode();
					// remove stored entries of the same coupon code
					this.database.delete(this.tableName, "content LIKE ?", new String[] { "%c.torlelia.me/" + rawCouponCode });
				}
				else {
					String rawText = parsedResult.getRawText();
					this.database.delete(this.tableName, "content=?", new String[] { rawText });
				}
			}

			// The new id is stored on the result through setTimestamp, and deleteCode reads it
			// back from there as the key.
			parsedResult.setTimestamp(this.nextId());

			values = new ContentValues();
			values.put("_id", Long.valueOf(parsedResult.getTimestamp()));
			values.put("code_type", parsedResult.getTitle());
			values.put("db_content_type", Integer.valueOf(parsedResult.getType().getCode()));
			// The date is written as epoch milliseconds; the readers below accept this or a
			// formatted string.
			values.put("date_and_time", parsedResult.getDate().getTime());
			values.put("content", parsedResult.getRawText());
			values.put("alter_content", parsedResult.getSubtitle());
			values.put("latitude", parsedResult.getLatitude());
			values.put("longitude", parsedResult.getLongitude());

			// insert returns the new row id, or -1 if SQLite rejects the row, for example when the
			// _id is already taken.
			result = this.database.insert(this.tableName, null, values);
		}
		else {
			result = -1L;
		}

		return result;
	}

	public final ParsedResult getCode(Context context, long id) {
		ParsedResult parsedResult = null;

		String[] selectionArgs = new String[] { String.valueOf(id) };
		Cursor cursor = this.database.query(true, this.tableName, null, "_id=?", selectionArgs, null, null, null, null);

		if (cursor != null && cursor.moveToFirst()) {
			try {
				String title = cursor.getString(1);
				int dbType = cursor.getInt(2);
				Long dateMillis = cursor.getLong(3);
				String resultRawText = cursor.getString(4);
				String resultSubtitle = cursor.getString(5);
				String resultLat = cursor.getString(6);
				String resultLong = cursor.getString(7);
				Date date;
				// date_and_time may hold a yyyy-MM-dd HH:mm:ss string. A plain millisecond number,
				// as insertCode writes, does not match the pattern, so the ParseException path
				// turns it into a Date.
				try {
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					date = formatter.parse(cursor.getString(3));
				} catch (ParseException e) {
					date = new Date(dateMillis);
				}
				ContentType type = ContentType.fromCode(dbType);

				parsedResult = CodeFactory.createContent(context, id, title, type, date, resultRawText, resultSubtitle, resultLat, resultLong);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return parsedResult;
	}

	public final String getField(long id, String column) {
		String value = null;
		String[] args = new String[1];
		args[0] = String.valueOf(id);
		String[] columns = new String[1];
		columns[0] = column;

		Cursor cursor = this.database.query(true, this.tableName, columns, "_id=?", args, null, null, null, null);

		// Returns null when no row has this id, or when reading the value throws.
		if ((cursor != null) && (cursor.moveToFirst()))
		{
			try
			{
				value = cursor.getString(0);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		return value;
	}

	public final List getAllCodes(Context context) {
		ArrayList results = new ArrayList();
		// Rows come newest first by date_and_time; a row that fails to decode is logged and
		// skipped, so the list can be shorter than count().
		Cursor cursor = this.database.query(this.tableName, null, null, null, null, null, "date_and_time DESC");
		if (cursor != null)
		{
			while (cursor.moveToNext())
				try
				{
					long id = cursor.getLong(0);
					String title = cursor.getString(1);
					int dbType = cursor.getInt(2);
					Long dateMillis = cursor.getLong(3);
					String resultRawText = cursor.getString(4);
					String resultSubtitle = cursor.getString(5);
					String resultLat = cursor.getString(6);
					String resultLong = cursor.getString(7);
					Date date;
					try {
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						date = formatter.parse(cursor.getString(3));
					} catch (ParseException e) {
						date = new Date(dateMillis);
					}
					ContentType type = ContentType.fromCode(dbType);
					ParsedResult result = CodeFactory.createContent(context, id, title, type, date, resultRawText, resultSubtitle, resultLat, resultLong);
					results.add(result);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
		}
		return results;
	}

	public final boolean hasCodes() {
		boolean result = false;

		try {
			Cursor c = this.database.query(this.tableName, null, null, null, null, null, null);

			// True when at least one row exists; any failure in the query reports false.
			if (c != null) {
				c.moveToFirst();
				result = c.getCount() > 0;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	public final int count() {
		int result = 0;
		// Only _id is selected, because only the number of rows is used.
		Cursor c = this.database.query(this.tableName, new String[] { "_id" }, null, null, null, null, null);
		if (c != null) {
			result = c.getCount();
		}
		return result;
	}

}
