/*
 * Shows a grid of drawable resource ids, passed in the "data" int array argument, and forwards
 * taps to an OnPanelItemClick set from outside. The last cell reports onDelete, and every other
 * cell reports its own resource id. Setup happens in onActivityCreated, once onCreateView has
 * inflated the layout that holds the grid.
 */
package com.fenrara.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.fenrara.R;
import com.fenrara.listener.OnPanelItemClick;
import com.fenrara.listener.SetOnPanelItemClick;

public class PanelFragment extends Fragment implements SetOnPanelItemClick
{
	private GridView gv_panel;

	private LayoutInflater layoutInflater;

	private int[] arrays;

	private OnPanelItemClick onPanelItemClick;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The arguments must carry "data"; the grid has one cell per entry, including the final
		// entry that acts as delete.
		arrays = getArguments().getIntArray("data");
		layoutInflater = LayoutInflater.from(getActivity());
		gv_panel = (GridView) getView().findViewById(R.id.gv);
		final MyAdapter myAdapter = new MyAdapter();
		gv_panel.setAdapter(myAdapter);
		gv_panel.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv_panel.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Taps are ignored until setOnPanelItemClick has supplied a listener.
				if (onPanelItemClick != null)
				{
					//最后一项为删除
					if (position == myAdapter.getCount() - 1)
					{
						onPanelItemClick.onDelete();
					}
					else
					{
						// Example: with five ids, positions 0 to 3 send arrays[0] to arrays[3],
						// and position 4 sends onDelete.
						onPanelItemClick.onClick(arrays[position]);
					}
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_smiley, container, false);
	}

	class MyAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return arrays.length;
		}

		@Override
		public Object getItem(int position)
		{
			return arrays[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder = null;
			// Recycled views are reused through the ViewHolder tag, so findViewById runs once per
			// inflated cell.
			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.item_fragment_panel, null);
				viewHolder.iv_smiley = (ImageView) convertView.findViewById(R.id.iv_smiley);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Each entry is a drawable resource id, set as the image's background.
			viewHolder.iv_smiley.setBackgroundResource(arrays[position]);
			return convertView;
		}

		class ViewHolder
		{
			public ImageView iv_smiley;
		}
	}

	@Override
	public void setOnPanelItemClick(OnPanelItemClick onPanelItemClick)
	{
		this.onPanelItemClick = onPanelItemClick;
	}
}
