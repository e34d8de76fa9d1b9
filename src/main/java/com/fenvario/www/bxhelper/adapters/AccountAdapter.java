/*
 * Binds each account entry to a row showing its trimmed name, area, price and state.
 */
package com.fenvario.www.bxhelper.adapters;

import com.fenvario.www.bxhelper.R;
import com.fenvario.www.bxhelper.model.AccountModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class AccountAdapter extends BaseQuickAdapter<AccountModel.DataBean.ListBean, BaseViewHolder> {

    public AccountAdapter() {
        super(R.layout.account_body,null);
    }

    @Override
    protected void convert(BaseViewHolder helper, AccountModel.DataBean.ListBean item) {
        // A null price shows as "0.00". An empty cname shows as "无", while a null cname passes
        // through unchanged.
        String price = item.getPrice() == null ? "0.00" : item.getPrice();
        String area = "".equals(item.getCname()) ? "无" : item.getCname();
        // The last three characters of a non-empty name are cut off, so "abcdefg" shows as "abcd".
        // Names shorter than three characters would throw.
        helper.setText(R.id.account_time, item.getName() != null && !(item.getName().equals("")) ? item.getName().substring(0, item.getName().length() - 3) : "")
                .setText(R.id.account_area, area)
                .setText(R.id.account_price, "¥ " + price)
                .setText(R.id.account_stat, item.getState_name());
    }
}
