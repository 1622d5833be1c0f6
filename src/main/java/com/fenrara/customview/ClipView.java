/*
 * Draws the overlay of the crop screen. It dims the whole view except a clear crop window centred
 * in it. The window is a circle when cricle is set; otherwise it is a rectangle outlined in white.
 * Its size is read from CropActivity's static fields when the view is created, and a zero or
 * negative size falls back to a square one third of the view height. After each draw an optional
 * OnDrawListener is called back.
 */
package com.fenrara.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.fenrara.activity.CropActivity;

/**
 * @类名： ClipView.java
 * @功能：裁剪界面框
 *
 */
public class ClipView extends View{
	private OnDrawListener onDrawListener;
	/**
	 * Copied from CropActivity once, when the view is built, so those static values must be set
	 * before inflation.
	 */
	public boolean cricle = CropActivity.cricle;
	public interface OnDrawListener{
		public void draw();
	}
	/**
	 * The clip size is fixed when the view is created; later changes to CropActivity's fields do
	 * not affect this view.
	 */
	private float mClipViewWidth = CropActivity.clipViewWidth;
	private float mClipViewHeight = CropActivity.clipViewHeight;
	
	public ClipView(Context context) {
		super(context);
		// Marked not clickable so touches can reach whatever view lies underneath.
		setClickable(false);
	}
	public ClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(false);
	}
	
	public ClipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setClickable(false);
	}
	Paint areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// The paint is reused on every draw and fills only the area outside the crop window.
		areaPaint.setColor(0xAA000000);
		if(cricle){
			drawCricle(canvas, height, areaPaint);
		}else{
			drawRect(canvas, width, height, areaPaint);
			drawFrame(canvas, width, height);
		}
		// The listener runs after the overlay has been drawn on each onDraw pass, so it can react
		// to each redraw.
		if(onDrawListener != null) onDrawListener.draw();
	}

	public void setOnDrawListener(OnDrawListener onDrawListener) {
		this.onDrawListener = onDrawListener;
	}
	/**描边
	 * @param canvas
	 * @param width
	 * @param height
	 */
	private void drawFrame(Canvas canvas, int width, int height) {
		Paint linePaint = new Paint();
		linePaint.setTextSize(22);
		linePaint.setColor(Color.WHITE);
		// The four lines trace the clip window's edges. The right edge is shifted 1px left so it
		// lands inside the window's last column.
		canvas.drawLine((width - mClipViewWidth) / 2,
                ((height - mClipViewHeight) / 2), (width + mClipViewWidth)
                        / 2, (height - mClipViewHeight) / 2, linePaint);
        canvas.drawLine(((width - mClipViewWidth) / 2), (height - mClipViewHeight)
                        / 2, ((width - mClipViewWidth) / 2), (height + mClipViewHeight)
                        / 2, linePaint);
        canvas.drawLine((width + mClipViewWidth) / 2 - 1,
                (height - mClipViewHeight) / 2, (width + mClipViewWidth) / 2 - 1,
                (height + mClipViewHeight) / 2, linePaint);
        canvas.drawLine((width - mClipViewWidth) / 2,
                (height + mClipViewHeight) / 2, (width + mClipViewWidth) / 2,
                (height + mClipViewHeight) / 2, linePaint);
	}
	/**判断是九宫画或使用自定义图形
	 * @param canvas
	 * @param width
	 * @param height
	 * @param areaPaint
	 */
	private void drawRect(Canvas canvas, int width, int height, Paint areaPaint) {
		// If either clip dimension is zero or negative, the default square is used instead of the
		// configured size.
		if ((mClipViewWidth <= 0) || (mClipViewHeight <= 0)) {
			drawDefaultRect(canvas, width, height, areaPaint);
		}
		else {
			drawPrescribedRect(canvas, width, height, areaPaint);
		}
	}
	/**绘制自定义图形
	 * @param canvas
	 * @param width
	 * @param height
	 * @param areaPaint
	 */
	private void drawPrescribedRect(Canvas canvas, int width, int height, Paint areaPaint) {
		// Four strips cover the area above, left of, right of and below the centred window. With a
		// 1080x1920 view and an 800x800 clip, these are rows 0 to 560, columns 0 to 140 and 940 to
		// 1080 for rows 560 to 1360, and rows 1360 to 1920.
		canvas.drawRect(0, 0, width, (height - mClipViewHeight) / 2, areaPaint);
	    canvas.drawRect(0, (height - mClipViewHeight)
	                / 2, (width - mClipViewWidth) / 2,
	                (height + mClipViewHeight) / 2, areaPaint);
	    canvas.drawRect((width + mClipViewWidth) / 2,
	    			(height - mClipViewHeight) / 2, width, (height + mClipViewHeight) / 2, areaPaint);
	      canvas.drawRect(0, (height + mClipViewHeight)
	              / 2, width, height, areaPaint);
	}
	
	private void drawDefaultRect(Canvas canvas, int width, int height, Paint areaPaint) {
		// The window is a square whose side is one third of the height, centred both ways. With a
		// 1080x1920 view, height/3 = 640, so the middle band is rows 640 to 1280, with dimmed
		// columns 0 to 220 and 860 to 1080. All of this uses integer division.
		canvas.drawRect(0, 0, width, height / 3, areaPaint);
	    canvas.drawRect(0, height / 3, (width - height / 3) / 2, height * 2 / 3, areaPaint);
	    canvas.drawRect((height / 3 + width) / 2, height / 3, width, height * 2 / 3, areaPaint);
	    canvas.drawRect(0, height * 2 / 3, width, height, areaPaint);
	}
	public float getBottomHeight(){
		// The gap between the window and the view's bottom edge, which equals the gap at the top.
		// For example, (1920 - 800) / 2 = 560.
		return (getHeight() - mClipViewHeight) / 2;
	}
	/** 画圆*/
	private void drawCricle(Canvas canvas, int height, Paint areaPaint) {

		float cx = getWidth() / 2;
		float cy = getHeight() / 2;
		// Only the width sets the radius, so the circle's diameter is mClipViewWidth.
		float radius = mClipViewWidth / 2;
		Path mPath = new Path();
		// The path starts at (0,0) and traces the full view rectangle. With the circle added and
		// EVEN_ODD fill, the area inside the circle is covered twice and so stays unfilled.
		mPath.lineTo(getWidth(), 0);
		mPath.lineTo(getWidth(), getHeight());
		mPath.lineTo(0, getHeight());
		mPath.lineTo(0, 0);
		mPath.addCircle(cx, cy, radius, Path.Direction.CCW);
		mPath.setFillType(Path.FillType.EVEN_ODD);
		canvas.drawPath(mPath, areaPaint);
	}
}
