/*
 * Application singleton that sets up the map SDK, image loader, chat SDK, cache directory,
 * activity manager, preferences and location client, but only in the app's main process. Static
 * fields hold process-wide state: the application reference, the current user, the per-user SQLite
 * helper, the home activity and the latest notification mark. Several of them are built lazily
 * from the "current_id" preference. The chat notification callback turns admin messages into push
 * entities, records a NotifMark, stores talk messages and refreshes the home activity's badges. A
 * connection listener reopens HomeActivity when the server reports a login conflict.
 */
package com.fenrara;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.easemob.chat.ConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.fenrara.activity.HomeActivity;
import com.fenrara.dao.DbHelper;
import com.fenrara.dao.SqliteHelper;
import com.fenrara.dao.logic.RegionDBLogic;
import com.fenrara.entity.AppInfo;
import com.fenrara.entity.NotifMark;
import com.fenrara.entityno.Config;
import com.fenrara.entityno.NormalPushEntity;
import com.fenrara.entityno.TalkMessage;
import com.fenrara.entityno.UserInfo;
import com.fenrara.listener.MyLocationListener;
import com.fenrara.utils.BitmapCommonUtils;
import com.fenrara.utils.CommonMethod;
import com.fenrara.utils.EMChatPreferenceUtils;
import com.fenrara.utils.NotificationUtils;
import com.fenrara.utils.PreferencesUtils;
import com.fenrara.utils.PushUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class FenraRaApplication extends Application {
	private LocationClient mLocationClient;
	private MyLocationListener mMyLocationListener;
	/**
	 * Created lazily by getBaseHelper from "current_id"; setBaseHelper replaces it.
	 */
	private static SqliteHelper baseHelper = null;

	/**
	 * Returns null until HomeActivity has been set; every caller in this class checks for null
	 * first.
	 */
	public static HomeActivity getHomeActivity() {
		return homeActivity;
	}

	public static void setHomeActivity(HomeActivity homeActivity) {
		FenraRaApplication.homeActivity = homeActivity;
	}

	/**
	 * Cached by getTalkMsgDao and bound to tmBase, the SqliteHelper getBaseHelper returned when it
	 * was built; rebuilt when getBaseHelper returns another.
	 */
	@SuppressWarnings("rawtypes")
	private DbHelper tmHelper;
	private SqliteHelper tmBase;
	public IWXAPI iwxapi;
	private static String rootCacheDir;
	/**
	 * Assigned only inside the main-process branch of onCreate, so getContext returns null in
	 * other processes.
	 */
	private static FenraRaApplication applicationContext = null;
	private static PreferencesUtils preferencesUtils = null;
	private static MryAcitivityManager activityManager = null;
	private static UserInfo mUserInfo = null;
	public static Config config;
	private static HomeActivity homeActivity;
	/**
	 * Source and type of the most recent chat notification; each new message replaces it.
	 */
	private static NotifMark notifMark;

	@Override
	public void onCreate() {
		super.onCreate();
		AppInfo.init(this);
		// onCreate runs once in every process the app starts. Comparing the process name with the
		// package name keeps SDK and location setup to the main process.
		int pid = android.os.Process.myPid();
		String processName = getAppNameByPid(pid);
		if (AppInfo.getInstace().getPackageName().equals(processName)) {

			SDKInitializer.initialize(getApplicationContext());
			initConfig();
			// Must be set before initEMChat, which passes applicationContext to
			// EMChatPreferenceUtils and to the notification listeners.
			applicationContext = this;
			
			// The chat SDK is initialised here, before the cache directory, activity manager and
			// preferences are created below.
			initEMChat();
			
			File dir = BitmapCommonUtils.getDiskCacheDir(applicationContext,
					"cache-file");
			rootCacheDir = dir.getAbsolutePath();// 缓存目录
			activityManager = new MryAcitivityManager();
			preferencesUtils = new PreferencesUtils(getApplicationContext());
			// The region DB ships in assets; it is copied once, before the first location fix reads it.
			if (!preferencesUtils.getBoolean(RegionDBLogic.PREFERENCE_KEY, false)) {
				new RegionDBLogic(this).copyCityDB();
			}

			// initLocation has to run first, because getLocation uses mLocationClient.
			initLocation();// 初始化定位
			getLocation();
		}
	}

	private void initEMChat()
	{

		// The SDK must be initialised before getChatOptions and the listener registration below.
		EMChat.getInstance().init(this);
		/**
		 * debugMode == true 时为打开，sdk
		 * 会在log里输入调试信息
		 */
		EMChat.getInstance().setDebugMode(true); 
		EMChat.getInstance().setAutoLogin(true);
		
		EMChat.getInstance().setInitSingleProcess(true);
		// 设置sdk的设置类

		EMChatOptions chatOptions = EMChatManager.getInstance()
				.getChatOptions();
		chatOptions.setUseRoster(false);// 不使用花名册

		// Sound, vibration and speaker settings are read once from saved preferences, when the SDK
		// is initialised.
		chatOptions.setNotifyBySoundAndVibrate(EMChatPreferenceUtils
				.getInstance(applicationContext).getSettingMsgNotification());
		chatOptions.setNoticeBySound(EMChatPreferenceUtils.getInstance(
				applicationContext).getSettingMsgSound());
		chatOptions.setNoticedByVibrate(EMChatPreferenceUtils.getInstance(
				applicationContext).getSettingMsgVibrate());
		chatOptions.setUseSpeaker(EMChatPreferenceUtils.getInstance(
				applicationContext).getSettingMsgSpeaker());

		chatOptions.setOnNotificationClickListener(new OnNotificationClickListener() {

			@Override
			public Intent onNotificationClick(EMMessage message) {
				// Tapping a chat notification opens HomeActivity, with the sender's id in the
				// "user_id" extra.
				Intent intent = new Intent(applicationContext,
						HomeActivity.class);

				intent.putExtra("user_id", message.getFrom());
				if ("admin".equals(message.getFrom())) {
				}

				return intent;
			}
		});
		// MyConnectionListener handles conflicting logins by reopening HomeActivity.
		EMChatManager.getInstance().addConnectionListener(new MyConnectionListener());
		chatOptions.setNotifyText(new OnMessageNotifyListener() {

			@Override
			public String onNewMessageNotify(EMMessage message) {
				// 设置状态栏的消息提示，可以根据message的类型做相应提示
				String ticker = "收到1条新消息";

				// If any step below throws, or no type branch matches, the default ticker text is
				// returned.
				try {
					// Admin messages carry push data in attributes. The body is cast to
					// TextMessageBody, so a non-text body throws and is caught, which leaves the
					// default ticker.
					if ("admin".equals(message.getFrom())) {
						// The int attribute is turned into text, for example 101 becomes "101", so
						// it can be matched against the string cases below.
						String type = message.getIntAttribute("attribute_type")
								+ "";
						String nickname = message
								.getStringAttribute("attribute_username");
						TextMessageBody txtBody = (TextMessageBody) message
								.getBody();
						String content = txtBody.getMessage();
						String from = message
								.getStringAttribute("attribute_from");
						if (!TextUtils.isEmpty(nickname)
								&& !TextUtils.isEmpty(type)) {
							NormalPushEntity npe = new NormalPushEntity();
							npe.setType(type);
							npe.setNickname(nickname);
							npe.setFrom(from);
							npe.setContent(content);
							// The entity is saved before the type branches, so pushes of unknown
							// types are stored too.
							PushUtils.saveRequestEntity(npe);
							if ("1".equals(type)) {
								// Each setNotifMark call also clears all notifications already
								// shown.
								FenraRaApplication.setNotifMark(new NotifMark(
										"1", from));
								ticker = nickname + "邀请了你";
							} else if ("2".equals(type)) {
								FenraRaApplication.setNotifMark(new NotifMark(
										"2", from));
								ticker = nickname + "同意了你的请求";
							} else if ("3".equals(type)) {
								FenraRaApplication.setNotifMark(new NotifMark(
										"3", from));
								ticker = nickname + "放弃了你";
								// 获取此会话，将所有消息标记为已读
								EMConversation conversation = EMChatManager
										.getInstance().getConversation(
												npe.getFrom());
								// For type "3", the unread count of the conversation with the
								// sender is reset.
								conversation.resetUnsetMsgCount();

							} else if ("200".equals(type)) {
								FenraRaApplication.setNotifMark(new NotifMark(
										"200", from));
								ticker = npe.getNickname() + "关注了你";
								// Types "200", "101", "102" and "103" also store the talk message
								// and update the home screen's dots.
								talkPush(message);

							} else if ("101".equals(type)) {
								FenraRaApplication.setNotifMark(new NotifMark(
										"101", from));
								ticker = npe.getNickname() + "评论了你的动态";
								talkPush(message);

							} else if ("102".equals(type)) {
								FenraRaApplication.setNotifMark(new NotifMark(
										"102", from));
								ticker = npe.getNickname() + "赞了你";
								talkPush(message);

							} else if ("103".equals(type)) {
								FenraRaApplication.setNotifMark(new NotifMark(
										"103", from));
								ticker = npe.getNickname() + "回复了你";
								talkPush(message);

							} else {
								ticker = nickname + "发来新消息";
							}
						}
					} else {

						// Messages not from "admin" are marked with type "0" and the sender id,
						// and the home activity is asked to refresh its group list.
						FenraRaApplication.setNotifMark(new NotifMark("0",
								message.getFrom()));
						if(homeActivity != null)
						{
							homeActivity.setRefreshThreeGroup();
						}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return ticker;
			}

			@Override
			public String onLatestMessageNotify(EMMessage message,
					int fromUsersNum, int messageNum) {
				// Summary for several messages, e.g. 3 senders and 7 messages give "3个好友，发来了7条消息".
				return fromUsersNum + "个好友，发来了" + messageNum + "条消息";
			}

			@Override
			public String onSetNotificationTitle(EMMessage message) {
				return "收到新消息";
			}

			@Override
			public int onSetSmallIcon(EMMessage message) {
				return R.drawable.ic_launcher;
			}
		});
	}
	
	/**
	 * An inner, non-static class, so startActivity runs on the application instance.
	 */
	class MyConnectionListener implements ConnectionListener {
		 
		
	    @Override
	    public void onConnecting(String progress) {
	    }

	    @Override
	    public void onConnected() {
	    }

	    @Override
	    public void onDisConnected(String error) {
	        if(error!=null&&error.contains("conflict")){
	        	Intent intent = new Intent(applicationContext, HomeActivity.class);
	            // NEW_TASK is needed because the activity is started from the application context
	            // rather than from an activity.
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            intent.putExtra("conflict", true);
	            startActivity(intent);
	        }
	    }

	    @Override
	    public void onReConnected() {

	    }

	    @Override
	    public void onReConnecting() {

	    }
	}

	/**
	 * Converts the message into a TalkMessage and inserts it only if it is not already stored. It
	 * then counts the rows with status "0" and passes that count to the home activity's discover
	 * and talk dots. Nothing happens if the conversion returns null.
	 */
	private void talkPush(EMMessage message) throws EaseMobException,
			JSONException {
		TalkMessage talkMessage = CommonMethod.getTMFromEM(message);
		if (null != talkMessage) {
			DbHelper<TalkMessage> tmHelper = getTalkMsgDao();
			tmHelper.createIfNotExists(talkMessage);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("status", "0");
			List<TalkMessage> tms = tmHelper.queryForEq(map);
			// A final copy of the count, captured by the Runnable that runs on the UI thread.
			final int size = tms.size();
			if (null != homeActivity) {
				// The query runs on the calling thread; only the view updates are posted to the UI
				// thread.
				homeActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						homeActivity.showDiscoverRedDot(size);
						homeActivity.showTalkDot(size);
					}
				});
			}

		}
	}

	@SuppressWarnings("rawtypes")
	private DbHelper getTalkMsgDao() {
		// Reused for later talk pushes while the current user's helper stays the same.
		if (tmHelper == null || tmBase != getBaseHelper()) {
			tmBase = getBaseHelper();
			tmHelper = new DbHelper<TalkMessage>(tmBase,
					TalkMessage.class);
		}
		return tmHelper;
	}

	public static NotifMark getNotifMark() {
		return notifMark;
	}

	public static void setNotifMark(NotifMark notifMark) {
		// Clears every shown notification before the new mark is recorded.
		NotificationUtils.cancelAll(applicationContext);
		FenraRaApplication.notifMark = notifMark;
	}

	/**
	 * 根据pid返回进程名
	 */
	private String getAppNameByPid(int pID) {

		ActivityManager am = (ActivityManager) this
				.getSystemService(ACTIVITY_SERVICE);

		String processName = null;
		// Scans the running processes and returns the name of the first one whose pid matches. If
		// none matches, the result is null and onCreate's equals check fails.
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();

		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i
					.next());
			try {

				if (info.pid == pID) {
					processName = info.processName;

					return processName;

				}

			} catch (Exception e) {
			}
		}
		return processName;

	}

	/**
	 * ImageLoader初始化配置
	 */
	private void initConfig() {
		// 3 loader threads at priority NORM_PRIORITY - 2 (5 - 2 = 3), a memory cache of 1,500,000
		// bytes, one cached size per image, and MD5-hashed disk file names.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPoolSize(3) // 线程池内加载的数量
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCacheSize(1500000) // 1.5 Mb //缓存到内存的最大数据
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.build();
		// Must run before any screen uses the shared ImageLoader instance.
		ImageLoader.getInstance().init(configuration);

	}

	/**
	 * 初始化定位服务
	 */
	private void initLocation() {
		// The client asks for high accuracy with bd09ll coordinates, a timeout of 600,000 ms, a
		// scan interval of 3,600,000 ms (one hour), GPS off, and address and direction included.
		mLocationClient = new LocationClient(this);
		mMyLocationListener = new MyLocationListener();

		mLocationClient.registerLocationListener(mMyLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// 设置定位模式
		option.setCoorType("bd09ll");
		// 返回的定位结果是百度经纬度
		option.setTimeOut(10 * 60 * 1000);
		// 设置超时时间为10分钟
		option.setScanSpan(60 * 60 * 1000);// 设置1小时扫描一次
		// With GPS off, high-accuracy mode relies on the network-based sources.
		option.setOpenGps(false);
		// 不打开GPS
		option.setIsNeedAddress(true);
		// 返回的定位结果包含地址信息
		option.setNeedDeviceDirect(true);
		// 返回的定位结果包含手机机头的方向
		mLocationClient.setLocOption(option);
	}

	/**
	 * 获取定位
	 */
	public void getLocation() {
		// The client is started only if it is not already running; requestLocation then asks for a
		// new fix each time.
		if (mLocationClient != null && !mLocationClient.isStarted()) {
			mLocationClient.start();
		}
		mLocationClient.requestLocation();
	}

	/**
	 * 获取定位
	 */
	public void getLocation(MyLocationListener.LocationListener listener) {
		// The listener is added before the request, so it receives the next location result.
		mMyLocationListener.addListener(listener);
		if (mLocationClient != null && !mLocationClient.isStarted()) {
			mLocationClient.start();
		}
		mLocationClient.requestLocation();
	}

	/**
	 * Null until onCreate has run in the main process.
	 */
	public static String getRootCacheDir() {
		return rootCacheDir;
	}

	public static FenraRaApplication getContext() {

		return applicationContext;
	}

	/**
	 * Returns the same instance as getContext.
	 */
	public static FenraRaApplication getApplication() {
		return applicationContext;
	}

	/**
	 * Returns null while no "current_id" is saved; otherwise the helper is created once and kept.
	 */
	public static SqliteHelper getBaseHelper() {
		if (baseHelper == null) {
			String id = FenraRaApplication.getPreferencesUtils().getString(
					"current_id");
			if (!TextUtils.isEmpty(id)) {
				baseHelper = new SqliteHelper(id);
			}
		}
		return baseHelper;
	}

	public static void setBaseHelper(SqliteHelper baseHelper) {
		FenraRaApplication.baseHelper = baseHelper;
	}

	public static UserInfo getUserInfo() {

		// Loads the user lazily. It opens a helper on the current id's database, takes the first
		// row whose user_id equals that id and caches it. If nothing is found, the result is null.
		if (mUserInfo == null) {
			String id = FenraRaApplication.getPreferencesUtils().getString(
					"current_id");
			if (!TextUtils.isEmpty(id)) {
				DbHelper<UserInfo> cHelper = new DbHelper<UserInfo>(
						new SqliteHelper(id), UserInfo.class);
				List<UserInfo> list = cHelper.queryForEq("user_id", id);
				if (null != list && list.size() > 0) {
					UserInfo info=list.get(0);
					if (null!=info) {
						FenraRaApplication.setUserInfo(info);
						return info;
					}
				}
			}
		}
		return mUserInfo;
	}

	public static void setUserInfo(UserInfo info) {

		mUserInfo = info;
	}

	public static MryAcitivityManager getActivityManager() {
		return activityManager;
	}

	public static PreferencesUtils getPreferencesUtils() {
		// Builds the preferences helper on demand if it is requested before onCreate has created
		// it.
		if (preferencesUtils == null) {
			preferencesUtils = new PreferencesUtils(getApplication());
		}
		return preferencesUtils;
	}
	
    /**
     * 退出环信登录
     */
    public static void logoutEMChat() {
    	EMChatManager emChatManager =  EMChatManager.getInstance();
    	// Logs out only while connected, so there is no logout call when the session is already
    	// down.
    	if(null!=emChatManager && emChatManager.isConnected())
    	{
    		emChatManager.logout();
    	}
    }

}
