/*
 * Lists the users who liked one talk, fetched from the server one page at a time through Volley,
 * with pull-down refresh and load-more. The talk id and like count come from intent extras, and
 * the like count is used in the title. getTalkPraiseList builds the request through TalkLogic and
 * queues it. Both result listeners hide the loading view and end the refresh. The page field holds
 * the next page to request: it is reset to 1 by a refresh and increases only after a non-empty
 * page arrives. The adapter is created on the first non-empty response for page 1.
 */
package com.fenrara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fenrara.BaseActivity;
import com.fenrara.R;
import com.fenrara.adapter.TalkPraiseAdapter;
import com.fenrara.entityno.BaseResult;
import com.fenrara.entityno.OtherProfileObj;
import com.fenrara.entityno.TalkPraiseEntity;
import com.fenrara.entityno.TalkPraiseSeek;
import com.fenrara.listener.ResponseListener;
import com.fenrara.logic.TalkLogic;
import com.fenrara.pull.lib.PullToRefreshBase;
import com.fenrara.pull.lib.PullToRefreshListView;
import com.fenrara.utils.CommonMethod;
import com.fenrara.utils.ParcelableUtils;
import com.fenrara.utils.T;
import com.fenrara.volley.RequestManager;

public class TalkPraiseListActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Intent extra keys that callers must use. Both values are read as strings.
	 */
	public static final String TALK_ID = "talk_id";
	public static final String TALK_LIKE_NUM = "talk_like_num";
	/** 下拉刷新列表 */
	private PullToRefreshListView pullListView;
	/** pullListView 中的 listview */
	private ListView listView;
	private TalkPraiseAdapter adapter;
	/** 加载中 */
	private LinearLayout ll_loading;
	// 当前页码
	private int page = 1;
	private TextView tv_no_data;
	// 是否上拉加载更多
	private boolean isRefreshFoot = false;
	private String talk_id;
	private String like_num;
	private ResponseListener responseListener = new ResponseListener() {

		@Override
		public void onSuccess(String url, String response) {
			ll_loading.setVisibility(View.GONE);
			pullListView.onRefreshComplete();
			if (!TextUtils.isEmpty(response)) {
				// On page 1 the list is replaced. The first time, the adapter is created. On a
				// refresh, the old items are cleared so they are not listed twice.
				if (page == 1) {
					// 初始页面默认未设置adatper
					if (listView.getAdapter() == null) {
						initAdapter(true);
					} else {
						adapter.clear();
					}
				}
				// A non-empty page is appended and page advances. For example, on page 1 a full
				// page of TalkLogic.PAGE_SIZE items sets page to 2 and allows more, while a
				// shorter page marks the end.
				TalkPraiseSeek praiseSeek = new Gson().fromJson(response, TalkPraiseSeek.class);
				if (null != praiseSeek && praiseSeek.getPraises().size() > 0) {
					adapter.addData(praiseSeek.getPraises());
					page++;
					
					if(praiseSeek.getPraises().size()<TalkLogic.PAGE_SIZE){
						
						pullListView.noMoreData();
					}else{
						
						pullListView.haveMoreData();
					}
					// Returning here skips the empty-result handling below.
					return;
				}
			}
			// Reached when the response is empty or holds no praises. The adapter can still be
			// null if page 1 came back empty.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// An empty first page shows the empty view. An empty later page means the end of the
			// list.
			if (page == 1) {
				setNoDataView();
			} else {
				pullListView.noMoreData();
			}
		}

		@Override
		public void onFailure(String url, BaseResult response) {
			ll_loading.setVisibility(View.GONE);
			pullListView.onRefreshComplete();
			if (page == 1) {
				setNoDataView();
			} else {
				pullListView.noMoreData();
			}
		}
	};
	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			ll_loading.setVisibility(View.GONE);
			pullListView.onRefreshComplete();
			// Shows the Volley error message through T.s before updating the list state.
			T.s(error.getMessage());
			if (page == 1) {
				setNoDataView();
			}else{
				pullListView.noMoreData();
			}

		}
	};
	
	private void setNoDataView() {
		// The empty view is shown while no adapter exists or it holds no items.
		if (adapter == null || adapter.mList.size() <= 0) {
			tv_no_data.setVisibility(View.VISIBLE);
			tv_no_data.setText("暂时无赞记录");
		} else {
			tv_no_data.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the title is set, because the title uses like_num.
		getIntentData();
		ActionBar actionBar = CommonMethod.getActionBar(this);
		actionBar.show();
		actionBar.setTitle(like_num+"人觉得很赞");
		setContentView(R.layout.activity_list_view);
		initView();
	}

	private void getIntentData() {
		talk_id = getIntent().getStringExtra(TALK_ID);
		like_num = getIntent().getStringExtra(TALK_LIKE_NUM);
		
	}

	private void initView() {
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		pullListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		listView = pullListView.getRefreshableView();
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		listView.setDivider(null);
		// 点击进入用户资料页
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row id is used as the index into adapter.mList.
				TalkPraiseEntity entity = adapter.mList.get((int) id);
				Intent intent = new Intent(TalkPraiseListActivity.this, OtherProfileActivity.class);
				OtherProfileObj obj = new OtherProfileObj();
				obj.setUser_id(entity.user_id);
				obj.setAvatar(entity.avatar);
				obj.setUsername(entity.username);
				
				// The profile object is marshalled through ParcelableUtils and passed under the
				// "otherprofile_obj" extra.
				intent.putExtra("otherprofile_obj", (ParcelableUtils.marshall(obj)));
                startActivity(intent);
			}
		});
		pullListView.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			public void onRefresh() {
				// With a network, a pull-down reloads from page 1. Without one, it ends the
				// refresh and shows the network error message.
				if (CommonMethod.isNet(TalkPraiseListActivity.this)) {
					requestNewData();
				} else {
					pullListView.onRefreshComplete();
					T.s(R.string.common_net_error);
				}
			}
		});
		pullListView.setOnLoadMoreListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Requests the current value of page, which is the next page not yet loaded.
				getTalkPraiseList(page);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when scrolling stops at the bottom and the footer is present. With no
				// network, the footer shows the network error state instead.
				if (scrollState == SCROLL_STATE_IDLE && isRefreshFoot && pullListView.haveFooter()) {
					if (CommonMethod.isNet(TalkPraiseListActivity.this)) {
						getTalkPraiseList(page);
					} else {
						pullListView.netError();
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isRefreshFoot = true;
				} else {
					isRefreshFoot = false;
				}
			}
		});
		// First request. page is still 1 here.
		getTalkPraiseList(page);
	}

	/**
	 * 获取最新数据
	 */
	private void requestNewData() {
		// Resetting to 1 makes onSuccess clear the existing items before adding the new page.
		page = 1;
		getTalkPraiseList(page);
	}

	/**
	 * Called from onSuccess when the list has no adapter yet.
	 */
	private void initAdapter(boolean needAddBottom) {

		adapter = new TalkPraiseAdapter(this);
		listView.setAdapter(adapter);
	}

	/**
	 * 获取数据
	 */
	private void getTalkPraiseList(int page) {
		try {
			// The loading view is shown only while nothing is listed yet, so later pages load
			// without covering the list.
			if (adapter == null || adapter.mList.size() <= 0) {
				ll_loading.setVisibility(View.VISIBLE);
			}
			// Queues the TalkLogic request for talk_id and page, with this activity passed to
			// addRequest. Without a network, it hides the loading view and updates the empty view.
			if (CommonMethod.isNet(this)) {
				RequestManager.getInstance().addRequest(
						TalkLogic.getTalkPraiselist(this,talk_id, page, responseListener, errorListener), this);
			} else {
				ll_loading.setVisibility(View.GONE);
				setNoDataView();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closes the screen when the view with id tv_left is clicked.
		case R.id.tv_left:
			finish();
			break;
		}
	}
}
