/*
 * Fills list rows from the RequestEntity items in mList, pairing each with the local chat
 * conversation of the other party of the request. getView reuses a Holder stored as the row view's
 * tag. It sets the name and a default avatar before any remote avatar load, then prefers the
 * newest local chat message over the entity's own last message and time. clear and addData change
 * mList and call notifyDataSetChanged so the list redraws, while getData hands out the same list
 * object.
 */
package com.fenrara.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.fenrara.FenraRaApplication;
import com.fenrara.R;
import com.fenrara.customview.RoundedCornerImageView;
import com.fenrara.entityno.RequestEntity;
import com.fenrara.utils.CommonMethod;
import com.fenrara.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the people I gave up (also the friend rows of the FenraRa tab): the other party's
 * avatar and name, the last chat message with its time, and the unread count of that chat.
 */
public class AbandonedAdapter extends BaseAdapter {
	/**
	 * Backing list read directly by getView; since it is public, code that changes it directly
	 * must call notifyDataSetChanged itself.
	 */
	public List<RequestEntity> mList = new ArrayList<RequestEntity>();

	private Context mContext;

	public AbandonedAdapter(Context mContext) {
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
		// The id is just the position, so it does not follow an entry when mList is reordered or
		// cleared.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_friend, null);
			holder.iv_header = (RoundedCornerImageView) convertView.findViewById(R.id.iv_header);
			holder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_msg_info = (TextView) convertView.findViewById(R.id.tv_msg_info);
			holder.tv_msg_count = (TextView) convertView.findViewById(R.id.tv_msg_count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		RequestEntity entity = mList.get(position);
		holder.tv_nickname.setText(entity.getUsername());
		// The default picture is set first so a recycled row never keeps the previous user's
		// avatar while, or instead of, the remote load.
		holder.iv_header.setImageResource(R.drawable.talk_head_default);
		if (!TextUtils.isEmpty(entity.getAvatar())) {
			RequestManager.getInstance().loadImage(entity.getAvatar(), holder.iv_header);
		}
		// The chat is kept under the other party's id, whichever side of the request I am.
		String other = FenraRaApplication.getUserInfo().getUser_id().equals(entity.getInviter())
				? entity.getInvitee() : entity.getInviter();
		EMConversation conversation = EMChatManager.getInstance().getConversation(
				CommonMethod.getEMChatUsername(other));
		List<EMMessage> messages = conversation.getAllMessages();
		String msgInfo = entity.getLastMessage();
		String time = entity.getTimeMillis();
		// With no local messages the row keeps the entity's lastMessage and timeMillis; otherwise
		// the last element of getAllMessages supplies both text and time.
		if (messages.size() > 0) {
			EMMessage last = messages.get(messages.size() - 1);
			msgInfo = ((TextMessageBody) last.getBody()).getMessage();
			time = String.valueOf(last.getMsgTime());
		}
		holder.tv_msg_info.setText(msgInfo);
		// An empty time leaves the label blank rather than passing it to formatDate; a chat time
		// arrives as getMsgTime written in decimal.
		holder.tv_time.setText(TextUtils.isEmpty(time) ? "" : CommonMethod.formatDate(time));
		int count = conversation.getUnreadMsgCount();
		// The badge hides at zero, and the text is still set so a recycled row shows the current
		// count once it becomes visible.
		holder.tv_msg_count.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		holder.tv_msg_count.setText(String.valueOf(count));
		return convertView;
	}

	public void clear() {
		mList.clear();
		notifyDataSetChanged();
	}

	public void addData(List<RequestEntity> list) {
		mList.addAll(list);
		notifyDataSetChanged();
	}

	public List<RequestEntity> getData() {
		return mList;
	}

	/**
	 * The five views of one item_friend row, looked up once per inflated view; AttentionAdapter
	 * reuses this class without tv_msg_count.
	 */
	static class Holder {
		public RoundedCornerImageView iv_header;
		public TextView tv_nickname;
		public TextView tv_time;
		public TextView tv_msg_info;
		public TextView tv_msg_count;
	}
}
