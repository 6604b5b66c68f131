/*
 * Writes the logged-in user's id, name, portrait, token, phone and login flag into a private
 * preferences file, one key per setter. Each setter is its own asynchronous apply on a fresh
 * editor.
 */
package cn.rongcloud.common.manager;

import android.content.Context;
import android.content.SharedPreferences;

import cn.rongcloud.common.application.MultiDexApp;

/**
 * 缓存当前登录用户的基本信息，供各模块读取
 */
public class CacheManager {

    private static final String SP_NAME = "RceCacheManager";

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialisation makes that thread-safe.
     */
    private static class SingleTonHolder {
        static final CacheManager INSTANCE = new CacheManager();
    }

    public static CacheManager getInstance() {
        return SingleTonHolder.INSTANCE;
    }

    /**
     * Looked up on each call through MultiDexApp's static Context, so a setter called before
     * Application.onCreate fails.
     */
    private SharedPreferences sp() {
        return MultiDexApp.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void cacheUserId(String userId) {
        sp().edit().putString("userId", userId).apply();
    }

    public void cacheUserName(String name) {
        sp().edit().putString("userName", name).apply();
    }

    public void cacheUserPortrait(String portrait) {
        sp().edit().putString("userPortrait", portrait).apply();
    }

    public void cacheToken(String token) {
        sp().edit().putString("token", token).apply();
    }

    public void cacheIsLogin(boolean isLogin) {
        sp().edit().putBoolean("isLogin", isLogin).apply();
    }

    public void cachePhone(String phone) {
        sp().edit().putString("phone", phone).apply();
    }
}
