/*
 * Runs a tab bar of up to four buttons kept in step with a PageIndicator. The constructor binds a
 * holder for each view id, sets its label and icon, and wires a shared click handler that restyles
 * the tabs and moves the indicator. setCurrentItem does the same restyling for a position chosen
 * in code, and both update currentCheck, the selected holder. setMsgCount, showDot and goneDot set
 * the badge on one tab, and the indicator's page selections are passed to the single
 * OnPageChangeListener set by the caller.
 */
package com.fenrara.logic;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrara.R;
import com.fenrara.entity.FunctionButton;
import com.fenrara.viewpager.lib.PageIndicator;

public class FunctionButtonLogic {
	private Activity activity;
	/**
	 * Holders are keyed by tab position, 0 to ids.length-1. Because the keys are contiguous,
	 * size() serves as the bound check in the badge methods.
	 */
	private SparseArray<FunctionButton> buttons=new SparseArray<>();
	/**
	 * The selected tab; the click handler reads it, and both the click handler and setCurrentItem
	 * replace it.
	 */
	private FunctionButton currentCheck;
	private PageIndicator mPageIndicator;
	private OnPageChangeListener mListener;
	
	/**
	 * Labels and normal/pressed icons are parallel arrays indexed by tab position with four
	 * entries each, so ids may hold at most four views.
	 */
	private String[] names ;
	private int[] icon_normals ;
	private int[] icon_presseds ;
	
