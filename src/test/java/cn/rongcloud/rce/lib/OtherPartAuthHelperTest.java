/*
 * Robolectric tests of OtherPartAuthHelper, which takes a URL and exposes the resulting URL and
 * headers. For a host on the cached white list, it adds query parameters to the URL and header
 * parameters to the header map; other URLs are left unchanged. Each test logs in as u1 first, so
 * that the third-party auth info from the test server, or info cached directly through
 * CacheTask.cache3rdAuthInfo, is in place.
 */
package cn.rongcloud.rce.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.rongcloud.rce.kit.ui.util.OtherPartAuthHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OtherPartAuthHelperTest {

    private final OtherPartAuthHelper helper = OtherPartAuthHelper.getInstance();

    @Test
    public void whitelistedHostsGetTheAuthParams() throws Exception {
        AppTestSupport.login("13800000001", "alice123");
        helper.set3rdAuthParam("https://docs.example.com/page?a=1");
        assertTrue(helper.getUrl().startsWith("https://docs.example.com/page?"));
        assertTrue(helper.getUrl().contains("a=1"));
        assertTrue(helper.getUrl().contains("auth_token=alice-docs-token"));
        assertEquals("alice", helper.getHeaders().get("X-Auth-User"));

        // Matching is on the whole host: a host that only begins with the listed name, or a listed
        // name in the path, gets nothing added.
        helper.set3rdAuthParam("https://docs.example.com.evil.example/page");
        assertEquals("https://docs.example.com.evil.example/page", helper.getUrl());
        assertTrue(helper.getHeaders().isEmpty());
        helper.set3rdAuthParam("https://other.example/docs.example.com");
        assertEquals("https://other.example/docs.example.com", helper.getUrl());
    }

    @Test
    public void headerOnlyOrNoParamsKeepTheUrl() throws Exception {
        AppTestSupport.login("13800000001", "alice123");
        // With only a header parameter, the URL stays as given while the header map gains the
        // entry.
        CacheTask.getInstance().cache3rdAuthInfo("{\"expire_time\":-1,\"white_list\":[\"docs.example.com\"],"
                + "\"parameters\":[{\"in\":\"header\",\"name\":\"X-Auth-User\",\"value\":\"alice\"}]}");
        helper.set3rdAuthParam("https://docs.example.com/page");
        assertEquals("https://docs.example.com/page", helper.getUrl());
        assertEquals("alice", helper.getHeaders().get("X-Auth-User"));

        // An empty parameter list leaves both the URL and the headers untouched.
        CacheTask.getInstance().cache3rdAuthInfo("{\"expire_time\":-1,\"white_list\":[\"docs.example.com\"],"
                + "\"parameters\":[]}");
        helper.set3rdAuthParam("https://docs.example.com/other");
        assertEquals("https://docs.example.com/other", helper.getUrl());
        assertTrue(helper.getHeaders().isEmpty());
    }

    @Test
    public void expiredInfoIsRefreshedThenApplied() throws Exception {
        AppTestSupport.login("13800000001", "alice123");
        // With expire_time 1 the cached info counts as expired, so "stale" is never applied. The
        // helper fetches fresh info and applies it later, which the await below observes.
        CacheTask.getInstance().cache3rdAuthInfo("{\"expire_time\":1,\"white_list\":[\"docs.example.com\"],"
                + "\"parameters\":[{\"in\":\"query\",\"name\":\"auth_token\",\"value\":\"stale\"}]}");
        helper.set3rdAuthParam("https://docs.example.com/page");
        assertEquals("https://docs.example.com/page", helper.getUrl());
        AppTestSupport.await(() -> helper.getUrl().contains("auth_token=alice-docs-token"));
    }
}
