/*
 * Plain holder of three public strings: a user name, a client address and a request URL.
 */
package com.torrerio.services.util.log;

/**
 * 操作日志的基本信息：操作用户、客户端地址及请求地址。
 */
public class OperationLogBasicInfo {
	public String userName;
	public String clientAddress;
	public String requestURL;
}
