/*
 * Static helpers shared across the app: measuring and trimming text, keyboard and network checks,
 * date labels for lists and chat, distance between coordinates, and a background login flow.
 * asyncLogin reads the saved mobile and password, adds device fields through packLogin, queues the
 * request and passes the parsed user to loginSuccess. uploadAvatar also ends in loginSuccess after
 * a profile update succeeds. loginSuccess stores the user globally at once, then rewrites the
 * per-user database on a new thread. The only mutable state is lastClickTime, which
 * isFastDoubleClick reads and writes.
 */
package com.fenrara.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.fenrara.FenraRaApplication;
import com.fenrara.FenraRaUrl;
import com.fenrara.dao.DbHelper;
import com.fenrara.dao.SqliteHelper;
import com.fenrara.entity.AppInfo;
import com.fenrara.entityno.BaseResult;
import com.fenrara.entityno.TalkMessage;
import com.fenrara.entityno.UserInfo;
import com.fenrara.listener.ResponseListener;
import com.fenrara.logic.ProfileLogic;
import com.fenrara.volley.MryStringRequest;
import com.fenrara.volley.RequestManager;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonMethod {

	/**
	 * Holds the system service name that openKeyboard and showKeyBoard pass to getSystemService.
	 */
	public static final String INPUT_METHOD_SERVICE = "input_method";
	/**
	 * Time of the last click that isFastDoubleClick accepted; it is shared by every caller, so a
	 * quick tap on one control also blocks a tap on another.
	 */
	private static long lastClickTime;
	private static final int secondMillis = 1000;// 一秒钟
	private static final int minuteMillis = 60 * secondMillis;// 一分钟
	private static final int hourMillis = 60 * minuteMillis;// 一小时
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000, which still fits in an int, so the chain of int
	 * multiplications does not overflow.
	 */
	private static final int dayMillis = 24 * hourMillis;// 一天

	/***
	 * 获取字符串长度，汉字为2
	 * 
	 * @param str
	 * @return
	 */
	public static int getStrLength(String str) {
		// Characters in the regex range below count 2 and all others count 1, so "ab中" gives 1 + 1
		// + 2 = 4. str must not be null.
		int strLen = 0;

		String chinese = "[\u0391-\uFFE5]"; // 一个中文占两个
		String retContent = "";
		for (int i = 0; i < str.length(); i++) {
			// Each character is tested on its own as a one-character substring, so the match is
			// against a single char.
			retContent = str.substring(i, i + 1);

			boolean isChina = retContent.matches(chinese);

			if (isChina) {
				strLen += 2;
			} else {
				strLen += 1;

			}
		}
		return strLen;
	}

	/***
	 * 防止控件重复快速点击
	 * 
	 * @return
	 */
	public static boolean isFastDoubleClick() {
		// A click counts as a repeat when it falls strictly between 0 and 600 ms after the last
		// accepted click. A repeat does not move lastClickTime, so clicks at 0, 500 and 1000 ms
		// return false, true, false.
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// A zero or negative gap, for example from the clock moving back, counts as a new click
		// and resets the reference time.
		if (0 < timeD && timeD < 600) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/***
	 * 隐藏软键盘
	 */
	public static void closeKeyboard(Activity context) {
		// Any failure is swallowed. For example, when no view has focus, getCurrentFocus returns
		// null and the call fails quietly.
		try {
			InputMethodManager m = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (m.isActive()) {
				((InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(context.getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {

		}

	}

	/**
	 * 打开软键盘
	 * 
	 */
	public static void openKeyboard(Activity context) {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) context
					.getSystemService(INPUT_METHOD_SERVICE);
			if (inputMethodManager.isActive()) {
				// toggleSoftInput switches the keyboard to the opposite state, so calling this
				// while the keyboard is already showing hides it.
				inputMethodManager
						.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * showkeyboard
	 * 
	 * @param inputTarget
	 */
	public static void showKeyBoard(View inputTarget) {
		// The view should be focusable and attached to a window, or showSoftInput may have no
		// visible effect.
		InputMethodManager manager = (InputMethodManager) inputTarget
				.getContext().getSystemService(INPUT_METHOD_SERVICE);
		manager.showSoftInput(inputTarget, 0);
	}

	/***
	 * 判断是否有网络
	 * 
	 * @return
	 */
	public static boolean isNet(Context context) {
		if (context != null) {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			int leng = 0;

			// Returns true as soon as any listed network reports CONNECTED. A null array is
			// treated as zero networks, so the result is false.
			NetworkInfo[] networkInfos = manager.getAllNetworkInfo();
			if (networkInfos != null) {
				leng = networkInfos.length;
			}
			for (int i = 0; i < leng; i++) {
				if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED)
					return true;
			}
		}
		return false;
	}

	/***
	 * 退出
	 * 
	 * @param context
	 */
	public static void exit(Context context) {

		// The home screen is started first so the user sees the launcher. The app's own activity
		// manager then ends the activities and the process.
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(startMain);

		FenraRaApplication.getActivityManager().killActivityAndProcess();
	}

	/***
	 * 验证手机号
	 * 
	 * @param mobiles
	 * @return
	 */
	public static boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits: a leading 1, then 3, 5 or 8, then nine more digits. Longer or
		// shorter input, or any other second digit, fails.
		String telRegex = "[1][358]\\d{9}";// "[1]"代表第1位为数字1，"[358]"代表第二位可以为3、5、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}

	/*
	 * 后台登录
	 */
	public static void asyncLogin(final Context context) {

		try {
			// The login only runs when both saved values are non-empty; otherwise the method does
			// nothing.
			String mobile = FenraRaApplication.getPreferencesUtils().getString(
					"current_mobile");
			String password = FenraRaApplication.getPreferencesUtils()
					.getString("current_password");
			if (!(TextUtils.isEmpty(mobile) || TextUtils.isEmpty(password))) {

				JSONObject jsonJO = new JSONObject();
				jsonJO.put("mobile", mobile);
				// The password is sent through Md5Util.convert rather than as stored, and the
				// coordinates come from the current AppInfo values.
				jsonJO.put("password", Md5Util.convert(password));

				jsonJO.put("longtitude", AppInfo.getInstace().getLongitude());// 经度
				jsonJO.put("latitude", AppInfo.getInstace().getLatitude());// 纬度

				RequestManager.getInstance().addRequest(
						new MryStringRequest(FenraRaUrl.LOGIN,
								packLogin(jsonJO), new ResponseListener() {
									@Override
									public void onSuccess(String url,
											String result) {
										// Only a non-empty reply is parsed. A user parsed from it
										// is handed to loginSuccess, which sets the global user
										// and refreshes the local database.
										if (!TextUtils.isEmpty(result)) {
											UserInfo userInfo = new Gson()
													.fromJson(result,
															UserInfo.class);
											if (userInfo != null) {
												loginSuccess(userInfo);
												L.d("后台登陆用户  "
														+ userInfo.getUser_id());
											}
										}
									}

									// Server-side failures and network errors are ignored, so a
									// failed background login leaves the current global user
									// unchanged.
									@Override
									public void onFailure(String url,
											BaseResult response) {
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(
											VolleyError error) {
									}
								}), context);

				// This runs right after the request is queued and does not wait for the login
				// reply.
				AppLogUtils.loginLog(context);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 仅限于登录成功或者注册成功的时候调用<br/>
	 * 应用中存储一份userInfo的内容，其他时候使用要次的文件中的字段
	 * 
	 * @param userInfo
	 */
	@SuppressWarnings("deprecation")
	public static void loginSuccess(final UserInfo userInfo) {
		try {
			// 全局保存一份用户信息
			FenraRaApplication.setUserInfo(userInfo);

			new Thread(new Runnable() {
				@Override
				public void run() {
					// Each user id gets its own SqliteHelper. It is installed globally before the
					// DbHelper below is built, because DbHelper reads it back through
					// getBaseHelper.
					SqliteHelper helper = new SqliteHelper(
							userInfo.getUser_id());
					FenraRaApplication.setBaseHelper(helper);

					DbHelper<UserInfo> dbHelper = new DbHelper<UserInfo>(
							FenraRaApplication.getBaseHelper(), UserInfo.class);
					// --------专门用于用户信息的数据库
					List<UserInfo> queryForEq = dbHelper.queryForAll();
					// Only the first stored row is removed before the new user is inserted.
					if (queryForEq != null && queryForEq.size() > 0) {
						dbHelper.remove(queryForEq.get(0));
					}
					dbHelper.create(userInfo);

				}
			}).start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取当前时间 yyyy-MM-dd HH:mm:ss
	 * 
	 * @return
	 */
	public static String getMyCurrentTime() {
		// The formatter is created on each call because SimpleDateFormat instances are not meant
		// to be shared across threads.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}

	/**
	 * 计算距离
	 * 
	 * @param longitude
	 *            经度
	 * @param latitude
	 *            纬度
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static String getDistance(String longitude, String latitude) {
		String ds = "";
		// An empty coordinate gives "附近". A zero or unparseable coordinate, either given or the
		// device's own, leaves the empty string.
		if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
			ds = "附近";
		} else {
			try {
				double lgtd = Double.parseDouble(longitude);
				double latd = Double.parseDouble(latitude);
				if (lgtd != 0 && latd != 0) {
					double lng = AppInfo.getInstace().getLongitude();
					double lat = AppInfo.getInstace().getLatitude();

					if (lng != 0 && lat != 0) {
						// For example, 1.234 km becomes "1.23km", and anything above 3000 km
						// becomes "3000km+".
						DecimalFormat df = new DecimalFormat("####0.00");
						double dis = getDistatce(latd, lat, lgtd, lng);
						ds = dis > 3000 ? String.valueOf("3000km+") : df
								.format(dis) + "km";
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return ds;
	}

	/**
	 * 计算距离
	 * 
	 * @param latd
	 *            纬度 对方经纬度
	 * @param lat
	 *            纬度 自己经纬度
	 * @param lgtd
	 *            经度 对方经纬度
	 * @param lng
	 *            经度 自己经纬度
	 * @return
	 */
	public static double getDistatce(double latd, double lat, double lgtd,
			double lng) {
		// Uses the haversine formula on a sphere of radius 6371 km. A one-degree difference in
		// latitude alone gives about 111.19 km.
		double R = 6371; // km
		double dLat = (lat - latd) * Math.PI / 180;
		double dLon = (lng - lgtd) * Math.PI / 180;

		// a is the squared half-chord between the two points, and c turns it into the central
		// angle in radians.
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.PI * latd / 180)
				* Math.cos(Math.PI * lat / 180) * Math.sin(dLon / 2) * Math.sin(dLon / 2);

		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		return R * c;
	}

	/**
	 * 剪切字符串
	 * 
	 * @param content
	 *            内容
	 * @param maxSize
	 *            能容纳最大字符数，汉字 为两个字符，数字，字母为一个
	 * @return 剪切后的字符串
	 */
	public static String formatString(String content, int maxSize) {
		try {
			// Strings that already fit are returned unchanged. Longer ones are cut so that two
			// width units remain for the ".." suffix.
			int length = CommonMethod.getStrLength(content);// 获取实际个数
			if (length > maxSize) {
				StringBuffer sBuffer = new StringBuffer();
				int index = 0;
				for (int i = 0; i < content.length(); i++) {
					String retContent = content.substring(i, i + 1);
					boolean isChina = retContent.matches("[\u0391-\uFFE5]");
					if (isChina) {
						index += 2;
					} else {
						index += 1;
					}
					// With "中文ab" and maxSize 4: the total width is 6 > 4, index reaches 2 after 中
					// and is kept, then 4 > 2 stops the loop, giving "中..".
					if (index > maxSize - 2) {// 最大容纳个数
						break;
					}
					sBuffer.append(retContent);
				}
				sBuffer.append("..");
				content = sBuffer.toString();
			}
		} catch (Exception e) {
			// A null content makes getStrLength throw; the exception is caught here and null is
			// returned.
			e.printStackTrace();
		}

		return content;
	}
	
	/**
	 * 将字符串中指定的内容标为橙色
	 * @param newSrcStr
	 * @param highlightStrs
	 * @return
	 */
	public static Spanned getOrangeString(String newSrcStr, String... highlightStrs) {
		// 把新标题中的空格去掉
		String srcStr = newSrcStr.trim();
		// highlightStrs must hold at least one item. No highlighting happens unless the first item
		// occurs in the text, and only the first occurrence of each item is wrapped.
		if (srcStr.contains(highlightStrs[0])) {
			for (String highlightStr : highlightStrs) {
				int start = srcStr.indexOf(highlightStr);
				if (start < 0) {
					continue;
				}
				String behind = srcStr.substring(0, start);
				String end = srcStr.substring(start + highlightStr.length(), srcStr.length());
				// The string is rebuilt each time, so a later highlight is searched for in text
				// that already contains the font tags.
				srcStr = behind + "<font color='#ea503f'>" + highlightStr + "</font>" + end;
			}
		}
		return Html.fromHtml(srcStr);
	}
	
	/**
	 * 将字符串中指定的内容标为蓝色
	 * @param newSrcStr
	 * @param highlightStrs
	 * @return
	 */
	public static Spanned getBlueString(String newSrcStr, String... highlightStrs) {
		// 把新标题中的空格去掉
		String srcStr = newSrcStr.trim();
		// Same rule as getOrangeString: nothing is coloured unless the first item occurs, and each
		// item's first occurrence is wrapped in the blue font tag.
		if (srcStr.contains(highlightStrs[0])) {
			for (String highlightStr : highlightStrs) {
				int start = srcStr.indexOf(highlightStr);
				if (start < 0) {
					continue;
				}
				String behind = srcStr.substring(0, start);
				String end = srcStr.substring(start + highlightStr.length(), srcStr.length());
				srcStr = behind + "<font color='#648CB8'>" + highlightStr + "</font>" + end;
			}
		}
		return Html.fromHtml(srcStr);
	}
	

	
	
	/**
	 *  
	 * 判断是否安装了某个应用
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static boolean isAvilible(Context context, String packageName) {
		// 获取packagemanager
		final PackageManager packageManager = context.getPackageManager();
		// 获取所有已安装程序的包信息
		List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
		// 用于存储所有已安装程序的包名
		List<String> pName = new ArrayList<String>();
		// 从pinfo中将包名字逐一取出，压入pName list中
		if (installedPackages != null) {
			// Collects the name of every installed package, then checks for an exact match with
			// packageName.
			for (int i = 0; i < installedPackages.size(); i++) {
				String pn = installedPackages.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(packageName);
	}

	/**
	 * 在输入框的光标处插入表情文字
	 * @param faceStr
	 * @param et_i_say
	 */
	public static void faceParser(String faceStr, EditText et_i_say) { // 表情转换
		// Inserts at the selection start. For text "ab" with the cursor at 1 and faceStr
		// "[smile]", the result is "a[smile]b" with the cursor moved to 8.
		int cursorPosition = et_i_say.getSelectionStart(); // 取得光标位置
		 String newContent = et_i_say.getText().toString().substring(0, cursorPosition) + faceStr + et_i_say.getText().toString().substring(cursorPosition, et_i_say.getText().toString().length());  
		 et_i_say.setText(newContent);
		 et_i_say.setSelection(cursorPosition + faceStr.length()); // 光标放置到插入内容之后
	}

	/***
	 * 获取 actionbar
	 * @param context
	 * @return
	 */
	public static ActionBar getActionBar(ActionBarActivity context) {
		// getSupportActionBar must not return null, since the home-as-up call is made on it
		// without a check.
		ActionBar actionBar = context.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Looks up the framework's action bar title view by resource name. If no such view is
		// found, the text size is left as it was.
		int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		TextView action_bar_view = (TextView) context.findViewById(titleId);
		if (action_bar_view != null) {
			action_bar_view.setTextSize(18);
		}
		return actionBar;
	}
	
	/**
	 * 将时间字符串转换成长整型
	 * @param time
	 * @return
	 */
	public static long formatDateToLong(String time){
		// Only strings containing "/", "-" or ":" are parsed, always with the "yyyy-MM-dd
		// HH:mm:ss" pattern. Empty input, input with no separator, and input that does not parse
		// all return 0.
		if(!TextUtils.isEmpty(time)&&(time.contains("/")||time.contains("-")||time.contains(":"))){
	    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			return format.parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		}
		return 0;
	}

	/**
	 *  格式化指定时间：今天、昨天、前天或者年月日
	 * @param t
	 * @return
	 */
	public static String formatDate(String t){
		
		// t must be a millisecond timestamp as digits; any other text throws
		// NumberFormatException.
		long  timeMillis=Long.parseLong(t);
		Calendar instance = Calendar.getInstance();
		Date date=new Date(timeMillis);
		instance.setTime(date);
		//长整型时间的年月日
		int   year=instance.get(Calendar.YEAR);
		int month=instance.get(Calendar.MONTH);
		int day=instance.get(Calendar.DAY_OF_MONTH);
		//当前时间的信息
		Calendar today_ins = Calendar.getInstance();
		int t_y=today_ins.get(Calendar.YEAR);
		int t_m=today_ins.get(Calendar.MONTH);
		int t_d=today_ins.get(Calendar.DAY_OF_MONTH);
		//比较是不是在同一年同一月内
		if(year==t_y&&t_m==month){
			if(t_d==day){
				SimpleDateFormat f = new SimpleDateFormat("HH:mm");
				return "今天"+f.format(date);
			}else if((t_d-1)==day){
				SimpleDateFormat f = new SimpleDateFormat("HH:mm");
				return "昨天"+f.format(date);
			}else if((t_d-2)==day){
				SimpleDateFormat f = new SimpleDateFormat("HH:mm");
				return "前天"+f.format(date);
			}
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		return f.format(date);
	}
	
	
	/**
	 * 对指定时间进行格式处理，如：刚刚、 * 2分钟、 * 1小时、 * 3天、2月、1年
	 * @param t <br/>
	 */
	public static String formatDateBefore(String t) {
		SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM");
		SimpleDateFormat yFormat = new SimpleDateFormat("yyyy");
		
		// t must be a millisecond timestamp as digits.
		long  timeMillis=Long.parseLong(t);
		
		long now = System.currentTimeMillis();
		
		// Within the same calendar month, the label comes from the elapsed milliseconds. For
		// example, 150,000 ms gives 150,000 / 60,000 = "2分钟前". A time in the future gives a
		// negative gap and is labelled "刚刚".
		if(mFormat.format(new Date(timeMillis)).equals(mFormat.format(new Date(now)))){
			long elapsed=now-timeMillis;
			
			if ( elapsed< minuteMillis) {
				return "刚刚";
			} else if (elapsed < hourMillis) {
				return elapsed/minuteMillis  + "分钟前";
			} else if (elapsed < dayMillis) {
				return elapsed/hourMillis  + "小时前";
			} else {
			      
				return elapsed/dayMillis  + "天前";
			}
			
			
			} else if(yFormat.format(new Date(timeMillis)).equals(yFormat.format(new Date(now)))){
				SimpleDateFormat f = new SimpleDateFormat("MM");
				
				// Later in the same year, only month numbers are subtracted, so any time in
				// January read in March gives "2月前", whatever the day.
				return (Integer.parseInt(f.format(new Date(now)))-Integer.parseInt(f.format(new Date(timeMillis))))+"月前";
			}else{
				SimpleDateFormat f = new SimpleDateFormat("yyyy");
				// Across years, only year numbers are subtracted, so a gap of a few days over New
				// Year still reads "1年前".
				return (Integer.parseInt(f.format(new Date(now)))-Integer.parseInt(f.format(new Date(timeMillis))))+"年前";
			}
	}
	
	
	
	/**
	 * 对聊天时间的处理
	 * @param t
	 *	若是当天，显示“刚刚”“*分钟前”“*小时前”
	 *	若是昨天或前天，显示“昨天”“前天”加时间
	 *	若在同一年，以“*月*日 **:**”形式显示
	 *	否则以“*年*月*日 **:**”形式显示
	 * @return  刚刚、2分钟前、或者是直接显示时间
	 */
	public static String formatDateForTalk(String t){
		// t must be a millisecond timestamp as digits.
		long  timeMillis=Long.parseLong(t);
		long now = System.currentTimeMillis();
		//长整型时间的年月日
		Calendar instance = Calendar.getInstance();
		Date date=new Date(timeMillis);
		instance.setTime(date);
		int   year=instance.get(Calendar.YEAR);
		int month=instance.get(Calendar.MONTH);
		int day=instance.get(Calendar.DAY_OF_MONTH);
		//当前时间的信息
		Calendar today_ins = Calendar.getInstance();
		int t_y=today_ins.get(Calendar.YEAR);
		int t_m=today_ins.get(Calendar.MONTH);
		int t_d=today_ins.get(Calendar.DAY_OF_MONTH);
		
		SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM");
		SimpleDateFormat yFormat = new SimpleDateFormat("yyyy");
		
		if(yFormat.format(new Date(timeMillis)).equals(yFormat.format(new Date(now)))){
			if(year==t_y&&t_m==month){
				if(t_d==day){
					// Same-day times within a minute give "刚刚". Times under an hour give whole
					// minutes, and times under a day give whole hours, for example 7,500,000 ms
					// gives "2小时前".
					long elapsed=now-timeMillis;
					if ( elapsed< minuteMillis) {
						return "刚刚";
					} else if (elapsed < hourMillis &&elapsed/minuteMillis<60) {
						return elapsed/minuteMillis  + "分钟前";
					} else if (elapsed < dayMillis) {
						return elapsed/hourMillis  + "小时前";
					} else {
						SimpleDateFormat f = new SimpleDateFormat("HH:mm");
						return "今天"+f.format(date);
					}
				}else if((t_d-1)==day){
					SimpleDateFormat f = new SimpleDateFormat("HH:mm");
					return "昨天"+f.format(date);
				}else if((t_d-2)==day){
					SimpleDateFormat f = new SimpleDateFormat("HH:mm");
					return "前天"+f.format(date);
				}else{
					SimpleDateFormat f = new SimpleDateFormat("MM月dd日 HH:mm");
					return f.format(new Date(timeMillis));
				}
			}else{
				SimpleDateFormat f = new SimpleDateFormat("MM月dd日 HH:mm");
				return f.format(new Date(timeMillis));
			}
		}else{
			// Times from another year get the full year in the label; times from this year get
			// month, day and time.
			SimpleDateFormat f = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
			return f.format(new Date(timeMillis));
		}
	}
	
	/**
	 * 保存当前日期
	 */
	public static void saveTodayDate() {
		Date date = new Date();
		SimpleDateFormat matter = new SimpleDateFormat("yyyy-MM-dd");
		String currentDate = matter.format(date);
		// Stores the current date as "yyyy-MM-dd" under "current_update_date", the value that
		// isTodayUpdate compares against.
		FenraRaApplication.getPreferencesUtils().save("current_update_date", currentDate);
	}
	
	/**
	 * 今日是否已经更新过
	 */
	public static boolean isTodayUpdate() {
		Date date = new Date();
		SimpleDateFormat matter = new SimpleDateFormat("yyyy-MM-dd");
		String currentDate = matter.format(date);
		String the_last_update_date = FenraRaApplication.getPreferencesUtils().getString("current_update_date");
		// Returns true only when the saved value equals today's date in the same format.
		return String.valueOf(currentDate).equals(the_last_update_date);
	}
	
	
	/**
	 * 判断字符串是否全是汉字
	 * @param src
	 * @return true 全是汉字
	 */
	public static boolean isAllChinese(String src){
		// Looks for any character outside the range U+4E00 to U+9FA5. Finding none returns true,
		// so an empty string also counts as all Chinese.
		String pstr = "[^\u4E00-\u9FA5]";
		Pattern p = Pattern.compile(pstr);
		Matcher m = p.matcher(src);
		return !m.find();
	}

	/**
	 * 应用是否在后台运行
	 * @return
	 */
	public static boolean isBackground() {
		
	    ActivityManager activityManager = (ActivityManager) FenraRaApplication.getContext()
	            .getSystemService(Context.ACTIVITY_SERVICE);
	    // The app counts as in the background whenever the package of the top task's activity
	    // differs from the package name in AppInfo.
	    List<ActivityManager.RunningTaskInfo> appProcesses = activityManager
	            .getRunningTasks(1);
	    ComponentName cn = appProcesses.get(0).topActivity;
	    //包名
	    String topPack = cn.getPackageName();
	    return !topPack.equals(AppInfo.getInstace().getPackageName());
	}

	/**
	 * 是否处于锁屏状态
	 */
	public static boolean isScreenLocked() {  
		  
		KeyguardManager mKeyguardManager = (KeyguardManager) FenraRaApplication.getContext()  
		                .getSystemService(Context.KEYGUARD_SERVICE);  
		        // Returns true while the keyguard restricts input, for example while the lock
		        // screen is showing.
		        return mKeyguardManager.inKeyguardRestrictedInputMode();  
		          
	}  
	
	/**
	 * 得到key类的信息
	 *	1_1_渠道_版本号_版本名
	 * @return
	 */
	public static String getKeyInfo() {
		StringBuffer buffer = new StringBuffer();
		// Builds "1_1_" followed by channel, version code and version name, each joined by an
		// underscore.
		buffer.append(1).append("_").append(1).append("_").append(AppInfo.getInstace().getChannel())
			.append("_").append(AppInfo.getInstace().getVersionCode()).append("_").append(AppInfo.getInstace().getVersionName());
		return buffer.toString();
	}
	
	 /***
     * 判断SDCard是否已挂载并可写
     * @return
     */
    public static boolean isExitsSdcard() {  
        String state = Environment.getExternalStorageState();  
        // Returns true only when external storage is mounted and its root directory can be
        // written.
        if(Environment.MEDIA_MOUNTED.equals(state)) {  
        	return Environment.getExternalStorageDirectory().canWrite();
        }
		return false;  
    }  
	
    /**
     * 登录请求后，上传登录的信息
     * @param jsonJO
     * @return
     * @throws JSONException
     */
	public static JSONObject packLogin(JSONObject jsonJO) throws JSONException {

		// Adds the device fields to the given object in place and returns that same object; a null
		// argument is returned as null.
		if (jsonJO != null) {
			jsonJO.put("imei", AppInfo.getInstace().getImei());
			jsonJO.put("firmware", AppInfo.getInstace().getFirmware());
			jsonJO.put("phone_model", AppInfo.getInstace().getPhone_model());

			jsonJO.put("resolution", AppInfo.getInstace().getResolution());
			jsonJO.put("mac", AppInfo.getInstace().getMac());
			jsonJO.put("system_version",
					AppInfo.getInstace().getSystem_version());
		}

		return jsonJO;
	}
	
	/**
	 * 获取手机最顶部的activity
	 * @param context
	 * @return
	 */
	public static String getTopActivity(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Reads only the top task and returns its activity's short class name, which the component
		// may hold as a name beginning with ".".
		List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
		return runningTasks.get(0).topActivity
				.getShortClassName();
	}
	
	
	/**
	 * 将环信的聊天消息转化成聊天的数据
	 * @param message
	 * @return
	 */
	public static TalkMessage getTMFromEM(EMMessage message) throws EaseMobException, JSONException {

		
		// The chat payload is a JSON string stored in the message attribute "attribute_talk_msg".
		// If the value is empty, no TalkMessage is built and null is returned.
		String talkJS = message
				.getStringAttribute("attribute_talk_msg");

		TalkMessage talkMessage = null;

		if (!TextUtils.isEmpty(talkJS)) {

			// Malformed JSON throws JSONException to the caller. The id comes from the message
			// itself, and the other fields are read from the JSON.
			JSONObject talkJO = new JSONObject(talkJS);

			talkMessage = new TalkMessage();

			talkMessage.setMsgid(message.getMsgId());
			talkMessage.setAvatar(JSONUtils.getString(talkJO, "avatar"));
			talkMessage.setContent(JSONUtils.getString(talkJO, "content"));
			talkMessage.setTalk_id(JSONUtils.getString(talkJO, "talk_id"));
			talkMessage.setType(JSONUtils.getString(talkJO, "type"));
			talkMessage.setUser_id(JSONUtils.getString(talkJO, "user_id"));
			talkMessage.setUsername(JSONUtils.getString(talkJO, "username"));
			talkMessage.setTime(JSONUtils.getString(talkJO, "time"));

			// Every converted message starts with status "0".
			talkMessage.setStatus("0");
		
		}

        return talkMessage;
	}
	
	/**
	 * 获取环信聊天的用户名
	 * @param other_id
	 * @return
	 */
	public static String getEMChatUsername(String other_id){
		// The chat username is the other user's id, unchanged.
		return other_id;
	}
	
	
	
	

	/**
	 * 上传头像
	 */
	public static void uploadAvatar(final Context context) {
		// The saved "avatar" value is used as a local file path. It is checked here and read again
		// inside the thread before the upload.
		String avatarUrl = FenraRaApplication.getPreferencesUtils().getString("avatar");
		if(!TextUtils.isEmpty(avatarUrl)){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// 先上传头像  之后更新参数头像
					Map<String, String> map = new HashMap<String, String>();
					String avatarUrl = FenraRaApplication.getPreferencesUtils().getString("avatar");
					if (avatarUrl != null) {
						// The profile call gets an empty parameter map, so only the file under the
						// "avatar" key is sent.
						HashMap<String, File> fileMap = new HashMap<String, File>();
						fileMap.put("avatar", new File(avatarUrl));
						try {
							RequestManager.getInstance().addRequest(
									ProfileLogic.updatePfofile(context, map, fileMap, new ResponseListener() {

										@Override
										public void onSuccess(String url, String result) {

											L.d("------- "+"头像上传成功 ");
											// 更新头像的时候推到本地保存一份
											UserInfo userInfo = new Gson().fromJson(result, UserInfo.class);
											if(userInfo!=null){
												FenraRaApplication.setUserInfo(userInfo);
													FenraRaApplication.getPreferencesUtils().remove("current_user_avatar");
													
													FenraRaApplication.getPreferencesUtils().save("current_user_avatar",userInfo.getAvatar());
													loginSuccess(userInfo);
												
												
											}
											
											// 图像上传成功的时候存一个标志位
											FenraRaApplication.getPreferencesUtils().save("avatar_upload_success", true);
										}

										@Override
										public void onFailure(String url, BaseResult response) {
											L.d("------- "+"头像上传失败 :" +(response!=null?response.getMessage():""));
										}
									}, new Response.ErrorListener() {

										@Override
										public void onErrorResponse(VolleyError error) {
											L.d("------- "+"头像上传失败 :" +(error!=null?error.getMessage():""));
										}}), this);
						} catch (JSONException e) {
							L.d("------- "+"头像上传失败 :" +(e!=null?e.getMessage():""));
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}

	
}
