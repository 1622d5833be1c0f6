/*
 * Inflates one welcome page holding a single image. The image comes from a drawable resource id
 * passed under the "url" argument. A click listener is attached if one was set earlier. The
 * listener is applied only in onActivityCreated, so it must be set before that runs.
 */
package com.fenrara.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenrara.R;

public class WelcomeItemFragment extends Fragment {
	private View.OnClickListener onClickListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_welcome_pager, null);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ImageView iv_item = (ImageView) getView().findViewById(R.id.iv_item);
		Bundle bundle = getArguments();
		if (bundle != null && bundle.containsKey("url")) {
			// Despite the key name, the value is a drawable resource id; zero or a negative value
			// leaves the layout's own image in place.
			int url = bundle.getInt("url");
			if (url > 0)
				iv_item.setImageDrawable(getResources().getDrawable(url));
		}
		if(onClickListener !=null)
			iv_item.setOnClickListener(onClickListener);
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
}
