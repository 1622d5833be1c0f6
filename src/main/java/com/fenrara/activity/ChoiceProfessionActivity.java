/*
 * Lets the user pick a profession from a list read from professions.xml and returns it to the
 * caller. The list is parsed once in onCreate into professionList. Both the adapter and the item
 * click handler index that list by position, so displayed rows and returned entities line up.
 * Tapping a row puts the chosen ProfessionEntity and the current text of the job field into the
 * result Intent, sets RESULT_OK and finishes.
 */
package com.fenrara.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrara.BaseActivity;
import com.fenrara.R;
import com.fenrara.entityno.ProfessionEntity;
import com.fenrara.utils.CommonMethod;
import com.fenrara.utils.ProfessionUtils;
import com.fenrara.utils.XMLDataUtils;

import java.util.ArrayList;

/**
 * 选择职业
 */
public class ChoiceProfessionActivity extends BaseActivity {
	/**
	 * Result keys: EXTRA_JOB carries the free text typed into et_job, and EXTRA_DATA carries the
	 * selected ProfessionEntity.
	 */
	public static final String EXTRA_JOB = "extra_job";
	public static final String EXTRA_DATA = "extra_data";
	private ArrayList<ProfessionEntity> professionList;// 职业列表
	private EditText et_job;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = CommonMethod.getActionBar(this);
		actionBar.show();
		actionBar.setTitle(R.string.choice);
		setContentView(R.layout.activity_choice);
		professionList = new XMLDataUtils<ProfessionEntity>(this).xml2List(
				ProfessionEntity.class, "professions.xml");
		et_job = (EditText) findViewById(R.id.et_job);
		ListView lv_choice = (ListView) findViewById(R.id.lv_choice);
		ChoiceCategoryAdapter choiceCategoryAdapter = new ChoiceCategoryAdapter();
		lv_choice.setAdapter(choiceCategoryAdapter);
		lv_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The chosen entity is returned as a Parcelable, which ProfessionEntity
				// implements.
				intent.putExtra(EXTRA_DATA, professionList.get(position));
				// The typed job text is sent along with the tapped entry even when it is empty.
				intent.putExtra(EXTRA_JOB, et_job.getText().toString());

				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}

	class ChoiceCategoryAdapter extends BaseAdapter {
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public int getCount() {
			return professionList.size();
		}

		@Override
		public Object getItem(int position) {
			return professionList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ProfessionEntity professionEntity = professionList
					.get(position);
			Holder holder;
			// Rows are inflated only when no recycled view is offered; the Holder stored in the
			// tag avoids repeated findViewById calls on reuse.
			if (null == convertView) {
				holder = new Holder();
				convertView = LayoutInflater.from(ChoiceProfessionActivity.this)
						.inflate(R.layout.item_choice, null);
				holder.iv_icon = (ImageView) convertView
						.findViewById(R.id.iv_icon);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Icon and name are set on every call because a recycled row still shows the values of
			// the position it last displayed.
			ProfessionUtils.setProfression(ChoiceProfessionActivity.this, holder.iv_icon, professionEntity.getCode());
			holder.tv_name.setText(professionList.get(position)
					.getDescription());
			return convertView;
		}

		class Holder {
			public ImageView iv_icon;
			public TextView tv_name;
		}
	}
}
