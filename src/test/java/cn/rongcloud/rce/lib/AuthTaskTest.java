/*
 * Robolectric tests drive AuthTask against the AppServer from AppTestSupport: password login,
 * cache login, logout, reset by code, visitor registration, token refresh, and the reactions to
 * system command messages delivered through RongIMClient. Callback results land in an
 * AtomicReference that await polls while running the main looper; LoginEvents and OutLoginEvents
 * record observer calls and EventBus posts in arrival order. AuthTask and CacheTask are
 * singletons, so tearDown waits until all work is idle and then drops the observers, keeping one
 * test's late notices out of the next.
 */
package cn.rongcloud.rce.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.rongcloud.rce.lib.event.Event;
import cn.rongcloud.rce.lib.model.LoginStatusEntity;
import cn.rongcloud.rce.lib.model.RegisterInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.common.DeviceUtils;

@RunWith(RobolectricTestRunner.class)
public class AuthTaskTest {

    public static class OutLoginEvents {
        final List<Object> events = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(Event.OutLoginEvent event) {
            events.add(event);
        }
    }

    private final CacheTask cache = CacheTask.getInstance();

    @After
    public void tearDown() {
        // a cache login connects the IM again: its follow-up work ends with the test
        AppTestSupport.awaitIdle();
        // Observers added in this test would otherwise keep receiving the next test's login
        // notices.
        AuthTask.getInstance().clearLoginStateObserver();
    }

    /**
     * Ends only on a non-null value, so callbacks must never store null; into maps a null success
     * to the string "null" for this reason.
     */
    private static <T> T await(AtomicReference<T> result) {
        AppTestSupport.await(() -> result.get() != null);
        return result.get();
    }

    /**
     * Success stores the value and failure the RceErrorCode in the same reference; callers cast to
     * the type they expect, such as String for verifyCode's token.
     */
    private static <T> SimpleResultCallback<T> into(final AtomicReference<Object> result) {
        return new SimpleResultCallback<T>() {
            @Override
            public void onSuccessOnUiThread(T t) {
                result.set(t == null ? "null" : t);
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                result.set(errorCode);
            }
        };
    }

