/*
 * Shows a paged, pull-to-refresh list of request records fetched by RequestLogic.getAbandoned, and
 * opens a chat with the other party when a row is tapped. Pull-down, pull-up and scroll-to-bottom
 * loads share one page counter, which the single onListener callback advances after each non-empty
 * page. While the screen is in the foreground, a receiver listens for new chat messages and
 * redraws the list when a sender matches a listed contact.
 */
package com.fenrara.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.fenrara.BaseActivity;
import com.fenrara.FenraRaApplication;
import com.fenrara.R;
import com.fenrara.adapter.AbandonedAdapter;
import com.fenrara.entityno.RequestEntity;
import com.fenrara.listener.OnListenerHavePage;
import com.fenrara.logic.RequestLogic;
import com.fenrara.pull.lib.PullToRefreshBase;
import com.fenrara.pull.lib.PullToRefreshListView;
import com.fenrara.utils.CommonMethod;
import com.fenrara.utils.T;

import java.util.List;

public class AbandonedActivity extends BaseActivity{
	
	private AbandonedAdapter adapter;
	private PullToRefreshListView pullListView;
	private ListView xlistview;
	private LinearLayout ll_loading;
	private RequestLogic requestLogic;
	private TextView tv_no_data;
	/**
	 * This is the next page to request, starting at 1. A response handled while it is 1 replaces
	 * the list instead of appending to it.
	 */
	private int page = 1;

	/**
	 * True while the last row is visible; it is read when scrolling stops to decide whether to
	 * load the next page.
	 */
	private boolean isRefreshFoot = false;
	//接受新消息广播接受者
	private NewMessageBroadcastReceiver receiver;
	//标志是否注册 了
	private boolean registed = false; 
	
	private final int REQUESTCODE_TO_CHAT = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionbar = CommonMethod.getActionBar(this);
		actionbar.setTitle(R.string.abandoned);
		actionbar.show();
		setContentView(R.layout.layout_one_listview_have_head);
	
		pullListView = (PullToRefreshListView) findViewById(R.id.xlistview);
		xlistview=pullListView.getRefreshableView();
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		tv_no_data.setVisibility(View.GONE);
		xlistview.setDivider(null);

		// initData creates the adapter and initListener creates requestLogic, so both must run
		// before the first getAbandoned below.
		initData();
		xlistview.setAdapter(adapter);
		
		initListener();

		// Without a network the first request is skipped, and the loading view gives way to the
		// empty message because the adapter holds no rows yet.
		if(CommonMethod.isNet(this)){
			requestLogic.getAbandoned(page, onListener);
		}else{
			ll_loading.setVisibility(View.GONE);
			setNoDataView();
		}
		
		receiver =new NewMessageBroadcastReceiver();
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//注册接受消息广播
		if(!registed){
			IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
                    .getNewMessageBroadcastAction());
			intentFilter.setPriority(5);
			registerReceiver(receiver, intentFilter); 
			registed = true;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//注销广播接受者
		if(registed){
			unregisterReceiver(receiver);
			registed = false;
		}
	}
	
	private void setNoDataView(){
		if(adapter.mList.size()<=0){
			tv_no_data.setVisibility(View.VISIBLE);
			tv_no_data.setText("暂时无已放弃记录");
		}else{
			tv_no_data.setVisibility(View.GONE);
		}
	}
	
	private void initData() {
		adapter= new AbandonedAdapter(this);
		xlistview.setAdapter(adapter);
	}
	
	private void initListener() {
		
		requestLogic = new RequestLogic(this);
		pullListView.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting to 1 makes the next successful response clear the adapter before it
				// adds rows.
				page = 1;
				getData();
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
				// Loads the next page only when scrolling has stopped at the bottom and the list
				// still has its footer; when offline, the footer switches to its network-error
				// state instead.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isRefreshFoot){
					if(pullListView.haveFooter()){
						if(CommonMethod.isNet(AbandonedActivity.this)){
							getData();
						}else{
							pullListView.netError();
						}
					}
				}
			}
			@Override
			public void onScroll(AbsListView view,
					int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if(firstVisibleItem+visibleItemCount == totalItemCount){
					isRefreshFoot = true;
				}else{
					isRefreshFoot = false;
				}
			}

		});
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(CommonMethod.isNet(getApplicationContext())){
					RequestEntity entity = (RequestEntity) adapter.getItem(position);
					Intent chatIntent = new Intent(AbandonedActivity.this,ChatActivity.class);
					// Opens a chat with whichever side of the record is not the current user: if
					// the user sent the invitation, the invitee is opened; otherwise the inviter
					// is.
					chatIntent.putExtra("user_id", FenraRaApplication.getUserInfo().getUser_id().equals(entity.getInviter())
							? entity.getInvitee() : entity.getInviter());
					chatIntent.putExtra("username", entity.getUsername());
					startActivityForResult(chatIntent, REQUESTCODE_TO_CHAT);
				}else{
					T.s(R.string.common_net_error);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUESTCODE_TO_CHAT:
			// Redraws the rows after returning from chat, for any result code, without requesting
			// data again.
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}
	
	private void getData(){
		if(adapter.mList.size()<=0){
			ll_loading.setVisibility(View.VISIBLE);
		}
		requestLogic.getAbandoned(page, onListener);
	}
	
	
	private OnListenerHavePage<List<RequestEntity>> onListener = new OnListenerHavePage<List<RequestEntity>>() {
		@Override
		public void OnSuccess(int dataPage,List<RequestEntity> t) {
			ll_loading.setVisibility(View.GONE);
			pullListView.onRefreshComplete();
			if(page == 1){
				adapter.clear();
			}
			if(t!=null && t.size()>0){
				adapter.addData(t);
				page++;
				// A short page ends paging. With a page size of 20, a 20-row reply moves page from
				// 1 to 2 and keeps the footer, while a 12-row reply marks no more data.
				if(t.size()<RequestLogic.PAGE_SIZE){
					pullListView.noMoreData();
				}else{
					pullListView.haveMoreData();
				}
			}else{
				if(page == 1){
					setNoDataView();
				}else{
					pullListView.noMoreData();
				}
			}
		}
		@Override
		public void OnFailure(Object err) {
			ll_loading.setVisibility(View.GONE);
			pullListView.onRefreshComplete();
			// Because page is not advanced on failure, a retry asks for the same page. On a first
			// page the empty message shows if nothing is listed.
			if(page == 1){
				setNoDataView();
			}else{
				pullListView.netError();//网络异常
			}
		}
	};

	
	/** 
     * 新消息广播接收者 
     *  
     */  
    private class NewMessageBroadcastReceiver extends BroadcastReceiver {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
             //刷新列表 
            String username = intent.getStringExtra("from");
            // Works out each record's other party the same way as the item click does. The first
            // match redraws the list and consumes the broadcast; if the sender is not listed, the
            // broadcast goes on to other receivers.
            List<RequestEntity> data = adapter.getData();
            for(RequestEntity entity:data){
            	String friendId = "";
            	if(FenraRaApplication.getUserInfo().getUser_id().equals(entity.getInviter())){
            		friendId = entity.getInvitee();
            	}else{
            		friendId = entity.getInviter();
            	}
            	if(username.equals(friendId)){
            		adapter.notifyDataSetChanged();
                    //中止广播传递 
                	abortBroadcast();
            		break;
            	}
            }
        }  
    }
	
}
