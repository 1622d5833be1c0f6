/*
 * Lists incoming requests, each row with accept and reject buttons. Each button is tagged with its
 * RequestEntity, so the listeners the caller supplies can read which request was tapped. After
 * handling a tap the caller can call removeData, which drops that entry and redraws.
 */
package com.fenrara.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fenrara.R;
import com.fenrara.customview.RoundedCornerImageView;
import com.fenrara.entityno.RequestEntity;
import com.fenrara.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

public class NewRequestAdapter extends BaseAdapter {
    public List<RequestEntity> mList = new ArrayList<RequestEntity>();
    /**
     * Both listeners start null and are applied in getView, so rows bound before the setters run
     * have no click handling until they are bound again.
     */
    private View.OnClickListener onAcceptClickListener = null;
    private View.OnClickListener onRejectClickListener = null;
    private Context mContext;

    @SuppressWarnings("unused")
    private NewRequestAdapter() {

    }

    public NewRequestAdapter(Context mContext) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_new_request, null);
            holder.iv_header = (RoundedCornerImageView) convertView
                    .findViewById(R.id.iv_header);
            holder.tv_msg_info = (TextView) convertView.findViewById(R.id.tv_msg_info);
            holder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.btn_accept = (Button) convertView.findViewById(R.id.btn_accept);
            holder.btn_reject = (Button) convertView.findViewById(R.id.btn_reject);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        RequestEntity entity = mList.get(position);
        // The tag is the entity itself, not a position, so a listener can cast v.getTag() to
        // RequestEntity and pass it to removeData even after the list has changed.
        holder.btn_accept.setTag(entity);
        holder.btn_reject.setTag(entity);
        holder.btn_accept.setOnClickListener(onAcceptClickListener);
        holder.btn_reject.setOnClickListener(onRejectClickListener);

        if (!TextUtils.isEmpty(entity.getUsername())) {
            holder.tv_nickname.setText(entity.getUsername());
        } else {
            holder.tv_nickname.setText("");
        }

        // A missing message collapses the line with GONE and clears its text for later reuse.
        if (!TextUtils.isEmpty(entity.getLastMessage())) {
            holder.tv_msg_info.setVisibility(View.VISIBLE) ;
            holder.tv_msg_info.setText(entity.getLastMessage());
        } else {
            holder.tv_msg_info.setVisibility(View.GONE) ;
            holder.tv_msg_info.setText("");
        }

        // Resets to the default head before loading, so a recycled row does not keep the previous
        // avatar.
        holder.iv_header.setImageResource(R.drawable.talk_head_default);
        if (!TextUtils.isEmpty(entity.getAvatar())) {
            com.fenrara.volley.RequestManager.getInstance().loadImage(entity.getAvatar(), holder.iv_header);
        } else {
            holder.iv_header.setImageResource(R.drawable.talk_head_default);
        }

        return convertView;
    }

    public void clear() {
        if (mList != null && mList.size() > 0) {
            mList.clear();
        }
    }

    /**
     * Appends, then redraws.
     */
    public void addData(List<RequestEntity> list) {
        this.mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Takes effect for rows bound after this call, so set it before addData to cover every row.
     */
    public void setOnAcceptClickListener(View.OnClickListener listener) {
        this.onAcceptClickListener = listener;
    }

    public void setOnRejectClickListener(View.OnClickListener listener) {
        this.onRejectClickListener = listener;
    }

    /**
     * Matching uses RequestEntity.equals and removes the first equal entry; if no entry matches,
     * nothing changes and no redraw happens.
     */
    public void removeData(RequestEntity requestEntity) {
        if (mList.contains(requestEntity)) {
            mList.remove(requestEntity);
            notifyDataSetChanged();
        }
    }

    static class Holder {
        public RoundedCornerImageView iv_header;
        public TextView tv_nickname;
        public TextView tv_msg_info;
        public Button btn_accept;
        public Button btn_reject;
    }

}
