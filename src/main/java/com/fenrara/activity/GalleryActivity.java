package com.fenrara.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.GridView;

import com.fenrara.BaseActivity;
import com.fenrara.FenraRaApplication;
import com.fenrara.R;
import com.fenrara.dao.logic.RegionDBLogic;
import com.fenrara.image.ImageGridAdapter;
import com.fenrara.image.ImageItem;
import com.fenrara.utils.CommonMethod;
import com.fenrara.utils.T;

import java.util.ArrayList;

/**
 * 发动态: a text and up to 6 of the phone's pictures. "发送" returns them to the talk feed
 * (add_talk_image_list, add_talk_content, add_talk_location), which posts them.
 */
public class GalleryActivity extends BaseActivity {

	private static final int MENU_SEND = 0;
	private EditText et_content;
	private ImageGridAdapter adapter;

	/**
	 * The grid asks for a message when a picture past the limit is tapped.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			T.s("最多只能选择6张图片");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = CommonMethod.getActionBar(this);
		actionBar.setTitle("发动态");
		actionBar.show();
		setContentView(R.layout.activity_gallery);
		et_content = (EditText) findViewById(R.id.et_content);
		adapter = new ImageGridAdapter(this, handler, imageLoader, 0);
		((GridView) findViewById(R.id.gv_gallery)).setAdapter(adapter);
		// The phone's pictures, newest first.
		ArrayList<ImageItem> items = new ArrayList<ImageItem>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ImageItem item = new ImageItem();
				item.imagePath = cursor.getString(0);
				items.add(item);
			}
			cursor.close();
		}
		adapter.updateData(items);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add(MENU_SEND, MENU_SEND, 0, null);
		item.setTitle("发送");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_SEND) {
			send();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The feed posts nothing without a picture, so at least one must be chosen. The location is
	 * the user's city.
	 */
	private void send() {
		ArrayList<ImageItem> selected = new ArrayList<ImageItem>();
		for (ImageItem item : adapter.imageItems) {
			if (item.isSelected) {
				selected.add(item);
			}
		}
		if (selected.size() <= 0) {
			T.s("请选择图片");
			return;
		}
		String city_code = FenraRaApplication.getUserInfo().getCity_code();
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra("add_talk_image_list", selected);
		intent.putExtra("add_talk_content", et_content.getText().toString());
		intent.putExtra("add_talk_location", TextUtils.isEmpty(city_code) || "0".equals(city_code)
				? "" : new RegionDBLogic(this).getNameByCode(city_code));
		setResult(RESULT_OK, intent);
		finish();
	}
}