    @Test
    public void loginCachesTheUserAndConnectsTheIm() throws Exception {
        AppTestSupport.LoginEvents login = AppTestSupport.login("13800000001", "alice123");
        // List equality pins both the events and their order: loginSuccess is reported before
        // connectSuccess, with nothing else.
        assertEquals(List.of("loginSuccess", "connectSuccess"), login.events);
        assertEquals("u1", cache.getUserId());
        assertEquals("13800000001", cache.getAccount());
        assertEquals("Alice", cache.getMyStaffInfo().getName());
        assertEquals("u1", RongIMClient.getInstance().getCurrentUserId());
        assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED,
                RongIMClient.getInstance().getCurrentConnectionStatus());
        // the staff sync stored the list and its version, so the cache is valid
        AppTestSupport.await(cache::isSyncDataEffective);
        // The staff sync runs after login, so validity is checked only once the synced data is
        // effective.
        assertTrue(cache.isCacheValid());
        // Login reports the mobile status to the server, which records it as online for u1.
        assertEquals("online", AppTestSupport.server().status("u1", "Login_Status_Mobile"));
    }

    @Test
    public void loginCompletesWithoutAPasswordSecurityLevel() throws Exception {
        // Sets password_security_level to 0 in the seed config before the tasks start, then
        // expects the same two login events.
        AppTestSupport.startTasks(seed -> seed.getAsJsonObject("config").addProperty("password_security_level", 0));
        assertEquals(List.of("loginSuccess", "connectSuccess"), AppTestSupport.loginAgain("13800000001", "alice123").events);
    }

    @Test
    public void wrongPasswordAndUnknownUserFail() throws Exception {
        AppTestSupport.LoginEvents events = AppTestSupport.login("13800000001", "alice123");
        // Clearing the login's events leaves only the two answers below to count.
        events.events.clear();
        AuthTask.getInstance().login("13800000001", "wrong-pass", null, cn.rongcloud.rce.lib.model.LoginStatus.LOGIN_STATUS.online);
        AuthTask.getInstance().login("13899999999", "whatever1", null, cn.rongcloud.rce.lib.model.LoginStatus.LOGIN_STATUS.online);
        // Both logins are sent without waiting, so the answers may arrive in either order;
        // contains is used rather than list equality.
        AppTestSupport.await(() -> events.events.size() == 2);
        assertTrue(events.events.contains(RceErrorCode.USER_PASSWORD_ERROR));
        assertTrue(events.events.contains(RceErrorCode.USER_NOT_FOUND));
    }

    @Test
    public void loginWithCacheNeedsTheStaffRow() throws Exception {
        AppTestSupport.login("13800000001", "alice123");
        AtomicReference<Object> result = new AtomicReference<>();
        AuthTask.getInstance().loginWithCache(AppTestSupport.booleanInto(result));
        assertEquals(true, await(result));
        // the staff syncs of the login and of the cache login write into the db: let them finish first
        AppTestSupport.awaitAnswers();

        Context context = RuntimeEnvironment.getApplication();
        // Logging out and deleting u1's database leaves the cache login without what it read
        // before.
        TaskManager.getInstance().logout();
        context.deleteDatabase("u1_rce_db");
        AppTestSupport.LoginEvents events = new AppTestSupport.LoginEvents();
        AuthTask.getInstance().addLoginStateObserver(events);
        // Resetting the reference makes await wait for this call's answer instead of returning the
        // old true.
        result.set(null);
        AuthTask.getInstance().loginWithCache(AppTestSupport.booleanInto(result));
        assertEquals(RceErrorCode.UNKNOWN, await(result));
        // The failure is also reported to observers as TYPE_NOT_LOGIN, and AuthTask keeps that
        // type for getReLoginType.
        assertEquals(List.of(ReLoginType.TYPE_NOT_LOGIN), events.events);
        assertEquals(ReLoginType.TYPE_NOT_LOGIN, AuthTask.getInstance().getReLoginType());
    }

    @Test
    public void logoutClearsTheCache() throws Exception {
        AppTestSupport.login("13800000001", "alice123");
        AtomicReference<Object> result = new AtomicReference<>();
        AuthTask.getInstance().logout(AppTestSupport.booleanInto(result));
        assertEquals(true, await(result));
        assertNull(cache.getToken());
        // Logout leaves the user id as an empty string but the token as null, and the IM has no
        // current user.
        assertEquals("", cache.getUserId());
        assertNull(RongIMClient.getInstance().getCurrentUserId());
        assertEquals("offline", AppTestSupport.server().status("u1", "Login_Status_Mobile"));
    }

    @Test
    public void resetPasswordByCodeThenLoginWithTheNewOne() throws Exception {
        AppTestSupport.startTasks();
        AppServer server = AppTestSupport.server();
        AtomicReference<Object> result = new AtomicReference<>();
        AuthTask.getInstance().requestCode("13800000002", into(result));
        await(result);
        String code = server.sentCode("13800000002");
        assertNotNull(code);

        result.set(null);
        AuthTask.getInstance().requestCode("13800000002", into(result));
        // A second request straight after the first is refused as too frequent.
        assertEquals(RceErrorCode.USER_SEND_CODE_OVER_FREQUENCY, await(result));

        result.set(null);
        // A code sure to differ from the sent one: 111111 if the sent code is 000000, otherwise
        // 000000.
        AuthTask.getInstance().verifyCode("13800000002", "000000".equals(code) ? "111111" : "000000", into(result));
        assertEquals(RceErrorCode.USER_VERIFY_CODE_ERROR, await(result));

        result.set(null);
        AuthTask.getInstance().verifyCode("13800000002", code, into(result));
        // A correct code answers with a verify token, which resetPassword needs in place of the
        // old password.
        String verifyToken = (String) await(result);

        result.set(null);
        AuthTask.getInstance().resetPassword("13800000002", "short", verifyToken, AppTestSupport.booleanInto(result));
        // "short" is refused for its format, and the token stays usable for the next attempt.
        assertEquals(RceErrorCode.USER_PASSWORD_FORMAT_ERROR, await(result));

        result.set(null);
        AuthTask.getInstance().resetPassword("13800000002", "newpass99", verifyToken, AppTestSupport.booleanInto(result));
        assertEquals(true, await(result));

        AppTestSupport.LoginEvents events = AppTestSupport.loginAgain("13800000002", "newpass99");
        assertTrue(events.events.contains("loginSuccess"));
    }

    @Test
    public void registerAVisitorByCode() throws Exception {
        AppTestSupport.startTasks();
        AtomicReference<Object> result = new AtomicReference<>();
        AuthTask.getInstance().registerRequestCode("13800000001", into(result));
        // Asking a registration code for an existing account is refused before any code is sent.
        assertEquals(RceErrorCode.USER_ALREADY_EXISTS, await(result));

        result.set(null);
        AuthTask.getInstance().registerRequestCode("13900000009", into(result));
        await(result);
        result.set(null);
        AuthTask.getInstance().verifyCode("13900000009", AppTestSupport.server().sentCode("13900000009"), into(result));
        String verifyToken = (String) await(result);

        result.set(null);
        AuthTask.getInstance().visitorRegister("Dave", "100000", "13900000009", verifyToken, "dave1234", into(result));
        // Registration answers with a RegisterInfo carrying the new user id; logging in with the
        // chosen password then succeeds.
        assertNotNull(((RegisterInfo) await(result)).getUserId());
        assertTrue(AppTestSupport.loginAgain("13900000009", "dave1234").events.contains("loginSuccess"));
    }

    @Test
    public void refreshTokenGivesTheImToken() throws Exception {
        AppTestSupport.login("13800000001", "alice123");
        AtomicReference<Object> result = new AtomicReference<>();
        AuthTask.getInstance().refreshToken(into(result));
        // The expected token is computed with RongIMClient.issueToken for this key and user id, so
        // the test does not hard-code a token value.
        assertEquals(RongIMClient.issueToken("rce-demo-key", "u1"), await(result));
    }

    @Test
    public void inactiveCommandClearsTheCache() throws Exception {
        AppTestSupport.LoginEvents events = AppTestSupport.login("13800000001", "alice123");
        // An inactive command with an empty JSON body reaches observers as "inactive", clears the
        // token and sets the account-disabled re-login type.
        AppTestSupport.deliver("RCE:InactiveCmd", "{}", System.currentTimeMillis());
        AppTestSupport.await(() -> events.events.contains("inactive"));
        assertNull(cache.getToken());
        assertEquals(ReLoginType.TYPE_ACCOUNT_DISABLE, AuthTask.getInstance().getReLoginType());
    }

    @Test
    public void passwordUpdatedForcesReLoginOnlyWhenNewerAndFlagged() throws Exception {
        AppTestSupport.LoginEvents events = AppTestSupport.login("13800000001", "alice123");
        // A version one second in the future is newer than anything the login stored; the sent
        // time is the same for all three deliveries.
        long newer = System.currentTimeMillis() + 1000;
        String updated = "{\"command_type\":\"Password_Updated\",\"version\":%d}";
        // Without the reset flag even a newer version forces no re-login; with the flag, version 1
        // is too old, so neither delivery adds the event.
        AppTestSupport.deliver("RCE:UpdStatus", String.format(updated, newer), newer);
        cache.setFirstResetPwdSuccess(true);
        AppTestSupport.deliver("RCE:UpdStatus", String.format(updated, 1L), newer);
        assertFalse(events.events.contains(ReLoginType.TYPE_PASSWORD_CHANGED));

        AppTestSupport.deliver("RCE:UpdStatus", String.format(updated, newer), newer);
        // Indexes 0 and 1 hold the login's two events, so the sublist shows that exactly one
        // event, the password-changed re-login, followed.
        assertEquals(List.of(ReLoginType.TYPE_PASSWORD_CHANGED), events.events.subList(2, events.events.size()));
    }

    @Test
    public void loginLockFromAnotherDeviceLogsOut() throws Exception {
        AppTestSupport.login("13800000001", "alice123");
        OutLoginEvents subscriber = new OutLoginEvents();
        // The subscriber is unregistered in finally because EventBus.getDefault() outlives the
        // test.
        EventBus.getDefault().register(subscriber);
        try {
            String thisDevice = DeviceUtils.getDeviceId(RuntimeEnvironment.getApplication());
            // A lock naming this device's id posts nothing; one naming another device posts
            // exactly one logout event.
            AppTestSupport.deliver("RCE:LoginLock", "{\"platform\":\"Android\",\"device_id\":\"" + thisDevice + "\"}", 1);
            assertTrue(subscriber.events.isEmpty());
            AppTestSupport.deliver("RCE:LoginLock", "{\"platform\":\"Android\",\"device_id\":\"other\"}", 1);
            assertEquals(1, subscriber.events.size());
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    @Test
    public void updateLoginStatusesMatchesByTitle() throws Exception {
        AppTestSupport.login("13800000001", "alice123");
        AuthTask auth = AuthTask.getInstance();
        // Two updates with different titles leave two entries in the order given, each carrying
        // the value and time of its update.
        auth.updateLoginStatuses(new LoginStatusEntity(0, "u1", "Login_Status_Mobile", "offline", 5));
        auth.updateLoginStatuses(new LoginStatusEntity(0, "u1", "Login_Status_Web", "online", 6));
        List<LoginStatusEntity> statuses = auth.getLoginStatuses();
        assertEquals(2, statuses.size());
        assertEquals("offline", statuses.get(0).getValue());
        assertEquals(5, statuses.get(0).getUpdateDt());
        assertEquals("Login_Status_Web", statuses.get(1).getTitle());
    }
}
