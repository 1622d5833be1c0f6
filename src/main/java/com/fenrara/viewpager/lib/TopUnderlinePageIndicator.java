package com.fenrara.viewpager.lib;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An {@link UnderlinePageIndicator} whose line is drawn at the top of the view.
 */
public class TopUnderlinePageIndicator extends UnderlinePageIndicator {

	public TopUnderlinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTop = true;
	}
}
