/*
 * Persists login and configuration values for the current account in the private RceSp shared
 * preferences file, and reaches into the task dispatcher for the per-user database, HTTP cookies
 * and current user info. onInit or init must run first, because most getters and cache methods
 * dereference the preferences handle without a null check. The userId field mirrors the stored
 * "userId" and is the key for the JSON login list that records which users have logged in on this
 * device. Cache-validity checks combine the stored token and app key with a database opened for
 * that user, and search history lives in the t_search_record table of that same database.
 */
package cn.rongcloud.rce.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import cn.rongcloud.common.log.RongLog;
import cn.rongcloud.common.util.SPUtil;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.db.VersionHelper;
import cn.rongcloud.rce.lib.db.adapter.SQLiteDatabase;
import cn.rongcloud.rce.lib.db.adapter.SQLiteStatement;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 本地数据缓存 保存登录的操作时传入的参数，默认数据，此类中取到的为最后一次保存的数据，退出当前帐号后应该清空
 */
public class CacheTask extends ITask {
    /**
     * Public so other code can open the same file; cacheRestartJson and getRestartJson also open
     * it by this name from a passed context.
     */
    public static final String RCE_SP = "RceSp";
    private static final String SEARCH_DELAY = "search_delay";
    private static final String USER_3RD_AUTH_EXTRA = "user_third_auth_extra";
    private static final String USER_3RD_AUTH_INFO = "user_third_auth_info";
    private static final String USER_AUTH_WORD = "user_auth_word";
    /**
     * Null until onInit or init runs; among the methods that use it, only getUserId, both
     * isCacheValid variants, clearAllCache and setFirstResetPwdSuccess cope with that.
     */
    private SharedPreferences securitySharedPreference;
    /**
     * In-memory copy of the logged-in user id, loaded from preferences at init, replaced by
     * cacheLoginInfo and refreshed by getMyStaffInfo; the login-list methods compare against this
     * field rather than rereading preferences.
     */
    private String userId;

