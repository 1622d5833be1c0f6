/*
 * Adds a footer row to the list whose text and visibility show the paging state, and links it to
 * the base's pull-up path. isReadyForPullUp is true only while the footer is offered and the last
 * row is visible. onPullUp, also reached by tapping the footer, shows the loading text and calls
 * the load-more listener. notNeedFooterAndRefresh hides the footer and ends a pull-down refresh
 * together.
 */
package com.fenrara.pull.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Pull-to-refresh list with a "load more" footer. The footer row is not selectable and handles its
 * own taps; it stays in the list and is only shown or hidden.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	private TextView mFooter;
	private boolean mHaveFooter;
	private OnRefreshListener mLoadMoreListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The text sits in a wrapper so setting it to GONE collapses the row while the wrapper
		// stays registered as the list footer.
		LinearLayout box = new LinearLayout(context);
		mFooter = new TextView(context);
		int p = (int) (15 * getResources().getDisplayMetrics().density);
		mFooter.setPadding(0, p, 0, p);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setVisibility(GONE);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onPullUp();
			}
		});
		box.addView(mFooter, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The footer is added once here; afterwards only setFooter changes it.
		getRefreshableView().addFooterView(box, null, false);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs);
		lv.setId(android.R.id.list);
		return lv;
	}

	public void setOnLoadMoreListener(OnRefreshListener listener) {
		mLoadMoreListener = listener;
	}

	/**
	 * True while the footer offers loading more (after haveMoreData or netError).
	 */
	public boolean haveFooter() {
		return mHaveFooter;
	}

	public void haveMoreData() {
		setFooter(true, "点击加载更多");
	}

	public void noMoreData() {
		setFooter(false, null);
	}

	public void netError() {
		setFooter(true, "网络错误，点击重试");
	}

	/**
	 * noMoreData runs first, then the header is hidden and mRefreshing cleared.
	 */
	public void notNeedFooterAndRefresh() {
		noMoreData();
		onRefreshComplete();
	}

	private void setFooter(boolean show, String text) {
		mHaveFooter = show;
		mFooter.setText(text);
		mFooter.setVisibility(show ? VISIBLE : GONE);
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView lv = getRefreshableView();
		// getCount includes the footer row, so this holds only when the footer itself is at least
		// partly on screen.
		return mHaveFooter && lv.getLastVisiblePosition() == lv.getCount() - 1;
	}

	@Override
	protected void onPullUp() {
		// After noMoreData, a tap or pull does nothing here; while offered, each tap or pull calls
		// the listener again.
		if (mHaveFooter) {
			mFooter.setText("正在加载...");
			if (mLoadMoreListener != null) {
				mLoadMoreListener.onRefresh();
			}
		}
	}
}
