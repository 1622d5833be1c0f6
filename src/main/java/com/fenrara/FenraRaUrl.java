/*
 * Builds the full address of every server endpoint and web page the app uses by joining one base
 * domain to a fixed path. Each constant calls getDomin once while the class initializes, so all
 * addresses share one base. Callers read the constants directly, for example as a request target
 * or as the extra_url handed to a web page screen.
 */
package com.fenrara;

/**
 * 接口地址
 */
public class FenraRaUrl {
	
	/**对外域名*/
	public static String getDomin(){
		// Reads the system property fenrara.domain and falls back to the built-in address when it
		// is unset. The constants below capture this value once, during class initialization, so
		// the property must be set before any constant is first read; setting it later changes
		// what getDomin returns but not the constants. No separator is added here, which is why
		// every path below starts with a slash.
		return System.getProperty("fenrara.domain", "https://api.proposal-app.example");
	}
	
	/**对外注册接口*/
	public static final String REGISTER =getDomin() + "/user/register";
	/**对外结婚列表页面*/
	public static final String MARRAGELIST = getDomin() +"/user/marriage";
	/**对外登录接口*/
	public static final String LOGIN = getDomin() +"/user/login";
	/**意见反馈*/
	public static final String FEED_BACK = getDomin() +"/setting/opinion";
	
	/**对外获取某一个用户的基本信息*/
	public static final String PROFILE = getDomin() +"/user/profile";
	/**发布说说*/
	public static final String ADD_TALK = getDomin() +"/talk/send";
	/**说说点赞*/
	public static final String PRAISE_TALK = getDomin() +"/talk/praise";
	/**说说评论*/
	public static final String COMMENT_TALK = getDomin() +"/talk/comment";
	/**说说列表*/
	public static final String TALK_LIST = getDomin() +"/talk/list";
	
	/**说说评论列表*/
	public static final String TALK_COMMENT_LIST =  getDomin() +"/talk/commentlist";
	/**说说点赞列表*/
	public static final String TALK_PRAISE_LIST =  getDomin() +"/talk/praiselist";
	/**我的照片列表*/
	public static final String MY_PHOTO_LIST = getDomin()+ "/talk/images";
	
	
	/**邀请聊天*/
	public static final String CHAT_INVITE = getDomin()+ "/chat/invite";
	/**接受邀请*/
	public static final String CHAT_ACCEPT = getDomin() + "/chat/accept";
	/**拒绝邀请*/
	public static final String CHAT_REJECT = getDomin() + "/chat/del_relation";
	
	/**用户关系协议*/
	public static final String TALK_THREE_PERSON = getDomin()  + "/chat/three_person";
	
	/**关系图*/
	public static final String RELATION_LIST = getDomin()  + "/chat/relation_list";
	
	/**说说删除*/
	public static final String DELETE_TALK = getDomin() + "/talk/delete";
	/**说说举报*/
	public static final String REPORT_TALK = getDomin() + "/talk/report";
	
	/**放弃聊天*/
	public static final String DELETE_FRIEND = getDomin() +"/chat/give_up";
	
	/**我的关注列表*/
	public static final String MY_ATTENTION_LIST = getDomin() +"/user/follow_list";
	/**添加关注*/
	public static final String ADD_ATTENTION = getDomin() +"/user/follow";
	/**取消关注*/
	public static final String CANCEL_ATTENTION = getDomin() +"/user/follow_cancel";
	/**更新个人资料*/
	public static final String UPDATE_PROFILE = getDomin() +"/user/profile_update";
	/**手机号检测*/
	public static final String ACCOUNT_CHECK = getDomin() +"/user/account_check";
	/**举报接口*/
	public static final String ACCOUNT_REPORT = getDomin() +"/user/report";
	/**版本更新*/
	public static final String UPDATE= getDomin() +"/setting/update";
	/**配置加载*/
	public static final String SETTING_CONFIG= getDomin() +"/setting/config";
	//更新地理位置
	public static final String UPDATE_COORD = getDomin() +"/user/coord_update";
	
	//修改密码
	public static final String MODIFY_PASSWORD = getDomin() +"/user/changepwd";
	
	/**第三方登录*/
	public static final String THIRD_LOGIN = getDomin() +"/user/thirdlogin";
	
	/**
	 * Like every constant here, this is the domain with the path appended as is, so with the
	 * default domain it is the default address followed by /talk/newactive.
	 */
	public static final String NEW_TALK = getDomin() +"/talk/newactive";
	
	/**服务条款*/
	public static final String SERVICE_CLAUSE_URL = getDomin() + "/public/protocol/index.html";
	
	/**说说详情页面*/
	public static final String TALK_DETAIL = getDomin() + "/talk/detail";
	
	/**话题列表页面*/
	public static final String TOPIC_LIST = getDomin() + "/index.php/active/index/topiclist";

	/**第三方注册*/
	public static final String THIRD_REGISTER = getDomin() + "/user/thirdregister";
	
	/**上传登陆记录接口*/
	public static final String LOGIN_LOG = getDomin() + "/log/loginlog/";
	
	/**话题页面*/
	public static final String TOPIC_URL = getDomin() + "/public/topics/index.html";

	/**话题详情页面*/
	public static final String TOPIC_DETAIL = getDomin() + "/index.php/active/index/topicinfo";
	
	/**说说分享页面*/
	public static final String SHARE_TALK = getDomin() + "/public/shares/talk.html";
	/**个人简介分享页面*/
	public static final String SHARE_PROFILE = getDomin() + "/public/shares/profile.html";
	
	/**求婚介绍页面*/
	public static final String FENRARA_INTRODUCE = getDomin() + "/public/about/index.html";

	
}
