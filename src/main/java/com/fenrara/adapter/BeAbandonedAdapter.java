package com.fenrara.adapter;

import android.content.Context;

/**
 * Rows of the people who gave me up; they show the same as the rows of the people I gave up.
 */
public class BeAbandonedAdapter extends AbandonedAdapter {

	public BeAbandonedAdapter(Context mContext) {
		super(mContext);
	}
}
