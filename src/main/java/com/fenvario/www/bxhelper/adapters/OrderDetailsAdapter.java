/*
 * Binds order results to detail rows: title, pay time, pay type, price with a "+ " prefix and tax
 * with a "- " prefix.
 */
package com.fenvario.www.bxhelper.adapters;

import com.fenvario.www.bxhelper.R;
import com.fenvario.www.bxhelper.model.OrderListModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class OrderDetailsAdapter extends BaseQuickAdapter<OrderListModel.DataBean.ResultBean,BaseViewHolder> {

    public OrderDetailsAdapter() {
        super(R.layout.account_details_body,null);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderListModel.DataBean.ResultBean item) {
        helper.setText(R.id.account_details_body_title,item.getSname());
        helper.setText(R.id.account_details_body_date,item.getPaytime());
        helper.setText(R.id.account_details_body_pay,item.getPaytype_name());
        // The prefixes are added to the strings as given, so a price "100" and a tax "6" show as
        // "+ 100" and "- 6".
        helper.setText(R.id.account_details_body_price,"+ "+item.getPrice());
        helper.setText(R.id.account_details_body_price2,"- "+item.getTax());
    }
}
