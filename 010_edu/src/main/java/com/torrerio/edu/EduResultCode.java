package com.torrerio.edu;

/**
 * 许可服务返回结果
 */
public class EduResultCode {
	/**
	 * 成功
	 */
	public static final String SUCCESS = "成功";

	/**
	 * 请设置许可服务地址
	 */
	public static final String NO_URL = "请设置许可服务地址";

	/**
	 * 产品类型不存在
	 */
	public static final String NO_TYPE = "产品类型不存在";

	/**
	 * 找不到系统信息
	 */
	public static final String NO_SYSTEMINFO = "找不到系统信息";

	/**
	 * 连接不上高校服务器
	 */
	public static final String CONNECT_EDU_FAILED = "连接不上高校服务器";
}
