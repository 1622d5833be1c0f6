/*
 * Wraps a text-only loading dialog built from the view_text_loading layout. Neither the back key
 * nor an outside touch closes it, so the caller must call dismiss. show and dismiss check the
 * showing state first, so repeated calls do nothing.
 */
package com.fenrara.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fenrara.R;
import com.fenrara.customview.MyDialog;

/**
 * 这个类是处理等待进度框,只有文本提示
 * 
 */
public class LoadingText {

	private MyDialog mDialog;
	private LayoutInflater mInflater;// 用于加载布局

	public LoadingText(Activity mActivity) {
		mInflater = LayoutInflater.from(mActivity);
		View view = mInflater.inflate(R.layout.view_text_loading, null);
		mDialog = new MyDialog(mActivity, 0, 0, view,
				R.style.Translucent_NoTitle);
		mDialog.setCancelable(false);// 设置不可取消
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setContentView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	public void show() {
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	public void dismiss() {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
