/*
 * Holds the root, icon, name and message-count views of one function button as a single holder.
 */
package com.fenrara.entity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class FunctionButton {

	public View root;
	public ImageView iv_function_icon;
	public TextView tv_function_name;
	public TextView tv_msg_count;
}
