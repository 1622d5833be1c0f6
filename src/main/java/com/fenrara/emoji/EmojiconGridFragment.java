/*
 * One grid page of the emoji panel. newInstance stores the emoji array in the fragment arguments
 * under "emojicons". onActivityCreated reads the array back after onCreateView has inflated the
 * layout and binds a seven-column grid whose cells are plain TextViews made on first use. Taps
 * cast the activity to the listener type at click time.
 */
package com.fenrara.emoji;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.fenrara.R;

/**
 * One page of the emoji panel: a grid of the emojis given to newInstance. A tap is passed to the
 * hosting activity, which must implement OnEmojiconClickedListener.
 */
public class EmojiconGridFragment extends Fragment {

	public interface OnEmojiconClickedListener {
		void onEmojiconClicked(Emojicon emojicon);
	}

	public static EmojiconGridFragment newInstance(Emojicon[] emojicons) {
		EmojiconGridFragment fragment = new EmojiconGridFragment();
		Bundle bundle = new Bundle();
		// Kept in the arguments so a re-created fragment gets the same page; Emojicon is
		// Serializable, so the array can be stored.
		bundle.putSerializable("emojicons", emojicons);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_smiley, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Read here rather than in onCreateView because getView() returns the layout only once
		// onCreateView has finished.
		final Emojicon[] emojicons = (Emojicon[]) getArguments().getSerializable("emojicons");
		GridView gv = (GridView) getView().findViewById(R.id.gv);
		gv.setNumColumns(7);
		// Layout id 0 is passed because getView below builds every cell itself and never inflates
		// it.
		gv.setAdapter(new ArrayAdapter<Emojicon>(getActivity(), 0, emojicons) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) convertView;
				if (tv == null) {
					tv = new TextView(getContext());
					tv.setGravity(Gravity.CENTER);
					tv.setTextSize(24);
				}
				// The delete key is a picture; every other cell is the emoji character itself.
				Emojicon emojicon = emojicons[position];
				// A text emoji has icon 0, which clears the background, so a recycled cell loses a
				// previous delete-key picture.
				tv.setBackgroundResource(emojicon.getIcon());
				tv.setText(emojicon.getIcon() == 0 ? emojicon.getEmoji() : "");
				return tv;
			}
		});
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((OnEmojiconClickedListener) getActivity()).onEmojiconClicked(emojicons[position]);
			}
		});
	}
}
