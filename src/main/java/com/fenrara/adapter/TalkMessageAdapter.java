/*
 * Lists talk notifications and persists their read state. Rows show the avatar, username, content
 * and a relative time, and a type "102" row shows fixed text instead of its content. Drawing a row
 * whose status is "0" switches it to "1" and writes it back through DbHelper, so rows are marked
 * read as a side effect of rendering. add puts one message at the top and addAll appends a batch,
 * and both skip messages already present by equals.
 */
package com.fenrara.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrara.FenraRaApplication;
import com.fenrara.R;
import com.fenrara.dao.DbHelper;
import com.fenrara.entityno.TalkMessage;
import com.fenrara.utils.CommonMethod;
import com.fenrara.utils.S;
import com.fenrara.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题消息适配器
 */
public class TalkMessageAdapter extends BaseAdapter{
	private List<TalkMessage> data = new ArrayList<TalkMessage>();
	/**
	 * Bound to the application's base database helper; getView uses it only for the read-status
	 * update.
	 */
	private DbHelper<TalkMessage> dbHelper;
	private Activity mActivity;
	
	public TalkMessageAdapter(Activity activity){
		this.mActivity = activity;
		dbHelper = new DbHelper<TalkMessage>(FenraRaApplication.getBaseHelper(), TalkMessage.class);
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TalkMessage talkMessage = data.get(position);
		
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_talk_message, null);
			holder = new ViewHolder();
			
			holder.iv_avatar = (ImageView)convertView.findViewById(R.id.iv_avatar);
			holder.tv_username = (TextView)convertView.findViewById(R.id.tv_username);
			holder.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
			holder.tv_date = (TextView)convertView.findViewById(R.id.tv_date);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		if(!TextUtils.isEmpty(talkMessage.getAvatar())){
			// An empty avatar falls back to the default drawable, which also replaces any image
			// left from a recycled row.
			RequestManager.getInstance().loadImage(talkMessage.getAvatar(), holder.iv_avatar, mActivity);
		}else{
			holder.iv_avatar.setImageResource(R.drawable.talk_head_default);
		}
		holder.tv_username.setText(!TextUtils.isEmpty(talkMessage.getUsername())?talkMessage.getUsername():"");
		if("102".equals(talkMessage.getType())){//赞
			holder.tv_content.setText("赞了你");
		}else{
			holder.tv_content.setText(!TextUtils.isEmpty(talkMessage.getContent())?talkMessage.getContent():"");
		}
		if(!TextUtils.isEmpty(talkMessage.getTime())){
			try {
				// A formatting exception blanks the date instead of leaving a recycled row's old
				// text.
				holder.tv_date.setText(CommonMethod.formatDateBefore(talkMessage.getTime()));
			} catch (Exception e) {
				holder.tv_date.setText("");
				e.printStackTrace();
			}
		}else{
			holder.tv_date.setText("");
		}
		
		
		//若状态是未读，改成已读
		if("0".equals(talkMessage.getStatus())){
			// The status changes in memory before update runs, so later redraws skip this entity
			// even if the write fails. The update count is only logged.
			talkMessage.setStatus("1");
			int update = dbHelper.update(talkMessage);
			S.print("-----将该条说说消息状态改为1是否成功 : "+update);
		}
		
		return convertView;
	}
	
	public void add(TalkMessage talkMessage) {
		// The duplicate check uses TalkMessage.equals and scans the whole list.
		if(!data.contains(talkMessage)){
			data.add(0,talkMessage);
			notifyDataSetChanged();
		}
	}

	/**
	 * Each contains call scans the list, so n incoming messages against m shown ones cost up to
	 * about n times m comparisons. One notify covers the whole batch.
	 */
	public void addAll(List<TalkMessage> list) {
		// Appends in the given order, skipping rows already shown, like add.
		for (TalkMessage m : list) if (!data.contains(m)) data.add(m);
		notifyDataSetChanged();
	}
	
	static class ViewHolder{
		public ImageView iv_avatar;
		public TextView tv_username;
		public TextView tv_content;
		public TextView tv_date;
	}
}
