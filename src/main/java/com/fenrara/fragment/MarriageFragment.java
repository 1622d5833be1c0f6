/*
 * Shows a paged list of marriage-seeking user entries, filling it first from a local database
 * cache and then from the network, and opens a profile screen when an entry is tapped.
 * onActivityCreated wires up the views, the pull-down refresh, the pull-up and scroll-to-end
 * loading, and a MarriageLogic request whose replies arrive through responseListener or
 * errorListener. The shared page counter picks which page is fetched. A page-1 result replaces the
 * adapter contents, later pages append, and each non-empty batch advances page. isloading stops
 * one scroll gesture from firing repeated requests.
 */
package com.fenrara.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fenrara.FenraRaApplication;
import com.fenrara.R;
import com.fenrara.activity.OtherProfileActivity;
import com.fenrara.adapter.MarriageAdapter;
import com.fenrara.dao.DbHelper;
import com.fenrara.entity.From;
import com.fenrara.entityno.BaseResult;
import com.fenrara.entityno.MarriageEntity;
import com.fenrara.entityno.MarriageList;
import com.fenrara.entityno.OtherProfileObj;
import com.fenrara.listener.ResponseListener;
import com.fenrara.logic.MarriageLogic;
import com.fenrara.pull.lib.PullToRefreshBase;
import com.fenrara.pull.lib.PullToRefreshListView;
import com.fenrara.utils.CommonMethod;
import com.fenrara.utils.ParcelableUtils;
import com.fenrara.utils.T;

import java.util.List;

public class MarriageFragment extends Fragment {

	private PullToRefreshListView pullListView;
	private ListView listView;// listview
	private MarriageAdapter adapter;// adapter
	/**
	 * One-based page to fetch next; set back to 1 on pull-down refresh and at startup, and
	 * incremented only after a non-empty batch from the network or the database.
	 */
	private int page = 1;
	private LinearLayout ll_loading;
	private MarriageLogic marriageLogic;
	private List<MarriageEntity> users;
	private DbHelper<MarriageEntity> dbHelper;
	/**
	 * Set by onScroll when the last row is visible; read when scrolling stops to decide whether to
	 * load more.
	 */
	private boolean isRefreshFoot;// 是否需要加载新的数据
	/**
	 * Set to true before a scroll-triggered request and cleared in every reply path and in
	 * getUserForDB.
	 */
	private boolean isloading = false;// 滚动时是否需要重复刷新为了避免异常
	private TextView tv_no_data;

	// 网络请求接口
	private ResponseListener responseListener = new ResponseListener() {
		@Override
		public void onSuccess(String url, String result) {
			isloading = false;
			if(pullListView.isRefreshing()){
				pullListView.onRefreshComplete();
			}
			ll_loading.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(result)) {
				Gson gson = new Gson();
				MarriageList marriageSeek = gson.fromJson(result,
						MarriageList.class);
				users = marriageSeek.getUsers();
				// Page 1 is a fresh load: attach the adapter if none is set yet, otherwise clear
				// it so network rows replace any cached rows.
				if (page == 1) {
					if (listView.getAdapter() == null) {
						initAdapter(true);
					} else {
						adapter.clear();
					}
				}
				if (null != users && users.size() > 0) {
					adapter.addData(users);
					setNoDataView();
					for(MarriageEntity marriageEntity :users){
						// Each received entry is also written to the database, so getUserForDB can
						// show it later without a network.
						dbHelper.createNotExists(marriageEntity);
					}
					page++;
					// A batch shorter than PAGE_SIZE is taken as the last page and switches the
					// footer to no-more-data; a full batch keeps loading enabled.
					if (users.size() < MarriageLogic.PAGE_SIZE) {
						pullListView.noMoreData();
					} else {
						pullListView.haveMoreData();
					}
				} else {
					// An empty batch on the first page means there is nothing to show; on a later
					// page it means the list has ended.
					if(page == 1){
						setNoDataView();
					}else{
						pullListView.noMoreData();
					}
				}
			}

		}

