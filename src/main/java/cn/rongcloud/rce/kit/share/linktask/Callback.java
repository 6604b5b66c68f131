/*
 * Receives the outcome of one LinkPreviewTask: a parsed Link, a failure, or a rejected URL.
 */
package cn.rongcloud.rce.kit.share.linktask;

import cn.rongcloud.rce.kit.share.model.Link;

/**
 * 链接预览结果，在 UI 线程回调
 */
public interface Callback {

    void onSuccess(Link link);

    void onFailed();

    void onMalformedUrl();
}
