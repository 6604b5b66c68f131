/*
 * Tracks live activities and fans Android lifecycle events out to listeners, as a singleton
 * registered with the Application by init. Activities are appended on create and removed on
 * destroy, so the list is in creation order and current and previous are read from its tail.
 * Create, start, resume, pause and stopped events go to matching listener lists in registration
 * order. release unregisters the singleton and empties those lists but leaves the activity list as
 * it is.
 */
package cn.rongcloud.rce.lib.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import cn.rongcloud.common.log.RongLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Activity生命周期管理器
 */

public class ActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "ActivityLifecycleManager";
    private static class SingleTonHolder {
        static final ActivityLifecycleManager INSTANCE = new ActivityLifecycleManager();
    }
    public static ActivityLifecycleManager getInstance() {
        return SingleTonHolder.INSTANCE;
    }
    private Application mApplication;
    /**
     * Ordered by creation, not by what is in front: after A then B are created, B is current even
     * while A is resumed, and destroying B makes A current again.
     */
    private List<Activity> mActivityStack = new LinkedList<Activity>();
    /**
     * No listener list holds duplicates, since the register methods check contains, which uses
     * equals.
     */
    private List<IActivityCreateCallback> mActivityCreateCallbacks = new ArrayList<IActivityCreateCallback>();
    private List<IActivityStartCallback> mActivityStartCallbacks = new ArrayList<IActivityStartCallback>();
    private List<IActivityResumeCallback> mActivityResumeCallbacks = new ArrayList<IActivityResumeCallback>();
    private List<IActivityPauseCallback> mActivityPauseCallbacks = new ArrayList<IActivityPauseCallback>();
    private List<IActivityStoppedCallback> mActivityStoppedCallbacks = new ArrayList<IActivityStoppedCallback>();

    /**
     * The application context must be an Application or the cast throws; unregistering first means
     * a repeated init does not leave this instance registered twice, which would dispatch each
     * event twice.
     */
    public void init(Context context) {
        mApplication = (Application) context.getApplicationContext();
        // 防止重复注册，确保注册生效
        mApplication.unregisterActivityLifecycleCallbacks(this);
        mApplication.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Added before listeners run, so a create listener calling getCurrentActivity gets this
        // activity.
        mActivityStack.add(activity);
        // Listeners must not register or unregister create listeners while being called, as the
        // for-each iterator over the ArrayList can throw ConcurrentModificationException; the same
        // holds for the other dispatch loops.
        for (IActivityCreateCallback callback : mActivityCreateCallbacks) {
            callback.onActivityCreate(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (IActivityStartCallback callback : mActivityStartCallbacks) {
            callback.onActivityStart(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (IActivityResumeCallback callback : mActivityResumeCallbacks) {
            callback.onActivityResume(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (IActivityPauseCallback callback : mActivityPauseCallbacks) {
            callback.onActivityPause(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (IActivityStoppedCallback callback : mActivityStoppedCallbacks) {
            callback.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removes the first equal entry; an activity that was never added is ignored.
        mActivityStack.remove(activity);
    }

    public Activity getCurrentActivity() {
        Activity activity = null;
        // An empty list gives null.
        if (mActivityStack.size() > 0) {
            activity = mActivityStack.get(mActivityStack.size() - 1);
        }
        return activity;
    }

    /**
     * Second entry from the tail, e.g. with [A, B, C] it returns B; null when fewer than two are
     * tracked.
     */
    public Activity getPreviousActivity() {
        if (mActivityStack.size() > 1) {
            return mActivityStack.get(mActivityStack.size() - 2);
        }
        return null;
    }

    /**
     * 获取当前栈内的所有ActiviyList
     */
    public List<Activity> getActivities() {
        // Returns the live list itself, so changes a caller makes alter the tracking every other
        // method reads.
        return mActivityStack;
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T getActivity(Class<T> clazz) {

        for (Activity activity : mActivityStack) {
            if (activity.getClass() == clazz) {
                return (T) activity;
            }
        }
        return null;
    }

    /**
     * Skips unregistering if init never ran; tracked activities are kept but no longer updated, as
     * no lifecycle events arrive until init runs again.
     */
    public void release() {
        if (mApplication != null) {
            mApplication.unregisterActivityLifecycleCallbacks(this);
        }

        clearActivityCreateCallback();
        clearActivityStartCallback();
        clearActivityResumeCallback();
        clearActivityPauseCallback();
        clearActivityStoppedCallback();
    }

    public interface IActivityCreateCallback {
        void onActivityCreate(Activity activity);
    }

    /**
     * A listener already present by equals is logged and not added again; the other register
     * methods follow the same rule.
     */
    public void registerActivityCreateCallback(IActivityCreateCallback callback) {
        if (!mActivityCreateCallbacks.contains(callback)) {
            mActivityCreateCallbacks.add(callback);
        } else {
            RongLog.d(TAG, callback + " is already registered here.");
        }
    }

    /**
     * Removing a listener that is not registered does nothing.
     */
    public void unRegisterActivityCreateCallback(IActivityCreateCallback callback) {
        mActivityCreateCallbacks.remove(callback);
    }

    public void clearActivityCreateCallback() {
        mActivityCreateCallbacks.clear();
    }

    public interface IActivityStartCallback {
        void onActivityStart(Activity activity);
    }

    public void registerActivityStartCallback(IActivityStartCallback callback) {
        if (!mActivityStartCallbacks.contains(callback)) {
            mActivityStartCallbacks.add(callback);
        } else {
            RongLog.d(TAG, callback + " is already registered here.");
        }
    }

    public void unRegisterActivityStartCallback(IActivityStartCallback callback) {
        mActivityStartCallbacks.remove(callback);
    }

    public void clearActivityStartCallback() {
        mActivityStartCallbacks.clear();
    }

    public interface IActivityResumeCallback {
        void onActivityResume(Activity activity);
    }

    public void registerActivityResumeCallback(IActivityResumeCallback callback) {
        if (!mActivityResumeCallbacks.contains(callback)) {
            mActivityResumeCallbacks.add(callback);
        } else {
            RongLog.d(TAG, callback + " is already registered here.");
        }
    }

    public void unRegisterActivityResumeCallback(IActivityResumeCallback callback) {
        mActivityResumeCallbacks.remove(callback);
    }

    public void clearActivityResumeCallback() {
        mActivityResumeCallbacks.clear();
    }

    public interface IActivityPauseCallback {

        void onActivityPause(Activity activity);
    }

    public void registerActivityPauseCallback(IActivityPauseCallback callback) {
        if (!mActivityPauseCallbacks.contains(callback)) {
            mActivityPauseCallbacks.add(callback);
        } else {
            RongLog.d(TAG, callback + " is already registered here.");
        }
    }

    public void unRegisterActivityPauseCallback(IActivityPauseCallback callback) {
        mActivityPauseCallbacks.remove(callback);
    }

    public void clearActivityPauseCallback() {
        mActivityPauseCallbacks.clear();
    }

    public interface IActivityStoppedCallback {
        void onActivityStopped(Activity activity);
    }

    public void registerActivityStoppedCallback(IActivityStoppedCallback callback) {
        if (!mActivityStoppedCallbacks.contains(callback)) {
            mActivityStoppedCallbacks.add(callback);
        } else {
            RongLog.d(TAG, callback + " is already registered here.");
        }
    }

    public void unRegisterActivityStoppedCallback(IActivityStoppedCallback callback) {
        mActivityStoppedCallbacks.remove(callback);
    }

    /**
     * Also called by release; clearing only this list leaves the other event types dispatching.
     */
    public void clearActivityStoppedCallback() {
        mActivityStoppedCallbacks.clear();
    }
}
