/*
 * Binds order results to order-list rows, showing title, pay type, pay time and price.
 */
package com.fenvario.www.bxhelper.adapters;

import com.fenvario.www.bxhelper.R;
import com.fenvario.www.bxhelper.model.OrderListModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class OrderManagerAdapter extends BaseQuickAdapter<OrderListModel.DataBean.ResultBean, BaseViewHolder> {
    public OrderManagerAdapter() {
        super(R.layout.item_order_manager, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderListModel.DataBean.ResultBean item) {
        // The price is shown exactly as the model holds it, with no prefix or formatting.
        helper.setText(R.id.order_title, item.getSname())
                .setText(R.id.order_pay, item.getPaytype_name())
                .setText(R.id.order_date, item.getPaytime())
                .setText(R.id.order_price, item.getPrice());
    }
}
