/*
 * Gson model for an order listing. data holds the t1 and t2 strings and a result list of orders,
 * each with sname, pay time, pay type name, price and tax.
 */
package com.fenvario.www.bxhelper.model;

import java.util.List;

/**
 * The envelope is named in full so that it is not confused with the nested DataBean.ResultBean, a
 * different class that describes one order.
 */
public class OrderListModel extends retrofit2.converter.gson.ResultBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String t1;
        private String t2;
        private List<ResultBean> result;

        public String getT1() {
            return t1;
        }

        public String getT2() {
            return t2;
        }

        public List<ResultBean> getResult() {
            return result;
        }

        public static class ResultBean {
            private String sname;
            private String paytime;
            private String paytype_name;
            private String price;
            private String tax;

            public String getSname() {
                return sname;
            }

            public String getPaytime() {
                return paytime;
            }

            public String getPaytype_name() {
                return paytype_name;
            }

            public String getPrice() {
                return price;
            }

            public String getTax() {
                return tax;
            }
        }
    }
}
