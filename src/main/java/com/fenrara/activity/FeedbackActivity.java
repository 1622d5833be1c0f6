/*
 * Collects feedback text and sends it through FeedBackLogic on the shared RequestManager queue.
 * Submission can start from the FEED_BACK menu item or a btn_right click. Back and home both go
 * through a discard prompt whenever text has been typed. A response whose ResultStatus status is 1
 * closes the screen; any other outcome shows the common network error.
 */
package com.fenrara.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fenrara.BaseActivity;
import com.fenrara.R;
import com.fenrara.entityno.BaseResult;
import com.fenrara.entityno.ResultStatus;
import com.fenrara.listener.ResponseListener;
import com.fenrara.logic.FeedBackLogic;
import com.fenrara.utils.CommonMethod;
import com.fenrara.utils.DialogUtils;
import com.fenrara.utils.L;
import com.fenrara.utils.T;
import com.fenrara.volley.RequestManager;

import org.json.JSONException;

/**
 * 反馈
 * 
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Used as both group and item id of the submit menu item, and matched in
	 * onOptionsItemSelected.
	 */
	public static final int FEED_BACK = 0;
	private EditText et_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = CommonMethod.getActionBar(this);
		actionBar.show();
		actionBar.setTitle(R.string.feedback);

		setContentView(R.layout.activity_feedback);
		et_content = (EditText) findViewById(R.id.et_content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			finish();
			break;
		case R.id.btn_right:
			submitFeedback();
			break;

		default:
			break;
		}
	}

	/**
	 * 提交反馈
	 */
	private void submitFeedback() {
		String content = et_content.getText().toString();
		// Whitespace-only input is rejected before any network check.
		if (content.trim().length() <= 0)
			T.s("请输入您的宝贵意见!");
		else if (CommonMethod.isNet(FeedbackActivity.this)) {
			try {
				// Each response callback dismisses this loading indicator before reporting.
				showLoading();
				RequestManager.getInstance().addRequest(FeedBackLogic.feedBack(FeedbackActivity.this, content,
						new ResponseListener() {

							@Override
							public void onSuccess(String requestUrl,
									String response) {
								dismissLoading();
								ResultStatus status = new Gson().fromJson(
										response, ResultStatus.class);
								// Only status 1 counts as success.
								if (status.getStatus() == 1) {
									T.s("提交成功！");
									FeedbackActivity.this.finish();
								} else
									T.s(R.string.common_net_error);
							}

							@Override
							public void onFailure(String requestUrl,
									BaseResult baseResult) {
								dismissLoading();
								T.s(R.string.common_net_error);
							}

						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError volleyError) {
								dismissLoading();
								L.e("FeedbackActivity:"+volleyError.toString());
								T.s(R.string.common_net_error);
							}

						}), this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			T.s(R.string.common_net_error);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add(FEED_BACK, FEED_BACK, 0, null);
		item.setTitle("提交");
		// Action-bar placement is set only from API 14 up.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case FEED_BACK:
			submitFeedback();
			break;
		// The home button leads to the same discard check as back.
		case android.R.id.home:
			okOrCancelDialog();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void okOrCancelDialog() {
		// Uses the untrimmed length, so even whitespace prompts. The first listener does nothing,
		// which keeps editing; the second closes.
		if (et_content.getText().toString().length() > 0) {
			DialogUtils.showOkOrCancelDialog(FeedbackActivity.this, "提示",
					"放弃此次编辑？", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							FeedbackActivity.this.finish();
						}
					});
		} else {
			finish();
		}
	}
	@Override
	public void onBackPressed() {
		// Replaces the default back action, so leaving goes through the discard check.
		okOrCancelDialog();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
