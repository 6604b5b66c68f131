/*
 * Installs an image url provider on RceGlideManager so that portrait loads treat the value as a
 * user id and resolve it through the local staff record.
 */
package cn.rongcloud.rce.lib.utils;

import android.content.Context;
import android.widget.ImageView;

import cn.rongcloud.common.manager.GlideLoadInfo;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.glide.GlideLoadUrlProvider;
import cn.rongcloud.rce.lib.glide.RceGlideManager;
import cn.rongcloud.rce.lib.model.StaffInfo;

/**
 * 头像工具：用户 id 从本地数据库取员工头像 url
 */
public class PortraitUtils {

    /**
     * Must run before portraits are loaded; a later call replaces the provider. The context
     * argument itself is not used.
     */
    public static void init(Context context) {
        RceGlideManager.getInstance().setGlideLoadUrlProvider(new GlideLoadUrlProvider() {
            @Override
            public GlideLoadInfo getPortraitUrl(Context context, ImageView imageView, String userId, boolean isReloadUrl) {
                // The value passed in is always treated as a user id; ImageView, Context and
                // isReloadUrl are ignored.
                StaffInfo staffInfo = UserTask.getInstance().getStaffInfoFromDb(userId);
                // null when the user has no local record; what RceGlideManager does with null is
                // decided there.
                return staffInfo == null ? null : new GlideLoadInfo(staffInfo.getPortraitUrl());
            }
        });
    }
}
