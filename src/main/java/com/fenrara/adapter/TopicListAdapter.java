/*
 * Adapter that shows topics as rows with an icon, a title and an optional description. getView
 * recycles rows through a Holder stored as the view tag. It hides the description when it is empty
 * and loads the icon through RequestManager. The backing list grows through addData and is emptied
 * by clear.
 */
package com.fenrara.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrara.R;
import com.fenrara.customview.RoundedCornerImageView;
import com.fenrara.entityno.TopicEntity;
import com.fenrara.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

public class TopicListAdapter extends BaseAdapter {

    /**
     * getData returns this same instance, so callers can read or change the adapter's data
     * directly.
     */
    public List<TopicEntity> mList = new ArrayList<TopicEntity>();
    private Context mContext;

    public TopicListAdapter(Context mContext) {
        this.mContext = mContext;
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
        // The id equals the position, so it is not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder = null;
        // Inflates and caches child views only for a new row; a recycled convertView brings its
        // Holder back through getTag.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_topic, null);

            holder.iv_topic_icon = (RoundedCornerImageView) convertView.findViewById(R.id.iv_topic_icon);
            holder.tv_topic_title = (TextView) convertView.findViewById(R.id.tv_topic_title);
            holder.tv_topic_desc = (TextView) convertView.findViewById(R.id.tv_topic_desc);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        TopicEntity topicEntity = mList.get(position);
        // The empty name case sets "" so a recycled row does not keep an older title.
        if (!TextUtils.isEmpty(topicEntity.name)) {
            holder.tv_topic_title.setText(topicEntity.name);
        } else {
            holder.tv_topic_title.setText("");
        }
        // The description is VISIBLE only when it is non-empty and GONE otherwise, so rows without
        // one collapse that line.
        if (!TextUtils.isEmpty(topicEntity.desc)) {
            holder.tv_topic_desc.setVisibility(View.VISIBLE);
            holder.tv_topic_desc.setText(topicEntity.desc);
        } else {
            holder.tv_topic_desc.setVisibility(View.GONE);
            holder.tv_topic_desc.setText("");
        }

        RoundedCornerImageView iv_topic_icon = holder.iv_topic_icon;
        // Sets the default image first so a recycled row does not show the previous topic's icon
        // while the new one loads.
        iv_topic_icon.setImageResource(R.drawable.talk_head_default);
        if (!TextUtils.isEmpty(topicEntity.icon)) {
            RequestManager.getInstance().loadImage(topicEntity.icon, iv_topic_icon);
        } else {
            iv_topic_icon.setImageResource(R.drawable.talk_head_default);
        }
        return convertView;
    }

    /**
     * Clearing does not notify the list view; a following addData call or notifyDataSetChanged is
     * needed to redraw.
     */
    public void clear() {
        if (mList != null && mList.size() > 0) {
            mList.clear();
        }
    }

    /**
     * Appends to the current items and then notifies, so a full reload is clear followed by
     * addData.
     */
    public void addData(List<TopicEntity> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public List<TopicEntity> getData() {
        return mList;
    }

    class Holder {
        public RoundedCornerImageView iv_topic_icon;
        public TextView tv_topic_title;
        public TextView tv_topic_desc;
    }
}
