/*
 * Binds a list of TalkEntity posts to ListView rows, each showing an avatar, a name, a time,
 * optional text and a grid of up to six thumbnails. The thumbnails come from local files or are
 * loaded by URL through RequestManager. getView reuses rows through a Holder kept in the row's
 * tag, and it writes the row position into the tag of every clickable child. onClick reads that
 * position back to find the post, then either opens the big-picture screen at the matching image
 * index or shows a menu. The menu deletes the user's own post, first from mList and then through a
 * server request and the local database, or reports another user's post; callers supply posts
 * through addData.
 */
package com.fenrara.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.fenrara.FenraRaApplication;
import com.fenrara.R;
import com.fenrara.activity.OtherProfileActivity;
import com.fenrara.activity.TalkBigPicActivity;
import com.fenrara.customview.RoundedCornerImageView;
import com.fenrara.dao.TalkDbHelper;
import com.fenrara.entity.AppInfo;
import com.fenrara.entity.From;
import com.fenrara.entityno.BaseResult;
import com.fenrara.entityno.OtherProfileObj;
import com.fenrara.entityno.TalkEntity;
import com.fenrara.listener.ResponseListener;
import com.fenrara.logic.TalkLogic;
import com.fenrara.utils.CommonMethod;
import com.fenrara.utils.DialogUtils;
import com.fenrara.utils.ImageUtils;
import com.fenrara.utils.Loading;
import com.fenrara.utils.ParcelableUtils;
import com.fenrara.utils.T;
import com.fenrara.volley.RequestManager;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The adapter is the one click listener for every thumbnail and menu view in every row, so onClick
 * uses the view id to choose the action and the view tag to find the row.
 */
public class MyPhotosAdapter extends BaseAdapter implements OnClickListener {

	/**
	 * Must be an Activity because onClick starts activities and opens dialogs from it.
	 */
	private Activity mContext = null;
	/**
	 * Shared progress indicator: deleteTalk and reportTalk show it before sending and dismiss it
	 * in every callback and in their catch blocks.
	 */
	private Loading mLoading = null;
	/**
	 * Backing list in display order, read directly by getCount, getItem and getView. It is changed
	 * by addData, clear and the delete confirmation, and any change needs notifyDataSetChanged
	 * before the ListView reflects it.
	 */
	public List<TalkEntity> mList = new ArrayList<TalkEntity>();
	/**
	 * Local store for posts, built once per adapter from the application's base helper; it is used
	 * only to drop a post after the server answers a delete with a non-empty result.
	 */
	private TalkDbHelper<TalkEntity> dbHelper = new TalkDbHelper<TalkEntity>(
			FenraRaApplication.getBaseHelper(), TalkEntity.class);
	/**
	 * Kept only so the delete confirmation can move the list back to the position of the removed
	 * row.
	 */
	private ListView listview;

	/**
	 * Creates the Loading indicator once here, so both server requests share the same one.
	 */
	public MyPhotosAdapter(Activity context, ListView listview) {
		this.mContext = context;
		this.mLoading = new Loading(mContext);
		this.listview = listview;
	}

	/**
	 * Counts every post in mList, including posts that have no images.
	 */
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
		// The id is the position itself, so ids shift by one for every row after a deleted post.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;

