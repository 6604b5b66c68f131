/*
 * Adds third-party authentication parameters to a URL. set3rdAuthParam parses cached auth info
 * from JSON and checks the URL against that info's whitelist. It then either refreshes expired
 * info and retries, or writes the parameters into the URL query and the shared header map. Callers
 * read the results through getUrl and getHeaders on the single shared instance, after
 * set3rdAuthParam and before the next call overwrites them. When info is absent, the URL is not
 * whitelisted, or a refresh has not yet succeeded, getUrl gives the input URL unchanged and the
 * headers stay empty.
 */
package cn.rongcloud.rce.kit.ui.util;

import android.text.TextUtils;

import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.model.OtherPartAuthInfo;
import cn.rongcloud.rce.lib.model.Refresh3rdAuthRepo;

import com.google.gson.Gson;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OtherPartAuthHelper {

    private final String TAG = getClass().getSimpleName();
    /**
     * Created lazily by getInstance with double-checked locking; volatile makes the published
     * instance visible to other threads.
     */
    private volatile static OtherPartAuthHelper singleton;
    private String url;
    /**
     * Cleared at each set3rdAuthParam call and filled only when parameters are assembled.
     */
    private Map headers = new HashMap();

    private static final String OTHER_PART_PARAM_QUERY = "query";
    private static final String OTHER_PART_PARAM_HEADER = "header";

    /**
     * An expire time equal to this means the cached info is never refreshed.
     */
    private final int NEVER_EXPIRES = -1;

    private OtherPartAuthHelper() {
    }

    public static OtherPartAuthHelper getInstance() {
        if (singleton == null) {
            synchronized (OtherPartAuthHelper.class) {
                if (singleton == null) {
                    singleton = new OtherPartAuthHelper();
                }
            }
        }
        return singleton;
    }

    public Map getHeaders() {
        return headers;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 设置第三方鉴权参数到URL和Headers
     */
    public void set3rdAuthParam(String finalUrlStr) {
        this.url = finalUrlStr;
        headers.clear();
        // A null cached string parses to null under Gson, which ends the call with the URL
        // unchanged.
        String result = CacheTask.getInstance().get3rdAuthInfo();
        Gson gson = new Gson();
        OtherPartAuthInfo otherPartAuthInfo = gson.fromJson(result, OtherPartAuthInfo.class);
        if (otherPartAuthInfo == null) {
            return;
        }
        if (!isMatchWhiteList(otherPartAuthInfo, finalUrlStr)) {
            return;
        }
        // Compared as epoch milliseconds: with expireTime 1000 and a current time of 2000 a
        // refresh starts, while -1 never does.
        long expireTime = otherPartAuthInfo.getExpireTime();
        if (System.currentTimeMillis() >= expireTime && expireTime != NEVER_EXPIRES) {
            // On success the method reruns with the original URL, reading the cache again and
            // repeating every check. On failure nothing happens, so url stays the input and
            // headers stay empty.
            AuthTask.getInstance().refreshOtherAuth(new AuthTask.OtherPartAuthCallback() {
                @Override
                public void onSuccess(Refresh3rdAuthRepo refresh3rdAuthRepo) {
                    set3rdAuthParam(finalUrlStr);
                }

                @Override
                public void onFail(RceErrorCode e, Refresh3rdAuthRepo refresh3rdAuthRepo) {
                }
            });
        } else {
            // 鉴权信息未过期或永不过期时，直接拼装鉴权参数
            url = assemble3rdAuthParam(otherPartAuthInfo, url);
        }
    }

    /**
     * 只有配置白名单，并且url含有白名单中的链接，才能自动添加鉴权参数
     */
    private boolean isMatchWhiteList(OtherPartAuthInfo otherPartAuthInfo, String urlStr) {
        List<String> whiteList = otherPartAuthInfo.getWhiteList();
        boolean isMatch = false;
        // A missing or empty whitelist never matches, so no parameters are added.
        if (whiteList == null || whiteList.isEmpty()) {
            return isMatch;
        }
        String host;
        try {
            // A URL that cannot be parsed, or that has no host, never matches.
            host = new URL(urlStr).getHost();
        } catch (MalformedURLException e) {
            return isMatch;
        }
        if (TextUtils.isEmpty(host)) {
            return isMatch;
        }
        for (String str : whiteList) {
            if (TextUtils.isEmpty(str)) {
                continue;
            }
            if (urlStr.contains(str) && isHostMatch(host, str)) {
                isMatch = true;
            }
        }
        return isMatch;
    }

    private static boolean isHostMatch(String host, String entry) {
        String entryHost = entry;
        int schemeEnd = entryHost.indexOf("://");
        if (schemeEnd >= 0) {
            entryHost = entryHost.substring(schemeEnd + 3);
        }
        int end = entryHost.length();
        for (char c : new char[]{'/', ':', '?', '#'}) {
            int index = entryHost.indexOf(c);
            if (index >= 0 && index < end) {
                end = index;
            }
        }
        entryHost = entryHost.substring(0, end).toLowerCase(Locale.ROOT);
        if (entryHost.startsWith(".")) {
            entryHost = entryHost.substring(1);
        }
        if (entryHost.isEmpty()) {
            return false;
        }
        String lowerHost = host.toLowerCase(Locale.ROOT);
        return lowerHost.equals(entryHost) || lowerHost.endsWith("." + entryHost);
    }

    /**
     * 拼装第三方鉴权参数到URL和Headers
     */
    private String assemble3rdAuthParam(OtherPartAuthInfo otherPartAuthInfo, String urlStr) {
        List<OtherPartAuthInfo.AuthParam> parameters = otherPartAuthInfo.getParameters();
        // With no parameters the URL is returned as is and the headers stay as set3rdAuthParam
        // cleared them.
        if (parameters == null || parameters.isEmpty()) {
            return urlStr;
        }
        URL url = null;
        try {
            url = new URL(urlStr);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        String query = url != null ? url.getQuery() : null;
        // Existing query pairs and query-type auth parameters share one map, so an auth parameter
        // overrides a query pair with the same name.
        Map<String, String> queryMap = makeQueryMap(query);
        headers.clear();
        StringBuilder queryResult = new StringBuilder();
        for (OtherPartAuthInfo.AuthParam authParam : parameters) {
            String in = authParam.getIn();
            // Parameters whose location is neither header nor query are ignored.
            if (OTHER_PART_PARAM_HEADER.equals(in)) {
                headers.put(authParam.getName(), authParam.getValue());
            } else if (OTHER_PART_PARAM_QUERY.equals(in)) {
                queryMap.put(authParam.getName(), authParam.getValue());
            }
        }
        // HashMap iteration sets the pair order, so the rebuilt query need not keep the original
        // order; the trailing '&' is trimmed below.
        for (Map.Entry<String, String> entry : queryMap.entrySet()) {
            queryResult.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        // An unparseable URL, or one that gets no query parameters, is returned unchanged, though
        // headers were already refilled.
        if (url == null || queryResult.length() == 0) {
            return urlStr;
        }

        if (query == null) {
            urlStr += "?" + queryResult.substring(0, queryResult.length() - 1);
        } else {
            String[] arrays = urlStr.split("[?]");
            urlStr = arrays[0] + "?" + queryResult.substring(0, queryResult.length() - 1);
        }
        return urlStr;
    }

    /**
     * Splits on '&' and then at the first '=': "a=1&b=x=y&c" gives a→1 and b→x=y, while c, which
     * has no '=', is dropped. Values stay encoded as written, and a repeated name keeps its last
     * value.
     */
    private Map<String, String> makeQueryMap(String query) {
        Map<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(query)) {
            return map;
        }
        String[] pairs = query.split("[&]");
        String[] entry;
        for (String str : pairs) {
            entry = str.split("[=]", 2);
            if (entry.length > 1) {
                map.put(entry[0], entry[1]);
            }
        }
        return map;
    }
}
