/*
 * Backs a list of country and city entries, drawing each row as one text line and tracking one
 * selected entry by setting its extra field to "mark". mark and changePos both clear the previous
 * selection's extra before tagging the new one, so selections made through this adapter leave only
 * the latest entry tagged. getView reads that marker to choose between large black text and
 * smaller hint-colored text.
 */
package com.fenrara.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrara.R;
import com.fenrara.entityno.ContryAndCityEntity;

import java.util.List;

public class RegionArrayAdapter extends BaseAdapter{

	private Context mContext;
	private List<ContryAndCityEntity> mList;
	/**
	 * Entry last tagged by mark or changePos; it stays null until one of them runs, and
	 * getSelectedValue then falls back to the first entry.
	 */
	private ContryAndCityEntity current;//正在被选中的item
	
	public RegionArrayAdapter(Context context, List<ContryAndCityEntity> list){
		mContext = context;
		this.mList = list;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContryAndCityEntity cityEntity = mList.get(position);
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_simple_textview, null);
		
		TextView text1 = (TextView)view.findViewById(R.id.text1);
		if(!TextUtils.isEmpty(cityEntity.getName())){
			text1.setText(cityEntity.getName());
		}
		// The literal must match what mark and changePos write; any other extra, including null,
		// gets the size 16 hint style.
		if("mark".equals(cityEntity.getExtra())){
			text1.setTextColor(Color.BLACK);
			text1.setTextSize(20);
		}else{
			text1.setTextSize(16);
			text1.setTextColor(mContext.getResources().getColor(R.color.hint));
		}
		return view;
	}

	public void mark(int position) {
		ContryAndCityEntity cityEntity = mList.get(position);
		if(current != null)current.setExtra(null);
		cityEntity.setExtra("mark");
		current = cityEntity;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Makes the same selection change as mark but does not call notifyDataSetChanged, so rows
	 * already on screen keep their old styling until the caller refreshes the list.
	 */
	public void changePos(int position) {
		ContryAndCityEntity cityEntity = mList.get(position);
		if(current != null)current.setExtra(null);
		cityEntity.setExtra("mark");
		current = cityEntity;
	}
	
	/**
	 * If nothing was marked and the list is empty, indexing position 0 throws.
	 */
	public ContryAndCityEntity getSelectedValue(){
		return current == null ? mList.get(0) : current;
	}
}
