/*
 * Generic async result: onSuccess with the value, or onFail with an RceErrorCode.
 */
package cn.rongcloud.rce.lib;

public interface Callback<T> {

    void onSuccess(T t);

    void onFail(RceErrorCode errorCode);
}
