package com.fenrara.emoji;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenrara.R;

/**
 * The emoji panel declared in the chat and talk layouts: the pages of EmojiConstant, swiped.
 * The host activity gets the taps and writes them with input and backspace.
 */
public class EmojiconsFragment extends Fragment {

	private static final Emojicon[][] PAGES = { EmojiConstant.PAGE_1, EmojiConstant.PAGE_2,
			EmojiConstant.PAGE_3, EmojiConstant.PAGE_4, EmojiConstant.PAGE_5, EmojiConstant.PAGE_6,
			EmojiConstant.PAGE_7, EmojiConstant.PAGE_8 };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.emojicons, container, false);
		ViewPager pager = (ViewPager) view.findViewById(R.id.emojis_pager);
		pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				return EmojiconGridFragment.newInstance(PAGES[position]);
			}

			@Override
			public int getCount() {
				return PAGES.length;
			}
		});
		return view;
	}

	/**
	 * Puts the emoji in place of the selection, or at the end when the box has no cursor.
	 */
	public static void input(EditText editText, Emojicon emojicon) {
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		if (start < 0) {
			editText.append(emojicon.getEmoji());
		} else {
			editText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
		}
	}

	/**
	 * Deletes what is before the cursor as the delete key would, a whole emoji at a time.
	 */
	public static void backspace(EditText editText) {
		editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
	}
}
