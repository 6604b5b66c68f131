/*
 * Application subclass that, at process start, keeps the application Context in a static field. It
 * then sets up activity tracking, the Glide wrapper and TaskManager, passing TaskManager the app
 * server read from preferences. Other classes reach the Context through getContext, so they only
 * work after onCreate has run.
 */
package cn.rongcloud.common.application;

import android.app.Application;
import android.content.Context;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.lib.TaskManager;
import cn.rongcloud.rce.lib.config.EABConfig;
import cn.rongcloud.rce.lib.glide.RceGlideManager;
import cn.rongcloud.rce.lib.manager.ActivityLifecycleManager;

/**
 * 应用入口，保存全局 Context，启动各 Task
 */
public class MultiDexApp extends Application {

    /**
     * 设置项 app_server 保存所选的应用服务器，未设置时为 R.string.rce_app_server
     */
    public static final String SETTING_SP = "RceSetting";
    public static final String SETTING_APP_SERVER = "app_server";

    /**
     * Null until onCreate assigns it; getAppServer reads it directly.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        ActivityLifecycleManager.getInstance().init(this);
        RceGlideManager.getInstance().init(this);
        // Runs after context is assigned because getAppServer reads the static field; TaskManager
        // gets the value read at this moment.
        TaskManager.init(this, new EABConfig.Builder().setAppServer(getAppServer()).build(), null, false, null);
    }

    /**
     * 应用服务器地址
     */
    public static String getAppServer() {
        // A stored app_server value overrides the resource default; it is read again on every
        // call, not cached.
        return context.getSharedPreferences(SETTING_SP, MODE_PRIVATE)
                .getString(SETTING_APP_SERVER, context.getString(R.string.rce_app_server));
    }
}
