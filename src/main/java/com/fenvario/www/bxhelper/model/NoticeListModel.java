/*
 * Gson model listing message categories. Each entry has a type code, a title and an int receive
 * that defaults to 0 when absent.
 */
package com.fenvario.www.bxhelper.model;

import java.util.List;

import retrofit2.converter.gson.ResultBean;

public class NoticeListModel extends ResultBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String msgtype;
        private String msgtypetitle;
        private int receive;

        public String getMsgtype() {
            return msgtype;
        }

        public String getMsgtypetitle() {
            return msgtypetitle;
        }

        public int getReceive() {
            return receive;
        }
    }
}
