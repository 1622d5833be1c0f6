/*
 * Hosts the request screen: a ViewPager filled by RequestPagerAdapter, a TopUnderlinePageIndicator
 * bound to it, and two function views driven by RequestFunctionButtonLogic. Each page selection
 * reported through the indicator's listener updates the button logic, and page 0 is set once at
 * start so the views match the first page. The left text view of the layout works as a back
 * button.
 */
package com.fenrara.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import com.fenrara.BaseActivity;
import com.fenrara.R;
import com.fenrara.adapter.RequestPagerAdapter;
import com.fenrara.logic.RequestFunctionButtonLogic;
import com.fenrara.utils.CommonMethod;
import com.fenrara.viewpager.lib.TopUnderlinePageIndicator;

public class RequestActivity extends BaseActivity implements View.OnClickListener {
	private static final String STATE_CONTENT_TEXT = "RequestActivity";
	private TextView tv_left;
	private String mContentText;
	private TopUnderlinePageIndicator indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = CommonMethod.getActionBar(this);
		actionBar.show();
		actionBar.setTitle(R.string.request);

		setContentView(R.layout.activity_request);
		initView();

		RequestPagerAdapter mAdapter = new RequestPagerAdapter(getSupportFragmentManager());
		ViewPager mPager = (ViewPager) findViewById(R.id.pager);
		// Keeps up to two pages on each side of the current one alive, so switching pages does not
		// recreate their fragments.
		mPager.setOffscreenPageLimit(2);
		mPager.setAdapter(mAdapter);

		indicator = (TopUnderlinePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mPager);
		indicator.setFades(false);

		// Built from the indicator and the ids of the two function views; setCurrentItem runs on
		// every page selection and once below for page 0.
		final RequestFunctionButtonLogic buttonLogic = new RequestFunctionButtonLogic(
				this,
				indicator,
				new int[] { R.id.view_function_new_request,
						R.id.view_function_my_request });
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				buttonLogic.setCurrentItem(position);
			}
		});
		buttonLogic.setCurrentItem(0);
	}

	private void initView() {
		// The layout's left text view is made visible and labelled "返回"; onClick finishes the
		// activity when it is tapped.
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_left.setVisibility(View.VISIBLE);
		tv_left.setOnClickListener(this);
		tv_left.setText("返回");
		TextView tv_middle = (TextView) findViewById(R.id.tv_middle);
		tv_middle.setText("请求");
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(STATE_CONTENT_TEXT, mContentText);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			finish();
			break;

		default:
			break;
		}
	}
}
