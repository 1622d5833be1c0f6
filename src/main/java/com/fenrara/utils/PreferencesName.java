/*
 * Holds fixed key strings for stored values such as location, drafts, request counts and
 * help-guide flags.
 */
package com.fenrara.utils;

import com.fenrara.entity.AppInfo;

public class PreferencesName {
	/** 纬度 */
	public final static String FIELD_LATITUDE="field_latitude";
	/** 经度 */
	public final static String FIELD_LONGITUDE="field_longitude";
	
	
	public final static String MSG_EXTRA="msg_count";
	/** 留言评论草稿 */
	public final static String TALK_COMMENT_CONTENT_DRAFT_KEY="talk_comment_content_draft_key";
	/** 反馈草稿 */
	public final static String FEEDBACK_CONTENT_DRAFT_KEY="feedback_content_draft_key";
	
	public final static String COUNT_NEW_REQUEST="count_new_request";							// 待处理请求数量
	public final static String COUNT_BE_ABANDONED="count_be_abandoned";							// 我拒绝/取消的请求
	
	/** 记录是否显示过应用使用帮助 */
	public final static String SHOW_HELP_GIDE_KEY="show_help_gide_key";
	
	/**
	 * Built once at class load from the current version code, so a flag stored under this key for
	 * one version is not found after the version code changes.
	 */
	public final static String SHOW_FENRARA_GIDE_KEY="show_fenrara_gide_key" + AppInfo.getInstace().getVersionCode();
}
