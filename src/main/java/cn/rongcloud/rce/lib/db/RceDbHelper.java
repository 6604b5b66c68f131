/*
 * Wraps one SQLiteOpenHelper per user, with the user id in the file name, so switching users
 * switches files. The schema is created with three tables on first open at version 1. Each
 * getWritableDatabase call wraps the platform database in the adapter type.
 */
package cn.rongcloud.rce.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import cn.rongcloud.rce.lib.db.adapter.SQLiteDatabase;

/**
 * 每个用户一个数据库，名为 <userId>_rce_db
 */
public class RceDbHelper {

    private static final int DB_VERSION = 1;
    private final String userId;
    private final SQLiteOpenHelper openHelper;

    public RceDbHelper(Context context, String userId) {
        this.userId = userId;
        // The file name is the user id plus a fixed suffix, so user u1 gets u1_rce_db. The
        // platform opens the file on the first getWritableDatabase call.
        openHelper = new SQLiteOpenHelper(context, userId + "_rce_db", null, DB_VERSION) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                // UserTask's INSERT OR REPLACE relies on staff.id being the primary key. key_word
                // is unique in the search record table and service_type in versions, so each
                // service keeps one version row.
                db.execSQL("CREATE TABLE staff (id TEXT PRIMARY KEY, name TEXT, portrait_url TEXT, mobile TEXT, code TEXT, user_type TEXT)");
                db.execSQL("CREATE TABLE t_search_record (key_word TEXT UNIQUE, create_time INTEGER)");
                db.execSQL("CREATE TABLE versions (service_type TEXT PRIMARY KEY, version INTEGER)");
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public String getUserId() {
        return userId;
    }

    public SQLiteDatabase getWritableDatabase() {
        // Returns a new adapter on each call, around the database that the platform helper keeps
        // open.
        return new SQLiteDatabase(openHelper.getWritableDatabase());
    }

    public void close() {
        // Closing the platform helper closes its open database; a later getWritableDatabase opens
        // it again.
        openHelper.close();
    }
}
