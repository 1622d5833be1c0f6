package com.fenrara.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.fenrara.fragment.DiscoveryFragment;
import com.fenrara.fragment.FenraRaFragment;
import com.fenrara.fragment.MarriageFragment;
import com.fenrara.fragment.MyFragment;

/**
 * The four home tabs: marriage list, FenraRa, discovery and my page.
 */
public class HomePagerAdapter extends FragmentPagerAdapter {

	/**
	 * The live fragment of each tab, kept from instantiateItem because a restored pager does not
	 * call getItem again.
	 */
	private Fragment[] fragments = new Fragment[4];

	public HomePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			return new MarriageFragment();
		case 1:
			return new FenraRaFragment();
		case 2:
			return new DiscoveryFragment();
		default:
			return new MyFragment();
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		fragments[position] = (Fragment) super.instantiateItem(container, position);
		return fragments[position];
	}

	@Override
	public int getCount() {
		return fragments.length;
	}

	/**
	 * Null until the pager has created that tab.
	 */
	public Fragment getFragment(int position) {
		return fragments[position];
	}
}
