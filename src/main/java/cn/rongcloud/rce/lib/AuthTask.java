/*
 * Runs the client's account lifecycle. It covers password and cached-credential login, logout,
 * password verify/change/reset, SMS codes, visitor registration, server version lookup and
 * third-party auth refresh. Each request goes through the dispatcher's HttpClientHelper, and most
 * results come back through caller callbacks. Successful logins also fill CacheTask and
 * CacheManager and post EventBus events. Dispatcher lifecycle hooks (onLoginSuccess, onReLogin,
 * onInactive and so on) are relayed to registered LoginStateObservers on the UI handler. onInit
 * must run first, since it stores the Context that the login payloads and shared preferences read.
 */
package cn.rongcloud.rce.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.rongcloud.common.log.RongLog;
import cn.rongcloud.common.manager.CacheManager;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.event.Event;
import cn.rongcloud.rce.lib.message.InactiveCommandMessage;
import cn.rongcloud.rce.lib.message.LoginLockMessage;
import cn.rongcloud.rce.lib.message.UpdateStatusMessage;
import cn.rongcloud.rce.lib.model.LoginInfo;
import cn.rongcloud.rce.lib.model.LoginStatus;
import cn.rongcloud.rce.lib.model.LoginStatusEntity;
import cn.rongcloud.rce.lib.model.Refresh3rdAuthRepo;
import cn.rongcloud.rce.lib.model.RefreshTokenInfo;
import cn.rongcloud.rce.lib.model.RegisterInfo;
import cn.rongcloud.rce.lib.model.ServerInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.VerificationCodeInfo;
import cn.rongcloud.rce.lib.model.VerifyCodeInfo;
import cn.rongcloud.rce.lib.model.internal.GsonBaseInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;
import cn.rongcloud.rce.lib.utils.DeviceInfoUtils;
import cn.rongcloud.rce.lib.utils.RSAUtils;

import io.rong.imkit.utils.language.LangUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.common.DeviceUtils;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

/**
 * One process-wide instance whose mutable state is the observer list, the latest login statuses
 * and the pending re-login reason. The login, logout and dispatcher hooks below all read or write
 * this state.
 */
public class AuthTask extends ITask {

    /**
     * Assigned only in onInit and used afterwards for device info, package name and the "RceSp"
     * preferences, so any login before onInit has a null context.
     */
    private Context context;
    /**
     * Plain ArrayList: adding the same observer twice makes it notified twice, and remove drops
     * one occurrence.
     */
    private List<LoginStateObserver> loginStateObservers = new ArrayList<>();
    /**
     * Path templates with %s placeholders are filled by String.format with the phone number before
     * posting.
     */
    private static final String USER_REQUEST_CODE = "/user/resetpwd/send_code/%s";
    private static final String USER_LOGIN = "/user/login";
    /**
     * Each security_* path is picked instead of its plain twin only when FeatureConfigManager
     * reports a non-empty public key.
     */
    private static final String USER_SECURITY_LOGIN = "/user/security_login";
    private static final String USER_LOGOUT = "/user/logout";
    private static final String USER_CHANGE_PWD = "/user/change_password";
    private static final String USER_SECURITY_CHANGE_PWD = "/user/security_change_password";
    /**
     * Two placeholders, filled in order with the phone number and then the entered code.
     */
    private static final String USER_VERIFY_CODE = "/user/verify_code/%s/%s";
    private static final String USER_RESET_PWD = "/user/reset_password";
    private static final String USER_SECURITY_RESET_PWD = "/user/security_reset_password";
    private static final String USER_REGISTER_GET_VERIFY_CODE = "/user/register/send_code/%s";
    private static final String USER_REGISTER = "/user/register";
    private static final String USER_SECURITY_REGISTER = "/user/security_register";
    private static final String SERVER_INFO = "/misc/version";


