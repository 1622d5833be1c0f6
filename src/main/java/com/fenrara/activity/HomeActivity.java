/*
 * Runs the logged-in main screen: a four-page pager driven by bottom function buttons, an end-edge
 * drawer, and the chat session that feeds both. onCreate sets the header avatar, may check for an
 * app update, and logs into chat. Only after that login succeeds does it register the message
 * receivers and the connection listener. Pushes from "admin" are sorted by type into notices,
 * fragment refreshes and stored talk messages, while other senders refresh a friend row and the
 * unread badge. Refreshes not run at once are kept in two flags that onResume or selecting page 1
 * consume, and a login conflict ends in logout.
 */
package com.fenrara.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.chat.ConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.fenrara.FenraRaApplication;
import com.fenrara.R;
import com.fenrara.adapter.HomePagerAdapter;
import com.fenrara.customview.MyViewPager;
import com.fenrara.dao.DbHelper;
import com.fenrara.entity.NotifMark;
import com.fenrara.entityno.BaseResult;
import com.fenrara.entityno.NormalPushEntity;
import com.fenrara.entityno.SimpleUserInfo;
import com.fenrara.entityno.TalkMessage;
import com.fenrara.entityno.UpdateEntity;
import com.fenrara.entityno.UserInfo;
import com.fenrara.fragment.DiscoveryFragment;
import com.fenrara.fragment.FenraRaFragment;
import com.fenrara.fragment.MyFragment;
import com.fenrara.lib.BaseListSample;
import com.fenrara.lib.Item;
import com.fenrara.listener.GetPushUserInfoListener;
import com.fenrara.listener.OnListenerNoArg;
import com.fenrara.listener.ResponseListener;
import com.fenrara.logic.FriendLogic;
import com.fenrara.logic.FunctionButtonLogic;
import com.fenrara.logic.LoginLogic;
import com.fenrara.logic.ViewPagerScroller;
import com.fenrara.utils.CommonMethod;
import com.fenrara.utils.DialogUtils;
import com.fenrara.utils.EMChatUtils;
import com.fenrara.utils.ImageUtils;
import com.fenrara.utils.L;
import com.fenrara.utils.MsgCountUtils;
import com.fenrara.utils.NotificationUtils;
import com.fenrara.utils.PushUserInfoUtils;
import com.fenrara.utils.PushUtils;
import com.fenrara.viewpager.lib.UnderlinePageIndicator;
import com.fenrara.volley.RequestManager;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

import net.simonvt.menudrawer.Position;

import org.json.JSONException;

/**
 * The casts below depend on the adapter's page order: index 1 is a FenraRaFragment, 2 a
 * DiscoveryFragment and 3 a MyFragment.
 */
public class HomeActivity extends BaseListSample implements ActionBar.TabListener {

	/**
	 * Only saved to and restored from the instance-state bundle under STATE_CONTENT_TEXT; nothing
	 * else here reads it.
	 */
	private String mContentText;
	private UserInfo userInfo;
	private MyViewPager mPager;
	private HomePagerAdapter mAdapter;
	private FunctionButtonLogic buttonLogic;
	public static String FROM_TAG = "from_tag";
	/**
	 * When FROM_TAG carries this value, setHead shows the locally stored avatar file instead of
	 * loading the profile image.
	 */
	public static String REGISTER_TAG = "register_tag";
	private static final String STATE_CONTENT_TEXT = "HomeActivity";
	/**
	 * Pending-refresh flags: set by setRefreshOther and setRefreshThreeGroup, and cleared by
	 * refreshOtherAct and refreshThreeGroupAct right before they run the refresh.
	 */
	private boolean refreshOther = false;
	private boolean refreshThreeGroup = false;
	/**
	 * Copied from the launch intent in onCreate before setHead reads it.
	 */
	public static String from_tag;
	private ViewPager mViewPager;
	public static final String JUMP_TAG_STRING = "JUMP_TAG_STRING";
	public static final String ASYNC_LOGIN = "async_login";
	public static QQAuth mQQAuth;
	public static Tencent tencent;
	public static QQShare mQQShare = null;
	// 刷新好友用
	private NewMessageBroadcastReceiver msgReceiver;
	private AlertDialog.Builder conflictBuilder;
	/**
	 * Set once and never reset here, so onNewIntent shows the conflict dialog at most once per
	 * activity instance.
	 */
	private boolean isConflictDialogShow;
	/**
	 * Created lazily by getTalkMsgDao on first use.
	 */
	private DbHelper<TalkMessage> dbHelper;
	/**
	 * Set after the conflict dialog is shown; from then on onResume stops reporting activity
	 * resumption to the chat manager.
	 */
	private boolean isConflict = false;
	/**
	 * Built with the activity, so the same instance is added in initEMChat and removed in
	 * onDestroy.
	 */
	private MyConnectionListener connectionListener = new MyConnectionListener();

