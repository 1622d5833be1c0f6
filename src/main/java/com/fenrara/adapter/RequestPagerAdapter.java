package com.fenrara.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fenrara.fragment.MyRequestFragment;
import com.fenrara.fragment.NewRequestFragment;

/**
 * The two request pages: requests sent to me, then my own requests.
 */
public class RequestPagerAdapter extends FragmentPagerAdapter {

	public RequestPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return position == 0 ? new NewRequestFragment() : new MyRequestFragment();
	}

	@Override
	public int getCount() {
		return 2;
	}
}
