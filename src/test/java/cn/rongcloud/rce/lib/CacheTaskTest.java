/*
 * Robolectric tests check what the CacheTask singleton stores and reports once AppTestSupport has
 * started fresh tasks. storeLogin writes a login and an app key and, when asked, a staff row with
 * the STAFF version, which together decide whether the cache counts as valid. The tests then read
 * values back, check validity, search history, the login record and what clearAllCache keeps.
 */
package cn.rongcloud.rce.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.db.VersionHelper;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheTaskTest {

    private final CacheTask cache = CacheTask.getInstance();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startTasks();
    }

    /**
     * Saves u1 with token "tok", device "dev" and password security 1; the staff row and STAFF
     * version 1 are what the validity tests add or leave out.
     */
    private void storeLogin(String appKey, boolean withStaff) {
        cache.cacheLoginInfo("u1", "13800000001", "tok", "dev", 1, true);
        cache.cacheAppKey(appKey);
        if (withStaff) {
            UserTask.getInstance().saveStaffInfoToDb(new StaffInfo("u1", "Alice", "", "138", "A001", UserType.STAFF));
            VersionHelper.setVersion(TaskManager.getInstance().getDbHelper(), VersionHelper.ServiceType.STAFF, 1);
        }
    }

    /**
     * Validity compares the cached app key with this configured one, as the tests below show.
     */
    private String configuredAppKey() {
        return FeatureConfigManager.getInstance().getRongIMInfo().getAppKey();
    }

    @Test
    public void cachesLoginInfoAndReadsItBack() {
        storeLogin(configuredAppKey(), false);
        assertEquals("u1", cache.getUserId());
        assertEquals("13800000001", cache.getAccount());
        assertEquals("tok", cache.getToken());
        assertEquals("dev", cache.getDeviceId());
        assertEquals(1, cache.getPwdSecurity());
        // Caching the login also stamps a last-login time.
        assertTrue(cache.getLoginLastTime() > 0);
    }

    @Test
    public void cacheIsValidOnlyWithTheConfiguredKeyAndSyncedStaff() throws Exception {
        storeLogin(configuredAppKey(), true);
        assertTrue(cache.isCacheValid());
        assertEquals("Alice", cache.getMyStaffInfo().getName());

        // Only a change of the cached key makes the otherwise valid cache invalid.
        cache.cacheAppKey("another-key");
        assertFalse(cache.isCacheValid());

        // A CacheTask built through its private constructor, outside the singleton, reports an
        // invalid cache.
        Constructor<CacheTask> constructor = CacheTask.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        assertFalse(constructor.newInstance().isCacheValid());
    }

    @Test
    public void cacheIsInvalidWithoutStaff() {
        storeLogin(configuredAppKey(), false);
        assertFalse(cache.isCacheValid());
    }

    @Test
    public void asyncCacheCheckAnswersFalseAtOnceWithoutAUser() {
        cache.clearAllCache();
        final AtomicReference<Boolean> result = new AtomicReference<>();
        cache.isCacheValid(new SimpleResultCallback<Boolean>() {
            @Override
            public void onSuccessOnUiThread(Boolean valid) {
                result.set(valid);
            }
        });
        // Read at once without await: with no user the callback has run before isCacheValid
        // returns.
        assertEquals(Boolean.FALSE, result.get());
    }

    @Test
    public void searchHistoryIsNewestFirstDistinctAndLimited() throws Exception {
        storeLogin(configuredAppKey(), true);
        for (String word : new String[]{"a", "b", "a", "c", "d"}) {
            cache.saveToSearchHistoryDb(word);
            // The 2 ms sleep gives each save its own time, so order by time is well defined.
            Thread.sleep(2);
        }
        final AtomicReference<List<String>> history = new AtomicReference<>();
        cache.getSearchHistory(3, new SimpleResultCallback<List<String>>() {
            @Override
            public void onSuccessOnUiThread(List<String> words) {
                history.set(words);
            }
        });
        AppTestSupport.await(() -> history.get() != null);
        // With a limit of 3, d, c and a remain: the repeated a appears once at its later time, and
        // b is the fourth newest so it is dropped.
        assertEquals(Arrays.asList("d", "c", "a"), history.get());
    }

    @Test
    public void loginRecordIsKeptOnceAndCleaned() {
        storeLogin(configuredAppKey(), false);
        cache.saveLoginRecord();
        // Saving twice still leaves one record, which a single clean removes.
        cache.saveLoginRecord();
        assertTrue(cache.isLoginRecord());
        cache.cleanCurrentLoginRecord();
        assertFalse(cache.isLoginRecord());
    }

    @Test
    public void clearAllCacheKeepsTheAccountAndThirdPartyValues() {
        storeLogin(configuredAppKey(), false);
        cache.cache3rdAuthInfo("{\"x\":1}");
        cache.clearAllCache();
        assertEquals("", cache.getUserId());
        assertNull(cache.getToken());
        assertEquals("13800000001", cache.getAccount());
        // clearAllCache empties the user id and token but keeps the account and the third-party
        // auth info.
        assertEquals("{\"x\":1}", cache.get3rdAuthInfo());
    }
}
