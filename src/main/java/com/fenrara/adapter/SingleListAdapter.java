/*
 * Shows a fixed string array as single-line rows and remembers one chosen string and its index.
 * getView styles a row large and black when its text equals the chosen string. Because the match
 * is by value, duplicate strings in the array are all highlighted together.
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

public class SingleListAdapter extends BaseAdapter{

	private Context mContext;
	private String[] mList;
	/**
	 * Chosen string, compared by value in getView; it is null until mark runs.
	 */
	private String current;
	/**
	 * The position last marked.
	 */
	private int position = 0;
	
	public SingleListAdapter(Context context, String[] list){
		mContext = context;
		this.mList = list;
	}
	
	@Override
	public int getCount() {
		return mList.length;
	}

	@Override
	public Object getItem(int position) {
		return mList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getPosition(){
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String cityEntity = mList[position];
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_simple_textview, null);
		
		TextView text1 = (TextView)view.findViewById(R.id.text1);
		if(!TextUtils.isEmpty(cityEntity)){
			text1.setText(cityEntity);
		}
		if(current != null && current.equals(cityEntity)){
			text1.setTextColor(Color.BLACK);
			text1.setTextSize(20);
		}else{
			text1.setTextSize(16);
			text1.setTextColor(mContext.getResources().getColor(R.color.hint));
		}
		return view;
	}

	/**
	 * Does not refresh, so callers must call notifyDataSetChanged to restyle visible rows. An
	 * out-of-range position throws before either field changes.
	 */
	public void mark(int position) {
		current = mList[position];
		this.position = position;
	}
	
	/**
	 * Before any mark call this returns the first element, while getPosition reports its default
	 * of 0, so both point at the first row.
	 */
	public String getSelectedValue(){
		return current == null ? mList[0] : current;
	}
}
