/*
 * Stand-in for the Easemob chat SDK's EMChatManager (the vendor chat service is not available
 * here). It does the work through the replacement server with the chat protocol of
 * README.md (/im/register, /im/login, /im/logout, /im/send, /im/poll) and keeps the
 * conversations, kept per user in the app's preferences so that they outlive a restart. While
 * logged in a worker thread polls for new messages; each one is added to its conversation and
 * sent to the app as an ordered broadcast. When the app is in the background, or no receiver
 * aborts it, a notification is posted through the EMChatOptions listeners.
 */
package com.easemob.chat;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

public class EMChatManager {
	private static final String NEW_MESSAGE = "com.easemob.chat.NEW_MESSAGE";
	private static final String ACK_MESSAGE = "com.easemob.chat.ACK_MESSAGE";
	private static final String OFFLINE_MESSAGE = "com.easemob.chat.OFFLINE_MESSAGE";
	private static final String NOTIFY = "com.easemob.chat.NOTIFY";
	private static EMChatManager instance = new EMChatManager();

	private Context context;
	private EMChatOptions options = new EMChatOptions();
	private List<ConnectionListener> listeners = new ArrayList<>();
	private Map<String, EMConversation> conversations = new HashMap<>();
	private Map<String, EMMessage> messages = new HashMap<>();
	private volatile String session;
	private String user;
	private Handler main = new Handler(Looper.getMainLooper());
	private List<Intent> pending = new ArrayList<>();
	// Messages notified, and their senders, since an activity was last resumed.
	private int notified;
	private Set<String> notifiedFrom = new HashSet<>();

	public static EMChatManager getInstance() {
		return instance;
	}

