/*
 * Base activity that attaches a MenuDrawer side menu and fills its header with the current user's
 * name and ID from FenraRaApplication. It also offers a bottom share sheet that sends the
 * configured title, text, download page and icon to WeChat, Weibo, Qzone, QQ or SMS. Subclasses
 * supply the drawer position and drag mode. The active menu position survives recreation through
 * the saved state bundle. Every share target except SMS first checks the network and that
 * FenraRaApplication.config is loaded; Weibo, Qzone and QQ requests are each sent from a new
 * background thread.
 */
package com.fenrara.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrara.BaseActivity;
import com.fenrara.FenraRaApplication;
import com.fenrara.R;
import com.fenrara.activity.MyProfileActivity;
import com.fenrara.logic.WechatLogic;
import com.fenrara.utils.CommonMethod;
import com.fenrara.utils.DialogUtils;
import com.fenrara.utils.T;
import com.fenrara.volley.RequestManager;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.net.URL;
import java.util.ArrayList;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

/**
 * 
 * 描述 : 左侧导航
 */
public abstract class BaseListSample extends BaseActivity implements View.OnClickListener,
	IWeiboHandler.Response{
	
	public static final int REQUEST_CODE = 100;
	
	/**
	 * Bundle key under which mActivePosition is saved in onSaveInstanceState and read back in
	 * onCreate.
	 */
	private static final String STATE_ACTIVE_POSITION = "net.simonvt.menudrawer.samples.LeftDrawerSample.activePosition";
	/**
	 * Static, so one QQ auth object is shared by every instance of this activity; each onCreate
	 * replaces it through initData.
	 */
	public static com.tencent.connect.auth.QQAuth mQQAuth;
	public ImageView iv_avatar;

	protected MenuDrawer mMenuDrawer;

	/**
	 * Defaults to the profile item's value, 100, until a saved state overrides it.
	 */
	public int mActivePosition = Item.ITEM_MY_PROFILE.value();
	//新浪
	private SsoHandler mSsoHandler;
	/**
	 * Created only when the Weibo share button is pressed, so code that runs before that must
	 * check it for null.
	 */
	private IWeiboShareAPI mWeiboShareAPI = null;
	
	//QQ share
	private QQShare mQQShare = null;
	/**好友，QQ空间分享**/  
	private int shareType = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;
	private Tencent tencent;
	
	private TextView tv_username;
	
	@Override
	protected void onCreate(Bundle inState) {
		// initData runs right after super.onCreate so the QQ objects exist before any share button
		// can be tapped.
		super.onCreate(inState);
		initData();
		// On recreation, restores the menu position and, if a Weibo API already exists, passes the
		// launching intent to it so any share result reaches onResponse.
		if (inState != null) {
			mActivePosition = inState.getInt(STATE_ACTIVE_POSITION);
			if(mWeiboShareAPI !=null){
				mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
			}
		}

		// Attaches the drawer using the subclass's position and drag mode; these are read only
		// here, once per creation.
		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND,
				getDrawerPosition(), getDragMode());
		
		View menu_view = LayoutInflater.from(this).inflate(
				R.layout.other_menu_view, null);
		mMenuDrawer.setMenuView(menu_view);
		iv_avatar = (ImageView) menu_view.findViewById(R.id.iv_avatar);
		
		tv_username=(TextView)menu_view.findViewById(R.id.tv_username);
		
		TextView tv_marrymeid=(TextView)menu_view.findViewById(R.id.tv_marrymeid);
		
		// When getUserInfo returns null the header keeps the layout's texts; an empty name or ID
		// blanks its field instead.
		if (FenraRaApplication.getUserInfo() != null) {

			if (!TextUtils.isEmpty(FenraRaApplication.getUserInfo().getUsername())) {
				tv_username.setText(FenraRaApplication.getUserInfo().getUsername());
			} else {
				tv_username.setText("");
			}
			
			if (!TextUtils.isEmpty(FenraRaApplication.getUserInfo().getUser_id())) {
				tv_marrymeid.setText("求婚ID: "+FenraRaApplication.getUserInfo().getUser_id());
			} else {
				tv_marrymeid.setText("");
			}
		}
		
		// All six menu rows send their clicks to this activity's onClick.
		menu_view.findViewById(R.id.ll_my_profile).setOnClickListener(this);
		menu_view.findViewById(R.id.ll_my_photo).setOnClickListener(this);
		menu_view.findViewById(R.id.ll_my_attention).setOnClickListener(this);
		menu_view.findViewById(R.id.ll_my_setting).setOnClickListener(this);
		menu_view.findViewById(R.id.ll_my_feedback).setOnClickListener(this);
		menu_view.findViewById(R.id.ll_share).setOnClickListener(this);

	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent delivered to the running activity is handed to the Weibo API, if one was
		// created, so it can dispatch a share result to onResponse.
		if(mWeiboShareAPI !=null){
			mWeiboShareAPI.handleWeiboResponse(intent, this);
		}
	}
	
	/**
	 * Order matters: mQQShare is built from the token of the QQAuth created just before it. Both
	 * QQ objects use the same app id.
	 */
	private void initData(){
		Context ctxContext = getApplicationContext();
		mQQAuth = com.tencent.connect.auth.QQAuth.createInstance("YOUR_QQ_APP_ID", ctxContext);
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		mQQShare = new QQShare(this, mQQAuth.getQQToken());
	}

	protected abstract void onMenuItemClicked(Item item);
	/**
	 * Hooks read by onCreate when attaching the drawer.
	 */
	protected abstract int getDragMode();
	protected abstract Position getDrawerPosition();

	@Override
	public void onClick(View view) {
		view.getId();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_ACTIVE_POSITION, mActivePosition);
	}

	/**
	 * Opens the bottom share popup. The listeners are passed in this order: two WeChat listeners,
	 * then Weibo, Qzone, QQ and SMS, followed by a trailing null.
	 */
	public void share() {
		DialogUtils.showSharePopwindowFromBottom(BaseListSample.this,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (CommonMethod.isNet(BaseListSample.this) && FenraRaApplication.config!=null) {

							if (FenraRaApplication.config != null) {
								// Both WeChat listeners send the same title, text, download page
								// and icon through WechatLogic with this activity's handler; only
								// the first boolean argument differs.
								WechatLogic wechatLogic = new WechatLogic(
										handler, BaseListSample.this);
								wechatLogic.shareWebPageToWx(false,
										FenraRaApplication.config.getShare_title(),
										FenraRaApplication.config.getShare_text(),
										FenraRaApplication.config.getDownload_page(),
										FenraRaApplication.config.getShare_icon());// 0:好友
							}

						} else {
							T.s(R.string.common_net_error);
						}
					}
				} ,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (CommonMethod.isNet(BaseListSample.this) && FenraRaApplication.config!=null) {

							if (FenraRaApplication.config != null) {
								WechatLogic wechatLogic = new WechatLogic(
										handler, BaseListSample.this);
								wechatLogic.shareWebPageToWx(true,
										FenraRaApplication.config.getShare_title(),
										FenraRaApplication.config.getShare_text(),
										FenraRaApplication.config.getDownload_page(),
										FenraRaApplication.config.getShare_icon());// 1:朋友圈
							}
						} else {
							T.s(R.string.common_net_error);
						}
					}
				},
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (CommonMethod.isNet(BaseListSample.this) && FenraRaApplication.config!=null) {

							// The Weibo API is created and registered again on each tap, replacing
							// any earlier instance. The message is sent only if the app is
							// installed and checkEnvironment passes; a WeiboShareException is
							// shown as a toast.
							mWeiboShareAPI = WeiboShareSDK
									.createWeiboAPI(BaseListSample.this,
											"YOUR_WEIBO_APP_KEY");
							mWeiboShareAPI.registerApp();
							boolean boo = mWeiboShareAPI.isWeiboAppInstalled();
							if (!boo) {
								Toast.makeText(BaseListSample.this,
										getResources().getString(R.string.weibo_uninstalled),
										Toast.LENGTH_LONG).show();
							} else {
								try {
									if (mWeiboShareAPI.checkEnvironment(true)) {
										sendMultiMessage();
									} else {
										Toast.makeText(BaseListSample.this,
												getResources().getString(R.string.weibo_uninstalled),
												Toast.LENGTH_LONG).show();
									}
								} catch (WeiboShareException e) {
									e.printStackTrace();
									Toast.makeText(BaseListSample.this, e.getMessage(),
											Toast.LENGTH_LONG).show();
								}
							}

						} else {
							T.s(R.string.common_net_error);
						}

					}
						
				} ,
				   new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (CommonMethod.isNet(BaseListSample.this) && FenraRaApplication.config!=null) {
								// QQ空间
								Bundle params = new Bundle();
								ArrayList<String> imageUrls = new ArrayList<String>();
								imageUrls.add(FenraRaApplication.config.getShare_icon());
								params.putInt("req_type", 1);
								params.putString("title",FenraRaApplication.config.getShare_title());
								params.putString("summary",FenraRaApplication.config.getShare_text());
								params.putString("targetUrl",FenraRaApplication.config.getDownload_page());
								params.putStringArrayList("imageUrl", imageUrls);
								doShareToQzone(params);
							} else {
								T.s(R.string.common_net_error);
							}

						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (CommonMethod.isNet(BaseListSample.this) && FenraRaApplication.config!=null) {
								// QQ
								Bundle params = new Bundle();
								// QQ parameters take the icon as a single URL string and add the
								// app name; req_type is shareType, which holds the default type,
								// and cflag is 0.
								params.putString("title",FenraRaApplication.config.getShare_title());
								params.putString("targetUrl",FenraRaApplication.config.getDownload_page());
								params.putString("summary",FenraRaApplication.config.getShare_text());
								params.putString("imageUrl",FenraRaApplication.config.getShare_icon());
								params.putString("appName",getResources().getString(R.string.app_name));
								params.putInt("req_type", shareType);

								params.putInt("cflag", 0);
								doShareToQQ(params);
							} else {
								T.s(R.string.common_net_error);
							}
						}
					},
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// SMS skips the network check. It opens the messaging app with no
							// recipient, and the body is the share text followed directly by the
							// download page.
							if(FenraRaApplication.config !=null){
								Uri smsToUri = Uri.parse("smsto:");
								Intent intent = new Intent(Intent.ACTION_SENDTO,smsToUri);
								intent.putExtra("sms_body",
										FenraRaApplication.config.getShare_text() + FenraRaApplication.config.getDownload_page());
								startActivity(intent);
							}else{
								T.s(R.string.common_net_error);
							}
						}
					}, null);
	}

	/** 微博微博分享，组装数据体 
	 * 
	 * */
	private void sendMultiMessage() {
		if (FenraRaApplication.config != null) {
			// Runs on a background thread because the icon is downloaded from its URL. If the
			// download throws, the exception is printed and the message is still sent with its
			// text.
			new Thread(new Runnable() {
				@Override
				public void run() {
					WeiboMultiMessage weiboMessage = new WeiboMultiMessage(); // 初始化微博的分享消息
					TextObject textObject = new TextObject();
					textObject.text = FenraRaApplication.config.getShare_text()
							+ FenraRaApplication.config.getDownload_page();
					weiboMessage.textObject = textObject;
					
					ImageObject imageObject = new ImageObject();
					Bitmap bitmap=null;
					try {
						URL url = new URL(FenraRaApplication.config.getShare_icon());
						 bitmap = BitmapFactory.decodeStream(url.openStream());
						imageObject.setImageObject(bitmap);
					} catch (Exception e) {  
						e.printStackTrace();
					} 
					weiboMessage.imageObject = imageObject;
					
					// 初始化从第三方到微博的消息请求
					SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
					// 用transaction唯一标识一个请求
					request.transaction = String.valueOf(System.currentTimeMillis());
					// The transaction string is the current time in milliseconds, giving each
					// request its own id.
					request.multiMessage = weiboMessage;
					mWeiboShareAPI.sendRequest(request);
				}
			}).start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO 授权回调
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		
		// 1003 and 1004 are the request and result codes of the profile update screen; only then
		// are the name and avatar refreshed. MyFragment starts it, so the support library puts the
		// fragment's index in the upper 16 bits.
		if ((requestCode & 0xffff) == MyProfileActivity.MY_PROFILE_REQUEST_CODE && resultCode == MyProfileActivity.MY_PROFILE_RESULT_CODE) {
			// Only non-empty extras change the header. The avatar view is cleared before
			// RequestManager loads the new URL, so the old picture is not shown while it loads.
			if(data != null){
				
				String username = data.getStringExtra("user_name");
				String user_avatar = data.getStringExtra("user_avatar");
				
				if (!TextUtils.isEmpty(username)) {
					tv_username.setText(username);
				} 
				
				if (!TextUtils.isEmpty(user_avatar)) {
					iv_avatar.setImageBitmap(null);
					RequestManager.getInstance().loadImage(user_avatar, iv_avatar);
				} 
			}
		}
	}
	
	/** 微博分享
	 *   @see {@link IWeiboHandler.Response#onResponse}
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		switch (baseResp.errCode) {
		default:
			break;
		}
	}
	
	/**
	 * Passed to each WechatLogic created in share; its handleMessage does nothing with any
	 * message.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}

	};
	
	/**
	 * Calls shareToQzone from a new thread with the given parameters; the listener ignores
	 * completion, cancel and error.
	 */
	private void doShareToQzone(final Bundle params) {  
	        new Thread(new Runnable() {  
	  
	            @Override  
	            public void run() {  
	          
	                tencent.shareToQzone(BaseListSample.this, params,new IUiListener() {
	                	
						@Override
						public void onComplete(Object response) {
						}
						
						@Override
						public void onCancel() {
						}

						@Override
						public void onError(UiError e) {
						}
					});	  
	            }  
	        }).start();  
	          
	    }  
	 
	 /*** QQ分享
	  */
	private void doShareToQQ(final Bundle oParams) {
		// Calls shareToQQ from a new thread with the given parameters; the listener ignores error,
		// completion and cancel.
		new Thread(new Runnable() {

			@Override
			public void run() {
				mQQShare.shareToQQ(BaseListSample.this, oParams, new IUiListener() {
					
					@Override
					public void onError(UiError arg0) {
						
					}
					
					@Override
					public void onComplete(Object arg0) {
						
					}
					
					@Override
					public void onCancel() {
						
					}
				}) ;

			}
		}).start();
	}
}
