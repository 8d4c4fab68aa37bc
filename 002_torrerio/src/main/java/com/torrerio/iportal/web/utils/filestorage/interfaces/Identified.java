package com.torrerio.iportal.web.utils.filestorage.interfaces;

/**
 * Implementations return an id that must not repeat among items.
 */
public interface Identified {

	/**
	 * 获取对应id,id唯一
	 * @return 对应的id
	 */
	public String getId();
}
