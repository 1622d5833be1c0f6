/*
 * Shows the discovery tab with two entries that open the talk feed and the topic list, and a badge
 * with the count of unread talk messages. On each resume it counts TalkMessage rows whose status
 * is "0", shows that number on its own badge and pushes it to the hosting HomeActivity's tab dot.
 */
package com.fenrara.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrara.FenraRaApplication;
import com.fenrara.R;
import com.fenrara.activity.HomeActivity;
import com.fenrara.activity.TalkActivity;
import com.fenrara.activity.TopicListActivity;
import com.fenrara.dao.DbHelper;
import com.fenrara.entityno.TalkMessage;

import java.util.HashMap;

/**
 * Home tab 2 (发现): the entries to the talk feed, with the number of unread talk messages, and to
 * the topics.
 */
public class DiscoveryFragment extends Fragment implements View.OnClickListener {

	private TextView tv_talk_dot;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_discovery, container, false);
		view.findViewById(R.id.ll_talk).setOnClickListener(this);
		view.findViewById(R.id.ll_topic).setOnClickListener(this);
		tv_talk_dot = (TextView) view.findViewById(R.id.tv_talk_dot);
		return view;
	}

	/**
	 * Recounts the unread talk messages, which the talk screens may have read meanwhile.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// With no database helper yet, both badges keep their previous state instead of failing.
		if (FenraRaApplication.getBaseHelper() != null) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("status", "0");
			// Counts by loading every matching row and taking the list size.
			int count = new DbHelper<TalkMessage>(FenraRaApplication.getBaseHelper(), TalkMessage.class)
					.queryForEq(map).size();
			showTalkDot(count);
			// The cast requires the fragment to be hosted by HomeActivity; any other host throws
			// ClassCastException.
			HomeActivity homeActivity = (HomeActivity) getActivity();
			if (count > 0) {
				homeActivity.showDiscoverRedDot(count);
			} else {
				homeActivity.goneDiscoverRedDot();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_talk:
			startActivity(new Intent(getActivity(), TalkActivity.class));
			break;
		case R.id.ll_topic:
			startActivity(new Intent(getActivity(), TopicListActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Example: num 3 shows "3"; num 0 hides the badge, though its text is still set to "0".
	 */
	public void showTalkDot(int num) {
		tv_talk_dot.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
		tv_talk_dot.setText(String.valueOf(num));
	}
}
