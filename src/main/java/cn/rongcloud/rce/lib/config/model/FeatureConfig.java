/*
 * Gson model of the app server's configuration response. Fields with SerializedName map from
 * snake_case keys, the others use their own names, and any key absent from the JSON leaves its
 * field null.
 */
package cn.rongcloud.rce.lib.config.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * 应用服务器下发的功能配置
 */
public class FeatureConfig {

    @SerializedName("public_key")
    private String publicKey;
    @SerializedName("rong_im")
    private RongIMInfo rongIMInfo;
    private Password password;
    /**
     * Feature switches keyed by name, read through FeatureConfigManager.getFeature.
     */
    private Map<String, Boolean> features;
    @SerializedName("file_transfer_robot_id")
    private String fileTransferRobotId;

    public String getPublicKey() {
        return publicKey;
    }

    public RongIMInfo getRongIMInfo() {
        return rongIMInfo;
    }

    public Password getPassword() {
        return password;
    }

    public Map<String, Boolean> getFeatures() {
        return features;
    }

    public String getFileTransferRobotId() {
        return fileTransferRobotId;
    }
}
