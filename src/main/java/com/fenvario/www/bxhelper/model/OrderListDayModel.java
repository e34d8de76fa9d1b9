/*
 * Gson model for per-day order rows nested as data.list. Each row holds time1, count_num and price
 * as strings, and both data and list are null when the JSON lacks them.
 */
package com.fenvario.www.bxhelper.model;

import java.util.List;

import retrofit2.converter.gson.ResultBean;

public class OrderListDayModel extends ResultBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String time1;
            private String count_num;
            private String price;

            public String getTime1() {
                return time1;
            }

            public String getCount_num() {
                return count_num;
            }

            public String getPrice() {
                return price;
            }
        }
    }
}
