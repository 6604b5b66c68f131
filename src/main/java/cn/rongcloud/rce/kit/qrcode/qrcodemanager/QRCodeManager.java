/*
 * Web is ordinal 0 and Mac 1, so new constants belong at the end.
 */
package cn.rongcloud.rce.kit.qrcode.qrcodemanager;

/**
 * 扫码登录的其他端
 */
public class QRCodeManager {

    /**
     * 其他端的平台，按序号传递
     */
    public enum PlatformType {
        Web,
        Mac
    }
}
