package com.torrerio.iportal.web.utils.commandset.executor;

/**
 * 提供进度查询功能。
 */
public interface ProgressAvaliable {
	/**
	 * 获取进度情况。
	 */
	public Progress getProgress();
}
