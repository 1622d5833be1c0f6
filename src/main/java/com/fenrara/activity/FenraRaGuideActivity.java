/*
 * Shows a two-page, full-width guide that the user steps through by tapping. onCreate swaps in a
 * custom scroller by reflection and then attaches GuideAdapter, which builds one GuidePage per
 * drawable and passes the page index and drawable id in its arguments. Each GuidePage reads those
 * arguments once its activity exists. On the first page, a tap moves the shared vp_guide to page
 * 1; on any other page, a tap closes the activity.
 */
package com.fenrara.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.fenrara.R;
import com.fenrara.logic.ViewPagerScroller;

import java.lang.reflect.Field;

/** 引导页面
 */
public class FenraRaGuideActivity extends FragmentActivity {

	/**
	 * Package-visible rather than reached through a getter: GuidePage reads it directly through a
	 * cast of getActivity().
	 */
	private ViewPager vp_guide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_fenrara_guide);
		// The window is stretched to full width but only as tall as its content, so the guide need
		// not fill the screen.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		vp_guide = (ViewPager) findViewById(R.id.vp_guide);

		// 通过反射替换ViewPager的滚动器
		try {
			// If the field name is not found or cannot be set, the exceptions below are ignored
			// and the pager keeps its default scroller.
			Field mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			ViewPagerScroller mScroller = new ViewPagerScroller(
					vp_guide.getContext());
			mField.set(vp_guide, mScroller);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}

		// The adapter goes on after the scroller swap, so page changes already use
		// ViewPagerScroller.
		vp_guide.setAdapter(new GuideAdapter(getSupportFragmentManager()));
	}

	 /**
	  * Page count and content both come from res, so adding a drawable here adds a page.
	  */
	 class GuideAdapter extends FragmentStatePagerAdapter {

		private int[] res = { R.drawable.guide1, R.drawable.guide2 };

		public GuideAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		@SuppressLint("ValidFragment")
		public Fragment getItem(final int position) {
			// The support library refuses an anonymous page class, so the page is GuidePage.
			Fragment page = new GuidePage();
			// The index and drawable id travel in the arguments Bundle rather than a constructor,
			// so a page rebuilt by the fragment manager still finds them.
			Bundle args = new Bundle();
			args.putInt("position", position);
			args.putInt("res", res[position]);
			page.setArguments(args);
			return page;
		}

		@Override
		public int getCount() {
			// With two drawables the pages are 0 and 1, and page 1 is the last one.
			return res.length;
		}

	}

	public static class GuidePage extends Fragment {
				@Override
				public View onCreateView(LayoutInflater inflater,
						ViewGroup container, Bundle savedInstanceState) {
					return inflater.inflate(R.layout.item_marriage_guide,
							container, false);
				}

				@Override
				public void onActivityCreated(Bundle savedInstanceState) {
					super.onActivityCreated(savedInstanceState);
					// The arguments are read here, not in onCreateView, because getView() is only
					// non-null after the view has been inflated.
					final int position = getArguments().getInt("position");
					getView().setBackgroundResource(getArguments().getInt("res"));
					getView().setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Page 0 moves forward to page 1; any other index is treated as the
							// end of the guide.
							if (position == 0) {
								((FenraRaGuideActivity) getActivity()).vp_guide.setCurrentItem(1);
							} else {
								// The finish is posted 300 ms later instead of called at once, so
								// the click feedback runs before the activity closes.
								getView().postDelayed(new Runnable() {
									@Override
									public void run() {
										getActivity().finish();
									}
								}, 300);
							}
						}
					});
				};

	}

}
