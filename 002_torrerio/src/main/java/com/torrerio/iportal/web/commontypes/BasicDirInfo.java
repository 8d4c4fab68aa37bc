/*
 * Describes one directory node: its level, parent id, name, creator, timestamps, resource kind,
 * weight, resource count and icon. There is no equals override, so instances compare by identity.
 */
package com.torrerio.iportal.web.commontypes;

import java.io.Serializable;

public class BasicDirInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public enum DirectoryResourceType{
		/**
		 * 地图类资源
		 */
		MAP,
		/**
		 * 服务类资源
		 */
		SERVICE,
		/**
		 * 场景类资源
		 */
		SCENE,
		/**
		 * 数据类资源
		 */
		DATA,
		/**
		 * Insights工作空间类资源
		 */
		INSIGHTS,
		/**
		 *地图驾驶舱资源
		 */
		MAPDASHBOARD,
		/**
		 *notebook资源
		 */
		NOTEBOOK,
		/**
		 *应用资源
		 */
		APP,
		/**
		 *判读模型资源
		 */
		GPA_MODEL,
		/**
		 *iportal影像服务类资源
		 */
		IMAGEX,
		/**
		 * 场景工坊资源
		 */
		DESIGN_3D
	}

	public Integer dirLevel;//目录层级
	public Integer id;
	public Integer parentDirId;//父目录ID
	public String dirName;
	public String description;
	public String dirCreator;
	public Long createTime;
	public Long updateTime;
	public DirectoryResourceType dirType;
	public Integer weight;
	//是否是个人目录
	public boolean isPersonal;
	public Integer resourceCount;
	public String icon;
}
