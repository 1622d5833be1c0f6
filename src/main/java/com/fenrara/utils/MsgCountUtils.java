/*
 * Keeps unread message counters in the msg_count SharedPreferences file of the application
 * context, one int per caller-chosen key. Each method opens the file and commits synchronously,
 * and a key never set reads as 0. addCount and subtract read the current value, change it by one,
 * write it back and return the new count.
 */
package com.fenrara.utils;

import android.app.Activity;
import android.content.SharedPreferences;

import com.fenrara.FenraRaApplication;

/**
 * 这个类是处理未读消息数
 * 
 */
public class MsgCountUtils {

  /**
   * 未读消息累加
   * 
   * @param key
   * @return
   */
  public static int addCount(String key) {
    SharedPreferences preferences = FenraRaApplication.getContext()
        .getSharedPreferences("msg_count", Activity.MODE_PRIVATE);
    int count = preferences.getInt(key, 0) + 1;
    preferences.edit().putInt(key, count).commit();
    return count;
  }

  /**
   * 未读消息减去一
   * 
   * @param key
   * @return
   */
  public static int subtract(String key) {
    SharedPreferences preferences = FenraRaApplication.getContext()
        .getSharedPreferences("msg_count", Activity.MODE_PRIVATE);
    int c = preferences.getInt(key, 0);
    // The count never goes below zero: a stored 3 becomes 2, and a stored or missing 0 stays 0.
    int count = c > 0 ? (c - 1) : 0;
    preferences.edit().putInt(key, count).commit();
    return count;
  }

  /**
   * 设置未读消息数
   * 
   * @param key
   * @param count
   */
  public static void setCount(String key, int count) {
    SharedPreferences preferences = FenraRaApplication.getContext()
        .getSharedPreferences("msg_count", Activity.MODE_PRIVATE);
    // Writes the value as given, without the zero floor that subtract keeps.
    preferences.edit().putInt(key, count).commit();
  }

  /**
   * 获取未读消息数
   * 
   * @return
   */
  public static int get(String key) {
    SharedPreferences preferences = FenraRaApplication.getContext()
        .getSharedPreferences("msg_count", Activity.MODE_PRIVATE);
    return preferences.getInt(key, 0);
  }

  /**
   * 清除掉SP里面的key值
   * 
   * @param keys
   */
  public static boolean remove(String... keys) {
    SharedPreferences preferences = FenraRaApplication.getContext()
        .getSharedPreferences("msg_count", Activity.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    for (String key : keys) {
      editor.remove(key);
    }
    // All removals go out in one commit, whose result tells whether the write reached storage.
    return editor.commit();
  }

  /**
   * 清空SP
   * 
   */
  public static boolean clear() {
    SharedPreferences preferences = FenraRaApplication.getContext()
        .getSharedPreferences("msg_count", Activity.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    return editor.clear().commit();
  }
}
