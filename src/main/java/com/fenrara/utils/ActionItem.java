package com.fenrara.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One entry of a {@link TitlePopup}: an icon and a title.
 */
public class ActionItem {

	public final Drawable mDrawable;
	public final CharSequence mTitle;

	public ActionItem(Context context, String title, int drawableRes) {
		mTitle = title;
		mDrawable = context.getResources().getDrawable(drawableRes);
	}
}
