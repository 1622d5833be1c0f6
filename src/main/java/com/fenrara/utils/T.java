/*
 * Shows short toasts for text and long toasts for string resources; the two overloads without a
 * context use the application context, so they work where no activity is at hand.
 */
package com.fenrara.utils;

import android.content.Context;
import android.widget.Toast;

import com.fenrara.FenraRaApplication;

public class T {
	
	/**
	 * 显示完成一件浮层提示<br/>
	 * @deprecated 已废弃，请使用无context参数的s方法
	 */
	@Deprecated
	public static void s(Context context,String message){
		 Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 显示完成一件浮层提示<br/>
	 * @deprecated 已废弃，请使用无context参数的s方法
	 */
	@Deprecated
	public static void s(Context context,int resId){
		// The resource id is resolved to text first and shown with LENGTH_LONG, unlike the text
		// overloads.
		Toast.makeText(context, context.getResources().getString(resId), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * 显示完成一件浮层提示
	 * @param message
	 */
	public static void s(String message){
		 Toast.makeText(FenraRaApplication.getContext(), message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 显示完成一件浮层提示
	 * @param resId
	 */
	public static void s(int resId){
		Toast.makeText(FenraRaApplication.getContext(), FenraRaApplication.getContext().getResources().getString(resId), Toast.LENGTH_LONG).show();
	}
}
