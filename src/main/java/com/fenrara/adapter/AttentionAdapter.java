/*
 * Shows FollowEntity rows in the same item_friend layout as AbandonedAdapter, reusing its Holder
 * type. The tv_time slot carries the city name, found by city code through a RegionDBLogic made
 * once in the constructor, and tv_msg_info carries the statement. clear and addData rewrite
 * followEntities and notify the list.
 */
package com.fenrara.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrara.R;
import com.fenrara.customview.RoundedCornerImageView;
import com.fenrara.dao.logic.RegionDBLogic;
import com.fenrara.entityno.FollowEntity;
import com.fenrara.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the users I follow: avatar, name, city and marriage statement.
 */
public class AttentionAdapter extends BaseAdapter {
	/**
	 * Public backing list; code that changes it directly must call notifyDataSetChanged itself.
	 */
	public List<FollowEntity> followEntities = new ArrayList<FollowEntity>();

	private Context mContext;
	private RegionDBLogic regionDBLogic;

	public AttentionAdapter(Context mContext) {
		this.mContext = mContext;
		// One region lookup object serves every row rather than one per getView call.
		regionDBLogic = new RegionDBLogic(mContext);
	}

	@Override
	public int getCount() {
		return followEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return followEntities.get(position);
	}

	/**
	 * The activity reads the row's entry back by this id.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only four Holder views are looked up here; tv_msg_count stays null because these rows
		// show no unread count.
		AbandonedAdapter.Holder holder;
		if (convertView == null) {
			holder = new AbandonedAdapter.Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_friend, null);
			holder.iv_header = (RoundedCornerImageView) convertView.findViewById(R.id.iv_header);
			holder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_msg_info = (TextView) convertView.findViewById(R.id.tv_msg_info);
			convertView.setTag(holder);
		} else {
			holder = (AbandonedAdapter.Holder) convertView.getTag();
		}
		FollowEntity entity = followEntities.get(position);
		holder.tv_nickname.setText(entity.username);
		holder.tv_msg_info.setText(entity.statement);
		// "0" or no code means the city is unknown.
		holder.tv_time.setText(TextUtils.isEmpty(entity.city_code) || "0".equals(entity.city_code)
				? "" : regionDBLogic.getNameByCode(entity.city_code));
		// Reset to the default avatar before the optional remote load so a recycled row never
		// shows another user's picture.
		holder.iv_header.setImageResource(R.drawable.talk_head_default);
		if (!TextUtils.isEmpty(entity.avatar)) {
			RequestManager.getInstance().loadImage(entity.avatar, holder.iv_header);
		}
		return convertView;
	}

	public void clear() {
		followEntities.clear();
		notifyDataSetChanged();
	}

	public void addData(List<FollowEntity> list) {
		followEntities.addAll(list);
		notifyDataSetChanged();
	}
}
