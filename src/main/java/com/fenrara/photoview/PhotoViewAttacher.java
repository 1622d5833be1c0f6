/*
 * Uses three matrices. mBase fits the drawable to the view, mSupp holds the user's zoom and pan,
 * and mDraw is their product, which the view draws with. Pinch, double tap and drag each change
 * mSupp and then call apply, which rebuilds mDraw, corrects the position and sets it on the view.
 * update rebuilds mBase when the drawable or size changes, and onTouch feeds both detectors after
 * deciding, on each down, whether the parent may intercept.
 */
package com.fenrara.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Adds zoom and pan to an ImageView through its image matrix. The picture is fitted to the view,
 * then scaled between 1x and 3x; while zoomed the parent (e.g. a ViewPager) is kept from stealing
 * the drag until an edge is reached.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	private final ImageView mView;
	private final Matrix mBase = new Matrix();
	/**
	 * Gestures change only this matrix; its x scale is what getScale reports, so 1 means the
	 * fitted size.
	 */
	private final Matrix mSupp = new Matrix();
	private final Matrix mDraw = new Matrix();
	private final float[] mValues = new float[9];
	private final GestureDetector mGesture;
	private final ScaleGestureDetector mScale;
	private OnViewTapListener mTapListener;

	public PhotoViewAttacher(ImageView view) {
		mView = view;
		view.setScaleType(ImageView.ScaleType.MATRIX);
		view.setOnTouchListener(this);
		view.addOnLayoutChangeListener(this);
		mScale = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				// The target scale is clamped to 1..3 and divided by the current one to get the
				// step. At 2.8x with a factor of 1.2, the target 3.36 clamps to 3, so s = 3 / 2.8
				// ≈ 1.07.
				float s = Math.max(1f, Math.min(3f, getScale() * d.getScaleFactor())) / getScale();
				mSupp.postScale(s, s, d.getFocusX(), d.getFocusY());
				apply();
				return true;
			}
		});
		mGesture = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mTapListener != null) {
					mTapListener.onViewTap(mView, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The 1.01 margin treats a scale left just above 1 by float rounding as unzoomed.
				if (getScale() > 1.01f) {
					mSupp.reset();
				} else {
					mSupp.postScale(2f, 2f, e.getX(), e.getY());
				}
				apply();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				mSupp.postTranslate(-dx, -dy);
				RectF r = apply();
				// If the finger moves right while the left edge is already at or inside 0, or left
				// while the right edge is at or inside the width, the parent may intercept again
				// and take over the swipe.
				if (r != null && mView.getParent() != null
						&& (dx < 0 && r.left >= 0 || dx > 0 && r.right <= mView.getWidth())) {
					mView.getParent().requestDisallowInterceptTouchEvent(false);
				}
				return true;
			}
		});
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mTapListener = listener;
	}

	private float getScale() {
		mSupp.getValues(mValues);
		// mSupp is only reset, scaled evenly or translated, so its x scale entry equals the zoom
		// factor.
		return mValues[Matrix.MSCALE_X];
	}

	/**
	 * Refits the picture to the view and drops any zoom.
	 */
	public void update() {
		Drawable d = mView.getDrawable();
		// A width of 0 means no layout has happened yet; onLayoutChange calls update again once
		// the size changes.
		if (d == null || mView.getWidth() == 0) {
			return;
		}
		mBase.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, mView.getWidth(), mView.getHeight()), Matrix.ScaleToFit.CENTER);
		mSupp.reset();
		apply();
	}

	/**
	 * Keeps the picture centred when smaller than the view and edge-to-edge otherwise, then shows
	 * it. Returns the displayed picture bounds.
	 */
	private RectF apply() {
		Drawable d = mView.getDrawable();
		if (d == null) {
			return null;
		}
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mDraw.set(mBase);
		mDraw.postConcat(mSupp);
		mDraw.mapRect(r);
		float dx = fix(r.left, r.right, mView.getWidth());
		float dy = fix(r.top, r.bottom, mView.getHeight());
		// The correction is also folded into mSupp, so the next gesture starts from the corrected
		// place instead of the uncorrected one.
		mSupp.postTranslate(dx, dy);
		mDraw.postTranslate(dx, dy);
		r.offset(dx, dy);
		mView.setImageMatrix(mDraw);
		return r;
	}

	/**
	 * Returns the shift along one axis. If the picture fits, it is centred: length 200 in size 300
	 * starting at 10 gives (300 - 200) / 2 - 10 = 40. Otherwise a gap at either end is closed:
	 * start 20 gives -20, and end 280 in size 300 gives 20. If there is no gap, it returns 0.
	 */
	private static float fix(float start, float end, float size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		return start > 0 ? -start : end < size ? size - end : 0;
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
			// The parent is barred from intercepting only when zoomed, so an unzoomed picture lets
			// the parent take horizontal swipes as usual.
			v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1.01f);
		}
		mScale.onTouchEvent(e);
		mGesture.onTouchEvent(e);
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
			int oldRight, int oldBottom) {
		// Only a change of size refits and drops the zoom; moving the view keeps it.
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			update();
		}
	}
}
