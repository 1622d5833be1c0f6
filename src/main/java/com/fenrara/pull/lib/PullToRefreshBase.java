/*
 * Follows a vertical drag through onInterceptTouchEvent and onTouchEvent. checkPull records the
 * down position. Once a move passes the touch slop, it either starts a pull-down, when the
 * subclass reports the view at its top, or runs onPullUp once for that gesture. While pulling, the
 * header height follows half the finger distance. On release at or past the threshold, the header
 * stays at threshold height, mRefreshing is set and the listener runs; onRefreshComplete later
 * clears both.
 */
package com.fenrara.pull.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout holding a pull header above a refreshable view. Pulling down while the view
 * is at its top shows the header; releasing past the threshold calls the down-pull listener.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static interface OnRefreshListener {
		void onRefresh();
	}

	private T mRefreshableView;
	private TextView mHeader;
	/**
	 * The header height last set, read on release to decide whether a refresh starts.
	 */
	private int mHeaderH;
	/**
	 * 60 dp in pixels; it is both the release height and the height held during a refresh.
	 */
	private int mThreshold;
	private int mSlop;
	private float mStartY;
	private boolean mPulling;
	/**
	 * Set once onPullUp has run in this gesture and cleared on the next down, so one long upward
	 * drag loads only once.
	 */
	private boolean mUpDone;
	private boolean mRefreshing;
	private boolean mDisableScrolling = true;
	private boolean mDownEnabled = true;
	private boolean mUpEnabled = true;
	private OnRefreshListener mDownListener;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	/**
	 * @param mode 1 pull-down only, 2 pull-up only, 3 both
	 */
	public PullToRefreshBase(Context context, int mode) {
		super(context);
		init(context, null);
		// The low two bits are read, so 0 turns off both directions.
		mDownEnabled = (mode & 1) != 0;
		mUpEnabled = (mode & 2) != 0;
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(VERTICAL);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		// The header starts at height 0 and takes no space until a pull.
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// This runs inside the superclass constructor, so fields a subclass assigns in its own
		// constructor are not set yet when createRefreshableView runs.
		mRefreshableView = createRefreshableView(context, attrs);
		addRefreshableView(context, mRefreshableView);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * True when the view shows its first row, so a pull-down starts a refresh.
	 */
	protected abstract boolean isReadyForPullDown();

	/**
	 * True when a pull-up should load more.
	 */
	protected boolean isReadyForPullUp() {
		return false;
	}

	/**
	 * Called once per gesture when the user pulls up at the end.
	 */
	protected void onPullUp() {
	}

	protected void addRefreshableView(Context context, T view) {
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnDownPullRefreshListener(OnRefreshListener listener) {
		mDownListener = listener;
	}

	public void setDownPullToRefreshEnabled(boolean enabled) {
		mDownEnabled = enabled;
	}

	public void setUpPullToRefreshEnabled(boolean enabled) {
		mUpEnabled = enabled;
	}

	public void setDisableScrollingWhileRefreshing(boolean disable) {
		mDisableScrolling = disable;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	/**
	 * Hides the header; safe to call when nothing is refreshing.
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
		setHeader(0, null);
	}

	private void setHeader(int height, String text) {
		mHeaderH = height;
		mHeader.setText(text);
		mHeader.getLayoutParams().height = height;
		mHeader.requestLayout();
	}

	private boolean checkPull(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = e.getY();
			mUpDone = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = e.getY() - mStartY;
			if (mDownEnabled && !mRefreshing && dy > mSlop && isReadyForPullDown()) {
				// Moving the start point to where the slop was passed makes the header grow from 0
				// instead of jumping by the slop.
				mStartY = e.getY();
				mPulling = true;
			} else if (mUpEnabled && !mUpDone && dy < -mSlop && isReadyForPullUp()) {
				mUpDone = true;
				onPullUp();
			}
			break;
		}
		// Once set, this stays true until up or cancel in onTouchEvent, so intercepting keeps
		// taking the gesture away from the child.
		return mPulling;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (mRefreshing && mDisableScrolling) {
			return true;
		}
		return checkPull(e);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (mRefreshing && mDisableScrolling) {
			return true;
		}
		if (!mPulling) {
			// With no pull active, claiming the down when pull-down is enabled keeps later moves
			// coming here even if no child took the touch.
			return checkPull(e) || e.getActionMasked() == MotionEvent.ACTION_DOWN && mDownEnabled;
		}
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Half the finger distance, never below 0. At density 2, a 300 px drag gives a 150 px
			// header, past the 120 px threshold.
			int h = Math.max(0, (int) (e.getY() - mStartY) / 2);
			setHeader(h, h >= mThreshold ? "松开刷新" : "下拉刷新");
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			if (mHeaderH >= mThreshold) {
				mRefreshing = true;
				// The header stays at threshold height until onRefreshComplete; touches are
				// swallowed meanwhile unless scrolling was allowed.
				setHeader(mThreshold, "正在刷新...");
				if (mDownListener != null) {
					mDownListener.onRefresh();
				}
			} else {
				setHeader(0, null);
			}
			break;
		}
		return true;
	}
}
