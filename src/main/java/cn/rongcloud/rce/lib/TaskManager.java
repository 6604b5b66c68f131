/*
 * Central singleton that owns the shared resources and the list of tasks. init builds the HTTP
 * helper for the app server. Whenever the application context differs from the stored one, it
 * creates the built-in tasks plus any extra ones and calls onInit on each, then stores the debug
 * flag and fetches the feature config. The per-user database is opened by initDB and closed on
 * logout or on a context change. Each event method loops over the task list in order, so CacheTask
 * is notified first and extra tasks last.
 */
package cn.rongcloud.rce.lib;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import cn.rongcloud.common.log.RongLog;
import cn.rongcloud.rce.lib.config.EABConfig;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.config.model.FeatureConfig;
import cn.rongcloud.rce.lib.db.RceDbHelper;
import cn.rongcloud.rce.lib.model.LoginInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 创建并初始化所有 Task，同步功能配置，并把登录等事件分发给每个 Task
 */
public class TaskManager implements TaskDispatcher {

    private static final String TAG = "TaskManager";
    private static final String FEATURE_CONFIG = "/configuration/all";

    /**
     * Both results reach the callback on the main thread through uiHandler.
     */
    public interface SyncConfigCallback {
        void onFailSyncConfig(RceErrorCode errorCode);

        void onSuccessSyncConfig();
    }

    private static class SingleTonHolder {
        static final TaskManager INSTANCE = new TaskManager();
    }

    public static TaskManager getInstance() {
        return SingleTonHolder.INSTANCE;
    }

    /**
     * Built on the main looper, so every post to it runs on the UI thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private Handler workHandler;
    private Context context;
    private HttpClientHelper httpClientHelper;
    private RceDbHelper dbHelper;
    private List<ITask> tasks = new ArrayList<>();

    private TaskManager() {
        // The work thread starts when the singleton is first used, and posts to workHandler run
        // one at a time in posting order.
        HandlerThread workThread = new HandlerThread("rce-work");
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
    }

    /**
     * Tasks are bound once per application; a later call only switches the app server and syncs
     * the config again.
     *
     * @param extraTasks tasks the app adds to the built-in ones, may be null
     * @param debug      stored as CacheTask's debug mode
     */
    public static void init(Context context, EABConfig config, List<ITask> extraTasks, boolean debug,
                            SyncConfigCallback callback) {
        // getApplicationContext keeps an activity from being stored and yields the same object on
        // each call, which the identity check in initTasks relies on.
        getInstance().initTasks(context.getApplicationContext(), config, extraTasks, debug, callback);
    }

    private synchronized void initTasks(Context appContext, EABConfig config, List<ITask> extraTasks,
                                        boolean debug, SyncConfigCallback callback) {
        // The HTTP helper is replaced on every call, even when tasks are not rebuilt, so a new app
        // server takes effect for later requests.
        httpClientHelper = new HttpClientHelper(config.getAppServer());
        // Reference comparison: a repeat call with the same context skips rebuilding. The database
        // is closed first because it was opened with the previous context.
        if (context != appContext) {
            context = appContext;
            closeDb();
            // This order is the order in which every event is delivered to the tasks.
            tasks = new ArrayList<ITask>(Arrays.asList(CacheTask.getInstance(), UserTask.getInstance(),
                    IMTask.getInstance(), AuthTask.getInstance(), PresenceTask.getInstance(), DevicesManagerTask.getInstance(),
                    QRCodeTask.getInstance(), GroupTask.getInstance()));
            if (extraTasks != null) {
                tasks.addAll(extraTasks);
            }
            for (ITask task : tasks) {
                task.onInit(appContext, this);
            }
        }
        // The debug flag and the config sync run on every call, including calls that skip
        // rebuilding.
        CacheTask.getInstance().cacheDebugMode(debug);
        syncConfig(callback);
    }

