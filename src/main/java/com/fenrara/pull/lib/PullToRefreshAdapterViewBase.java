/*
 * Puts an AbsListView inside a FrameLayout so an empty view can be stacked over it in the same
 * area. The list counts as ready for a pull-down when it is empty or scrolled to its very top.
 * setEmptyView takes the given view out of any old parent and adds it to that frame before giving
 * it to the list.
 */
package com.fenrara.pull.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * Pull-to-refresh wrapper for list views. The list sits in a frame that also holds the empty view.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

	public PullToRefreshAdapterViewBase(Context context) {
		super(context);
	}

	public PullToRefreshAdapterViewBase(Context context, int mode) {
		super(context, mode);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void addRefreshableView(Context context, T view) {
		FrameLayout frame = new FrameLayout(context);
		frame.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Height 0 with weight 1 gives the frame all the space below the header.
		addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	@Override
	protected boolean isReadyForPullDown() {
		T list = getRefreshableView();
		// An empty list counts as at the top. Otherwise the first visible row must be position 0,
		// and its top must not be above the top padding.
		return list.getChildCount() == 0
				|| list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	public void setEmptyView(View emptyView) {
		T list = getRefreshableView();
		if (emptyView.getParent() instanceof ViewGroup) {
			((ViewGroup) emptyView.getParent()).removeView(emptyView);
		}
		((ViewGroup) list.getParent()).addView(emptyView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		// Lists that implement EmptyViewMethodAccessor get the view through setEmptyViewInternal
		// instead of setEmptyView.
		if (list instanceof EmptyViewMethodAccessor) {
			((EmptyViewMethodAccessor) list).setEmptyViewInternal(emptyView);
		} else {
			list.setEmptyView(emptyView);
		}
	}
}
