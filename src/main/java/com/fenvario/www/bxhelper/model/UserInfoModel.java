/*
 * Gson model for the user profile. data holds img, the shop name and description, an int ischeck
 * with its t_ischeck string, and the bank card fields. It also holds the province, city and area
 * fields with their names, a street address and a map location. Every field except ischeck is a
 * string and stays null when its key is missing.
 */
package com.fenvario.www.bxhelper.model;

import retrofit2.converter.gson.ResultBean;

public class UserInfoModel extends ResultBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String img;
        private String shop_name;
        /**
         * A primitive int, so a missing key reads as 0 and cannot be told apart from a real 0.
         */
        private int ischeck;
        private String t_ischeck;
        private String card_bank;
        private String t_card_bank;
        private String card_no;
        private String card_name;
        private String card_info;
        /**
         * province, city and area sit next to province_name, city_name and area_name; these are
         * separate fields, and nothing here keeps them in step.
         */
        private String province;
        private String city;
        private String area;
        private String province_name;
        private String city_name;
        private String area_name;
        private String addr;
        private String map_location;
        private String shop_desc;

        public String getImg() {
            return img;
        }

        public String getShop_name() {
            return shop_name;
        }

        public int getIscheck() {
            return ischeck;
        }

        public String getT_ischeck() {
            return t_ischeck;
        }

        public String getCard_bank() {
            return card_bank;
        }

        public String getT_card_bank() {
            return t_card_bank;
        }

        public String getCard_no() {
            return card_no;
        }

        public String getCard_name() {
            return card_name;
        }

        public String getCard_info() {
            return card_info;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getArea() {
            return area;
        }

        public String getProvince_name() {
            return province_name;
        }

        public String getCity_name() {
            return city_name;
        }

        public String getArea_name() {
            return area_name;
        }

        public String getAddr() {
            return addr;
        }

        public String getMap_location() {
            return map_location;
        }

        public String getShop_desc() {
            return shop_desc;
        }
    }
}
