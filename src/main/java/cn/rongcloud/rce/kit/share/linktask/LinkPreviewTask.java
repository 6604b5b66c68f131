/*
 * Fetches a web page and extracts a title, description, image and address for a share preview.
 * start checks the URL syntax first and reports a malformed one at once on the calling thread.
 * Otherwise a new thread downloads the page with a shared OkHttpClient and parses it with regular
 * expressions. Success or failure is then posted to the UI thread through the activity, and each
 * start makes an independent request.
 */
package cn.rongcloud.rce.kit.share.linktask;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;

import cn.rongcloud.common.log.RongLog;
import cn.rongcloud.rce.kit.share.model.Link;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 获取网页，读取标题、描述、图片和地址（优先 og: 标签）
 */
public class LinkPreviewTask {

    private static final String TAG = "LinkPreviewTask";
    /**
     * Shared by all tasks so connections and threads are pooled.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Activity activity;
    private final String url;
    private final Callback callback;

    public LinkPreviewTask(Activity activity, String url, Callback callback) {
        this.activity = activity;
        this.url = url;
        this.callback = callback;
    }

    public void start() {
        try {
            new URL(url);
        } catch (MalformedURLException e) {
            // Called directly on the thread that called start, not posted to the UI thread.
            callback.onMalformedUrl();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (!response.isSuccessful()) {
                        // Non-2xx responses are routed to the catch block so they end in onFailed.
                        throw new IllegalStateException("HTTP " + response.code());
                    }
                    // The final request URL after redirects becomes the address when the page has
                    // no og:url.
                    final Link link = parse(response.body().string(), response.request().url().toString());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(link);
                        }
                    });
                } catch (Exception e) {
                    RongLog.e(TAG, "preview failed: " + url, e);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed();
                        }
                    });
                }
            }
        }, TAG).start();
    }

    /**
     * Title prefers og:title, then the first title element; description prefers og:description,
     * then the plain description meta; image is og:image; the address prefers og:url. Missing
     * values come back as empty strings, never null.
     */
    private static Link parse(String html, String pageUrl) {
        String title = meta(html, "og:title");
        if (TextUtils.isEmpty(title)) {
            // (?is) makes the match case-insensitive and lets a title span lines; the lazy group
            // stops at the first closing tag.
            Matcher matcher = Pattern.compile("(?is)<title[^>]*>(.*?)</title>").matcher(html);
            title = matcher.find() ? decode(matcher.group(1)) : "";
        }
        String description = meta(html, "og:description");
        if (TextUtils.isEmpty(description)) {
            description = meta(html, "description");
        }
        String ogUrl = meta(html, "og:url");
        return new Link(title, description, meta(html, "og:image"), TextUtils.isEmpty(ogUrl) ? pageUrl : ogUrl);
    }

    /**
     * meta 标签的 content，按 property 或 name 查找
     */
    private static String meta(String html, String name) {
        // Each meta tag is tested on its own, so attribute order inside a tag does not matter; the
        // first matching tag that has a content attribute wins.
        Matcher tags = Pattern.compile("(?is)<meta\\s[^>]*>").matcher(html);
        while (tags.find()) {
            String tag = tags.group();
            // Pattern.quote makes the colon in og:title literal, and the surrounding quotes force
            // an exact value, so the name description does not match og:description.
            if (Pattern.compile("(?is)(property|name)\\s*=\\s*[\"']" + Pattern.quote(name) + "[\"']").matcher(tag).find()) {
                Matcher content = Pattern.compile("(?is)content\\s*=\\s*[\"']([^\"']*)[\"']").matcher(tag);
                if (content.find()) {
                    return decode(content.group(1));
                }
            }
        }
        return "";
    }

    private static String decode(String text) {
        // Trims, then resolves HTML entities, e.g. "Tom &amp; Jerry" becomes "Tom & Jerry".
        return Html.fromHtml(text.trim(), Html.FROM_HTML_MODE_LEGACY).toString();
    }
}
