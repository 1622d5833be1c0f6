/*
 * Reports device details to the server when the app is entered. The IMEI, firmware, phone model,
 * resolution, MAC and system version are read from the AppInfo singleton into one JSON object and
 * sent as a string request to the login log address. Nothing is sent without a network, and the
 * server's answer, success or failure, is ignored.
 */
package com.fenrara.utils;

import android.content.Context;

import com.fenrara.FenraRaUrl;
import com.fenrara.entity.AppInfo;
import com.fenrara.entityno.BaseResult;
import com.fenrara.listener.ResponseListener;
import com.fenrara.volley.MryStringRequest;
import com.fenrara.volley.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用程序日志等信息工具
 * 
 */
public class AppLogUtils {

  /**
   * 进入到应用程序，向服务器日志信息
   * 
   * @param context
   */
  public static void loginLog(Context context) {
    try {
      if (CommonMethod.isNet(context)) {
        JSONObject jsonJO = new JSONObject();
        jsonJO.put("imei", AppInfo.getInstace().getImei());
        jsonJO.put("firmware", AppInfo.getInstace().getFirmware());
        jsonJO.put("phone_model", AppInfo.getInstace().getPhone_model());
        jsonJO.put("resolution", AppInfo.getInstace().getResolution());
        jsonJO.put("mac", AppInfo.getInstace().getMac());
        jsonJO.put("system_version",
            AppInfo.getInstace().getSystem_version());
        MryStringRequest request = new MryStringRequest(FenraRaUrl.LOGIN_LOG, jsonJO,
            new ResponseListener() {

              @Override
              public void onSuccess(String url, String result) {
              }

              @Override
              public void onFailure(String url, BaseResult response) {

              }
            }, null);
        RequestManager.getInstance().addRequest(request, context);
      }
    } catch (JSONException e) {
      // A failed JSON put drops the whole report and queues no request.
      e.printStackTrace();
    }
  }
}
