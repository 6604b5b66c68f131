package cn.rongcloud.rce.lib;

import static org.junit.Assert.assertTrue;

import cn.rongcloud.rce.lib.config.EABConfig;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import appserver.AppServer;

/**
 * Starts the app-server stand-in once, and the app's tasks against it as the app does.
 */
public final class AppTestSupport {

    private static AppServer server;

    private AppTestSupport() {
    }

    public static synchronized AppServer server() throws IOException {
        if (server == null) {
            server = AppServer.start(0);
        }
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

    public static void startTasks() throws IOException {
        assertTrue(startTasks(server().getUrl()) == null);
    }

    /** Runs the main looper until the condition holds (5 s at most). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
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
