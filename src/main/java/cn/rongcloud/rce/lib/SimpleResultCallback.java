/*
 * Moves both outcomes of a Callback onto the main thread. On the main thread it runs the handler
 * at once; on any other thread it posts it to TaskManager's UI handler. Subclasses implement
 * onSuccessOnUiThread and may override onFailOnUiThread, which ignores failures by default.
 */
package cn.rongcloud.rce.lib;

import android.os.Looper;

/**
 * 在 UI 线程回调结果；已在 UI 线程时直接回调
 */
public abstract class SimpleResultCallback<T> implements Callback<T> {

    @Override
    public void onSuccess(final T t) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onSuccessOnUiThread(t);
            }
        });
    }

    @Override
    public void onFail(final RceErrorCode errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onFailOnUiThread(errorCode);
            }
        });
    }

    private void runOnUiThread(Runnable runnable) {
        // Comparing loopers detects the main thread, and running inline there keeps the callback
        // synchronous. For example, a cache hit in UserTask.getStaffInfo called on the main thread
        // is delivered before getStaffInfo returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            TaskManager.getInstance().getUiHandler().post(runnable);
        }
    }

    public abstract void onSuccessOnUiThread(T t);

    public void onFailOnUiThread(RceErrorCode errorCode) {
    }
}
