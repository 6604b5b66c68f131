/*
 * One settings scope with its entries as name/value string pairs. Both levels are filled from JSON
 * and only read; getData returns null if the data key is missing.
 */
package cn.rongcloud.rce.lib.model;

import java.util.List;

/**
 * 多端设置，如 pc_lock_screen、mobile_notify
 */
public class DevicesManagerStatusInfo {

    private String scope;
    private List<DataBean> data;

    public String getScope() {
        return scope;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