	/**
	 * Expects each id to name a view holding tv_function_name, tv_msg_count and iv_function_icon
	 * children.
	 */
	public FunctionButtonLogic(Activity mActivity,PageIndicator pageIndicator,int[] ids)
	{
		this.mPageIndicator = pageIndicator;
		this.activity = mActivity;
		names = new String[]{mActivity.getResources().getString(R.string.function_name_marriage),
				mActivity.getResources().getString(R.string.function_name_fenrara),
				mActivity.getResources().getString(R.string.function_name_discovery),
				mActivity.getResources().getString(R.string.function_name_my)};
		icon_normals = new int[]{
				R.drawable.icon_marriage_normal,
				R.drawable.icon_fenrara_normal,
				R.drawable.icon_discovery_normal,
				R.drawable.icon_my_normal};
		icon_presseds = new int[]{
				R.drawable.icon_marriage_pressed,
				R.drawable.icon_fenrara_pressed,
				R.drawable.icon_discovery_pressed,
				R.drawable.icon_my_pressed};
		for (int i=0;i<ids.length;i++) {
			// Final copy of i so the click handler can index the pressed icon for this tab.
			final int resid = i;
			FunctionButton functionButton=new FunctionButton();
			functionButton.root=mActivity.findViewById(ids[i]);
			// The plain tag holds the position passed to the indicator. The keyed tag holds the
			// holder, so one handler body can find its button from the clicked view.
			functionButton.root.setTag(i);
			functionButton.root.setTag(R.integer.tag_id_1,functionButton);
			functionButton.root.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FunctionButton functionButton = (FunctionButton) v.getTag(R.integer.tag_id_1);
					// Clicking the tab that is already selected does nothing. Otherwise the old
					// label is greyed, the indicator moves, and the new tab gets the highlight
					// colour and pressed icon.
					if(currentCheck!=functionButton)
					{
						// old
						currentCheck.tv_function_name.setTextColor(activity.getResources().getColor(R.color.tab_text_color_normal));
						mPageIndicator.setCurrentItem((Integer)v.getTag());
						// new
						functionButton.tv_function_name.setTextColor(activity.getResources().getColor(R.color.app_bg));
						functionButton.iv_function_icon.setImageResource(icon_presseds[resid]);
						currentCheck = functionButton;
					}
				}
			});
			functionButton.tv_function_name=(TextView) functionButton.root.findViewById(R.id.tv_function_name);
			functionButton.tv_msg_count=(TextView) functionButton.root.findViewById(R.id.tv_msg_count);
			functionButton.iv_function_icon=(ImageView) functionButton.root.findViewById(R.id.iv_function_icon);
			functionButton.tv_function_name.setText(names[i]);
			// currentCheck is still null while the loop runs, so every tab, the first included,
			// starts with its normal icon.
			if(currentCheck!=functionButton)
			{
				functionButton.iv_function_icon.setImageResource(icon_normals[i]);
			}
			buttons.append(i, functionButton);
			// Starts each badge hidden.
			setMsgCount(i, 0);
		}
		// The first tab becomes the selection; with an empty ids array currentCheck stays null.
		if(buttons!=null && buttons.size()>0)
		{
			currentCheck=buttons.get(0);
		}
		// Only page selections are forwarded, and only once a listener has been set.
		mPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				if(mListener!=null)
				{
					mListener.onPageSelected(position);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}

	public void setOnPageChangeListener(OnPageChangeListener listener)
	{
		mListener=listener;
	}
	
	/**
	 * A positive count shows as text, so 3 shows "3"; zero or a negative count clears and hides
	 * the badge.
	 */
	public void setMsgCount(int position,int count)
	{
		// Positions at or past the number of tabs are ignored.
		if(buttons.size()>position)
		{
			FunctionButton functionButton = buttons.get(position);
			if(count>0)
			{
				functionButton.tv_msg_count.setText(""+count);
				functionButton.tv_msg_count.setVisibility(View.VISIBLE);				
			}else{
				functionButton.tv_msg_count.setText("");
				// INVISIBLE rather than GONE keeps the badge's layout space.
				functionButton.tv_msg_count.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Shows the given text as is, with no check for empty or zero.
	 */
	public void showDot(int position, String message_num) {
		if (buttons.size() > position) {
			FunctionButton functionButton = buttons.get(position);
			functionButton.tv_msg_count.setText(message_num);
			functionButton.tv_msg_count.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the badge the same way setMsgCount does for a zero count.
	 */
	public void goneDot(int position) {
		if (buttons.size() > position) {
			FunctionButton functionButton = buttons.get(position);
			functionButton.tv_msg_count.setText("");
			functionButton.tv_msg_count.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Restyles all four tabs from code: the chosen one gets the highlight colour and pressed icon,
	 * the other three the normal ones. Requires buttons at positions 0 to 3.
	 */
	public void setCurrentItem(int position) {
		FunctionButton functionButton1 = buttons.get(0);
		FunctionButton functionButton2 = buttons.get(1);
		FunctionButton functionButton3 = buttons.get(2);
		FunctionButton functionButton4 = buttons.get(3);
		switch (position) {
		case 0:
			currentCheck = functionButton1;
			functionButton1.tv_function_name.setTextColor(activity.getResources()
					.getColor(R.color.app_bg));
			functionButton1.iv_function_icon
					.setImageResource(icon_presseds[0]);
			
			functionButton2.tv_function_name.setTextColor(activity.getResources().getColor(
					R.color.tab_text_color_normal));
			functionButton2.iv_function_icon
					.setImageResource(icon_normals[1]);
			
			functionButton3.tv_function_name.setTextColor(activity.getResources().getColor(
					R.color.tab_text_color_normal));
			functionButton3.iv_function_icon
					.setImageResource(icon_normals[2]);

			functionButton4.tv_function_name.setTextColor(activity.getResources().getColor(
					R.color.tab_text_color_normal));
			functionButton4.iv_function_icon
					.setImageResource(icon_normals[3]);
			break;
		case 1:
			currentCheck=functionButton2;
			functionButton1.tv_function_name.setTextColor(activity.getResources().getColor(
					R.color.tab_text_color_normal));
			functionButton1.iv_function_icon
					.setImageResource(icon_normals[0]);
			
			functionButton2.tv_function_name.setTextColor(activity.getResources().getColor(R.color.app_bg));
			functionButton2.iv_function_icon.setImageResource(icon_presseds[1]);
			
			functionButton3.tv_function_name.setTextColor(activity.getResources().getColor(
					R.color.tab_text_color_normal));
			functionButton3.iv_function_icon
					.setImageResource(icon_normals[2]);
			
			functionButton4.tv_function_name.setTextColor(activity.getResources().getColor(
					R.color.tab_text_color_normal));
			functionButton4.iv_function_icon
			.setImageResource(icon_normals[3]);

			break;
		case 2:
			currentCheck=functionButton3;
			functionButton1.tv_function_name.setTextColor(activity.getResources().getColor(
					R.color.tab_text_color_normal));
			functionButton1.iv_function_icon
					.setImageResource(icon_normals[0]);
			
			
			functionButton2.tv_function_name.setTextColor(activity.getResources().getColor(
					R.color.tab_text_color_normal));
			functionButton2.iv_function_icon
					.setImageResource(icon_normals[1]);
			
			functionButton3.tv_function_name.setTextColor(activity.getResources().getColor(R.color.app_bg));
			functionButton3.iv_function_icon.setImageResource(icon_presseds[2]);
			
			
			functionButton4.tv_function_name.setTextColor(activity.getResources().getColor(
					R.color.tab_text_color_normal));
			functionButton4.iv_function_icon
					.setImageResource(icon_normals[3]);
			break;
		case 3:
			currentCheck=functionButton4;
			functionButton1.tv_function_name.setTextColor(activity.getResources().getColor(
					R.color.tab_text_color_normal));
			functionButton1.iv_function_icon
					.setImageResource(icon_normals[0]);
			
			functionButton2.tv_function_name.setTextColor(activity.getResources().getColor(
					R.color.tab_text_color_normal));
			functionButton2.iv_function_icon
					.setImageResource(icon_normals[1]);
			
			functionButton3.tv_function_name.setTextColor(activity.getResources().getColor(
					R.color.tab_text_color_normal));
			functionButton3.iv_function_icon
					.setImageResource(icon_normals[2]);
			
			functionButton4.tv_function_name.setTextColor(activity.getResources().getColor(R.color.app_bg));
			functionButton4.iv_function_icon.setImageResource(icon_presseds[3]);
			break;
		// Any other position styles the tabs as in case 0.
		default:
			currentCheck=functionButton1;
			functionButton1.tv_function_name.setTextColor(activity.getResources().getColor(
					R.color.app_bg));
			functionButton1.iv_function_icon
					.setImageResource(icon_presseds[0]);
			
			functionButton2.tv_function_name.setTextColor(activity.getResources().getColor(
					R.color.tab_text_color_normal));
			functionButton2.iv_function_icon
					.setImageResource(icon_normals[1]);
			
			functionButton3.tv_function_name.setTextColor(activity.getResources().getColor(
					R.color.tab_text_color_normal));
			functionButton3.iv_function_icon
					.setImageResource(icon_normals[2]);
			
			functionButton4.tv_function_name.setTextColor(activity.getResources().getColor(
					R.color.tab_text_color_normal));
			functionButton4.iv_function_icon
					.setImageResource(icon_normals[3]);

			break;

		}
		// The indicator is moved last, with the position as passed in.
		mPageIndicator.setCurrentItem(position);
	}

	/**
	 * Single-method listener for page selections, fed from the indicator's onPageSelected.
	 */
	public interface OnPageChangeListener
	{
		public void onPageSelected(int position);
	}
}
