package com.fenrara.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.fenrara.BaseActivity;
import com.fenrara.R;
import com.fenrara.UmengConstant;
import com.fenrara.emoji.Emojicon;
import com.fenrara.emoji.EmojiconGridFragment;
import com.fenrara.emoji.EmojiconsFragment;
import com.fenrara.entity.From;
import com.fenrara.entityno.OtherProfileObj;
import com.fenrara.utils.CommonMethod;
import com.fenrara.utils.ParcelableUtils;
import com.fenrara.utils.T;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天: the chat with one user (extras user_id, which is also the chat name, and username): the
 * messages, and a text box with emoji that sends. The menu reports the user or opens the profile.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener,
		EmojiconGridFragment.OnEmojiconClickedListener {

	private static final int MENU_PROFILE = 0;
	private static final int MENU_REPORT = 1;
	private String userId;
	private String username;
	private EMConversation conversation;
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private ChatAdapter adapter;
	private ListView lv_chat;
	private EditText et_chat_input;
	private View ll_chat_emoji;
	private NewMessageBroadcastReceiver receiver = new NewMessageBroadcastReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userId = getIntent().getStringExtra("user_id");
		username = getIntent().getStringExtra("username");
		ActionBar actionBar = CommonMethod.getActionBar(this);
		actionBar.setTitle(username);
		actionBar.show();
		setContentView(R.layout.activity_chat);
		MobclickAgent.onEvent(this, UmengConstant.Chat_SplashScreen);
		lv_chat = (ListView) findViewById(R.id.lv_chat);
		et_chat_input = (EditText) findViewById(R.id.et_chat_input);
		ll_chat_emoji = findViewById(R.id.ll_chat_emoji);
		et_chat_input.setOnClickListener(this);
		findViewById(R.id.btn_chat_smiley).setOnClickListener(this);
		findViewById(R.id.btn_chat_send).setOnClickListener(this);
		conversation = EMChatManager.getInstance().getConversation(CommonMethod.getEMChatUsername(userId));
		adapter = new ChatAdapter();
		lv_chat.setAdapter(adapter);
		refresh();
	}

	/**
	 * Messages from this user are shown here and consumed, ahead of the lists (priority 5) and
	 * the home screen (priority 3).
	 */
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		intentFilter.setPriority(6);
		registerReceiver(receiver, intentFilter);
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	/**
	 * Shows the whole chat, read, with the newest message at the bottom.
	 */
	private void refresh() {
		conversation.markAllMessagesAsRead();
		messages.clear();
		messages.addAll(conversation.getAllMessages());
		adapter.notifyDataSetChanged();
		lv_chat.setSelection(messages.size() - 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_chat_smiley:
			MobclickAgent.onEvent(this, UmengConstant.Chat_Smiley_Button);
			if (ll_chat_emoji.getVisibility() == View.VISIBLE) {
				ll_chat_emoji.setVisibility(View.GONE);
			} else {
				CommonMethod.closeKeyboard(this);
				ll_chat_emoji.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.et_chat_input:
			ll_chat_emoji.setVisibility(View.GONE);
			break;
		case R.id.btn_chat_send:
			send();
			break;
		default:
			break;
		}
	}

	private void send() {
		String text = et_chat_input.getText().toString();
		if (TextUtils.isEmpty(text.trim())) {
			return;
		}
		MobclickAgent.onEvent(this, UmengConstant.Chat_Send_Button);
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		message.setReceipt(CommonMethod.getEMChatUsername(userId));
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						T.s("发送失败");
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		et_chat_input.setText("");
		refresh();
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		if (emojicon.getIcon() == R.drawable.del_btn_nor) {
			EmojiconsFragment.backspace(et_chat_input);
		} else {
			EmojiconsFragment.input(et_chat_input, emojicon);
		}
	}

	@Override
	public void onBackPressed() {
		if (ll_chat_emoji.getVisibility() == View.VISIBLE) {
			ll_chat_emoji.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_PROFILE, 0, "资料");
		MenuItem report = menu.add(0, MENU_REPORT, 1, "举报");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			report.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_PROFILE:
			// From a chat the profile's main button leads back here.
			OtherProfileObj otherProfileObj = new OtherProfileObj(From.Chating);
			otherProfileObj.setUser_id(userId);
			otherProfileObj.setUsername(username);
			Intent profileIntent = new Intent(this, OtherProfileActivity.class);
			profileIntent.putExtra("otherprofile_obj", ParcelableUtils.marshall(otherProfileObj));
			startActivity(profileIntent);
			return true;
		case MENU_REPORT:
			MobclickAgent.onEvent(this, UmengConstant.Chat_Report_Button);
			Intent reportIntent = new Intent(this, ReportActivity.class);
			reportIntent.putExtra("user_Id", userId);
			startActivity(reportIntent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (CommonMethod.getEMChatUsername(userId).equals(intent.getStringExtra("from"))) {
				refresh();
				abortBroadcast();
			}
		}
	}

	/**
	 * A row per message: its time, and the text on the left when received, on the right when sent.
	 */
	private class ChatAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.item_chat_message, null);
			}
			EMMessage message = messages.get(position);
			boolean send = message.direct == EMMessage.Direct.SEND;
			TextView tv_chat_left = (TextView) convertView.findViewById(R.id.tv_chat_left);
			TextView tv_chat_right = (TextView) convertView.findViewById(R.id.tv_chat_right);
			((TextView) convertView.findViewById(R.id.tv_chat_time)).setText(
					CommonMethod.formatDateForTalk(String.valueOf(message.getMsgTime())));
			tv_chat_left.setVisibility(send ? View.GONE : View.VISIBLE);
			tv_chat_right.setVisibility(send ? View.VISIBLE : View.GONE);
			(send ? tv_chat_right : tv_chat_left).setText(((TextMessageBody) message.getBody()).getMessage());
			return convertView;
		}
	}
}
