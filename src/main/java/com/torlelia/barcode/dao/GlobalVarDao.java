/*
 * Stores global settings in the globalvars table as name and value rows, with the key's enum name
 * as the name. DbManager combines updateVar and insertVar into an upsert, and findVar reads a
 * setting back.
 */
package com.torlelia.barcode.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public final class GlobalVarDao extends BaseDao {

	protected GlobalVarDao(SQLiteDatabase database) {
		super(database);
		tableName = "globalvars";
		keyColumn = "_id";
	}

	public final long insertVar(GlobalVar var) {
		Log.d("GenericDao", "insertVar called");
        ContentValues insertValues=new ContentValues(2);
		insertValues.put("v_name", var.getKey().toString());
		insertValues.put("v_value", var.getValue());
		return database.insert(tableName,null,insertValues);
	}

	public final GlobalVar findVar(GlobalVarKey key) {
		GlobalVar var=null;
		String[] args = {key.toString()};
		Cursor cursor=database.query(true,tableName,null,"v_name=?",args,null,null,null,null);
		if(cursor!=null)
		{
	    	if(cursor.moveToFirst())
	    	{
	    		// Takes column 2 as v_value, assuming the column order _id, v_name, v_value; when
	    		// no row matches, null is returned.
	    		var=new GlobalVar(key,cursor.getString(2));
	    	}
		}
		return var;
	}

	public final long updateVar(GlobalVar var) {
		ContentValues insertValues=new ContentValues(1);
		insertValues.put("v_value", var.getValue());
        String[] args = {var.getKey().toString()};
        // Returns the number of rows changed; DbManager inserts when this is 0.
        return database.update(tableName, insertValues,"v_name=?", args);
	}

}
