/*
 * Immutable bundle of room and session parameters for a media request. The three constructors
 * differ only in which values the caller supplies: the first two leave sessionId null and generate
 * requestId from the current time, and only the first leaves the failure callback null.
 */
package cn.rongcloud.rtc.webrtc;

import cn.rongcloud.rtc.api.callback.IRCRTCFailedCallback;
import cn.rongcloud.rtc.base.RCRTCRoomType;

public class MediaCommonParams<T> {

    public final String roomId;

    public final String clientSessionId;

    public final RCRTCRoomType roomType;

    public final IRCRTCFailedCallback callback;

    public final String autoMixJSONInfo;

    public final String role;

    public final String sessionId;

    /**
     * When generated, requestId is the millisecond clock as decimal text, e.g. 1700000000123
     * becomes "1700000000123", so two objects built in the same millisecond share an id.
     */
    public final String requestId;

    public MediaCommonParams(String roomId, String clientSessionId, RCRTCRoomType roomType, String autoMixJSONInfo, String role) {
        this.roomId = roomId;
        this.clientSessionId = clientSessionId;
        this.roomType = roomType;
        this.autoMixJSONInfo = autoMixJSONInfo;
        this.role = role;
        // Left null here; the other two constructors take a failure callback as their last
        // argument.
        this.callback = null;
        this.sessionId = null;
        this.requestId = String.valueOf(System.currentTimeMillis());
    }

    public MediaCommonParams(String roomId, String clientSessionId, RCRTCRoomType roomType,
                             String autoMixJSONInfo, String role,IRCRTCFailedCallback callback) {
        this.roomId = roomId;
        this.clientSessionId = clientSessionId;
        this.roomType = roomType;
        this.callback = callback;
        this.autoMixJSONInfo = autoMixJSONInfo;
        this.role = role;
        this.sessionId = null;
        this.requestId = String.valueOf(System.currentTimeMillis());
    }

    /**
     * Only this constructor takes sessionId and requestId from the caller, in that order before
     * roomType, and stores them as given, null included.
     */
    public MediaCommonParams(String roomId, String clientSessionId, String sessionId,String requestId,
                             RCRTCRoomType roomType,
                             String autoMixJSONInfo, String role,IRCRTCFailedCallback callback) {
        this.roomId = roomId;
        this.clientSessionId = clientSessionId;
        this.roomType = roomType;
        this.callback = callback;
        this.autoMixJSONInfo = autoMixJSONInfo;
        this.role = role;
        this.sessionId = sessionId;
        this.requestId = requestId;
    }
}
