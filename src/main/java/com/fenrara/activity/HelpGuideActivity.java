package com.fenrara.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fenrara.BaseActivity;
import com.fenrara.R;
import com.fenrara.fragment.WelcomeItemFragment;

/**
 * 使用帮助: full-screen help pages, swiped or tapped through; a tap on the last page closes it.
 */
public class HelpGuideActivity extends BaseActivity {

	private int[] res = { R.drawable.guide1, R.drawable.guide2 };
	private ViewPager vp_help_guide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_guide);
		vp_help_guide = (ViewPager) findViewById(R.id.vp_help_guide);
		vp_help_guide.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(final int position) {
				WelcomeItemFragment fragment = new WelcomeItemFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("url", res[position]);
				fragment.setArguments(bundle);
				fragment.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (position < res.length - 1) {
							vp_help_guide.setCurrentItem(position + 1);
						} else {
							finish();
						}
					}
				});
				return fragment;
			}

			@Override
			public int getCount() {
				return res.length;
			}
		});
	}
}
