/*
 * Shows a topic page from the app's site in a WebView with a progress bar, and lets the user share
 * the page to WeChat, Weibo, QQ, Qzone or SMS. onCreate reads the URL and title from the launching
 * Intent, configures the WebView and loads the page. After each page finishes loading, the
 * WebViewClient counts the load, records the URL and runs a script that passes the page's head
 * markup back through the local_obj bridge. That bridge parses the description, icon and title
 * into the fields that share() later reads. The share item in the More popup is refused until at
 * least one page has finished loading.
 */
package com.fenrara.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fenrara.BaseActivity;
import com.fenrara.FenraRaUrl;
import com.fenrara.R;
import com.fenrara.logic.OSFactory;
import com.fenrara.logic.WechatLogic;
import com.fenrara.utils.ActionItem;
import com.fenrara.utils.CommonMethod;
import com.fenrara.utils.DialogUtils;
import com.fenrara.utils.T;
import com.fenrara.utils.TitlePopup;
import com.fenrara.utils.XMLDataUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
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
import java.util.HashMap;

/**
 * 活动详情页面
 */
@SuppressLint("SetJavaScriptEnabled")
public class TopicDetailActivity extends BaseActivity
{
	/**
	 * TopicListActivity sets these keys using matching string literals, so renaming them here
	 * breaks that caller.
	 */
	public static final String EXTRA_URL = "extra_url";
	public static final String EXTRA_TITLE = "extra_title";
	/**
	 * Defaults used when the Intent gives no acceptable URL or no title.
	 */
	private String url = FenraRaUrl.TOPIC_URL;
	private String title = "活动";
	private ProgressBar pb;
	/**
	 * Static, so each instance's initData replaces the value that every instance sees.
	 */
	public static QQAuth mQQAuth;
	private IWeiboShareAPI mWeiboShareAPI = null;
	private QQShare mQQShare = null;
	public static final int MORE_MENU = 0;
	private Tencent tencent;
	/** 授权类 **/
	private SsoHandler mSsoHandler;
	private TitlePopup titlePopup;
	private WebView webView;
	/**
	 * Share data for the latest finished page, set by showSource and onPageFinished; each is null
	 * until then, and share() substitutes an empty string.
	 */
	private String currentTitle;
	private String currentDesc;
	private String currentIcon;
	private String currentUrl;
	/**
	 * Count of finished page loads; share() is reachable only once this is above zero.
	 */
	private int num;
	/**
	 * Sent as the QQ req_type; nothing in this class changes it from 1.
	 */
	private int shareType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The order matters: getIntentData may replace title and url, so it runs before setTitle
		// and loadUrl, and initWebView must install the clients and bridges before the first load.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy);
		ActionBar actionBar = CommonMethod.getActionBar(this);
		actionBar.show();
		initData();
		getIntentData();
		actionBar.setTitle(title);
		initWebView();
		webView.loadUrl(url);
	}
	
	private void initData(){
		// mQQShare below is built from this instance's token, so the QQAuth must be created first.
		mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", this);
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		mQQShare = new QQShare(this, mQQAuth.getQQToken());
	}

	/**
	 * 获取当前页面的url，标题
	 */
	private void getIntentData()
	{
		Intent intent = getIntent();
		String tempUrl = intent.getStringExtra(EXTRA_URL);
		// Only the app's own pages get this screen's JavaScript bridges.
		if (!TextUtils.isEmpty(tempUrl) && tempUrl.startsWith(FenraRaUrl.getDomin() + "/"))
		{
			// For example, if getDomin() returns D, "D/page?aid=3" is accepted, while
			// "Dother/page" or a missing extra keeps TOPIC_URL.
			url = tempUrl;
		}
		String tempTitle = intent.getStringExtra(EXTRA_TITLE);
		// A missing or empty title keeps the default "活动".
		if (!TextUtils.isEmpty(tempTitle))
		{
			this.title = tempTitle;
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint({ "JavascriptInterface" })
	private void initWebView()
	{
		webView = (WebView) findViewById(R.id.webView);
		pb = (ProgressBar)findViewById(R.id.pb);
		// Any page this WebView loads can call the osBeer bridge; shouldOverrideUrlLoading keeps
		// link navigation on the app's domain.
		webView.addJavascriptInterface(new OSFactory(this), "osBeer");
		webView.requestFocus(View.FOCUS_DOWN);
		webView.setWebViewClient(mWebViewClient);
		webView.setWebChromeClient(mWebChromeClient);
		webView.getSettings().setBlockNetworkImage(false);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// JavaScript must be on for both bridges and for the head-extraction script that
		// onPageFinished injects.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		webView.setScrollbarFadingEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// Web databases go in the app's own databases directory, built from the package name.
		String dir = "/data/data/" + getPackageName() + "/databases/";
		webView.getSettings().setDatabasePath(dir);
		// The name "local_obj" must match the javascript: URL in onPageFinished.
		webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
	}

	/** 页面加载完成后由 JS 回调，解析 head 中的分享信息 **/
	final class InJavaScriptLocalObj
	{
		@JavascriptInterface
		public void showSource(String html)
		{
			// Receives the "<head>…</head>" string built by the injected script, on the WebView's
			// JavaScript thread.
			Log.d("HTML", html);
			if (num > 0)
			{
				// Keys absent from the parsed head give null, which share() later turns into "".
				HashMap<String, String> hashMap = (HashMap<String, String>) XMLDataUtils.xml2Map(html);
				currentDesc = hashMap.get("description");
				currentIcon = hashMap.get("mIcon");
				currentTitle = hashMap.get("title");
			}
		}
	}

	/** 顶部按钮菜单 **/
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The item id is MORE_MENU, which is 0; from API 14 on it is always shown in the action
		// bar.
		MenuItem item = menu.add(0, MORE_MENU, 0, null);
		item.setTitle("更多");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			// The Up button steps back through the WebView history first, and only closes the
			// screen when there is no history left.
			if (webView != null && webView.canGoBack())
			{
				webView.goBack();
			}
			else
			{
				finish();
			}
			break;
		case MORE_MENU:
			View view = findViewById(MORE_MENU);
			showTopMenu(view);
			return true;
		}

		// Reached for Home after its break and for unknown ids.
		return super.onOptionsItemSelected(item);
	}

	private WebChromeClient mWebChromeClient = new WebChromeClient()
	{

		@Override
		public boolean onJsTimeout()
		{
			return super.onJsTimeout();
		}

		@Override
		public void onReceivedTitle(WebView view, String title)
		{
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onReceivedIcon(WebView view, Bitmap icon)
		{
			super.onReceivedIcon(view, icon);
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
		{
			return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback)
		{
			super.onShowCustomView(view, callback);
		}

		@Override
		public void onCloseWindow(WebView window)
		{
			super.onCloseWindow(window);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			super.onProgressChanged(view, newProgress);
			// Feeds the page-load progress into the bar that onPageStarted shows and
			// onPageFinished hides.
			pb.setProgress(newProgress);
		};
	};

	private WebViewClient mWebViewClient = new WebViewClient()
	{

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			pb.setProgress(100);
			pb.setVisibility(View.GONE);
			// num rises on every finished load, including same-domain navigations inside the page.
			num++;
			if (num > 0)
			{
				// The URL is stored before the script runs, so the shared link belongs to the page
				// whose head gets parsed.
				currentUrl = url;
				// The head's inner HTML is wrapped in a head tag, so XMLDataUtils.xml2Map receives
				// a single root element.
				view.loadUrl("javascript:window.local_obj.showSource('<head>'+document.getElementsByTagName('head')[0].innerHTML+'</head>');");
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			// Each new load resets the bar to 0 and shows it again.
			pb.setProgress(0);
			pb.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Other sites open in the browser, away from the bridges.
			if (!url.startsWith(FenraRaUrl.getDomin() + "/"))
			{
				try
				{
					// Returning true cancels the load in the WebView; if no app can open the link,
					// the exception is printed and the current page stays.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				return true;
			}
			// Same-domain links fall through to the default handling, which loads them in this
			// WebView.
			return super.shouldOverrideUrlLoading(view, url);
		}
	};

	/**
	 * 显示 更多menu
	 */
	private void showTopMenu(View view) {
		// A new popup is built on each tap, and its only action, "分享", sits at position 0.
		titlePopup = new TitlePopup(this, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titlePopup.addAction(new ActionItem(this, "分享", R.drawable.icon_top_share));
		titlePopup.show(view);
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

			@Override
			public void onItemClick(ActionItem item, int position) {
				if (position == 0) {
					if(num>0){
						share();
					}else{
						T.s("正在加载中,请稍候...");
					}
				}
			}
		});
	}
	
	/**
	 * Passed to WechatLogic; handleMessage does nothing with any message it receives.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	
	
	public void share() {
		// The values are copied into finals when the popup opens, so every listener shares the
		// page that was current at that moment.
		final String shareTitle = currentTitle == null ? "" : currentTitle;
		final String shareText = currentDesc == null ? "" : currentDesc;
		final String shareUrl = currentUrl == null ? "" : currentUrl;
		final String icon = currentIcon == null ? "" : currentIcon;
		DialogUtils.showSharePopwindowFromBottom(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) { // 微信好友分享
				// Every target except SMS checks the network first and shows the network-error
				// toast if there is none.
				if (!CommonMethod.isNet(TopicDetailActivity.this)) {
					T.s(R.string.common_net_error);
					return;
				}
				WechatLogic wechatLogic = new WechatLogic(handler, TopicDetailActivity.this);
				// false here and true in the next listener pick the WeChat friend and Moments
				// targets named in the comments.
				wechatLogic.shareWebPageToWx(false, shareTitle, shareText, shareUrl, icon);
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) { // 微信朋友圈
				if (!CommonMethod.isNet(TopicDetailActivity.this)) {
					T.s(R.string.common_net_error);
					return;
				}
				WechatLogic wechatLogic = new WechatLogic(handler, TopicDetailActivity.this);
				wechatLogic.shareWebPageToWx(true, shareTitle, shareText, shareUrl, icon);
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CommonMethod.isNet(TopicDetailActivity.this)) {
					T.s(R.string.common_net_error);
					return;
				}
				// 创建微博 SDK 接口实例
				mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(TopicDetailActivity.this, "YOUR_WEIBO_APP_KEY");
				// 注册第三方应用到微博客户端中
				mWeiboShareAPI.registerApp();
				// If Weibo is missing, a toast is shown and nothing is sent.
				boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
				if (!isInstalledWeibo) {
					Toast.makeText(TopicDetailActivity.this, getResources().getString(R.string.weibo_uninstalled), Toast.LENGTH_LONG).show();
					return;
				}
				try {
					// checkEnvironment may throw WeiboShareException; its message is shown as a
					// toast.
					if (mWeiboShareAPI.checkEnvironment(true)) {
						// The description, not the page title, is passed as the title argument
						// that becomes the Weibo text.
						sendMultiMessage(shareText, shareUrl, icon);
					} else {
						Toast.makeText(TopicDetailActivity.this, getResources().getString(R.string.weibo_uninstalled), Toast.LENGTH_LONG).show();
					}
				} catch (WeiboShareException e) {
					e.printStackTrace();
					Toast.makeText(TopicDetailActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) { // QQ空间
				if (!CommonMethod.isNet(TopicDetailActivity.this)) {
					T.s(R.string.common_net_error);
					return;
				}
				final Bundle params = new Bundle();
				ArrayList<String> imageUrls = new ArrayList<String>();
				// Qzone takes the image as a one-element list, which holds "" when no icon was
				// found.
				imageUrls.add(icon);
				params.putInt("req_type", 1);
				params.putString("title", shareTitle);
				params.putString("summary", shareText);
				params.putString("targetUrl", shareUrl);
				params.putStringArrayList("imageUrl", imageUrls);
				doShareToQzone(params);
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) { // QQ好友
				if (!CommonMethod.isNet(TopicDetailActivity.this)) {
					T.s(R.string.common_net_error);
					return;
				}
				final Bundle params = new Bundle();
				params.putString("title", shareTitle);
				params.putString("targetUrl", shareUrl);
				params.putString("summary", shareText);
				// QQ friends takes the image as a single string, unlike the list used for Qzone.
				params.putString("imageUrl", icon);
				params.putString("appName", getResources().getString(R.string.app_name));
				params.putInt("req_type", shareType);
				params.putInt("cflag", 0);
				doShareToQQ(params);
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri smsToUri = Uri.parse("smsto:");
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				// The description and URL are joined with no separator; for example "Fun day" and
				// "D/page" become "Fun dayD/page".
				sendIntent.putExtra("sms_body", shareText + shareUrl);
				TopicDetailActivity.this.startActivity(sendIntent);
			}
		}, null);
	}

	private void doShareToQzone(final Bundle params)
	{
		// The SDK call runs on a new thread, and its listener callbacks are empty, so success,
		// error and cancel are all ignored.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				tencent.shareToQzone(TopicDetailActivity.this, params, new IUiListener()
				{

					@Override
					public void onError(UiError e)
					{

					}

					@Override
					public void onComplete(Object response)
					{

					}

					@Override
					public void onCancel()
					{

					}
				});
			}

		}).start();

	}

	private void doShareToQQ(final Bundle params)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Same threading and ignored result as doShareToQzone.
				mQQShare.shareToQQ(TopicDetailActivity.this, params, new IUiListener()
				{

					@Override
					public void onError(UiError e)
					{

					}

					@Override
					public void onComplete(Object response)
					{

					}

					@Override
					public void onCancel()
					{

					}
				});
			}

		}).start();
	}

	private void sendMultiMessage(final String title, final String shareUrl, final String icon)
	{
		// A worker thread is needed because the icon is downloaded over the network here.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息
				TextObject textObject = new TextObject();
				// Text is the given title followed directly by the URL.
				textObject.text = title + shareUrl;
				weiboMessage.textObject = textObject;
				ImageObject imageObject = new ImageObject();
				try
				{
					// An empty or broken icon URL, or a failed download, is caught and printed;
					// the message is still sent with an ImageObject that has no bitmap.
					URL url = new URL(icon);
					Bitmap bitmap = BitmapFactory.decodeStream(url.openStream());
					imageObject.setImageObject(bitmap);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				weiboMessage.imageObject = imageObject;
				SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
				// The current time in milliseconds serves as the request's transaction id.
				request.transaction = String.valueOf(System.currentTimeMillis());
				request.multiMessage = weiboMessage;
				mWeiboShareAPI.sendRequest(request);
			}
		}).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// SSO 授权回调
		if (mSsoHandler != null)
		{
			// Hands activity results to the Weibo SSO handler only when one has been set.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
