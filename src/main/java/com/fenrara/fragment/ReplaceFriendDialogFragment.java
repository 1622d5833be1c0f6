/*
 * Shows a single-choice dialog listing the user names from the RequestEntity list passed under the
 * argument key "data". Tapping a row only records its index in selectPosition. The index reaches
 * ClickListener once, when the positive button is pressed. The negative listener is read while the
 * dialog is built, so setNegativeListner must be called before the dialog is created;
 * clickListener is read only at click time.
 */
package com.fenrara.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.fenrara.entityno.RequestEntity;

import java.util.ArrayList;

public class ReplaceFriendDialogFragment extends DialogFragment{
	private ClickListener clickListener;
	/**
	 * Starts at 0 to match the row checked initially, so confirming without touching the list
	 * reports index 0.
	 */
	private int selectPosition = 0;
	private DialogInterface.OnClickListener negativeListner;
	private ArrayList<RequestEntity> doingList;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Requires an arguments bundle holding a parcelable list under "data"; without it the size
		// call below throws.
		doingList = getArguments().getParcelableArrayList("data");
		String[] strings = new String[doingList.size()];
		for(int i=0; i<doingList.size();i++){
			strings[i]= doingList.get(i).getUsername();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setTitle("替换")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (clickListener != null) {
									clickListener.onClick(selectPosition);
								}
							}
						})
						.setNegativeButton("取消", negativeListner)
				.setSingleChoiceItems(strings, 0, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								selectPosition=which;
							}
						});
		return builder.create();
	}
	
	public void setNegativeListner(DialogInterface.OnClickListener negativeListner){
		this.negativeListner = negativeListner;
	}

	public void setClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * Receives the position, within the "data" list, of the name checked when the positive button
	 * was pressed.
	 */
	public interface ClickListener {
		public void onClick(int index);
	}
}
