/*
 * Lists the comments on a talk post, reusing a view holder per row. Each row shows the avatar,
 * nickname, text and relative time. When a comment replies to someone other than its author, the
 * text gets a reply prefix and the other name is highlighted through CommonMethod.getBlueString.
 * The avatar and nickname use this adapter as their click listener and carry the row position in
 * their tags, so onClick can open that commenter's profile unless it is the signed-in user.
 * Callers fill mList with addData and empty it with clear.
 */
package com.fenrara.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrara.FenraRaApplication;
import com.fenrara.R;
import com.fenrara.activity.OtherProfileActivity;
import com.fenrara.customview.BaseTextView;
import com.fenrara.customview.RoundedCornerImageView;
import com.fenrara.entityno.OtherProfileObj;
import com.fenrara.entityno.TalkCommnetEntity;
import com.fenrara.utils.CommonMethod;
import com.fenrara.utils.ParcelableUtils;
import com.fenrara.volley.RequestManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TalkCommentAdapter extends BaseAdapter implements View.OnClickListener{
	/**
	 * The list is public and mutable; changes made directly here do not trigger
	 * notifyDataSetChanged unless the caller calls it.
	 */
	public List<TalkCommnetEntity> mList = new ArrayList<TalkCommnetEntity>();
	private Context mContext;
	
	public TalkCommentAdapter(Context mContext){
		this.mContext = mContext;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Child views are looked up once per inflated row and cached in the tag, so recycled rows
		// skip findViewById.
		if(convertView == null){
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_talk_comment, null);
			holder.iv_header = (RoundedCornerImageView)convertView.findViewById(R.id.iv_header);
			holder.tv_talk_comment_text = (BaseTextView)convertView.findViewById(R.id.tv_talk_comment_text);
			holder.tv_nickname = (TextView)convertView.findViewById(R.id.tv_nickname);
			holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
			holder.ll_comment_line = (LinearLayout)convertView.findViewById(R.id.ll_comment_line);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		
		TalkCommnetEntity talkCommnetEntity = mList.get(position);
		
		// Only the last row hides its divider, so the list ends without a trailing line. Both
		// branches set visibility because a recycled row may have been last before.
		if(mList.size() > 0){
			if(position == mList.size() - 1){
				holder.ll_comment_line.setVisibility(View.GONE);
			}else{
				holder.ll_comment_line.setVisibility(View.VISIBLE);
			}
		}
		
		// Tags are rewritten on every bind because a recycled row may now show a different
		// comment; onClick parses them back.
		holder.iv_header.setTag(position);
		holder.tv_nickname.setTag(position);
		holder.iv_header.setOnClickListener(TalkCommentAdapter.this);
		holder.tv_nickname.setOnClickListener(TalkCommentAdapter.this);
		
		if(!TextUtils.isEmpty(talkCommnetEntity.avatar)){
			ImageView iv = holder.iv_header;
			RequestManager.getInstance().loadImage(talkCommnetEntity.avatar, iv);
		}
		
		if(!TextUtils.isEmpty(talkCommnetEntity.username)){
			holder.tv_nickname.setVisibility(View.VISIBLE);
			// The signed-in user's own comments get a distinct nickname color, matched by
			// username, which requires getUserInfo to be non-null here.
			if(talkCommnetEntity.username.equals(FenraRaApplication.getUserInfo().getUsername())){
				holder.tv_nickname.setTextColor(Color.parseColor("#ea503f"));
				holder.tv_nickname.setText(talkCommnetEntity.username);
			}else{
				holder.tv_nickname.setTextColor(Color.parseColor("#666666"));
				holder.tv_nickname.setText(talkCommnetEntity.username);
			}
		}else{
			holder.tv_nickname.setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(talkCommnetEntity.text)){
			if(!TextUtils.isEmpty(talkCommnetEntity.other_name)){
				// The prefix is skipped when other_name equals the author. For example, username
				// "a", other_name "b" and text "hi" give "回复b: hi" with "b" highlighted.
				if(talkCommnetEntity.other_name.equals(talkCommnetEntity.username)){
					holder.tv_talk_comment_text.setText(talkCommnetEntity.text);
				}else{
					holder.tv_talk_comment_text.setText(CommonMethod.getBlueString("回复"+talkCommnetEntity.other_name+": "+talkCommnetEntity.text, talkCommnetEntity.other_name));
				}
			}else{
				holder.tv_talk_comment_text.setText(talkCommnetEntity.text);
			}
			holder.tv_talk_comment_text.setVisibility(View.VISIBLE);
		}else{
			holder.tv_talk_comment_text.setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(talkCommnetEntity.update_time)){
			holder.tv_time.setVisibility(View.VISIBLE);
			try {
				// Single-letter H, m and s accept both padded and unpadded fields, so an hour of 9
				// or 09 parses the same. The parsed epoch milliseconds are passed as a string to
				// formatDateForTalk.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd H:m:s");
				Date date = sdf.parse(talkCommnetEntity.update_time);
				holder.tv_time.setText(CommonMethod.formatDateForTalk(date.getTime()+""));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			holder.tv_time.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * Does not notify, so the list keeps drawing the old rows until notifyDataSetChanged or
	 * addData runs.
	 */
	public void clear() {
		if(mList != null && mList.size() > 0) mList.clear();
	}

	/**
	 * Appends without removing duplicates, so adding the same batch twice shows its comments
	 * twice.
	 */
	public void addData(List<TalkCommnetEntity> list) {
		mList.addAll(list);
		notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		// The tag holds the row position set in getView. The size check ignores a position left
		// over after the list shrank.
		int position = Integer.parseInt(v.getTag().toString());
		if(position < mList.size()){
			TalkCommnetEntity talkCommnetEntity = mList.get(position);
			switch (v.getId()) {
			case R.id.tv_nickname://用户昵称
			case R.id.iv_header://用户头像
				String user_id = talkCommnetEntity.user_id;
				String id = FenraRaApplication.getUserInfo().getUser_id();
				// No profile opens for the signed-in user's own comment. A null user_id on the
				// comment compares unequal, so a profile opens for it.
				if(!id.equals(user_id)){
					Intent intentToProfile = new Intent(mContext, OtherProfileActivity.class);
					OtherProfileObj otherProfileObj = new OtherProfileObj();
					otherProfileObj.setUser_id(talkCommnetEntity.user_id);
					otherProfileObj.setAvatar(talkCommnetEntity.avatar);
					otherProfileObj.setUsername(talkCommnetEntity.username);
					// The profile object is passed as marshalled bytes under the
					// "otherprofile_obj" extra key.
					intentToProfile.putExtra("otherprofile_obj", ParcelableUtils.marshall(otherProfileObj));
					mContext.startActivity(intentToProfile);
				}
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Caches a row's child views; each row view keeps one as its tag.
	 */
	class Holder{
		public RoundedCornerImageView iv_header;
		public TextView tv_talk_comment_time;
		public BaseTextView tv_talk_comment_text;
		public TextView tv_nickname,tv_time;
		public LinearLayout ll_comment_line;
	}
}
