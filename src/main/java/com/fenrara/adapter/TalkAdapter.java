/*
 * Binds a list of posts to ListView rows and handles every tap in those rows through one click
 * listener. getView reuses a Holder of looked-up views and resets each part of the row for the
 * post at that position: avatar, name, time, text, up to six thumbnails, up to five comment lines
 * and the like and comment counts. It also tags each tappable view with its position. onClick
 * reads that tag back to find the post in mList, then opens another screen or starts a like,
 * delete or report request. Request callbacks update mList, the local TalkDbHelper table and the
 * shown views.
 */
package com.fenrara.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fenrara.FenraRaApplication;
import com.fenrara.R;
import com.fenrara.activity.OtherProfileActivity;
import com.fenrara.activity.TalkActivity;
import com.fenrara.activity.TalkBigPicActivity;
import com.fenrara.activity.TalkDetailActivity;
import com.fenrara.customview.BaseTextView;
import com.fenrara.customview.RoundedCornerImageView;
import com.fenrara.dao.TalkDbHelper;
import com.fenrara.entity.AppInfo;
import com.fenrara.entityno.BaseResult;
import com.fenrara.entityno.OtherProfileObj;
import com.fenrara.entityno.ResultStatus;
import com.fenrara.entityno.TalkCommnetEntity;
import com.fenrara.entityno.TalkEntity;
import com.fenrara.entityno.TalkPraiseEntity;
import com.fenrara.listener.ResponseListener;
import com.fenrara.logic.TalkLogic;
import com.fenrara.utils.CommonMethod;
import com.fenrara.utils.DialogUtils;
import com.fenrara.utils.ImageUtils;
import com.fenrara.utils.L;
import com.fenrara.utils.Loading;
import com.fenrara.utils.ParcelableUtils;
import com.fenrara.utils.T;
import com.fenrara.volley.RequestManager;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Adapter and click listener in one: the same instance is set as the OnClickListener of every
 * tappable view in every row, so onClick must recover the row from the tapped view's tag rather
 * than from any per-row state.
 */
public class TalkAdapter extends BaseAdapter implements OnClickListener {
	/**
	 * Host screen: it inflates rows and starts other screens, and its hideCommentInputView and
	 * share methods are called from onClick. It is also the Activity passed to image loads and
	 * dialogs.
	 */
	private TalkActivity mActivity;
	/**
	 * Backing list read by getCount, getItem and getView and indexed by the position tags. It is
	 * public, so any code that changes it outside addData must also call notifyDataSetChanged
	 * before the ListView redraws.
	 */
	public List<TalkEntity> mList = new ArrayList<TalkEntity>();
	int reportType = 0;
	/**
	 * Local table of TalkEntity rows keyed by talk_id. likeTalk updates a row and adds a like
	 * record; deleteTalk removes a row once the server replies.
	 */
	private TalkDbHelper<TalkEntity> dbHelper = new TalkDbHelper<TalkEntity>(
			FenraRaApplication.getBaseHelper(),TalkEntity.class);
	/**
	 * Progress indicator shown while a delete or report request runs; every callback path of those
	 * requests dismisses it.
	 */
	private Loading mLoading;
	/**
	 * Screen width in pixels from AppInfo, read once in the constructor and used for every
	 * thumbnail size.
	 */
	private int width;
	/**
	 * Shared square size for the first thumbnail of each grid row; twolayoutParams has the same
	 * size plus a 6-pixel left margin, for the thumbnails after it.
	 */
	private LinearLayout.LayoutParams onelayoutParams;
	private LinearLayout.LayoutParams twolayoutParams;

