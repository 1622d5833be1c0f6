/*
 * Shows talk messages stored in the local database in a pull-to-refresh list, and adds matching
 * chat messages that arrive while the screen is open. onCreate sets up the list, adapter and
 * listeners, then calls load. load reads one page of rows with status "0", newest first, and
 * appends them to the adapter. The load-more listener and stopping a scroll at the bottom both
 * call load again. The broadcast receiver is registered in onResume and unregistered in onPause,
 * and the registered flag keeps the two calls paired.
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
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.fenrara.BaseActivity;
import com.fenrara.FenraRaApplication;
import com.fenrara.R;
import com.fenrara.adapter.TalkMessageAdapter;
import com.fenrara.dao.DbHelper;
import com.fenrara.entity.NotifMark;
import com.fenrara.entityno.NormalPushEntity;
import com.fenrara.entityno.TalkMessage;
import com.fenrara.pull.lib.PullToRefreshBase;
import com.fenrara.pull.lib.PullToRefreshListView;
import com.fenrara.utils.CommonMethod;
import com.fenrara.utils.NotificationUtils;
import com.fenrara.utils.PushUtils;

import java.util.HashMap;
import java.util.List;

public class TalkMessageActivity extends BaseActivity{

	private TalkMessageAdapter mAdapter;
	private PullToRefreshListView xListView;
	private ListView listView;
	private DbHelper<TalkMessage> dbHelper;
	
	private NewMessageBroadcastReceiver msgReceiver;
	/**
	 * Prevents a second registration in onResume and stops onPause from unregistering a receiver
	 * that is not registered.
	 */
	private boolean registered = false;
	private TextView tv_no_data;
	
	//是否上拉加载更多
	private boolean isRefreshFoot=false;
	//当前请求页面
	private int cPage = 1;
	//页面信息容量
	private int pageSize = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = CommonMethod.getActionBar(this);
		actionBar.setTitle("消息");
		actionBar.show();
		
		setContentView(R.layout.activity_talk_message);
		msgReceiver = new NewMessageBroadcastReceiver();
		mAdapter = new TalkMessageAdapter(this);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		xListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		listView = xListView.getRefreshableView();
		listView.setAdapter(mAdapter);
		listView.setDivider(null);
		
		// If the application's notification mark has type 101, 102 or 103,
		// NotificationUtils.cancelAll is called when the screen opens. Any other type, or no mark,
		// leaves notifications alone.
		NotifMark mark = FenraRaApplication.getNotifMark();
		if(mark!=null){
			String type = mark.getType();
			if("102".equals(type)||"101".equals(type)||"103".equals(type)){
				NotificationUtils.cancelAll(this);
			}
		}
		
		xListView.setOnLoadMoreListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				load();
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState==SCROLL_STATE_IDLE&&isRefreshFoot) {
		    		load();
		    	}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The bottom is reached when the first visible item plus the visible count equals
				// the total. For example, 5 + 6 = 11 of 11 sets the flag, and the idle check above
				// then calls load.
				if(firstVisibleItem+visibleItemCount == totalItemCount){
					isRefreshFoot = true;
	    		}else{
	    			isRefreshFoot = false;
	    		}
				
			}
		});
		
		
		
		// Opens TalkDetailActivity for the tapped message and passes its talk_id under the
		// "talk_id" extra.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TalkMessage mTM = (TalkMessage) mAdapter.getItem(position);
				Intent intent = new Intent(TalkMessageActivity.this,TalkDetailActivity.class);
				intent.putExtra("talk_id", mTM.getTalk_id());
				startActivity(intent);
			}
		});
		load();
		
	}
	/**
	 * For a non-empty page the rows are appended. Fewer rows than pageSize (10), for example 7,
	 * marks the end of the list, and exactly 10 allows more. A null or empty result shows the
	 * empty view only when the adapter has no items yet.
	 */
	private void load(){
		List<TalkMessage> data = getData();
		if(data!=null && data.size()>0){
			mAdapter.addAll(data);
			if(data.size()<pageSize){
				xListView.noMoreData();
	    		
			}else{
				xListView.haveMoreData();
			}
		}else{
			setNoDataView(mAdapter.getCount());
		}
	}
	private void setNoDataView(int size) {
	    if (size <= 0) {
	          tv_no_data.setVisibility(View.VISIBLE);
	          tv_no_data.setText("暂时无赞记录");
	    }else{
	         tv_no_data.setVisibility(View.GONE);
	    }   
	}
	/**
	 * 读取数据
	 */
	private List<TalkMessage> getData() {
		// The helper is created on the first read and reused after that.
		if(dbHelper==null){
			dbHelper = new DbHelper<TalkMessage>(FenraRaApplication.getBaseHelper(), TalkMessage.class);
		}
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		// Only rows whose status is "0" are read. The receiver stores live messages with status
		// "1", so this query never returns them.
		hashMap.put("status", "0");
		// Passes the filter, the page size, the page number cPage and the "time" column for
		// descending order.
		List<TalkMessage> list = dbHelper.queryDesc(hashMap, pageSize, cPage, "time");
		return list;
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (!registered) {
			IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
			// Receivers of an ordered broadcast run from highest priority to lowest, so
			// abortBroadcast in this receiver keeps the message from any receiver with a lower
			// priority.
			intentFilter.setPriority(4);
			registerReceiver(msgReceiver, intentFilter);
			registered = true;
		}
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Any exception thrown while unregistering is printed, and the pause goes on.
		try {
			if(registered&&msgReceiver!=null){
				unregisterReceiver(msgReceiver);
				registered = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 消息id
			String msgId = intent.getStringExtra("msgid");
			// Looks up the full chat message by the "msgid" extra of the broadcast.
			EMMessage mMsg = EMChatManager.getInstance().getMessage(msgId);

			try {
				String eid = mMsg.getFrom();
				// Only messages sent from "admin" are handled. All others are left to the next
				// receivers.
				if("admin".equals(eid)){
					NormalPushEntity normalPushEntity = PushUtils.handleNormalPush(mMsg);
					// Acts only while the app is not in the background and the push could be
					// parsed.
					if (!CommonMethod.isBackground() && normalPushEntity != null) {
						String type = normalPushEntity.getType();
						
						if("101".equals(type)||"102".equals(type)||"103".equals(type)
								||"4".equals(type)){
							
							TalkMessage tm = CommonMethod.getTMFromEM(mMsg);
							if (tm != null) {
								mAdapter.add(tm);
							}
							DbHelper<TalkMessage> helper = new DbHelper<TalkMessage>(FenraRaApplication.getBaseHelper(), TalkMessage.class);
							// The message is stored with status "1" and then saved only if it is
							// not already there.
							tm.setStatus("1");
							helper.createIfNotExists(tm);
							// Consumes the broadcast so that lower-priority receivers do not also
							// handle this message.
							abortBroadcast();
						}
					}
			
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
