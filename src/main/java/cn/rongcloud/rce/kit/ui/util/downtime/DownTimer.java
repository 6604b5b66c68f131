/*
 * Wraps one Android CountDownTimer at a one-second interval and forwards its ticks and finish to
 * the current listener.
 */
package cn.rongcloud.rce.kit.ui.util.downtime;

import android.os.CountDownTimer;

/**
 * 倒计时，每秒回调一次
 */
public class DownTimer {

    private DownTimerListener listener;
    private CountDownTimer timer;

    public void setListener(DownTimerListener listener) {
        this.listener = listener;
    }

    public void startDown(long millis) {
        // Cancels any running timer first, so at most one countdown is active.
        stopDown();
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The listener is read on each callback, so it can be set or replaced while
                // counting.
                if (listener != null) {
                    listener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        }.start();
    }

    public void stopDown() {
        if (timer != null) {
            timer.cancel();
            // Cleared so a repeated stopDown does nothing; a cancelled timer never calls onFinish.
            timer = null;
        }
    }
}
