/*
 * Shows marriage profiles in a list, one recycled row per MarriageEntity, and handles the follow
 * and invite buttons on each row. getView fills a row from mList and tags both buttons with the
 * row position, so the shared onClick can find the entity again. Follow goes through FriendLogic,
 * unfollow through a Volley request built by MyAttentionLogic, and invite through RequestLogic.
 * Each shows the host activity's loading indicator, and the follow paths flip the entity's
 * followed flag before notifyDataSetChanged redraws the label. The Context given to the
 * constructor is cast to Activity and to BaseActivity, so it must be a BaseActivity.
 */
package com.fenrara.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fenrara.BaseActivity;
import com.fenrara.R;
import com.fenrara.UmengConstant;
import com.fenrara.customview.RoundedCornerImageView;
import com.fenrara.dao.logic.RegionDBLogic;
import com.fenrara.entityno.BaseResult;
import com.fenrara.entityno.MarriageEntity;
import com.fenrara.entityno.ResultStatus;
import com.fenrara.listener.OnListener;
import com.fenrara.listener.ResponseListener;
import com.fenrara.logic.FriendLogic;
import com.fenrara.logic.MyAttentionLogic;
import com.fenrara.logic.RequestLogic;
import com.fenrara.utils.CommonMethod;
import com.fenrara.utils.DialogUtils;
import com.fenrara.utils.ProfessionUtils;
import com.fenrara.utils.T;
import com.fenrara.volley.RequestManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MarriageAdapter extends BaseAdapter implements View.OnClickListener{
    /**
     * Backing rows, also returned by getData; code that changes this list directly must call
     * notifyDataSetChanged itself.
     */
    public List<MarriageEntity> mList = new ArrayList<MarriageEntity>();
    private Context mContext ;
    private RegionDBLogic regionDBLogic;
    @SuppressWarnings("unused")
	private MarriageAdapter(){
    	
    }
    /**
     * The context is cast to Activity right away and to BaseActivity in the click paths, so an
     * application or service context throws ClassCastException.
     */
    public MarriageAdapter(Context mContext){
        this.mContext = mContext ;
        regionDBLogic = new RegionDBLogic(mContext);
        friendLogic= new FriendLogic(mContext);
        requestLogic = new RequestLogic((Activity) mContext);
        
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
        // Ids are plain positions, so they do not stay with an entity across clear or addData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        // Views are inflated and looked up only for a new row; a recycled row reuses the
        // ViewHolder stored in its tag.
        if(convertView == null){
            holder = new ViewHolder() ;
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_marriage, null) ;
            holder.ivHeader = (RoundedCornerImageView) convertView.findViewById(R.id.ivHeader) ;
            holder.tv_middle = (TextView) convertView.findViewById(R.id.tv_middle) ;
            holder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname) ;
            holder.tv_statement = (TextView) convertView.findViewById(R.id.tv_statement) ;
            holder.tv_time_distance = (TextView) convertView.findViewById(R.id.tv_time_distance) ;
            holder.iv_occupation = (TextView) convertView.findViewById(R.id.iv_occupation) ;
            holder.ll_attention=(LinearLayout) convertView.findViewById(R.id.ll_attention) ;
            holder.ll_start=(LinearLayout) convertView.findViewById(R.id.ll_start) ;
            holder.tv_follow = (TextView) convertView.findViewById(R.id.tv_follow);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag() ;
        }
        // Listeners and position tags are set again on every bind because a recycled row may have
        // shown another position; onClick reads this tag to pick the entity.
        setListener(holder);
        setPosition(position, holder);
        MarriageEntity entity =  mList.get(position) ;
        // A blank name is written explicitly so a recycled row does not keep the previous user's
        // name.
        if(!TextUtils.isEmpty(entity.getUsername())){
            holder.tv_nickname.setText(entity.getUsername());
        }else{
            holder.tv_nickname.setText("");
        }
        StringBuffer timeAndDisSB = new StringBuffer();
        
        
        // Distance is computed only when neither coordinate is the string "0"; on both inner
        // branches the distance view ends up GONE.
        if(!"0".equals(entity.getLongitude()) && !"0".equals(entity.getLatitude())&& !"0".equals(entity.getLatitude())){
        	String distance = CommonMethod.getDistance(entity.getLongitude()+"", entity.getLatitude()+"");
        	if (!TextUtils.isEmpty(distance)) {
        		timeAndDisSB.append(distance);
        		holder.tv_time_distance.setVisibility(View.GONE);
        		holder.tv_time_distance.setText(timeAndDisSB.toString());
			}else{
				holder.tv_time_distance.setVisibility(View.GONE);
			}
		}
        // Builds the summary line, e.g. age "28", height "170" and a city code resolving to a name
        // N give "28岁/170cm/N"; each later part is prefixed with "/".
        StringBuffer middleSB = new StringBuffer();
        if(!TextUtils.isEmpty(entity.getAge())){
            middleSB.append(entity.getAge()+"岁");
        }
        if(!TextUtils.isEmpty(entity.getHeight())){
            middleSB.append("/");
            middleSB.append(entity.getHeight()+"cm");
        }
        // Clears the background left by a recycled row before ProfessionUtils sets the one for
        // this profession.
        holder.iv_occupation.setBackground(null);
        ProfessionUtils.setProfression(mContext, holder.iv_occupation, entity.getProfession());
        // A city code of "0" counts as unset; the name is looked up through RegionDBLogic
        // synchronously while binding.
        if(!TextUtils.isEmpty(entity.getCity_code()) && !"0".equals(entity.getCity_code())){
        	middleSB.append("/");
            middleSB.append(regionDBLogic.getNameByCode(entity.getCity_code()));
        }
        holder.tv_middle.setText(middleSB.toString());
        // INVISIBLE rather than GONE keeps the statement's space, so row height stays the same
        // with or without a statement.
        if(!TextUtils.isEmpty(entity.getStatement())){
        	holder.tv_statement.setVisibility(View.VISIBLE);
            holder.tv_statement.setText(entity.getStatement());
        }else{
        	holder.tv_statement.setVisibility(View.INVISIBLE);
        }
        
        
        
        // Without an avatar URL the default head image is set, replacing any picture from a
        // recycled row.
        if(!TextUtils.isEmpty(entity.getAvatar())){
            RequestManager.getInstance().loadImage(entity.getAvatar(),  holder.ivHeader);
        }else{
            holder.ivHeader.setImageResource(R.drawable.marriage_default_head);
        }
        // The label follows the entity's flag, which addAttention and cancelAttention update on
        // success.
        if (entity.isFollowed()) {
        	holder.tv_follow.setText("已关注");
		}else{
			holder.tv_follow.setText("关注");
		}
        
        return convertView;
    }
    
    private void setListener(ViewHolder holder){
        holder.ll_attention.setOnClickListener(this);
        holder.ll_start.setOnClickListener(this);
    }

    private void setPosition(int position, ViewHolder holder) {
    	holder.ll_attention.setTag(position);
        holder.ll_start.setTag(position);
    }
    
    
    /**
     * Does not notify the list view; stale rows stay visible until notifyDataSetChanged or addData
     * runs.
     */
    public void clear(){
        if(mList != null && mList.size() > 0){
            mList.clear() ;
        }
    }
    
    /**
     * Appends to the current rows rather than replacing them, then redraws.
     */
    public void addData(List<MarriageEntity> list){
        this.mList.addAll(list) ;
        notifyDataSetChanged() ;
    }
    
    public List<MarriageEntity> getData(){
        return mList ;
    }
    
    
    
    public class ViewHolder{
        public RoundedCornerImageView ivHeader ;
        public TextView tv_nickname ;
        public TextView tv_time_distance ;
        public TextView tv_statement ;
        public TextView tv_middle ;
        public TextView iv_occupation ;
        public LinearLayout ll_attention,ll_start;
        public TextView tv_follow;
        
    }
    
    
    
    private RequestLogic requestLogic;
    private FriendLogic friendLogic;
	@Override
	public void onClick(View v) {
		// The tag holds the position set in setPosition; the bounds check returns early if the
		// list has shrunk since the row was bound.
		int position = Integer.parseInt(v.getTag().toString()) ;
        if(position >= mList.size()){
            return ;
        }
        final MarriageEntity entity = mList.get(position);
		switch (v.getId()) {
		case R.id.ll_attention:
			// 关注
            if (!CommonMethod.isNet(mContext)) {
                T.s(R.string.common_net_error);
            } else if (DialogUtils.modifyInfoDialog((Activity) mContext)) {
            	if (entity != null && !entity.isFollowed()) {
            		MobclickAgent.onEvent(mContext,UmengConstant.Marriage_Attention_Button);
            		addAttention(entity);
				}else{
					// The first listener is empty, so only the second button triggers
					// cancelAttention.
					DialogUtils.showOkOrCancelDialog((Activity)mContext, "提示", "确定取消关注吗？", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    }, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        	MobclickAgent.onEvent(mContext,UmengConstant.Marriage_Cancel_Attention_Button);
                            cancelAttention(entity);
                        }
                    });
				}
			}
			break;
		case R.id.ll_start:

			// This analytics event is logged before the network check, so it counts taps even when
			// the request is never sent.
			MobclickAgent.onEvent(mContext,UmengConstant.Marriage_Request_Button);
            if (!CommonMethod.isNet(mContext)) {
                T.s(R.string.common_net_error);
            } else if (DialogUtils.modifyInfoDialog((Activity) mContext)) {
            	if (entity != null) {
              	  invite(entity);
				}
            }
			break;
		default:
			break;
		}
		
	}
	
	 /**
	  * Shows loading, sends the invite and dismisses loading in both callbacks. On success the
	  * JSON is parsed to ResultStatus, and a toast appears only for status 1; on failure a message
	  * is shown only when err is a String.
	  */
	 private void invite(final MarriageEntity entity) {
	        ((BaseActivity) mContext).showLoading();
	        requestLogic.inviteFriend(entity.getUser_id(), new OnListener<String>() {
	            @Override
	            public void OnSuccess(String result) {
	            	((BaseActivity) mContext).dismissLoading();
	                ResultStatus resultStatus = new Gson().fromJson(result, ResultStatus.class);
	                if (resultStatus.getStatus() == 1) {
	                    T.s("请求成功");
	                }
	            }

	            @Override
	            public void OnFailure(Object err) {
	            	((BaseActivity) mContext).dismissLoading();
	                if (err != null && String.class.isInstance(err)) {
	                    T.s((String) err);
	                }
	            }
	        });
	    
	}
    
    /**
     * Checks the network again, since it can also be called outside onClick; on success the entity
     * is marked followed and the list redrawn so the label changes.
     */
    private void addAttention(final MarriageEntity entity) {
        if (CommonMethod.isNet(mContext)) {
            ((BaseActivity)mContext).showLoading();
            friendLogic.attentionFriend(entity.getUser_id(), new OnListener<String>() {
                @Override
                public void OnSuccess(String t) {
                	entity.setFollowed(true);
                	((BaseActivity)mContext).dismissLoading();
                    MarriageAdapter.this.notifyDataSetChanged();
                }

                @Override
                public void OnFailure(Object err) {
                    T.s("关注失败");
                    ((BaseActivity)mContext).dismissLoading();
                }
            });
        } else {
            T.s(R.string.common_net_error);
        }
    }

    /**
     * Builds the unfollow request with MyAttentionLogic and queues it on RequestManager.
     * ResponseListener handles server results, clearing the followed flag on success and only
     * dismissing loading on onFailure. The Volley ErrorListener handles transport errors with a
     * toast. Exceptions thrown while building or queuing are caught and printed.
     */
    private void cancelAttention(final MarriageEntity entity) {
        if (CommonMethod.isNet(mContext)) {
            try {
                ((BaseActivity)mContext).showLoading();
            	RequestManager.getInstance().addRequest(MyAttentionLogic.cancelAttention(mContext,entity.getUser_id(),new ResponseListener(){

					@Override
					public void onSuccess(String url, String result) {
						entity.setFollowed(false);
	                	((BaseActivity)mContext).dismissLoading();
	                    MarriageAdapter.this.notifyDataSetChanged();
					}

					@Override
					public void onFailure(String url, BaseResult response) {
						((BaseActivity)mContext).dismissLoading();
					}
            		
            	},new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						T.s("取消关注失败");
						((BaseActivity)mContext).dismissLoading();
					}
				}), mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }  
        } else {
            T.s(R.string.common_net_error);
        }
    }

}
