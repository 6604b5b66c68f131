/*
 * Static logging front end that forwards each message to FwLog.write, its four public methods
 * differing only in the level number passed.
 */
package cn.rongcloud.rce.lib.log;

import io.rong.common.fwlog.FwLog;

/**
 * 写入FwLog的日志工具
 */
@Deprecated
public class RceLog {

    public static void i(String tag, String s) {
        log(tag, s, 3);
    }

    public static void w(String tag, String s) {
        log(tag, s, 2);
    }

    public static void d(String tag, String s) {
        log(tag, s, 4);
    }

    public static void e(String tag, String s) {
        log(tag, s, 1);
    }

    private static void log(String tag, String content, int level) {
        FwLog.write(level, 4, tag, "content", content);
    }

}
