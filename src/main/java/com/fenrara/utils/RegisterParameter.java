/*
 * Names the keys for registration parameters; each constant's value is spelled the same as its
 * field name, so a key such as source or thirdtoken is sent exactly as written.
 */
package com.fenrara.utils;

/**
 * 注册常用的参数拼接
 */
public class RegisterParameter {
	// 用户名
	public final static String username="username";
	// 密码
	public final static String password="password";
	// 头像
	public final static String avatar="avatar";
	//年龄
	public final static String age="age";
	//职业
	public final static String job="job";
	//性别
	public final static String gender="gender";
	//身高
	public final static String height="height";
	//生日
	public final static String birthday="birthday"; 
	//故乡
	public final static String hometown="hometown";
	public final static String mobile="mobile";
	public final static String source="source";	  // 渠道来源
	//第三方登陆返回的Token
	public final static String thirdtoken="thirdtoken";
	//职业
	public final static String profession="profession";
}
