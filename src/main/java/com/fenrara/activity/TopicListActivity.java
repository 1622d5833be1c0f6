/*
 * Shows a paged list of topics fetched from the server through Volley with pull-to-refresh, and
 * opens a topic's page on tap. The field page holds the next page to request: a successful
 * non-empty response appends its topics and advances it, and a pull-down resets it to 1. On a
 * successful page-1 response, the first call creates the adapter and later calls clear it. More
 * pages load from the load-more listener, or when scrolling stops at the bottom while the footer
 * is present. Empty responses and failures show the no-data text on page 1, and mark the end of
 * the data on later pages.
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
import com.fenrara.FenraRaUrl;
import com.fenrara.R;
import com.fenrara.adapter.TopicListAdapter;
import com.fenrara.entityno.BaseResult;
import com.fenrara.entityno.TopicEntity;
import com.fenrara.entityno.TopicSeek;
import com.fenrara.listener.ResponseListener;
import com.fenrara.logic.TopicLogic;
import com.fenrara.pull.lib.PullToRefreshBase;
import com.fenrara.pull.lib.PullToRefreshListView;
import com.fenrara.utils.CommonMethod;
import com.fenrara.utils.T;
import com.fenrara.volley.RequestManager;

public class TopicListActivity extends BaseActivity implements View.OnClickListener {
	private ListView listView;
	private TopicListAdapter adapter;
	private PullToRefreshListView pullListView;

	/**
	 * Only a successful non-empty response increments this, so a failed request retries the same
	 * page.
	 */
	private int page = 1;
	/**
	 * Set by onScroll while the last item is on screen, and read when scrolling stops.
	 */
	private boolean isRefreshFoot;
	private TextView tv_no_data;
	private LinearLayout ll_loading;

	private void setNoDataView(){
		// A null adapter, a null list or an empty list all count as having no data.
		if(adapter==null||adapter.mList==null||adapter.mList.size()<=0){
			tv_no_data.setVisibility(View.VISIBLE);
			tv_no_data.setText("暂时无话题记录");
		}else{
			tv_no_data.setVisibility(View.GONE);
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = CommonMethod.getActionBar(this);
		actionBar.show();
		actionBar.setTitle("话题列表");
		setContentView(R.layout.activity_list_card_view);
		initView();
	}

	/**
	 * 初始化view对象和变量
	 */
	private void initView() {
		tv_no_data=(TextView) findViewById(R.id.tv_no_data);
		pullListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		listView = pullListView.getRefreshableView();
		ll_loading=(LinearLayout)findViewById(R.id.ll_loading);
		listView.setDivider(null);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The row id is used as the index into the adapter's list.
				TopicEntity topic = adapter.mList.get((int) id);
				Intent it = new Intent(TopicListActivity.this, TopicActivity.class);
				it.putExtra("extra_title", topic.name);
				// For example, aid 12 gives TOPIC_URL + "?aid=12", which is passed along with the
				// title and the aid.
				String topicUrl = FenraRaUrl.TOPIC_URL + "?aid=" + topic.aid;
				it.putExtra("extra_url", topicUrl);
				it.putExtra("topic_id", topic.aid);
				startActivity(it);
			}
		});

		pullListView.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (CommonMethod.isNet(TopicListActivity.this)) {
					requestNewData();
				} else {
					// Without a network the refresh animation is ended at once and a toast is
					// shown.
					pullListView.onRefreshComplete();
					T.s(R.string.common_net_error);
				}
			}
		});

		pullListView.setOnLoadMoreListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getTopicList(page);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
					if (isRefreshFoot && pullListView.haveFooter()) {
						if (CommonMethod.isNet(TopicListActivity.this)) {
							getTopicList(page);
						} else {
							pullListView.netError();
						}

					}
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// For example, first 10 + visible 5 == total 15 marks the list as scrolled to the
				// bottom.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isRefreshFoot = true;
				} else {
					isRefreshFoot = false;
				}
			}
		});
		// Initial load of page 1.
		getTopicList(page);
	}

	/**
	 * 下拉刷新监听
	 */
	private void requestNewData() {
		page=1;
		getTopicList(page);
	}

	private void initAdapter(boolean needAddBottom){
		adapter = new TopicListAdapter(TopicListActivity.this);
		listView.setAdapter(adapter);
	}

	/**
	 * 获取话题列表
	 */
	private void getTopicList(int page){
		try{
			// The full-screen loading view is shown only while the list is empty.
			if(adapter==null||adapter.mList.size()<=0){
				ll_loading.setVisibility(View.VISIBLE);
			}
			if(CommonMethod.isNet(TopicListActivity.this)){
				RequestManager.getInstance().addRequest(TopicLogic.getTopiclist(TopicListActivity.this, page, responseListener, errorListener), TopicListActivity.this);
			}else{
				// Offline: the loading view is hidden and the no-data state is checked instead of
				// sending a request.
				ll_loading.setVisibility(View.GONE);
				setNoDataView();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_left:
				finish();
				break;
		}
	}


	/**
	 * 获取话题
	 */
	private ResponseListener responseListener = new ResponseListener() {
		@Override
		public void onSuccess(String tag, String response) {
			ll_loading.setVisibility(View.GONE);
			pullListView.onRefreshComplete();
			if(!TextUtils.isEmpty(response)){
				// A page-1 response replaces the list: the first time it creates the adapter, and
				// afterwards it clears the old rows.
				if(page==1){
					if(listView.getAdapter()==null){
						initAdapter(true);
					}else{
						adapter.clear();
					}
				}
				TopicSeek topicSeek = new Gson().fromJson(response, TopicSeek.class);
				if(topicSeek!=null&&topicSeek.getTopics()!=null&&topicSeek.getTopics().size()>0) {
					adapter.addData(topicSeek.getTopics());
					page++;
					// A short page is the last one; with a page size of 10, a page of 7 topics
					// calls noMoreData.
					if(topicSeek.getTopics().size()<TopicLogic.PAGE_SIZE){
						//没有更多数据
						pullListView.noMoreData();
					}else{
						//有更多数据
						pullListView.haveMoreData();
					}
					return;
				}
			}
			//请求数据成功但是响应内容为空
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			if(page==1){
				setNoDataView();
			}else{
				pullListView.noMoreData();
			}
		}

		@Override
		public void onFailure(String tag, BaseResult response) {
			ll_loading.setVisibility(View.GONE);
			pullListView.onRefreshComplete();
			if(page==1){
				setNoDataView();
			}else{
				pullListView.noMoreData();
			}
		}
	};


	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			ll_loading.setVisibility(View.GONE);
			pullListView.onRefreshComplete();
			// Shows the Volley error message as a toast before the same no-data and end-of-data
			// handling as onFailure.
			T.s(error.getMessage());
			if(page==1){
				setNoDataView();
			}else{
				pullListView.noMoreData();
			}
		}
	};
}
