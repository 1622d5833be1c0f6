/*
 * Posts the app's general notification: noticeNormal first clears every notification this app has
 * shown, builds a tap intent that opens HomeActivity, and hands it to showNotification, which
 * posts under the fixed id NOTIFICATION_ID_NORMAL_PUSH. Because the id is fixed and earlier
 * notifications are cancelled, at most one such notification stays visible.
 */
package com.fenrara.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.fenrara.R;
import com.fenrara.activity.HomeActivity;

public class NotificationUtils {
	
	public static final int NOTIFICATION_ID_NORMAL_PUSH = 1000;
	
	/**
	 * 普通通知(通用)
	 * @param context
	 * @param string 待显示内容
	 */
	public static void noticeNormal(Context context,String string){
		cancelAll(context);
		Intent pushIntent = new Intent(context,HomeActivity.class);
		pushIntent.putExtra("user_id", "admin");
		pushIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		PendingIntent pendingIntent = 
				PendingIntent.getActivity(context, (int) System.currentTimeMillis(), pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		String title = "通知";
		
		showNotification(context,pendingIntent ,title, R.drawable.ic_launcher, NOTIFICATION_ID_NORMAL_PUSH,  string);
	}
		
	private static void showNotification(Context context, PendingIntent pendingIntent, String title, int icon, int id, String string){
		NotificationManager manger = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context.getApplicationContext())
				.setSmallIcon(icon)
				.setContentTitle(title)
				.setTicker(string)
				.setContentText(string)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.setWhen(System.currentTimeMillis())
				.setDefaults(Notification.DEFAULT_ALL)
				.setStyle(new NotificationCompat.BigTextStyle()
								.bigText(string)					// 一段比较长的文本信息
								.setBigContentTitle(Html.fromHtml(title)));		// 一个长标题
		
		manger.notify(id, mBuilder.build());
	}
	
	/**
	 * 取消notification
	 */
	public static void cancelAll(Context context) {
		NotificationManager manger = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		manger.cancelAll();
	}
}