    /**
     * 尚未同步过配置时才同步
     */
    public void syncConfigIfNeed(final SyncConfigCallback callback) {
        // When already synced, onSuccessSyncConfig is still posted rather than run inline, so
        // callers see asynchronous delivery either way. Unlike syncConfig, this path needs a
        // non-null callback.
        if (FeatureConfigManager.getInstance().isSynced()) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccessSyncConfig();
                }
            });
        } else {
            syncConfig(callback);
        }
    }

    private void syncConfig(final SyncConfigCallback callback) {
        httpClientHelper.get(FEATURE_CONFIG, new HttpClientHelper.Callback<FeatureConfig>() {
            @Override
            public void onSuccess(FeatureConfig featureConfig) {
                // The config is stored before the callback is posted, so onSuccessSyncConfig
                // already reads the new values. A failure leaves any previous config in place.
                FeatureConfigManager.getInstance().setConfig(featureConfig);
                if (callback != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccessSyncConfig();
                        }
                    });
                }
            }

            @Override
            public void onFail(final RceErrorCode errorCode) {
                RongLog.e(TAG, "syncConfig: " + errorCode);
                if (callback != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailSyncConfig(errorCode);
                        }
                    });
                }
            }
        });
    }

    @Override
    public Handler getUiHandler() {
        return uiHandler;
    }

    @Override
    public Handler getWorkHandler() {
        return workHandler;
    }

    @Override
    public HttpClientHelper getHttpClientHelper() {
        return httpClientHelper;
    }

    @Override
    public synchronized boolean initDB(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        if (dbHelper != null && userId.equals(dbHelper.getUserId())) {
            return true;
        }
        closeDb();
        try {
            RceDbHelper helper = new RceDbHelper(context, userId);
            // getWritableDatabase forces the file to be created or opened now, so errors surface
            // here and not at the first query. The helper is published only after that succeeds.
            helper.getWritableDatabase();
            dbHelper = helper;
            return true;
        } catch (RuntimeException e) {
            RongLog.e(TAG, "initDB failed: " + userId, e);
            return false;
        }
    }

    @Override
    public synchronized void initDBIfNeed(String userId) {
        // Calls initDB only on a mismatch; initDB repeats its own check under the same lock, which
        // is reentrant.
        if (dbHelper == null || !dbHelper.getUserId().equals(userId)) {
            initDB(userId);
        }
    }

    /**
     * Every caller holds this object's lock: it is called from synchronized methods and from a
     * synchronized block in logout.
     */
    private void closeDb() {
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    @Override
    public synchronized RceDbHelper getDbHelper() {
        return dbHelper;
    }

    @Override
    public StaffInfo getCurrentUserInfo() {
        // Reads through the synchronized getter once and uses that one helper for both the user id
        // and the query, so the id and the database always belong to the same user.
        RceDbHelper helper = getDbHelper();
        return helper == null ? null : UserTask.getInstance().getStaffInfoFromDb(helper, helper.getUserId());
    }

    @Override
    public void loginSuccess(String token, StaffInfo staffInfo, boolean fromCache) {
        for (ITask task : tasks) {
            task.onLoginSuccess(token, staffInfo);
        }
    }

    @Override
    public void loginFail(RceErrorCode errorCode, LoginInfo loginInfo) {
        for (ITask task : tasks) {
            task.onLoginFail(errorCode, loginInfo);
        }
    }

    @Override
    public void connectSuccess(String userId) {
        for (ITask task : tasks) {
            task.onConnectSuccess(userId);
        }
    }

    @Override
    public void reLogin(ReLoginType reLoginType) {
        for (ITask task : tasks) {
            task.onReLogin(reLoginType);
        }
    }

    @Override
    public void inactive() {
        for (ITask task : tasks) {
            task.onInactive();
        }
    }

    @Override
    public void logout() {
        // Tasks get onLogout while the database is still open, and it is closed only after all of
        // them return.
        for (ITask task : tasks) {
            task.onLogout();
        }
        synchronized (this) {
            closeDb();
        }
    }
}