    private static final String USER_REFRESH_TOKEN = "/user/refresh_token";
    private static final String USER_VERIFY_PASSWORD = "/user/verify_password";
    private static final String USER_SECURITY_VERIFY_PASSWORD = "/user/security_verify_password";
    private static final String USER_LOGIN_REFRESH = "/user/login_refresh";
    private static final String USER_REFRESH_3RD_AUTH = "/user/refresh_third_auth";

    /**
     * Null until the first successful login or refresh-login, or the first updateLoginStatuses
     * call. Each login replaces the whole list with the server's, and updateLoginStatuses patches
     * it in place.
     */
    private List<LoginStatusEntity> loginStatuses;

    /**
     * Null means no pending re-login reason. onReLogin and onInactive set it; onLoginSuccess,
     * login, loginWithCache and clearReloginType reset it to null.
     */
    private ReLoginType reLoginType;


    /**
     * Returns null unless a re-login or account-disable hook has fired since the last login
     * attempt.
     */
    public ReLoginType getReLoginType() {
        return reLoginType;
    }

    public void clearReloginType() {
        this.reLoginType = null;
    }

    /**
     * Private so that getInstance is the only way to obtain the task.
     */
    private AuthTask() {
    }

    /**
     * Holder idiom: the JVM initializes this class on the first getInstance call, so creation is
     * lazy and happens exactly once without explicit locking.
     */
    private static class SingleTonHolder {
        private static AuthTask sIns = new AuthTask();
    }

    public static AuthTask getInstance() {
        return SingleTonHolder.sIns;
    }


    /**
     * Registering InactiveCommandMessage lets the IM client decode that content type. The router
     * added here then inspects every received message before other handling.
     */
    @Override
    public void onInit(final Context context, TaskDispatcher dispatcher) {
        super.onInit(context, dispatcher);
        this.context = context;
        RongIMClient.registerMessageType(InactiveCommandMessage.class);

        // Returning true marks the message as consumed; returning false leaves it for other
        // routers.
        IMTask.getInstance().addReceiveMessageRouter(new IMTask.ReceiveMessageRouter() {
            @Override
            public boolean onReceived(Message message, int left, boolean hasPackage, boolean offline) {
                if (message.getContent() instanceof InactiveCommandMessage) {
                    // 账号被禁用
                    EventBus.getDefault().post(new Event.ReceiveInactiveEvent());
                    // Posts the UI-facing event first, then asks the dispatcher to run its
                    // inactive handling.
                    taskDispatcher.inactive();
                    return true;
                }
                // Every UpdateStatusMessage is consumed (returns true), but only Password_Updated
                // can trigger a re-login.
                if (message.getContent() instanceof UpdateStatusMessage) {
                    UpdateStatusMessage statusMessage = (UpdateStatusMessage) message.getContent();
                    if (statusMessage.getCommandType() == UpdateStatusMessage.CommandType.Password_Updated) {
                        // 密码被更新
                        SharedPreferences sharedPreferences = context.getSharedPreferences("RceSp", Context.MODE_PRIVATE);
                        // Missing keys default to 0 and false. Example: version 1700 with
                        // lastLoginTime 1500 and isFirstResetPwd true triggers
                        // TYPE_PASSWORD_CHANGED. A version of 1500 or less, or a false flag, is
                        // ignored.
                        long refreshTime = sharedPreferences.getLong("lastLoginTime", 0);
                        boolean isFirstResetPwd = sharedPreferences.getBoolean("isFirstResetPwd", false);
                        if (statusMessage.getVersion() > refreshTime && isFirstResetPwd) {
                            taskDispatcher.reLogin(ReLoginType.TYPE_PASSWORD_CHANGED);
                        }
                    }

                    return true;
                }
                if (message.getContent() instanceof LoginLockMessage) {
                    LoginLockMessage lockMessage = (LoginLockMessage) message.getContent();
                    String deviceId = CacheTask.getInstance().getDeviceId();
                    // A lock counts as this device only when the platform is exactly "Android" and
                    // the device id equals the one cached in CacheTask. Any other lock posts
                    // OutLoginEvent.
                    boolean isThisDevice = Objects.equals("Android", lockMessage.getPlatform()) && Objects.equals(lockMessage.getDeviceId(), deviceId);
                    if (!isThisDevice) {
                        EventBus.getDefault().post(new Event.OutLoginEvent());
                        // Both lock paths return false, so LoginLockMessage is never consumed
                        // here.
                        return false;
                    }
                }
                return false;
            }
        });

    }

