/*
 * Asynchronous JSON client for the app server on OkHttp. get, post and put build a request against
 * baseUrl and hand it to enqueue, which parses the {code, result} envelope, decodes result into
 * the type argument declared by the callback's class, and sends it to a Callback or a
 * ResultCallback. Cookies live in an in-memory map keyed by host; the cookie jar fills it on
 * responses and reads it on requests, and getCookie and clearAllCookie expose it under the same
 * lock. Callbacks run on OkHttp's background thread, not the main thread.
 */
package cn.rongcloud.rce.lib.net;

import cn.rongcloud.common.log.RongLog;
import cn.rongcloud.rce.lib.RceErrorCode;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 应用服务器的 HTTP 客户端：JSON 请求体，返回 {"code": .., "result": ..}，result 按回调的泛型解析
 */
public class HttpClientHelper {

    private static final String TAG = "HttpClientHelper";
    /**
     * Content type for every request body, which is always built from a params map serialized by
     * Gson.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final String baseUrl;
    private final Gson gson = new Gson();
    /**
     * Host name mapped to that host's cookies; held only in memory and always accessed under its
     * own lock, since OkHttp threads and callers can touch it at the same time.
     */
    private final Map<String, List<Cookie>> cookieStore = new HashMap<>();
    /**
     * One client per helper, so cookies and the dispatcher that cancelAllRequest uses are shared
     * by every request this helper sends.
     */
    private final OkHttpClient client;

    /**
     * Failure reports only the error code; use ResultCallback when the server's result is needed
     * on failure too.
     */
    public interface Callback<T> {
        void onSuccess(T t);

        void onFail(RceErrorCode errorCode);
    }

    /**
     * 失败时也带回服务器返回的 result
     */
    public interface ResultCallback<T> {
        void onSuccess(T t);

        void onFail(RceErrorCode errorCode, T t);
    }

