/*
 * Adapter that fills a list of users who praised a talk. Each row shows a rounded avatar, a
 * nickname and a location. getView reuses rows through a tag-held Holder. It resolves the city
 * code to a region name through RegionDBLogic and loads the avatar with RequestManager. Callers
 * fill or reset the backing list with addData and clear.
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
import com.fenrara.dao.logic.RegionDBLogic;
import com.fenrara.entityno.TalkPraiseEntity;
import com.fenrara.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

public class TalkPraiseAdapter extends BaseAdapter {

    /**
     * getData hands out this same list object, so changes made through it appear in the adapter,
     * but only after notifyDataSetChanged runs.
     */
    public List<TalkPraiseEntity> mList = new ArrayList<TalkPraiseEntity>();
    private Context mContext;
    private boolean isScrolling;
    private RegionDBLogic regionDBLogic;

    /**
     * Being private, this keeps every adapter built with a Context, which getView needs for
     * inflating and regionDBLogic needs for lookups.
     */
    private TalkPraiseAdapter() {
    }

    public TalkPraiseAdapter(Context mContext) {
        this.mContext = mContext;
        // Built once per adapter and reused on each getView call to turn a row's city_code into a
        // display name.
        regionDBLogic = new RegionDBLogic(mContext);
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
        // The id is just the position, so ids move when items are inserted before a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder = null;
        // A null convertView means no recycled row exists, so one is inflated and its child views
        // are cached in a Holder tag; otherwise the cached Holder is reused and findViewById is
        // skipped.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_praise, null);

            holder.iv_header = (RoundedCornerImageView) convertView.findViewById(R.id.iv_header);
            holder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        TalkPraiseEntity talkLikeEntity = mList.get(position);

        // A recycled row still holds the previous item's nickname, so the empty case must set ""
        // explicitly.
        if (!TextUtils.isEmpty(talkLikeEntity.username)) {
            holder.tv_nickname.setText(talkLikeEntity.username);
        } else {
            holder.tv_nickname.setText("");
        }

        // An empty or "0" code hides the location view; the text set here cannot be seen while the
        // view is GONE.
        if (TextUtils.isEmpty(talkLikeEntity.city_code) || "0".equals(talkLikeEntity.city_code)) {
            holder.tv_location.setVisibility(View.GONE);
            holder.tv_location.setText("北京 朝阳");
        } else {
            holder.tv_location.setVisibility(View.VISIBLE);
            holder.tv_location.setText(this.regionDBLogic.getNameByCode(talkLikeEntity.city_code));
        }


        RoundedCornerImageView iv_header = holder.iv_header;
        // Resets the recycled view to the default head before the load starts, so the previous
        // row's avatar does not show while this one loads.
        iv_header.setImageResource(R.drawable.talk_head_default);
        if (!TextUtils.isEmpty(talkLikeEntity.avatar)) {
            RequestManager.getInstance().loadImage(talkLikeEntity.avatar, iv_header);
        } else {
            iv_header.setImageResource(R.drawable.talk_head_default);
        }
        return convertView;
    }

    /**
     * Does not call notifyDataSetChanged, so the list view only refreshes after a later addData or
     * an explicit notify.
     */
    public void clear() {
        if (mList != null && mList.size() > 0) {
            mList.clear();
        }
    }

    /**
     * Appends rather than replaces, so callers call clear first to reload. A null list makes
     * addAll throw a NullPointerException.
     */
    public void addData(List<TalkPraiseEntity> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public List<TalkPraiseEntity> getData() {
        return mList;
    }

    class Holder {
        public RoundedCornerImageView iv_header;
        public TextView tv_nickname;
        public TextView tv_location;
    }
}
