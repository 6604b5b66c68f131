package cn.rongcloud.rce.lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.rongcloud.rce.lib.config.EABConfig;
import cn.rongcloud.rce.lib.model.LoginInfo;
import cn.rongcloud.rce.lib.model.LoginStatus;
import cn.rongcloud.rce.lib.net.HttpClientHelper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import appserver.AppServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * Starts the app-server stand-in once, and the app's tasks against it as the app does.
 */
public final class AppTestSupport {

    private static AppServer server;

    private AppTestSupport() {
    }

    /** The stand-in that the last startTasks() started. */
    public static AppServer server() {
        return server;
    }

    /** TaskManager.init against the stand-in; returns the sync's failure code, or null on success. */
    public static RceErrorCode startTasks(String appServer) {
        final AtomicReference<Object> outcome = new AtomicReference<>();
        TaskManager.init(RuntimeEnvironment.getApplication(), new EABConfig.Builder().setAppServer(appServer).build(),
                null, false, new TaskManager.SyncConfigCallback() {
                    @Override
                    public void onFailSyncConfig(RceErrorCode errorCode) {
                        outcome.set(errorCode);
                    }

                    @Override
                    public void onSuccessSyncConfig() {
                        outcome.set(Boolean.TRUE);
                    }
                });
        await(() -> outcome.get() != null);
        return outcome.get() instanceof RceErrorCode ? (RceErrorCode) outcome.get() : null;
    }

    /** A fresh app-server stand-in from the seed, and the tasks against it. */
    public static void startTasks() throws IOException {
        if (server != null) {
            server.stop();
        }
        server = AppServer.start(0);
        assertTrue(startTasks(server.getUrl()) == null);
    }

    /** A fresh stand-in from the seed as the change leaves it, and the tasks against it. */
    public static void startTasks(Consumer<JsonObject> seedChange) throws IOException {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/appserver/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        seedChange.accept(seed);
        File changed = File.createTempFile("seed", ".json");
        Files.write(changed.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("appserver.seed", changed.getPath());
        try {
            startTasks();
        } finally {
            System.clearProperty("appserver.seed");
        }
    }

    /** Records what AuthTask tells its login observers. */
    public static class LoginEvents implements AuthTask.LoginStateObserver {
        public final List<Object> events = new CopyOnWriteArrayList<>();

        @Override
        public void onLoginSuccess() {
            events.add("loginSuccess");
        }

        @Override
        public void onLoginFailure(RceErrorCode errorCode, LoginInfo loginInfo) {
            events.add(errorCode);
        }

        @Override
        public void onConnectSuccess() {
            events.add("connectSuccess");
        }

        @Override
        public void onReLogin(ReLoginType type) {
            events.add(type);
        }

        @Override
        public void onInactive() {
            events.add("inactive");
        }
    }

    /** Starts the tasks against a fresh stand-in and logs a seed user in through AuthTask, until the IM is connected. */
    public static LoginEvents login(String account, String password) throws IOException {
        startTasks();
        return loginAgain(account, password);
    }

    /** Logs a user in through AuthTask against the running stand-in, until the IM is connected and its follow-up work done. */
    public static LoginEvents loginAgain(String account, String password) {
        LoginEvents events = new LoginEvents();
        AuthTask.getInstance().clearLoginStateObserver();
        AuthTask.getInstance().addLoginStateObserver(events);
        AuthTask.getInstance().login(account, password, null, LoginStatus.LOGIN_STATUS.online);
        await(() -> events.events.contains("connectSuccess"));
        awaitIdle();
        return events;
    }

    /** The IM server delivers a system command message to the connected user. */
    public static void deliver(String objectName, String json, long sentTime) {
        assertTrue(RongIMClient.deliver(Conversation.ConversationType.SYSTEM, "__system__", "__system__",
                objectName, json, sentTime));
        ShadowLooper.idleMainLooper();
    }

    /** A BooleanResultCallback that keeps true, or the failure's code. */
    public static BooleanResultCallback booleanInto(final AtomicReference<Object> result) {
        return new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                result.set(true);
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode errorCode) {
                result.set(errorCode);
            }
        };
    }

    /** Runs the main looper until every app-server request that the tasks sent is answered and its answer handled. */
    public static void awaitAnswers() {
        Dispatcher dispatcher = dispatcher();
        await(() -> answered(dispatcher));
    }

    /**
     * Runs the main looper until the work that the tests started is done: the app server's answers handled,
     * and the main looper and the tasks' work thread idle, all three at once, as each hands work to the others.
     */
    public static void awaitIdle() {
        Dispatcher dispatcher = dispatcher();
        Looper work = TaskManager.getInstance().getWorkHandler().getLooper();
        await(() -> {
            assertTrue("the work thread ended", work.getThread().isAlive());
            if (!answered(dispatcher)) {
                return false;
            }
            // runs what the answers posted there, and waits until the message that runs now is done
            shadowOf(work).idle();
            return answered(dispatcher) && shadowOf(Looper.getMainLooper()).isIdle() && shadowOf(work).isIdle();
        });
    }

    private static Dispatcher dispatcher() {
        try {
            Field client = HttpClientHelper.class.getDeclaredField("client");
            client.setAccessible(true);
            return ((OkHttpClient) client.get(TaskManager.getInstance().getHttpClientHelper())).dispatcher();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A call stays running until its callback has returned; queued ones are counted first. */
    private static boolean answered(Dispatcher dispatcher) {
        return dispatcher.queuedCallsCount() == 0 && dispatcher.runningCallsCount() == 0;
    }

    /** Runs the main looper until the condition holds (30 s at most, for a busy machine). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
