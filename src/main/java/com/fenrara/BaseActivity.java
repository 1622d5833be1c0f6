/*
 * Common base for the app's screens. On create it registers the activity with the application's
 * activity manager, hides the support action bar and builds a Loading dialog. Subclasses show,
 * retitle and dismiss that dialog through the helper methods. The lifecycle hooks report resume
 * and pause to analytics and the chat manager, cancel this activity's Volley requests on stop, and
 * dismiss the dialog on pause and destroy so it does not outlive the window. mLoading exists only
 * after onCreate, so the loading helpers must not be called before it.
 */
package com.fenrara;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.easemob.chat.EMChatManager;
import com.fenrara.utils.CommonMethod;
import com.fenrara.utils.L;
import com.fenrara.utils.Loading;
import com.fenrara.volley.RequestManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends ActionBarActivity {

	/**
	 * One image loader shared by all subclasses; FenraRaApplication.initConfig initialises it
	 * before any screen uses it.
	 */
	protected static ImageLoader imageLoader = ImageLoader.getInstance();
	private Loading mLoading;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.setDebugMode(false);
		FenraRaApplication.getActivityManager().addActivity(this);
		try{
			// getSupportActionBar can return null when the theme has no action bar; the catch lets
			// onCreate go on to build the loading dialog.
			getSupportActionBar().hide();
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		mLoading = new Loading(this);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		L.e("[Free Activity]" + this.getClass().getSimpleName());
	}

	/***
	 * 取消本activity发起的volley请求
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Cancels every pending Volley request tagged with this activity, so responses do not
		// arrive after the screen stops.
		RequestManager.getInstance().cancelAll(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// The up button hides the soft keyboard before finishing, so the keyboard does not
			// stay on screen over the previous activity.
			CommonMethod.closeKeyboard(BaseActivity.this);
			finish();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		EMChatManager.getInstance().activityResumed();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		mLoading.dismiss();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLoading.dismiss();
	}
	
	public void showLoading() {
		mLoading.show();
	}
	
	public void showLoading(String text) {
		// The dialog is shown first and its text set afterwards.
		mLoading.show();
		mLoading.setLoadingText(text);
	}
	
	public void dismissLoading() {
		mLoading.dismiss();
	}
	
	public void setLoadingText(String text) {
		mLoading.setLoadingText(text);
	}
}
