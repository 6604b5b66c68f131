package cn.rongcloud.rce.lib.model.internal;

/**
 * 无结果内容的接口返回
 */
public class GsonBaseInfo {
}
