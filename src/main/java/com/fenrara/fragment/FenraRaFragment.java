package com.fenrara.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrara.FenraRaApplication;
import com.fenrara.R;
import com.fenrara.UmengConstant;
import com.fenrara.activity.AbandonedActivity;
import com.fenrara.activity.BeAbandonedActivity;
import com.fenrara.activity.ChatActivity;
import com.fenrara.activity.FenraRaGuideActivity;
import com.fenrara.activity.HomeActivity;
import com.fenrara.activity.RequestActivity;
import com.fenrara.adapter.AbandonedAdapter;
import com.fenrara.entityno.RequestEntity;
import com.fenrara.listener.OnListener;
import com.fenrara.listener.OnListenerHavePage;
import com.fenrara.logic.FriendLogic;
import com.fenrara.logic.RequestLogic;
import com.fenrara.utils.CommonMethod;
import com.fenrara.utils.MsgCountUtils;
import com.fenrara.utils.PreferencesName;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Home tab 1 (求婚): the entries to new requests, to who gave me up and to who I gave up, each with
 * its count, and my friends in progress (at most three), each opening the chat.
 */
public class FenraRaFragment extends Fragment implements View.OnClickListener {

	private View view;
	private ListView lv_friends;
	private TextView tv_no_data;
	private TextView tv_new_request_count;
	private TextView tv_be_abandoned_count;
	private AbandonedAdapter adapter;
	private int newRequestCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_fenrara, container, false);
		view.findViewById(R.id.ll_new_request).setOnClickListener(this);
		view.findViewById(R.id.ll_be_abandoned).setOnClickListener(this);
		view.findViewById(R.id.ll_abandoned).setOnClickListener(this);
		tv_new_request_count = (TextView) view.findViewById(R.id.tv_new_request_count);
		tv_be_abandoned_count = (TextView) view.findViewById(R.id.tv_be_abandoned_count);
		tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
		lv_friends = (ListView) view.findViewById(R.id.lv_friends);
		adapter = new AbandonedAdapter(getActivity());
		lv_friends.setAdapter(adapter);
		lv_friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RequestEntity entity = (RequestEntity) adapter.getItem(position);
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("user_id", FenraRaApplication.getUserInfo().getUser_id()
						.equals(entity.getInviter()) ? entity.getInvitee() : entity.getInviter());
				intent.putExtra("username", entity.getUsername());
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		refreshThreeGroup();
	}

	/**
	 * Coming back from a chat or a list: unread counts and the badges may have changed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();
		refreshOther();
		showGuide();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		showGuide();
	}

	/**
	 * The first time this tab is seen in this version, its guide.
	 */
	private void showGuide() {
		if (isResumed() && getUserVisibleHint() && FenraRaApplication.getPreferencesUtils()
				.getBoolean(PreferencesName.SHOW_FENRARA_GIDE_KEY, true)) {
			startActivity(new Intent(getActivity(), FenraRaGuideActivity.class));
			FenraRaApplication.getPreferencesUtils().save(PreferencesName.SHOW_FENRARA_GIDE_KEY, false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_new_request:
			MobclickAgent.onEvent(getActivity(), UmengConstant.FenraRa_New_Request);
			startActivity(new Intent(getActivity(), RequestActivity.class));
			break;
		case R.id.ll_be_abandoned:
			MobclickAgent.onEvent(getActivity(), UmengConstant.FenraRa_Be_Abandoned_Request);
			startActivity(new Intent(getActivity(), BeAbandonedActivity.class));
			break;
		case R.id.ll_abandoned:
			MobclickAgent.onEvent(getActivity(), UmengConstant.FenraRa_Abandoned_Request);
			startActivity(new Intent(getActivity(), AbandonedActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Reloads my friends in progress: the cached ones first, then the server's.
	 */
	public void refreshThreeGroup() {
		new FriendLogic(getActivity()).getThreeGroup(FenraRaApplication.getUserInfo().getUser_id(),
				new OnListener<List<RequestEntity>>() {

					@Override
					public void OnSuccess(final List<RequestEntity> data) {
						// The server's answer is delivered on a worker thread.
						lv_friends.post(new Runnable() {
							@Override
							public void run() {
								if (!isAdded()) {
									return;
								}
								adapter.mList.clear();
								adapter.addData(data);
								tv_no_data.setVisibility(data.size() > 0 ? View.GONE : View.VISIBLE);
								((HomeActivity) getActivity()).refreshNoreadMsgCount();
							}
						});
					}

					@Override
					public void OnFailure(Object o) {
					}
				});
	}

	/**
	 * Recounts the requests waiting for me (first page of the server's list) and the people who
	 * gave me up.
	 */
	public void refreshOther() {
		showCounts();
		if (CommonMethod.isNet(getActivity())) {
			new RequestLogic(getActivity()).getNewRequest(1, new OnListenerHavePage<List<RequestEntity>>() {

				@Override
				public void OnSuccess(int page, List<RequestEntity> data) {
					newRequestCount = data == null ? 0 : data.size();
					showCounts();
				}

				@Override
				public void OnFailure(Object data) {
				}
			});
		}
	}

	/**
	 * A message from this friend arrived: redraws the rows' last message and unread count.
	 */
	public void refreshFriend(String emUser) {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Someone has just given me up.
	 */
	public void updateAbandonedMsgCount() {
		MsgCountUtils.addCount("count_be_abandoned");
		showCounts();
	}

	private void showCounts() {
		showCount(tv_new_request_count, newRequestCount);
		showCount(tv_be_abandoned_count, MsgCountUtils.get("count_be_abandoned"));
	}

	private void showCount(TextView tv, int count) {
		tv.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		tv.setText(String.valueOf(count));
	}
}