	@Override
	protected void onCreate(Bundle inState) {
		super.onCreate(inState);
		// Must come before setHead, which branches on from_tag.
		from_tag = getIntent().getStringExtra(FROM_TAG);
		setHead();
		ActionBar actionBar = CommonMethod.getActionBar(this);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.show();

		// The update request is made at most once for each day that isTodayUpdate reports as not
		// yet checked.
		if (!CommonMethod.isTodayUpdate()) {
			updateApp();
		}
		// 得到HomeActivity 的 instanse
		FenraRaApplication.setHomeActivity(HomeActivity.this);
		// 判断是否需要異步登陸
		if (getIntent().getBooleanExtra(ASYNC_LOGIN, false)) {
			CommonMethod.asyncLogin(HomeActivity.this);
		}
		// 關閉除HomeActivity所有的Activity
		FenraRaApplication.getActivityManager().killExceptItem(HomeActivity.this);
		if (inState != null) {
			mContentText = inState.getString(STATE_CONTENT_TEXT);
		}
		// The content view must be set before initView, which looks up the pager and indicator
		// views inside it.
		mMenuDrawer.setContentView(R.layout.other_simple_underlines);
		initView();
		// Read before loginEMChat, which dereferences userInfo without a null check.
		userInfo = FenraRaApplication.getUserInfo();
		loginEMChat();

		// 在没登陆情况下跳转
		fromUnknow(getIntent());
	}

	private void loginEMChat() {
		String username = "";
		String im_info = userInfo.getIm_info();
		// im_info 中的环信用户名位于第一个 "__" 之前、"_" 之后
		if (!TextUtils.isEmpty(im_info)) {
			// Example: im_info "ab_cd__ef" splits on "__" to "ab_cd", which splits on "_" to index
			// 1, "cd".
			username = im_info.split("__")[0].split("_")[1];
		} else {
			username = userInfo.getUser_id();
		}
		// On failure nothing is registered, so no chat broadcasts or conflict events are handled
		// for this session.
		EMChatUtils.loginEmChat(username, new OnListenerNoArg() {

			@Override
			public void OnSuccess() {
				// Group and conversation loading and receiver registration are posted to the main
				// thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						EMGroupManager.getInstance().loadAllGroups();
						EMChatManager.getInstance().loadAllConversations();
						initEMChat();
					}
				});
			}

