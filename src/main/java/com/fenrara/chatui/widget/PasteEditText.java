/*
 * An EditText with no added behaviour, built only from layout XML through its attribute
 * constructor.
 */
package com.fenrara.chatui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The chat input box.
 */
public class PasteEditText extends EditText {

	public PasteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
