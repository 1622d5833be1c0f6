/*
 * Pages through full-size pictures, one PhotoView per page, each inflated fresh in instantiateItem
 * and removed in destroyItem. With isLocal true every entry of urls is a file path decoded at once
 * through ImageUtils. Otherwise the entry is a URL fetched by RequestManager, and the progress bar
 * stays up until a bitmap arrives or the request fails. A tap anywhere on a picture finishes the
 * hosting activity.
 */
package com.fenrara.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.fenrara.R;
import com.fenrara.photoview.PhotoView;
import com.fenrara.photoview.PhotoViewAttacher;
import com.fenrara.utils.ImageUtils;
import com.fenrara.volley.RequestManager;

import java.util.List;

/**
 * Pager of full-size pictures given by file path or URL; tapping a picture closes the viewer.
 */
public class BigPicListAdapter extends PagerAdapter {

	private Activity activity;
	private List<String> urls;
	private boolean isLocal;

	public BigPicListAdapter(Activity activity, List<String> urls, boolean isLocal) {
		this.activity = activity;
		this.urls = urls;
		this.isLocal = isLocal;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the page key, so identity is enough
		// here.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View convertView = LayoutInflater.from(activity).inflate(R.layout.item_talk_big_pic, null);
		final PhotoView iv_talk_big_pic = (PhotoView) convertView.findViewById(R.id.iv_talk_big_pic);
		final ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
		iv_talk_big_pic.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

			@Override
			public void onViewTap(View view, float x, float y) {
				activity.finish();
			}
		});
		if (isLocal) {
			progressBar.setVisibility(View.GONE);
			iv_talk_big_pic.setImageBitmap(ImageUtils.decodeSampledBitmapFromFile(urls.get(position)));
		} else {
			RequestManager.getInstance().loadImage(urls.get(position), new ImageListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onResponse(ImageContainer response, boolean isImmediate) {
					// Volley's image listener can first report an immediate response with a null
					// bitmap while the load is still running; only a real bitmap hides the
					// spinner.
					if (response.getBitmap() != null) {
						iv_talk_big_pic.setImageBitmap(response.getBitmap());
						progressBar.setVisibility(View.GONE);
					}
				}
			});
		}
		container.addView(convertView, 0);
		return convertView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same view that instantiateItem added and returned as the page key.
		container.removeView((View) object);
	}
}
