/*
 * Installs its own scroll listener so it can load on idle while still passing both callbacks to a
 * listener set from outside. setOnScrollListener only stores that outer listener. loadVisibleItems
 * runs after every layout and on idle. It maps each visible child to its adapter position, asks
 * the loader for that row's parameters and displays the rows that have any.
 */
package com.fenrara.smoothie.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that asks its {@link ItemLoader} to fill the visible rows after each layout and when
 * scrolling stops.
 */
public class AsyncListView extends ListView implements AsyncAbsListView {

	private ItemLoader mLoader;
	private OnScrollListener mScrollListener;

	public AsyncListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// super is called because this class's own setOnScrollListener only stores the listener.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					loadVisibleItems();
				}
				if (mScrollListener != null) {
					mScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (mScrollListener != null) {
					mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	public void setItemManager(ItemLoader manager) {
		mLoader = manager;
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// Runs after every layout, so rows filled during a fling are loaded as soon as they are
		// laid out.
		loadVisibleItems();
	}

	@SuppressWarnings("unchecked")
	private void loadVisibleItems() {
		if (mLoader == null || getAdapter() == null) {
			return;
		}
		// Child i sits at adapter position first visible + i; with rows 10 to 14 on screen, child
		// 2 is position 12.
		for (int i = 0; i < getChildCount(); i++) {
			// Header and footer rows give null.
			Object params = mLoader.getItemParams(getAdapter(), getFirstVisiblePosition() + i);
			if (params != null) {
				mLoader.displayItem(getChildAt(i), params);
			}
		}
	}
}
