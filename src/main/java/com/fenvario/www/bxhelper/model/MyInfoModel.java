/*
 * Gson model for a list of messages, each with an id, message type, type code, content, creation
 * time and stat, all as strings.
 */
package com.fenvario.www.bxhelper.model;

import java.util.List;

import retrofit2.converter.gson.ResultBean;

public class MyInfoModel extends ResultBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String msgType;
        private String msgTypeCode;
        private String content;
        private String createTime;
        /**
         * Kept as a string, so comparisons must use the exact text received rather than a number.
         */
        private String stat;

        public String getId() {
            return id;
        }

        public String getMsgType() {
            return msgType;
        }

        public String getMsgTypeCode() {
            return msgTypeCode;
        }

        public String getContent() {
            return content;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getStat() {
            return stat;
        }
    }
}
