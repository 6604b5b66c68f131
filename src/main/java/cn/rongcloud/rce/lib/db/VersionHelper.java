/*
 * Stores one sync version per ServiceType in the versions table, keyed by the enum constant's
 * name. getVersion and setVersion both use RceDbHelper's writable database, so a value written by
 * setVersion is what getVersion returns later, and -1 means no row has been stored yet.
 */
package cn.rongcloud.rce.lib.db;

import android.database.Cursor;

import cn.rongcloud.rce.lib.db.adapter.SQLiteStatement;

/**
 * 各类数据在本地数据库中的同步版本，未同步为 -1
 */
public class VersionHelper {

    public enum ServiceType {
        STAFF
    }

    public static long getVersion(RceDbHelper helper, ServiceType type) {
        Cursor cursor = helper.getWritableDatabase()
                .rawQuery("SELECT version FROM versions WHERE service_type = ?", new String[]{type.name()});
        try {
            // Only the first matching row is read, and the cursor is closed in finally even if
            // reading the column throws.
            return cursor.moveToNext() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    public static void setVersion(RceDbHelper helper, ServiceType type, long version) {
        SQLiteStatement statement = helper.getWritableDatabase()
                .compileStatement("INSERT OR REPLACE INTO versions (service_type, version) VALUES (?, ?)");
        statement.bindString(1, type.name());
        statement.bindLong(2, version);
        statement.executeInsert();
        statement.close();
    }
}
