package com.torrerio.services.rest.commontypes;

/**
 * <p>
 * 表示名称：云地图信息类</p>
 * <p>表示描述：云地图信息类。
 * </p>
 */
public class SupermapcloudMapInfo {
	/**
	 * <p>
	 * 表示名称：云地图名称
	 * </p>
	 * <p>
	 * 表示描述：云地图名称。
	 * </p>
	 */
	public String mapName;
	
	/**
	 * <p>
	 * 表示名称：是否支持云地图
	 * </p>
	 * <p>
	 * 表示描述：是否支持云地图。
	 * </p>
	 */
	public boolean isSupportSmc;
}
