/*
 * Gson model whose data holds three strings under the keys t3, t7 and t30; each is null if its key
 * is missing.
 */
package com.fenvario.www.bxhelper.model;

import retrofit2.converter.gson.ResultBean;

public class OrderTimeModel extends ResultBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String t3;
        private String t7;
        private String t30;

        public String getT3() {
            return t3;
        }

        public String getT7() {
            return t7;
        }

        public String getT30() {
            return t30;
        }
    }
}
