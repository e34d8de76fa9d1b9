/*
 * Binds per-day order summaries to rows showing the day, the order count and the total price.
 */
package com.fenvario.www.bxhelper.adapters;

import com.fenvario.www.bxhelper.R;
import com.fenvario.www.bxhelper.model.OrderListDayModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class OrderManagerDayAdapter extends BaseQuickAdapter<OrderListDayModel.DataBean.ListBean, BaseViewHolder> {
    public OrderManagerDayAdapter() {
        super(R.layout.item_select_day, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderListDayModel.DataBean.ListBean item) {
        // All three values are shown as the strings the model returns, with no formatting.
        helper.setText(R.id.tv_day, item.getTime1())
                .setText(R.id.order_day_count, item.getCount_num())
                .setText(R.id.order_day_price, item.getPrice());

    }
}
