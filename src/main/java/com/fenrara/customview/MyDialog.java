package com.fenrara.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * A dialog showing layout with the given theme; a non-zero width or height sizes its window.
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int width, int height, View layout, int theme) {
		super(context, theme);
		setContentView(layout);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		if (width != 0) {
			params.width = width;
		}
		if (height != 0) {
			params.height = height;
		}
		getWindow().setAttributes(params);
	}
}
