/*
 * Shows a user's photo posts as a paged, pull-to-refresh list, showing cached entries first and
 * then the first network page. The user id and title come from the launching Intent, and initData
 * creates the talk cache before initView reads it. initView attaches the listeners, fills the list
 * from dbHelper, then requests page 1 through TalkLogic. The page counter and isLoading are shared
 * by the refresh, scroll and footer listeners and the response callbacks. Tapping a row opens its
 * detail screen, and a delete result from there removes the row locally.
 */
package com.fenrara.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.fenrara.adapter.MyPhotosAdapter;
import com.fenrara.dao.TalkDbHelper;
import com.fenrara.entityno.BaseResult;
import com.fenrara.entityno.MyTalkImageSeek;
import com.fenrara.entityno.TalkEntity;
import com.fenrara.listener.ResponseListener;
import com.fenrara.logic.TalkLogic;
import com.fenrara.pull.lib.PullToRefreshBase;
import com.fenrara.pull.lib.PullToRefreshListView;
import com.fenrara.utils.CommonMethod;
import com.fenrara.utils.ParcelableUtils;
import com.fenrara.utils.T;
import com.fenrara.volley.RequestManager;

import java.util.List;

public class MyPhotosActivity extends BaseActivity implements View.OnClickListener {

	// ===========================================================
	// Constants
	// ===========================================================

	public static final String USER_ID = "user_id";// 用户id
	/**
	 * Intent key for an int stored in position, which defaults to 0 when absent.
	 */
	public static final String POSITION = "position";
	public static final String TITLE = "title";// 页面标题

	// ===========================================================
	// Fields
	// ===========================================================

	private ListView listView;
	private PullToRefreshListView pullListView;

	private MyPhotosAdapter adapter;// 自定义适配器

	private LinearLayout ll_loading;
	private LinearLayout loadingLayout;

	/**
	 * User whose photos are listed; it keys both the cache query and the network request.
	 */
	private String user_id;
	/**
	 * Next page to request, starting at 1 and increased after each page that adds rows.
	 */
	private int page = 1;
	private int position;
	private String title = "我的相册";

	private boolean isRefreshFoot;

	/**
	 * Set only after a request is queued and cleared by every callback; the footer and scroll
	 * paths skip loading while it is set, but the pull-down refresh does not check it.
	 */
	private boolean isLoading = false;

	private TextView tv_no_data;
	private List<TalkEntity> talks;

	private ActionBar actionBar;

	private TalkDbHelper<TalkEntity> dbHelper;

	private ResponseListener responseListener = new ResponseListener() {

		
		@Override
		public void onFailure(String url, BaseResult response) {
			// Rows already shown stay; the first page checks the empty state and a later page
			// stops paging.
			ll_loading.setVisibility(View.GONE);
			pullListView.onRefreshComplete();
			isLoading = false;
			if (page == 1) {
				setNoDataView();
			} else {
				pullListView.noMoreData();
			}
		}

		@Override
		public void onSuccess(String url, String response) {
			ll_loading.setVisibility(View.GONE);
			pullListView.onRefreshComplete();
			isLoading = false;
			if (!TextUtils.isEmpty(response)) {
				// On page 1 the adapter is cleared before parsing, so the cached rows shown at
				// start are replaced, and a first reply without images leaves the list empty with
				// the empty text shown.
				if (page == 1) {
					if (listView.getAdapter() == null) {
						initAdapter(true);
					} else {
						adapter.clear();
					}
				}
				MyTalkImageSeek talkSeek = new Gson().fromJson(response,
						MyTalkImageSeek.class);
				if (talkSeek != null) {
					talks = talkSeek.getTalk_images();
					if (talks.size() > 0) {
						for (TalkEntity talkEntity : talks) {
							dbHelper.createTalk(talkEntity);
						}

						adapter.addData(talks);
						page++;
						// A page shorter than PAGE_SIZE is treated as the last; a full page keeps
						// the footer active.
						if (talks.size() < TalkLogic.PAGE_SIZE) {
							pullListView.noMoreData();
						} else {
							pullListView.haveMoreData();
						}

						// Returning skips the shared tail below, which is reached only when the
						// body is empty, parses to null or holds no images.
						return;
					}
				}
			}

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
			isLoading = false;
			T.s(error.getMessage());
			if (page == 1) {
				setNoDataView();
			} else {
				pullListView.noMoreData();
			}
		}

	};

	private void setNoDataView() {
		// The empty text follows what the adapter holds, so rows still on screen after a failed
		// load are not covered by it.
		if (adapter.mList.size() <= 0) {
			tv_no_data.setVisibility(View.VISIBLE);
			tv_no_data.setText("暂时无相册记录");
		} else {
			tv_no_data.setVisibility(View.GONE);
		}
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar = CommonMethod
				.getActionBar(this);
		actionBar.show();
		// The action bar is fetched before getIntentData sets its title, and initData runs before
		// initView because initView reads the cache.
		setContentView(R.layout.activity_my_photos);
		initData();
		getIntentData();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The base class cancels the pending page request here, so the next scroll may ask again.
		isLoading = false;
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		dbHelper = new TalkDbHelper<TalkEntity>(FenraRaApplication.getBaseHelper(),TalkEntity.class);
	}

