/*
 * Maps numeric codes to constants; valueOf gives back UNKNOWN for a code that no constant carries.
 */
package cn.rongcloud.rce.lib;

/**
 * 错误码，value 为应用服务器返回的 code
 */
public enum RceErrorCode {
    UNKNOWN(-1),
    NETWORK_ERROR(-2),
    RESPONSE_PARSE_ERROR(-3),
    SUCCESS(10000),
    RCE_PARAMETER_ERROR(10001),
    USER_NOT_LOGIN(10002),
    USER_NOT_FOUND(10101),
    USER_PASSWORD_ERROR(10102),
    USER_PASSWORD_FORMAT_ERROR(10103),
    USER_SEND_CODE_OVER_FREQUENCY(10104),
    USER_VERIFY_CODE_ERROR(10105),
    USER_ALREADY_EXISTS(10106),
    MULTI_CLIENT_OFFLINE(10201),
    USER_SETTING_NOT_SET(11000);

    private final int value;

    RceErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Linear search over all constants: 10102 gives USER_PASSWORD_ERROR, while an unlisted 20000
     * gives UNKNOWN instead of throwing. This overloads Enum.valueOf(String) by parameter type, so
     * a lookup by name still uses the standard method.
     */
    public static RceErrorCode valueOf(int value) {
        for (RceErrorCode code : values()) {
            if (code.value == value) {
                return code;
            }
        }
        return UNKNOWN;
    }
}