    private CacheTask() {
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialisation
     * guarantees that creation happens once even with concurrent callers.
     */
    private static class SingleTonHolder {
        private static CacheTask sIns = new CacheTask();
    }

    public static CacheTask getInstance() {
        return SingleTonHolder.sIns;
    }

    /**
     * Opens the preferences and reloads userId after the base initialisation; the taskDispatcher
     * and context fields used by other methods are inherited from ITask.
     */
    @Override
    public void onInit(Context context, TaskDispatcher taskDispatcher) {
        super.onInit(context, taskDispatcher);
        securitySharedPreference = context.getSharedPreferences(RCE_SP, Context.MODE_PRIVATE);
        userId = securitySharedPreference.getString("userId", null);
    }

    /**
     * Lighter initialisation that only opens the preferences and reloads userId, leaving the
     * inherited dispatcher and context as they are.
     */
    public void init(Context context) {
        securitySharedPreference = context.getSharedPreferences(RCE_SP, Context.MODE_PRIVATE);
        userId = securitySharedPreference.getString("userId", null);
    }

    /**
     * 缓存登录返回的userID
     */
    public void cacheLoginInfo(String userId, String account, String token, String deviceId, int pwdSecurity,
                               boolean mobileAccess) {
        // Updating the field first keeps saveLoginRecord and isLoginRecord in step with the id
        // written below.
        this.userId = userId;
        SharedPreferences.Editor editor = securitySharedPreference.edit();
        editor.putString("userId", userId);
        editor.putString("account", account);
        editor.putString("token", token);
        editor.putString("deviceId", deviceId);
        editor.putInt("pwdSecurity", pwdSecurity);
        editor.putBoolean("mobileAccess", mobileAccess);
        // Login time in epoch milliseconds, read back by getLoginLastTime.
        editor.putLong("lastLoginTime", System.currentTimeMillis());
        // commit writes synchronously, so the values are stored before the method returns; the
        // version code, login status and refresh time use apply and are written in the background.
        editor.commit();
    }

    public void cacheToken(String token) {
        SharedPreferences.Editor editor = securitySharedPreference.edit();
        editor.putString("token", token);
        editor.commit();
    }

    /**
     * 缓存版本号
     */
    public void cacheVersionCode(int versionCode) {
        SharedPreferences.Editor editor = securitySharedPreference.edit();
        editor.putInt("versionCode", versionCode);
        editor.apply();
    }

    /**
     * 缓存融云key
     */
    public void cacheAppKey(String appkey) {
        SharedPreferences.Editor editor = securitySharedPreference.edit();
        editor.putString("appkey", appkey);
        editor.commit();
    }

    /**
     * 获取融云key
     */
    public String getCacheAppkey() {
        return securitySharedPreference.getString("appkey", null);
    }

    /**
     * 缓存高德地图 key
     */
    public void cacheAMapAppKey(String appkey) {
        SharedPreferences.Editor editor = securitySharedPreference.edit();
        editor.putString("amapAppkey", appkey);
        editor.commit();
    }

    /**
     * 获取高德地图 key
     */
    public String getCacheAMapAppkey() {
        return securitySharedPreference.getString("amapAppkey", null);
    }

    /**
     * 缓存applicationId
     */
    public void cacheApplicationId(String applicationId) {
        SharedPreferences.Editor editor = securitySharedPreference.edit();
        editor.putString("applicationId", applicationId);
        editor.commit();
    }

    /**
     * 获取applicationId
     */
    public String getCacheApplicationId() {
        return securitySharedPreference.getString("applicationId", null);
    }

    /**
     * 获取但前用户登录的时间
     */
    public long getLoginLastTime() {
        // Returns 0 when cacheLoginInfo has never run.
        return securitySharedPreference.getLong("lastLoginTime", 0L);
    }

    /**
     * 是否开启调试模式
     */
    public void cacheDebugMode(boolean isDebugMode) {
        SharedPreferences.Editor editor = securitySharedPreference.edit();
        editor.putBoolean("debugMode", isDebugMode);
        editor.commit();
    }

    /**
     * 缓存服务器可选类型
     */
    public void cacheServerConfigList(String serverConfigList) {
        SharedPreferences.Editor editor = securitySharedPreference.edit();
        editor.putString("serverConfig", serverConfigList);
        editor.commit();
    }

    public String getServerConfigList() {
        // Defaults to an empty string rather than null when nothing is cached.
        return securitySharedPreference.getString("serverConfig", "");
    }

    /**
     * 缓存App重启服务所需要的信息
     *
     * @param json
     * @return true   缓存成功
     */
    public boolean cacheRestartJson(Context context, String json) {
        // Opens the file from the given context instead of the field, so it works before init; a
        // null json is stored as an empty string, and the return value is the synchronous commit
        // result.
        SharedPreferences.Editor editor = context.getSharedPreferences(RCE_SP, Context.MODE_PRIVATE).edit();
        editor.putString("restartJson", json == null ? "" : json);
        return editor.commit();
    }

    public String getRestartJson(Context context) {
        // Returns an empty string if no restart data was saved.
        return context.getSharedPreferences(RCE_SP, Context.MODE_PRIVATE).getString("restartJson", "");

    }

    /**
     * 当前不写入任何数据
     */
    public void cacheFirstOpenAppTemp(long isFirst) {
        SharedPreferences.Editor editor = securitySharedPreference.edit();
    }

    public String getUserId() {
        // Unlike the other getters this tolerates a missing init and returns an empty string,
        // which is also the default when no user id is stored.
        return securitySharedPreference != null ? securitySharedPreference.getString("userId", "")
                : "";
    }

    /**
     * 获取Cookie
     */
    public String getCookie() {
        // Unlike clearCookie there are no null checks here, so the dispatcher and its HTTP helper
        // must already exist.
        return taskDispatcher.getHttpClientHelper().getCookie();
    }

    /**
     * 缓存code
     */
    public void cacheCode(String code) {
        SharedPreferences.Editor editor = securitySharedPreference.edit();
        editor.putString("code", code);
        editor.commit();
    }

    public void cacheFileAssistant() {
        SharedPreferences.Editor editor = securitySharedPreference.edit();
        // The flag only moves from its default of true to false; nothing in this class writes true
        // back.
        editor.putBoolean("fileAssistant", false);
        editor.commit();
    }

    /**
     * 缓存搜索延迟
     */
    public void cacheSearchDelay(int searchDelay) {
        SharedPreferences.Editor editor = securitySharedPreference.edit();
        editor.putInt(SEARCH_DELAY, searchDelay);
        editor.commit();
    }

    /**
     * 获取搜索延迟
     */
    public int getSearchDelay() {
        // 300 is returned when no delay has been cached.
        return securitySharedPreference.getInt(SEARCH_DELAY, 300);
    }

    /**
     * 是否加入文件助手
     */
    public boolean getFileAssistant() {
        // True by default until cacheFileAssistant has run.
        return securitySharedPreference.getBoolean("fileAssistant", true);
    }

    /**
     * 获取code
     */
    public String getCode() {
        return securitySharedPreference.getString("code", null);
    }

    /**
     * 获取token
     */
    public String getToken() {
        return securitySharedPreference.getString("token", null);
    }

    /**
     * 获取appkey
     */
    public String getAppKey() {
        // Reads the same "appkey" entry as getCacheAppkey.
        return securitySharedPreference.getString("appkey", null);
    }

    /**
     * 判断是否存在有效缓存
     */
    public boolean isCacheValid() {
        // A missing init means no valid cache rather than an exception.
        if (securitySharedPreference == null) {
            return false;
        }
        String cacheAppkey = securitySharedPreference.getString("appkey", null);
        // The token counts only with a non-empty cached app key equal to the app key currently
        // configured in FeatureConfigManager, so switching app keys invalidates an old login.
        boolean validToken = !TextUtils.isEmpty(getToken()) && !TextUtils.isEmpty(cacheAppkey)
                && cacheAppkey.equals(FeatureConfigManager.getInstance().getRongIMInfo().getAppKey());

        String userId = securitySharedPreference.getString("userId", null);
        // Opens the per-user database for the stored id; the user info check below depends on that
        // database being open.
        boolean isInitDBSuccess = taskDispatcher.initDB(userId);
        boolean validUser = false;
        if (isInitDBSuccess) {
            validUser = taskDispatcher.getCurrentUserInfo() != null;
            //非访客用户需检查全量同步是否成功
            if (validUser && !UserType.VISITOR.equals(taskDispatcher.getCurrentUserInfo().getUserType())) {
                isInitDBSuccess = isSyncDataEffective();
            }
            RongLog.d(TAG, "isSyncDataEffective()=" + isInitDBSuccess);
        }
        // Example: a staff user with token, matching key, an openable database and user info but
        // no STAFF version gets false; a visitor in the same state gets true.
        return validToken && isInitDBSuccess && validUser;
    }

    /**
     * 判断是否存在有效缓存,通过异步回调返回结果
     */
    public void isCacheValid(final SimpleResultCallback<Boolean> callback) {
        // A missing init or dispatcher reports false through the callback instead of throwing.
        if (securitySharedPreference == null || taskDispatcher == null) {
            callback.onSuccessOnUiThread(false);
            return;
        }
        String userId = securitySharedPreference.getString("userId", null);
        // The database is opened on the calling thread; only the user and token checks run on the
        // work handler.
        boolean isInitDBSuccess = taskDispatcher.initDB(userId);
        if (isInitDBSuccess) {
            taskDispatcher.getWorkHandler().post(new Runnable() {
                @Override
                public void run() {
                    boolean validUser = taskDispatcher.getCurrentUserInfo() != null;
                    RongLog.d("CacheValid", "validUser=" + validUser);
                    String cacheAppkey = securitySharedPreference.getString("appkey", null);
                    RongLog.d("CacheValid", "cacheAppkey=" + cacheAppkey);

                    boolean validToken = !TextUtils.isEmpty(getToken()) && !TextUtils.isEmpty(cacheAppkey)
                            && cacheAppkey.equals(FeatureConfigManager.getInstance().getRongIMInfo().getAppKey());


                    RongLog.d("CacheValid", "isSyncDataEffective()=" + isSyncDataEffective());
                    // Unlike the synchronous isCacheValid, the full-sync state is only logged here
                    // and does not change the result, and visitors are not treated differently.
                    boolean ret = validToken && validUser;
                    RongLog.d("CacheValid", "validToken=" + validToken);
                    RongLog.d("CacheValid", "validUser=" + validUser);
                    RongLog.d("CacheValid", "ret=" + ret);
                    RongLog.d("CacheValid", "isSyncDataEffective=" + isSyncDataEffective());
                    RongLog.d("CacheValid", "ret=" + ret);
                    callback.onSuccessOnUiThread(ret);
                }
            });
        } else {
            // A database that fails to open answers false at once, with the callback invoked from
            // the caller's thread.
            callback.onSuccessOnUiThread(false);
        }


    }

    /**
     * 获取设备id
     */
    public String getDeviceId() {
        return securitySharedPreference.getString("deviceId", null);
    }

    /**
     * 获取用户信息
     */
    public StaffInfo getMyStaffInfo() {
        // With no current user loaded, the database is opened for the stored user id and the field
        // is refreshed; the result can still be null if that yields no user.
        if (taskDispatcher.getCurrentUserInfo() == null) {
            userId = getUserId();
            taskDispatcher.initDBIfNeed(userId);
        }
        return taskDispatcher.getCurrentUserInfo();
    }

    /**
     * 获取用户账户
     */
    public String getAccount() {
        return securitySharedPreference.getString("account", "");
    }

    /**
     * 获取版本号
     */
    public int getVersionCode() {
        return securitySharedPreference.getInt("versionCode", -1);
    }

    /**
     * 是否是调试模式
     */
    public boolean isDebugMode() {
        return securitySharedPreference.getBoolean("debugMode", false);
    }

    /**
     * 获取服务器版密码强度
     */
    public int getPwdSecurity() {
        // -1 means no login has stored a password-strength value.
        return securitySharedPreference.getInt("pwdSecurity", -1);
    }

    /**
     * 获取上次保存的移动接入开关状态
     */
    public boolean getMobileAccess() {
        // Defaults to enabled when never stored.
        return securitySharedPreference.getBoolean("mobileAccess", true);
    }

    public void setFirstResetPwdSuccess(boolean isFirst) {
        // The catch covers a call before init, when the preferences handle is still null.
        try {
            SharedPreferences.Editor editor = securitySharedPreference.edit();
            editor.putBoolean("isFirstResetPwd", isFirst);
            editor.apply();
        } catch (NullPointerException e) {
            RongLog.e("setFirstResetPwdSuccess", "NullPointerException", e);
        }
    }

    /**
     * 保存移动接入开关的状态
     */
    public void setMobileAccess(boolean isOpen) {
        SharedPreferences.Editor editor = securitySharedPreference.edit();
        editor.putBoolean("mobileAccess", isOpen);
        editor.commit();
    }

    public void clearCookie() {
        // Does nothing when the dispatcher or its HTTP helper is not yet available.
        if (taskDispatcher != null && taskDispatcher.getHttpClientHelper() != null) {
            taskDispatcher.getHttpClientHelper().clearAllCookie();
        }
    }

    /**
     * 清空所有登录后的记录数据
     */
    public void clearAllCache() {
        RongLog.d(TAG, "clearAllCache");
        if (securitySharedPreference != null) {
            // Removes only login-bound keys; others such as account, version code, server config,
            // search delay, restart data and the login list stay, and the account is cleared
            // separately by clearAccountCache.
            securitySharedPreference.edit()
                    .remove("userId")
                    .remove("token")
                    .remove("appkey")
                    .remove("deviceId")
                    .remove("debugMode")
                    .remove("pwdSecurity")
                    .remove("isFirstResetPwd")
                    .remove("mobileAccess")
                    .apply();
        }

        if (taskDispatcher != null && taskDispatcher.getHttpClientHelper() != null) {
            taskDispatcher.getHttpClientHelper().clearAllCookie();
            // Besides dropping cookies, this cancels every pending request through the HTTP
            // helper.
            taskDispatcher.getHttpClientHelper().cancelAllRequest();
        }
    }

    public void clearAccountCache() {
        securitySharedPreference.edit().remove("account").apply();
    }

    public void saveToSearchHistoryDb(String word) {
        // Skips the write without error when no database helper is open.
        if (taskDispatcher.getDbHelper() != null) {
            SQLiteDatabase database = taskDispatcher.getDbHelper().getWritableDatabase();
            // A single insert wrapped in a transaction; INSERT OR REPLACE lets the table's own
            // constraints decide whether a repeated word overwrites its row or adds one, and the
            // timestamp drives the newest-first read.
            database.beginTransaction();
            SQLiteStatement statement = database.compileStatement("INSERT OR REPLACE INTO t_search_record (key_word, create_time) values(?, ?)");
            statement.bindString(1, word);
            statement.bindLong(2, System.currentTimeMillis());
            statement.executeInsert();
            statement.close();
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    public void getSearchHistory(final int searchHistoryLimit, final SimpleResultCallback<List<String>> callback) {
        // The query runs on the work handler and onSuccess is called from there, not posted to the
        // UI thread; with a null callback nothing is queried.
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    List<String> ret = getSearchHistoryFromDb(searchHistoryLimit);
                    callback.onSuccess(ret);
                }
            }
        });
    }

    private List<String> getSearchHistoryFromDb(int searchHistoryLimit) {
        List<String> list = new ArrayList<>();
        if (taskDispatcher.getDbHelper() != null) {
            // Example: a limit of 5 returns at most five distinct keywords ordered by create_time
            // descending; the int limit is concatenated into the SQL, and an empty list comes back
            // when no database helper is open.
            Cursor cursor = taskDispatcher.getDbHelper().getWritableDatabase().
                    rawQuery("select distinct key_word from t_search_record order by create_time desc limit "
                            + searchHistoryLimit, null);
            while (cursor.moveToNext()) {
                String keyword = cursor.getString(0);
                list.add(keyword);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 保存当前的登录状态
     */
    public void cacheLoginStatus(boolean islogin) {
        SharedPreferences.Editor editor = securitySharedPreference.edit();
        editor.putBoolean("currentIsLogin", islogin);
        editor.apply();
    }

    public boolean isLogin() {
        // False until cacheLoginStatus(true) has been written.
        return securitySharedPreference.getBoolean("currentIsLogin", false);
    }

    public void cacheRefreshTime() {
        SharedPreferences.Editor editor = securitySharedPreference.edit();
        editor.putLong("refresh_time", System.currentTimeMillis());
        editor.apply();
    }

    public Long getRefreshTime() {
        // 0 when cacheRefreshTime has never run; the primitive long is boxed into the Long return.
        return securitySharedPreference.getLong("refresh_time", 0L);
    }


    /**
     * 判断全量数据是否已经存储成功，根据数据库版本号判断
     */
    public boolean isSyncDataEffective() {
        boolean isEffective = false;
        // -1 from VersionHelper for the STAFF service means no full staff sync is stored in this
        // user's database; with no helper open the answer is false.
        if (taskDispatcher.getDbHelper() != null) {
            RongLog.d("CacheValid", "全量数据是否成功保存至数据库:"
                    + (VersionHelper.getVersion(taskDispatcher.getDbHelper(),
                    VersionHelper.ServiceType.STAFF) != -1));
            isEffective = VersionHelper.getVersion(taskDispatcher.getDbHelper(),
                    VersionHelper.ServiceType.STAFF) != -1;
        }
        return isEffective;
    }

    /**
     * 登录后保存登录记录（SP + userId）
     */
    public void saveLoginRecord() {
        List<String> data = new ArrayList<>();
        // The login list is a JSON array of user ids under "loginlist"; a missing entry starts
        // from an empty list.
        String loginList = securitySharedPreference.getString("loginlist", null);
        SharedPreferences.Editor editor = securitySharedPreference.edit();
        Gson gson = new Gson();
        if (loginList != null) {
            data = gson.fromJson(loginList, new TypeToken<List<String>>() {
            }.getType());
        }
        // Adds the current id only once; example: stored ["a"] with userId "b" becomes ["a","b"],
        // and saving again for "b" leaves it unchanged.
        if (!data.contains(userId)) {
            data.add(userId);
        }
        editor.putString("loginlist", gson.toJson(data));
        editor.apply();
    }

    /**
     * 某用户是否在本机登录过（用于区别全量更新、增量更新）
     */
    public boolean isLoginRecord() {
        List<String> data = new ArrayList<>();
        String loginList = securitySharedPreference.getString("loginlist", null);
        Gson gson = new Gson();
        if (loginList != null) {
            data = gson.fromJson(loginList, new TypeToken<List<String>>() {
            }.getType());
        }
        // Linear scan of the stored ids for the current userId; an absent list means the user was
        // never recorded.
        for (String id : data) {
            if (id.equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 清除当前登录的用户登录记录
     */
    public void cleanCurrentLoginRecord() {
        List<String> data = new ArrayList<>();
        String loginList = securitySharedPreference.getString("loginlist", null);
        SharedPreferences.Editor editor = securitySharedPreference.edit();
        Gson gson = new Gson();
        if (loginList != null) {
            data = gson.fromJson(loginList, new TypeToken<List<String>>() {
            }.getType());
        }
        // Removes every occurrence of the current id and writes back the rest, which stays as an
        // empty JSON array rather than being deleted.
        Iterator<String> iterator = data.iterator();
        while (iterator.hasNext()) {
            String id = iterator.next();
            if (id.equals(userId)) {
                iterator.remove();
            }
        }
        editor.putString("loginlist", gson.toJson(data));
        editor.apply();
    }

    /**
     * 缓存三方登录返回的数据，认证用户
     *
     * @param extra json串
     */
    public void cache3rdAuthExtra(String extra) {
        // These third-party auth values and the login notice go through SPUtil with the inherited
        // context rather than the RceSp preferences handle, so clearAllCache leaves them in place.
        SPUtil.put(context, USER_3RD_AUTH_EXTRA, extra);
    }

    /**
     * 获取三方认证信息
     */
    public String get3rdAuthExtra() {
        return SPUtil.get(context, USER_3RD_AUTH_EXTRA);
    }

    /**
     * 缓存三方登录返回的数据，认证企业
     *
     * @param info json串
     */
    public void cache3rdAuthInfo(String info) {
        SPUtil.put(context, USER_3RD_AUTH_INFO, info);
    }

    /**
     * 获取三方认证信息
     */
    public String get3rdAuthInfo() {
        return SPUtil.get(context, USER_3RD_AUTH_INFO);
    }

    /**
     * 缓存登录页公告内容
     *
     * @param word 公告内容
     */
    public void cacheAuthWord(String word) {
        SPUtil.put(context, USER_AUTH_WORD, word);
    }

    /**
     * 获取登录页公告内容
     */
    public String getAuthWord() {
        return SPUtil.get(context, USER_AUTH_WORD);
    }

    /**
     * In-memory flag only, neither persisted nor synchronised; it starts false and is lost when
     * the process ends.
     */
    private boolean isLoadDataInActivity = false;

    public boolean isLoadingInActivity() {
        return isLoadDataInActivity;
    }

    public void setLoadingInActivity(boolean loading) {
        isLoadDataInActivity = loading;
    }
}
