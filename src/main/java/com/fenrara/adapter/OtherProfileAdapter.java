/*
 * Shows profile fields for each UserInfo: statement, user id, age, height, hometown and
 * profession. Hometown and profession codes are turned into names through RegionDBLogic and
 * ProfessionUtils, with a placeholder when a code is missing or has no name. The region lookup
 * object is created on first use.
 */
package com.fenrara.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrara.R;
import com.fenrara.dao.logic.RegionDBLogic;
import com.fenrara.entityno.UserInfo;
import com.fenrara.utils.ProfessionUtils;

import java.util.ArrayList;

public class OtherProfileAdapter extends BaseAdapter {
    private Activity mActivity;
    /**
     * No method here adds entries, so callers fill this list directly and must call
     * notifyDataSetChanged.
     */
    public ArrayList<UserInfo> userInfos = new ArrayList<UserInfo>();
    private ProfessionUtils professionUtils ;
    private RegionDBLogic mRegionDBLogic ;
    public OtherProfileAdapter(Activity mActivity) {
        this.mActivity = mActivity;
        professionUtils = new ProfessionUtils(mActivity) ;
    }

    /**
     * Created on the first hometown lookup and then reused by every later row.
     */
    private RegionDBLogic getRegionDBLogic() {
        if (mRegionDBLogic == null) {
            mRegionDBLogic = new RegionDBLogic(mActivity);
        }
        return mRegionDBLogic;
    }

    

    @Override
    public int getCount() {
        return userInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return userInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused through a Holder in the view tag, so every field below is set on each
        // bind, blank or placeholder included.
        UserInfo user = userInfos.get(position);
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_other_profile, null);
            holder.tv_statement = (TextView) convertView.findViewById(R.id.tv_statement);
            holder.tv_user_id = (TextView) convertView.findViewById(R.id.tv_user_id);
            holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
            holder.tv_height = (TextView) convertView.findViewById(R.id.tv_height);
            holder.tv_hometown = (TextView) convertView.findViewById(R.id.tv_hometown);
            holder.tv_profession = (TextView) convertView.findViewById(R.id.tv_profession);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        
        // A null statement shows blank, an empty one shows a prompt, and any other value shows as
        // written.
        if (user.getStatement() != null) {
            if (!"".equals(user.getStatement()))
                holder.tv_statement.setText(user.getStatement());
            else
                holder.tv_statement.setText("Ta还未填写个性宣言哦");
        } else {
            holder.tv_statement.setText("");
        }
        
        if (!TextUtils.isEmpty(user.getUser_id())) {
            holder.tv_user_id.setText(user.getUser_id());
        } else {
            holder.tv_user_id.setText("");
        }
        
        if (!TextUtils.isEmpty(user.getAge())) {
            holder.tv_age.setText(user.getAge()+"岁");
        } else {
            holder.tv_age.setText("");
        }
        
        if (!TextUtils.isEmpty(user.getHeight())) {
            holder.tv_height.setText(user.getHeight()+"cm");
        } else {
            holder.tv_height.setText("");
        }
        
        // Only codes longer than four characters are looked up, e.g. "1234" shows the placeholder
        // without a lookup. A longer code whose lookup returns null or empty also gets the
        // placeholder.
        if (!TextUtils.isEmpty(user.getHometown()) && user.getHometown().length() > 4) {
        	 String hometown = getRegionDBLogic().getNameByCode(user.getHometown());
        	 if (hometown!=null && !"".equals(hometown)) {
        		 holder.tv_hometown.setText(hometown);
			}else{
				holder.tv_hometown.setText("未填写");
			}
        }else{
        	holder.tv_hometown.setText("未填写");
        }
        
        // A profession code with no matching name gets the same placeholder as a missing code.
        if (!TextUtils.isEmpty(user.getProfession())) {
        	String profession = professionUtils.getNameByCode(user.getProfession());
        	if (profession!=null && !"".equals(profession)) {
        		holder.tv_profession.setText(profession);
			}else{
				holder.tv_profession.setText("未填写");
			}
        } else {
            holder.tv_profession.setText("未填写");
        }
        return convertView;
    }

    static class Holder {
        public ImageView iv_avatar;
        public TextView tv_statement;
        public TextView tv_user_id;
        public TextView tv_age;
        public TextView tv_height;
        public TextView tv_hometown;
        public TextView tv_profession;
    }
}
