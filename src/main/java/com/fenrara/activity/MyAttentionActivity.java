/*
 * Shows the followed users as a paged, pull-to-refresh list and opens a profile screen when a row
 * is tapped. initView wires the list listeners and loads page 1 through getUsers. getUsers either
 * sends the request built by MyAttentionLogic, which answers in responseListener or errorListener,
 * or reads the local cache through dbHelper when offline. The shared page field names the next
 * page to fetch: successful network or cache reads increase it, and a reset to 1 makes the next
 * reply replace the rows instead of appending.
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
import com.fenrara.FenraRaApplication;
import com.fenrara.R;
import com.fenrara.adapter.AttentionAdapter;
import com.fenrara.dao.DbHelper;
import com.fenrara.entity.From;
import com.fenrara.entityno.BaseResult;
import com.fenrara.entityno.FollowEntity;
import com.fenrara.entityno.FollowSeek;
import com.fenrara.entityno.OtherProfileObj;
import com.fenrara.listener.ResponseListener;
import com.fenrara.logic.MyAttentionLogic;
import com.fenrara.pull.lib.PullToRefreshBase;
import com.fenrara.pull.lib.PullToRefreshListView;
import com.fenrara.utils.CommonMethod;
import com.fenrara.utils.ParcelableUtils;
import com.fenrara.utils.T;
import com.fenrara.volley.RequestManager;

import java.util.List;

/**
 * 我的关注
 */
