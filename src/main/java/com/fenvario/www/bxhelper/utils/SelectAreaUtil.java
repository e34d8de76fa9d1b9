/*
 * Fetches the province, city and county tree from the server and flattens it into three nested
 * lists for three-level area selection, kept in the static mAddressBean. The network call runs on
 * an IO thread, the flattening on a computation thread, and the result is stored on the main
 * thread. Index p of arrayCities and arrayCounties belongs to province p of arrayProvince, and
 * empty levels are padded with one blank entry so each province and city has at least one child. A
 * failed response stores a bean whose three lists are null.
 */
package com.fenvario.www.bxhelper.utils;

import android.support.annotation.Nullable;
import android.widget.Toast;

import com.fenvario.www.bxhelper.MainApplication;
import com.fenvario.www.bxhelper.model.AddressModel;
import com.fenvario.www.bxhelper.net.RetrofitHelper;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.converter.gson.MyParseException;
import retrofit2.converter.gson.ResultBean;

/**
 * 选择省市区工具类
 */

public class SelectAreaUtil {
    /**
     * Stays null until the first response arrives; readers should check both null and isNotNull,
     * since a failed response stores an all-null bean.
     */
    public static AddressBean mAddressBean;

    /**
     * Holds the three flattened levels; its constructor is private, so only initJsonData builds
     * one.
     */
    public static class AddressBean {
        @Nullable
        public final List<AddressModel.DataBean> arrayProvince;
        @Nullable
        public final List<List<AddressModel.DataBean.ItemsBeanX>> arrayCities;
        @Nullable
        public final List<List<List<AddressModel.DataBean.ItemsBeanX.ItemsBean>>> arrayCounties;

        private AddressBean(@Nullable List<AddressModel.DataBean> arrayProvince, @Nullable List<List<AddressModel.DataBean.ItemsBeanX>> arrayCities, @Nullable List<List<List<AddressModel.DataBean.ItemsBeanX.ItemsBean>>> arrayCounties) {
            this.arrayProvince = arrayProvince;
            this.arrayCities = arrayCities;
            this.arrayCounties = arrayCounties;
        }

        /**
         * Separates a loaded result from the all-null bean produced for error codes or missing
         * data.
         */
        public boolean isNotNull() {
            return arrayProvince != null && arrayCities != null && arrayCounties != null;
        }

    }