	/**
	 * listview must be the view this adapter feeds; it is kept only so a deletion can scroll to
	 * the removed row's position.
	 */
	public TalkAdapter(TalkActivity activity, ListView listview) {
		this.mActivity = activity;
		this.mLoading = new Loading(mActivity);
		this.listview = listview;
		width = AppInfo.getInstace().getScreenWidth();
		// Three squares per row after setting 50 pixels aside: on a 1080-pixel screen (1080-50)/3
		// = 343, so each thumbnail is 343x343.
		onelayoutParams = new LayoutParams((width -50)/3, (width -50)/3);
		twolayoutParams = new LayoutParams((width -50)/3, (width -50)/3);
		// This margin is the gap between thumbnails in a row; the first thumbnail of a row uses
		// onelayoutParams, which has no margin.
		twolayoutParams.leftMargin = 6;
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
		// Rows have no stable id; the id is simply the position.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		TalkEntity talkEntity = mList.get(position);
		// First use of this row view: inflate item_talk and cache each child in a Holder stored as
		// the view's tag, so later binds skip findViewById. Inflating with a null root drops the
		// root element's layout parameters, and ListView supplies default ones.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_talk, null);
			holder.iv_avatar = (RoundedCornerImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tv_talk_user_name = (TextView) convertView.findViewById(R.id.tv_talk_user_name);
			holder.ll_talk_image_list_one = (LinearLayout) convertView.findViewById(R.id.ll_talk_image_list_one);
			holder.ll_talk_image_list_two = (LinearLayout) convertView.findViewById(R.id.ll_talk_image_list_two);
			holder.iv_talk_image_one = (ImageView) convertView.findViewById(R.id.iv_talk_image_one);
			holder.iv_talk_image_two = (ImageView) convertView.findViewById(R.id.iv_talk_image_two);
			holder.iv_talk_image_three = (ImageView) convertView.findViewById(R.id.iv_talk_image_three);
			holder.iv_talk_image_four = (ImageView) convertView.findViewById(R.id.iv_talk_image_four);
			holder.iv_talk_image_five = (ImageView) convertView.findViewById(R.id.iv_talk_image_five);
			holder.iv_talk_image_six = (ImageView) convertView.findViewById(R.id.iv_talk_image_six);
			holder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
			holder.iv_talk_like_icon = (ImageView) convertView.findViewById(R.id.iv_talk_like_icon);
			holder.iv_talk_comment_icon = (ImageView) convertView.findViewById(R.id.iv_talk_comment_icon);
			holder.iv_talk_share_icon = (ImageView) convertView.findViewById(R.id.iv_talk_share_icon);
			holder.tv_talk_time = (TextView) convertView.findViewById(R.id.tv_talk_time);
			holder.tv_talk_like_num = (TextView) convertView.findViewById(R.id.tv_talk_like_num);
			holder.tv_talk_comment_num = (TextView) convertView.findViewById(R.id.tv_talk_comment_num);
			holder.tv_talk_text = (TextView) convertView.findViewById(R.id.tv_talk_text);
			holder.ll_talk_comment_list = (LinearLayout) convertView.findViewById(R.id.ll_talk_comment_list);
			holder.ll_talk_comment_list_content = (LinearLayout) convertView.findViewById(R.id.ll_talk_comment_list_content);
			holder.ll_talk_share_menu = (LinearLayout) convertView.findViewById(R.id.ll_talk_share_menu);
			holder.ll_talk_like_menu = (LinearLayout) convertView.findViewById(R.id.ll_talk_like_menu);
			holder.ll_talk_comment_menu = (LinearLayout) convertView.findViewById(R.id.ll_talk_comment_menu);
			holder.tv_talk_comment_more = (TextView) convertView.findViewById(R.id.tv_talk_comment_more);
			holder.ll_comment_more_view = (LinearLayout) convertView.findViewById(R.id.ll_comment_more_view);
			holder.tv_talk_comment_one = (BaseTextView) convertView.findViewById(R.id.tv_talk_comment_one);
			holder.tv_talk_comment_two = (BaseTextView) convertView.findViewById(R.id.tv_talk_comment_two);
			holder.tv_talk_comment_three = (BaseTextView) convertView.findViewById(R.id.tv_talk_comment_three);
			holder.tv_talk_comment_four = (BaseTextView) convertView.findViewById(R.id.tv_talk_comment_four);
			holder.tv_talk_comment_five = (BaseTextView) convertView.findViewById(R.id.tv_talk_comment_five);
			holder.ll_marry_line = (LinearLayout) convertView.findViewById(R.id.ll_marry_line);
			holder.ll_comment_view = (LinearLayout) convertView.findViewById(R.id.ll_comment_view);
			holder.iv_more_menu = (ImageView) convertView.findViewById(R.id.iv_more_menu);
			holder.rl_menu = (RelativeLayout) convertView.findViewById(R.id.rl_menu);
			holder.ll_more_menu = (LinearLayout) convertView.findViewById(R.id.ll_more_menu);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Listeners and position tags are applied on every bind, not just at inflate time, because
		// a recycled view now stands for a different position and onClick reads the position from
		// these tags.
		setListener(holder);
		setPosition(position, holder);
		// A post not yet on the server (isLocal) gets its more, comment, like and share controls
		// disabled. Server posts re-enable them, since a recycled view may have been disabled by
		// an earlier local post.
		if(talkEntity.isLocal){
			holder.ll_more_menu.setEnabled(false);
			holder.iv_more_menu.setEnabled(false);
			holder.ll_talk_comment_menu.setEnabled(false);
			holder.ll_talk_like_menu.setEnabled(false);
			holder.ll_talk_share_menu.setEnabled(false);
		}else{
			holder.ll_more_menu.setEnabled(true);
			holder.iv_more_menu.setEnabled(true);
			holder.ll_talk_comment_menu.setEnabled(true);
			holder.ll_talk_like_menu.setEnabled(true);
			holder.ll_talk_share_menu.setEnabled(true);
		}

		// The default head is set first so a recycled row does not show the previous post's avatar
		// while the new one loads.
		holder.iv_avatar.setImageResource(R.drawable.talk_head_default);
		if (!TextUtils.isEmpty(talkEntity.avatar)) {
			RequestManager.getInstance().loadImage(talkEntity.avatar, holder.iv_avatar);
		} else {
			holder.iv_avatar.setImageResource(R.drawable.talk_head_default);
		}
		// Already liked: red count, pressed icon, and like controls disabled so the same post
		// cannot be liked again. Not liked: the controls follow isLocal. This block runs after the
		// isLocal block and has the last word on the like controls.
		if(talkEntity.is_praised){
			holder.tv_talk_like_num.setTextColor(Color.parseColor("#ef4836"));
			holder.iv_talk_like_icon.setImageResource(R.drawable.talk_like_pressed);
			holder.ll_talk_like_menu.setEnabled(false);
			holder.iv_talk_like_icon.setEnabled(false);
		}else{
			holder.iv_talk_like_icon.setImageResource(R.drawable.talk_like_normal);
			holder.ll_talk_like_menu.setEnabled(!talkEntity.isLocal);
			holder.iv_talk_like_icon.setEnabled(!talkEntity.isLocal);
			holder.tv_talk_like_num.setTextColor(Color.parseColor("#999999"));
		}
		// A zero count shows a fixed label instead of the number; the comment count below is
		// handled the same way.
		if(talkEntity.praise_count==0){
			holder.tv_talk_like_num.setText("赞");
		}else{
			holder.tv_talk_like_num.setText(talkEntity.praise_count+"");
		}
		if(talkEntity.comment_count==0){
			holder.tv_talk_comment_num.setText("评论");
		}else{
			holder.tv_talk_comment_num.setText(talkEntity.comment_count+"");
		}
		// The current user's own posts get a different name colour; the name is compared with
		// FenraRaApplication.getUserInfo().getUsername().
		if (!TextUtils.isEmpty(talkEntity.username)) {
			if (talkEntity.username.equals(FenraRaApplication
					.getUserInfo().getUsername())) {
				holder.tv_talk_user_name.setTextColor(Color
						.parseColor("#ea503f"));
				holder.tv_talk_user_name.setText(talkEntity.username);
			} else {

				holder.tv_talk_user_name
						.setTextColor(Color.parseColor("#666666"));
				holder.tv_talk_user_name.setText(talkEntity.username);
			}
		} else {
			holder.tv_talk_user_name.setText("");
		}
		// The pattern H:m:s accepts one- or two-digit hour, minute and second. The parsed time in
		// milliseconds is passed as a string to CommonMethod.formatDateForTalk. If parsing throws,
		// the stack trace is printed and tv_talk_time is not set during this bind.
		if (!TextUtils.isEmpty(talkEntity.update_time)) {
			try {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd H:m:s");
				Date date = simpleDateFormat.parse(talkEntity.update_time);
				holder.tv_talk_time.setText(CommonMethod
						.formatDateForTalk(date.getTime() + ""));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			holder.tv_talk_time.setText("");
		}
		// The location and text lines are set to GONE when empty, so they take no space in the
		// row.
		if (!TextUtils.isEmpty(talkEntity.location)) {
			holder.tv_location.setVisibility(View.VISIBLE);
			holder.tv_location.setText(talkEntity.location);
		} else {
			holder.tv_location.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(talkEntity.text)) {
			holder.tv_talk_text.setVisibility(View.VISIBLE);
			holder.tv_talk_text.setText(talkEntity.text);
		} else {
			holder.tv_talk_text.setVisibility(View.GONE);
		}

		// The comment area is shown whenever comment_count is positive; the lines inside it are
		// chosen further down from the comments list.
		if (talkEntity.comment_count > 0) {
			holder.ll_comment_view.setVisibility(View.VISIBLE);
		} else {
			holder.ll_comment_view.setVisibility(View.GONE);
		}
		// Both image rows and all six slots are hidden first; each case below then shows only the
		// slots it fills. Without this reset a recycled row would keep thumbnails from its
		// previous post.
		holder.ll_talk_image_list_one.setVisibility(View.GONE);
		holder.ll_talk_image_list_two.setVisibility(View.GONE);
		holder.iv_talk_image_one.setVisibility(View.GONE);
		holder.iv_talk_image_two.setVisibility(View.GONE);
		holder.iv_talk_image_three.setVisibility(View.GONE);
		holder.iv_talk_image_four.setVisibility(View.GONE);
		holder.iv_talk_image_five.setVisibility(View.GONE);
		holder.iv_talk_image_six.setVisibility(View.GONE);
		// image_urls may be null for a post without pictures; once image_urls is present, its
		// pic_small list must not be null.
		if (talkEntity.image_urls == null
				|| talkEntity.image_urls.pic_small.size() < 0) {
			holder.ll_talk_image_list_one.setVisibility(View.GONE);
			holder.ll_talk_image_list_two.setVisibility(View.GONE);
		} else {
			// Layout by thumbnail count. One picture is sized from its aspect ratio, and 2 or 3
			// fill the first row. Four use slots one, two, four and five as a two-by-two grid, 5
			// and 6 fill both rows, and more than 6 shows only the first six.
			switch (talkEntity.image_urls.pic_small.size()) {
				case 0:
					holder.ll_talk_image_list_one.setVisibility(View.GONE);
					holder.ll_talk_image_list_two.setVisibility(View.GONE);
					holder.iv_talk_image_one.setVisibility(View.GONE);
					holder.iv_talk_image_two.setVisibility(View.GONE);
					holder.iv_talk_image_three.setVisibility(View.GONE);
					holder.iv_talk_image_four.setVisibility(View.GONE);
					holder.iv_talk_image_five.setVisibility(View.GONE);
					holder.iv_talk_image_six.setVisibility(View.GONE);
					break;
				// A single thumbnail gets its own LayoutParams, two fifths of the width wide and
				// keeping the picture's aspect ratio. The other cases reassign the shared square
				// params, which they need to do because a recycled view may still carry this
				// custom size.
				case 1:
					holder.ll_talk_image_list_one.setVisibility(View.VISIBLE);
					holder.ll_talk_image_list_two.setVisibility(View.GONE);
					holder.iv_talk_image_one.setVisibility(View.VISIBLE);
					holder.iv_talk_image_two.setVisibility(View.GONE);
					holder.iv_talk_image_three.setVisibility(View.GONE);
					holder.iv_talk_image_four.setVisibility(View.GONE);
					holder.iv_talk_image_five.setVisibility(View.GONE);
					holder.iv_talk_image_six.setVisibility(View.GONE);
					holder.iv_talk_image_one.setBackgroundColor(Color.parseColor("#f2f3f5"));
					if(talkEntity.isLocal){
						// A local single picture is decoded from its file path here, on the
						// calling thread, and its pixel size gives the aspect ratio.
						Bitmap oneBitmap = ImageUtils.decodeSampledBitmapFromFile(talkEntity.image_urls.pic_small.get(0));
						int wid = oneBitmap.getWidth();
						int hei = oneBitmap.getHeight();
						// Worked numbers: on a 1080-pixel screen w = (1080-40)/5 = 208 and
						// multiple = 416. An 800x600 picture becomes 416 wide and 416*600/800 =
						// 312 high. The division is integer, and wid must not be 0.
						int w = (width -40)/5;
						int multiple = 2*w;
						LayoutParams layoutParams = new LayoutParams(multiple,multiple * hei / wid);
						holder.iv_talk_image_one.setLayoutParams(layoutParams);
						holder.iv_talk_image_one.setImageBitmap(oneBitmap);
					}else{
						// the picture's width and height are read from its name: ..._width_height.ext
						String pic_small = talkEntity.image_urls.pic_small.get(0);
						// For a name like abc_640_480.jpg this gives "640_480.jpg", then
						// "640_480", then width 640 and height 480. The first '_' of the whole URL
						// must be the one before the width, with no '.' between it and the
						// extension; otherwise parsing throws, and nothing here catches it.
						String sizeStrOne = pic_small.substring(pic_small.indexOf("_")+1, pic_small.length());
						String sizeStrTwo =  sizeStrOne.substring(0, sizeStrOne.indexOf("."));
						String[] sizeStr = sizeStrTwo.split("_");
						int wid = Integer.valueOf(sizeStr[0]);
						int hei = Integer.valueOf(sizeStr[1]);
						int w = (width -40)/5;
						int multiple = 2*w;
						// A fresh params object local to this bind; it shadows the field of the
						// same name and is not shared with other views.
						LayoutParams onelayoutParams =  new LayoutParams(multiple,multiple * hei / wid);
						holder.iv_talk_image_one.setLayoutParams(onelayoutParams);
						// The network image is requested only for a non-empty URL; the grey
						// background set above shows until it arrives.
						if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(0))) {
							RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(0),holder.iv_talk_image_one,needDefault(position));
						}
					}
					break;
				// Two or three pictures sit in the first row at the shared square size, and the
				// second and third slots carry the left margin.
				case 2:
					holder.ll_talk_image_list_one.setVisibility(View.VISIBLE);
					holder.ll_talk_image_list_two.setVisibility(View.GONE);
					holder.iv_talk_image_one.setVisibility(View.VISIBLE);
					holder.iv_talk_image_two.setVisibility(View.VISIBLE);
					holder.iv_talk_image_one.setLayoutParams(onelayoutParams);
					holder.iv_talk_image_two.setLayoutParams(twolayoutParams);
					holder.iv_talk_image_three.setVisibility(View.GONE);
					holder.iv_talk_image_four.setVisibility(View.GONE);
					holder.iv_talk_image_five.setVisibility(View.GONE);
					holder.iv_talk_image_six.setVisibility(View.GONE);
					holder.iv_talk_image_one.setBackgroundColor(Color.parseColor("#f2f3f5"));
					holder.iv_talk_image_two.setBackgroundColor(Color.parseColor("#f2f3f5"));
					// Local thumbnails are decoded off the UI thread by loadLocalImage, which also
					// receives the picture count to choose decode arguments.
					if(talkEntity.isLocal){
						loadLocalImage(talkEntity.image_urls.pic_small.get(0),holder.iv_talk_image_one,talkEntity.image_urls.pic_small.size());
						loadLocalImage(talkEntity.image_urls.pic_small.get(1),holder.iv_talk_image_two,talkEntity.image_urls.pic_small.size());
					}else{
						if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(0))) {
							RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(0),holder.iv_talk_image_one,needDefault(position));
						}
						if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(1))) {
							RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(1),holder.iv_talk_image_two,needDefault(position));
						}
					}
					break;
				case 3:
					// Cases 3, 6 and the default set CENTER_CROP on the first slot; the other
					// cases leave that slot's scale type as the recycled view had it.
					holder.iv_talk_image_one.setScaleType(ScaleType.CENTER_CROP);
					holder.ll_talk_image_list_one.setVisibility(View.VISIBLE);
					holder.ll_talk_image_list_two.setVisibility(View.GONE);
					holder.iv_talk_image_one.setVisibility(View.VISIBLE);
					holder.iv_talk_image_two.setVisibility(View.VISIBLE);
					holder.iv_talk_image_three.setVisibility(View.VISIBLE);
					holder.iv_talk_image_one.setLayoutParams(onelayoutParams);
					holder.iv_talk_image_two.setLayoutParams(twolayoutParams);
					holder.iv_talk_image_three.setLayoutParams(twolayoutParams);
					holder.iv_talk_image_four.setVisibility(View.GONE);
					holder.iv_talk_image_five.setVisibility(View.GONE);
					holder.iv_talk_image_six.setVisibility(View.GONE);
					holder.iv_talk_image_one.setBackgroundColor(Color.parseColor("#f2f3f5"));
					holder.iv_talk_image_two.setBackgroundColor(Color.parseColor("#f2f3f5"));
					holder.iv_talk_image_three.setBackgroundColor(Color.parseColor("#f2f3f5"));
					if(talkEntity.isLocal){
						loadLocalImage(talkEntity.image_urls.pic_small.get(0),holder.iv_talk_image_one,talkEntity.image_urls.pic_small.size());
						loadLocalImage(talkEntity.image_urls.pic_small.get(1),holder.iv_talk_image_two,talkEntity.image_urls.pic_small.size());
						loadLocalImage(talkEntity.image_urls.pic_small.get(2),holder.iv_talk_image_three,talkEntity.image_urls.pic_small.size());
					}else{
						if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(0))) {
							RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(0),holder.iv_talk_image_one,needDefault(position));
						}
						if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(1))) {
							RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(1),holder.iv_talk_image_two,needDefault(position));
						}
						if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(2))) {
							RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(2),holder.iv_talk_image_three,needDefault(position));
						}
					}
					break;
				// Four pictures form a two-by-two grid: pictures 0 and 1 go to slots one and two,
				// and pictures 2 and 3 to slots four and five, leaving slots three and six hidden.
				// onClick maps taps on slots four and five back to indices 2 and 3 for this
				// layout.
				case 4:
					holder.ll_talk_image_list_one.setVisibility(View.VISIBLE);
					holder.ll_talk_image_list_two.setVisibility(View.VISIBLE);
					holder.iv_talk_image_one.setLayoutParams(onelayoutParams);
					holder.iv_talk_image_two.setLayoutParams(twolayoutParams);
					holder.iv_talk_image_four.setLayoutParams(onelayoutParams);
					holder.iv_talk_image_five.setLayoutParams(twolayoutParams);
					holder.iv_talk_image_one.setVisibility(View.VISIBLE);
					holder.iv_talk_image_two.setVisibility(View.VISIBLE);
					holder.iv_talk_image_three.setVisibility(View.GONE);
					holder.iv_talk_image_four.setVisibility(View.VISIBLE);
					holder.iv_talk_image_five.setVisibility(View.VISIBLE);
					holder.iv_talk_image_six.setVisibility(View.GONE);
					holder.iv_talk_image_one.setBackgroundColor(Color.parseColor("#f2f3f5"));
					holder.iv_talk_image_two.setBackgroundColor(Color.parseColor("#f2f3f5"));
					holder.iv_talk_image_four.setBackgroundColor(Color.parseColor("#f2f3f5"));
					holder.iv_talk_image_five.setBackgroundColor(Color.parseColor("#f2f3f5"));
					if(talkEntity.isLocal){
						loadLocalImage(talkEntity.image_urls.pic_small.get(0),holder.iv_talk_image_one,talkEntity.image_urls.pic_small.size());
						loadLocalImage(talkEntity.image_urls.pic_small.get(1),holder.iv_talk_image_two,talkEntity.image_urls.pic_small.size());
						loadLocalImage(talkEntity.image_urls.pic_small.get(2),holder.iv_talk_image_four,talkEntity.image_urls.pic_small.size());
						loadLocalImage(talkEntity.image_urls.pic_small.get(3),holder.iv_talk_image_five,talkEntity.image_urls.pic_small.size());
					}else{
						if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(0))) {
							RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(0),holder.iv_talk_image_one,needDefault(position));
						}
						if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(1))) {
							RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(1),holder.iv_talk_image_two,needDefault(position));
						}
						if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(2))) {
							RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(2),holder.iv_talk_image_four,needDefault(position));
						}
						if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(3))) {
							RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(3),holder.iv_talk_image_five,needDefault(position));
						}
					}
					break;
				// Five pictures: three in the first row, two in the second, slot six hidden.
				case 5:
					holder.ll_talk_image_list_one.setVisibility(View.VISIBLE);
					holder.ll_talk_image_list_two.setVisibility(View.VISIBLE);
					holder.iv_talk_image_one.setLayoutParams(onelayoutParams);
					holder.iv_talk_image_two.setLayoutParams(twolayoutParams);
					holder.iv_talk_image_three.setLayoutParams(twolayoutParams);
					holder.iv_talk_image_four.setLayoutParams(onelayoutParams);
					holder.iv_talk_image_five.setLayoutParams(twolayoutParams);
					holder.iv_talk_image_one.setVisibility(View.VISIBLE);
					holder.iv_talk_image_two.setVisibility(View.VISIBLE);
					holder.iv_talk_image_three.setVisibility(View.VISIBLE);
					holder.iv_talk_image_four.setVisibility(View.VISIBLE);
					holder.iv_talk_image_five.setVisibility(View.VISIBLE);
					holder.iv_talk_image_six.setVisibility(View.GONE);
					holder.iv_talk_image_one.setBackgroundColor(Color.parseColor("#f2f3f5"));
					holder.iv_talk_image_two.setBackgroundColor(Color.parseColor("#f2f3f5"));
					holder.iv_talk_image_three.setBackgroundColor(Color.parseColor("#f2f3f5"));
					holder.iv_talk_image_four.setBackgroundColor(Color.parseColor("#f2f3f5"));
					holder.iv_talk_image_five.setBackgroundColor(Color.parseColor("#f2f3f5"));
					if(talkEntity.isLocal){
						loadLocalImage(talkEntity.image_urls.pic_small.get(0),holder.iv_talk_image_one,talkEntity.image_urls.pic_small.size());
						loadLocalImage(talkEntity.image_urls.pic_small.get(1),holder.iv_talk_image_two,talkEntity.image_urls.pic_small.size());
						loadLocalImage(talkEntity.image_urls.pic_small.get(2),holder.iv_talk_image_three,talkEntity.image_urls.pic_small.size());
						loadLocalImage(talkEntity.image_urls.pic_small.get(3),holder.iv_talk_image_four,talkEntity.image_urls.pic_small.size());
						loadLocalImage(talkEntity.image_urls.pic_small.get(4),holder.iv_talk_image_five,talkEntity.image_urls.pic_small.size());
					}else{
						if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(0))) {
							RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(0),holder.iv_talk_image_one,needDefault(position));
						}
						if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(1))) {
							RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(1),holder.iv_talk_image_two,needDefault(position));
						}
						if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(2))) {
							RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(2),holder.iv_talk_image_three,needDefault(position));
						}
						if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(3))) {
							RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(3),holder.iv_talk_image_four,needDefault(position));
						}
						if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(4))) {
							RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(4),holder.iv_talk_image_five,needDefault(position));
						}
					}
					break;
				case 6:
					holder.iv_talk_image_one.setScaleType(ScaleType.CENTER_CROP);
					holder.ll_talk_image_list_one.setVisibility(View.VISIBLE);
					holder.ll_talk_image_list_two.setVisibility(View.VISIBLE);
					holder.iv_talk_image_one.setLayoutParams(onelayoutParams);
					holder.iv_talk_image_two.setLayoutParams(twolayoutParams);
					holder.iv_talk_image_three.setLayoutParams(twolayoutParams);
					holder.iv_talk_image_four.setLayoutParams(onelayoutParams);
					holder.iv_talk_image_five.setLayoutParams(twolayoutParams);
					holder.iv_talk_image_six.setLayoutParams(twolayoutParams);
					holder.iv_talk_image_one.setVisibility(View.VISIBLE);
					holder.iv_talk_image_two.setVisibility(View.VISIBLE);
					holder.iv_talk_image_three.setVisibility(View.VISIBLE);
					holder.iv_talk_image_four.setVisibility(View.VISIBLE);
					holder.iv_talk_image_five.setVisibility(View.VISIBLE);
					holder.iv_talk_image_six.setVisibility(View.VISIBLE);
					holder.iv_talk_image_one.setBackgroundColor(Color.parseColor("#f2f3f5"));
					holder.iv_talk_image_two.setBackgroundColor(Color.parseColor("#f2f3f5"));
					holder.iv_talk_image_three.setBackgroundColor(Color.parseColor("#f2f3f5"));
					holder.iv_talk_image_four.setBackgroundColor(Color.parseColor("#f2f3f5"));
					holder.iv_talk_image_five.setBackgroundColor(Color.parseColor("#f2f3f5"));
					holder.iv_talk_image_six.setBackgroundColor(Color.parseColor("#f2f3f5"));
					if(talkEntity.isLocal){
						loadLocalImage(talkEntity.image_urls.pic_small.get(0),holder.iv_talk_image_one,talkEntity.image_urls.pic_small.size());
						loadLocalImage(talkEntity.image_urls.pic_small.get(1),holder.iv_talk_image_two,talkEntity.image_urls.pic_small.size());
						loadLocalImage(talkEntity.image_urls.pic_small.get(2),holder.iv_talk_image_three,talkEntity.image_urls.pic_small.size());
						loadLocalImage(talkEntity.image_urls.pic_small.get(3),holder.iv_talk_image_four,talkEntity.image_urls.pic_small.size());
						loadLocalImage(talkEntity.image_urls.pic_small.get(4),holder.iv_talk_image_five,talkEntity.image_urls.pic_small.size());
						loadLocalImage(talkEntity.image_urls.pic_small.get(5),holder.iv_talk_image_six,talkEntity.image_urls.pic_small.size());
					}else{
						if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(0))) {
							RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(0),holder.iv_talk_image_one,needDefault(position));
						}
						if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(1))) {
							RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(1),holder.iv_talk_image_two,needDefault(position));
						}
						if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(2))) {
							RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(2),holder.iv_talk_image_three,needDefault(position));
						}
						if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(3))) {
							RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(3),holder.iv_talk_image_four,needDefault(position));
						}
						if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(4))) {
							RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(4),holder.iv_talk_image_five,needDefault(position));
						}
						if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(5))) {
							RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(5),holder.iv_talk_image_six,needDefault(position));
						}
					}
					break;
				// Seven or more pictures: only indices 0 to 5 are shown, laid out as in case 6.
				default:
					holder.iv_talk_image_one.setScaleType(ScaleType.CENTER_CROP);
					holder.ll_talk_image_list_one.setVisibility(View.VISIBLE);
					holder.ll_talk_image_list_two.setVisibility(View.VISIBLE);
					holder.iv_talk_image_one.setLayoutParams(onelayoutParams);
					holder.iv_talk_image_two.setLayoutParams(twolayoutParams);
					holder.iv_talk_image_three.setLayoutParams(twolayoutParams);
					holder.iv_talk_image_four.setLayoutParams(onelayoutParams);
					holder.iv_talk_image_five.setLayoutParams(twolayoutParams);
					holder.iv_talk_image_six.setLayoutParams(twolayoutParams);
					holder.iv_talk_image_one.setVisibility(View.VISIBLE);
					holder.iv_talk_image_two.setVisibility(View.VISIBLE);
					holder.iv_talk_image_three.setVisibility(View.VISIBLE);
					holder.iv_talk_image_four.setVisibility(View.VISIBLE);
					holder.iv_talk_image_five.setVisibility(View.VISIBLE);
					holder.iv_talk_image_six.setVisibility(View.VISIBLE);
					holder.iv_talk_image_one.setBackgroundColor(Color.parseColor("#f2f3f5"));
					holder.iv_talk_image_two.setBackgroundColor(Color.parseColor("#f2f3f5"));
					holder.iv_talk_image_three.setBackgroundColor(Color.parseColor("#f2f3f5"));
					holder.iv_talk_image_four.setBackgroundColor(Color.parseColor("#f2f3f5"));
					holder.iv_talk_image_five.setBackgroundColor(Color.parseColor("#f2f3f5"));
					holder.iv_talk_image_six.setBackgroundColor(Color.parseColor("#f2f3f5"));
					if(talkEntity.isLocal){
						loadLocalImage(talkEntity.image_urls.pic_small.get(0),holder.iv_talk_image_one,talkEntity.image_urls.pic_small.size());
						loadLocalImage(talkEntity.image_urls.pic_small.get(1),holder.iv_talk_image_two,talkEntity.image_urls.pic_small.size());
						loadLocalImage(talkEntity.image_urls.pic_small.get(2),holder.iv_talk_image_three,talkEntity.image_urls.pic_small.size());
						loadLocalImage(talkEntity.image_urls.pic_small.get(3),holder.iv_talk_image_four,talkEntity.image_urls.pic_small.size());
						loadLocalImage(talkEntity.image_urls.pic_small.get(4),holder.iv_talk_image_five,talkEntity.image_urls.pic_small.size());
						loadLocalImage(talkEntity.image_urls.pic_small.get(5),holder.iv_talk_image_six,talkEntity.image_urls.pic_small.size());
					}else{
						if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(0))) {
							RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(0),holder.iv_talk_image_one,needDefault(position));
						}
						if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(1))) {
							RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(1),holder.iv_talk_image_two,needDefault(position));
						}
						if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(2))) {
							RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(2),holder.iv_talk_image_three,needDefault(position));
						}
						if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(3))) {
							RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(3),holder.iv_talk_image_four,needDefault(position));
						}
						if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(4))) {
							RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(4),holder.iv_talk_image_five,needDefault(position));
						}
						if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(5))) {
							RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(5),holder.iv_talk_image_six,needDefault(position));
						}
					}
					break;
			}
		}
		// All five comment lines are hidden first, since a recycled row may still show lines from
		// a post with more comments.
		holder.tv_talk_comment_one.setVisibility(View.GONE);
		holder.tv_talk_comment_two.setVisibility(View.GONE);
		holder.tv_talk_comment_three.setVisibility(View.GONE);
		holder.tv_talk_comment_four.setVisibility(View.GONE);
		holder.tv_talk_comment_five.setVisibility(View.GONE);
		// comments holds the entries sent with the post, while comment_count is the total. A total
		// above five shows the more-comments view with a text that includes the total. Otherwise a
		// shorter count text is set on the view but left hidden.
		if(talkEntity.comments!=null&&talkEntity.comments.size()>0){
			holder.ll_talk_comment_list.setVisibility(View.VISIBLE);
			if(talkEntity.comment_count>5){
				holder.ll_comment_more_view.setVisibility(View.VISIBLE);
				holder.tv_talk_comment_more.setTextColor(Color.parseColor(mActivity.getResources().getString(R.color.simple_text_color)));
				holder.tv_talk_comment_more.setVisibility(View.VISIBLE);
				holder.tv_talk_comment_more.setText("查看更多"+ talkEntity.comment_count +"条评论");
			}else{
				holder.ll_comment_more_view.setVisibility(View.GONE);
				holder.tv_talk_comment_more.setVisibility(View.GONE);
				holder.tv_talk_comment_more.setTextColor(Color.parseColor(mActivity.getResources().getString(R.color.talk_comment_content_text_color)));
				holder.tv_talk_comment_more.setText(talkEntity.comment_count+"条评论");
			}
			// One to five entries fill that many lines in order. A list of six or more entries
			// hides the whole comment list rather than showing the first five.
			switch (talkEntity.comments.size()) {
			case 1:
				holder.tv_talk_comment_one.setVisibility(View.VISIBLE);
				holder.tv_talk_comment_two.setVisibility(View.GONE);
				holder.tv_talk_comment_three.setVisibility(View.GONE);
				holder.tv_talk_comment_four.setVisibility(View.GONE);
				holder.tv_talk_comment_five.setVisibility(View.GONE);
				setCommentTextFormatColor(talkEntity.comments.get(0),holder.tv_talk_comment_one);
				break;
			case 2:
				holder.tv_talk_comment_one.setVisibility(View.VISIBLE);
				holder.tv_talk_comment_two.setVisibility(View.VISIBLE);
				holder.tv_talk_comment_three.setVisibility(View.GONE);
				holder.tv_talk_comment_four.setVisibility(View.GONE);
				holder.tv_talk_comment_five.setVisibility(View.GONE);
				setCommentTextFormatColor(talkEntity.comments.get(0),holder.tv_talk_comment_one);
				setCommentTextFormatColor(talkEntity.comments.get(1),holder.tv_talk_comment_two);
				break;
			case 3:
				holder.tv_talk_comment_one.setVisibility(View.VISIBLE);
				holder.tv_talk_comment_two.setVisibility(View.VISIBLE);
				holder.tv_talk_comment_three.setVisibility(View.VISIBLE);
				holder.tv_talk_comment_four.setVisibility(View.GONE);
				holder.tv_talk_comment_five.setVisibility(View.GONE);
				setCommentTextFormatColor(talkEntity.comments.get(0),holder.tv_talk_comment_one);
				setCommentTextFormatColor(talkEntity.comments.get(1),holder.tv_talk_comment_two);
				setCommentTextFormatColor(talkEntity.comments.get(2),holder.tv_talk_comment_three);
				break;
			case 4:
				holder.tv_talk_comment_one.setVisibility(View.VISIBLE);
				holder.tv_talk_comment_two.setVisibility(View.VISIBLE);
				holder.tv_talk_comment_three.setVisibility(View.VISIBLE);
				holder.tv_talk_comment_four.setVisibility(View.VISIBLE);
				holder.tv_talk_comment_five.setVisibility(View.GONE);
				setCommentTextFormatColor(talkEntity.comments.get(0),holder.tv_talk_comment_one);
				setCommentTextFormatColor(talkEntity.comments.get(1),holder.tv_talk_comment_two);
				setCommentTextFormatColor(talkEntity.comments.get(2),holder.tv_talk_comment_three);
				setCommentTextFormatColor(talkEntity.comments.get(3),holder.tv_talk_comment_four);
				break;
			case 5:
				holder.tv_talk_comment_one.setVisibility(View.VISIBLE);
				holder.tv_talk_comment_two.setVisibility(View.VISIBLE);
				holder.tv_talk_comment_three.setVisibility(View.VISIBLE);
				holder.tv_talk_comment_four.setVisibility(View.VISIBLE);
				holder.tv_talk_comment_five.setVisibility(View.VISIBLE);
				setCommentTextFormatColor(talkEntity.comments.get(0),holder.tv_talk_comment_one);
				setCommentTextFormatColor(talkEntity.comments.get(1),holder.tv_talk_comment_two);
				setCommentTextFormatColor(talkEntity.comments.get(2),holder.tv_talk_comment_three);
				setCommentTextFormatColor(talkEntity.comments.get(3),holder.tv_talk_comment_four);
				setCommentTextFormatColor(talkEntity.comments.get(4),holder.tv_talk_comment_five);
				break;
			default:
				holder.ll_talk_comment_list.setVisibility(View.GONE);
				break;
			}
		}else{
			holder.ll_talk_comment_list.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Returns the host activity whatever the position; it is the third argument of every network
	 * thumbnail load.
	 */
	private Activity needDefault(int position) {
		return mActivity;
	}

	/**
	 * Writes one comment line. With empty text it shows the name and a colon. With text and no
	 * reply target, or a target equal to the commenter, it shows "name: text"; otherwise it shows
	 * the name, a fixed reply word and "target: text". The strings passed after the content are
	 * the parts CommonMethod.getBlueString marks. LinkMovementMethod lets spans in the text
	 * receive taps. A null entry leaves the view unchanged, and so does non-empty text with an
	 * empty username.
	 */
	private void setCommentTextFormatColor(
			final TalkCommnetEntity talkCommnetEntity, BaseTextView tv_username) {
		if(talkCommnetEntity != null){
            tv_username.setMovementMethod(LinkMovementMethod.getInstance());
            if(TextUtils.isEmpty(talkCommnetEntity.text)){
                tv_username.setText(CommonMethod.getBlueString(talkCommnetEntity.username + ":", talkCommnetEntity.username));
                tv_username.setVisibility(View.VISIBLE);
            } else {
                tv_username.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(talkCommnetEntity.username)){
                    if(TextUtils.isEmpty(talkCommnetEntity.other_name)){
                        String content = talkCommnetEntity.username +": "+talkCommnetEntity.text;
                        tv_username.setText(CommonMethod.getBlueString(content, talkCommnetEntity.username + ": "));
                    } else {
                        // A reply to oneself is written as a plain comment.
                        if(talkCommnetEntity.username.equals(talkCommnetEntity.other_name)){
                            String content = talkCommnetEntity.username +": "+talkCommnetEntity.text;
                            tv_username.setText(CommonMethod.getBlueString(content, talkCommnetEntity.username + ": "));
                        } else {
                            // Two parts are marked here: the commenter's name, and the reply
                            // target with its colon.
                            String content = talkCommnetEntity.username +"回复"+talkCommnetEntity.other_name+": "+talkCommnetEntity.text;
                            tv_username.setText(CommonMethod.getBlueString(content, talkCommnetEntity.username, talkCommnetEntity.other_name+": "));
                        }
                    }
                }
            }
        }
	}

	/**
	 * Writes one liker's name followed by " , " when isSplit is true or by a single space
	 * otherwise, passing the name to CommonMethod.getOrangeString as the part to mark. An empty
	 * username leaves the view unchanged.
	 */
	private void setLikeTextFormatColor(TalkPraiseEntity talkLikeEntity, TextView textView, boolean isSplit) {
		if(!TextUtils.isEmpty(talkLikeEntity.username)){
			if(isSplit){
				textView.setText(CommonMethod.getOrangeString(talkLikeEntity.username+" , ", talkLikeEntity.username));
			}else{
				textView.setText(CommonMethod.getOrangeString(talkLikeEntity.username+" ", talkLikeEntity.username));
			}
		}
	}

	/**
	 * Registers this adapter on every tappable view of the row. rl_menu, the comment list and
	 * tv_talk_like_num get a position tag in setPosition but no listener here.
	 */
	private void setListener(Holder holder) {
		holder.iv_avatar.setOnClickListener(this);
		holder.ll_more_menu.setOnClickListener(this);
		holder.iv_more_menu.setOnClickListener(this);
		holder.iv_talk_like_icon.setOnClickListener(this);
		holder.iv_talk_comment_icon.setOnClickListener(this);
		holder.iv_talk_share_icon.setOnClickListener(this);
		holder.iv_talk_image_one.setOnClickListener(this);
		holder.iv_talk_image_two.setOnClickListener(this);
		holder.iv_talk_image_three.setOnClickListener(this);
		holder.iv_talk_image_four.setOnClickListener(this);
		holder.iv_talk_image_five.setOnClickListener(this);
		holder.iv_talk_image_six.setOnClickListener(this);
		holder.tv_talk_comment_more.setOnClickListener(this);
		holder.ll_talk_share_menu.setOnClickListener(this);
		holder.ll_talk_like_menu.setOnClickListener(this);
		holder.ll_talk_comment_menu.setOnClickListener(this);
	}

	/**
	 * Stores the row position as each view's plain tag, which onClick reads back with
	 * Integer.parseInt(v.getTag().toString()). Every view registered in setListener must be tagged
	 * here, or onClick throws on a null tag. loadLocalImage uses a keyed tag, so the two never
	 * overwrite each other.
	 */
	private void setPosition(int position, Holder holder) {
		holder.iv_avatar.setTag(position);
		holder.ll_more_menu.setTag(position);
		holder.iv_more_menu.setTag(position);
		holder.rl_menu.setTag(position);
		holder.iv_talk_image_one.setTag(position);
		holder.iv_talk_image_two.setTag(position);
		holder.iv_talk_image_three.setTag(position);
		holder.iv_talk_image_four.setTag(position);
		holder.iv_talk_image_five.setTag(position);
		holder.iv_talk_image_six.setTag(position);
		holder.ll_comment_more_view.setTag(position);
		holder.tv_talk_comment_more.setTag(position);
		holder.ll_talk_comment_list.setTag(position);
		holder.ll_talk_share_menu.setTag(position);
		holder.ll_talk_like_menu.setTag(position);
		holder.ll_talk_comment_menu.setTag(position);
		holder.iv_talk_like_icon.setTag(position);
		holder.tv_talk_like_num.setTag(position);
		holder.iv_talk_comment_icon.setTag(position);
		holder.iv_talk_share_icon.setTag(position);
	}

	/**
	 * View references for one row, filled once at inflate time and stored as the row view's tag.
	 */
	public class Holder {
		public RoundedCornerImageView iv_avatar;
		public TextView tv_talk_user_name;
		public LinearLayout ll_comment_more_view,ll_talk_comment_list_content;
		public TextView tv_talk_comment_more;
		public TextView tv_talk_comment_num;
		public LinearLayout ll_talk_share_menu;
		public LinearLayout ll_talk_like_menu;
		public LinearLayout ll_talk_comment_menu;
		public LinearLayout ll_talk_comment_list;
		public LinearLayout ll_marry_line;
		private LinearLayout ll_comment_view;
		public TextView tv_talk_text;
		public TextView tv_talk_like_num;
		public TextView tv_talk_time;
		public TextView tv_location;
		public ImageView iv_talk_share_icon;
		public ImageView iv_talk_comment_icon;
		public ImageView iv_talk_like_icon;
		public BaseTextView tv_talk_comment_one;
		public BaseTextView tv_talk_comment_two;
		public BaseTextView tv_talk_comment_three;
		public BaseTextView tv_talk_comment_four;
		public BaseTextView tv_talk_comment_five;
		public ImageView iv_talk_image_one;
		public ImageView iv_talk_image_two;
		public ImageView iv_talk_image_three;
		public ImageView iv_talk_image_four;
		public ImageView iv_talk_image_five;
		public ImageView iv_talk_image_six;
		public LinearLayout ll_talk_image_list_one;
		public LinearLayout ll_talk_image_list_two;
		public LinearLayout ll_comment_one;
		public RelativeLayout rl_menu;
		public ImageView iv_more_menu;
		public LinearLayout ll_more_menu;
	}

	/**
	 * Empties mList without notifying the ListView; the caller must notify before the list is
	 * drawn again, which addData does.
	 */
	public void clear() {
		if (mList != null && mList.size() > 0) {
			mList.clear();
		}
	}

	/**
	 * Appends posts after the current ones and redraws; the list passed must not be null.
	 */
	public void addData(List<TalkEntity> list) {
		mList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		int position = Integer.parseInt(v.getTag().toString());
		if (position < mList.size()) {
			final TalkEntity talkEntity = mList.get(position);
			switch (v.getId()) {
				// The user's own avatar does nothing; another user's avatar opens their profile
				// with id, avatar and name passed as a marshalled OtherProfileObj.
				case R.id.iv_avatar:
					String user_id = talkEntity.user_id;
					String id = FenraRaApplication.getUserInfo().getUser_id();
					if(!id.equals(user_id)){
						Intent intentToProfile = new Intent(mActivity, OtherProfileActivity.class);
						OtherProfileObj otherProfileObj = new OtherProfileObj();
						otherProfileObj.setUser_id(user_id);
						otherProfileObj.setAvatar(talkEntity.avatar);
						otherProfileObj.setUsername(talkEntity.username);
						intentToProfile.putExtra("otherprofile_obj",ParcelableUtils.marshall(otherProfileObj));
						mActivity.startActivity(intentToProfile);
					}
					break;
				case R.id.ll_talk_like_menu:
					// DialogUtils.modifyInfoDialog returns whether to go on. Only then is the like
					// shown at once (red count praise_count + 1, pressed icon, controls disabled)
					// before the request is sent, so a second tap cannot fire while it runs.
					boolean login = DialogUtils.modifyInfoDialog(mActivity);
					if(login){
						mActivity.hideCommentInputView();
						MobclickAgent.onEvent(mActivity, "Talk_Like_Button");
						// v is the like row itself here, and findViewById on a view with the
						// matching id returns that view, so talk_like_menu is v.
						LinearLayout talk_like_menu = (LinearLayout) v.findViewById(R.id.ll_talk_like_menu);
						ImageView like_icon = (ImageView) talk_like_menu.findViewById(R.id.iv_talk_like_icon);
						TextView tv_talk_like_num = (TextView) talk_like_menu.findViewById(R.id.tv_talk_like_num);
						tv_talk_like_num.setTextColor(Color.parseColor("#ef4836"));
						tv_talk_like_num.setText((talkEntity.praise_count + 1) + "");
						talk_like_menu.setEnabled(false);
						like_icon.setEnabled(false);
						like_icon.setImageResource(R.drawable.talk_like_pressed);
						likeTalk(position,talkEntity,talk_like_menu,like_icon,tv_talk_like_num);
					}
					break;
				case R.id.iv_talk_like_icon:
					// The same immediate like as above, started from the icon instead of the row.
					if(DialogUtils.modifyInfoDialog(mActivity)){
						mActivity.hideCommentInputView();
						MobclickAgent.onEvent(mActivity, "Talk_Like_Button");
						// The like row is the icon's parent, in the clicked row.
						LinearLayout ll_talk_like_menu = (LinearLayout) v.getParent();
						ImageView iv_like_icon = (ImageView) ll_talk_like_menu.findViewById(R.id.iv_talk_like_icon);
						TextView talk_like_num = (TextView) ll_talk_like_menu.findViewById(R.id.tv_talk_like_num);
						talk_like_num.setTextColor(Color.parseColor("#ef4836"));
						talk_like_num.setText((talkEntity.praise_count + 1) + "");
						ll_talk_like_menu.setEnabled(false);
						iv_like_icon.setEnabled(false);
						iv_like_icon.setImageResource(R.drawable.talk_like_pressed);
						likeTalk(position,talkEntity,ll_talk_like_menu,iv_like_icon,talk_like_num);
					}
					break;
				// Both the comment row and its icon open the detail screen for a result, passing
				// the marshalled post and its position; DETAIL_REQUEST_CODE identifies that result
				// in the host activity.
				case R.id.ll_talk_comment_menu:
				case R.id.iv_talk_comment_icon:
					boolean modifyInfoDialog = DialogUtils.modifyInfoDialog(mActivity);
					if(modifyInfoDialog){
						mActivity.hideCommentInputView();
						Intent talkDetailIntent = new Intent(mActivity, TalkDetailActivity.class);
						talkDetailIntent.setExtrasClassLoader(TalkEntity.class.getClassLoader());
						talkDetailIntent.putExtra("talk_detail_info", ParcelableUtils.marshall(talkEntity));
						talkDetailIntent.putExtra("position", position);
						mActivity.startActivityForResult(talkDetailIntent,TalkDetailActivity.DETAIL_REQUEST_CODE);
					}
					break;
				// Sharing is handed to the host activity by position.
				case R.id.ll_talk_share_menu:
				case R.id.iv_talk_share_icon:
					mActivity.hideCommentInputView();
					mActivity.share(position);
					break;
				case R.id.ll_more_menu:
				case R.id.iv_more_menu:
					// The post's author gets a delete entry; any other user gets a report entry.
					if (FenraRaApplication.getUserInfo().getUser_id().equals(talkEntity.user_id)) {
						DialogUtils.talkMenuDialog(mActivity, "删除",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Only the second listener acts. It removes the post from
										// mList and redraws right away, then sends the delete. The
										// server and database outcome never puts the post back in
										// the list.
										DialogUtils.showOkOrCancelDialog(mActivity,"提示", "确定删除吗？",new OnClickListener() {
													@Override
													public void onClick(View v) {
														
													}
												}, new OnClickListener() {
													@Override
													public void onClick(View v) {
														MobclickAgent.onEvent(mActivity, "Talk_Delete_Button_Confirm");
														// Removal is by the captured entity, not by index.
														mList.remove(talkEntity);
														listview.setSelection(position);
														notifyDataSetChanged();
														deleteTalk(position, talkEntity);
													}
												});
									}
								});
					} else {
						DialogUtils.talkMenuDialog(mActivity, "举报",new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												MobclickAgent.onEvent(mActivity, "Talk_Report_Button_Confirm");
												// Reports by talk_id; the report type is fixed
												// inside reportTalk.
												reportTalk(talkEntity.talk_id);
											}
										});
					}
					break;
				// Each thumbnail slot opens the big-picture screen on the same image_urls,
				// starting at that slot's picture index, and passes whether the paths are local
				// files.
				case R.id.iv_talk_image_one:
					Intent bigPicOneIntent = new Intent(mActivity,TalkBigPicActivity.class);
					bigPicOneIntent.putExtra("talk_image_url_entity",talkEntity.image_urls);
					bigPicOneIntent.putExtra("current_position",0);
					bigPicOneIntent.putExtra("is_local",talkEntity.isLocal);
					mActivity.startActivity(bigPicOneIntent);
					break;
				case R.id.iv_talk_image_two:
					Intent bigPicTwoIntent = new Intent(mActivity,TalkBigPicActivity.class);
					bigPicTwoIntent.putExtra("talk_image_url_entity",talkEntity.image_urls);
					bigPicTwoIntent.putExtra("current_position",1);
					bigPicTwoIntent.putExtra("is_local",talkEntity.isLocal);
					mActivity.startActivity(bigPicTwoIntent);
					break;
				case R.id.iv_talk_image_three:
					Intent bigPicThreeIntent = new Intent(mActivity,TalkBigPicActivity.class);
					bigPicThreeIntent.putExtra("talk_image_url_entity",talkEntity.image_urls);
					bigPicThreeIntent.putExtra("current_position",2);
					bigPicThreeIntent.putExtra("is_local",talkEntity.isLocal);
					mActivity.startActivity(bigPicThreeIntent);
					break;
				case R.id.iv_talk_image_four:
					Intent bigPicFourIntent = new Intent(mActivity,TalkBigPicActivity.class);
					bigPicFourIntent.putExtra("talk_image_url_entity",talkEntity.image_urls);
					// Slot four shows picture 2 in the four-picture grid and picture 3 otherwise;
					// slot five likewise shows 3 or 4. The check reads pic_big, so pic_big must
					// hold as many entries as pic_small.
					if(talkEntity.image_urls.pic_big.size() == 4){
						bigPicFourIntent.putExtra("current_position",2);
					}else{
						bigPicFourIntent.putExtra("current_position",3);
					}
					bigPicFourIntent.putExtra("is_local",talkEntity.isLocal);
					mActivity.startActivity(bigPicFourIntent);
					break;
				case R.id.iv_talk_image_five:
					Intent bigPicFiveIntent = new Intent(mActivity,TalkBigPicActivity.class);
					bigPicFiveIntent.putExtra("talk_image_url_entity",talkEntity.image_urls);
					bigPicFiveIntent.putExtra("current_position",talkEntity.image_urls.pic_big.size() == 4 ? 3 : 4);
					bigPicFiveIntent.putExtra("is_local",talkEntity.isLocal);
					mActivity.startActivity(bigPicFiveIntent);
					break;
				case R.id.iv_talk_image_six:
					Intent bigPicSixIntent = new Intent(mActivity,TalkBigPicActivity.class);
					bigPicSixIntent.putExtra("talk_image_url_entity",talkEntity.image_urls);
					bigPicSixIntent.putExtra("current_position",5);
					bigPicSixIntent.putExtra("is_local",talkEntity.isLocal);
					mActivity.startActivity(bigPicSixIntent);
					break;
				// The more-comments text opens the detail screen only for posts already on the
				// server.
				case R.id.tv_talk_comment_more:
					mActivity.hideCommentInputView();
					if(!talkEntity.isLocal){
						Intent talkDetail = new Intent(mActivity, TalkDetailActivity.class);
						talkDetail.setExtrasClassLoader(TalkEntity.class.getClassLoader());
						talkDetail.putExtra("talk_detail_info", ParcelableUtils.marshall(talkEntity));
						talkDetail.putExtra("position", position);
						mActivity.startActivityForResult(talkDetail,TalkDetailActivity.DETAIL_REQUEST_CODE);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Sends the like to the server; the views passed in are the ones the tap already switched to
	 * the liked look. A non-empty reply gives the post in mList a TalkPraiseEntity for the current
	 * user, praise_count + 1 and is_praised. Those values also go to the local table, and
	 * notifyDataSetChanged rebinds the row from the entity. A failure, a network error or a
	 * JSONException while building the request re-enables the like controls and does nothing else.
	 */
	private void likeTalk(final int position, final TalkEntity talkEntity, final LinearLayout ll_talk_like_menu, final ImageView iv_like_icon,final TextView tv_talk_like) {
		try {
			RequestManager.getInstance().addRequest(TalkLogic.praiseTalk(mActivity,talkEntity.talk_id,new ResponseListener() {
				@Override
				public void onSuccess(String url, String result) {
					// The reply is parsed before the emptiness check, and the new like record
					// takes its praise_id from it.
					ResultStatus resultStatus = new Gson().fromJson(result, ResultStatus.class);
					if (!TextUtils.isEmpty(result)) {
						// talkEntity is the object taken from mList at tap time, so praise_count
						// still holds the old value here; it is incremented further down.
						tv_talk_like.setText((talkEntity.praise_count + 1) + "");
						ll_talk_like_menu.setEnabled(false);
						iv_like_icon.setEnabled(false);
						iv_like_icon.setImageResource(R.drawable.talk_like_pressed);
						TalkPraiseEntity entity = new TalkPraiseEntity();
						entity.praise_id = resultStatus.getPraise_id();
                        entity.avatar = FenraRaApplication.getUserInfo().getAvatar();
						entity.talk_id = talkEntity.talk_id;
						entity.user_id = FenraRaApplication.getUserInfo().getUser_id();
						entity.username = FenraRaApplication.getUserInfo().getUsername();
						mList.get(position).praises.add(entity);
						mList.get(position).praise_count = mList.get(position).praise_count+1;
						mList.get(position).is_praised = true;
						// values carries the incremented praise_count when talkEntity is the same
						// object as mList.get(position), which holds as long as the list has not
						// shifted since the tap.
						Map<String,Object> values = new HashMap<String, Object>();
						values.put("is_praised",true);
						values.put("praise_count",talkEntity.praise_count);
						// Updates the cached row with the matching talk_id, then stores the like
						// record itself.
						dbHelper.update(TalkEntity.class,values,"talk_id",talkEntity.talk_id);
						dbHelper.createTalkLike(entity);
						notifyDataSetChanged();
					}else{
						// An empty reply re-enables only the icon; the row stays disabled.
						iv_like_icon.setEnabled(true);
					}
				}
				
				@Override
				public void onFailure(String url, BaseResult response) {
					ll_talk_like_menu.setEnabled(true);
					iv_like_icon.setEnabled(true);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					ll_talk_like_menu.setEnabled(true);
					iv_like_icon.setEnabled(true);
				}
			}),this);
		} catch (JSONException e) {
			ll_talk_like_menu.setEnabled(true);
			iv_like_icon.setEnabled(true);
			e.printStackTrace();
		}
	}

	/**
	 * Deletes a post on the server after it has already been removed from mList. Without a
	 * connection it only shows the network error toast. On a non-empty reply the local table is
	 * searched from its last row backwards, and the first row with the same talk_id is removed.
	 * Every outcome dismisses mLoading.
	 */
	private void deleteTalk(final int position, final TalkEntity talkEntity) {
		if(CommonMethod.isNet(mActivity)) {
			try {
				mLoading.show();
				RequestManager.getInstance().addRequest(TalkLogic.deleteTalk(mActivity,talkEntity.talk_id,new ResponseListener() {
					@Override
					public void onSuccess(final String url, String result) {
						mLoading.dismiss();
						if (!TextUtils.isEmpty(result)) {
							List<TalkEntity> list = dbHelper.queryForAll(TalkEntity.class);
							// The scan stops at the first match from the end, so at most one
							// cached row per talk_id is removed.
							for (int i = list.size() - 1; i >= 0; i--) {
								TalkEntity entity = list.get(i);
								if (entity.talk_id.equals(talkEntity.talk_id)) {
									dbHelper.remove(entity);
									break;
								}
							}
						}
					}

					@Override
					public void onFailure(String url, BaseResult response) {
						mLoading.dismiss();
					}
				},new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mLoading.dismiss();
					}
				}),this);
			}catch (Exception e) {
				// A failure while building or adding the request dismisses the indicator as well.
				mLoading.dismiss();
				e.printStackTrace();
			}
		}else{
			T.s(R.string.common_net_error);
		}
	}
	
	/**
	 * Reports a post and shows a toast on a non-empty reply. The network check and the loading
	 * indicator work as in deleteTalk.
	 */
	private void reportTalk(final String talk_id) {
		if(CommonMethod.isNet(mActivity)) {
			try {
				mLoading.show();
				// The 1 is the report type sent along with talk_id.
				RequestManager.getInstance().addRequest(TalkLogic.reportTalk(mActivity,talk_id,1,new ResponseListener() {
					@Override
					public void onSuccess(final String url, String result) {
						mLoading.dismiss();
						if (!TextUtils.isEmpty(result)) {
							T.s("举报成功");
						}
					}

					@Override
					public void onFailure(String url, BaseResult response) {
						mLoading.dismiss();
					}
				},new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mLoading.dismiss();
					}
				}),this);
			}catch (Exception e) {
				mLoading.dismiss();
				e.printStackTrace();
			}
		}else{
			T.s(mActivity,R.string.common_net_error);
		}
	}

	/**
	 * Kept only for setSelection after a delete.
	 */
	private ListView listview;
	
	/**
	 * Builds a SpannableString shaped like the text in setCommentTextFormatColor, with Clickable
	 * spans over the commenter's name and, when a reply target is set, over the target name.
	 * Returns null when username is empty.
	 */
	private SpannableString getClickableSpan(final TalkCommnetEntity talkCommnetEntity) {
		SpannableString spannableString = null;
		// Tapping the commenter's name opens their profile unless it belongs to the current user.
		OnClickListener userClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                String user_id = talkCommnetEntity.user_id;
                String id = FenraRaApplication.getUserInfo().getUser_id();
                if(!id.equals(user_id)){
                    Intent intentToProfile = new Intent(mActivity, OtherProfileActivity.class);
                    OtherProfileObj otherProfileObj = new OtherProfileObj();
                    otherProfileObj.setUser_id(talkCommnetEntity.user_id);
                    otherProfileObj.setUsername(talkCommnetEntity.username);
                    intentToProfile.putExtra("otherprofile_obj",ParcelableUtils.marshall(otherProfileObj));
                    mActivity.startActivity(intentToProfile);
                }
            }
        };
        // Used for the reply target's span: opens OtherProfileActivity with the commenter's
        // user_id and username, the same fields userClick uses, and without the own-id check.
        OnClickListener replyUserClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentToProfile = new Intent(mActivity, OtherProfileActivity.class);
                OtherProfileObj otherProfileObj = new OtherProfileObj();
                otherProfileObj.setUser_id(talkCommnetEntity.user_id);
                otherProfileObj.setUsername(talkCommnetEntity.username);
                intentToProfile.putExtra("otherprofile_obj",ParcelableUtils.marshall(otherProfileObj));
                mActivity.startActivity(intentToProfile);
            }
        };
		if(!TextUtils.isEmpty(talkCommnetEntity.username)){
			if(TextUtils.isEmpty(talkCommnetEntity.other_name)){
				String content = talkCommnetEntity.username + ": " + talkCommnetEntity.text;
				spannableString = new SpannableString(content);
				int userStart = 0;
				int	userEnd = talkCommnetEntity.username.length();
				spannableString.setSpan(new Clickable(userClick), userStart, userEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else{
				String content;
				if(talkCommnetEntity.username.equals(talkCommnetEntity.other_name)){
					content = talkCommnetEntity.username + ": " + talkCommnetEntity.text;
				}else{
					content = talkCommnetEntity.username + "回复" + talkCommnetEntity.other_name + ": " + talkCommnetEntity.text;
				}
				spannableString = new SpannableString(content);
				int userStart = 0;
				int	userEnd = talkCommnetEntity.username.length();
				// The target starts two characters after the commenter's name, past the
				// two-character reply word. For "Ann" replying to "Bo", the content is "Ann" +
				// reply word + "Bo: hi"; the user span covers 0 to 3 and the target span 5 to 7.
				int replyUserstart = talkCommnetEntity.username.length() + 2;
				int replyUserend = replyUserstart + talkCommnetEntity.other_name.length();
				spannableString.setSpan(new Clickable(userClick), userStart, userEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(new Clickable(replyUserClick), replyUserstart, replyUserend,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableString;
	}
	
	/**
	 * Every bitmap that loadLocalImage decodes from a file is appended here.
	 */
	public ArrayList<Bitmap> localPicList = new ArrayList<Bitmap>();
	/**
	 * Created by the thread that builds the adapter, so posted Runnables run on that thread's
	 * Looper. The adapter must be built on the UI thread for the ImageView updates in
	 * loadLocalImage to be allowed.
	 */
	final Handler handler =  new Handler();

	/**
	 * Decodes a local picture on a new thread and shows it in iv. A bitmap already in
	 * RequestManager's cache under this path is used as is. Otherwise the file is decoded, using
	 * the one-argument decode for a single picture or the limits and sampledSizes entries chosen
	 * by count, then stored in that cache and in localPicList. The result is set on the UI thread
	 * only if iv's keyed tag still equals url, since the view may have been rebound meanwhile.
	 */
	private void loadLocalImage(final String url, final ImageView iv,final int count) {
		// the tag lets a recycled view ignore a bitmap decoded for its previous url
		iv.setTag(R.integer.tag_id_1, url);
		new Thread(){
			@Override
			public void run() {
				// The cache is keyed by the file path for local pictures.
				Bitmap cacheBitmap = RequestManager.getInstance().get(url);
				if(cacheBitmap != null){
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Skips the update when the view was rebound to another picture while
							// this thread ran.
							if (url.equals(iv.getTag(R.integer.tag_id_1))){
								iv.setImageBitmap(cacheBitmap);
							}
						}
					});
				}else{
					final Bitmap bitmap;
					if(count==1){
						bitmap =ImageUtils.decodeSampledBitmapFromFile(url);
					}else{
						// count selects limits[count-1] and sampledSizes[count]: for 3 pictures
						// that is 100 and 4; for 6 pictures it is 70 and 8.
						bitmap =ImageUtils.decodeSampledBitmapFromFile(limits[count-1],url,sampledSizes[count]);
					}
					// The same bitmap is kept both in localPicList and in RequestManager's cache.
					localPicList.add(bitmap);
					RequestManager.getInstance().put(url, bitmap);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (url.equals(iv.getTag(R.integer.tag_id_1))){
								if(count==1){
									iv.setImageBitmap(bitmap);
								}else{
									iv.setImageBitmap(bitmap);
								}
							}
						}
					});
				}
			}
		}.start();
	}
	
	/**
	 * Lookup tables indexed by picture count in loadLocalImage and passed as the first and third
	 * arguments of ImageUtils.decodeSampledBitmapFromFile. limits is read at count-1 and
	 * sampledSizes at count, so the two are offset by one.
	 */
	private static int[] limits = new int[]{400,200,100,100,80,70,60,50,40};
	private static int[] sampledSizes = new int[]{1,2,4,4,8,8,8,8,8};
	
	/**
	 * Recycles a bitmap unless it is null or already recycled, and logs each recycle; a recycled
	 * bitmap must not be drawn again.
	 */
	private static void releaseBitmap(Bitmap bitmap){
		if(bitmap!=null&&!bitmap.isRecycled()){
			bitmap.recycle();
			L.d("---------------------recycle--------------------");
		}
	}
}
