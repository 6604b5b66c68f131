/*
 * Maps an RceErrorCode to a localized message from the kit's string resources.
 */
package cn.rongcloud.rce.kit.provider;

import android.content.Context;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.lib.RceErrorCode;

/**
 * 错误码对应的提示文字
 */
public class ProviderConfig {

    public static String getReminderMessage(RceErrorCode errorCode, Context context) {
        // Six codes have their own text; every other code falls through to the default.
        switch (errorCode) {
            case USER_NOT_FOUND:
                return context.getString(R.string.rce_error_user_not_found);
            case USER_PASSWORD_ERROR:
                return context.getString(R.string.rce_error_password);
            case USER_PASSWORD_FORMAT_ERROR:
                return context.getString(R.string.password_format_error);
            case USER_SEND_CODE_OVER_FREQUENCY:
                return context.getString(R.string.rce_error_send_code_over_frequency);
            case USER_VERIFY_CODE_ERROR:
                return context.getString(R.string.rce_error_verify_code);
            case NETWORK_ERROR:
                return context.getString(R.string.rce_group_network_error);
            default:
                // The unknown-error string is formatted with the code's getValue result, so that
                // resource must contain a format placeholder.
                return context.getString(R.string.rce_error_unknown, errorCode.getValue());
        }
    }
}
