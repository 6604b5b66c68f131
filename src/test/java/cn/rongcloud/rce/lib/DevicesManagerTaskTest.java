/*
 * Robolectric tests of DevicesManagerTask and PresenceTask against the local test app server,
 * driven through AppTestSupport's login, message-delivery and wait helpers. Most tests start with
 * loginBob. It starts the tasks and registers a listener that records each status change as
 * "online:platform". It then logs in as u2 and waits until the desktop status has been reported
 * twice. Only then does it register the Posted subscriber on the default EventBus, so login-time
 * events stay out of its list. Delivered messages carry a sent time, and several tests pair a time
 * one second ahead with a time of 1 to show that only messages newer than the login take effect.
 */
package cn.rongcloud.rce.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import cn.rongcloud.rce.lib.message.PresenceNotificationMessage;
import cn.rongcloud.rce.lib.message.RCEDeviceMonitorMessage;
import cn.rongcloud.rce.lib.message.RCEMultiClientMessage;
import cn.rongcloud.rce.lib.message.UserTypeChangedMessage;
import cn.rongcloud.rce.lib.model.DevicesManagerStatusInfo;
import cn.rongcloud.rce.lib.model.LoginStatusEntity;
import cn.rongcloud.rce.lib.model.PresenceInfo;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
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
public class DevicesManagerTaskTest {

    /**
     * Collects the EventBus events the tests check. The list is copy-on-write, so the test thread
     * can read it while subscribers add entries, with no lock.
     */
    public static class Posted {
        final List<Object> events = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onMultiClient(RCEMultiClientMessage message) {
            events.add(message);
        }

        @Subscribe
        public void onDeviceMonitor(RCEDeviceMonitorMessage message) {
            events.add(message);
        }

        @Subscribe
        public void onUserTypeChanged(UserTypeChangedMessage message) {
            events.add(message);
        }

        /**
         * Presence messages are flattened to "target:title=value", such as
         * "u2:Login_Status_PC=busy", so a test can compare the exact sequence as strings.
         */
        @Subscribe
        public void onPresence(PresenceNotificationMessage message) {
            events.add(message.getTargetId() + ":" + message.getTitle() + "=" + message.getValue());
        }
    }

    /**
     * The task is a process-wide singleton, so state set in one test can carry into the next;
     * tearDown removes this test's listener for that reason.
     */
    private final DevicesManagerTask devices = DevicesManagerTask.getInstance();
    private final Posted posted = new Posted();
    /**
     * Each entry is "online:platform", for instance "true:Login_Status_PC", or "false:" with an
     * empty platform once nothing is online.
     */
    private final List<String> changes = new CopyOnWriteArrayList<>();
    private final DevicesManagerTask.LoginStatusChangeListener listener =
            (online, platform) -> changes.add(online + ":" + platform);

    @After
    public void tearDown() {
        // a reconnect's follow-up work ends with the test
        AppTestSupport.awaitIdle();
        // The listener and subscriber are removed only after background work has settled, so
        // nothing from this test is still running against them.
        devices.removeLoginStatusChangeListener(listener);
        // Guarded because a test that fails before loginBob reaches its register call leaves
        // posted unregistered.
        if (EventBus.getDefault().isRegistered(posted)) {
            EventBus.getDefault().unregister(posted);
        }
    }

    /**
     * Needs the task framework started before the listener is added and the login made; the wait
     * makes every caller begin from a settled desktop-online state.
     */
    private void loginBob() throws Exception {
        AppTestSupport.startTasks();
        devices.addLoginStatusChangeListener(listener);
        AppTestSupport.loginAgain("13800000002", "bob12345");
        // Bob's PC, from the login's answer and then from the server query that the connect makes
        // (the presence message of his phone's login, when it reaches him, reports it once more)
        AppTestSupport.await(() -> Collections.frequency(changes, "true:Login_Status_PC") >= 2);
        // Registered only after the status settles, so events caused by the login itself are not
        // counted in the tests' size checks.
        EventBus.getDefault().register(posted);
    }

    /**
     * Builds the JSON body of an RCE:PresenceNtfy message with type 0 and the current time as
     * update_dt; userId decides whose status it reports.
     */
    private static String presence(String userId, String title, String value) {
        return "{\"type\":0,\"target_id\":\"" + userId + "\",\"title\":\"" + title + "\",\"value\":\"" + value
                + "\",\"update_dt\":" + System.currentTimeMillis() + "}";
    }

