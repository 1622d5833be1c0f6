/*
 * Fills a strip of image cells from TalkEntity items, one cell per talk, each showing the first
 * entry of image_urls.pic_small. Cells are recycled without a holder, so findViewById runs on
 * every getView call. add appends to mList and notifies the list.
 */
package com.fenrara.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenrara.R;
import com.fenrara.entityno.TalkEntity;
import com.fenrara.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal strip of a user's latest talks on the profile screen: the first small picture of
 * each talk.
 */
public class NewTalkAdapter extends BaseAdapter {
	/**
	 * Public backing list; direct changes need a notifyDataSetChanged call.
	 */
	public List<TalkEntity> mList = new ArrayList<TalkEntity>();
	private Activity mActivity;

	public NewTalkAdapter(Activity mActivity) {
		this.mActivity = mActivity;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_new_talk, null);
		}
		ImageView iv_new_talk = (ImageView) convertView.findViewById(R.id.iv_new_talk);
		// The default picture comes first so a recycled cell never keeps another talk's image, and
		// talks without small pictures keep it.
		iv_new_talk.setImageResource(R.drawable.talk_head_default);
		TalkEntity entity = mList.get(position);
		// A null image_urls, a null pic_small or an empty list all skip the remote load.
		if (entity.image_urls != null && entity.image_urls.pic_small != null
				&& entity.image_urls.pic_small.size() > 0) {
			RequestManager.getInstance().loadImage(entity.image_urls.pic_small.get(0), iv_new_talk);
		}
		return convertView;
	}

	public void add(List<TalkEntity> list) {
		mList.addAll(list);
		notifyDataSetChanged();
	}
}
