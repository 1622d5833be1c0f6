/*
 * Stores the access tokens and user ids from Weibo and QQ logins in two SharedPreferences files,
 * one per provider, and checks whether a stored token is still usable. Saving a token first clears
 * that provider's whole file, which also removes the stored Weibo userid or QQ openid. The token
 * must therefore be saved before the id. Missing entries read back as empty strings or zero, and
 * the validity checks treat them as not logged in.
 */
package com.fenrara.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.util.HashMap;

/**
 * 这个类主要处理在第三方登录后，保存新浪（微博），腾讯的access_token 和 open_id
 * 
 */
public class ExtralLoginUtils {
  // 存储新浪微博access_token的SharedPreferences
  private static final String WEIBO_PREFERENCES_NAME = "weibo_sdk_android";;
  // 存储腾讯access_token的SharedPreferences
  private static final String QQ_PREFERENCES_NAME = "qq_sdk_android";;

  /**
   * 保存weibo 的 Ouath2accesstoken中的三个属性
   * 
   * @param context
   * @param token
   */
  public static void keepWeiboAccessToken(Context context, Oauth2AccessToken token) {
    // Clearing first drops the userid too, so call keepWeiboUserId after this, not before.
    weiboClear(context);
    SharedPreferences pref = context.getSharedPreferences(
        ExtralLoginUtils.WEIBO_PREFERENCES_NAME,
        Context.MODE_APPEND);
    SharedPreferences.Editor editor = pref.edit();
    editor.putString("access_token", token.getToken());
    // The key is expires_in, but the value is the token's absolute expiry time in milliseconds,
    // which isWeiboSessionKeyValid compares with the current time.
    editor.putLong("expires_in", token.getExpiresTime());
    editor.putString("uid", token.getUid());
    editor.commit();
  }

  /**
   * 保存登录成功之后返回的userid
   * 
   * @param context
   * @param userid
   */
  public static void keepWeiboUserId(Context context, String userid) {
    SharedPreferences pref = context.getSharedPreferences(
        ExtralLoginUtils.WEIBO_PREFERENCES_NAME,
        Context.MODE_APPEND);
    SharedPreferences.Editor editor = pref.edit();
    String uid = pref.getString("userid", "");
    // An earlier id is overwritten; with no earlier id the removal is skipped.
    if (!TextUtils.isEmpty(uid)) {
      editor.remove("userid").commit();
    }
    editor.putString("userid", userid);
    editor.commit();
  }
  
  /**
   * 读出userid
   * 
   * @param context
   */
  public static String readWeiboUserId(Context context) {
    SharedPreferences pref = context.getSharedPreferences(
        ExtralLoginUtils.WEIBO_PREFERENCES_NAME,
        Context.MODE_APPEND);
    // Returns an empty string when no id was saved or a later token save cleared the file.
    String userid = pref.getString("userid", "");
    return userid;
  }

