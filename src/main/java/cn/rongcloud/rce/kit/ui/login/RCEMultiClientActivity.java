/*
 * Holds one static refresh listener that other pages register.
 */
package cn.rongcloud.rce.kit.ui.login;

/**
 * 多端登录页：其他页面通过刷新监听得知电脑端已解锁
 */
public class RCEMultiClientActivity {

    private static RCEMultiClientRefreshListener refreshListener;

    public interface RCEMultiClientRefreshListener {
        void refresh();
    }

    /**
     * Replaces any earlier listener; passing null clears it.
     */
    public static void setRCEMultiClientRefreshListener(RCEMultiClientRefreshListener listener) {
        refreshListener = listener;
    }
}
