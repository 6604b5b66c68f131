/*
 * Singleton wrapper around Glide that loads a Bitmap or url into an ImageView, or only to a
 * listener when there is no view. loadImgBase picks the model and short-circuits empty input. It
 * then builds RequestOptions for the placeholder and rounded corners and attaches the optional
 * LoadImgListener before starting the request. isUrl is a separate scheme check for callers.
 */
package cn.rongcloud.common.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import cn.rongcloud.common.application.MultiDexApp;
import cn.rongcloud.common.listener.LoadImgListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

/**
 * 通过 Glide 加载图片
 */
public class GlideManager {

    private static class SingleTonHolder {
        static final GlideManager INSTANCE = new GlideManager();
    }

    public static GlideManager getInstance() {
        return SingleTonHolder.INSTANCE;
    }

    private GlideManager() {
    }

    /**
     * http、https、file、content 地址
     */
    public boolean isUrl(String s) {
        return s != null && s.matches("(?i)^(https?|file|content)://.+");
    }

    /**
     * 加载 Bitmap 或 url；加载中及 url 为空时显示默认图，cornerRadius 大于 0 时为圆角。
     * imageView 为空时结果只回调给 listener
     */
    public void loadImgBase(GlideLoadInfo loadInfo, ImageView imageView, int defaultRes, int cornerRadius,
                            final LoadImgListener listener) {
        // A bitmap wins over the url when both are set.
        Object model = loadInfo.getBitmap() != null ? loadInfo.getBitmap() : loadInfo.getUrl();
        // Null or empty input never reaches Glide: the default image is shown and onLoadFailed
        // fires synchronously on the calling thread.
        if (model == null || (model instanceof String && TextUtils.isEmpty((String) model))) {
            if (imageView != null && defaultRes != 0) {
                imageView.setImageResource(defaultRes);
            }
            if (listener != null) {
                listener.onLoadFailed();
            }
            return;
        }
        // The view's context ties the request to that screen's lifecycle in Glide; without a view
        // the application context is used.
        Context context = imageView != null ? imageView.getContext() : MultiDexApp.getContext();
        RequestOptions options = new RequestOptions();
        if (defaultRes != 0) {
            Drawable defaultDrawable = ContextCompat.getDrawable(context, defaultRes);
            // The same drawable serves as placeholder while loading and as the image after an
            // error.
            options = options.placeholder(defaultDrawable).error(defaultDrawable);
        }
        if (cornerRadius > 0) {
            // RoundedCorners takes the radius in pixels.
            options = options.transform(new RoundedCorners(cornerRadius));
        }
        RequestBuilder<Drawable> builder = Glide.with(context).load(model).apply(options);
        if (listener != null) {
            // Both methods return false, so Glide still delivers the resource or error drawable to
            // the target; the listener only observes.
            builder = builder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    listener.onLoadFailed();
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                               DataSource dataSource, boolean isFirstResource) {
                    listener.onLoadSuccess(resource);
                    return false;
                }
            });
        }
        if (imageView != null) {
            builder.into(imageView);
        } else {
            // An empty target starts the load without a view; the drawable reaches only the
            // listener, and nothing is kept, so onLoadCleared has nothing to release.
            builder.into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            });
        }
    }
}
