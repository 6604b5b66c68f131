/*
 * Stores and reads strings in the RceCommonSp preferences file, apart from the settings and user
 * cache files; get returns null for an absent key, and put writes asynchronously.
 */
package cn.rongcloud.common.util;

import android.content.Context;

/**
 * 通用 SharedPreferences 存取
 */
public class SPUtil {

    private static final String SP_NAME = "RceCommonSp";

    public static void put(Context context, String key, String value) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String get(Context context, String key) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, null);
    }
}
