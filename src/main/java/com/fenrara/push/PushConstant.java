/*
 * Defines the string keys used to pass a message, its sender, username, type and user id, plus the
 * sender value marking a message as coming from the administrator.
 */
package com.fenrara.push;

public class PushConstant {

    /** 广播属性：status message*/
    public static final String ATTRIBUTE_TALK_MSG = "attribute_talk_msg";
    
    /** 广播属性：发送者*/
    public static final String ATTRIBUTE_FROM = "attribute_from";
    
    /** 来自管理员*/
    public static final String FROM_ADMIN = "admin";
    
    /** 用户id*/
    public static final String USER_ID = "user_id";
    
    /** 广播属性：用户名*/
    public static final String ATTRIBUTE_USERNAME = "attribute_username";
    
    /** 广播属性：发送类型*/
    public static final String ATTRIBUTE_TYPE = "attribute_type";
}