		// Screen width in pixels, read on every bind. It sizes both the grid cells and the
		// single-image view.
		int width = AppInfo.getInstace().getScreenWidth();
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_my_photos, null);
			holder.ll_item_myphoto = (LinearLayout) convertView
					.findViewById(R.id.ll_item_myphoto);
			holder.iv_avatar = (RoundedCornerImageView) convertView
					.findViewById(R.id.iv_avatar);
			holder.tv_talk_user_name = (TextView) convertView
					.findViewById(R.id.tv_talk_user_name);
			holder.tv_talk_time = (TextView) convertView
					.findViewById(R.id.tv_talk_time);
			holder.tv_talk_text = (TextView) convertView
					.findViewById(R.id.tv_talk_text);
			holder.ll_talk_image_list_one = (LinearLayout) convertView
					.findViewById(R.id.ll_talk_image_list_one);
			holder.ll_talk_image_list_two = (LinearLayout) convertView
					.findViewById(R.id.ll_talk_image_list_two);
			holder.iv_talk_image_one = (ImageView) convertView
					.findViewById(R.id.iv_talk_image_one);
			holder.iv_talk_image_two = (ImageView) convertView
					.findViewById(R.id.iv_talk_image_two);
			holder.iv_talk_image_three = (ImageView) convertView
					.findViewById(R.id.iv_talk_image_three);
			holder.iv_talk_image_four = (ImageView) convertView
					.findViewById(R.id.iv_talk_image_four);
			holder.iv_talk_image_five = (ImageView) convertView
					.findViewById(R.id.iv_talk_image_five);
			holder.iv_talk_image_six = (ImageView) convertView
					.findViewById(R.id.iv_talk_image_six);
			holder.iv_more_menu = (ImageView) convertView
					.findViewById(R.id.iv_more_menu);
			holder.ll_more_menu = (LinearLayout) convertView
					.findViewById(R.id.ll_more_menu);

			// Listeners are attached only when the row is first inflated; they stay on the views
			// through recycling, so only the tags below need updating per bind.
			holder.iv_talk_image_one.setOnClickListener(this);
			holder.iv_talk_image_two.setOnClickListener(this);
			holder.iv_talk_image_three.setOnClickListener(this);
			holder.iv_talk_image_four.setOnClickListener(this);
			holder.iv_talk_image_five.setOnClickListener(this);
			holder.iv_talk_image_six.setOnClickListener(this);
			holder.iv_more_menu.setOnClickListener(this);
			holder.ll_more_menu.setOnClickListener(this);
			// Storing the holder as the row's tag is what lets the else branch skip the
			// findViewById calls on recycled rows.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Tags are rewritten on every bind because a recycled row now stands for a new position.
		// onClick parses these tags back into an index into mList.
		holder.iv_talk_image_one.setTag(position);
		holder.iv_talk_image_two.setTag(position);
		holder.iv_talk_image_three.setTag(position);
		holder.iv_talk_image_four.setTag(position);
		holder.iv_talk_image_five.setTag(position);
		holder.iv_talk_image_six.setTag(position);
		holder.ll_more_menu.setTag(position);
		holder.iv_more_menu.setTag(position);

		final TalkEntity talkEntity = mList.get(position);

		// The default head image is set before the asynchronous load, so a recycled row does not
		// show the previous post's avatar while the new one loads or when the URL is empty.
		holder.iv_avatar.setImageResource(R.drawable.talk_head_default);
		if (!TextUtils.isEmpty(talkEntity.avatar)) {
			RequestManager.getInstance().loadImage(talkEntity.avatar,
					holder.iv_avatar);
		}

		// An empty username falls back to a fixed display name.
		if (!TextUtils.isEmpty(talkEntity.username)) {
			holder.tv_talk_user_name.setText(talkEntity.username);
		} else {
			holder.tv_talk_user_name.setText("玫瑰人生");
		}

		// Empty text hides the view with GONE so it takes no space. The VISIBLE branch restores it
		// on rows recycled from a post without text.
		if (!TextUtils.isEmpty(talkEntity.text)) {
			holder.tv_talk_text.setVisibility(View.VISIBLE);
			holder.tv_talk_text.setText(talkEntity.text);
		} else {
			holder.tv_talk_text.setVisibility(View.GONE);
		}

		// update_time is parsed with a pattern that also accepts one-digit hours, minutes and
		// seconds. It is turned into epoch milliseconds and passed as a string to
		// CommonMethod.formatDateForTalk.
		if (!TextUtils.isEmpty(talkEntity.update_time)) {
			try {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd H:m:s");
				Date date = simpleDateFormat.parse(talkEntity.update_time);
				holder.tv_talk_time
						.setText(CommonMethod.formatDateForTalk(String.valueOf(date.getTime())));
			} catch (Exception e) {
				// When parsing fails, the time view is left unchanged, so a recycled row keeps the
				// text it had before.
				e.printStackTrace();
			}
		} else {
			holder.tv_talk_time.setText("");
		}
		// Each grid cell is a square a third of the width left after 50 px. For example, width
		// 1080 gives (1080 - 50) / 3 = 343 px per side.
		LinearLayout.LayoutParams onelayoutParams = new LinearLayout.LayoutParams(
				(width - 50) / 3, (width - 50) / 3);
		LinearLayout.LayoutParams twolayoutParams = new LinearLayout.LayoutParams(
				(width - 50) / 3, (width - 50) / 3);
		// The 6 px left margin spaces the second and third cells of a row; the first cell of each
		// row uses onelayoutParams, which has no margin.
		twolayoutParams.leftMargin = 6;
		// Posts with null image_urls or an empty pic_small list hide both image rows. The null
		// check comes first so that size() is only called on a non-null object.
		if (talkEntity.image_urls == null
				|| talkEntity.image_urls.pic_small.size() <= 0) {
			holder.ll_talk_image_list_one.setVisibility(View.GONE);
			holder.ll_talk_image_list_two.setVisibility(View.GONE);
		} else {
			// Row one holds slots one to three and row two holds slots four to six. The image
			// count selects the slots used: 1 → one, 2 → one and two, 3 → one to three, 4 → one,
			// two, four and five as a 2x2 grid, 5 → one to five, 6 or more → all six.
			switch (talkEntity.image_urls.pic_small.size()) {
			// A single image keeps its aspect ratio instead of the square cell; its width is two
			// fifths of the screen width less 40 px.
			case 1:
				holder.ll_talk_image_list_one.setVisibility(View.VISIBLE);
				holder.ll_talk_image_list_two.setVisibility(View.GONE);
				holder.iv_talk_image_one.setVisibility(View.VISIBLE);
				holder.iv_talk_image_two.setVisibility(View.GONE);
				holder.iv_talk_image_three.setVisibility(View.GONE);
				holder.iv_talk_image_four.setVisibility(View.GONE);
				holder.iv_talk_image_five.setVisibility(View.GONE);
				holder.iv_talk_image_six.setVisibility(View.GONE);

				holder.iv_talk_image_one.setBackgroundColor(Color
						.parseColor("#F2F2F2"));
				// For a local file, the decoded bitmap provides the real width and height used for
				// sizing.
				if (talkEntity.isLocal) {
					Bitmap oneBitmap = ImageUtils
							.decodeSampledBitmapFromFile(talkEntity.image_urls.pic_small
									.get(0));
					int wid = oneBitmap.getWidth();
					int hei = oneBitmap.getHeight();
					// For example, width 1080 gives ((1080 - 40) / 5) * 2 = 208 * 2 = 416 px wide.
					// A 600x400 bitmap then gets 416 * 400 / 600 = 277 px of height, using integer
					// division.
					int multiple = ((width - 40) / 5) * 2;
					android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
							multiple, multiple * hei / wid);
					holder.iv_talk_image_one.setLayoutParams(layoutParams);
					holder.iv_talk_image_one.setImageBitmap(oneBitmap);
				} else {
					// the image size is encoded in the file name as ..._width_height.ext
					String pic_small = talkEntity.image_urls.pic_small.get(0);
					// Trace for a name like a_600_400.jpg: text after the first underscore is
					// 600_400.jpg, text before its first dot is 600_400, and the split gives width
					// 600 and height 400. Any other shape throws out of getView, because this
					// branch has no catch.
					String sizeStrOne = pic_small.substring(
							pic_small.indexOf("_") + 1, pic_small.length());
					String sizeStrTwo = sizeStrOne.substring(0,
							sizeStrOne.indexOf("."));
					String[] sizeStr = sizeStrTwo.split("_");
					int wid = Integer.valueOf(sizeStr[0]);
					int hei = Integer.valueOf(sizeStr[1]);
					int multiple = ((width - 40) / 5) * 2;
					android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
							multiple, multiple * hei / wid);
					holder.iv_talk_image_one.setLayoutParams(layoutParams);

					if (!TextUtils
							.isEmpty(talkEntity.image_urls.pic_small.get(0))) {
						RequestManager.getInstance().loadImage(
								talkEntity.image_urls.pic_small.get(0),
								holder.iv_talk_image_one);
					}
				}
				break;
			// Two images sit side by side in row one at cell size. Setting onelayoutParams here
			// also replaces any custom size a single-image bind left on slot one.
			case 2:
				holder.iv_talk_image_one.setScaleType(ScaleType.CENTER_CROP);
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

				holder.iv_talk_image_one.setBackgroundColor(Color
						.parseColor("#F2F2F2"));
				holder.iv_talk_image_two.setBackgroundColor(Color
						.parseColor("#F2F2F2"));

				// Local bitmaps are decoded synchronously on the thread that calls getView, one
				// decode per visible slot.
				if (talkEntity.isLocal) {
					Bitmap oneBitmap = ImageUtils
							.decodeSampledBitmapFromFile(talkEntity.image_urls.pic_small
									.get(0));
					Bitmap twoBitmap = ImageUtils
							.decodeSampledBitmapFromFile(talkEntity.image_urls.pic_small
									.get(1));

					holder.iv_talk_image_one.setImageBitmap(oneBitmap);
					holder.iv_talk_image_two.setImageBitmap(twoBitmap);
				} else {
					// An empty URL skips the load, and the slot keeps whatever image a recycled
					// row last showed in it.
					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small
							.get(0))) {
						RequestManager.getInstance().loadImage(
								talkEntity.image_urls.pic_small.get(0),
								holder.iv_talk_image_one);
					}

					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small
							.get(1))) {
						RequestManager.getInstance().loadImage(
								talkEntity.image_urls.pic_small.get(1),
								holder.iv_talk_image_two);
					}
				}
				break;
			// Three images fill row one; slot three takes the margin params like slot two.
			case 3:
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

				holder.iv_talk_image_one.setBackgroundColor(Color
						.parseColor("#F2F2F2"));
				holder.iv_talk_image_two.setBackgroundColor(Color
						.parseColor("#F2F2F2"));
				holder.iv_talk_image_three.setBackgroundColor(Color
						.parseColor("#F2F2F2"));

				if (talkEntity.isLocal) {
					Bitmap oneBitmap = ImageUtils
							.decodeSampledBitmapFromFile(talkEntity.image_urls.pic_small
									.get(0));
					Bitmap twoBitmap = ImageUtils
							.decodeSampledBitmapFromFile(talkEntity.image_urls.pic_small
									.get(1));
					Bitmap threeBitmap = ImageUtils
							.decodeSampledBitmapFromFile(talkEntity.image_urls.pic_small
									.get(2));
					holder.iv_talk_image_one.setImageBitmap(oneBitmap);
					holder.iv_talk_image_two.setImageBitmap(twoBitmap);
					holder.iv_talk_image_three.setImageBitmap(threeBitmap);
				} else {
					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small
							.get(0))) {
						RequestManager.getInstance().loadImage(
								talkEntity.image_urls.pic_small.get(0),
								holder.iv_talk_image_one);
					}

					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small
							.get(1))) {
						RequestManager.getInstance().loadImage(
								talkEntity.image_urls.pic_small.get(1),
								holder.iv_talk_image_two);
					}

					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small
							.get(2))) {
						RequestManager.getInstance().loadImage(
								talkEntity.image_urls.pic_small.get(2),
								holder.iv_talk_image_three);
					}
				}
				break;
			// Four images form a 2x2 grid. Slots three and six are hidden, so each row shows two
			// cells, and slots four and five carry the third and fourth images.
			case 4:
				holder.iv_talk_image_one.setScaleType(ScaleType.CENTER_CROP);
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

				holder.iv_talk_image_one.setBackgroundColor(Color
						.parseColor("#F2F2F2"));
				holder.iv_talk_image_two.setBackgroundColor(Color
						.parseColor("#F2F2F2"));
				holder.iv_talk_image_four.setBackgroundColor(Color
						.parseColor("#F2F2F2"));
				holder.iv_talk_image_five.setBackgroundColor(Color
						.parseColor("#F2F2F2"));

				if (talkEntity.isLocal) {
					Bitmap oneBitmap = ImageUtils
							.decodeSampledBitmapFromFile(talkEntity.image_urls.pic_small
									.get(0));
					Bitmap twoBitmap = ImageUtils
							.decodeSampledBitmapFromFile(talkEntity.image_urls.pic_small
									.get(1));
					Bitmap threeBitmap = ImageUtils
							.decodeSampledBitmapFromFile(talkEntity.image_urls.pic_small
									.get(2));
					Bitmap fourBitmap = ImageUtils
							.decodeSampledBitmapFromFile(talkEntity.image_urls.pic_small
									.get(3));
					holder.iv_talk_image_one.setImageBitmap(oneBitmap);
					holder.iv_talk_image_two.setImageBitmap(twoBitmap);
					// The third image goes into slot four, and onClick maps that slot back to
					// index 2 when exactly four images are present.
					holder.iv_talk_image_four.setImageBitmap(threeBitmap);
					holder.iv_talk_image_five.setImageBitmap(fourBitmap);
				} else {
					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small
							.get(0))) {
						RequestManager.getInstance().loadImage(
								talkEntity.image_urls.pic_small.get(0),
								holder.iv_talk_image_one);
					}

					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small
							.get(1))) {
						RequestManager.getInstance().loadImage(
								talkEntity.image_urls.pic_small.get(1),
								holder.iv_talk_image_two);
					}

					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small
							.get(2))) {
						RequestManager.getInstance().loadImage(
								talkEntity.image_urls.pic_small.get(2),
								holder.iv_talk_image_four);
					}

					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small
							.get(3))) {
						RequestManager.getInstance().loadImage(
								talkEntity.image_urls.pic_small.get(3),
								holder.iv_talk_image_five);
					}
				}

				break;
			// Five images fill row one and the first two cells of row two; slot six is hidden.
			case 5:
				holder.iv_talk_image_one.setScaleType(ScaleType.CENTER_CROP);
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

				holder.iv_talk_image_one.setBackgroundColor(Color
						.parseColor("#F2F2F2"));
				holder.iv_talk_image_two.setBackgroundColor(Color
						.parseColor("#F2F2F2"));
				holder.iv_talk_image_three.setBackgroundColor(Color
						.parseColor("#F2F2F2"));
				holder.iv_talk_image_four.setBackgroundColor(Color
						.parseColor("#F2F2F2"));
				holder.iv_talk_image_five.setBackgroundColor(Color
						.parseColor("#F2F2F2"));

				if (talkEntity.isLocal) {
					Bitmap oneBitmap = ImageUtils
							.decodeSampledBitmapFromFile(talkEntity.image_urls.pic_small
									.get(0));
					Bitmap twoBitmap = ImageUtils
							.decodeSampledBitmapFromFile(talkEntity.image_urls.pic_small
									.get(1));
					Bitmap threeBitmap = ImageUtils
							.decodeSampledBitmapFromFile(talkEntity.image_urls.pic_small
									.get(2));
					Bitmap fourBitmap = ImageUtils
							.decodeSampledBitmapFromFile(talkEntity.image_urls.pic_small
									.get(3));
					Bitmap fiveBitmap = ImageUtils
							.decodeSampledBitmapFromFile(talkEntity.image_urls.pic_small
									.get(4));
					holder.iv_talk_image_one.setImageBitmap(oneBitmap);
					holder.iv_talk_image_two.setImageBitmap(twoBitmap);
					holder.iv_talk_image_three.setImageBitmap(threeBitmap);
					holder.iv_talk_image_four.setImageBitmap(fourBitmap);
					holder.iv_talk_image_five.setImageBitmap(fiveBitmap);
				} else {
					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small
							.get(0))) {
						RequestManager.getInstance().loadImage(
								talkEntity.image_urls.pic_small.get(0),
								holder.iv_talk_image_one);
					}

					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small
							.get(1))) {
						RequestManager.getInstance().loadImage(
								talkEntity.image_urls.pic_small.get(1),
								holder.iv_talk_image_two);
					}

					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small
							.get(2))) {
						RequestManager.getInstance().loadImage(
								talkEntity.image_urls.pic_small.get(2),
								holder.iv_talk_image_three);
					}

					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small
							.get(3))) {
						RequestManager.getInstance().loadImage(
								talkEntity.image_urls.pic_small.get(3),
								holder.iv_talk_image_four);
					}

					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small
							.get(4))) {
						RequestManager.getInstance().loadImage(
								talkEntity.image_urls.pic_small.get(4),
								holder.iv_talk_image_five);
					}
				}
				break;

			// Six images fill both rows, three cells each.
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

				holder.iv_talk_image_one.setBackgroundColor(Color
						.parseColor("#F2F2F2"));
				holder.iv_talk_image_two.setBackgroundColor(Color
						.parseColor("#F2F2F2"));
				holder.iv_talk_image_three.setBackgroundColor(Color
						.parseColor("#F2F2F2"));
				holder.iv_talk_image_four.setBackgroundColor(Color
						.parseColor("#F2F2F2"));
				holder.iv_talk_image_five.setBackgroundColor(Color
						.parseColor("#F2F2F2"));
				holder.iv_talk_image_six.setBackgroundColor(Color
						.parseColor("#F2F2F2"));

				if (talkEntity.isLocal) {
					Bitmap oneBitmap = ImageUtils
							.decodeSampledBitmapFromFile(talkEntity.image_urls.pic_small
									.get(0));
					Bitmap twoBitmap = ImageUtils
							.decodeSampledBitmapFromFile(talkEntity.image_urls.pic_small
									.get(1));
					Bitmap threeBitmap = ImageUtils
							.decodeSampledBitmapFromFile(talkEntity.image_urls.pic_small
									.get(2));
					Bitmap fourBitmap = ImageUtils
							.decodeSampledBitmapFromFile(talkEntity.image_urls.pic_small
									.get(3));
					Bitmap fiveBitmap = ImageUtils
							.decodeSampledBitmapFromFile(talkEntity.image_urls.pic_small
									.get(4));
					Bitmap sixBitmap = ImageUtils
							.decodeSampledBitmapFromFile(talkEntity.image_urls.pic_small
									.get(5));
					holder.iv_talk_image_one.setImageBitmap(oneBitmap);
					holder.iv_talk_image_two.setImageBitmap(twoBitmap);
					holder.iv_talk_image_three.setImageBitmap(threeBitmap);
					holder.iv_talk_image_four.setImageBitmap(fourBitmap);
					holder.iv_talk_image_five.setImageBitmap(fiveBitmap);
					holder.iv_talk_image_six.setImageBitmap(sixBitmap);
				} else {
					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small
							.get(0))) {
						RequestManager.getInstance().loadImage(
								talkEntity.image_urls.pic_small.get(0),
								holder.iv_talk_image_one);
					}

					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small
							.get(1))) {
						RequestManager.getInstance().loadImage(
								talkEntity.image_urls.pic_small.get(1),
								holder.iv_talk_image_two);
					}

					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small
							.get(2))) {
						RequestManager.getInstance().loadImage(
								talkEntity.image_urls.pic_small.get(2),
								holder.iv_talk_image_three);
					}

					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small
							.get(3))) {
						RequestManager.getInstance().loadImage(
								talkEntity.image_urls.pic_small.get(3),
								holder.iv_talk_image_four);
					}

					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small
							.get(4))) {
						RequestManager.getInstance().loadImage(
								talkEntity.image_urls.pic_small.get(4),
								holder.iv_talk_image_five);
					}

					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small
							.get(5))) {
						RequestManager.getInstance().loadImage(
								talkEntity.image_urls.pic_small.get(5),
								holder.iv_talk_image_six);
					}
				}
				break;
			// More than six images are laid out like six, so only the first six appear in the row.
			// A tap still passes the whole image_urls to the big-picture screen.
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

				holder.iv_talk_image_one.setBackgroundColor(Color
						.parseColor("#F2F2F2"));
				holder.iv_talk_image_two.setBackgroundColor(Color
						.parseColor("#F2F2F2"));
				holder.iv_talk_image_three.setBackgroundColor(Color
						.parseColor("#F2F2F2"));
				holder.iv_talk_image_four.setBackgroundColor(Color
						.parseColor("#F2F2F2"));
				holder.iv_talk_image_five.setBackgroundColor(Color
						.parseColor("#F2F2F2"));
				holder.iv_talk_image_six.setBackgroundColor(Color
						.parseColor("#F2F2F2"));

				if (talkEntity.isLocal) {
					Bitmap oneBitmap = ImageUtils
							.decodeSampledBitmapFromFile(talkEntity.image_urls.pic_small
									.get(0));
					Bitmap twoBitmap = ImageUtils
							.decodeSampledBitmapFromFile(talkEntity.image_urls.pic_small
									.get(1));
					Bitmap threeBitmap = ImageUtils
							.decodeSampledBitmapFromFile(talkEntity.image_urls.pic_small
									.get(2));
					Bitmap fourBitmap = ImageUtils
							.decodeSampledBitmapFromFile(talkEntity.image_urls.pic_small
									.get(3));
					Bitmap fiveBitmap = ImageUtils
							.decodeSampledBitmapFromFile(talkEntity.image_urls.pic_small
									.get(4));
					Bitmap sixBitmap = ImageUtils
							.decodeSampledBitmapFromFile(talkEntity.image_urls.pic_small
									.get(5));
					holder.iv_talk_image_one.setImageBitmap(oneBitmap);
					holder.iv_talk_image_two.setImageBitmap(twoBitmap);
					holder.iv_talk_image_three.setImageBitmap(threeBitmap);
					holder.iv_talk_image_four.setImageBitmap(fourBitmap);
					holder.iv_talk_image_five.setImageBitmap(fiveBitmap);
					holder.iv_talk_image_six.setImageBitmap(sixBitmap);
				} else {
					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small
							.get(0))) {
						RequestManager.getInstance().loadImage(
								talkEntity.image_urls.pic_small.get(0),
								holder.iv_talk_image_one);
					}

					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small
							.get(1))) {
						RequestManager.getInstance().loadImage(
								talkEntity.image_urls.pic_small.get(1),
								holder.iv_talk_image_two);
					}

					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small
							.get(2))) {
						RequestManager.getInstance().loadImage(
								talkEntity.image_urls.pic_small.get(2),
								holder.iv_talk_image_three);
					}

					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small
							.get(3))) {
						RequestManager.getInstance().loadImage(
								talkEntity.image_urls.pic_small.get(3),
								holder.iv_talk_image_four);
					}

					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small
							.get(4))) {
						RequestManager.getInstance().loadImage(
								talkEntity.image_urls.pic_small.get(4),
								holder.iv_talk_image_five);
					}

					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small
							.get(5))) {
						RequestManager.getInstance().loadImage(
								talkEntity.image_urls.pic_small.get(5),
								holder.iv_talk_image_six);
					}
				}
				break;
			}
		}

		// Returning the same convertView keeps the holder attached for the next recycling.
		return convertView;
	}

	/**
	 * Empties mList without calling notifyDataSetChanged, so the ListView only updates after a
	 * later addData or another notify.
	 */
	public void clear() {
		if (mList != null && mList.size() > 0) {
			mList.clear();
		}
	}

	/**
	 * Appends after any existing posts and refreshes the list. A null list makes addAll throw.
	 */
	public void addData(List<TalkEntity> list) {
		mList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// The tag is the Integer position written in getView, parsed back from its string form.
		int position = Integer.parseInt(v.getTag().toString());
		// This guard skips clicks whose tag is out of range, for example a tap on a row bound
		// before a delete shrank mList and before the list was bound again.
		if (position < mList.size()) {
			final TalkEntity talkEntity = mList.get(position);
			switch (v.getId()) {
			case R.id.iv_avatar: {
				String user_id = talkEntity.user_id;
				String id = FenraRaApplication.getUserInfo().getUser_id();
				if (!id.equals(user_id)) {
					Intent intentToProfile = new Intent(mContext,
							OtherProfileActivity.class);
					OtherProfileObj otherProfileObj = new OtherProfileObj(
							From.MyPhoto);
					otherProfileObj.setUser_id(user_id);
					otherProfileObj.setAvatar(talkEntity.avatar);
					otherProfileObj.setUsername(talkEntity.username);
					intentToProfile
							.putExtra(
									"otherprofile_obj",
									ParcelableUtils
											.marshall(otherProfileObj));
					mContext.startActivity(intentToProfile);
				}
			}
				break;

			// The row and the icon both open the same menu. The owner test compares the logged-in
			// user's id with the post's user_id: a match offers deletion, any other user gets the
			// report option.
			case R.id.ll_more_menu:
			case R.id.iv_more_menu: {
				if (FenraRaApplication.getUserInfo().getUser_id()
						.equals(talkEntity.user_id)) {
					DialogUtils.talkMenuDialog(mContext, "删除",
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Deletion needs a second confirmation. The first listener
									// passed does nothing, and only the second one performs the
									// delete.
									DialogUtils.showOkOrCancelDialog(mContext,
											"提示", "确定删除吗？",
											new OnClickListener() {
												@Override
												public void onClick(View v) {
												}
											}, new OnClickListener() {
												@Override
												public void onClick(View v) {
													MobclickAgent
															.onEvent(
																	mContext,
																	"Talk_Delete_Button_Confirm");
													// The post is removed by object from mList and the
													// list is refreshed before the server request is
													// sent. The list change is not undone when the
													// request fails or when there is no network.
													mList.remove(talkEntity);
													// position is the index read from the clicked view's
													// tag, so the list stays near where the removed row
													// was.
													listview.setSelection(position);
													notifyDataSetChanged();
													deleteTalk(position,
															talkEntity);
												}
											});
								}
							});
				} else {
					// For another user's post, the single menu item logs an analytics event and
					// sends a report for that post's talk_id.
					DialogUtils.talkMenuDialog(mContext, "举报",
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									MobclickAgent.onEvent(mContext,
											"Talk_Report_Button_Confirm");
									reportTalk(talkEntity.talk_id);
								}
							});
				}

			}
				break;
			// Each thumbnail opens the big-picture screen with the post's full image_urls, the
			// start index for that slot, and isLocal.
			case R.id.iv_talk_image_one: {
				Intent bigPicOneIntent = new Intent(mContext,
						TalkBigPicActivity.class);
				bigPicOneIntent.putExtra("talk_image_url_entity",
						talkEntity.image_urls);
				bigPicOneIntent.putExtra("current_position", 0);
				bigPicOneIntent.putExtra("is_local", talkEntity.isLocal);
				mContext.startActivity(bigPicOneIntent);
			}
				break;
			case R.id.iv_talk_image_two: {
				Intent bigPicTwoIntent = new Intent(mContext,
						TalkBigPicActivity.class);
				bigPicTwoIntent.putExtra("talk_image_url_entity",
						talkEntity.image_urls);
				bigPicTwoIntent.putExtra("current_position", 1);
				bigPicTwoIntent.putExtra("is_local", talkEntity.isLocal);
				mContext.startActivity(bigPicTwoIntent);
			}
				break;
			case R.id.iv_talk_image_three: {
				Intent bigPicThreeIntent = new Intent(mContext,
						TalkBigPicActivity.class);
				bigPicThreeIntent.putExtra("talk_image_url_entity",
						talkEntity.image_urls);
				bigPicThreeIntent.putExtra("current_position", 2);
				bigPicThreeIntent.putExtra("is_local", talkEntity.isLocal);
				mContext.startActivity(bigPicThreeIntent);
			}
				break;
			case R.id.iv_talk_image_four: {
				Intent bigPicFourIntent = new Intent(mContext,
						TalkBigPicActivity.class);
				bigPicFourIntent.putExtra("talk_image_url_entity",
						talkEntity.image_urls);
				// Slot four shows index 2 in the 2x2 layout for four images and index 3 otherwise.
				// For example, pic_big of size 4 gives 2 and size 5 gives 3. The choice depends on
				// pic_big and pic_small having the same count, because the layout is picked from
				// pic_small.
				bigPicFourIntent.putExtra("current_position", talkEntity.image_urls.pic_big.size() == 4 ? 2 : 3);
				bigPicFourIntent.putExtra("is_local", talkEntity.isLocal);
				mContext.startActivity(bigPicFourIntent);
			}
				break;
			case R.id.iv_talk_image_five: {
				Intent bigPicFiveIntent = new Intent(mContext,
						TalkBigPicActivity.class);
				bigPicFiveIntent.putExtra("talk_image_url_entity",
						talkEntity.image_urls);
				// Slot five shows index 3 in the four-image layout and index 4 when five or more
				// images are shown.
				bigPicFiveIntent.putExtra("current_position", talkEntity.image_urls.pic_big.size() == 4 ? 3 : 4);
				bigPicFiveIntent.putExtra("is_local", talkEntity.isLocal);
				mContext.startActivity(bigPicFiveIntent);
			}
				break;
			case R.id.iv_talk_image_six: {
				Intent bigPicSixIntent = new Intent(mContext,
						TalkBigPicActivity.class);
				bigPicSixIntent.putExtra("talk_image_url_entity",
						talkEntity.image_urls);
				// Slot six is only visible with six or more images, so it always opens at index 5.
				bigPicSixIntent.putExtra("current_position", 5);
				bigPicSixIntent.putExtra("is_local", talkEntity.isLocal);
				mContext.startActivity(bigPicSixIntent);
			}
				break;
			}
		}
	}

	/**
	 * Sends the server delete for a post already removed from mList. The local database copy is
	 * dropped only when the server returns a non-empty result.
	 */
	private void deleteTalk(final int position, final TalkEntity talkEntity) {
		// Without a network connection, only an error toast appears; nothing is sent and the
		// database keeps the post.
		if (CommonMethod.isNet(mContext)) {
			try {
				mLoading.show();
				RequestManager.getInstance().addRequest(
						TalkLogic.deleteTalk(mContext, talkEntity.talk_id,
								new ResponseListener() {
									@Override
									public void onSuccess(String url,
											String result) {
										mLoading.dismiss();
										// An empty result counts as no confirmation and leaves the
										// database untouched. onFailure and onErrorResponse only
										// dismiss the indicator.
										if (!TextUtils.isEmpty(result)) {
											dbHelper.remove(talkEntity);
										}
									}

									@Override
									public void onFailure(String url,
											BaseResult response) {
										mLoading.dismiss();
									}
								}, new ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										mLoading.dismiss();
									}
								}), this);
			} catch (Exception e) {
				// If building or queuing the request throws, the indicator is dismissed here,
				// because no callback will run.
				mLoading.dismiss();
				e.printStackTrace();
			}
		} else {
			T.s(R.string.common_net_error);
		}
	}

	/**
	 * Sends a report for the given talk_id, following the same show-send-dismiss pattern as
	 * deleteTalk. A success toast appears only for a non-empty result.
	 */
	private void reportTalk(String talk_id) {
		if (CommonMethod.isNet(mContext)) {
			try {
				mLoading.show();
				RequestManager.getInstance().addRequest(
						TalkLogic.reportTalk(mContext, talk_id, 1,
								new ResponseListener() {
									@Override
									public void onSuccess(String url,
											String result) {
										mLoading.dismiss();
										if (!TextUtils.isEmpty(result)) {
											T.s("举报成功");
										}
									}

									@Override
									public void onFailure(String url,
											BaseResult response) {
										mLoading.dismiss();
									}
								}, new ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										mLoading.dismiss();
									}
								}), this);
			} catch (Exception e) {
				mLoading.dismiss();
				e.printStackTrace();
			}
		} else {
			// Without a network connection, only the shared error string is shown and no request
			// is made.
			T.s(mContext, R.string.common_net_error);
		}
	}

	/**
	 * View cache for one row, created once per inflated row and stored in its tag. It holds the
	 * six thumbnail slots, their two row containers and the menu views that getView fills and
	 * onClick identifies by id.
	 */
	public class Holder {
		public LinearLayout ll_item_myphoto;
		public RoundedCornerImageView iv_avatar;
		public TextView tv_talk_user_name, tv_talk_time, tv_talk_text;
		public ImageView iv_talk_image_one, iv_talk_image_two,
				iv_talk_image_three, iv_talk_image_four, iv_talk_image_five,
				iv_talk_image_six, iv_talk_image;
		public LinearLayout ll_talk_image_list_one, ll_talk_image_list_two;
		public ImageView iv_more_menu;
		public LinearLayout ll_more_menu;
	}

}
