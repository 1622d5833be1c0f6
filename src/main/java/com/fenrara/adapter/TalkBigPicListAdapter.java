/*
 * Pages through a talk post's images in a ViewPager, with one zoomable PhotoView per page. Each
 * page first loads the small image and then the big one for the same index. Images are read from
 * local files when isLocal is set, or fetched through the shared RequestManager otherwise, and a
 * progress bar stays up until the big image settles. Tapping an image closes the host activity.
 * The constructor also registers a callback with the activity that recycles every bitmap held in
 * bitHash.
 */
package com.fenrara.adapter;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.fenrara.R;
import com.fenrara.activity.TalkBigPicActivity;
import com.fenrara.activity.TalkBigPicActivity.RecycleBitmap;
import com.fenrara.entity.AppInfo;
import com.fenrara.entityno.TalkImageUrlEntity;
import com.fenrara.photoview.PhotoView;
import com.fenrara.photoview.PhotoViewAttacher;
import com.fenrara.utils.ImageUtils;
import com.fenrara.volley.RequestManager;

import java.util.Iterator;
import java.util.WeakHashMap;

public class TalkBigPicListAdapter extends PagerAdapter{

	private Bitmap cachedImage = null;
	/**
	 * WeakHashMap holds its keys weakly, so an entry can vanish once its key string is no longer
	 * referenced elsewhere.
	 */
	WeakHashMap<String, Bitmap> bitHash = new WeakHashMap<String, Bitmap>();

	private TalkImageUrlEntity talkImageUrlEntity;
	private TalkBigPicActivity activity;
	private boolean isLocal;
	
	public TalkBigPicListAdapter(TalkBigPicActivity activity,TalkImageUrlEntity talkImageUrlEntity,boolean isLocal){
		this.activity = activity;
		this.talkImageUrlEntity = talkImageUrlEntity;
		this.isLocal = isLocal;
		
		this.activity.setRecycleBitmap(new RecycleBitmap() {
			
			@Override
			public void recycle() {
				if(bitHash == null || bitHash.size() <= 0)return;
				Iterator<String> iterator = bitHash.keySet().iterator();
				while(iterator.hasNext()){
					String bit = iterator.next();
					bitHash.get(bit).recycle();
				}
			}
		});
	}
	
	@Override
	public int getCount() {
		// Page count follows pic_big, and instantiateItem reads pic_small at the same index, so
		// pic_small needs at least as many entries.
		return talkImageUrlEntity.pic_big.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}


	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		AppInfo.getInstace().getScreenWidth();
		
		final String pic_small_url = talkImageUrlEntity.pic_small.get(position);
		final String pic_big_url = talkImageUrlEntity.pic_big.get(position);
		
		View convertView = LayoutInflater.from(activity).inflate(R.layout.item_talk_big_pic, null);
		
		final PhotoView iv_talk_big_pic = (PhotoView)convertView.findViewById(R.id.iv_talk_big_pic);
		final ProgressBar progressBar = (ProgressBar)convertView.findViewById(R.id.progressBar);
		// A single tap dismisses the viewer by finishing the activity; if cachedImage is still
		// alive, it is then recycled and cleared.
		iv_talk_big_pic.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			
			@Override
			public void onViewTap(View view, float x, float y) {
				activity.finish();
				if(cachedImage != null && !cachedImage.isRecycled()){
					cachedImage.recycle();
					cachedImage = null;
				}
			}
		});
		// The small image goes in first as a placeholder. The big-image branch below runs
		// afterwards, so a local big file replaces it at once and a remote big image replaces it
		// when its response arrives.
		if(!TextUtils.isEmpty(pic_small_url)){
			if(isLocal){
				progressBar.setVisibility(View.GONE);
				Bitmap oneBitmap;
				try {
					// A decoding exception is caught and printed, which leaves the page without
					// the small image.
					oneBitmap = ImageUtils.decodeSampledBitmapFromFile(pic_small_url);
					iv_talk_big_pic.setImageBitmap(oneBitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				// Errors for the small image are ignored, so the progress bar waits on the big
				// request alone.
				RequestManager.getInstance().loadImage(pic_small_url, new ImageListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
					}
					
					@Override
					public void onResponse(ImageContainer response, boolean isImmediate) {
						Bitmap bitmap = response.getBitmap();
						if(bitmap != null){
							// The bitmap is read back from RequestManager by URL; the response
							// bitmap only signals that loading finished.
							iv_talk_big_pic.setImageBitmap(RequestManager.getInstance().get(pic_small_url));
						}
					}
				});
			}
		}
		if(!TextUtils.isEmpty(pic_big_url)){
			if(isLocal){
				progressBar.setVisibility(View.GONE);
				Bitmap oneBitmap = ImageUtils.decodeSampledBitmapFromFile(pic_big_url);
				iv_talk_big_pic.setImageBitmap(oneBitmap);
			}else{
				RequestManager.getInstance().loadImage(pic_big_url, new ImageListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						progressBar.setVisibility(View.GONE);
					}
					
					@Override
					public void onResponse(ImageContainer response, boolean isImmediate) {
						Bitmap bitmap = response.getBitmap();
						if(bitmap != null){
							iv_talk_big_pic.setImageBitmap(RequestManager.getInstance().get(pic_big_url));
							// The bar hides only on error or when a non-null bitmap arrives.
							// Volley can deliver an immediate response with a null bitmap, and
							// that response leaves the bar showing.
							progressBar.setVisibility(View.GONE);
						}
					}
				});
			}
		}
		((ViewPager) container).addView(convertView,0);
		// Returning the inserted view itself satisfies the identity check in isViewFromObject, and
		// destroyItem later removes that same view.
		return convertView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager)container).removeView((View)object);
	}
}
