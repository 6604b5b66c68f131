/*
 * Static lookups of app version, OS build, device brand and model, network type, time zone and
 * carrier name, each returned as a plain value. Every method reads current system state on each
 * call and caches nothing.
 */
package cn.rongcloud.rce.lib.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.TimeZone;

/**
 * 登录时上报的设备信息
 */
public class DeviceInfoUtils {

    /**
     * null when the package manager doesn't know the app's own package; the callers then return an
     * empty name or 0.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static long getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // getLongVersionCode exists only from API level 28, so callers must be running on that
        // level or higher.
        return info == null ? 0 : info.getLongVersionCode();
    }

    public static String getBuildVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * wifi、mobile 或 none
     */
    public static String getCurrentNetType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network, or a network that is not connected all give none.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than Wi-Fi counts as mobile, so Ethernet would also report
        // mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static String getCurrentTimeZone() {
        // Returns a zone id string such as Asia/Shanghai, not an offset.
        return TimeZone.getDefault().getID();
    }

    public static String getProvidersName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Empty when the telephony service is missing; the platform can also return an empty name,
        // for example with no SIM.
        return manager == null ? "" : manager.getNetworkOperatorName();
    }
}
