package com.fenrara.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.fenrara.BaseActivity;
import com.fenrara.R;
import com.fenrara.adapter.TalkBigPicListAdapter;
import com.fenrara.entityno.TalkImageUrlEntity;

/**
 * 查看动态大图: swipes through the pictures of talk_image_url_entity from current_position and
 * shows "i/N".
 */
public class TalkBigPicActivity extends BaseActivity {

	/**
	 * Set by the pager adapter; it frees the adapter's bitmaps when the viewer closes.
	 */
	public interface RecycleBitmap {
		void recycle();
	}

	private RecycleBitmap recycleBitmap;
	private TextView view_pager_index;
	private int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk_big_pic);
		TalkImageUrlEntity entity = getIntent().getParcelableExtra("talk_image_url_entity");
		// An avatar whose URL names no size has no big picture; its small one is shown instead.
		if (entity.pic_big.size() < entity.pic_small.size()) {
			entity.pic_big = entity.pic_small;
		}
		count = entity.pic_big.size();
		view_pager_index = (TextView) findViewById(R.id.view_pager_index);
		ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(new TalkBigPicListAdapter(this, entity,
				getIntent().getBooleanExtra("is_local", false)));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		int position = getIntent().getIntExtra("current_position", 0);
		viewPager.setCurrentItem(position);
		showIndex(position);
	}

	private void showIndex(int position) {
		view_pager_index.setText((position + 1) + "/" + count);
	}

	public void setRecycleBitmap(RecycleBitmap recycleBitmap) {
		this.recycleBitmap = recycleBitmap;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (recycleBitmap != null) {
			recycleBitmap.recycle();
		}
	}
}