    public HttpClientHelper(String baseUrl) {
        this.baseUrl = baseUrl;
        client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                // Merges by cookie name: old cookies whose names the response doesn't resend are
                // kept, and new ones are added. For example, stored a=1, b=2 plus received b=3
                // becomes a=1, b=3. Cookie domain, path and expiry are not checked.
                synchronized (cookieStore) {
                    List<Cookie> stored = new ArrayList<>();
                    List<Cookie> old = cookieStore.get(url.host());
                    if (old != null) {
                        for (Cookie cookie : old) {
                            if (!containsName(cookies, cookie.name())) {
                                stored.add(cookie);
                            }
                        }
                    }
                    stored.addAll(cookies);
                    cookieStore.put(url.host(), stored);
                }
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                synchronized (cookieStore) {
                    List<Cookie> cookies = cookieStore.get(url.host());
                    // A copy is returned so OkHttp can iterate it while saveFromResponse replaces
                    // the stored list on another thread.
                    return cookies == null ? new ArrayList<Cookie>() : new ArrayList<>(cookies);
                }
            }
        }).build();
    }

    /**
     * Exact, case-sensitive name comparison used to decide which old cookies the new ones replace.
     */
    private static boolean containsName(List<Cookie> cookies, String name) {
        for (Cookie cookie : cookies) {
            if (cookie.name().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public <T> void get(String path, Callback<T> callback) {
        enqueue(new Request.Builder().url(baseUrl + path).get().build(), callback);
    }

    public <T> void post(String path, Callback<T> callback) {
        // Sends {} as the body, since the map is empty.
        post(path, new HashMap<String, Object>(), callback);
    }

    public <T> void post(String path, Map<String, Object> params, Callback<T> callback) {
        enqueue(new Request.Builder().url(baseUrl + path).post(body(params)).build(), callback);
    }

    public <T> void post(String path, Map<String, Object> params, ResultCallback<T> callback) {
        enqueue(new Request.Builder().url(baseUrl + path).post(body(params)).build(), callback);
    }

    public <T> void put(String path, Map<String, Object> params, Callback<T> callback) {
        enqueue(new Request.Builder().url(baseUrl + path).put(body(params)).build(), callback);
    }

    /**
     * Gson serializes the map as it is, so values can be nested maps, lists or model objects.
     */
    private RequestBody body(Map<String, Object> params) {
        return RequestBody.create(JSON, gson.toJson(params));
    }

    /**
     * 当前应用服务器的 Cookie，格式为 name=value; name2=value2
     */
    public String getCookie() {
        StringBuilder builder = new StringBuilder();
        // Looks up cookies only for baseUrl's host; if the url can't be parsed the result is the
        // empty string. For example, stored cookies a=1 and b=3 give a=1; b=3.
        HttpUrl url = HttpUrl.parse(baseUrl);
        synchronized (cookieStore) {
            List<Cookie> cookies = url == null ? null : cookieStore.get(url.host());
            if (cookies != null) {
                for (Cookie cookie : cookies) {
                    if (builder.length() > 0) {
                        builder.append("; ");
                    }
                    builder.append(cookie.name()).append('=').append(cookie.value());
                }
            }
        }
        return builder.toString();
    }

    /**
     * Drops cookies for every host, so later requests go out with no cookie until the server sets
     * some again.
     */
    public void clearAllCookie() {
        synchronized (cookieStore) {
            cookieStore.clear();
        }
    }

    /**
     * Cancels queued and running calls on this client; cancelled calls end up in onFailure and
     * therefore report NETWORK_ERROR.
     */
    public void cancelAllRequest() {
        client.dispatcher().cancelAll();
    }

    private void enqueue(final Request request, final Object callback) {
        // The target type is resolved before the call, from the callback object's class.
        final Type resultType = resultType(callback);
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                RongLog.e(TAG, request.url() + " failed: " + e);
                // Any transport failure, including cancellation, reports NETWORK_ERROR with a null
                // result.
                deliverFail(callback, RceErrorCode.NETWORK_ERROR, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Object result;
                RceErrorCode code;
                try {
                    // If the body is not a JSON object, or the code key is missing so get returns
                    // null, an exception is thrown here and the catch reports
                    // RESPONSE_PARSE_ERROR.
                    JsonObject envelope = JsonParser.parseString(response.body().string()).getAsJsonObject();
                    code = RceErrorCode.valueOf(envelope.get("code").getAsInt());
                    JsonElement resultJson = envelope.get("result");
                    // A missing or JSON null result gives null rather than a parse error, so
                    // onSuccess can get null.
                    result = resultJson == null || resultJson.isJsonNull() ? null : gson.fromJson(resultJson, resultType);
                } catch (Exception e) {
                    RongLog.e(TAG, request.url() + " parse failed", e);
                    deliverFail(callback, RceErrorCode.RESPONSE_PARSE_ERROR, null);
                    return;
                } finally {
                    // The response is closed in every case, because the body has already been read
                    // in full before delivery.
                    response.close();
                }
                // Only SUCCESS counts as success; any other code goes to onFail, and a
                // ResultCallback also gets whatever result was parsed.
                if (code == RceErrorCode.SUCCESS) {
                    deliverSuccess(callback, result);
                } else {
                    deliverFail(callback, code, result);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void deliverSuccess(Object callback, Object result) {
        // The callback is dispatched by its runtime type; an object that is neither kind receives
        // nothing.
        if (callback instanceof Callback) {
            ((Callback<Object>) callback).onSuccess(result);
        } else if (callback instanceof ResultCallback) {
            ((ResultCallback<Object>) callback).onSuccess(result);
        }
    }

    @SuppressWarnings("unchecked")
    private void deliverFail(Object callback, RceErrorCode code, Object result) {
        if (callback instanceof Callback) {
            ((Callback<Object>) callback).onFail(code);
        } else if (callback instanceof ResultCallback) {
            ((ResultCallback<Object>) callback).onFail(code, result);
        }
    }

    /**
     * 回调实现类声明的泛型参数，即 result 要解析成的类型
     */
    private static Type resultType(Object callback) {
        // Reads only the interfaces the callback's own class declares, for example an anonymous
        // new Callback<StaffInfo>() gives StaffInfo. A raw implementation or a subclass of a class
        // that implements Callback finds nothing here.
        for (Type type : callback.getClass().getGenericInterfaces()) {
            if (type instanceof ParameterizedType) {
                Type raw = ((ParameterizedType) type).getRawType();
                if (raw == Callback.class || raw == ResultCallback.class) {
                    return ((ParameterizedType) type).getActualTypeArguments()[0];
                }
            }
        }
        // Fallback type: result is then handed over as a Gson JsonElement instead of a model
        // object.
        return JsonElement.class;
    }
}
