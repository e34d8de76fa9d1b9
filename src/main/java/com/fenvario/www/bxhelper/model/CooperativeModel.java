/*
 * Gson model for one cooperation record. data holds an int cid and stat next to strings for
 * company name, type name, rate, stat name and date name.
 */
package com.fenvario.www.bxhelper.model;

import retrofit2.converter.gson.ResultBean;

public class CooperativeModel extends ResultBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int cid;
        private String com_name;
        private String type_name;
        private String rate;
        /**
         * A primitive int, so it reads as 0 when its key is missing from the JSON.
         */
        private int stat;
        private String stat_name;
        private String date_name;

        public int getCid() {
            return cid;
        }

        public String getCom_name() {
            return com_name;
        }

        public String getType_name() {
            return type_name;
        }

        public String getRate() {
            return rate;
        }

        public int getStat() {
            return stat;
        }

        public String getStat_name() {
            return stat_name;
        }

        public String getDate_name() {
            return date_name;
        }
    }
}
