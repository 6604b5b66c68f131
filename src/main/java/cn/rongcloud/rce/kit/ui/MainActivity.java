package cn.rongcloud.rce.kit.ui;

/**
 * 应用主界面（不在本工程中）；isCreate 表示主界面已创建、各 Task 已初始化
 */
public class MainActivity {

    public static boolean isCreate;
}
