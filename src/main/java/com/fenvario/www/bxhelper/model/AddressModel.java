/*
 * Region tree with three levels, filled by Gson and fed to the pickerview library. Each level
 * implements IPickerViewData, so its area_name is the text the picker shows. DataBean holds
 * ItemsBeanX children, and those hold ItemsBean children. The setters on the lower levels let code
 * build or change entries in memory as well as read them from JSON.
 */
package com.fenvario.www.bxhelper.model;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

import retrofit2.converter.gson.ResultBean;

public class AddressModel extends ResultBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements IPickerViewData {
        private String area_code;
        private String area_name;
        /**
         * setItems stores the given list reference itself, so later changes to that list show up
         * here.
         */
        private List<ItemsBeanX> items;

        public String getArea_code() {
            return area_code;
        }

        public List<ItemsBeanX> getItems() {
            return items;
        }

        public void setItems(List<ItemsBeanX> items) {
            this.items = items;
        }

        /**
         * The picker shows area_name; area_code is read separately through its getter.
         */
        @Override
        public String getPickerViewText() {
            return area_name;
        }

        /**
         * Middle level: the top level's shape plus level and parent_id, which have setters here
         * but no getters.
         */
        public static class ItemsBeanX implements IPickerViewData {
            private String area_code;
            private String area_name;
            private String level;
            private String parent_id;
            private List<ItemsBean> items;

            public String getArea_code() {
                return area_code;
            }

            public void setArea_code(String area_code) {
                this.area_code = area_code;
            }

            public void setArea_name(String area_name) {
                this.area_name = area_name;
            }

            public void setLevel(String level) {
                this.level = level;
            }

            public void setParent_id(String parent_id) {
                this.parent_id = parent_id;
            }

            public List<ItemsBean> getItems() {
                return items;
            }

            public void setItems(List<ItemsBean> items) {
                this.items = items;
            }

            @Override
            public String getPickerViewText() {
                return area_name;
            }

            /**
             * Leaf level with no children list; getPickerViewText again returns area_name.
             */
            public static class ItemsBean implements IPickerViewData {
                private String area_code;
                private String area_name;
                private String level;
                private String parent_id;

                public String getArea_code() {
                    return area_code;
                }

                public void setArea_code(String area_code) {
                    this.area_code = area_code;
                }

                public void setArea_name(String area_name) {
                    this.area_name = area_name;
                }

                public void setLevel(String level) {
                    this.level = level;
                }

                public void setParent_id(String parent_id) {
                    this.parent_id = parent_id;
                }

                @Override
                public String getPickerViewText() {
                    return area_name;
                }
            }
        }
    }
}
