/*
 * Command from another client: an action code and a platform code, both read as ints from JSON.
 * getActionType turns the action code into an enum with a fallback, while the platform code is
 * returned raw for callers to compare against PlatformType values.
 */
package cn.rongcloud.rce.lib.message;

import com.google.gson.annotations.SerializedName;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 多端消息：其他端（如 PC）请求本端操作，如解锁
 */
@MessageTag(value = "RCE:MultiClient", flag = MessageTag.NONE)
public class RCEMultiClientMessage extends MessageContent {

    public enum ActionType {
        REQUEST(1),
        RESPONSE(2);

        private final int value;

        ActionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum PlatformType {
        PC(1),
        WEB(2);

        private final int value;

        PlatformType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @SerializedName("action_type")
    private int actionType;
    private int platform;

    public ActionType getActionType() {
        // Linear search over the two constants, matching the wire value rather than the ordinal,
        // so 1 gives REQUEST even though REQUEST's ordinal is 0.
        for (ActionType type : ActionType.values()) {
            if (type.getValue() == actionType) {
                return type;
            }
        }
        // Any unmatched code falls back to RESPONSE, for example 0 when the key is missing, or 3.
        return ActionType.RESPONSE;
    }

    /**
     * Not converted to an enum; compare it with PlatformType.getValue(), so 1 means PC and 2 means
     * WEB.
     */
    public int getPlatform() {
        return platform;
    }
}
