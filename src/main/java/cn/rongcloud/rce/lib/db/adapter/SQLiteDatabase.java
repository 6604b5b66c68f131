/*
 * Thin wrapper over the platform SQLiteDatabase that passes transactions, raw queries and
 * statement compilation straight through, except that compiled statements come back wrapped in the
 * adapter SQLiteStatement. Callers follow the platform order: beginTransaction, the work,
 * setTransactionSuccessful, then endTransaction, which commits only if the transaction was marked
 * successful.
 */
package cn.rongcloud.rce.lib.db.adapter;

import android.database.Cursor;

/**
 * android.database.sqlite.SQLiteDatabase 的包装
 */
public class SQLiteDatabase {

    private final android.database.sqlite.SQLiteDatabase database;

    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(database.compileStatement(sql));
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }
}
