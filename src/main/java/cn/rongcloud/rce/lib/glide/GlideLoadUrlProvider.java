package cn.rongcloud.rce.lib.glide;

import android.content.Context;
import android.widget.ImageView;

import cn.rongcloud.common.manager.GlideLoadInfo;

/**
 * 头像代理：把用户 id 等非 url 的值转成真实的头像 url 或 Bitmap
 */
public interface GlideLoadUrlProvider {

    GlideLoadInfo getPortraitUrl(Context context, ImageView imageView, String value, boolean isReloadUrl);
}
