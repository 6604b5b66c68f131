/*
 * Decides background state from the app process's importance among running processes.
 */
package cn.rongcloud.common.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 系统状态工具
 */
public class SystemUtil {

    /**
     * 本应用进程不在前台时返回 true
     */
    public static boolean isInBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // May be null; the app is then treated as background.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only the process whose name equals the package name is checked.
                if (process.processName.equals(context.getPackageName())) {
                    // Anything other than IMPORTANCE_FOREGROUND counts as background, e.g.
                    // IMPORTANCE_VISIBLE returns true.
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // Also reached when no matching process is in the list.
        return true;
    }
}
