/*
 * Shows a confirm prompt through an AlertDialog.Builder with an OK button and, unless cancelling
 * was disabled, a Cancel button, and passes each button press to an optional listener. A factory
 * method sets the message and an optional title. The listener and the cancel flag can be set
 * afterwards, but show() reads both only at the moment it is called, so they must be set before
 * it.
 */
package cn.rongcloud.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import cn.rongcloud.rce.kit.R;

/**
 * 确认对话框：确定、取消
 */
public class PromptDialog {

    /**
     * Callback for the two buttons; the negative method can only fire when the dialog was shown
     * while cancelling was still allowed.
     */
    public interface OnPromptButtonClickedListener {
        void onPositiveButtonClicked();

        void onNegativeButtonClicked();
    }

    private final AlertDialog.Builder builder;
    private OnPromptButtonClickedListener listener;
    /**
     * Starts true; after disableCancel() clears it, show() adds no Cancel button and stops the
     * back key and outside touches from dismissing the dialog.
     */
    private boolean cancelable = true;

    private PromptDialog(Context context, String title, String message) {
        builder = new AlertDialog.Builder(context).setMessage(message);
        // A null or empty title leaves the dialog without a title rather than with a blank one.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
    }

    public static PromptDialog newInstance(Context context, String message) {
        return new PromptDialog(context, null, message);
    }

    public static PromptDialog newInstance(Context context, String title, String message) {
        return new PromptDialog(context, title, message);
    }

    public void setPromptButtonClickedListener(OnPromptButtonClickedListener listener) {
        this.listener = listener;
    }

    /**
     * 只保留确定按钮，且不能取消
     */
    public void disableCancel() {
        cancelable = false;
    }

    public void show() {
        builder.setCancelable(cancelable);
        builder.setPositiveButton(R.string.rce_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener is optional; without one the button still closes the dialog, as
                // AlertDialog buttons do by default.
                if (listener != null) {
                    listener.onPositiveButtonClicked();
                }
            }
        });
        if (cancelable) {
            builder.setNegativeButton(R.string.rce_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onNegativeButtonClicked();
                    }
                }
            });
        }
        builder.show();
    }
}
