/*
 * Gson model for chart points: each entry in data holds times, prices and counts as strings, so
 * numeric use needs parsing first.
 */
package com.fenvario.www.bxhelper.model;

import java.util.List;

import retrofit2.converter.gson.ResultBean;

public class ChartModel extends ResultBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String times;
        private String prices;
        private String counts;

        public String getTimes() {
            return times;
        }

        public String getPrices() {
            return prices;
        }

        public String getCounts() {
            return counts;
        }
    }
}
