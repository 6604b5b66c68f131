/*
 * Contract between tasks and their manager: shared handlers, the HTTP helper and the per-user
 * database, plus event methods that tasks call to have an event delivered to all tasks.
 */
package cn.rongcloud.rce.lib;

import android.os.Handler;

import cn.rongcloud.rce.lib.db.RceDbHelper;
import cn.rongcloud.rce.lib.model.LoginInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;

/**
 * Task 共用的资源与事件分发，由 TaskManager 实现
 */
public interface TaskDispatcher {

    Handler getUiHandler();

    Handler getWorkHandler();

    HttpClientHelper getHttpClientHelper();

    /**
     * 打开该用户的数据库，成功返回 true
     */
    boolean initDB(String userId);

    /**
     * Opens the database only when none is open or the open one belongs to another user.
     */
    void initDBIfNeed(String userId);

    RceDbHelper getDbHelper();

    /**
     * 当前登录用户的信息，从该用户的数据库读取
     */
    StaffInfo getCurrentUserInfo();

    void loginSuccess(String token, StaffInfo staffInfo, boolean fromCache);

    void loginFail(RceErrorCode errorCode, LoginInfo loginInfo);

    void connectSuccess(String userId);

    void reLogin(ReLoginType reLoginType);

    void inactive();

    void logout();
}
