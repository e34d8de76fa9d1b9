/*
 * Response that carries only the inherited ResultBean fields and no data payload.
 */
package com.fenvario.www.bxhelper.model;

import retrofit2.converter.gson.ResultBean;

public class AreaNameBeanModel extends ResultBean {
}
