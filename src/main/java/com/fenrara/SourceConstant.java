package com.fenrara;

/***
 * 
 * @描述：注册 登陆来源
 */
public class SourceConstant {

	/**
	 * 我们自己的注册登陆
	 */
	public final static String MM = "MM";

	/**
	 * QQ注册登陆
	 */
	public final static String QQ = "QQ";

	/**
	 * 新浪微博
	 */
	public final static String SINA = "SINA";
}
