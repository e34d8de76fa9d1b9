/*
 * Shows the notification list for the stored device id and token in a paged RecyclerView with
 * pull-to-refresh, and lets the user mark messages read or delete them, one at a time from row
 * buttons or all at once from an edit bar. Each list request and each update goes through
 * RetrofitHelper on an io thread and is handled on the main thread. getMyInfo is the only loader,
 * and a successful bulk action or single mark-read reloads from page 1 through it. Paging state
 * lives in mCurrentPage: getCurrentPage advances it as each request is built, and rollBackPage
 * steps it back when a request fails. Pushed notices flagged for sound are spoken through
 * VoiceService.
 */
package com.fenvario.www.bxhelper.ui.activities;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvario.www.bxhelper.R;
import com.fenvario.www.bxhelper.adapters.MyInfoAdapter;
import com.fenvario.www.bxhelper.app.MyDividerItemDecoration;
import com.fenvario.www.bxhelper.model.MyInfoModel;
import com.fenvario.www.bxhelper.model.UpdateModel;
import com.fenvario.www.bxhelper.mvp.BaseInfoActivity;
import com.fenvario.www.bxhelper.net.RetrofitHelper;
import com.fenvario.www.bxhelper.services.VoiceService;
import com.fenvario.www.bxhelper.utils.IOSDialogUtil;
import com.fenvario.www.bxhelper.utils.MessageUtils;
import com.fenvario.www.bxhelper.utils.NetworkConnectionUtils;
import com.fenvario.www.bxhelper.utils.SpUtils;
import com.fenvario.www.bxhelper.widgets.SwipeItemLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyInformationActivity extends BaseInfoActivity implements View.OnClickListener,
																	   SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Next page number to request, starting at 1. getCurrentPage returns it and then advances it,
	 * so after page 2 has been asked for it holds 3.
	 */
	private int mCurrentPage = 1;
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

	@Override
	protected int getContentViewId() {
		return R.layout.activity_my_info;
	}

	@Override
	protected void initView() {
		// Read once here and sent unchanged in every request. A key that was never stored gives
		// the empty-string default.
		deviceID = SpUtils.getString(this, "ali_deviceId", "");
		token = SpUtils.getString(this, "token", "");

		my_info_recycler = findViewById(R.id.my_info_recycler);
		my_info_refresh = findViewById(R.id.my_info_refresh);
		my_info_refresh.setOnRefreshListener(this);
		my_info_recycler.setLayoutManager(new LinearLayoutManager(this));

		my_info_recycler.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(this));
		// With no connection only a toast appears and no first load starts, so the list stays
		// empty until the user pulls to refresh.
		if (!NetworkConnectionUtils.isConnected(this)) {
			MessageUtils.showShortToast(this, "您没有连接网络");
		} else {
			// The response is delivered later on the main thread, so myAdapter, created just
			// below, exists by the time the callback uses it.
			getMyInfo(true);
		}
		myAdapter = new MyInfoAdapter();
		my_info_recycler.setAdapter(myAdapter);
		myAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
			@Override
			public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
				// The id is looked up by position before the switch, so every branch gets the id
				// of the tapped row.
				String id = myAdapter.getData().get(position).getId();
				switch (view.getId()) {
					//删除通知
					case R.id.delete:
						deleteInfo(position, id, "9");
						break;
					// R.id.main has no branch of its own and falls through, so tapping the row
					// body marks it read just like the mark_read button.
					case R.id.main:
					//已读通知
					case R.id.mark_read:
						markRead(position, id, "3");
						break;
				}
			}
		});
		myAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
			@Override
			public void onLoadMoreRequested() {
				getMyInfo(false);
			}
		}, my_info_recycler);
		my_info_recycler.addItemDecoration(new MyDividerItemDecoration(this, LinearLayoutManager.VERTICAL));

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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_back:
				finish();
				break;
			case R.id.tv_edit_or_cancel:
				// The label text itself holds the mode. "编辑" (edit) shows the bulk bar and
				// switches the label to "取消" (cancel); any other text hides the bar and switches
				// back.
				if ("编辑".equals(tv_edit_or_cancel.getText().toString())) {
					tv_edit_or_cancel.setText("取消");
					read_and_delete.setVisibility(View.VISIBLE);
				} else {
					tv_edit_or_cancel.setText("编辑");
					read_and_delete.setVisibility(View.GONE);
				}
				break;
			case R.id.all_read:
				// Every loaded row is collected, read or not, and only rows from pages loaded so
				// far are included.
				List<String> allUnreadId = new ArrayList<String>();
				for (int i = 0; i < myAdapter.getData().size(); i++) {//循环遍历列表数据(全部未读)id
					allUnreadId.add(myAdapter.getData().get(i).getId());
				}
				String unread = allUnreadId.toString();
				// List.toString gives "[a, b, c]", and dropping the first and last characters
				// leaves "a, b, c" with comma-space separators. An empty list gives "[]", which
				// becomes "".
				String unreadIds = unread.substring(1, unread.length() - 1);//截取[ ]的内容
				markAllRead(unreadIds, "3");
				break;
			case R.id.all_delete:
				List<String> allInfoId = new ArrayList<String>();
				for (int i = 0; i < myAdapter.getData().size(); i++) {//循环遍历列表数据id
					allInfoId.add(myAdapter.getData().get(i).getId());
				}
				String info = allInfoId.toString();
				String infoIds = info.substring(1, info.length() - 1);//截取[ ]的内容
				deleteAllInfo(infoIds, "9");
				break;
		}
	}

	@NonNull
	private String getCurrentPage() {
		// Post-increment returns the current value and then advances it: with mCurrentPage at 1
		// this returns "1" and leaves 2.
		return String.valueOf(mCurrentPage++);
	}

	private void resetPage() {
		mCurrentPage = 1;
	}

	private void rollBackPage() {
		// This undoes the advance made by getCurrentPage, so a retry asks for the same page again.
		// A value below 1 is reset to 1 instead of going lower.
		if (mCurrentPage < 1) {
			mCurrentPage = 1;
		} else {
			mCurrentPage--;
		}
	}

	/**
	 * 获取我的信息列表
	 */
	@SuppressLint("CheckResult")
	private void getMyInfo(final boolean isRefresh) {
		if (isRefresh) {
			// A refresh always restarts at page 1. The spinner is started only when the pull
			// gesture has not already started it.
			resetPage();//刷新前初始化请求的页数
			if (!my_info_refresh.isRefreshing()) {
				my_info_refresh.setRefreshing(true);
			}
		}
		// getCurrentPage runs while the call is being built, so the counter has already advanced
		// before any response arrives. Each page holds 10 items.
		RetrofitHelper.getInstance().getMyInfo(deviceID, token, getCurrentPage(), "10")
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<MyInfoModel>() {
					@Override
					public void accept(MyInfoModel model) throws Exception {
						if (model.getCode() == 1) {
							// Rows on a refresh replace the list, and rows on a load-more are
							// appended.
							if (model.getData().size() > 0) {
								if (isRefresh) {
									myAdapter.setNewData(model.getData());
									my_info_refresh.setRefreshing(false);
								} else {
									myAdapter.addData(model.getData());
									myAdapter.loadMoreComplete();
								}
							} else {
								// An empty refresh clears the list. An empty load-more ends paging
								// and leaves the counter advanced.
								if (isRefresh) {
									myAdapter.setNewData(null);
									my_info_refresh.setRefreshing(false);
								} else {
									myAdapter.loadMoreEnd();
								}
							}
						} else {
							// Any code other than 1 shows the server's message instead of changing
							// the list. A load-more shows its failed state and its page is asked for
							// again.
							my_info_refresh.setRefreshing(false);
							if (!isRefresh) {
								myAdapter.loadMoreFail();
								rollBackPage();
							}
							MessageUtils.showShortToast(MyInformationActivity.this, model.getMsg());
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						// A network or parse error on a refresh clears the list, while on a
						// load-more it shows the failed footer. Both cases step the counter back.
						if (isRefresh) {
							myAdapter.setNewData(null);
							my_info_refresh.setRefreshing(false);
						} else {
							myAdapter.loadMoreFail();
						}
						rollBackPage();
					}
				});
	}

	/**
	 * 修改信息的状态(删除和已读)
	 *
	 * @param position 选定项的点
	 * @param id       信息的id
	 * @param readType 删除为9，已读为3
	 */
	@SuppressLint("CheckResult")
	private void deleteInfo(final int position, String id, String readType) {
		final MyInfoModel.DataBean item = myAdapter.getData().get(position);
		RetrofitHelper.getInstance().updateInfo(deviceID, token, id, readType)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<UpdateModel>() {
					@Override
					public void accept(UpdateModel model) throws Exception {
						// The row is looked up again, as an earlier delete may have moved it.
						int at = myAdapter.getData().indexOf(item);
						// A row is removed only on success and only if it is still in the list.
						if (model.getCode() == 1 && at >= 0) {
							myAdapter.remove(at);
							myAdapter.notifyItemChanged(at);
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						// A failed request leaves the list as it is.
					}
				});

	}

	/**
	 * 全部删除
	 *
	 * @param ids      信息的id
	 * @param readType 删除为9
	 */
	@SuppressLint("CheckResult")
	private void deleteAllInfo(String ids, String readType) {
		RetrofitHelper.getInstance().updateInfo(deviceID, token, ids, readType)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<UpdateModel>() {
					@Override
					public void accept(UpdateModel model) throws Exception {
						if (model.getCode() == 1) {
							// On success the whole list is reloaded from page 1 instead of being
							// edited in place.
							getMyInfo(true);
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						// A failed request leaves the list as it is.
					}
				});
	}

	/**
	 * 已读(单个)
	 *
	 * @param position 选定项的点
	 * @param id       信息的id(标记已读)
	 * @param readType 已读为3
	 */
	@SuppressLint("CheckResult")
	private void markRead(final int position, String id, String readType) {
		RetrofitHelper.getInstance().updateInfo(deviceID, token, id, readType)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<UpdateModel>() {
					@Override
					public void accept(UpdateModel model) throws Exception {
						if (model.getCode() == 1) {
							//设置控件隐藏
							// A row scrolled off screen has no view; the reload below shows it read.
							View viewByPosition = myAdapter.getViewByPosition(my_info_recycler, position, R.id.read_or_unread);
							if (viewByPosition != null) {
								viewByPosition.setVisibility(View.GONE);
							}
							//关闭滑动编辑框的方法
							SwipeItemLayout.closeAllItems(my_info_recycler);
							getMyInfo(true);
						}
						// Code -4 goes to IOSDialogUtil.LoginNot with the device id; codes other
						// than 1 and -4 are ignored.
						if (model.getCode() == -4) {
							IOSDialogUtil.LoginNot(MyInformationActivity.this, deviceID);
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						// A failed request leaves the list as it is.
					}
				});
	}

	/**
	 * 标记全部为已读
	 *
	 * @param ids      信息的id
	 * @param readType 已读为3
	 */
	@SuppressLint("CheckResult")
	private void markAllRead(String ids, String readType) {
		RetrofitHelper.getInstance().updateInfo(deviceID, token, ids, readType)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<UpdateModel>() {
					@Override
					public void accept(UpdateModel model) throws Exception {
						if (model.getCode() == 1) {
							// On success the list reloads from page 1, so rows show their new read
							// state.
							getMyInfo(true);
						}
						if (model.getCode() == -4) {
							IOSDialogUtil.LoginNot(MyInformationActivity.this, deviceID);
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						// A failed request leaves the list as it is.
					}
				});

	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// A pull gesture takes the same path as the first load.
		getMyInfo(true);
	}


	@Override
	protected void onSysNoticeOpened(String title, String content, Map<String, String> extras) {
		//发送消息时发送参数extras,键为sound,值为"1"时该消息进行语音播报;不为1时不进行播报
		//拿到服务器返回的参数extras,判断sound是否是1,为1则转化为语音播报content
		String sound = extras.get("sound");
		// When extras has no "sound" key, get returns null and the constant-first equals is false,
		// so nothing is spoken.
		if ("1".equals(sound)) {
			// Voice defaults to on until "switch_voice" is stored as false.
			boolean switch_voice = SpUtils.getBoolean(this, "switch_voice", true);
			if (switch_voice) {
				//开小喇叭,播放语音
				VoiceService.startService(content);
			} else {
				Toast.makeText(this, "你关闭了语音播报", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
