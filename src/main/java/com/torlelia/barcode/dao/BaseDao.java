/*
 * Base for the table DAOs: every constructor replaces one static database handle shared by all
 * subclasses, and each subclass sets the tableName and keyColumn that deleteById uses.
 */
package com.torlelia.barcode.dao;

import android.database.sqlite.SQLiteDatabase;

public abstract class BaseDao {

    protected String tableName;
    protected String keyColumn;
    protected static SQLiteDatabase database;

    protected static int deleteTable(String tableName)
    {
    	return database.delete(tableName,null, null);
    }
    
    protected final int deleteById(final Long id) {
        return database.delete(tableName, keyColumn + "=" + id, null);
    }
    
    protected BaseDao(SQLiteDatabase database) {
        BaseDao.database = database;
    }
}
