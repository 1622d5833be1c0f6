/*
 * Shows a paged, pull-to-refresh list of RequestEntity records fetched through
 * RequestLogic.getBeAbandoned, and opens a chat with the other party of a tapped record. Every
 * fetch goes through the shared onListener: first load, pull-down, load-more and scroll-to-end.
 * That listener fills the adapter and advances the page field. A pull-down resets page to 1, so
 * the next success replaces the list instead of appending to it. initListener must run before the
 * first request in onCreate because it is where requestLogic is created.
 */
package com.fenrara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrara.BaseActivity;
import com.fenrara.FenraRaApplication;
import com.fenrara.R;
import com.fenrara.adapter.BeAbandonedAdapter;
import com.fenrara.entity.NotifMark;
import com.fenrara.entityno.RequestEntity;
import com.fenrara.listener.OnListenerHavePage;
import com.fenrara.logic.RequestLogic;
import com.fenrara.pull.lib.PullToRefreshBase;
import com.fenrara.pull.lib.PullToRefreshListView;
import com.fenrara.utils.CommonMethod;
import com.fenrara.utils.MsgCountUtils;
import com.fenrara.utils.NotificationUtils;
import com.fenrara.utils.T;

import java.util.List;

/**
 * 被放弃界面
 */
public class BeAbandonedActivity extends BaseActivity implements View.OnClickListener {
    private PullToRefreshListView pullListView;
    private ListView xlistview;
    private BeAbandonedAdapter adapter;
    /**
     * Next page to request, starting at 1. It is incremented only after a non-empty page arrives,
     * so a failed or empty fetch asks for the same page again.
     */
    private int page = 1;
    private RequestLogic requestLogic;
    /**
     * True while the last list row is visible. onScroll sets it, and it is read when scrolling
     * stops to decide whether to load the next page.
     */
    private boolean isRefreshFoot;
    private LinearLayout ll_loading;
    private TextView tv_no_data;
    
    private OnListenerHavePage<List<RequestEntity>> onListener = new OnListenerHavePage<List<RequestEntity>>() {

        @Override
        public void OnSuccess(int dataPage, List<RequestEntity> t) {
            ll_loading.setVisibility(View.GONE);
            pullListView.onRefreshComplete();
            // Clearing when either value is 1 makes a reload of the first page replace the old
            // rows rather than duplicate them.
            if (page == 1 || dataPage == 1) {
                adapter.clear();
            }
            if (t != null && t.size() > 0) {
                adapter.addData(t);
                page++;
                // A short page means no rows remain. If exactly PAGE_SIZE rows come back more may
                // follow, but any smaller count ends paging.
                if (t.size() < RequestLogic.PAGE_SIZE) {
                    pullListView.noMoreData();
                } else {
                    pullListView.haveMoreData();
                }
            } else {
                // page is still 1 here only when nothing has loaded yet, so the empty text is
                // considered; otherwise paging simply stops.
                if (page == 1) {
                    setNoDataView();
                } else {
                    pullListView.noMoreData();
                }

            }
        }

        @Override
        public void OnFailure(Object err) {
            ll_loading.setVisibility(View.GONE);
            pullListView.onRefreshComplete();
            // On the first page the empty-text logic runs; later failures keep the loaded rows and
            // report the error through the list instead.
            if (page == 1) {
                setNoDataView();
            } else {
                pullListView.netError();
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = CommonMethod.getActionBar(this);
        actionBar.show();
        actionBar.setTitle(R.string.beabandoned);
        setContentView(R.layout.layout_one_listview_have_head);
        pullListView = (PullToRefreshListView) this.findViewById(R.id.xlistview);
        xlistview = pullListView.getRefreshableView();
        ll_loading = (LinearLayout) this.findViewById(R.id.ll_loading);
        tv_no_data = (TextView) this.findViewById(R.id.tv_no_data);

        xlistview.setDivider(null);
        MsgCountUtils.remove("count_be_abandoned");
        NotifMark notifMark = FenraRaApplication.getNotifMark();
        if (notifMark != null) {
            String notificationType = notifMark.getType();
            if ("3".equals(notificationType)) {// 被放弃
                NotificationUtils.cancelAll(this);
            }
        }
        initData();
        initListener();

        // With no connection no request is made, so the loading view is hidden and the empty text
        // is shown, since the adapter holds no rows yet.
        if (CommonMethod.isNet(this)) {
            requestLogic.getBeAbandoned(page, onListener);
        } else {
            ll_loading.setVisibility(View.GONE);
            setNoDataView();
        }
    }

    private void initData() {

        adapter = new BeAbandonedAdapter(this);
        xlistview.setAdapter(adapter);
    }

    private void initListener() {
        requestLogic = new RequestLogic(this);
        pullListView.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (CommonMethod.isNet(BeAbandonedActivity.this)) {
                    // Resetting to 1 makes OnSuccess clear the adapter before adding the fresh
                    // first page.
                    page = 1;
                    getData();
                } else {
                    T.s(R.string.common_net_error);
                }
            }
        });
        pullListView.setOnLoadMoreListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getData();
            }
        });
        xlistview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                    // Loads the next page only when scrolling stops at the end of the list and the
                    // footer is present.
                    if (isRefreshFoot && pullListView.haveFooter()) {
                        if (CommonMethod.isNet(BeAbandonedActivity.this)) {
                            getData();
                        } else {

                            pullListView.netError();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, first visible row 10 plus 5 visible rows equals 15 total rows, so
                // the last row is on screen.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    isRefreshFoot = true;
                } else {
                    isRefreshFoot = false;
                }
            }
        });

        xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (CommonMethod.isNet(getApplicationContext())) {
                    RequestEntity entity = (RequestEntity) adapter.getItem(position);
                    tochat(entity);
                } else {
                    T.s(R.string.common_net_error);
                }
            }
        });
    }

    private void tochat(RequestEntity entity) {
    	Intent intent = new Intent(this, ChatActivity.class);
		// The chat partner is whichever side is not the logged-in user: if the current user is the
		// invitee the inviter is used, otherwise the invitee.
		String userId = entity.getInvitee().equals(FenraRaApplication.getUserInfo().getUser_id()) ? entity.getInviter() : entity.getInvitee();
		intent.putExtra("user_id", userId);
        intent.putExtra("username", entity.getUsername());
        startActivity(intent);
	}
    
    private void setNoDataView() {

        // The empty text appears only when the adapter has no rows, so a failed reload over
        // existing data keeps the list visible.
        if (adapter.mList.size() <= 0) {
            tv_no_data.setVisibility(View.VISIBLE);
            tv_no_data.setText("暂时无被放弃记录");
        } else {
            tv_no_data.setVisibility(View.GONE);
        }

    }

    private void getData() {

        // The full-screen loading view is shown only for an empty list; with rows present, the
        // pull or footer indicator covers progress.
        if (adapter.mList.size() <= 0) {
            ll_loading.setVisibility(View.VISIBLE);
        }

        requestLogic.getBeAbandoned(page, onListener);
    }

    @Override
    public void onClick(View v) {}

}
