/*
 * Wraps a From value so it can travel inside a Parcel as its int code. writeToParcel writes
 * current.getValue(), and the Parcel constructor, reached through CREATOR, matches that int
 * against each From code to rebuild the enum. The class is package-private and is used as the
 * origin holder inside OtherProfileObj.
 */
package com.fenrara.entityno;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrara.entity.From;

class OtherProfileFrom implements Parcelable {
	/**
	 * Starts as Def, so a wrapper built with the no-arg constructor reports Def until setValue is
	 * called.
	 */
	private From	current	= From.Def;

	public OtherProfileFrom() {
		
	}
	
	/**
	 * Compares the int it reads with each constant's code in turn, and any code without a branch
	 * falls back to Def. Example: reading 7 yields Abandoned, while 42 yields Def.
	 */
	public OtherProfileFrom(Parcel source) {
		int id = source.readInt();
		if (id == From.FenraRa.getValue()) {
			current = From.FenraRa;	
		}else if (id == From.MyPhoto.getValue()) {
			current = From.MyPhoto;	
		}else if (id == From.MyAttention.getValue()) {
			current = From.MyAttention;	
		}else if (id == From.MyRequest.getValue()) {
			current = From.MyRequest;	
		}else if (id == From.NewRequest.getValue()) {
			current = From.NewRequest;	
		}else if (id == From.Abandoned.getValue()) {
			current = From.Abandoned;	
		}else if (id == From.BeAbandoned.getValue()) {
			current = From.BeAbandoned;	
		}else if (id == From.Chating.getValue()) {
			current = From.Chating;	
		}
		else
		{
			current = From.Def;
		}
	}

	/*************************************** for Parcelable *********/
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// Only the int code is written, so the Parcel constructor must read exactly one int.
		dest.writeInt(current.getValue());
	}

	public static final Parcelable.Creator<OtherProfileFrom>	CREATOR	= new Parcelable.Creator<OtherProfileFrom>() {

																			@Override
																			public OtherProfileFrom createFromParcel(Parcel source) {
																				return new OtherProfileFrom(source);
																			}

																			@Override
																			public OtherProfileFrom[] newArray(int size) {
																				return new OtherProfileFrom[size];
																			}
																		};

	public From value() {
		return current;
	}

	/**
	 * Protected, so only the package and subclasses can change the origin; OtherProfileObj sets it
	 * from its constructors.
	 */
	protected void setValue(From current) {
		this.current = current;
	}
}