    /**
     * bindToLifecycle ties the request to the activity, so if the activity ends first the result
     * is dropped and mAddressBean keeps its earlier value.
     */
    public static void initJsonData(String token, RxAppCompatActivity activity) {
        RetrofitHelper.getInstance().getAddressList(token, "1")
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<AddressModel, AddressBean>() {
                    @Override
                    public AddressBean apply(AddressModel addressModel) throws Exception {
                        // Code 1 is the only code that builds lists; code -4 goes to
                        // IOSDialogUtil.LoginNot with the token, and every other code is shown as
                        // a toast.
                        if (addressModel.getCode() == 1) {

                            List<AddressModel.DataBean> provinceBeanList = addressModel.getData();
                            // Null data falls through to the all-null bean returned at the end.
                            if (provinceBeanList != null) {

                                List<AddressModel.DataBean> arrayProvince = new ArrayList<>();
                                List<List<AddressModel.DataBean.ItemsBeanX>> arrayCities = new ArrayList<>();
                                List<List<List<AddressModel.DataBean.ItemsBeanX.ItemsBean>>> arrayCounties = new ArrayList<>();
                                int provinceNum = provinceBeanList.size();
                                //遍历省份
                                for (int n = 0; n < provinceNum; n++) {
                                    AddressModel.DataBean provinceBean = provinceBeanList.get(n);
                                    // Null provinces are skipped before anything is added, so they
                                    // take no index in any of the three lists.
                                    if (provinceBean == null) {
                                        continue;
                                    }
                                    arrayProvince.add(provinceBean);
                                    List<AddressModel.DataBean.ItemsBeanX> cityBeanList = provinceBean.getItems();
                                    // Example: a province whose items are null or [] gets one city
                                    // with empty-string fields and one blank county, so
                                    // arrayCities gets [blank city] and arrayCounties gets [[blank
                                    // county]]. The placeholder is written into the model object
                                    // itself.
                                    if (cityBeanList == null || cityBeanList.isEmpty()) {
                                        if (cityBeanList == null) {
                                            cityBeanList = new ArrayList<>(1);
                                            provinceBean.setItems(cityBeanList);
                                        }
                                        //该省的城市列表（第二级）为空数组
                                        AddressModel.DataBean.ItemsBeanX itemsBeanX = new AddressModel.DataBean.ItemsBeanX();
                                        itemsBeanX.setArea_code("");
                                        itemsBeanX.setArea_name("");
                                        itemsBeanX.setLevel("");
                                        itemsBeanX.setParent_id("");
                                        List<AddressModel.DataBean.ItemsBeanX.ItemsBean> city_items = new ArrayList<>(1);
                                        AddressModel.DataBean.ItemsBeanX.ItemsBean itemsBean = new AddressModel.DataBean.ItemsBeanX.ItemsBean();
                                        itemsBean.setArea_code("");
                                        itemsBean.setArea_name("");
                                        itemsBean.setLevel("");
                                        itemsBean.setParent_id("");
                                        city_items.add(itemsBean);
                                        itemsBeanX.setItems(city_items);

                                        cityBeanList.add(itemsBeanX);
                                    }
                                    // The model's own list is added, not a copy, so arrayCities
                                    // shares its lists with the parsed response.
                                    arrayCities.add(cityBeanList);
                                    // Collects one county list per non-null city of this province,
                                    // in city order.
                                    List<List<AddressModel.DataBean.ItemsBeanX.ItemsBean>> province_AreaList = new ArrayList<>();
                                    //遍历该省份的所有城市
                                    int cityNum = cityBeanList.size();
                                    for (int c = 0; c < cityNum; c++) {
                                        AddressModel.DataBean.ItemsBeanX itemsBeanX = cityBeanList.get(c);
                                        if (itemsBeanX == null) {
                                            continue;
                                        }
                                        List<AddressModel.DataBean.ItemsBeanX.ItemsBean> city_AreaList = itemsBeanX.getItems();
                                        // A city with no counties gets a single blank county in
                                        // the same way, and the list is set back on the city.
                                        if (city_AreaList == null || city_AreaList.isEmpty()) {
                                            if (city_AreaList == null) {
                                                city_AreaList = new ArrayList<>(1);
                                            }
                                            //该城市的所有地区列表（第三级）为空数组
                                            AddressModel.DataBean.ItemsBeanX.ItemsBean itemsBean = new AddressModel.DataBean.ItemsBeanX.ItemsBean();
                                            itemsBean.setArea_code("");
                                            itemsBean.setArea_name("");
                                            itemsBean.setLevel("");
                                            itemsBean.setParent_id("");
                                            city_AreaList.add(itemsBean);
                                            itemsBeanX.setItems(city_AreaList);
                                        }
                                        // 添加该城市所有地区数据
                                        province_AreaList.add(city_AreaList);
                                    }
                                    arrayCounties.add(province_AreaList);
                                    // 添加该省所有地区数据
                                }

                                return new AddressBean(arrayProvince, arrayCities, arrayCounties);

                            }
                        } else if (addressModel.getCode() == -4) {
                            IOSDialogUtil.LoginNot(MainApplication.mContext, token);
                        } else {
                            // This map runs on a computation thread, which cannot show a Toast.
                            AndroidSchedulers.mainThread().scheduleDirect(() -> Toast.makeText(MainApplication.mContext, addressModel.getMsg(), Toast.LENGTH_SHORT).show());
                        }
                        // Reached for code -4, for any other non-1 code, and for code 1 with null
                        // data.
                        return new AddressBean(null, null, null);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(addressBean -> mAddressBean = addressBean
                        , e -> {
                            e.printStackTrace();
                            // Only a parse error carrying a result bean is shown to the user;
                            // other errors are just printed, and mAddressBean is left unchanged.
                            if (e instanceof MyParseException) {
                                ResultBean resultBean = ((MyParseException) e).getResultBean();
                                if (resultBean != null)
                                    Toast.makeText(MainApplication.mContext, resultBean.getCode() + ":" + resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        });
    }


}
