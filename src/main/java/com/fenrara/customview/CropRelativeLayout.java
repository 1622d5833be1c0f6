/*
 * Layout that paints a translucent black backdrop before its children draw. In portrait it uses a
 * margin of 10% of the width to place a top band and a small block below it. setWillNotDraw(false)
 * makes the ViewGroup's onDraw run at all.
 */
package com.fenrara.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CropRelativeLayout extends RelativeLayout{
	private int width;
	private int height;
	private double margin;
	
	private static final String DEFAULT_BACKGROUND_COLOR_ID =   "#B0000000";	
	

	private Paint mBackgroundPaint;
	public CropRelativeLayout(Context context) {
		super(context);
		setWillNotDraw(false);
		mBackgroundPaint = new Paint();	
		mBackgroundPaint.setColor(Color.parseColor(DEFAULT_BACKGROUND_COLOR_ID));
	}

    public CropRelativeLayout(Context context, AttributeSet attrs) {
        // The attribute set is ignored; both constructors end up with the same paint setup.
        this(context);
    }
	
	@Override
	protected void onDraw(Canvas canvas) {
		width = getWidth();
		height = getHeight();
		if(width > height){
		}else{
			// For example, width 1080 gives margin 108.0.
			margin = width*0.1;
		}
		drawBackground(canvas);
		super.onDraw(canvas);
	}
	
	/**
	 * 画背景图
	 * @param canvas
	 */
	private void drawBackground(Canvas canvas) {
	    // With 1080x1920 and margin 108, the top band runs to y = 528, and this block spans x 0 to
	    // 108 and y 528 to 636.
	    canvas.drawRect(0, (float)((height - (width - 2*margin))/2), (float)(margin), (float)((height - (width - 2*margin))/2+margin),mBackgroundPaint);
	    canvas.drawRect(0, 0, getWidth(), (float)((height - (width - 2*margin))/2),mBackgroundPaint);
	}
}
