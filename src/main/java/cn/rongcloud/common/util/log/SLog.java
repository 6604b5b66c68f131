/*
 * Single static error logger forwarding to android.util.Log.e.
 */
package cn.rongcloud.common.util.log;

import android.util.Log;

/**
 * 简单日志
 */
public class SLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
