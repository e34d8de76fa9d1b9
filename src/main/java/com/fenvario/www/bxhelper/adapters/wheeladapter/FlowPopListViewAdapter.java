/*
 * List adapter for a filter popup in which each row shows one FiltrateBean group: a title and a
 * strip of tags built in code. Clicking a tag toggles it and clears its siblings, so at most one
 * tag per group is selected. It then redraws the list and reports the new state and the tag value
 * to the registered listener. The selection lives only in the beans' flags, and every getView call
 * rebuilds the row from them.
 */
package com.fenvario.www.bxhelper.adapters.wheeladapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.www.bxhelper.model.FiltrateBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选弹窗的列表适配器：每行一个筛选组（标题 + 可单选的标签）
 */
public class FlowPopListViewAdapter extends BaseAdapter {
    private final Context context;
    private final List<FiltrateBean> dataList = new ArrayList<>();
    private IOnCheckStateChangeListener onCheckStateChangeListener;

    public FlowPopListViewAdapter(Context context) {
        this.context = context;
    }

    public void setOnCheckStateChangeListener(IOnCheckStateChangeListener listener) {
        this.onCheckStateChangeListener = listener;
    }

    public List<FiltrateBean> getDataList() {
        return dataList;
    }

    /**
     * Replaces the whole list with this single group, so getCount is 1 after every call.
     */
    public void setDataList(FiltrateBean bean) {
        dataList.clear();
        dataList.add(bean);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Density is truncated to an int. On a 2.75 density screen dp is 2, so padding 10 * dp
        // gives 20 px; below density 1.0 dp becomes 0 and all padding vanishes.
        int dp = (int) context.getResources().getDisplayMetrics().density;
        FiltrateBean bean = dataList.get(position);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setBackgroundColor(Color.WHITE);
        row.setPadding(10 * dp, 10 * dp, 10 * dp, 10 * dp);
        TextView title = new TextView(context);
        title.setText(bean.getTypeName());
        title.setTextColor(Color.BLACK);
        title.setTextSize(15);
        row.addView(title);

        LinearLayout tags = new LinearLayout(context);
        tags.setPadding(0, 8 * dp, 0, 0);
        final List<FiltrateBean.Children> children = bean.getChildren();
        for (final FiltrateBean.Children child : children) {
            TextView tag = new TextView(context);
            tag.setText(child.getValue());
            tag.setGravity(Gravity.CENTER);
            tag.setPadding(0, 6 * dp, 0, 6 * dp);
            tag.setTextColor(child.isSelected() ? Color.WHITE : Color.DKGRAY);
            tag.setBackgroundColor(child.isSelected() ? 0xFFFF954D : 0xFFEEEEEE);
            tag.setOnClickListener(v -> {
                // The new state is read before the reset loop, which would otherwise make it
                // always true. Tapping a selected tag clears the whole group; tapping an
                // unselected one selects only that tag.
                boolean checked = !child.isSelected();
                for (FiltrateBean.Children c : children) {
                    c.setSelected(false);
                }
                child.setSelected(checked);
                notifyDataSetChanged();
                // This is called without a null check, so a listener must be set before any tag
                // can be clicked.
                onCheckStateChangeListener.onCheckStateChange(checked, child.getValue());
            });
            // Width 0 with weight 1 splits the row evenly: three tags each get a third of the
            // width, less their 4 dp side margins.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            lp.setMargins(4 * dp, 0, 4 * dp, 0);
            tags.addView(tag, lp);
        }
        row.addView(tags);
        return row;
    }

    public interface IOnCheckStateChangeListener {
        void onCheckStateChange(boolean isChecked, String dayTimeNum);
    }
}
