/*
 * Logs in to and registers accounts with the Easemob chat SDK and reports the outcome through an
 * OnListenerNoArg. Each call runs on a new thread so the SDK calls stay off the caller's thread.
 * Both methods use the same fixed password literal, so login works only for accounts created by
 * registeEmChat, and changing one literal means changing the other.
 */
package com.fenrara.utils;

import android.app.Activity;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.fenrara.listener.OnListenerNoArg;

/**
 * 这个类是用来处理环信会话登录的
 * 
 */
public class EMChatUtils {

  /**
   * 环信登录
   * @param username
   * @param listener
   */
  public static void loginEmChat(final String username,
      final OnListenerNoArg listener) {
    new Thread(new Runnable() {
      public void run() {
        EMChatManager.getInstance().login(username, "111111", new EMCallBack() {// 回调
              @Override
              public void onSuccess() {
                listener.OnSuccess();
              }

              @Override
              public void onProgress(int progress, String status) {
              }

              @Override
              public void onError(final int code, final String message) {
                final String err = "环信登录失败：" + message;
                listener.OnFailure(err);
              }
            });
      }
    }).start();
  }

  /**
   * 环信帐号注册
   * 
   * @param activity
   * @param username
   * @param listener
   */
  public static void registeEmChat(final Activity activity,
      final String username, final OnListenerNoArg listener) {
    new Thread(new Runnable() {
      public void run() {
        try {
          // 调用sdk注册方法
          EMChatManager.getInstance().createAccountOnServer(username, "111111");
          // Runs on the worker thread, as does OnFailure below, so listeners that update views
          // must switch to the main thread.
          listener.OnSuccess();
        } catch (final Exception e) {
          listener.OnFailure(e == null ? null : e.getMessage());
        }
      }
    }).start();
  }
}
