package com.fenrara.customview;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView for list rows: link spans stay clickable, but touches elsewhere fall through to the
 * row, and the view never takes focus (which would block the list's item clicks).
 */
public class BaseTextView extends TextView {

	private boolean mOnLink;

	public BaseTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * setMovementMethod makes a TextView focusable; kept off here.
	 */
	@Override
	public void setFocusable(int focusable) {
		super.setFocusable(NOT_FOCUSABLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			Layout l = getLayout();
			mOnLink = false;
			if (l != null && getText() instanceof Spanned) {
				int line = l.getLineForVertical((int) e.getY() - getTotalPaddingTop() + getScrollY());
				int off = l.getOffsetForHorizontal(line, e.getX() - getTotalPaddingLeft() + getScrollX());
				mOnLink = ((Spanned) getText()).getSpans(off, off, ClickableSpan.class).length > 0;
			}
		}
		return mOnLink && super.onTouchEvent(e);
	}
}
