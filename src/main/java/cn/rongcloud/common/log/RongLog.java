/*
 * Static pass-throughs to android.util.Log with the same tag and message; the three-argument e
 * also logs the throwable's stack trace.
 */
package cn.rongcloud.common.log;

import android.util.Log;

/**
 * 日志工具，写入 android.util.Log
 */
public class RongLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
