/*
 * Immutable holder for the app server address, built through Builder. An unset address stays null,
 * and TaskManager hands it to HttpClientHelper.
 */
package cn.rongcloud.rce.lib.config;

/**
 * 初始化配置，appServer 为应用服务器地址
 */
public class EABConfig {

    private final String appServer;

    private EABConfig(Builder builder) {
        this.appServer = builder.appServer;
    }

    public String getAppServer() {
        return appServer;
    }

    public static class Builder {
        private String appServer;

        public Builder setAppServer(String appServer) {
            this.appServer = appServer;
            return this;
        }

        /**
         * Each build copies the builder's current value, so one builder can produce several
         * configs.
         */
        public EABConfig build() {
            return new EABConfig(this);
        }
    }
}
