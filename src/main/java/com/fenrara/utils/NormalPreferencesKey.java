/*
 * Defines the string keys for the app's normal stored values. These cover the logged-in user's
 * mobile, password, id and avatar, the last update date, a talk draft and its location, and flags
 * for a newly posted talk and an uploaded avatar.
 */
package com.fenrara.utils;

/**
 * 这个类是normal的一些key
 * 
 */
public class NormalPreferencesKey {
	public final static String CURRENT_SOURCE = "current_source";
	public final static String CURRENT_MOBILE = "current_mobile";// 当前登录用户手机号码
	public final static String CURRENT_PASSWORD = "current_password";// 当前登录用户密码
	public final static String CURRENT_ID = "current_id";// 当前登录用户id
	public final static String CURRENT_USER_AVATAR = "current_user_avatar";//最后一次记住密码的用户头像
	public final static String CURRENT_UPDATE_DATE = "current_update_date";//当前上次更新的日期
	
	public final static String TALK_CONTENT = "talk_content";//发话题输入的内容
	public final static String TALK_LOCATION = "talk_location";//话题发话中地址
	
	public final static String IS_LOCAL_TALK = "is_local_talk";//用户发表新话题的成功标记
	public final static String AVATAR_UPLOAD_SUCCESS = "avatar_upload_success";//用户上传头像成功标记
	
	public final static String NEW_TALK_ID = "new_talk_id";//用户最新的话题id
	public final static String TALK_LIKE_COUNT = "talk_like_count";//用户话题点赞数组
	public final static String TALK_COMMENT_COUNT = "talk_comment_count";//话题评论数组
}