  /**
   * 判断weibo ouath2accesstoken是否有效，包括有没有值，以及是否过期
   * 
   * @param context
   * @return 是否有效
   */
  public static boolean isWeiboSessionKeyValid(Context context) {
    Oauth2AccessToken accessToken = ExtralLoginUtils.readWeiboAccessToken(context);
    // An empty token, or an expiry at or before now, is invalid. With nothing stored the token is
    // empty and the expiry is 0, so this returns false.
    if (!TextUtils.isEmpty(accessToken.getToken())
        && System.currentTimeMillis() < accessToken.getExpiresTime()) {// 这样写表示没有过期
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * 获取ouath2accesstoken对象
   * 
   * @param context
   * @return ouath2accesstoken对象
   */
  public static Oauth2AccessToken readWeiboAccessToken(Context context) {
    // Builds a fresh token from the stored fields on each call; changes made to it are not written
    // back.
    Oauth2AccessToken token = new Oauth2AccessToken();
    SharedPreferences pref = context.getSharedPreferences(
        ExtralLoginUtils.WEIBO_PREFERENCES_NAME,
        Context.MODE_APPEND);
    token.setUid(pref.getString("uid", ""));
    token.setToken(pref.getString("access_token", ""));
    token.setExpiresTime(pref.getLong("expires_in", 0));
    return token;
  }

  /**
   * 清空weibo的SharedPreferences
   * 
   * @param context
   */
  public static void weiboClear(Context context) {
    SharedPreferences pref = context.getSharedPreferences(
        ExtralLoginUtils.WEIBO_PREFERENCES_NAME,
        Context.MODE_APPEND);
    SharedPreferences.Editor editor = pref.edit();
    editor.clear();
    editor.commit();
  }

  /**
   * 保存qq 的 HashMap中的两个属性
   * 
   * @param context
   * @param access_token
   * @param expires_in
   */
  public static void keepQQAccessToken(Context context, String access_token,
      String expires_in) {
    qqClear(context);
    SharedPreferences pref = context.getSharedPreferences(
        ExtralLoginUtils.QQ_PREFERENCES_NAME,
        Context.MODE_APPEND);
    SharedPreferences.Editor editor = pref.edit();
    editor.putString("access_token", access_token);
    // Unlike the Weibo value, expires_in here is the caller's string, read back as a number of
    // seconds by isQQSessionKeyValid.
    editor.putString("expires_in", expires_in);
    editor.commit();
  }

  /**
   * 获取HashMap对象
   * 
   * @param context
   * @return
   */
  public static HashMap<String, String> readQQAccessToken(Context context) {
    SharedPreferences pref = context.getSharedPreferences(
        ExtralLoginUtils.QQ_PREFERENCES_NAME,
        Context.MODE_APPEND);
    String access_token = pref.getString("access_token", "");
    String expires_in = pref.getString("expires_in", "");
    // Both keys are always present in the map, and missing values come back as empty strings.
    HashMap<String, String> hashMap = new HashMap<String, String>();
    hashMap.put("access_token", access_token);
    hashMap.put("expires_in", expires_in);
    return hashMap;
  }
  
  /**
   * 读出openid
   * @param context
   */
  public static String readQQOpenId(Context context){
  	SharedPreferences pref = context.getSharedPreferences(ExtralLoginUtils.QQ_PREFERENCES_NAME, Context.MODE_APPEND);
  	String userid = pref.getString("openid", "");
  	return userid;
  }

  /**
   * 保存登录成功之后返回的openid
   * @param context
   * @param openId
   */
  public static void keepQQOpenId(Context context,String openId){
  	SharedPreferences pref = context.getSharedPreferences(ExtralLoginUtils.QQ_PREFERENCES_NAME, Context.MODE_APPEND);
  	SharedPreferences.Editor editor = pref.edit();
  	String uid = pref.getString("openid", "");
  	if(!TextUtils.isEmpty(uid)){
  		editor.remove("openid").commit(); 
  	}
  	editor.putString("openid",openId);
  	editor.commit();
  }
  
  /**
   * 清空qq的SharedPreferences
   * 
   * @param context
   */
  public static void qqClear(Context context) {
    SharedPreferences pref = context.getSharedPreferences(
        ExtralLoginUtils.QQ_PREFERENCES_NAME,
        Context.MODE_APPEND);
    SharedPreferences.Editor editor = pref.edit();
    editor.clear();
    editor.commit();
  }

  /**
   * 判断qq accesstoken是否有效，包括有没有值，以及是否过期
   * 
   * @param context
   * @return 是否有效 boolean
   */
  public static boolean isQQSessionKeyValid(Context context) {
    boolean flag = false;
    HashMap<String, String> hashMap = ExtralLoginUtils.readQQAccessToken(context);
    // A missing token or expiry wipes the whole QQ file, including the openid, and reports
    // invalid.
    if (TextUtils.isEmpty(hashMap.get("access_token")) || TextUtils.isEmpty(hashMap.get("expires_in"))) {
      ExtralLoginUtils.qqClear(context);
      flag = false;
    } else {
      // expires_in is taken as seconds and added to the current time. A stored 3600 gives now plus
      // 3600000 ms, which passes the check below, while 0 or a negative value fails it. A
      // non-numeric value makes Long.parseLong throw NumberFormatException.
      Long mExpiresTime = System.currentTimeMillis()
          + (Long.parseLong(hashMap.get("expires_in")) * 1000);
      if (!TextUtils.isEmpty(hashMap.get("access_token")) && System.currentTimeMillis() < mExpiresTime)// 这样写表示没有过期
        flag = true;
    }
    return flag;
  }
}
