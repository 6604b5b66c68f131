package cn.rongcloud.rce.lib;

/**
 * Task 观察者的基础接口
 */
public interface ITaskObserver {
}
