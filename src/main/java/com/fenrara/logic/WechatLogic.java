/*
 * Sends web-page shares through the WeChat SDK: the constructor creates and registers the API
 * object, and each share builds the message on a new thread, downloads a thumbnail, then hands the
 * send back to the handler's thread.
 */
package com.fenrara.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.InputStream;
import java.net.URL;

/**
 * Shares a web page to WeChat, to a chat (好友) or to the Timeline (朋友圈).
 */
public class WechatLogic {
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private Handler handler;
	private IWXAPI api;

	public WechatLogic(Handler handler, Context context) {
		this.handler = handler;
		api = WXAPIFactory.createWXAPI(context, APP_ID, true);
		// Registration happens here, before any share can be sent through this instance.
		api.registerApp(APP_ID);
	}

	/**
	 * The thumbnail is fetched from thumbUrl on a worker thread; the request is then sent from the
	 * handler's thread.
	 */
	public void shareWebPageToWx(final boolean toTimeline, final String title, final String description, final String webpageUrl, final String thumbUrl) {
		// A new thread because the thumbnail download is network I/O, which Android does not allow
		// on the main thread.
		new Thread() {
			@Override
			public void run() {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = webpageUrl;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = title;
				msg.description = description;
				try {
					InputStream in = new URL(thumbUrl).openStream();
					Bitmap bmp = BitmapFactory.decodeStream(in);
					in.close();
					if (bmp != null) {
						// Scaled to exactly 100 by 100 pixels, ignoring aspect ratio; an
						// undecodable image leaves the message without a thumbnail.
						msg.setThumbImage(Bitmap.createScaledBitmap(bmp, 100, 100, true));
					}
				} catch (Exception e) {
					// Any download or decode failure, including a null or malformed thumbUrl,
					// still lets the share go out without a thumbnail.
					e.printStackTrace();
				}
				final SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The current time in milliseconds serves as the transaction id.
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = msg;
				req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
				// sendReq runs on whichever thread the passed Handler belongs to.
				handler.post(new Runnable() {
					@Override
					public void run() {
						api.sendReq(req);
					}
				});
			}
		}.start();
	}
}
