/*
 * Keeps staff records in the staff table of the current user's database. On each sync-start event
 * posted on the default EventBus, it downloads the full staff list and writes it in one
 * transaction together with the STAFF version. getStaffInfo reads the local row first and falls
 * back to the server, caching the answer when a database is open. Rows are written with INSERT OR
 * REPLACE keyed by user id, so a later write for the same id overwrites the earlier one.
 */
package cn.rongcloud.rce.lib;

import android.content.Context;
import android.database.Cursor;

import cn.rongcloud.common.log.RongLog;
import cn.rongcloud.rce.lib.db.VersionHelper;
import cn.rongcloud.rce.lib.db.adapter.SQLiteDatabase;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.net.HttpClientHelper;

import cn.rongcloud.rce.lib.db.RceDbHelper;
import cn.rongcloud.rce.lib.db.adapter.SQLiteStatement;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 员工信息：保存在当前用户的数据库中；登录后同步全量员工数据
 */
public class UserTask extends ITask {

    private static final String STAFF_LIST = "/staff/list";
    /**
     * String.format fills %s with the user id, so "u1" gives "/staff/u1".
     */
    private static final String STAFF_INFO = "/staff/%s";

    private UserTask() {
    }

    private static class SingleTonHolder {
        private static final UserTask sIns = new UserTask();
    }

    public static UserTask getInstance() {
        return SingleTonHolder.sIns;
    }

    @Override
    public void onInit(Context context, TaskDispatcher taskDispatcher) {
        super.onInit(context, taskDispatcher);
        // The check stops a repeated onInit, which happens when TaskManager rebuilds tasks for a
        // new context, from registering the same subscriber twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 全量同步员工数据到当前用户的数据库，完成后记录 STAFF 版本
     */
    @Subscribe
    public void onSyncStart(Event.SyncStartEvent event) {
        taskDispatcher.getHttpClientHelper().get(STAFF_LIST, new HttpClientHelper.Callback<List<StaffInfo>>() {
            @Override
            public void onSuccess(List<StaffInfo> staffList) {
                // The database is looked up when the response arrives, not when the request
                // starts, so rows go to whichever user's database is open then. With none open,
                // the list is dropped.
                RceDbHelper helper = taskDispatcher.getDbHelper();
                if (helper == null) {
                    return;
                }
                SQLiteDatabase database = helper.getWritableDatabase();
                // One transaction covers all rows and the version. If any insert throws,
                // endTransaction without setTransactionSuccessful rolls everything back, so no
                // version is recorded for a partial list.
                database.beginTransaction();
                try {
                    for (StaffInfo staffInfo : staffList) {
                        saveStaffInfo(helper, staffInfo);
                    }
                    // The stored version is the local clock in milliseconds at the end of the
                    // write.
                    VersionHelper.setVersion(helper, VersionHelper.ServiceType.STAFF, System.currentTimeMillis());
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                RongLog.e(TAG, "sync staff failed: " + errorCode);
            }
        });
    }

    /**
     * 保存到该员工自己的数据库（登录时数据库尚未打开）
     */
    public void saveStaffInfoToDb(StaffInfo staffInfo) {
        // Opens the staff member's own database first, so this works right after login before any
        // database is open. If another user's database is open, it is switched.
        taskDispatcher.initDBIfNeed(staffInfo.getUserId());
        saveStaffInfo(taskDispatcher.getDbHelper(), staffInfo);
    }

    void saveStaffInfo(RceDbHelper helper, StaffInfo staffInfo) {
        SQLiteStatement statement = helper.getWritableDatabase().compileStatement(
                "INSERT OR REPLACE INTO staff (id, name, portrait_url, mobile, code, user_type) VALUES (?, ?, ?, ?, ?, ?)");
        statement.bindString(1, staffInfo.getUserId());
        // Null text fields are stored as empty strings and a null user type as STAFF, so rows
        // written here hold no null in those columns.
        statement.bindString(2, valueOf(staffInfo.getName()));
        statement.bindString(3, valueOf(staffInfo.getPortraitUrl()));
        statement.bindString(4, valueOf(staffInfo.getMobile()));
        statement.bindString(5, valueOf(staffInfo.getCode()));
        statement.bindString(6, staffInfo.getUserType() == null ? UserType.STAFF.name() : staffInfo.getUserType().name());
        statement.executeInsert();
        statement.close();
    }

    private static String valueOf(String value) {
        return value == null ? "" : value;
    }

    /**
     * 员工信息：先查当前用户的数据库，没有时从服务器获取并保存
     */
    public void getStaffInfo(String userId, final SimpleResultCallback<StaffInfo> callback) {
        StaffInfo staffInfo = getStaffInfoFromDb(userId);
        if (staffInfo != null) {
            // A cache hit answers on the calling thread through SimpleResultCallback, which moves
            // it to the UI thread if needed. With no database open, the lookup returns null and
            // the server is asked.
            callback.onSuccess(staffInfo);
            return;
        }
        taskDispatcher.getHttpClientHelper().get(String.format(STAFF_INFO, userId), new HttpClientHelper.Callback<StaffInfo>() {
            @Override
            public void onSuccess(StaffInfo staffInfo) {
                RceDbHelper helper = taskDispatcher.getDbHelper();
                if (helper != null) {
                    // The server answer is cached only when a database is open, but it is passed
                    // to the callback either way.
                    saveStaffInfo(helper, staffInfo);
                }
                callback.onSuccess(staffInfo);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    /**
     * 从当前用户的数据库读取员工信息，没有时返回 null
     */
    public StaffInfo getStaffInfoFromDb(String userId) {
        return getStaffInfoFromDb(taskDispatcher.getDbHelper(), userId);
    }

    StaffInfo getStaffInfoFromDb(RceDbHelper helper, String userId) {
        // A missing database or id gives null, the same as a missing row, so callers cannot tell
        // these cases apart.
        if (helper == null || userId == null) {
            return null;
        }
        Cursor cursor = helper.getWritableDatabase().rawQuery(
                "SELECT id, name, portrait_url, mobile, code, user_type FROM staff WHERE id = ?", new String[]{userId});
        try {
            // id is the primary key, so at most one row matches.
            if (!cursor.moveToNext()) {
                return null;
            }
            // Columns are read by position in SELECT order. user_type holds an enum name written
            // by saveStaffInfo and is turned back with UserType.valueOf.
            return new StaffInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), UserType.valueOf(cursor.getString(5)));
        } finally {
            cursor.close();
        }
    }
}
