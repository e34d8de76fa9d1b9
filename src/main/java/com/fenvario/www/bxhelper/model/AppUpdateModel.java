/*
 * Gson model for an app update check: data holds lastForce, the update URL, the upgrade info and
 * the app name, all as strings exactly as received.
 */
package com.fenvario.www.bxhelper.model;

import retrofit2.converter.gson.ResultBean;

public class AppUpdateModel extends ResultBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String lastForce;
        private String updateurl;
        private String upgradeinfo;
        private String appname;

        public String getLastForce() {
            return lastForce;
        }

        public String getUpdateurl() {
            return updateurl;
        }

        public String getUpgradeinfo() {
            return upgradeinfo;
        }

        public String getAppname() {
            return appname;
        }
    }
}