	/**
	 * 获取上一个Activity传过来的数据
	 */
	private void getIntentData() {
		// Read under the literal "user_id", the same key as USER_ID.
		user_id = getIntent().getStringExtra("user_id");
		position = getIntent().getIntExtra(POSITION, 0);
		title = getIntent().getStringExtra(TITLE);
		actionBar.setTitle(title);
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		pullListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		listView = pullListView.getRefreshableView();
		// The adapter is built once the list view exists, since it is given that view.
		adapter = new MyPhotosAdapter(this, listView);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		listView.setDivider(null);

		ColorDrawable colorDrawable = new ColorDrawable(R.color.white);
		listView.setSelector(colorDrawable);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				if (!CommonMethod.isNet(MyPhotosActivity.this)) {
					T.s(R.string.common_net_error);
					return;
				}

				// 点击条目查看说说详情
				TalkEntity talkEntity = adapter.mList.get((int)id);
				Intent commentMoreToTalkDetailIntent = new Intent(
						MyPhotosActivity.this, TalkDetailActivity.class);
				commentMoreToTalkDetailIntent.putExtra("talk_detail_info", ParcelableUtils

								.marshall(talkEntity)
				);
				// The tapped position is sent along, and the detail screen returns it as
				// delete_position when the post is deleted.
				commentMoreToTalkDetailIntent.putExtra("position", position);
				startActivityForResult(commentMoreToTalkDetailIntent, TalkDetailActivity.DETAIL_REQUEST_CODE);
			}

		});

		pullListView
				.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// The pull-down restarts from page 1 even while a request is pending;
						// offline it only shows a network error.
						if (CommonMethod.isNet(MyPhotosActivity.this)) {
							page = 1;
							getTalkData();
						} else {
							T.s(R.string.common_net_error);
						}

					}

				});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Unlike the attention list, there is no page > 1 guard. An idle stop at the
					// bottom with the footer visible requests the current page unless one is loading.
					if (isRefreshFoot && !isLoading && pullListView.haveFooter()) {
						if (CommonMethod.isNet(MyPhotosActivity.this)) {
							getTalkData();
						} else {
							pullListView.netError();
						}

					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// True while the last adapter row is on screen, e.g. first visible 3 plus 7
				// visible rows equals a total of 10.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isRefreshFoot = true;
				} else {
					isRefreshFoot = false;
				}
			}

		});

		// The footer's load-more is ignored while a request is still pending, so one page is never
		// asked for twice at once.
		pullListView.setOnLoadMoreListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!isLoading) {
					getTalkData();
				}
			}
		});
		// The cache is read first so rows appear before the reply; page is then reset to 1 so the
		// network page replaces them instead of following them.
		getTalkListForDB();
		page = 1;
		getMyPhotosDataForNet(page);
	}

	private void initAdapter(boolean needAddBottom) {
		// Attached only while the list has no adapter; the white selector removes the default
		// highlight on tap.
		listView.setAdapter(adapter);
		ColorDrawable colorDrawable = new ColorDrawable(Color.WHITE);
		listView.setSelector(colorDrawable);
	}

	/**
	 * 获取我的相册列表
	 */
	private void getTalkData() {
		// Offline, the next cached page is shown instead, followed by the empty-state check.
		if (CommonMethod.isNet(MyPhotosActivity.this)) {
			getMyPhotosDataForNet(page);
		} else {
			getTalkListForDB();
			setNoDataView();
		}
	}

	private void getMyPhotosDataForNet(int page) {
		try {
			// The full-screen spinner shows only while the list is empty, so paging with rows on
			// screen does not cover them.
			if (adapter.mList.size() <= 0)
				ll_loading.setVisibility(View.VISIBLE);
			if (CommonMethod.isNet(this)) {
				RequestManager.getInstance().addRequest(
						TalkLogic.getMyPhotoList(this, user_id, page, responseListener, errorListener),
						this);
				// Set after queuing, so if building the request throws, isLoading stays false and
				// a later scroll can try again.
				isLoading = true;
			} else {
				setNoDataView();
				ll_loading.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从数据库获取说说
	 */
	private void getTalkListForDB() {

		// Cached posts of this user for the current page; rows are added with the same page-1
		// clearing and page increment as the network path.
		talks = dbHelper.getTalkListForDb(user_id,10L,page);
		pullListView.onRefreshComplete();
		if (talks != null && talks.size() > 0) {
			if (page == 1) {
				if (listView.getAdapter() == null) {
					initAdapter(true);
				} else {
					adapter.clear();
				}
			}
			adapter.addData(talks);
			page++;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// A click on tv_left closes the screen.
			case R.id.tv_left:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case TalkDetailActivity.DETAIL_REQUEST_CODE:
				// A deleted post is removed at the returned position (0 if absent); the list jumps
				// to the top when the first row goes, and the empty text is rechecked in case it
				// was the last row.
				if (resultCode == TalkDetailActivity.TALK_DETAIL_DELETE_RESULT_CODE) {
					if (data != null) {
						int delete_position = data.getIntExtra(
								"delete_position", 0);
						adapter.mList.remove(delete_position);
						if(delete_position==0){
							listView.setSelection(0);
						}
						adapter.notifyDataSetChanged();
						setNoDataView();
					}
				}
				break;
			default:
				break;
		}
	}
}
