/*
 * Shows a referenced image at its own aspect ratio. The bitmap is first loaded only to read its
 * size. It is then displayed into the ImageView, and after the next layout pass the view's height
 * is set to its width times the ratio, capped at the view's maximum height. The measuring loads
 * share one lazily built DisplayImageOptions that caches in memory and on disk.
 */
package cn.rongcloud.rce.lib.reference;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import io.rong.common.RLog;
import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.listener.SimpleImageLoadingListener;

public class ReferenceImageDisplayHelper {

    private static final String TAG = "REF_IMG_HELPER";


    private static DisplayImageOptions displayImageOptions;

    public static DisplayImageOptions getDisplayImageOptions() {
        if (displayImageOptions == null) {
            // RGB_565 stores two bytes per pixel and has no alpha channel.
            displayImageOptions = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(false)
                    //设置下载的图片是否缓存在内存中
                    .cacheInMemory(true)
                    //设置下载的图片是否缓存在磁盘中
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return displayImageOptions;
    }

    /**
     * The display call made later through displayImage passes no options, so it uses the loader's
     * defaults rather than the options built here.
     */
    public static void displayImageAlmostFully(Uri uri, ImageView imageView) {
        String imageUri = uri.toString();
        ImageLoader.getInstance().loadImage(imageUri, getDisplayImageOptions(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                RLog.d(TAG, "imageUri:" + imageUri);
                if (loadedImage == null) {
                    return;
                }
                int imageHeight = loadedImage.getHeight();
                int imageWidth = loadedImage.getWidth();
                // A zero width would give an infinite ratio, so such bitmaps are not displayed.
                if (imageWidth == 0) {
                    return;
                }
                // The ratio is height over width: a bitmap 600 wide and 300 high gives 0.5.
                float aspectRatio = (float) imageHeight / imageWidth;
                RLog.d(TAG, "imageWidth:" + imageWidth + ", imageHeight:" + imageHeight + ", aspectRatio:" + aspectRatio);
                displayImage(imageUri, imageView, aspectRatio);
            }
        });
    }

    private static void displayImage(final String imageUri, final ImageView imageView, final float aspectRatio) {
        // The listener is registered before the display call so the view's next layout, which
        // supplies its real width, triggers the resize; it removes itself so it runs only once.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                resetViewHeight(imageView, aspectRatio);
            }
        });
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage(imageUri, imageView);
    }

    private static void resetViewHeight(ImageView imageView, float aspectRatio) {
        int width = imageView.getWidth();
        RLog.d(TAG, "width:" + width);
        // A width of 720 with ratio 0.5 gives a height of 360.
        int height = Math.round(width * aspectRatio);
        setHeight(imageView, height);
    }

    private static void setHeight(ImageView imageView, int height) {
        int maxHeight = imageView.getMaxHeight();
        RLog.d(TAG, "height:" + height + ", maxHeight:" + maxHeight);
        // Android's default maximum height is Integer.MAX_VALUE, so there is no cap unless one was
        // set; a height of 360 with a maximum of 300 becomes 300.
        height = height > maxHeight ? maxHeight : height;

        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = height;
        imageView.setLayoutParams(params);
    }
}
