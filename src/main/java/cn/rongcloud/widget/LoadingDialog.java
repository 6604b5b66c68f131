/*
 * Wraps a Dialog that shows only a spinner and cannot be cancelled by the user; create it with
 * create, then call show and dismiss.
 */
package cn.rongcloud.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * 加载中对话框
 */
public class LoadingDialog {

    private final Dialog dialog;

    /**
     * Private so that create is the only entry point.
     */
    private LoadingDialog(Context context) {
        dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        // Back and outside taps do nothing, so dismiss must be called explicitly, including on
        // failure paths.
        dialog.setCancelable(false);
    }

    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