    @Test
    public void connectedFetchesThePcStatusFromTheServer() throws Exception {
        loginBob();
        // Forcing the flag off first means a later true can only come from the reconnect's server
        // query.
        devices.setWebIsOnline(false);
        // Cleared so the wait below matches only a change reported after this point.
        changes.clear();
        // a reconnect: the status comes from the server again
        RongIMClient.connect(RongIMClient.issueToken("rce-demo-key", "u2"), new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        AppTestSupport.await(() -> changes.contains("true:Login_Status_PC"));
        assertTrue(devices.webIsOnline());
        assertEquals("Login_Status_PC", devices.getCurrentLoginPlatform());
    }

    @Test
    public void presenceMessagesOfTheCurrentUserOnly() throws Exception {
        loginBob();
        changes.clear();
        // u1 is not the logged-in user, so its PC going offline leaves webIsOnline true and
        // reports no change.
        AppTestSupport.deliver("RCE:PresenceNtfy", presence("u1", "Login_Status_PC", "offline"), 1);
        assertTrue(devices.webIsOnline());
        // u2's own PC going offline clears the flag and reports "false:" with an empty platform.
        AppTestSupport.deliver("RCE:PresenceNtfy", presence("u2", "Login_Status_PC", "offline"), 1);
        assertFalse(devices.webIsOnline());
        AppTestSupport.deliver("RCE:PresenceNtfy", presence("u2", "Login_Status_Web", "online"), 1);
        assertTrue(devices.webIsOnline());
        // Exactly two changes are expected, which confirms the u1 message produced none.
        assertEquals(List.of("false:", "true:Login_Status_Web"), changes);
    }

    @Test
    public void anotherPlatformLeavesTheDesktopOnline() throws Exception {
        loginBob();
        // Bob's PC is online: his phone logging in and his Web client going offline change nothing
        AppTestSupport.deliver("RCE:PresenceNtfy", presence("u2", "Login_Status_Mobile", "online"), 1);
        AppTestSupport.deliver("RCE:PresenceNtfy", presence("u2", "Login_Status_Web", "offline"), 1);
        assertTrue(devices.webIsOnline());
        assertEquals("Login_Status_PC", devices.getCurrentLoginPlatform());

        // A status list overrides the earlier state: with PC offline and Web online in one update,
        // the flag stays true and the platform moves to Web.
        devices.updateUserLoginState(List.of(new LoginStatusEntity(0, "u2", "Login_Status_PC", "offline", 1),
                new LoginStatusEntity(0, "u2", "Login_Status_Web", "online", 1)));
        assertTrue(devices.webIsOnline());
        assertEquals("Login_Status_Web", devices.getCurrentLoginPlatform());
    }

    @Test
    public void multiClientRequestIsPostedAndNotifiedOnlyInTheBackground() throws Exception {
        loginBob();
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // One second ahead of now, so the message counts as newer than the login; the same body
        // sent later with time 1 is dropped.
        long newer = System.currentTimeMillis() + 1000;
        // While the app counts as foreground, this request is posted on EventBus but no
        // notification is shown.
        AppTestSupport.deliver("RCE:MultiClient", "{\"action_type\":1,\"platform\":1}", newer);
        assertEquals(1, posted.events.size());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // The ActivityManager shadow is given a single process of this package with
        // IMPORTANCE_CACHED, which the code under test takes as the app being in the background.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, new String[0]);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        processes.add(background);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
        // In the background, the same message is posted again and also raises a notification,
        // whose text is checked below.
        AppTestSupport.deliver("RCE:MultiClient", "{\"action_type\":1,\"platform\":1}", newer);
        assertEquals(2, posted.events.size());
        assertEquals("Unlock RCE on your PC", shadowOf(notifications).getAllNotifications().get(0)
                .extras.getString("android.text"));

        // Neither of these adds an event: the first is older than the login, and action_type 2
        // produces none, so the count stays at 2.
        AppTestSupport.deliver("RCE:MultiClient", "{\"action_type\":1,\"platform\":1}", 1);
        AppTestSupport.deliver("RCE:MultiClient", "{\"action_type\":2,\"platform\":1}", newer);
        assertEquals(2, posted.events.size());
    }

    @Test
    public void deviceMonitorClearWipesOnlyThisDevice() throws Exception {
        loginBob();
        Context app = RuntimeEnvironment.getApplication();
        // Saves a login record so the final assertions can show that the wipe removes it.
        CacheTask.getInstance().saveLoginRecord();
        long newer = System.currentTimeMillis() + 1000;
        // A device id other than this device's changes nothing: the user stays u2 and no event is
        // posted.
        AppTestSupport.deliver("RCE:DevMonitor", "{\"device_id\":\"other\",\"action_type\":1}", newer);
        assertEquals("u2", CacheTask.getInstance().getUserId());
        assertTrue(posted.events.isEmpty());

        // The per-user database and a file under the per-user storage folder must exist
        // beforehand, so their absence afterwards shows they were deleted.
        File database = app.getDatabasePath("u2_rce_db");
        assertTrue(database.exists());
        File storage = new File(app.getFilesDir(), "rce-demo-key/u2/storage");
        assertTrue(new File(storage, "files").mkdirs());
        assertTrue(new File(storage, "files/kept.txt").createNewFile());
        // The id this device reports through DeviceUtils, so the next message targets this device.
        String thisDevice = DeviceUtils.getDeviceId(app);
        AppTestSupport.deliver("RCE:DevMonitor", "{\"device_id\":\"" + thisDevice + "\",\"action_type\":1}", newer);
        assertEquals(1, posted.events.size());
        // After the wipe the account is empty, the token is null and the login record is false.
        assertEquals("", CacheTask.getInstance().getAccount());
        assertNull(CacheTask.getInstance().getToken());
        assertFalse(CacheTask.getInstance().isLoginRecord());
        assertFalse(database.exists());
        assertFalse(storage.exists());
    }

    @Test
    public void userTypeChangeNewerThanTheLoginClearsTheCache() throws Exception {
        loginBob();
        // Sent time 1 predates the login, so this message is ignored and the user id stays u2.
        AppTestSupport.deliver("RCE:UserTypeChanged", "{}", 1);
        assertEquals("u2", CacheTask.getInstance().getUserId());
        // A time one second ahead clears the cached user id and posts exactly one event.
        AppTestSupport.deliver("RCE:UserTypeChanged", "{}", System.currentTimeMillis() + 1000);
        assertEquals("", CacheTask.getInstance().getUserId());
        assertEquals(1, posted.events.size());
    }

    @Test
    public void settingsReachTheServer() throws Exception {
        loginBob();
        AppServer server = AppTestSupport.server();
        AtomicReference<Object> status = new AtomicReference<>();
        SimpleResultCallback<DevicesManagerStatusInfo> statusCallback = new SimpleResultCallback<DevicesManagerStatusInfo>() {
            @Override
            public void onSuccessOnUiThread(DevicesManagerStatusInfo info) {
                status.set(info);
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                status.set(errorCode);
            }
        };
        // The first query ends in failure with error value 11000; the same query succeeds after
        // setComputerLock below.
        devices.getDevicesManagerStatus(statusCallback);
        AppTestSupport.await(() -> status.get() != null);
        assertEquals(11000, ((RceErrorCode) status.get()).getValue());

        AtomicReference<Object> result = new AtomicReference<>();
        // booleanInto stores the callback's outcome, so waiting for non-null waits for the
        // server's reply; the setting is then read directly from the server.
        devices.setNotificationStatus(false, AppTestSupport.booleanInto(result));
        AppTestSupport.await(() -> result.get() != null);
        assertEquals("false", server.setting("u2", "mobile_notify"));

        // Reset so the next wait cannot pass on the previous result.
        result.set(null);
        devices.setComputerLock(AppTestSupport.booleanInto(result));
        AppTestSupport.await(() -> result.get() != null);
        assertEquals("true", server.setting("u2", "pc_lock_screen"));
        status.set(null);
        devices.getDevicesManagerStatus(statusCallback);
        AppTestSupport.await(() -> status.get() != null);
        DevicesManagerStatusInfo info = (DevicesManagerStatusInfo) status.get();
        assertEquals("multiclient", info.getScope());
        // The scope must be "multiclient" and one entry must be pc_lock_screen=true; the loop ORs
        // across all entries, so their order does not matter.
        boolean locked = false;
        for (DevicesManagerStatusInfo.DataBean bean : info.getData()) {
            locked |= bean.getName().equals("pc_lock_screen") && bean.getValue().equals("true");
        }
        assertTrue(locked);

        result.set(null);
        devices.setComputerUnLock(AppTestSupport.booleanInto(result));
        AppTestSupport.await(() -> result.get() != null);
        assertEquals("false", server.setting("u2", "pc_lock_screen"));
    }

    @Test
    public void defaultPushSettingIsMadeOnFirstConnect() throws Exception {
        loginBob();
        AtomicReference<Object> push = new AtomicReference<>();
        // Read right after login with no wait, so the assertion below relies on this callback
        // having run before getPushReceiveStatus returns.
        RongIMClient.getInstance().getPushReceiveStatus(new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean receive) {
                push.set(receive);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                push.set(e);
            }
        });
        assertEquals(true, push.get());
        // The per-user flag "isSettingPush_u2" in the RCE_PUSH_SETTING_SP preferences records that
        // the default push setting has been applied.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences(DevicesManagerTask.RCE_PUSH_SETTING_SP,
                Context.MODE_PRIVATE).getBoolean("isSettingPush_u2", false));
    }

    /** A request from another client of a seed user, as that client sends it; returns the reply's cookie. */
    private static String postAsOtherClient(String path, String json, String cookie) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppTestSupport.server().getUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        // Reading the whole body waits for the reply; a status of 400 or above makes
        // getInputStream throw, which fails the test.
        connection.getInputStream().readAllBytes();
        // The caller keeps only the part of this header before the first ';' and passes it back as
        // the Cookie of the next request.
        return connection.getHeaderField("Set-Cookie");
    }

    @Test
    public void subscribersHearOfLoginsAndLogoutsElsewhere() throws Exception {
        // Logs in as u1 directly, without loginBob. u1 then subscribes to u2's login status, and
        // the server's subscriber record confirms it.
        AppTestSupport.login("13800000001", "alice123");
        EventBus.getDefault().register(posted);
        PresenceTask.getInstance().subscribeLoginStatus("u2", null);
        AppTestSupport.await(() -> AppTestSupport.server().subscribedBy("u1").contains("u2"));

        // u2 logs in over plain HTTP with a PC agent and status "busy", and the server records
        // busy for u2's PC.
        String cookie = postAsOtherClient("/user/login", "{\"username\":\"13800000002\",\"password\":\"bob12345\","
                + "\"agent\":{\"platform\":\"PC\",\"device_id\":\"bob-pc\"},\"status\":\"busy\"}", null);
        assertEquals("busy", AppTestSupport.server().status("u2", "Login_Status_PC"));
        // Logging out with the session cookie makes the server mark the PC offline, and u1 hears
        // both changes in order.
        postAsOtherClient("/user/logout", "{}", cookie.split(";")[0]);
        assertEquals(List.of("u2:Login_Status_PC=busy", "u2:Login_Status_PC=offline"), posted.events);
    }

    @Test
    public void presenceTaskRefusesEmptyIds() throws Exception {
        loginBob();
        AtomicReference<Object> result = new AtomicReference<>();
        // An empty id list fails with RCE_PARAMETER_ERROR with no wait, so the callback runs
        // before getLoginStatus returns.
        PresenceTask.getInstance().getLoginStatus(new ArrayList<String>(), new SimpleResultCallback<PresenceInfo>() {
            @Override
            public void onSuccessOnUiThread(PresenceInfo presenceInfo) {
                result.set(presenceInfo);
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                result.set(errorCode);
            }
        });
        assertEquals(RceErrorCode.RCE_PARAMETER_ERROR, result.get());
        AppServer server = AppTestSupport.server();
        // Waits for the login's own subscribe and staff-list requests, so they are already
        // included in the baseline count below.
        AppTestSupport.await(() -> server.requests().contains("POST /presence/subscribe")
                && server.requests().contains("GET /staff/list"));
        int requests = AppTestSupport.server().requests().size();
        // The empty list sends no request; only the "u1" subscribe adds one, hence requests + 1.
        PresenceTask.getInstance().subscribeLoginStatus(new ArrayList<String>(), null);
        PresenceTask.getInstance().subscribeLoginStatus("u1", null);
        AppTestSupport.await(() -> AppTestSupport.server().subscribedBy("u2").contains("u1"));
        assertEquals(requests + 1, AppTestSupport.server().requests().size());
    }
}
