package com.fenrara.viewpager.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a line under the current page of a ViewPager, one page-width wide, following the scroll.
 * It listens to the pager and forwards the events to one listener.
 */
public class UnderlinePageIndicator extends View implements PageIndicator {

	private final Paint mPaint = new Paint();
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mPage;
	private float mOffset;
	private int mState;
	private boolean mFades = true;
	/** Draws the line at the top of the view instead of the bottom. */
	boolean mTop;

	public UnderlinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0xFFFF6F8F);
	}

	/**
	 * When true, the line shows only while the pager is being scrolled.
	 */
	public void setFades(boolean fades) {
		mFades = fades;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mViewPager == null || mViewPager.getAdapter() == null || mFades && mState == ViewPager.SCROLL_STATE_IDLE) {
			return;
		}
		int count = mViewPager.getAdapter().getCount();
		if (count == 0) {
			return;
		}
		float w = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
		float left = getPaddingLeft() + (mPage + mOffset) * w;
		float h = Math.min(getHeight(), 3 * getResources().getDisplayMetrics().density);
		float top = mTop ? 0 : getHeight() - h;
		canvas.drawRect(left, top, left + w, top + h, mPaint);
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		view.setOnPageChangeListener(this);
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		mPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mPage = position;
		mOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (mState == ViewPager.SCROLL_STATE_IDLE) {
			mPage = position;
			mOffset = 0;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mState = state;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
