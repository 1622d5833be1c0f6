/*
 * Shows a swipeable pager of images whose addresses, local-or-remote flag and starting index come
 * from the launching Intent under the URL_LIST, IS_LOCAL and POSITION keys. getIntentData must run
 * before initView because the BigPicListAdapter is built from the fields it fills. The pager moves
 * to the requested index only after the adapter is set.
 */
package com.fenrara.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fenrara.BaseActivity;
import com.fenrara.R;
import com.fenrara.adapter.BigPicListAdapter;

import java.util.ArrayList;

/**
 * 查看大图界面
 */
public class BigPicActivity extends BaseActivity {

	public static final String URL_LIST = "url_list";// 加载的图片地址链表
	public static final String IS_LOCAL = "is_local";// 是否加载的是本地图片
	public static final String POSITION = "position";// 显示的是链表中的第几个图片
	private ViewPager viewPager;
	private ArrayList<String> url_list;
	private boolean isLocal = false;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk_big_pic);
		getIntentData();
		initView();
	}

	private void getIntentData() {

		url_list = getIntent().getStringArrayListExtra(URL_LIST);
		// Missing extras default to remote images and the first image in the list.
		isLocal = getIntent().getBooleanExtra(IS_LOCAL, false);
		position = getIntent().getIntExtra(POSITION, 0);
		
	}

	private void initView() {

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		hidePageIndex();
		BigPicListAdapter adapter = new BigPicListAdapter(this, url_list, isLocal);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		viewPager.setCurrentItem(position);
	}

	private void hidePageIndex() {
		// Called from initView, so the index indicator is hidden each time the view is set up.
		findViewById(R.id.view_pager_index).setVisibility(View.GONE);

	}

	/**
	 * Registered on the pager, but every callback is empty, so page changes cause no action.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {}

		@Override
		public void onPageScrollStateChanged(int arg0) {}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
