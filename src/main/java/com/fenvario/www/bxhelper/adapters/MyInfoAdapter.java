/*
 * Binds message entries to rows with a type label, an icon chosen by type code, the content, the
 * date and read-state controls. The delete, mark-read and row-body views pass their clicks to the
 * adapter's child-click listener.
 */
package com.fenvario.www.bxhelper.adapters;

import android.view.View;

import com.fenvario.www.bxhelper.R;
import com.fenvario.www.bxhelper.model.MyInfoModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class MyInfoAdapter extends BaseQuickAdapter<MyInfoModel.DataBean, BaseViewHolder> {


    public MyInfoAdapter() {
        super(R.layout.item_recycler_info, null);

    }

    @Override
    protected void convert(BaseViewHolder helper, MyInfoModel.DataBean item) {
        helper.addOnClickListener(R.id.delete);
        helper.addOnClickListener(R.id.mark_read);
        helper.addOnClickListener(R.id.main);
        helper.setText(R.id.msg_type, item.getMsgType());
        String msg_type_code = item.getMsgTypeCode();
        // Code "1" gets the notice icon and "2" the income icon. Any other code, null included,
        // gets the account icon.
        if ("1".equals(msg_type_code)) {
            helper.setImageResource(R.id.iv_left_icon, R.drawable.sys_notice);
        } else if ("2".equals(msg_type_code)) {
            helper.setImageResource(R.id.iv_left_icon, R.drawable.income);
        } else {
            helper.setImageResource(R.id.iv_left_icon, R.drawable.account_icon);
        }


        helper.setText(R.id.msg_content, item.getContent())
                .setText(R.id.msg_date, item.getCreateTime());

        // Stat "3" hides the unread dot and the mark-read button. Both branches set visibility
        // because rows are reused and would otherwise keep the last item's state.
        if ("3".equals(item.getStat())) {
            helper.getView(R.id.read_or_unread).setVisibility(View.GONE);

            helper.getView(R.id.mark_read).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.read_or_unread).setVisibility(View.VISIBLE);
            helper.getView(R.id.mark_read).setVisibility(View.VISIBLE);
        }


    }
}
