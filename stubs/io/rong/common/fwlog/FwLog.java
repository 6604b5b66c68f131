/*
 * Stand-in for the IM SDK's file logger (the SDK can't be had): writes each entry to
 * android.util.Log at the level given, 1 error, 2 warn, 3 info, 4 debug.
 */
package io.rong.common.fwlog;

import android.util.Log;

public class FwLog {

    public static void write(int level, int type, String tag, String keys, Object... values) {
        StringBuilder entry = new StringBuilder(keys == null ? "" : keys);
        for (Object value : values) {
            entry.append('|').append(value);
        }
        int priority = level <= 1 ? Log.ERROR : level == 2 ? Log.WARN : level == 3 ? Log.INFO : Log.DEBUG;
        Log.println(priority, tag, entry.toString());
    }
}
