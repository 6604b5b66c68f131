/*
 * Result callback for GlideManager.loadImgBase: the loaded drawable, or a bare failure.
 */
package cn.rongcloud.common.listener;

import android.graphics.drawable.Drawable;

/**
 * 图片加载结果
 */
public interface LoadImgListener {

    void onLoadSuccess(Drawable drawable);

    void onLoadFailed();
}
