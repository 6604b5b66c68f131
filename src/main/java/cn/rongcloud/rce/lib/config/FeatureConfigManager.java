/*
 * Process-wide holder of the feature config that TaskManager fetches. Each getter falls back when
 * nothing is synced: getPublicKey, getPassword and getFileTransferRobotId return null,
 * getRongIMInfo returns an empty object and getFeature returns false.
 */
package cn.rongcloud.rce.lib.config;

import cn.rongcloud.rce.lib.config.model.FeatureConfig;
import cn.rongcloud.rce.lib.config.model.Password;
import cn.rongcloud.rce.lib.config.model.RongIMInfo;

/**
 * 保存从应用服务器同步的功能配置，未同步时各项为空
 */
public class FeatureConfigManager {

    /**
     * Each constant carries the key looked up in the config's features map; CONFIG_PUSH reads
     * "push".
     */
    public enum ConfigType {
        CONFIG_PUSH("push");

        private final String key;

        ConfigType(String key) {
            this.key = key;
        }
    }

    private static class SingleTonHolder {
        static final FeatureConfigManager INSTANCE = new FeatureConfigManager();
    }

    public static FeatureConfigManager getInstance() {
        return SingleTonHolder.INSTANCE;
    }

    /**
     * volatile, so a config stored on one thread is seen by readers on other threads.
     */
    private volatile FeatureConfig config;

    private FeatureConfigManager() {
    }

    public void setConfig(FeatureConfig config) {
        this.config = config;
    }

    public boolean isSynced() {
        return config != null;
    }

    public String getPublicKey() {
        return config == null ? null : config.getPublicKey();
    }

    public RongIMInfo getRongIMInfo() {
        // Never null: with no config or no rong_im section, it returns an empty RongIMInfo whose
        // app key is null.
        return config == null || config.getRongIMInfo() == null ? new RongIMInfo() : config.getRongIMInfo();
    }

    public Password getPassword() {
        return config == null ? null : config.getPassword();
    }

    public boolean getFeature(ConfigType type) {
        // Only an explicit true counts. A missing map, a missing key, a false value or a null
        // entry all give false.
        return config != null && config.getFeatures() != null
                && Boolean.TRUE.equals(config.getFeatures().get(type.key));
    }

    public String getFileTransferRobotId() {
        return config == null ? null : config.getFileTransferRobotId();
    }
}
