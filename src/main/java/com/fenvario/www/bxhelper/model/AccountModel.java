/*
 * Gson response model for an account summary. data carries the type plus the wei, countwei, rest,
 * already and all strings, and a list of entries. Each entry has an int id, name, cname, price and
 * state name. Gson fills fields by their names, so renaming a field silently drops that value.
 */
package com.fenvario.www.bxhelper.model;

import java.util.List;

import retrofit2.converter.gson.ResultBean;

public class AccountModel extends ResultBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String type;
        private String wei;
        private String countwei;
        private String rest;
        private String already;
        private String all;
        /**
         * Is null, not empty, when the JSON omits the list key, so check it before iterating.
         */
        private List<ListBean> list;

        public String getType() {
            return type;
        }

        public String getWei() {
            return wei;
        }

        public String getCountwei() {
            return countwei;
        }

        public String getRest() {
            return rest;
        }

        public String getAlready() {
            return already;
        }

        public String getAll() {
            return all;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            /**
             * As a primitive int, the id reads as 0 when its key is missing.
             */
            private int id;
            private String name;
            private String cname;
            private String price;
            private String state_name;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getCname() {
                return cname;
            }

            public String getPrice() {
                return price;
            }

            public String getState_name() {
                return state_name;
            }
        }
    }
}
