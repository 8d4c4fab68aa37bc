/*
 * Holds an algorithm error's message and optional marker, and renders both through the localized
 * String_ErrorInfoFormatter pattern.
 */
package com.torrerio.sps.core.workflow;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.CoreProperties;

import java.text.MessageFormat;

/**
 * <p>算法错误信息。</p>
 * */
public class ErrorInfo {
	private String message;
	private String marker;
	/**
	 * 获取错误信息
	 * */
	public String getMessage() {
		return message;
	}
	/**
	 * 设置错误信息
	 * */
	public void setMessage(String message) {
		this.message = message;
	}
	/**
	 * 获取错误标识
	 * */
	public String getMarker() {
		return marker;
	}
	/**
	 * 设置错误标识
	 * */
	public void setMarker(String marker) {
		this.marker = marker;
	}
	@Override
	public String toString() {
		// A null or empty marker becomes an empty string; the marker is pattern argument 0 and the
		// message argument 1.
		String processMarker=StringUtils.isNullOrEmpty(marker)?"":marker;
		return MessageFormat.format(CoreProperties.getString("String_ErrorInfoFormatter"),processMarker,message);
	}
	
	

}
