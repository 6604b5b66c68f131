/*
 * Stand-in for the IM SDK (the SDK can't be had): an id for this install, made once and kept.
 */
package io.rong.imlib.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceUtils {

    public static synchronized String getDeviceId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("rc_device", Context.MODE_PRIVATE);
        String deviceId = sp.getString("device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            sp.edit().putString("device_id", deviceId).commit();
        }
        return deviceId;
    }
}
