/*
 * Source for one GlideManager load, either a url or a Bitmap; setters allow switching, and when
 * both are set GlideManager uses the bitmap.
 */
package cn.rongcloud.common.manager;

import android.graphics.Bitmap;

/**
 * 要加载的图片：url 或 Bitmap
 */
public class GlideLoadInfo {

    private String url;
    private Bitmap bitmap;

    public GlideLoadInfo(String url) {
        this.url = url;
    }

    public GlideLoadInfo(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