	/** A (re)start of the app: nothing of an earlier run but the stored conversations of the last user. */
	void init(Context c) {
		context = c.getApplicationContext();
		listeners.clear();
		session = null;
		conversations.clear();
		messages.clear();
		user = context.getSharedPreferences("emchat", 0).getString("user", null);
		IntentFilter filter = new IntentFilter(NEW_MESSAGE);
		filter.setPriority(IntentFilter.SYSTEM_LOW_PRIORITY);
		context.registerReceiver(new Notifier(), filter);
		context.registerReceiver(new Notifier(), new IntentFilter(NOTIFY));
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public void addConnectionListener(ConnectionListener listener) {
		listeners.add(listener);
	}

	public void removeConnectionListener(ConnectionListener listener) {
		listeners.remove(listener);
	}

	public synchronized EMConversation getConversation(String username) {
		EMConversation c = conversations.get(username);
		if (c == null) {
			c = new EMConversation(username);
			conversations.put(username, c);
			try {
				JSONObject o = new JSONObject(store().getString(username, "{}"));
				c.unread = o.optInt("unread");
				JSONArray a = o.optJSONArray("messages");
				for (int i = 0; a != null && i < a.length(); i++) {
					EMMessage m = read(a.getJSONObject(i));
					c.messages.add(m);
					messages.put(m.msgId, m);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return c;
	}

	private SharedPreferences store() {
		return context.getSharedPreferences("emchat_" + user, 0);
	}

	/** Stores the conversation's messages and unread count. */
	synchronized void save(EMConversation c) {
		try {
			JSONArray a = new JSONArray();
			for (EMMessage m : c.messages) {
				a.put(new JSONObject().put("msgid", m.msgId).put("from", m.from).put("to", m.to).put("type", m.type.name())
						.put("body", ((TextMessageBody) m.body).getMessage()).put("time", m.msgTime).put("attrs", m.attributes)
						.put("send", m.direct == EMMessage.Direct.SEND));
			}
			store().edit().putString(c.name, new JSONObject().put("unread", c.unread).put("messages", a).toString()).apply();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** A message as the server hands it out (or as save stored it). */
	private static EMMessage read(JSONObject j) throws JSONException {
		EMMessage m = new EMMessage(EMMessage.Type.valueOf(j.optString("type", "txt").toUpperCase()));
		m.direct = j.optBoolean("send") ? EMMessage.Direct.SEND : EMMessage.Direct.RECEIVE;
		m.msgId = j.getString("msgid");
		m.from = j.getString("from");
		m.to = j.optString("to");
		m.msgTime = j.optLong("time");
		m.body = new TextMessageBody(j.optString("body"));
		if (j.optJSONObject("attrs") != null) {
			m.attributes = j.getJSONObject("attrs");
		}
		return m;
	}

	/** As the app tells it: the top activity of the running task is not the app's. */
	private boolean background() {
		List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
		return tasks.isEmpty() || !context.getPackageName().equals(tasks.get(0).topActivity.getPackageName());
	}

	public synchronized EMMessage getMessage(String msgId) {
		return messages.get(msgId);
	}

	private synchronized void add(String username, EMMessage m) {
		getConversation(username).messages.add(m);
		messages.put(m.msgId, m);
		save(getConversation(username));
	}

	public String getNewMessageBroadcastAction() {
		return NEW_MESSAGE;
	}

	public String getAckMessageBroadcastAction() {
		return ACK_MESSAGE;
	}

	public String getOfflineMessageBroadcastAction() {
		return OFFLINE_MESSAGE;
	}

	public void activityResumed() {
		notified = 0;
		notifiedFrom.clear();
	}

	public void loadAllConversations() {
	}

	public boolean isConnected() {
		return session != null;
	}

	public void createAccountOnServer(String username, String password) throws EaseMobException {
		JSONObject o;
		try {
			o = post("register", "username", username, "password", password);
		} catch (Exception e) {
			throw new EaseMobException(e.toString());
		}
		if (!o.optBoolean("ok")) {
			throw new EaseMobException(o.optString("error"));
		}
	}

	/** Logs in on a worker thread, reports to the callback, then polls on that thread. */
	public void login(final String username, final String password, final EMCallBack callback) {
		new Thread() {
			@Override
			public void run() {
				String s;
				try {
					JSONObject o = post("login", "username", username, "password", password);
					if (!o.optBoolean("ok")) {
						callback.onError(-1, o.optString("error"));
						return;
					}
					s = o.getString("session");
				} catch (Exception e) {
					callback.onError(-1, e.toString());
					return;
				}
				synchronized (EMChatManager.this) {
					if (!username.equals(user)) {
						conversations.clear();
						messages.clear();
						context.getSharedPreferences("emchat", 0).edit().putString("user", username).apply();
					}
					user = username;
					session = s;
				}
				callback.onSuccess();
				poll(s);
			}
		}.start();
	}

	public void logout() {
		final String s = session;
		session = null;
		// The session's broadcasts not yet sent go with it.
		main.removeCallbacks(sender);
		pending.clear();
		if (s == null) return;
		new Thread() {
			@Override
			public void run() {
				try {
					post("logout", "session", s);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** Adds the message to the receiver's conversation and posts it to the server on a worker thread. */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		final String s = session;
		message.from = user;
		add(message.to, message);
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject o = post("send", "session", s, "to", message.to, "msgid", message.msgId, "type", "txt",
							"body", ((TextMessageBody) message.body).getMessage(), "attrs", message.attributes.toString());
					if (!o.optBoolean("ok")) {
						callback.onError(-1, o.optString("error"));
						return;
					}
				} catch (Exception e) {
					callback.onError(-1, e.toString());
					return;
				}
				callback.onSuccess();
				// The server took the message: tell the app it is acknowledged.
				broadcast(ACK_MESSAGE, message.msgId, message.to);
			}
		}.start();
	}

	private void poll(final String s) {
		boolean first = true;
		while (s.equals(session)) {
			try {
				Thread.sleep(500);
				JSONObject o = post("poll", "session", s);
				if (!o.optBoolean("ok")) {
					final String error = o.optString("error");
					if (s.equals(session)) {
						session = null;
						main.post(new Runnable() {
							@Override
							public void run() {
								for (ConnectionListener l : listeners) {
									l.onDisConnected(error);
								}
							}
						});
					}
					return;
				}
				JSONArray a = o.getJSONArray("messages");
				for (int i = 0; i < a.length(); i++) {
					JSONObject j = a.getJSONObject(i);
					final EMMessage m = read(j);
					// Added on the main thread, like the broadcast that follows it.
					main.post(new Runnable() {
						@Override
						public void run() {
							getConversation(m.from).unread++;
							add(m.from, m);
						}
					});
					broadcast(NEW_MESSAGE, m.msgId, m.from);
				}
				// Messages waiting at login are the offline ones.
				if (first && a.length() > 0) {
					broadcast(OFFLINE_MESSAGE, null, null);
				}
				first = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Queues an ordered broadcast inside the app. They are sent from the main thread one at a
	 * time, each after the first receiver has had the one before.
	 */
	private void broadcast(String action, String msgId, String from) {
		final Intent intent = new Intent(action).setPackage(context.getPackageName());
		intent.putExtra("msgid", msgId);
		intent.putExtra("from", from);
		main.post(new Runnable() {
			@Override
			public void run() {
				// A worker that finished after logout: its broadcast goes with the session.
				if (session == null) return;
				pending.add(intent);
				if (pending.size() == 1) {
					main.post(sender);
				}
			}
		});
	}

	private Runnable sender = new Runnable() {
		@Override
		public void run() {
			Intent intent = pending.remove(0);
			context.sendOrderedBroadcast(intent, null);
			// In the background the notifier has a new message too, once the receivers have had it.
			if (NEW_MESSAGE.equals(intent.getAction()) && background()) {
				context.sendOrderedBroadcast(new Intent(NOTIFY).setPackage(context.getPackageName()).putExtras(intent), null);
			}
			if (!pending.isEmpty()) {
				main.post(this);
			}
		}
	};

	/** A new message that no receiver took in the foreground, or any in the background. */
	private class Notifier extends BroadcastReceiver {
		@Override
		public void onReceive(Context c, Intent intent) {
			if (NOTIFY.equals(intent.getAction()) || !background()) {
				showNotification(getMessage(intent.getStringExtra("msgid")));
			}
		}
	}

	/** Posts the notification for a new message. */
	private void showNotification(EMMessage m) {
		OnMessageNotifyListener l = options.notifyListener;
		notified++;
		notifiedFrom.add(m.from);
		String ticker = l.onNewMessageNotify(m);
		PendingIntent pi = PendingIntent.getActivity(context, 0, options.clickListener.onNotificationClick(m),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder b = new NotificationCompat.Builder(context)
				.setSmallIcon(l.onSetSmallIcon(m))
				.setContentTitle(l.onSetNotificationTitle(m))
				.setTicker(ticker)
				.setContentText(l.onLatestMessageNotify(m, notifiedFrom.size(), notified))
				.setContentIntent(pi)
				.setAutoCancel(true)
				.setWhen(m.msgTime);
		if (options.notify) {
			b.setDefaults((options.sound ? Notification.DEFAULT_SOUND : 0) | (options.vibrate ? Notification.DEFAULT_VIBRATE : 0));
		}
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(341, b.build());
	}

	private static JSONObject post(String op, String... params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("fenrara.domain",
				"http://api.proposal-app.example") + "/im/" + op).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		String answer = in.hasNext() ? in.next() : "{}";
		in.close();
		return new JSONObject(answer);
	}
}
