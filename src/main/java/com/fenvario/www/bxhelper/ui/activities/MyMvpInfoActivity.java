/*
 * Shows the same notification list layout, but every request and list update is handed to a
 * MyInfoContract presenter. Each presenter call receives the refresh layout, the adapter and,
 * where needed, the recycler, along with the device id and token, so the presenter acts on these
 * widgets itself. Both view callbacks here are left empty. No page counter is kept in the
 * activity: request only tells the presenter whether to refresh or load more, with a page size of
 * 10. Bulk ids are built from the loaded rows as one comma-separated string.
 */
package com.fenvario.www.bxhelper.ui.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvario.www.bxhelper.R;
import com.fenvario.www.bxhelper.adapters.MyInfoAdapter;
import com.fenvario.www.bxhelper.contract.MyInfoContract;
import com.fenvario.www.bxhelper.model.MyInfoModel;
import com.fenvario.www.bxhelper.model.UpdateModel;
import com.fenvario.www.bxhelper.mvp.BaseMvpActivity;
import com.fenvario.www.bxhelper.presenter.MyInfoPresentImpl;
import com.fenvario.www.bxhelper.utils.SpUtils;
import com.fenvario.www.bxhelper.widgets.SwipeItemLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyMvpInfoActivity extends BaseMvpActivity<MyInfoContract.MyInfoPresenter> implements MyInfoContract.MyInfoView, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	private SwipeRefreshLayout my_info_refresh;
	private RecyclerView my_info_recycler;
	private TextView tv_back;
	private TextView tv_edit_or_cancel;
	private FrameLayout read_and_delete;
	private TextView all_read;
	private TextView all_delete;
	MyInfoAdapter myAdapter;
	String deviceID;
	String token;

	/**
	 * Supplies the presenter instance that the calls below use as presenter.
	 */
	@Override
	protected MyInfoContract.MyInfoPresenter createPresenter() {
		return new MyInfoPresentImpl();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);

		// These are read before any presenter call, because every call takes them as arguments.
		deviceID = SpUtils.getString(this, "ali_deviceId", "");
		token = SpUtils.getString(this, "token", "");

		my_info_recycler = findViewById(R.id.my_info_recycler);
		my_info_refresh = findViewById(R.id.my_info_refresh);
		my_info_refresh.setOnRefreshListener(this);
		my_info_recycler.setLayoutManager(new LinearLayoutManager(this));

		my_info_recycler.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(this));

		myAdapter = new MyInfoAdapter();
		my_info_recycler.setAdapter(myAdapter);
		myAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
			@Override
			public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
				String id = myAdapter.getData().get(position).getId();
				// There is no R.id.main case here, so tapping the row body does nothing.
				switch (view.getId()) {
					case R.id.delete:
						presenter.paramDeleteInfo(position, myAdapter, deviceID, token, id, "9");
						break;
					case R.id.mark_read:
						presenter.paramMarkRead(position, my_info_refresh, myAdapter, my_info_recycler, deviceID, token, id, "3");
						break;
				}
			}
		});
		// The load-more listener is registered before the first refresh is started.
		myAdapter.setOnLoadMoreListener(() -> request(false), my_info_recycler);
		// The first load starts without a connectivity check.
		request(true);

		tv_back = findViewById(R.id.tv_back);
		tv_edit_or_cancel = findViewById(R.id.tv_edit_or_cancel);
		read_and_delete = findViewById(R.id.read_and_delete);
		all_read = findViewById(R.id.all_read);
		all_delete = findViewById(R.id.all_delete);
		tv_back.setOnClickListener(this);
		tv_edit_or_cancel.setOnClickListener(this);
		all_read.setOnClickListener(this);
		all_delete.setOnClickListener(this);

	}

	/**
	 * Refresh or load-more is passed as a flag, so any paging state lives in the presenter.
	 */
	private void request(boolean isRefresh) {
		presenter.paramMyInfo(isRefresh, my_info_refresh, myAdapter, deviceID, token, "10");
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		request(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_back:
				finish();
				break;
			case R.id.tv_edit_or_cancel:
				if ("编辑".equals(tv_edit_or_cancel.getText().toString())) {
					tv_edit_or_cancel.setText("取消");
					read_and_delete.setVisibility(View.VISIBLE);
				} else {
					tv_edit_or_cancel.setText("编辑");
					read_and_delete.setVisibility(View.GONE);
				}
				break;
			//已读
			case R.id.all_read:
				List<String> allUnreadId = new ArrayList<String>();

				for (int i = 0; i < myAdapter.getData().size(); i++) {//循环遍历列表数据(全部未读)id
					allUnreadId.add(myAdapter.getData().get(i).getId());
				}
				String unread = allUnreadId.toString();
				// For ids [a, b] this gives "a, b", and an empty list gives "".
				String unreadIds = unread.substring(1, unread.length() - 1);//截取[ ]的内容

				// The recycler is passed for mark-all-read, whereas the delete-all call below
				// takes no recycler.
				presenter.paramMarkAllRead(my_info_refresh, myAdapter, my_info_recycler, deviceID, token, unreadIds, "3");
				break;
			case R.id.all_delete:
				List<String> allInfoId = new ArrayList<String>();
				for (int i = 0; i < myAdapter.getData().size(); i++) {//循环遍历列表数据id
					allInfoId.add(myAdapter.getData().get(i).getId());
				}
				String info = allInfoId.toString();
				String infoIds = info.substring(1, info.length() - 1);//截取[ ]的内容
				presenter.paramDeleteAllInfo(my_info_refresh, myAdapter, deviceID, token, infoIds, "9");
				break;
		}
	}

	/**
	 * Nothing happens here, because the presenter is handed the widgets directly.
	 */
	@Override
	public void showMyInfoList(MyInfoModel myInfoModel) {

	}

	@Override
	public void updateInfo(UpdateModel updateModel) {

	}
}
