/*
 * Binds request entries to rows showing the sender's name, formatted time, avatar and last
 * message, reusing rows through a Holder kept in the view tag. Callers fill mList with addData,
 * which notifies the view, and empty it with clear, which does not.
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
import com.fenrara.entityno.RequestEntity;
import com.fenrara.utils.CommonMethod;
import com.fenrara.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

public class MyRequestAdapter extends BaseAdapter {
    /**
     * Code that changes this public list directly must call notifyDataSetChanged itself.
     */
    public List<RequestEntity> mList = new ArrayList<RequestEntity>();

    private Context mContext;

    @SuppressWarnings("unused")
    private MyRequestAdapter() {

    }

    public MyRequestAdapter(Context mContext) {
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
        // Ids are positions, not stable per request.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            // Inflation and view lookup happen only for a new row; a recycled row reuses its
            // Holder.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fenrara, null);
            holder.iv_header = (RoundedCornerImageView) convertView
                    .findViewById(R.id.iv_header);
            holder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_msg_info = (TextView) convertView.findViewById(R.id.tv_msg_info);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        RequestEntity entity = mList.get(position);
        if (!TextUtils.isEmpty(entity.getUsername())) {
            holder.tv_nickname.setText(entity.getUsername());
        } else {
            holder.tv_nickname.setText("");
        }
        // With no time value the view is cleared, so a recycled row shows no other request's time.
        if (!TextUtils.isEmpty(entity.getTimeMillis())) {
            holder.tv_time.setText(CommonMethod.formatDate(entity.getTimeMillis()));
        } else {
            holder.tv_time.setText("");
        }
        // The avatar is reset to the default before any load starts, so the previous row's picture
        // is replaced.
        holder.iv_header.setImageResource(R.drawable.talk_head_default);
        if (!TextUtils.isEmpty(entity.getAvatar())) {
            com.fenrara.volley.RequestManager.getInstance().loadImage(entity.getAvatar(), holder.iv_header);
        } else {
            holder.iv_header.setImageResource(R.drawable.talk_head_default);
        }

        // With no last message the line is collapsed with GONE and its text cleared for the next
        // reuse.
        if (!TextUtils.isEmpty(entity.getLastMessage())) {
            holder.tv_msg_info.setVisibility(View.VISIBLE);
            holder.tv_msg_info.setText(entity.getLastMessage());
        } else {
            holder.tv_msg_info.setVisibility(View.GONE);
            holder.tv_msg_info.setText("");
        }

        return convertView;
    }

    /**
     * Does not notify the list view; rows stay visible until notifyDataSetChanged or addData runs.
     */
    public void clear() {
        if (mList != null && mList.size() > 0) {
            mList.clear();
        }
    }

    /**
     * Appends to the existing rows, then redraws.
     */
    public void addData(List<RequestEntity> list) {
        this.mList.addAll(list);
        notifyDataSetChanged();
    }

    static class Holder {
        public RoundedCornerImageView iv_header;
        public TextView tv_nickname;
        public TextView tv_time;
        public TextView tv_msg_info;

    }

}
