/*
 * Holds the server's version string as received, with no parsing.
 */
package cn.rongcloud.rce.lib.model;

/**
 * 应用服务器版本
 */
public class ServerInfo {

    private String version;

    public String getVersion() {
        return version;
    }
}
