/*
 * Receives each tick's remaining milliseconds, then one finish call.
 */
package cn.rongcloud.rce.kit.ui.util.downtime;

/**
 * 倒计时回调
 */
public interface DownTimerListener {

    void onTick(long millisUntilFinished);

    void onFinish();
}
