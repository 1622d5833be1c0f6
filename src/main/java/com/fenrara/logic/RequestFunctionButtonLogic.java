/*
 * Drives a row of tab buttons that switches pages of a PageIndicator and highlights the selected
 * tab. The constructor wraps each view id in a FunctionButton, labels it from three fixed string
 * resources, and makes the first button current. Both a click and setCurrentItem move the
 * highlight from currentCheck to the chosen button and switch the indicator's page, so
 * currentCheck names the highlighted tab.
 */
package com.fenrara.logic;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.fenrara.R;
import com.fenrara.entity.FunctionButton;
import com.fenrara.viewpager.lib.PageIndicator;

public class RequestFunctionButtonLogic {
	
	private PageIndicator mPageIndicator;
	private FunctionButton currentCheck;
	/**
	 * Keyed by tab position, which is also the page index given to the indicator.
	 */
	private SparseArray<FunctionButton> buttons = new SparseArray<FunctionButton>();// button
	private String[] names;
	private Activity activity;

	public RequestFunctionButtonLogic(Activity mActivity, PageIndicator pageIndicator, int[] ids) {
		this.mPageIndicator = pageIndicator;//viewPager中的父空间
		this.activity = mActivity;
		//各页面的名字
		names = new String[] { mActivity.getResources().getString(R.string.function_name_new_request),
							   mActivity.getResources().getString(R.string.function_name_my_request),
							   mActivity.getResources().getString(R.string.function_name_give_up_request)};
		// ids may hold at most three entries, because each index also reads names[i].
		for (int i = 0; i < ids.length; i++) {
			FunctionButton functionButton = new FunctionButton();
			functionButton.root = mActivity.findViewById(ids[i]);
			// The plain tag carries the index passed to the indicator on click, while the keyed
			// tag lets the shared listener recover its FunctionButton from the clicked view.
			functionButton.root.setTag(i);
			functionButton.root.setTag(R.integer.tag_id_1, functionButton);
			functionButton.root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FunctionButton functionButton = (FunctionButton) v
							.getTag(R.integer.tag_id_1);
					// Clicking the tab that is already selected changes nothing.
					if (currentCheck != functionButton) {
						currentCheck.tv_function_name 
							.setTextColor(activity.getResources().getColor(R.color.simple_profile_text_gray));
						mPageIndicator.setCurrentItem((Integer) v.getTag());
						functionButton.tv_function_name
							.setTextColor(activity.getResources().getColor(R.color.app_bg));
						currentCheck = functionButton;
					}
				}
			});
			functionButton.tv_function_name = (TextView) functionButton.root
					.findViewById(R.id.tv_function_name);
			functionButton.tv_function_name.setText(names[i]);
			buttons.append(i, functionButton);
		}
		// The first button starts as current, in the app color.
		if (buttons != null && buttons.size() > 0) {
			currentCheck = buttons.get(0);
			currentCheck.tv_function_name.setTextColor(mActivity.getResources().getColor(R.color.app_bg));
		}
	}
	
	/**
	 * 根据列传入页面号，显示该页面
	 * @param position
	 */
	public void setCurrentItem(int position) {
		// Positions at or past the button count are ignored. A negative position is not guarded
		// and must not be passed.
		if (buttons != null && buttons.size() > position) {
			FunctionButton functionButton = buttons.get(position);
			if (currentCheck != functionButton) {
				currentCheck.tv_function_name
						.setTextColor(activity.getResources().getColor(R.color.simple_profile_text_gray));
				functionButton.tv_function_name
						.setTextColor(activity.getResources().getColor(R.color.app_bg));
				currentCheck = functionButton;
				mPageIndicator.setCurrentItem(position);
			}
		}
	}
}
