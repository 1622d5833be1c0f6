/*
 * Wraps a loading dialog built from the view_loading layout; its text can be changed at any time
 * through the kept text view. The back key closes the dialog, but a touch outside it does not.
 * show and dismiss check the showing state first, so repeated calls do nothing.
 */
package com.fenrara.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrara.R;
import com.fenrara.customview.MyDialog;

/**
 * 这个类是处理等待进度框
 * 
 */
public class Loading {

  private MyDialog mDialog;
  private TextView tv_loading_text;
  private LayoutInflater mInflater;

  public Loading(Activity mActivity) {
    mInflater = LayoutInflater.from(mActivity);
    View view = mInflater.inflate(R.layout.view_loading,
        null);
    tv_loading_text = (TextView) view
        .findViewById(R.id.tv_loading_text);
    mDialog = new MyDialog(mActivity, 0, 0, view, R.style.loading_dialog);
    mDialog.setCancelable(true);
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

  public void setLoadingText(String text) {
    tv_loading_text.setText(text);
  }
}
