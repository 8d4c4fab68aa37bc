/*
 * Generic reply envelope: code 0 means success, any other code has its reason in des, and data
 * carries the payload.
 */
package com.torrerio.cloudlicense.commontypes;

public class ServiceResponse<T> {

	public interface Code {
		
		int SUCCESS = 0;
		
		/**
		 * 没有登陆
		 */
		int NOT_LOGGED_IN = 2;
		
		/**
		 * 剩余时间小于1天
		 */
		int REMAIN_DAYS_LESS_THEN_ONE = 1455;
		
		/**
		 * 没有归还的权限
		 */
		int NO_PERMISSION_TO_RETURN = 1456;
		
	}
	
	/**
	 * 0：成功；<br>
	 * 非0：失败，失败原因请见下面的 {@link #des}
	 */
	public int code;

	public String des;

	public T data;

}