		@Override
		public void onFailure(String url, BaseResult response) {
			pullListView.onRefreshComplete();
			ll_loading.setVisibility(View.GONE);
			isloading = false;
			// On the first page the empty message is shown unless cached rows are already listed;
			// later pages report the error in the footer instead.
			if (page == 1) {
				setNoDataView();
			} else {
				pullListView.netError();
			}
		}

	};

	private void setNoDataView() {
		// Checks the adapter's whole list, not the latest batch, so cached rows keep the message
		// hidden.
		if (adapter.mList.size() <= 0) {
			tv_no_data.setVisibility(View.VISIBLE);
			tv_no_data.setText("暂时无征婚信息");
		} else {
			tv_no_data.setVisibility(View.GONE);
		}
	}

	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			pullListView.onRefreshComplete();
			setNoDataView();
			ll_loading.setVisibility(View.GONE);
			isloading = false;
			T.s(error.getMessage());
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns the existing view when there is one, so a re-created view keeps its layout.
		return getView() != null ? getView() : LayoutInflater.from(getActivity())
				.inflate(R.layout.fragment_marriage, container, false);
	};

	@Override
	public void onActivityCreated(android.os.Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		page = 1;
		tv_no_data = (TextView) getView().findViewById(R.id.tv_no_data);
		pullListView = (PullToRefreshListView) getView().findViewById(
				R.id.pull_refresh_list);
		listView = pullListView.getRefreshableView();
		ll_loading = (LinearLayout) getView().findViewById(R.id.ll_loading);
		listView.setDivider(null);
		// dbHelper stays null without a base helper, and getUserForDB then skips the cache.
		if (FenraRaApplication.getBaseHelper() != null) {
			dbHelper = new DbHelper<MarriageEntity>(
					FenraRaApplication.getBaseHelper(), MarriageEntity.class);
		}
		adapter = new MarriageAdapter(getActivity());
		pullListView
				.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {// 下拉刷新
						// Page is reset only when online, so an offline pull keeps the current
						// position.
						if (CommonMethod.isNet(getActivity())) {
							page = 1;
							getUsers();
						} else {
							pullListView.onRefreshComplete();
							T.s(R.string.common_net_error);
						}
					}
				});
		pullListView.setOnLoadMoreListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// 上拉加载
				getUsers();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only once scrolling stops with the last row visible and the footer
				// present.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& isRefreshFoot && pullListView.haveFooter()) {
					if (CommonMethod.isNet(getActivity())) {
						if (!isloading) {// 避免一次滚动滑出频繁刷新
							isloading = true;
							getUsers();
						}
					} else {
						pullListView.netError();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isRefreshFoot = true;
				} else {
					isRefreshFoot = false;
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MarriageEntity entity = (MarriageEntity) adapter
						.getItem(position);
				Intent intent2 = new Intent(getActivity(),
						OtherProfileActivity.class);
				// Copies the tapped entry's fields into a profile object, which is marshalled and
				// passed under the key "otherprofile_obj".
				OtherProfileObj otherProfileObj = new OtherProfileObj(From.FenraRa);
				otherProfileObj.setUser_id(entity.getUser_id());		
				otherProfileObj.setAvatar(entity.getAvatar());
				otherProfileObj.setUsername( entity.getUsername());
				otherProfileObj.setAge(entity.getAge());
				otherProfileObj.setCity_code( entity.getCity_code());
				otherProfileObj.setStatement(entity.getStatement());
				otherProfileObj.setHeight(entity.getHeight());
				otherProfileObj.setProfession(entity.getProfession());
				intent2.putExtra("otherprofile_obj",
						ParcelableUtils.marshall(otherProfileObj));
				startActivity(intent2);
			}
		});
		// Must exist before getUserForNet runs below, because that method calls it.
		marriageLogic = new MarriageLogic(getActivity(), responseListener,
				errorListener);
		// Cached page 1 is shown first, which advances page if rows were found. Page is then reset
		// to 1 so the network fetch asks for the first page again and replaces those rows.
		getUserForDB();
		page = 1;
		getUserForNet();
	};

	private void initAdapter(boolean needAddBottom) {
		listView.setAdapter(adapter);
	}

	private void getUsers() {
		// Offline, falls back to the cached page at the current counter and refreshes the
		// empty-state message.
		if (CommonMethod.isNet(getActivity())) {
			getUserForNet();
		} else {
			ll_loading.setVisibility(View.GONE);
			getUserForDB();
			setNoDataView();
		}
	}

	private void getUserForNet() {
		if (CommonMethod.isNet(getActivity())) {
			// The full-screen spinner appears only while the list is empty; otherwise the existing
			// rows stay visible.
			if (adapter != null && adapter.getData().size() <= 0) {
				ll_loading.setVisibility(View.VISIBLE);
			}
			marriageLogic.getData(page + "");
		} else {
			ll_loading.setVisibility(View.GONE);
		}
	}

	private void getUserForDB() {
		pullListView.onRefreshComplete();
		if (dbHelper != null) {
			// Reads one PAGE_SIZE block at the current page; an empty or null result leaves the
			// adapter and page untouched.
			users = dbHelper.query(MarriageLogic.PAGE_SIZE, page);
			if (null != users && users.size() > 0) {
				if (page == 1) {
					if (listView.getAdapter() == null) {
						initAdapter(true);
					} else {
						adapter.clear();
					}
				}
				adapter.addData(users);
				page++;
				adapter.notifyDataSetChanged();
			}
		}
		isloading = false;
	}
}
