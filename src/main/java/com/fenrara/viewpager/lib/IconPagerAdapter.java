package com.fenrara.viewpager.lib;

/**
 * Supplies an icon resource for each page position, for indicators that draw icons.
 */
public interface IconPagerAdapter {
	/**
	 * Icon resource id for item in position
	 * @param position Item position
	 * @return Resource id
	 */
	int getIconResId(int position);

	/**
	 * Get number of pages in the View Pager.
	 *
	 * @return int count
	 */
	public int getCount();
}