    /**
     * Observers run later on the UI thread, while reLoginType is cleared right away on the calling
     * thread.
     */
    @Override
    public void onLoginSuccess(String lastToken, final StaffInfo myInfo) {
        taskDispatcher.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                // Observers must not add or remove themselves inside these callbacks, because
                // iterating an ArrayList while it changes throws ConcurrentModificationException.
                for (LoginStateObserver observer : loginStateObservers) {
                    observer.onLoginSuccess();
                }
            }
        });
        reLoginType = null;
    }

    /**
     * Forwards the error code and any LoginInfo the server returned with the failure, unchanged,
     * to every observer.
     */
    @Override
    public void onLoginFail(final RceErrorCode errorCode, final LoginInfo loginInfo) {
        taskDispatcher.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                for (LoginStateObserver observer : loginStateObservers) {
                    observer.onLoginFailure(errorCode, loginInfo);
                }
            }
        });
    }

    /**
     * The userId argument is not passed on; observers only learn that the connection succeeded.
     */
    @Override
    public void onConnectSuccess(String userId) {
        taskDispatcher.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                for (LoginStateObserver observer : loginStateObservers) {
                    observer.onConnectSuccess();
                }
            }
        });
    }

    /**
     * The reason is stored on the calling thread after the post is queued, so getReLoginType
     * already returns it before observers run.
     */
    @Override
    public void onReLogin(final ReLoginType reLoginType) {
        taskDispatcher.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                for (LoginStateObserver observer : loginStateObservers) {
                    observer.onReLogin(reLoginType);
                }
            }
        });
        this.reLoginType = reLoginType;
    }

    /**
     * Cache clearing happens synchronously before observers are notified. The disable reason is
     * then recorded so later getReLoginType calls report TYPE_ACCOUNT_DISABLE.
     */
    @Override
    public void onInactive() {
        CacheTask.getInstance().clearAllCache();
        taskDispatcher.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                for (LoginStateObserver observer : loginStateObservers) {
                    observer.onInactive();
                }
            }
        });
        reLoginType = ReLoginType.TYPE_ACCOUNT_DISABLE;
    }


    /**
     * 刷新 Token
     */
    public void refreshToken(final SimpleResultCallback<String> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("platform", "Android");
        params.put("device_id", CacheTask.getInstance().getDeviceId());
        taskDispatcher.getHttpClientHelper().post(USER_REFRESH_TOKEN, params, new HttpClientHelper.Callback<RefreshTokenInfo>() {
            @Override
            public void onSuccess(RefreshTokenInfo refreshTokenInfo) {
                if (callback != null) {
                    callback.onSuccess(refreshTokenInfo.getToken());
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Refreshes the session from cached credentials without a password. It needs a previously
     * cached account, device id and user id, plus that user's staff record in the local database.
     */
    public void loginWithCache(BooleanResultCallback callback) {
        RongLog.i(TAG, "loginWithCache");
        final String account = CacheTask.getInstance().getAccount();
        final String token = CacheTask.getInstance().getToken();
        final String deviceId = CacheTask.getInstance().getDeviceId();
        String userId = CacheTask.getInstance().getUserId();
        // The user's database must be opened before getCurrentUserInfo, which reads the staff
        // record from it.
        taskDispatcher.initDBIfNeed(userId);
        final StaffInfo staffInfo = taskDispatcher.getCurrentUserInfo();
        reLoginType = null;
        if (staffInfo != null) {
            // Always reports the online status for cache-based logins.
            internalRefreshLogin(account, deviceId, LoginStatus.LOGIN_STATUS.online, new LoginCallback() {
                @Override
                public void onSuccess(LoginInfo info) {
                    // Success mirrors the staff profile and the server's new token into
                    // CacheManager. It also records the refresh time and mobile-access flag in
                    // CacheTask.
                    CacheTask.getInstance().cacheRefreshTime();
                    CacheTask.getInstance().setMobileAccess(info.getMobileAccess());
                    RongLog.i(TAG, "internalRefreshLogin : " + loginStatuses);
                    CacheManager.getInstance().cacheUserId(staffInfo.getUserId());
                    CacheManager.getInstance().cacheUserName(staffInfo.getName());
                    CacheManager.getInstance().cacheUserPortrait(staffInfo.getPortraitUrl());
                    CacheManager.getInstance().cacheToken(info.getToken());
                    CacheManager.getInstance().cacheIsLogin(true);
                    CacheManager.getInstance().cachePhone(staffInfo.getMobile());
                    // The statuses are stored before the event and the device-manager update, so
                    // listeners calling getLoginStatuses see the same list.
                    loginStatuses = info.getLoginStatus();
                    EventBus.getDefault().post(new cn.rongcloud.rce.lib.model.Event.LoginStatusEvent(loginStatuses));
                    DevicesManagerTask.getInstance().updateUserLoginState(loginStatuses);
                    // loginSuccess receives the token captured from CacheTask before the request,
                    // not info.getToken(). The true flag separates this path from login(), which
                    // passes false.
                    taskDispatcher.loginSuccess(token, staffInfo, true);
                    EventBus.getDefault().post(new cn.rongcloud.rce.lib.model.Event.SyncStartEvent());
                    if (callback != null) {
                        callback.onSuccess(true);
                    }
                }

                @Override
                public void onFail(RceErrorCode errorCode, LoginInfo info) {
                    RongLog.e(TAG, "internalRefreshLogin : " + errorCode);
                    if (callback != null) {
                        callback.onFail(errorCode);
                    }
                }
            });
        } else {
            // With no staff record in the database, a cache login cannot proceed. A re-login with
            // TYPE_NOT_LOGIN is requested, and the callback gets UNKNOWN.
            RongLog.w(TAG, "can not get myStaff from db, db upgrade maybe. need relogin");
            taskDispatcher.reLogin(ReLoginType.TYPE_NOT_LOGIN);
            if (callback != null) {
                callback.onFail(RceErrorCode.UNKNOWN);
            }
        }
    }

    /**
     * Same flow with no caller callback; results still reach observers through the dispatcher
     * hooks.
     */
    public void loginWithCache() {
        loginWithCache(null);
    }


    /**
     * 刷新登录
     */
    private void internalRefreshLogin(String account, String deviceId, LoginStatus.LOGIN_STATUS loginStatus, final LoginCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", account);
        Map<String, Object> agentMap = new HashMap();
        agentMap.put("platform", "Android");
        agentMap.put("device_id", deviceId);
        params.put("agent", agentMap);
        params.put("status", loginStatus.name());
        Map<String, Object> deviceInfo = new HashMap();
        deviceInfo.put("app_version", DeviceInfoUtils.getVersionName(context));
        deviceInfo.put("app_version_code", DeviceInfoUtils.getVersionCode(context));
        // Yields "zh-CN" only when the current language value equals LOCALE_CHINA's; every other
        // language is sent as "en-US".
        deviceInfo.put("app_language", LangUtils.getCurrentLanguage(context).value().equals(LangUtils.RCLocale.LOCALE_CHINA.value()) ? "zh-CN" : "en-US");
        deviceInfo.put("os_version", DeviceInfoUtils.getBuildVersion());
        deviceInfo.put("device_name", DeviceInfoUtils.getPhoneBrand());
        deviceInfo.put("device_model", DeviceInfoUtils.getPhoneModel());
        deviceInfo.put("network", DeviceInfoUtils.getCurrentNetType(context));
        deviceInfo.put("timezone", DeviceInfoUtils.getCurrentTimeZone());
        deviceInfo.put("operator", DeviceInfoUtils.getProvidersName(context));
        // The "imei" field carries whatever DeviceUtils.getDeviceId returns, the same source
        // login() uses for the agent device_id.
        deviceInfo.put("imei", DeviceUtils.getDeviceId(context));
        deviceInfo.put("package_name", context.getPackageName());

        params.put("device_info", deviceInfo);
        taskDispatcher.getHttpClientHelper().post(USER_LOGIN_REFRESH, params, new HttpClientHelper.ResultCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                if (callback != null) {
                    callback.onSuccess(loginInfo);
                }
            }

            @Override
            public void onFail(final RceErrorCode errorCode, LoginInfo loginInfo) {
                if (callback != null) {
                    callback.onFail(errorCode, loginInfo);
                }
            }
        });
    }


    /**
     * 登录接口交互
     */
    private void internalLogin(final String account, final String pwd, final String other3rdServerToken, LoginStatus.LOGIN_STATUS loginStatus, String deviceId, final LoginCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", account);
        String encryptPwd = RSAUtils.encrypt(pwd);
        params.put("password", encryptPwd);
        params.put("extra", other3rdServerToken);

        Map<String, Object> agentMap = new HashMap();
        agentMap.put("platform", "Android");
        agentMap.put("device_id", deviceId);
        params.put("agent", agentMap);
        params.put("status", loginStatus.name());
        //设备信息
        Map<String, Object> deviceInfo = new HashMap();
        deviceInfo.put("app_version", DeviceInfoUtils.getVersionName(context));
        deviceInfo.put("app_version_code", DeviceInfoUtils.getVersionCode(context));
        deviceInfo.put("app_language", LangUtils.getCurrentLanguage(context).value().equals(LangUtils.RCLocale.LOCALE_CHINA.value()) ? "zh-CN" : "en-US");
        deviceInfo.put("os_version", DeviceInfoUtils.getBuildVersion());
        deviceInfo.put("device_name", DeviceInfoUtils.getPhoneBrand());
        deviceInfo.put("device_model", DeviceInfoUtils.getPhoneModel());
        deviceInfo.put("network", DeviceInfoUtils.getCurrentNetType(context));
        deviceInfo.put("timezone", DeviceInfoUtils.getCurrentTimeZone());
        deviceInfo.put("operator", DeviceInfoUtils.getProvidersName(context));
        deviceInfo.put("imei", DeviceUtils.getDeviceId(context));
        deviceInfo.put("package_name", context.getPackageName());

        params.put("device_info", deviceInfo);
        // Example: with a non-empty public key the request goes to /user/security_login. A null or
        // empty key, both treated as empty by TextUtils.isEmpty, selects /user/login.
        String urlPath = !TextUtils.isEmpty(FeatureConfigManager.getInstance().getPublicKey()) ? USER_SECURITY_LOGIN : USER_LOGIN;
        taskDispatcher.getHttpClientHelper().post(urlPath, params, new HttpClientHelper.ResultCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                if (callback != null) {
                    callback.onSuccess(loginInfo);
                }
            }

            @Override
            public void onFail(final RceErrorCode errorCode, LoginInfo loginInfo) {
                if (callback != null) {
                    callback.onFail(errorCode, loginInfo);
                }
            }
        });
    }

    /**
     * The device id is taken fresh from DeviceUtils and then cached with the login info, so later
     * loginWithCache calls send the same id.
     */
    public void login(final String account, final String pwd, final String other3rdServerToken, LoginStatus.LOGIN_STATUS loginStatus) {
        final String deviceId = DeviceUtils.getDeviceId(context);
        reLoginType = null;
        internalLogin(account, pwd, other3rdServerToken, loginStatus, deviceId, new LoginCallback() {
            @Override
            public void onSuccess(LoginInfo info) {
                final StaffInfo staffInfo = info.getStaffInfo();
                // The user type from LoginInfo is copied onto the staff record before it is saved,
                // so the stored record carries it.
                staffInfo.setUserType(info.getUserType());
                UserTask.getInstance().saveStaffInfoToDb(staffInfo);
                CacheTask.getInstance().cacheCode(info.getStaffInfo().getCode());
                CacheTask.getInstance().cacheRefreshTime();
                CacheTask.getInstance().cacheAppKey(FeatureConfigManager.getInstance().getRongIMInfo().getAppKey());
                // Stores user id, account, token, device id, password-security and mobile-access
                // flags. loginWithCache later reads the account, token, device id and user id
                // back.
                CacheTask.getInstance().cacheLoginInfo(info.getStaffInfo().getUserId(),
                        account,
                        info.getToken(),
                        deviceId,
                        info.getPwdSecurity(),
                        info.getMobileAccess());
                CacheTask.getInstance().cache3rdAuthInfo(info.getOtherPartyAuthInfo());
                // Calls RSAUtils.encrypt a second time for the cached value instead of reusing
                // encryptPwd from the request.
                CacheTask.getInstance().cacheAuthWord(RSAUtils.encrypt(pwd));
                loginStatuses = info.getLoginStatus();
                EventBus.getDefault().post(new cn.rongcloud.rce.lib.model.Event.LoginStatusEvent(loginStatuses));
                DevicesManagerTask.getInstance().updateUserLoginState(loginStatuses);
                CacheManager.getInstance().cacheUserId(staffInfo.getUserId());
                CacheManager.getInstance().cacheUserName(staffInfo.getName());
                CacheManager.getInstance().cacheUserPortrait(staffInfo.getPortraitUrl());
                CacheManager.getInstance().cacheToken(info.getToken());
                CacheManager.getInstance().cacheIsLogin(true);
                CacheManager.getInstance().cachePhone(staffInfo.getMobile());
                // Unlike loginWithCache, the dispatcher gets the freshly issued token and the
                // false flag.
                taskDispatcher.loginSuccess(info.getToken(), staffInfo, false);
                EventBus.getDefault().post(new cn.rongcloud.rce.lib.model.Event.SyncStartEvent());
            }

            @Override
            public void onFail(RceErrorCode errorCode, LoginInfo loginInfo) {
                // This path has no caller callback: failures go to the dispatcher, and successes
                // end in loginSuccess and SyncStartEvent.
                taskDispatcher.loginFail(errorCode, loginInfo);
            }
        });
    }

    /**
     * 检查密码的合法性
     */
    public void verifyPwd(final String pwd, final Callback<Boolean> callback) {
        Map<String, Object> params = new HashMap<>();
        String encryptPwd = RSAUtils.encrypt(pwd);
        params.put("password", encryptPwd);
        String urlPath = !TextUtils.isEmpty(FeatureConfigManager.getInstance().getPublicKey()) ? USER_SECURITY_VERIFY_PASSWORD : USER_VERIFY_PASSWORD;
        taskDispatcher.getHttpClientHelper().post(urlPath, params, new HttpClientHelper.Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * 退出登录
     */
    public void logout(final BooleanResultCallback callback) {
        RongLog.i(TAG, "logout");
        taskDispatcher.getHttpClientHelper().post(USER_LOGOUT, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                logoutImpl(callback);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                logoutImpl(callback);
            }
        });

    }

    /**
     * Clears cached data before the dispatcher logout. The callback then hears true on the UI
     * thread.
     */
    private void logoutImpl(BooleanResultCallback callback) {
        CacheTask.getInstance().clearAllCache();
        taskDispatcher.logout();
        if (callback != null) {
            callback.onTrueOnUiThread();
        }
    }

    /**
     * Drops every observer, including ones registered by other screens.
     */
    public void clearLoginStateObserver() {
        loginStateObservers.clear();
    }

    public void addLoginStateObserver(LoginStateObserver observer) {
        loginStateObservers.add(observer);
    }

    public void removeLoginStateObserver(LoginStateObserver observer) {
        loginStateObservers.remove(observer);
    }

    /**
     * The phone number is inserted into the path, not the body; the callback receives the code
     * field of VerifyCodeInfo.
     */
    public void requestCode(String phoneNumber, final SimpleResultCallback<String> callback) {
        String url = String.format(USER_REQUEST_CODE, phoneNumber);
        taskDispatcher.getHttpClientHelper().post(url, new HttpClientHelper.Callback<VerifyCodeInfo>() {
            @Override
            public void onSuccess(VerifyCodeInfo verifyCodeInfo) {
                if (callback != null) {
                    callback.onSuccess(verifyCodeInfo.getCode());
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Both values travel in the URL path, and the callback receives the code string of the
     * returned VerificationCodeInfo.
     */
    public void verifyCode(String phoneNumber, String verifyCode, final SimpleResultCallback<String> callback) {
        String url = String.format(USER_VERIFY_CODE, phoneNumber, verifyCode);
        taskDispatcher.getHttpClientHelper().post(url, new HttpClientHelper.Callback<VerificationCodeInfo>() {
            @Override
            public void onSuccess(VerificationCodeInfo verifyCodeInfo) {
                if (callback != null) {
                    callback.onSuccess(verifyCodeInfo.getCode());
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * The phone number is sent as user_name and the token as verify_token. Only the new password
     * is encrypted, and the endpoint follows the public-key rule.
     */
    public void resetPassword(String phoneNumber, String pwd, String token, final BooleanResultCallback callback) {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("verify_token", token);
        String encryptPwd = RSAUtils.encrypt(pwd);
        requestParams.put("new_password", encryptPwd);
        requestParams.put("user_name", phoneNumber);

        String urlPath = !TextUtils.isEmpty(FeatureConfigManager.getInstance().getPublicKey()) ? USER_SECURITY_RESET_PWD : USER_RESET_PWD;
        taskDispatcher.getHttpClientHelper().post(urlPath, requestParams, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Old and new passwords are encrypted in separate encrypt calls; only a success flag comes
     * back.
     */
    public void changePassword(String pwd, String oldPwd, final BooleanResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        String encryptPwd = RSAUtils.encrypt(pwd);
        params.put("new_password", encryptPwd);
        encryptPwd = RSAUtils.encrypt(oldPwd);
        params.put("old_password", encryptPwd);

        String urlPath = !TextUtils.isEmpty(FeatureConfigManager.getInstance().getPublicKey()) ? USER_SECURITY_CHANGE_PWD : USER_CHANGE_PWD;
        taskDispatcher.getHttpClientHelper().post(urlPath, params, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }


    /**
     * Same flow as requestCode, but on the registration send-code path.
     */
    public void registerRequestCode(String phoneNumber, final SimpleResultCallback<String> callback) {
        String url = String.format(USER_REGISTER_GET_VERIFY_CODE, phoneNumber);
        taskDispatcher.getHttpClientHelper().post(url, new HttpClientHelper.Callback<VerifyCodeInfo>() {
            @Override
            public void onSuccess(VerifyCodeInfo verifyCodeInfo) {
                if (callback != null) {
                    callback.onSuccess(verifyCodeInfo.getCode());
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * The callback must be non-null here, as both branches call it without a check. Only the
     * password is encrypted among the fields.
     */
    public void visitorRegister(String userName, String zip, String tel,
                         String verifyToken, String password,
                         final SimpleResultCallback<RegisterInfo> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", userName);
        params.put("zip", zip);
        params.put("tel", tel);
        params.put("verify_token", verifyToken);
        String encryptPwd = RSAUtils.encrypt(password);
        params.put("password", encryptPwd);

        String urlRegisterPath = !TextUtils.isEmpty(FeatureConfigManager.getInstance().getPublicKey()) ? USER_SECURITY_REGISTER : USER_REGISTER;
        taskDispatcher.getHttpClientHelper().post(urlRegisterPath, params, new HttpClientHelper.Callback<RegisterInfo>() {
            @Override
            public void onSuccess(RegisterInfo info) {
                callback.onSuccess(info);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }


    /**
     * A GET with no parameters; the callback must also be non-null.
     */
    public void getServerInfo(final SimpleResultCallback<ServerInfo> callback) {
        taskDispatcher.getHttpClientHelper().get(SERVER_INFO, new HttpClientHelper.Callback<ServerInfo>() {
            @Override
            public void onSuccess(ServerInfo serverInfo) {
                callback.onSuccess(serverInfo);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    /**
     * 刷新第三方鉴权信息，新的信息缓存到 CacheTask.get3rdAuthInfo 读取的位置
     */
    public void refreshOtherAuth(final OtherPartAuthCallback callback) {
        taskDispatcher.getHttpClientHelper().post(USER_REFRESH_3RD_AUTH, new HashMap<String, Object>(), new HttpClientHelper.ResultCallback<Refresh3rdAuthRepo>() {
            @Override
            public void onSuccess(Refresh3rdAuthRepo refresh3rdAuthRepo) {
                CacheTask.getInstance().cache3rdAuthInfo(refresh3rdAuthRepo.getOtherPartAuthInfo());
                if (callback != null) {
                    callback.onSuccess(refresh3rdAuthRepo);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode, Refresh3rdAuthRepo refresh3rdAuthRepo) {
                if (callback != null) {
                    callback.onFail(errorCode, refresh3rdAuthRepo);
                }
            }
        });
    }

    /**
     * Returns the live list, or null before any login; changes made by callers affect this task's
     * state.
     */
    public List<LoginStatusEntity> getLoginStatuses() {
        return loginStatuses;
    }

    /**
     * Matches on title and updates the first match's value and update time in place. Example: for
     * [A], entity B is appended, giving [A, B]; entity A only changes A, and the size stays 1.
     * Existing titles must be non-null.
     */
    public void updateLoginStatuses(LoginStatusEntity loginStatusEntity) {
        if (loginStatuses != null) {
            for (LoginStatusEntity loginStatus : loginStatuses) {
                if (loginStatus.getTitle().equals(loginStatusEntity.getTitle())) {
                    loginStatus.setValue(loginStatusEntity.getValue());
                    loginStatus.setUpdateDt(loginStatusEntity.getUpdateDt());
                    return;
                }
            }
        } else {
            loginStatuses = new ArrayList<>();
        }
        loginStatuses.add(loginStatusEntity);
    }

    /**
     * onFail also receives the LoginInfo the server sent with the error, which can carry extra
     * failure detail.
     */
    public interface LoginCallback {
        void onSuccess(LoginInfo loginInfo);

        void onFail(RceErrorCode errorCode, LoginInfo loginInfo);
    }

    /**
     * Mirrors LoginCallback for the third-party auth refresh, passing the response on failure as
     * well.
     */
    public interface OtherPartAuthCallback {
        void onSuccess(Refresh3rdAuthRepo refresh3rdAuthRepo);

        void onFail(RceErrorCode errorCode, Refresh3rdAuthRepo refresh3rdAuthRepo);
    }

    /**
     * Every method here is called through the dispatcher's UI handler, so implementations run on
     * the UI thread.
     */
    public interface LoginStateObserver extends ITaskObserver {
        void onLoginSuccess();

        void onLoginFailure(RceErrorCode errorCode, LoginInfo loginInfo);

        void onConnectSuccess();

        void onReLogin(ReLoginType type);

        void onInactive();
    }


}
