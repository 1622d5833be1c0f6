/*
 * Handles one intent action: it reads the talk text, location and image path list from the intent
 * extras, builds a request through TalkLogic.addTalk and queues it with RequestManager. The
 * outcome goes to the Handler held by AddTalkHandlerManger, as message what 1100 for success or
 * 1101 for failure. Intents with any other action are ignored.
 */
package com.fenrara.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenrara.entityno.BaseResult;
import com.fenrara.listener.ResponseListener;
import com.fenrara.logic.TalkLogic;
import com.fenrara.volley.RequestManager;

import java.util.ArrayList;

/**
 * <Pre>
 * 发表说说并上传图片到服务器
 * </Pre>
 *
 */
public class AddTalkService extends IntentService {

    /** 内容 */
    private String content;

    /** location */
    private String location;

    /** 文件列表 */
    private ArrayList<String> talkPicList;

    /**
     * The system needs a no-argument constructor to create the service; the name passed to super
     * only labels the worker thread.
     */
    public AddTalkService() {
        super(null);
    }

    /**
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on its worker thread, one intent at a time, so uploads are
        // queued one after another.
        handleIntent(intent);
    }

    /**
     * <Pre>
     * Handle Intent
     * </Pre>
     *
     * @param intent intent
     */
    public void handleIntent(Intent intent) {
        if ("com.fenrara.intent.ADD_TALK_UPLOAD_IMAGE".equals(intent.getAction())) {
            // The Handler is read once, before queuing, and captured by the callbacks, so one
            // registered later is never notified for this request.
            final Handler handler = AddTalkHandlerManger.getInstance().getHandler();
            
            // Extras that are absent come back as null and are passed to addTalk unchanged.
            talkPicList = intent.getStringArrayListExtra("add_talk_image_list");
            content = intent.getStringExtra("add_talk_content");
            location = intent.getStringExtra("add_talk_location");
            try {
                RequestManager.getInstance().addRequest(
                        TalkLogic.addTalk(this, content, talkPicList, location,
                                new ResponseListener() {

                                    @Override
                                    public void onSuccess(String url, String result) {
                                        // Success is reported only when the result is non-empty; an
                                        // empty or null result reports nothing.
                                        if(!TextUtils.isEmpty(result)){
                                            // The bundle stays empty, so receivers can tell
                                            // outcomes apart only by what.
                                            Message msg = new Message();
                                            Bundle bundle = new Bundle();
                                            msg.setData(bundle);
                                            // upload succeeded
                                            msg.what = 1100;
                                            // Without a registered Handler the result is dropped
                                            // silently.
                                            if (handler != null) {
                                                handler.sendMessage(msg);
                                            }
                                        }
                                    }

                                    // Server-side failures and network errors are reported as
                                    // upload failed (what = 1101).
                                    @Override
                                    public void onFailure(String url, BaseResult response) {
                                        if (handler != null) {
                                            handler.sendEmptyMessage(1101);
                                        }
                                    }

                                }, new Response.ErrorListener() {
                                    // Volley transport errors send the same 1101 as onFailure, so
                                    // receivers cannot tell the two apart.
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        if (handler != null) {
                                            handler.sendEmptyMessage(1101);
                                        }
                                    }
                                }), this);
            } catch (Exception e) {
                // If building or queuing the request throws, the exception is only printed and the
                // Handler gets neither 1100 nor 1101.
                e.printStackTrace();
            }
        }
    }
}
