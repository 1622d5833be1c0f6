package com.fenrara.logic;

import android.content.Context;
import android.widget.Scroller;

/**
 * A Scroller with a fixed duration, put into a ViewPager to set its page-change speed.
 */
public class ViewPagerScroller extends Scroller {

	private int mDuration = 500;

	public ViewPagerScroller(Context context) {
		super(context);
	}

	public void setmDuration(int duration) {
		mDuration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
