/*
 * Holds the SMS SDK key and secret constants and the China country code "86".
 */
package com.fenrara.logic;

public class SMSSDKLogic {
	/** 官网APP_KEY */
	public static final String Appkey = "YOUR_SMSSDK_APP_KEY";
	/** Appkey对应的密钥 */
	public static final String AppSecret = "YOUR_SMSSDK_APP_SECRET";
	public static final String CHINA_COUNTRY_CODE = "86";
}