			@Override
			public void OnFailure(String err) {
			}
		});
	}

	/**
	 * Registers the new-message and ack receivers at priority 3 and the offline receiver at
	 * default priority. Each receiver aborts its ordered broadcast, so lower-priority receivers
	 * never get it.
	 */
	private void initEMChat() {
		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		intentFilter.setPriority(3);
		registerReceiver(msgReceiver, intentFilter);
		IntentFilter ackMessageIntentFilter = new IntentFilter(EMChatManager.getInstance()
				.getAckMessageBroadcastAction());
		ackMessageIntentFilter.setPriority(3);
		registerReceiver(ackMessageReceiver, ackMessageIntentFilter);
		IntentFilter offlineMessageIntentFilter = new IntentFilter(EMChatManager.getInstance()
				.getOfflineMessageBroadcastAction());
		registerReceiver(offlineMessageReceiver, offlineMessageIntentFilter);

		EMChatManager.getInstance().addConnectionListener(connectionListener);
		// Called last, once every receiver and the connection listener are in place.
		EMChat.getInstance().setAppInited();
	}

	private void initView() {
		mAdapter = new HomePagerAdapter(getSupportFragmentManager());
		mPager = (MyViewPager) findViewById(R.id.pager);
		// Keeps up to four pages on each side alive, so the fragments fetched by index stay
		// attached.
		mPager.setOffscreenPageLimit(4);
		mPager.setAdapter(mAdapter);
		// Gives the replacement scroller a duration of 0.
		initViewPagerScroll(0);
		UnderlinePageIndicator indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mPager);
		indicator.setFades(false);
		// The four button ids map in order to pages 0 to 3.
		buttonLogic = new FunctionButtonLogic(this, indicator,
				new int[] { R.id.view_function_marriage, R.id.view_function_fenrara,
						R.id.view_function_dynamic, R.id.view_function_my });
		buttonLogic.setOnPageChangeListener(new FunctionButtonLogic.OnPageChangeListener() {

			@Override
			public void onPageSelected(int positon) {
				buttonLogic.setCurrentItem(positon);
				switch (positon) {
				case 0:
					MobclickAgent.onEvent(HomeActivity.this, "Tab_Marriage_list");
					break;
				case 1:
					// Selecting page 1 runs any refresh that was deferred while that page was not
					// shown.
					refreshOtherAct();
					refreshThreeGroupAct();
					MobclickAgent.onEvent(HomeActivity.this, "Tab_FenraRa_list");
					break;
				case 2:
					MobclickAgent.onEvent(HomeActivity.this, "Tab_Talk_list");
					break;
				case 3:
					MobclickAgent.onEvent(HomeActivity.this, "Tab_Talk_list");
					break;
				default:
					break;
				}
			}
		});
		buttonLogic.setCurrentItem(0);
	}

	/**
	 * 設置ViewPager的滾動速度
	 */
	private void initViewPagerScroll(int duration) {
		try {
			// 通过反射替换ViewPager私有的mScroller
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			// 设置私有的权限可以访问
			mScroller.setAccessible(true);
			ViewPagerScroller scroller = new ViewPagerScroller(HomeActivity.this);
			mScroller.set(mPager, scroller);
			// The duration is set after assignment; the pager holds the same scroller object, so
			// it still takes effect.
			scroller.setmDuration(duration);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * After registration, the avatar is decoded from the local path stored under "avatar", and a
	 * null or empty path leaves the image unchanged. Otherwise it loads the profile URL, or shows
	 * the default male head when no user is stored.
	 */
	private void setHead() {
		if (REGISTER_TAG.equals(from_tag)) {
			String avatarNativeUri = FenraRaApplication.getPreferencesUtils().getString("avatar");
			if (avatarNativeUri != null && !avatarNativeUri.equals("")) {
				iv_avatar.setImageBitmap(ImageUtils.decodeSampledBitmapFromFile(
						avatarNativeUri));
			}
		} else {
			if (FenraRaApplication.getUserInfo() != null) {
				RequestManager.getInstance().loadImage(
						FenraRaApplication.getUserInfo().getAvatar(), iv_avatar);
			} else {
				iv_avatar.setImageResource(R.drawable.login_default_head_male);
			}
		}
	}

	@Override
	protected void onMenuItemClicked(Item item) {

	}

	/** The drawer's rows have the My tab's ids and lead where that tab's rows do. */
	@Override
	public void onClick(View view) {
		mMenuDrawer.closeMenu();
		((MyFragment) mAdapter.getFragment(3)).onClick(view);
	}

	@Override
	protected int getDragMode() {

		// Drag mode 0 and the END position are the values BaseListSample uses to set up the
		// drawer.
		return 0;
	}

	@Override
	protected Position getDrawerPosition() {

		return Position.END;
	}

	@Override
	protected void onSaveInstanceState(@SuppressWarnings("NullableProblems") Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(STATE_CONTENT_TEXT, mContentText);
	}

	/**
	 * Returns true without inflating anything, so the options menu has no items.
	 */
	@Override
	public boolean onCreateOptionsMenu(@SuppressWarnings("NullableProblems") Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(@SuppressWarnings("NullableProblems") MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		// The home button is consumed with no action, matching the disabled home-as-up set in
		// onCreate.
		case android.R.id.home:
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction arg1) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction arg1) {
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
	}

	/**
	 * Flags the message as acknowledged when both the sender's conversation and the message id are
	 * found. The broadcast is aborted either way.
	 */
	private BroadcastReceiver ackMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String msgid = intent.getStringExtra("msgid");
			String from = intent.getStringExtra("from");
			EMConversation conversation = EMChatManager.getInstance().getConversation(from);
			if (conversation != null) {
				// 把message设为已读
				EMMessage msg = conversation.getMessage(msgid);

				if (msg != null) {
					msg.isAcked = true;
				}
			}
			abortBroadcast();
		}
	};
	
	/**
	 * Offline messages only refresh the three groups on the FenraRa tab and then consume the
	 * broadcast.
	 */
	private BroadcastReceiver offlineMessageReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// 刷新三个分组下的人
			FenraRaFragment fragment = (FenraRaFragment) mAdapter.getFragment(1);
			fragment.refreshThreeGroup();
			abortBroadcast();
		}
	};

	/**
	 * Handles each new chat message in two passes for "admin" pushes and one pass for ordinary
	 * senders, then always aborts the broadcast.
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String msgId = intent.getStringExtra("msgid");
			// 收到这个广播的时候，message已经在db和内存里了，可以通过id获取mesage对象
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			try {
				if ("admin".equals(message.getFrom())) {
					NormalPushEntity pushEntity = PushUtils.handleNormalPush(message);
					boolean refreshed = false;
					// Types 1 to 3 are acted on only in the foreground. Type 1 refreshes the other
					// list, while types 2 and 3 refresh the three groups and the badge and count
					// as refreshed.
					if (!CommonMethod.isBackground()) {
						FenraRaFragment fragment = (FenraRaFragment) mAdapter.getFragment(1);
						if (pushEntity != null) {
							String type = pushEntity.getType();
							if ("1".equals(type)) {
								FenraRaApplication.setNotifMark(new NotifMark("1", pushEntity
										.getFrom()));
								NotificationUtils.noticeNormal(HomeActivity.this,
										pushEntity.getNickname() + "\u9080\u8bf7\u4e86\u4f60");
								fragment.refreshOther();
							} else if ("2".equals(type)) {
								FenraRaApplication.setNotifMark(new NotifMark("2", pushEntity
										.getFrom()));
								NotificationUtils.noticeNormal(HomeActivity.this,
										pushEntity.getNickname() + "\u540c\u610f\u4e86\u4f60\u7684\u8bf7\u6c42");
								fragment.refreshThreeGroup();
								refreshNoreadMsgCount();
								refreshed = true;
							} else if ("3".equals(type)) {
								FenraRaApplication.setNotifMark(new NotifMark("3", pushEntity
										.getFrom()));
								NotificationUtils.noticeNormal(HomeActivity.this,
										pushEntity.getNickname() + "\u653e\u5f03\u4e86\u4f60");
								EMConversation conversation = EMChatManager.getInstance()
										.getConversation(
												CommonMethod.getEMChatUsername(pushEntity.getFrom()));
								// A type 3 push clears the unread count of the conversation with
								// that sender before the groups and badge are refreshed.
								conversation.resetUnsetMsgCount();
								fragment.refreshThreeGroup();
								refreshNoreadMsgCount();
								refreshed = true;
								//刷新被放弃的数字
								fragment.updateAbandonedMsgCount();
							}
						}
					}
					// Runs in foreground and background alike. Types 101, 102, 103 and 4 are
					// stored as talk messages, and type 200 and any other type store nothing.
					if (pushEntity != null) {
						String type = pushEntity.getType();
						if (!"200".equals(type)) {
							if ("101".equals(type)) {
								talkPush(message, pushEntity, "\u8bc4\u8bba\u4e86\u4f60\u7684\u52a8\u6001");
							} else if ("102".equals(type)) {
								talkPush(message, pushEntity, "\u8d5e\u4e86\u4f60");
							} else if ("103".equals(type)) {
								talkPush(message, pushEntity, "\u56de\u590d\u4e86\u4f60");
							} else if("4".equals(type)){
								talkPush(message, pushEntity, "\u62d2\u7edd\u4e86\u4f60\u7684\u8bf7\u6c42");
							}
						}
					}
					// Example: a type "1" push in the foreground runs refreshOther now but leaves
					// refreshed false. Both flags are then set, so the next resume or selection of
					// page 1 refreshes again.
					if (!refreshed) {
						setRefreshThreeGroup();
						setRefreshOther();
					}
				} else {
					if (EMMessage.Type.TXT == message.getType()) {
						TextMessageBody body = (TextMessageBody) message.getBody();
						body.getMessage();
					} else if (EMMessage.Type.VOICE == message.getType() || EMMessage.Type.IMAGE == message.getType()
							|| EMMessage.Type.VIDEO == message.getType() || EMMessage.Type.FILE == message.getType()) {
					}
					// An ordinary sender's message marks a notice of type "0" for that sender and
					// refreshes only that friend's row and the unread badge.
					FenraRaApplication.setNotifMark(new NotifMark("0", message.getFrom()));
					FenraRaFragment fragment = (FenraRaFragment) mAdapter.getFragment(1);
					fragment.refreshFriend(message.getFrom());
					refreshNoreadMsgCount();
				}
			} catch (Exception e) {
				// Any exception during handling is printed; the broadcast is still aborted below.
				e.printStackTrace();
			}
			abortBroadcast();
		}

		/**
		 * Exceptions propagate to onReceive's catch. After storing the message, the dot count is
		 * the number of stored rows with status "0". Example: two such rows plus this one give 3
		 * on both the button dot and the discovery fragment.
		 */
		private void talkPush(EMMessage message, NormalPushEntity pushEntity, String extra)
				throws EaseMobException, JSONException {
			TalkMessage talkMessage = CommonMethod.getTMFromEM(message);
			if (talkMessage != null) {
				DbHelper<TalkMessage> dbHelper = getTalkMsgDao();
				dbHelper.createIfNotExists(talkMessage);
				HashMap<String, Object> conditionMap = new HashMap<String, Object>();
				conditionMap.put("status", "0");
				List<TalkMessage> tms = dbHelper.queryForEq(conditionMap);
				showDiscoverRedDot(tms.size());
				DiscoveryFragment fragment = (DiscoveryFragment) mAdapter.getFragment(2);
				fragment.showTalkDot(tms.size());
			}
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Consumes the deferred refreshes that pushes received while paused or in the background
		// left behind.
		refreshThreeGroupAct();
		refreshOtherAct();
		if(!isConflict){
			// Skipped once a conflict was shown, since the chat account has been logged out by
			// then.
			EMChatManager.getInstance().activityResumed();
		}
		refreshNoreadMsgCount();
	}

	private void refreshOtherAct() {
		// The flag is cleared before the refresh, so a request set once runs once.
		if (refreshOther) {
			refreshOther = false;
			FenraRaFragment fragment = (FenraRaFragment) mAdapter.getFragment(1);
			fragment.refreshOther();
		}
	}

	private void refreshThreeGroupAct() {
		if (refreshThreeGroup) {
			refreshThreeGroup = false;
			FenraRaFragment fragment = (FenraRaFragment) mAdapter.getFragment(1);
			fragment.refreshThreeGroup();
		}
	}

	/**
	 * Any parse result with status true shows the update dialog with the server's URL and text.
	 * Failure and network-error callbacks do nothing, and errors while building the request are
	 * printed.
	 */
	private void updateApp() {
		try {
			RequestManager.getInstance().addRequest(
					LoginLogic.update(HomeActivity.this, new ResponseListener() {

						@Override
						public void onSuccess(String url, String response) {
							UpdateEntity updateEntity = new Gson().fromJson(response,
									UpdateEntity.class);
							if (updateEntity != null && updateEntity.status) {
								DialogUtils.showUpdateDialog(HomeActivity.this, "\u5347\u7ea7",
										updateEntity.update.url, updateEntity.update.text, null,
										null);
							}
						}

						@Override
						public void onFailure(String url, BaseResult response) {
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
						}
					}), HomeActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Example: after one conflict dialog, a second conflict intent fails this test and is
		// passed to fromUnknow instead.
		if (intent.getBooleanExtra("conflict", false) && !isConflictDialogShow) {
			showConflictDialog();
		} else {
			fromUnknow(intent);
		}
	}
	
	/**
	 * 显示帐号在别处登录dialog
	 */
	private void showConflictDialog() {
		isConflictDialogShow = true;
		FenraRaApplication.logoutEMChat();
		// show conflict dialog
		if (!isFinishing()) {
			try {
				if (conflictBuilder == null)
					conflictBuilder = new AlertDialog.Builder(this);
				conflictBuilder.setTitle("\u4e0b\u7ebf\u901a\u77e5");
				conflictBuilder.setMessage(R.string.connect_conflict);
				conflictBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								conflictBuilder = null;
								logout();
							}
						});
				// Not cancelable, so the OK button, which runs logout, is the only way out.
				conflictBuilder.setCancelable(false);
				conflictBuilder.create().show();
				isConflict = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Order matters. The user row is removed before the base helper is set to null, and the user's
	 * source is read before the user info is set to null.
	 */
	private void logout(){
		FenraRaApplication.logoutEMChat();
		MobclickAgent.onEvent(this, "Setting_Exit_Confirm");
		DbHelper<UserInfo> dbHelper = new DbHelper<UserInfo>(FenraRaApplication.getBaseHelper(),
				UserInfo.class);
		dbHelper.remove(FenraRaApplication.getUserInfo());
		// 同时将baseHelper设为null
		FenraRaApplication.setBaseHelper(null);
		FenraRaApplication.getPreferencesUtils().remove("current_password");
		FenraRaApplication.getPreferencesUtils().remove("current_id");
		FenraRaApplication.getPreferencesUtils().remove("Cookie");
		MsgCountUtils.clear();
		// Source "MM" goes to LoginTwoActivity and every other source to WelcomeActivity. The new
		// activity starts before killAllActivity and finish.
		if ("MM".equals(FenraRaApplication.getUserInfo().getSource())) {
			Intent intent = new Intent(HomeActivity.this, LoginTwoActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(HomeActivity.this, WelcomeActivity.class);
			startActivity(intent);
		}
		FenraRaApplication.setUserInfo(null);
		// 關閉所有的Activity
		FenraRaApplication.getActivityManager().killAllActivity();
		HomeActivity.this.finish();
	}

	/**
	 * 连接监听listener
	 * 
	 */
	private class MyConnectionListener implements ConnectionListener {

		@Override
		public void onConnected() {
			L.d("---\tonConnected");
		}

		@Override
		public void onDisConnected(String errorString) {
			if (errorString != null && errorString.contains("conflict")) {
				showConflictDialog();
			} else {
				L.d("---\tonDisConnected unknow err");
			}
		}

		@Override
		public void onReConnected() {
			L.d("---\tonReConnected");
		}

		@Override
		public void onReConnecting() {
			L.d("---\tonReConnecting");
		}

		@Override
		public void onConnecting(String progress) {
			L.d("---\tonConnecting");

		}

	}

	/**
	 * Public so other screens can request a refresh that runs on the next resume or selection of
	 * page 1.
	 */
	public void setRefreshOther() {
		refreshOther = true;
	}

	public void setRefreshThreeGroup() {
		refreshThreeGroup = true;
	}

	/**
	 * Drops a pending three-group refresh without running it.
	 */
	public void cancleRefreshThreeGroup() {
		refreshThreeGroup = false;
	}

	public int getCurrentItem() {
		// Returns -1 before initView has created the pager.
		return mPager == null ? -1 : mPager.getCurrentItem();
	}

	/**
	 * Opens talk detail only when the message converts to a TalkMessage with a non-empty talk id;
	 * conversion errors are printed.
	 */
	private void toTalkDetail(EMMessage lastMessage) {
		try {
			TalkMessage talkMessage = CommonMethod.getTMFromEM(lastMessage);
			if (talkMessage != null && !TextUtils.isEmpty(talkMessage.getTalk_id())) {
				Intent tdIntent = new Intent(HomeActivity.this, TalkDetailActivity.class);
				tdIntent.putExtra("talk_id", talkMessage.getTalk_id());
				startActivity(tdIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void toBeAbandonedActivity() {
		startActivity(new Intent(HomeActivity.this, BeAbandonedActivity.class));
	}

	private void toMyAttentionActivity() {
		startActivity(new Intent(HomeActivity.this, MyAttentionActivity.class));
	}

	private void toRequestActivity() {
		startActivity(new Intent(HomeActivity.this, RequestActivity.class));
	}

	/**
	 * Handles a launch carrying "user_id". For "admin", it reads the last admin message's
	 * attributes and routes by type. Any other id opens ChatActivity once the sender's info
	 * arrives. Only EaseMobException is caught here.
	 */
	private void fromUnknow(Intent intent) {
		try {
			if (intent != null && intent.hasExtra("user_id")) {
				final String user_id = intent.getStringExtra("user_id");
					if ("admin".equals(user_id)) {
						EMConversation conversation = EMChatManager.getInstance().getConversation(
								CommonMethod.getEMChatUsername(user_id));
						EMMessage lastMessage = conversation.getLastMessage();
						if (lastMessage == null) {
							return;
						}
						String from = lastMessage.getStringAttribute("attribute_from");
						// The int attribute is turned into a string, so type is never empty.
						// Example: attribute_type 3 gives "3".
						String type = lastMessage.getIntAttribute("attribute_type") + "";
						if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(from)) {
							// Types 1 to 3 select page 1 and refresh it. With a network, type 1
							// also clears the new-request count and opens RequestActivity, and
							// type 3 clears the abandoned count and opens BeAbandonedActivity.
							// Type 2 only switches the page.
							if ("1".equals(type) || "2".equals(type) || "3".equals(type)) {
								buttonLogic.setCurrentItem(1);
								FenraRaFragment fragment = (FenraRaFragment) mAdapter
										.getFragment(1);
								if (fragment != null) {
									fragment.refreshThreeGroup();
									fragment.refreshOther();
								}
								if ("1".equals(type)) {
									if (CommonMethod.isNet(HomeActivity.this)) {
										MsgCountUtils.remove("count_new_request");
										toRequestActivity();
									}
								} else if ("3".equals(type)) {
									if (CommonMethod.isNet(HomeActivity.this)) {
										MsgCountUtils.remove("count_be_abandoned");
										toBeAbandonedActivity();
									}
								}
							} else if ("101".equals(type)) {
								if (CommonMethod.isNet(HomeActivity.this)) {
									toTalkDetail(lastMessage);
								}
							} else if ("103".equals(type)) {
								if (CommonMethod.isNet(HomeActivity.this)) {
									toTalkDetail(lastMessage);
								}
							} else if ("102".equals(type)) {
								if (CommonMethod.isNet(HomeActivity.this)) {
									toTalkDetail(lastMessage);
								}
							} else if ("200".equals(type)) {
								if (CommonMethod.isNet(HomeActivity.this)) {
									toMyAttentionActivity();
								}
							}
						}
					} else {
						// The chat opens with the id and the fetched username, and the page switch
						// is posted to the main thread.
						PushUserInfoUtils.getSimpleUserInfo(user_id, new GetPushUserInfoListener() {

							@Override
							public void onGet(SimpleUserInfo userInfo) {
								Intent chatIntent = new Intent(HomeActivity.this,
										ChatActivity.class);
								chatIntent.putExtra("user_id", user_id);
								chatIntent.putExtra("username", userInfo.getUsername());
								startActivity(chatIntent);
								// A cached sender is answered on a worker thread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										buttonLogic.setCurrentItem(1);
									}
								});
							}
						});
					}
			}
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each receiver is unregistered in its own try, so one that was never registered, for
		// example after a failed chat login, cannot skip the rest.
		try {
			if (msgReceiver != null) {
				unregisterReceiver(msgReceiver);
				msgReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (ackMessageReceiver != null) {
				unregisterReceiver(ackMessageReceiver);
				ackMessageReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (offlineMessageReceiver != null) {
				unregisterReceiver(offlineMessageReceiver);
				offlineMessageReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The listener is removed and the application's home reference is cleared, so no later
		// callbacks reach this activity.
		EMChatManager.getInstance().removeConnectionListener(connectionListener);
		FenraRaApplication.setHomeActivity(null);
	}

	/**
	 * Bound to whatever base helper the application holds at first call.
	 */
	private DbHelper getTalkMsgDao() {
		if (dbHelper == null) {
			dbHelper = new DbHelper<TalkMessage>(FenraRaApplication.getBaseHelper(),
					TalkMessage.class);
		}
		return dbHelper;
	}

	/**
	 * Shows the friend unread count from FriendLogic on button 1.
	 */
	public void refreshNoreadMsgCount() {
		int noreadCount = FriendLogic.getNoreadCount();
		buttonLogic.setMsgCount(1, noreadCount);
	}

	public void showDiscoverRedDot(int message_num) {
		// The dot on button 2 shows the count as text.
		buttonLogic.showDot(2, message_num + "");
	}

	/**
	 * Does nothing when the adapter has not been built or page 2 is not a DiscoveryFragment.
	 */
	public void showTalkDot(int num) {
		if (mAdapter != null) {
			Fragment fragment = mAdapter.getFragment(2);
			if (DiscoveryFragment.class.isInstance(fragment)) {
				DiscoveryFragment f = (DiscoveryFragment) fragment;
				f.showTalkDot(num);
			}
		}
	}

	public void goneDiscoverRedDot() {
		// Hides the dot on button 2.
		buttonLogic.goneDot(2);
	}
}
