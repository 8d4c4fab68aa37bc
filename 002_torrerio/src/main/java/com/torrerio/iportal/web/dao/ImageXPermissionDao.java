package com.torrerio.iportal.web.dao;

import java.util.List;
import java.util.Map;

/**
 * Creates ImageX entries from an untyped String-keyed map, deletes them by id list, and counts
 * them.
 */
public interface ImageXPermissionDao {
	 // 功能：创建ImageX，返回值：是否成功
	boolean createImageX(Map<String, Object> map);
	 // 功能：删除某些ImageX，返回值：是否成功
	boolean deleteIamgeXByIds(List<Integer> ids);
	Integer selectCount();
}
