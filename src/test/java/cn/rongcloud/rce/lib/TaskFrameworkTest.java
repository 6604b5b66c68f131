/*
 * Robolectric tests of task start-up and the HTTP and callback plumbing it sets up. startTasks
 * syncs the feature configuration from the test server into FeatureConfigManager, and returns
 * NETWORK_ERROR when the server cannot be reached. HttpClientHelper decodes a JSON reply into the
 * requested type and maps a failing path to an RceErrorCode. BooleanResultCallback delivers every
 * outcome on the main looper's thread rather than on the calling thread.
 */
package cn.rongcloud.rce.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.config.model.FeatureConfig;
import cn.rongcloud.rce.lib.net.HttpClientHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskFrameworkTest {

    @Test
    public void initSyncsTheFeatureConfig() throws Exception {
        AppTestSupport.startTasks();
        FeatureConfigManager config = FeatureConfigManager.getInstance();
        assertEquals("rce-demo-key", config.getRongIMInfo().getAppKey());
        // Only the length is checked; the key's content is not examined.
        assertTrue(config.getPublicKey().length() > 100);
        assertEquals(6, config.getPassword().getMinimumLength());
        assertEquals(1, config.getPassword().getNumber());
        assertTrue(config.getFeature(FeatureConfigManager.ConfigType.CONFIG_PUSH));
        assertEquals("__file_transfer__", config.getFileTransferRobotId());
    }

    @Test
    public void initReportsAnUnreachableServer() {
        // Nothing listens on loopback port 1, so the connection fails and start-up reports
        // NETWORK_ERROR.
        assertEquals(RceErrorCode.NETWORK_ERROR, AppTestSupport.startTasks("http://127.0.0.1:1/api"));
    }

    @Test
    public void httpClientDecodesResultsAndMapsErrors() throws Exception {
        AppTestSupport.startTasks();
        HttpClientHelper http = TaskManager.getInstance().getHttpClientHelper();
        final AtomicReference<FeatureConfig> config = new AtomicReference<>();
        final AtomicReference<RceErrorCode> error = new AtomicReference<>();
        // Both requests start before a single wait that needs both answers.
        http.get("/configuration/all", new HttpClientHelper.Callback<FeatureConfig>() {
            @Override
            public void onSuccess(FeatureConfig featureConfig) {
                config.set(featureConfig);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                error.set(errorCode);
            }
        });
        // An unknown path is mapped to RceErrorCode.UNKNOWN, not to NETWORK_ERROR.
        http.get("/no/such/endpoint", new HttpClientHelper.Callback<FeatureConfig>() {
            @Override
            public void onSuccess(FeatureConfig featureConfig) {
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                error.set(errorCode);
            }
        });
        AppTestSupport.await(() -> config.get() != null && error.get() != null);
        assertEquals("rce-demo-key", config.get().getRongIMInfo().getAppKey());
        assertEquals(RceErrorCode.UNKNOWN, error.get());
    }

    @Test
    public void booleanResultCallbackDeliversOnTheUiThread() throws Exception {
        AppTestSupport.startTasks();
        final List<Object> results = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();
        BooleanResultCallback callback = new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                results.add(true);
                threads.add(Thread.currentThread());
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode errorCode) {
                results.add(errorCode);
                threads.add(Thread.currentThread());
            }
        };
        // Calling from a plain thread and then joining it shows that nothing is delivered on the
        // calling thread: results stay empty until the main looper runs.
        Thread worker = new Thread(() -> {
            callback.onSuccess(true);
            callback.onSuccess(false);
            callback.onFail(RceErrorCode.NETWORK_ERROR);
        });
        worker.start();
        worker.join();
        assertTrue(results.isEmpty());
        AppTestSupport.await(() -> results.size() == 3);
        // onSuccess(false) arrives through onFalseOnUiThread with SUCCESS, while onFail passes its
        // own code through.
        assertEquals(List.of(true, RceErrorCode.SUCCESS, RceErrorCode.NETWORK_ERROR), results);
        for (Thread thread : threads) {
            assertSame(Looper.getMainLooper().getThread(), thread);
        }
    }
}
