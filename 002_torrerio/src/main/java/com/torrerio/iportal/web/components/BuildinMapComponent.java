package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.BuildinMap;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.components.commontypes.SearchParameter;

import java.util.List;

/**
 * 架构组件层接口BuildinMapComponent类
 * <p>
 * 内置地图接口
 * <p>
 */

public interface BuildinMapComponent {
	
	/**
	 * 获取地图列表
	 */
	Page<BuildinMap> getBuildinMaps(SearchParameter searchParameter);

	/**
	 * 新增地图
	 */
	boolean addBuildinMap(BuildinMap buildinMap);

	/**
	 * 删除地图
	 */
	boolean deleteBuildinMaps(List<Integer> mapIds);
	
	/**
	 * 判断内置地图是否存在
	 */
	boolean isBuildinMapExist(Integer mapId);
}
