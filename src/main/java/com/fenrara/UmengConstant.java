/*
 * Holds the custom event IDs sent to Umeng analytics, grouped by screen: bottom menu, tabs,
 * profile edits, settings, posts, chat, requests and other users' profiles. Each value is the
 * exact string recorded. Callers pass it to MobclickAgent.onEvent, as the about screen does when
 * its team row is tapped.
 */
package com.fenrara;

/**
 * 友盟自定义统计，常量
 */
public class UmengConstant {
	/** 底部主菜单*/
	/*我的资料页面*/
	public static final String Menu_MyPfofile = "Menu_MyPfofile";
	/*照片列表页面*/
	public static final String Menu_MyPhotos = "Menu_MyPhotos";
	/*相机*/
	public static final String Menu_Camera = "Menu_Camera";
	/*分享*/
	public static final String Menu_Share = "Menu_Share";
	/*我的关注页面*/
	public static final String Menu_MyAttention = "Menu_MyAttention";
	/*设置页面*/
	public static final String Menu_Setting = "Menu_Setting";
	/*更多*/
	public static final String Menu_More = "Menu_More";
	/*反馈意见*/
	public static final String Menu_FeedBack= "Menu_FeedBack";
	
	
	/** Tab栏*/
	/*求娶页面*/
	public static final String Tab_FenraRa_list= "Tab_FenraRa_list";
	/*结婚列表*/
	public static final String Tab_Marriage_list= "Tab_Marriage_list";
	/*说说列表*/
	public static final String Tab_Talk_list= "Tab_Talk_list";
	
	/** 用户信息*/
	/*修改用户信息页面确定按钮*/
	public static final String ModifyUserInfo = "ModifyUserInfo";
	/*修改用户密码*/
	public static final String ModifyPassword = "ModifyPassword";
	
	/** 设置*/
	/*设置页信息提示开关按钮*/
	public static final String Setting_Msg = "Setting_Msg";
	/*设置页退出按钮*/
	public static final String Setting_Exit = "Setting_Exit";
	/*设置页退出登陆页确认按钮*/
	public static final String Setting_Exit_Confirm = "Setting_Exit_Confirm";
	/*设置页退出登陆页放弃按钮*/
	public static final String Setting_Exit_Cancel = "Setting_Exit_Cancel";
	/*设置页关于页面*/
	public static final String Setting_About = "Setting_About";
	/*关于页团队介绍页面*/
	public static final String Setting_About_Team_explain = "Setting_About_Team_explain";
	/*关于页服务条款*/
	public static final String Setting_About_Service_explain = "Setting_About_Service_explain";
	/*关于求婚介绍*/
	public static final String Setting_About_Fenrara_explain = "Setting_About_Fenrara_explain";
	
	
	/**
	 * Event ID for a button on another user's profile; the value matches the constant name, so the
	 * name is also the string that appears in the statistics.
	 */
	public static final String Other_Profile_Request_Button = "Other_Profile_Request_Button";

	public static final String Other_Profile_Attention_Button = "Other_Profile_Attention_Button";

//BBS模块
	
	public static final String Talk_SplashScreen = "Talk_SplashScreen";
	/**
	 * Events for buttons in the post list; the Talk_Detail group below records the same actions
	 * taken on the post detail screen, so list and detail counts stay separate.
	 */
	public static final String Talk_Comment_Button = "Talk_Comment_Button";
	public static final String Talk_Like_Button = "Talk_Like_Button";
	public static final String Talk_More_Like_Button = "Talk_More_Like_Button";
	public static final String Talk_Delete_Button_Confirm = "Talk_Delete_Button_Confirm";
	public static final String Talk_Report_Button_Confirm = "Talk_Report_Button_Confirm";
	
	public static final String Talk_Detail_Like_Button = "Talk_Detail_Like_Button";
	public static final String Talk_Detail_More_Like_Button = "Talk_Detail_More_Like_Button";
	public static final String Talk_Detail_Delete_Button_Confirm = "Talk_Detail_Delete_Button_Confirm";
	public static final String Talk_Detail_Report_Button_Confirm = "Talk_Detail_Report_Button_Confirm";
	public static final String Talk_Detail_Comment_Send_Button = "Talk_Detail_Comment_Send_Button";
	public static final String Talk_Detail_Smiley_Button = "Talk_Detail_Smiley_Button";


	/**
	 * Chat screen events, each value identical to its constant name.
	 */
	public static final String Chat_SplashScreen = "Chat_SplashScreen";
	public static final String Chat_Send_Button = "Chat_Send_Button";
	public static final String Chat_Smiley_Button = "Chat_Smiley_Button";
	public static final String Chat_Report_Button = "Chat_Report_Button";
	
	
	public static final String FenraRa_New_Request = "FenraRa_New_Request";
	/**
	 * The value spells be in lowercase, unlike the constant name; the value is what gets recorded,
	 * so changing its letter case or wording would report under a new event ID.
	 */
	public static final String FenraRa_Be_Abandoned_Request = "FenraRa_be_abandoned_Request";
	public static final String FenraRa_Abandoned_Request = "FenraRa_Abandoned_Request";
	
	/**
	 * Events for switching between the data and photo tabs on another user's profile.
	 */
	public static final String Other_Profile_Data_tab = "Other_Profile_Data_tab";
	public static final String Other_Profile_Photo_tab = "Other_Profile_Photo_tab";

	public static final String Other_Profile_Cancel_Attention_Button = "Other_Profile_Cancel_Attention_Button";
	/**
	 * The three Marriage constants mirror the Other_Profile request, follow and unfollow buttons,
	 * so the same actions are counted separately per screen.
	 */
	public static final String Marriage_Request_Button = "Marriage_Request_Button";

	public static final String Marriage_Attention_Button = "Marriage_Attention_Button";

	public static final String Marriage_Cancel_Attention_Button = "Marriage_Cancel_Attention_Button";


	
	
}