public class MyAttentionActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for the profile screen; onActivityResult reloads page 1 whenever that screen
	 * returns, whatever its result code.
	 */
	public static final int MY_ATTENTION_REQUESTCODE = 1111;
	public static final String MY_ATTENTION_TAG = "myattentionactivity";

	// ===========================================================
	// Fields
	// ===========================================================
	private LinearLayout ll_loading;

	private PullToRefreshListView pullListView;
	private ListView listView;

	private AttentionAdapter adapter;

	/**
	 * Rows of the last page received from the server or read from the cache, used only while that
	 * page is being handled.
	 */
	private List<FollowEntity> followEntities;

	/**
	 * Next page to request, starting at 1; after page 1 is added it is 2, so a scroll to the
	 * bottom asks for page 2.
	 */
	private int page = 1;

	/**
	 * Local store of followed users: network rows are written to it and read back when there is no
	 * connection.
	 */
	private DbHelper<FollowEntity> dbHelper = new DbHelper<FollowEntity>(
			FenraRaApplication.getBaseHelper(),FollowEntity.class);

	/**
	 * Set by onScroll while the last row is on screen and read when scrolling stops to decide
	 * whether to load more.
	 */
	private boolean isRefreshFoot = false;

	/**
	 * Only the pull-down refresh checks and sets this; every response callback clears it so the
	 * next refresh is allowed.
	 */
	private boolean isLoading = false;

	private TextView tv_no_data;

	private ResponseListener responseListener = new ResponseListener() {

		@Override
		public void onSuccess(String url, String response) {
			// The spinner and refresh animation end before parsing, so the screen settles even
			// when the body is empty or yields no rows.
			ll_loading.setVisibility(View.GONE);
			isLoading = false;
			pullListView.onRefreshComplete();
			if (!TextUtils.isEmpty(response)) {

				FollowSeek followSeek = new Gson().fromJson(response,
						FollowSeek.class);
				// A reply that parses to null is handled like an empty page.
				followEntities = followSeek == null ? null : followSeek.getFollows();
				// On page 1 the old rows are cleared, or the adapter is attached the first time,
				// so a refresh replaces the list instead of growing it.
				if (page == 1) {
					if (listView.getAdapter() == null) {
						initAdapter(true);
					} else {
						adapter.clear();
					}
				}

				if (followEntities != null && followEntities.size() > 0) {
					for (FollowEntity followEntity : followEntities) {
						// Each received follow goes into the cache so that getUserForDB can show
						// it later without a connection.
						dbHelper.createNotExists(followEntity);
					}
					adapter.addData(followSeek.getFollows());
					page++;
					// A page shorter than PAGE_SIZE is taken as the last one: with a PAGE_SIZE of
					// 10, a page of 7 rows stops further loading, while a full page of 10 keeps
					// the footer active in case more exist.
					if (followEntities.size() < MyAttentionLogic.PAGE_SIZE) {
						pullListView.noMoreData();
					} else {
						pullListView.haveMoreData();
					}
				} else {
					// An empty later page marks the end of the list; an empty first page falls
					// through to the empty-state check.
					if(page!=1){
						pullListView.noMoreData();
					}else{
						setNoDataView();
					}
				}
			} else {
				if(page!=1){
					pullListView.noMoreData();
				}else{
					setNoDataView();
				}
			}

		}

		@Override
		public void onFailure(String url, BaseResult reason) {
			ll_loading.setVisibility(View.GONE);
			pullListView.onRefreshComplete();
			isLoading = false;
			if(page!=1){
				pullListView.noMoreData();
			}else{
				setNoDataView();
			}
		}

	};

	/**
	 * 无我的关注，提示用户
	 */
	private void setNoDataView() {
		// The decision rests on what the adapter holds, not on the last reply, so a failed refresh
		// with rows still on screen does not show the message over them.
		if(adapter.followEntities.size() <= 0){
			tv_no_data.setVisibility(View.VISIBLE);
			tv_no_data.setText("暂时无关注记录");
		}else{
			tv_no_data.setVisibility(View.GONE);
		}
	}

	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			ll_loading.setVisibility(View.GONE);
			pullListView.onRefreshComplete();
			isLoading = false;
			// The Volley error message is shown to the user before the same page-based handling as
			// onFailure.
			T.s(error.getMessage());
			if(page!=1){
				pullListView.noMoreData();
			}else{
				setNoDataView();
			}
		}

	};

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = CommonMethod.getActionBar(this);
		actionBar.show();
		actionBar.setTitle(R.string.my_attention);
		setContentView(R.layout.activity_list_view);
		// The adapter must exist before initView, because the first load and setNoDataView both
		// read it.
		initData();
		initView();
	}

	private void initData() {
		adapter = new AttentionAdapter(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		tv_no_data = (TextView)findViewById(R.id.tv_no_data);
		pullListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		listView = pullListView.getRefreshableView();

		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);

		listView.setDivider(null);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row id is used as the index into the adapter's list to find the tapped
				// follow.
				FollowEntity followEntity = adapter.followEntities.get((int)id);
				Intent intentToProfile = new Intent(MyAttentionActivity.this,
						OtherProfileActivity.class);
				OtherProfileObj otherProfileObj = new OtherProfileObj(
						From.MyAttention);
				otherProfileObj.setUser_id(followEntity.user_id);
				otherProfileObj.setAvatar(followEntity.avatar);
				otherProfileObj.setUsername(followEntity.username);
				// The profile screen gets the user as a marshalled OtherProfileObj under
				// "otherprofile_obj", marked with From.MyAttention as its source.
				intentToProfile.putExtra("otherprofile_obj",
						ParcelableUtils.marshall(otherProfileObj));
				startActivityForResult(intentToProfile, MY_ATTENTION_REQUESTCODE);
			}

		});

		pullListView
				.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Offline, the pull-down only stops its animation and shows a network
						// error; the rows on screen are kept.
						if (CommonMethod.isNet(MyAttentionActivity.this)) {
							if (!isLoading) {
								isLoading = true;
								page = 1;
								getUsers();
							}
						} else {
							pullListView.onRefreshComplete();
							T.s(R.string.common_net_error);
						}
					}

				});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// More is loaded only when scrolling stopped at the end, at least one page has
					// arrived (page above 1) and the footer is showing; offline the footer shows
					// its network error state.
					if (isRefreshFoot && page > 1
							&& pullListView.haveFooter()) {
						if (CommonMethod.isNet(MyAttentionActivity.this)) {
							getMyAttentionList(page);
						} else {
							pullListView.netError();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True when the last adapter row is visible, e.g. first visible 5 plus 6 visible
				// rows equals a total of 11.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isRefreshFoot = true;
				} else {
					isRefreshFoot = false;
				}
			}

		});

		// The footer's load-more asks for the current page; getMyAttentionList checks the
		// connection itself.
		pullListView.setOnLoadMoreListener(new PullToRefreshBase.OnRefreshListener(){
			@Override
			public void onRefresh() {
				getMyAttentionList(page);
			}
		});

		// The initial load starts from page 1, so onSuccess attaches the adapter before adding
		// rows.
		page = 1;
		getUsers();
	}

	/**
	 * 初始化Adapter
	 *
	 * @param needAddBottom
	 */
	private void initAdapter(boolean needAddBottom) {
		// Called only while the list has no adapter, so the adapter is attached once and later
		// refreshes clear it instead.
		listView.setAdapter(adapter);
	}

	/**
	 * 获取用户
	 */
	private void getUsers() {
		// Offline, the cached page is shown and the empty-state text appears if the adapter is
		// still empty.
		if (CommonMethod.isNet(this)) {
			getMyAttentionList(page);
		} else {
			getUserForDB();
			setNoDataView();
		}
	}

	/**
	 * 获取关注用户列表
	 *
	 * @param page
	 */
	private void getMyAttentionList(int page) {
		// Exceptions while building or queuing the request are printed and swallowed, so no
		// callback runs and the loading flags stay as they were.
		try {
			if (CommonMethod.isNet(this)) {
				RequestManager.getInstance().addRequest(
						MyAttentionLogic.getMyAttentionList(this, page, responseListener, errorListener),
						this);
			} else {
				// Offline, no request is sent, so the spinner is hidden here rather than in a
				// callback.
				setNoDataView();
				ll_loading.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从数据库获取关注的用户列表
	 */
	private void getUserForDB() {
		// Cached rows for the current page are added with the same page-1 clearing and page
		// increment as the network path, so paging continues from them.
		followEntities = dbHelper.query(10L, page);
		pullListView.onRefreshComplete();
		if (followEntities != null && followEntities.size() > 0) {
			if (page == 1) {
				if (listView.getAdapter() == null) {
					initAdapter(true);
				} else {
					adapter.clear();
				}
			}
			adapter.addData(followEntities);
			page++;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		// No view is handled; every click falls to the default branch.
		switch (v.getId()) {
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case MY_ATTENTION_REQUESTCODE:
				// Reset to page 1 so the reply replaces the whole list after the profile screen
				// closes.
				page = 1;
				getUsers();
				break;

			default:
				break;
		}
	}
}
