/*
 * Response whose data is one plain string rather than an object.
 */
package com.fenvario.www.bxhelper.model;

import retrofit2.converter.gson.ResultBean;

public class QRModel extends ResultBean {
    private String data;

    public String getData() {
        return data;
    }
}
