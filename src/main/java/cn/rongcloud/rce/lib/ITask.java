/*
 * Base for every task: onInit stores the application context and the dispatcher that subclasses
 * use afterwards. Each other callback is an empty hook that a subclass overrides for the events
 * TaskManager delivers to all tasks in list order.
 */
package cn.rongcloud.rce.lib;

import android.content.Context;

import cn.rongcloud.rce.lib.model.LoginInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;

/**
 * 所有 Task 的基类，TaskManager 初始化后通过 TaskDispatcher 分发登录等事件
 */
public abstract class ITask {

    /**
     * TAG is the simple name of the runtime subclass; for an IMTask instance it is "IMTask".
     */
    protected final String TAG = getClass().getSimpleName();
    protected Context context;
    protected TaskDispatcher taskDispatcher;

    public void onInit(Context context, TaskDispatcher taskDispatcher) {
        this.context = context;
        this.taskDispatcher = taskDispatcher;
    }

    public void onLoginSuccess(String lastToken, StaffInfo myInfo) {
    }

    public void onLoginFail(RceErrorCode errorCode, LoginInfo loginInfo) {
    }

    protected void onConnectSuccess(String userId) {
    }

    public void onReLogin(ReLoginType reLoginType) {
    }

    public void onInactive() {
    }

    public void onLogout() {
    }
}
