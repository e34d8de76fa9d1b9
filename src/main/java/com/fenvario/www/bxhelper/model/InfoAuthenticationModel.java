/*
 * Gson model whose data carries two strings, val_token and captcha; either is null if its key is
 * absent.
 */
package com.fenvario.www.bxhelper.model;

import retrofit2.converter.gson.ResultBean;

public class InfoAuthenticationModel extends ResultBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String val_token;
        private String captcha;

        public String getVal_token() {
            return val_token;
        }

        public String getCaptcha() {
            return captcha;
        }
    }
}
