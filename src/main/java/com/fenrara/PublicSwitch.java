package com.fenrara;

public class PublicSwitch {
	
	/**正式环境 TRUE 测试环境FALSE*/
	public static final boolean ONLINE_ENVIROMENT = true;
	
	//是否是日志：true 输出 false不输出
	public static final boolean isLog = false;
	
}
