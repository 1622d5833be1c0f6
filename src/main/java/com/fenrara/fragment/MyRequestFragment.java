/*
 * Shows the user's sent requests as a paged pull-to-refresh list; tapping a row opens that
 * person's profile. page holds the next page to fetch, and getData skips a call when that page is
 * already in flight, recorded in loadingPage. RequestLogic calls onListener, which clears
 * loadingPage, empties the adapter for a first page, appends rows, advances page and sets the
 * footer state. Loads are started by pull-down, which resets page to 1, by the load-more footer
 * and by scrolling to rest at the bottom. onActivityCreated must create the adapter and
 * requestLogic before the first getData.
 */
package com.fenrara.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrara.R;
import com.fenrara.activity.OtherProfileActivity;
import com.fenrara.adapter.MyRequestAdapter;
import com.fenrara.entity.From;
import com.fenrara.entityno.OtherProfileObj;
import com.fenrara.entityno.RequestEntity;
import com.fenrara.listener.OnListenerHavePage;
import com.fenrara.logic.RequestLogic;
import com.fenrara.pull.lib.PullToRefreshBase.OnRefreshListener;
import com.fenrara.pull.lib.PullToRefreshListView;
import com.fenrara.utils.CommonMethod;
import com.fenrara.utils.ParcelableUtils;
import com.fenrara.utils.T;

import java.util.List;

public class MyRequestFragment extends Fragment {

    private View view;

    private ListView xlistview;
    private PullToRefreshListView pullListView;

    private TextView tv_no_data;

    private MyRequestAdapter adapter;

    /**
     * Next page to request; it starts at 1 and grows by one after each non-empty response.
     */
    private int page = 1;

    /**
     * True while the last row is on screen; it is updated in onScroll and read when scrolling
     * stops.
     */
    private boolean isRefreshFoot;

    /** The page whose request is pending, 0 when none, so the footer and the scroll do not ask for it twice. */
    private int loadingPage = 0;

    private RequestLogic requestLogic;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initView(inflater, container, savedInstanceState);
        return view;
    }

    private void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_one_xlistview, container, false);
        tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
        tv_no_data.setVisibility(View.GONE);
        pullListView = (PullToRefreshListView) view.findViewById(R.id.xlistview);
        // The inner ListView is wrapped by the pull-to-refresh view; clicks and scroll events are
        // attached to it directly.
        xlistview = pullListView.getRefreshableView();
        xlistview.setDivider(null);
        xlistview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                RequestEntity entity = (RequestEntity) adapter.getItem(position);

                Intent intentToProfile = new Intent(getActivity(), OtherProfileActivity.class);
                OtherProfileObj otherProfileObj = new OtherProfileObj(From.MyRequest);
                otherProfileObj.setUser_id(entity.getInvitee());
                otherProfileObj.setAvatar(entity.getAvatar());
                otherProfileObj.setUsername(entity.getUsername());
                // The profile object, tagged with its MyRequest origin and using the invitee as
                // user ID, is marshalled to bytes for the intent extra.
                intentToProfile.putExtra("otherprofile_obj", ParcelableUtils.marshall(otherProfileObj));
                startActivity(intentToProfile);
            }
        });
    }

    /**
     * 设置没有请求记录时提示的View
     */
    private void setNoDataView() {
        // Called only after a first-page load or a failure; an empty adapter shows the hint,
        // otherwise it is hidden.
        if (adapter.mList.size() <= 0) {
            tv_no_data.setVisibility(View.VISIBLE);
            tv_no_data.setText("暂时无请求记录");
        } else {
            tv_no_data.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reset so a recreated view starts again from the first page.
        page = 1;
        // Order matters: the adapter must exist before setAdapter, and initListener creates
        // requestLogic before getData uses it.
        initData();
        xlistview.setAdapter(adapter);
        initListener();
        getData();
    }

    private void initListener() {
        requestLogic = new RequestLogic(getActivity());
        pullListView.setOnDownPullRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (CommonMethod.isNet(getActivity())) {
                    // Only pull-down checks the network; the load-more listener calls getData
                    // directly.
                    page = 1;
                    getData();
                } else {
                    T.s(R.string.common_net_error);
                }
            }
        });
        pullListView.setOnLoadMoreListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        xlistview.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page when scrolling stops with the last row visible and a footer
                // shown; when offline the footer is put into its error state instead.
                if (scrollState == SCROLL_STATE_IDLE && isRefreshFoot && pullListView.haveFooter()) {
                    if (CommonMethod.isNet(getActivity())) {
                        getData();
                    } else {
                        pullListView.netError();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, first 15 plus 5 visible equals a total of 20, so the bottom is
                // reached.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    isRefreshFoot = true;
                } else {
                    isRefreshFoot = false;
                }
            }
        });
    }

    private void initData() {
        adapter = new MyRequestAdapter(getActivity());
    }

    private void getData() {
        // Skips a repeat request for the same page, e.g. the footer and the scroll both asking for
        // page 3; a pull-down during that load sets page to 1, which differs, so page 1 is still
        // requested.
        if (loadingPage == page) {
            return;
        }
        loadingPage = page;
        requestLogic.getMyRequest(page, onListener);
    }

    private OnListenerHavePage<List<RequestEntity>> onListener = new OnListenerHavePage<List<RequestEntity>>() {

        @Override
        public void OnSuccess(int dataPage, List<RequestEntity> t) {
            loadingPage = 0;
            // The list is emptied when the expected page or the returned page is the first, so a
            // refresh replaces the list rather than appending.
            if (page == 1 || dataPage == 1) {
                adapter.clear();
            }
            if (null != t && t.size() > 0) {
                adapter.addData(t);
                page++;
                // A page shorter than PAGE_SIZE is treated as the last one.
                if (t.size() < RequestLogic.PAGE_SIZE) {
                    pullListView.noMoreData();
                } else {
                    pullListView.haveMoreData();
                }
            }
            pullListView.onRefreshComplete();
            // After the increment above, page is still 1 only when the first page came back empty,
            // so that case shows the no-data hint, while an empty later page just marks the end.
            if (null != t && t.size() > 0 || page == 1) {
                setNoDataView();
            } else {
                pullListView.noMoreData();
            }
        }

        @Override
        public void OnFailure(Object err) {
            loadingPage = 0;
            pullListView.onRefreshComplete();
            // A failed first page shows the empty hint if there are no rows; a failed later page
            // stops further loading.
            if (page == 1) {
                setNoDataView();
            } else {
                pullListView.noMoreData();
            }
        }
    };

}
