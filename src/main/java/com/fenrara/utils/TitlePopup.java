/*
 * Builds a focusable drop-down popup whose content is a vertical LinearLayout holding one TextView
 * row per addAction call, and show places it under an anchor view. A click on a row passes that
 * row's item and index to the listener, if one is set, and then dismisses the popup.
 */
package com.fenrara.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A drop-down menu of {@link ActionItem}s shown under an anchor view.
 */
public class TitlePopup extends PopupWindow {

	public interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}

	/**
	 * Rows appear in the order they were added, so a row's child index equals the position
	 * reported for it.
	 */
	private final LinearLayout mList;
	private OnItemOnClickListener mListener;

	public TitlePopup(Context context, int width, int height) {
		super(width, height);
		mList = new LinearLayout(context);
		mList.setOrientation(LinearLayout.VERTICAL);
		setContentView(mList);
		setFocusable(true);
		// With outside touches enabled, a tap outside the popup dismisses it; the background
		// drawable set next is needed for this on older Android releases.
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xEE333333));
	}

	public void addAction(final ActionItem item) {
		// The position is read before addView, so the first row gets 0, the second row 1, and so
		// on.
		final int position = mList.getChildCount();
		TextView tv = new TextView(mList.getContext());
		// Ten density-independent pixels in real pixels; at density 2, p is 20, so the sides get
		// 40 px of padding.
		int p = (int) (10 * tv.getResources().getDisplayMetrics().density);
		tv.setPadding(2 * p, p, 2 * p, p);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setTextColor(Color.WHITE);
		tv.setText(item.mTitle);
		tv.setCompoundDrawablePadding(p);
		tv.setCompoundDrawablesWithIntrinsicBounds(item.mDrawable, null, null, null);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read when the click happens, so it may be set before or after
				// rows are added.
				if (mListener != null) {
					mListener.onItemClick(item, position);
				}
				dismiss();
			}
		});
		mList.addView(tv);
	}

	public void show(View anchor) {
		showAsDropDown(anchor);
	}

	public void setItemOnClickListener(OnItemOnClickListener listener) {
		mListener = listener;
	}
}
