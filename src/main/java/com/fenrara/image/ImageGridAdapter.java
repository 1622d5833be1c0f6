/*
 * Backs a grid of local images for picking. Each cell loads the item's thumbnail, or the full
 * image when the thumbnail path is empty, through Universal Image Loader as a file URI. Tapping a
 * cell toggles ImageItem.isSelected and the cell's mark, keeps selectTotal in step, and reports
 * the new count and the position through TextCallback. Taps are limited by a cap of six that also
 * counts the talkImageSize images already held; a tap that would go past it sends message 0 to the
 * given Handler instead.
 */
package com.fenrara.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrara.R;
import com.fenrara.entity.AppInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 描述 : 显示选中图片的加载
 */
public class ImageGridAdapter extends BaseAdapter {
	// 用来跟Activity传递选中的数据
	private TextCallback textcallback = null;
	final String TAG = getClass().getSimpleName();
	private Context context;
	// 存放图片列表
	public List<ImageItem> imageItems = new ArrayList<ImageItem>();
	private int selectTotal = 0;
	private Handler mHandler;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	private RelativeLayout.LayoutParams layoutParams;
	/**
	 * Count of images chosen before this grid opened; it is added to selectTotal when checking the
	 * six-image cap.
	 */
	private int talkImageSize;

	@SuppressWarnings("deprecation")
	public ImageGridAdapter(Context context, Handler mHandler, ImageLoader imageLoader, int talkImageSize) {
		this.context = context;

		this.mHandler = mHandler;
		
		this.imageLoader = imageLoader;

		this.talkImageSize = talkImageSize;

		// Shows a gray stub while loading and a placeholder drawable for an empty URI; RGB_565
		// uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.color.gray_bg_color)
				.showImageForEmptyUri(R.drawable.friends_sends_pictures_no)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		int width = AppInfo.getInstace().getScreenWidth();
		layoutParams = new RelativeLayout.LayoutParams((width -2)/3,
				(width -2)/3);
	}

	// 所有Activity必须实现该接口来接收数据
	public interface TextCallback {
		public void onListen(int cnt);

		public void onAdd(int position);

		public void onDelete(int position);
	}

	public void setTextCallback(TextCallback listener) {
		textcallback = listener;
	}

	/**
	 * Refills the existing list instead of replacing it, so the public imageItems reference stays
	 * the same, then redraws the grid.
	 */
	public void updateData(List<ImageItem> dataList) {
		imageItems.clear();
		imageItems.addAll(dataList);
		notifyDataSetChanged();
	}

	public int getCount() {
		int size = 0;
		if (imageItems != null) {
			size = imageItems.size();
		}
		return size;
	}

	/**
	 * Always returns null; items are reached through the public imageItems list.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled cell reuses its Holder through the view tag. Image, selection mark and click
	 * listener are all rebound for the current position, because the cell may still show another
	 * item.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			// 获取布局文件
			convertView = View.inflate(context, R.layout.item_image_grid, null);

			holder.image = (ImageView) convertView.findViewById(R.id.image);

			holder.iv_selected = (ImageView) convertView
					.findViewById(R.id.iv_selected);

			holder.text = (TextView) convertView
					.findViewById(R.id.item_image_grid_text);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final ImageItem item = imageItems.get(position);

		holder.image.setTag(item.imagePath);
		if (!TextUtils.isEmpty(item.thumbnailPath)) {
			imageLoader.displayImage("file://" + item.thumbnailPath,
					holder.image, options, new SimpleImageLoadingListener() {
					});
		} else {
			imageLoader.displayImage("file://" + item.imagePath, holder.image,
					options, new SimpleImageLoadingListener() {
					});
		}
		// Both branches are needed: a recycled cell may still carry the previous item's mark or
		// background.
		if (item.isSelected) {
			holder.iv_selected.setImageResource(R.drawable.icon_data_select);
			holder.text.setBackgroundResource(R.drawable.bgd_relatly_line);
		} else {
			holder.iv_selected.setImageDrawable(null);
			holder.text.setBackgroundColor(Color.TRANSPARENT);
		}

		/**
		 * 点击添加到选中图片中
		 */
		holder.image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With talkImageSize 2 and selectTotal 3, the sum is 5 and any tap toggles. With
				// selectTotal 4 the sum is 6 and the cap branch below runs.
				if (talkImageSize + selectTotal < 6) {

					item.isSelected = item.isSelected ? false : true;
					if (item.isSelected) {
						holder.iv_selected
								.setImageResource(R.drawable.icon_data_select);
						holder.text.setBackgroundResource(R.drawable.bgd_relatly_line);
						
						// The callback receives the new total first, then the position that was
						// added.
						selectTotal++;
						if (textcallback != null) {
							textcallback.onListen(selectTotal);
							textcallback.onAdd(position);
						}
					} else if (item.isSelected == false) {
						// A null drawable clears the selection mark, as while binding.
						holder.iv_selected.setImageDrawable(null);
						holder.text.setBackgroundColor(Color.TRANSPARENT);
						selectTotal--;
						if (textcallback != null) {
							textcallback.onListen(selectTotal);
							textcallback.onDelete(position);
						}
					}
				} else {
					// N==6 取消或者不变
					if (selectTotal + talkImageSize >= 6) {
						if (item.isSelected) {
							item.isSelected = item.isSelected ? false : true;
							holder.iv_selected.setImageDrawable(null);
							holder.text.setBackgroundColor(Color.TRANSPARENT);
							selectTotal--;
							if (textcallback != null) {
								textcallback.onListen(selectTotal);
								textcallback.onDelete(position);
							}
						} else {
							// Message with what 0 goes to the Handler given to the constructor,
							// letting its owner react to the limit being reached.
							Message message = Message.obtain(mHandler, 0);
							message.sendToTarget();
						}
					}
				}
			}
		});
		return convertView;
	}

	/***
	 * 描述 : 初始化Holder
	 */
	class Holder {
		private ImageView image;
		private TextView text;
		private ImageView iv_selected;
	}

}
