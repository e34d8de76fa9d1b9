/*
 * Gson model for an order total: data holds price, count_num, t1 and t2, all as strings that stay
 * null when their keys are missing.
 */
package com.fenvario.www.bxhelper.model;

import retrofit2.converter.gson.ResultBean;

public class OrderTotalModel extends ResultBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String price;
        private String count_num;
        private String t1;
        private String t2;

        public String getPrice() {
            return price;
        }

        public String getCount_num() {
            return count_num;
        }

        public String getT1() {
            return t1;
        }

        public String getT2() {
            return t2;
        }
    }
}
