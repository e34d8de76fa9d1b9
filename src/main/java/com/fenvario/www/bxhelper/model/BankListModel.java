/*
 * Gson model whose data is a list of banks, each an id and a name as strings; data is null when
 * the response omits it.
 */
package com.fenvario.www.bxhelper.model;

import java.util.List;

import retrofit2.converter.gson.ResultBean;

public class BankListModel extends ResultBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
