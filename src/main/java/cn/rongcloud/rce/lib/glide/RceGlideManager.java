/*
 * Loads portrait images through Glide after pointing Glide's network fetches at an OkHttp client
 * backed by the platform's default trust store. A singleton keeps the context from init plus an
 * optional URL provider and an optional router, all shared by later loads. Each public variant
 * wraps its input in a GlideLoadInfo and funnels into loadPortraitBase. That method may turn a
 * non-URL string into a URL or bitmap through the provider, picks a corner radius from resources,
 * lets the router rewrite the URL, and hands off to GlideManager.loadImgBase.
 */
package cn.rongcloud.rce.lib.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import cn.rongcloud.common.listener.LoadImgListener;
import cn.rongcloud.common.log.RongLog;
import cn.rongcloud.common.manager.GlideLoadInfo;
import cn.rongcloud.common.manager.GlideManager;
import cn.rongcloud.common.util.BitmapUtil;
import cn.rongcloud.common.util.log.SLog;
import cn.rongcloud.rce.lib.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Objects;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class RceGlideManager {
    private static final String TAG = "RceGlideManager";
    private RceGlideManager() {
    }
    /**
     * Holder-class singleton: INSTANCE is built once, when getInstance first touches this nested
     * class, with JVM class initialisation preventing a second instance.
     */
    private static class RceGlideManagerHelper {
        private static final RceGlideManager INSTANCE = new RceGlideManager();
    }
    public static RceGlideManager getInstance() {
        return RceGlideManagerHelper.INSTANCE;
    }
    /**
     * Set only by init; loadPortraitBase reads resources from it, so a load before init throws
     * NullPointerException.
     */
    private Context mContext;
    public void init(Context context) {
        this.mContext = context;
        // Swaps Glide's GlideUrl-to-InputStream loader so network image fetches go through the
        // client from getSSLOkHttpClient; any failure is logged and swallowed, leaving Glide's
        // existing loader while mContext stays set.
        try {
            Glide.get(context)
                    .getRegistry()
                    .replace(GlideUrl.class, InputStream.class,
                            new OkHttpUrlLoader.Factory(getSSLOkHttpClient()));
            SLog.e("SealMeeting", "glide replace ssl success");
        } catch (Exception e) {
            SLog.e("SealMeeting", "glide replace ssl exception ：" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Consulted only for a non-empty string that GlideManager.isUrl rejects, and only when the
     * caller allows the proxy; when null, such a string is passed on as given.
     */
    private GlideLoadUrlProvider glideLoadUrlProvider;

    /**
     * 头像url代理对象，头像url传userID时由代理返回真实url
     */
    public void setGlideLoadUrlProvider(GlideLoadUrlProvider glideLoadUrlProvider) {
        this.glideLoadUrlProvider = glideLoadUrlProvider;
    }

    /**
     * 加载头像，默认重新获取url
     */
    public void loadPortrait(String s, ImageView imageView, int def) {
        loadPortraitBase(new GlideLoadInfo(s), imageView, def, 0, true, true, null);
    }

    /**
     * If getDrawable yields null, requireNonNull throws before any load starts.
     */
    public void loadPortrait(int id, ImageView imageView, int def) {
        Drawable drawable = ContextCompat.getDrawable(mContext, id);
        Bitmap bitmap = BitmapUtil.drawableToBitmap(Objects.requireNonNull(drawable));
        loadPortraitBase(new GlideLoadInfo(bitmap), imageView, def, 0, true, true, null);
    }


    public void loadPortraitByIsReloadUrl(String s, ImageView imageView, int def, boolean isReloadUrl) {
        loadPortraitBase(new GlideLoadInfo(s), imageView, def, 0, isReloadUrl, true, null);
    }

    public void loadPortrait(String s, ImageView imageView, int def, LoadImgListener loadImgListener) {
        loadPortraitBase(new GlideLoadInfo(s), imageView, def, 0, true, true, loadImgListener);
    }

    public void loadPortrait(String s, LoadImgListener loadImgListener) {
        loadPortraitBase(new GlideLoadInfo(s), null, 0, 0, true, true, loadImgListener);
    }
    /**
     * A null Uri is logged and dropped; otherwise its string form takes the string path, so
     * provider resolution and routing still apply.
     */
    public void loadPortrait(Uri uri, ImageView imageView) {
        if (uri == null) {
            RongLog.e(TAG, "loadPortrait: url is null");
            return;
        }
        loadPortrait(uri.toString(), imageView);
    }
    /**
     * 传userid时重新获取url
     */
    public void loadPortrait(String s, ImageView imageView) {
        loadPortraitBase(new GlideLoadInfo(s), imageView, 0, 0, true, true, null);
    }

    /**
     * 根据s获取url，可指定是否调用头像代理
     */
    public void loadPortraitByPortraitProxy(String s, ImageView imageView, boolean isCallPortraitProxy) {
        loadPortraitBase(new GlideLoadInfo(s), imageView, 0, 0, true, isCallPortraitProxy, null);
    }

    public void loadPortrait(String s, ImageView imageView, boolean isReloadUrl, boolean isCallPortraitProxy) {
        loadPortraitBase(new GlideLoadInfo(s), imageView, 0, 0, isReloadUrl, isCallPortraitProxy, null);
    }
    /**
     * 加载头像Bitmap
     */
    public void loadPortraitBitmap(Bitmap bitmap, ImageView imageView, int def) {
        loadPortraitBase(new GlideLoadInfo(bitmap), imageView, def, 0, true, true, null);
    }

    /**
     * 头像加载功能
     */
    private void loadPortraitBase(GlideLoadInfo loadInfo, ImageView imageView, int def, int degree, boolean isReloadUrl, boolean isCallPortraitProxy,
                                  LoadImgListener loadImgListener) {
        // A null loadInfo becomes one with an empty URL, so the getters below cannot throw and the
        // call still reaches loadImgBase.
        if (loadInfo == null) {
            RongLog.e("RceGlideManager", "loadPortraitBase: loadInfo is null ");
            loadInfo = new GlideLoadInfo("");
        }
        // Provider lookup runs only with no bitmap and a non-empty string that isUrl rejects, such
        // as the user ID the setter's doc describes.
        if (loadInfo.getBitmap() == null && !TextUtils.isEmpty(loadInfo.getUrl()) && !GlideManager.getInstance().isUrl(loadInfo.getUrl())) {
            RongLog.d("RceGlideManager", "loadImgBase: s is not url,value:" + loadInfo.getUrl() + "，is call portraitProxy:" + isCallPortraitProxy);
            if (glideLoadUrlProvider != null && isCallPortraitProxy) {
                GlideLoadInfo portraitUrl = glideLoadUrlProvider.getPortraitUrl(mContext, imageView,loadInfo.getUrl(), isReloadUrl);
                // A provider URL is used only if isUrl accepts it; otherwise a returned bitmap
                // replaces the load and the URL is cleared, so the router step is skipped. A null
                // or empty result leaves the original string in place.
                if (portraitUrl != null) {
                    if (portraitUrl.getUrl() != null && GlideManager.getInstance().isUrl(portraitUrl.getUrl())) {
                        loadInfo.setUrl(portraitUrl.getUrl());
                    } else if (portraitUrl.getBitmap() != null) { // 代理返回Bitmap时，取消Url加载，直接加载本地Bitmap
                        loadInfo.setUrl("");
                        loadInfo.setBitmap(portraitUrl.getBitmap());
                    }
                }
            }
        }

        // Radius trace: degree switch off gives 0; switch on with the default switch on and degree
        // 0 gives the configured integer; switch on with the default switch off gives degree
        // itself, 0 for every caller here.
        boolean isDegreeOpen = mContext.getResources().getBoolean(R.bool.rce_load_img_degree_isOpen);
        boolean isDefDegreeOpen = mContext.getResources().getBoolean(R.bool.rce_load_img_def_degree_isOpen);
        // 圆角关闭时为0；开启默认圆角且未指定圆角时取配置值
        int degreeSize = 0;
        if (isDegreeOpen) {
            if (isDefDegreeOpen && degree == 0) {
                degreeSize = mContext.getResources().getInteger(R.integer.rce_load_img_degree_size);
            } else {
                degreeSize = degree;
            }
        }
        // The router sees only a non-empty URL; a null result is stored as an empty string so
        // loadImgBase never gets a null URL from this step.
        if (!TextUtils.isEmpty(loadInfo.getUrl())) {
            if (onRceLoadingRouter != null) {
                String url = onRceLoadingRouter.onRceLoadingBefore(loadInfo.getUrl());
                loadInfo.setUrl(url != null ? url : "");
            }
        }
        GlideManager.getInstance().loadImgBase(loadInfo, imageView, def, degreeSize, loadImgListener);
    }

    public interface OnRceLoadingRouter {

        /**
         * 加载之前处理url路径，部分路径从要集成端处理。 如：下载回调url需要鉴权 可以通过加参数进行鉴权
         *
         * @param path 需要鉴权的url路径
         * @return 返回处理后的图片路径
         */
        String onRceLoadingBefore(String path);
    }

    /**
     * 处理url对象 便于处理一下鉴权逻辑
     */
    private OnRceLoadingRouter onRceLoadingRouter;

    public void setOnRceLoadingRouter(OnRceLoadingRouter onRceLoadingRouter) {
        this.onRceLoadingRouter = onRceLoadingRouter;
    }
    /**
     * Init with a null KeyStore loads the system default trust store, and the first
     * X509TrustManager found both backs the SSLContext and is passed to the builder with its
     * factory; if none exists, the exception surfaces in init's catch.
     */
    private OkHttpClient getSSLOkHttpClient() throws Exception {
        //使用系统默认的证书信任管理器。
        TrustManagerFactory trustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);
        X509TrustManager trustManager = null;
        for (TrustManager tm : trustManagerFactory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                trustManager = (X509TrustManager) tm;
                break;
            }
        }
        if (trustManager == null) {
            throw new IllegalStateException("No X509TrustManager available");
        }
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
        final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.sslSocketFactory(sslSocketFactory, trustManager);
        return builder.build();
    }
}
