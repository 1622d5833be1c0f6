/*
 * Shows the avatars of users who liked a post, one reused image cell each, and opens a user's
 * profile when their avatar is tapped. The adapter is the click listener for every avatar. It
 * finds the tapped entry from the position stored in the view's tag. add appends more entries and
 * refreshes the list.
 */
package com.fenrara.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenrara.R;
import com.fenrara.activity.OtherProfileActivity;
import com.fenrara.customview.RoundedCornerImageView;
import com.fenrara.entity.From;
import com.fenrara.entityno.OtherProfileObj;
import com.fenrara.entityno.TalkPraiseEntity;
import com.fenrara.utils.ParcelableUtils;
import com.fenrara.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

public class TalkLikeAdapter extends BaseAdapter implements View.OnClickListener{
	public List<TalkPraiseEntity> praiseEntities = new ArrayList<TalkPraiseEntity>();
	private Activity mActivity;
	
	public TalkLikeAdapter(Activity mActivity){
		this.mActivity = mActivity;
	}
	
	@Override
	public int getCount() {
		return praiseEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return praiseEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TalkPraiseEntity praiseEntity = praiseEntities.get(position);
		Holder holder = null;
		if(convertView == null){
			holder = new Holder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_like_photo, null);
			holder.iv_avatar = (RoundedCornerImageView)convertView.findViewById(R.id.iv_avatar);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		
		// The position tag is reset on each bind because recycled cells move between entries, and
		// onClick parses it back.
		holder.iv_avatar.setTag(position);
		holder.iv_avatar.setOnClickListener(this);
		
		if(!TextUtils.isEmpty(praiseEntity.avatar)){
			ImageView iv = holder.iv_avatar;
			RequestManager.getInstance().loadImage(praiseEntity.avatar, iv);
		}
		return convertView;
	}

	/**
	 * Entries already present are appended again; nothing removes duplicates.
	 */
	public void add(List<TalkPraiseEntity> list) {
		praiseEntities.addAll(list);
		notifyDataSetChanged();
	}
	
	static class Holder{
		public RoundedCornerImageView iv_avatar;
	}

	@Override
	public void onClick(View v) {
		int position = Integer.parseInt(v.getTag().toString());
		// A stale position at or beyond the current size is ignored instead of throwing.
		if(position < praiseEntities.size()){
			TalkPraiseEntity praiseEntity = praiseEntities.get(position);
			switch (v.getId()) {
			case R.id.iv_avatar:
				Intent intentToProfile = new Intent(mActivity, OtherProfileActivity.class);
				// The profile object is built with From.MyPhoto, and there is no check against the
				// signed-in user, so tapping one's own avatar also opens a profile screen.
				OtherProfileObj otherProfileObj = new OtherProfileObj(From.MyPhoto);
				otherProfileObj.setUser_id(praiseEntity.user_id);
				otherProfileObj.setAvatar(praiseEntity.avatar);
				otherProfileObj.setUsername(praiseEntity.username);
				intentToProfile.putExtra("otherprofile_obj", ParcelableUtils.marshall(otherProfileObj));
				mActivity.startActivity(intentToProfile);
				break;

			default:
				break;
			}
		}
	}
}
