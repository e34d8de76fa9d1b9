/*
 * Gson response model for a single account entry. On top of the ResultBean envelope, data holds
 * the name, price, tax, real price, state name and creation time, all as strings.
 */
package com.fenvario.www.bxhelper.model;

import retrofit2.converter.gson.ResultBean;

public class AccountDetailModel extends ResultBean {
    /**
     * Stays null when the JSON has no data object.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private String price;
        private String tax;
        private String real_price;
        private String state_name;
        private String create_time;

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public String getTax() {
            return tax;
        }

        public String getReal_price() {
            return real_price;
        }

        public String getState_name() {
            return state_name;
        }

        public String getCreate_time() {
            return create_time;
        }
    }
}
