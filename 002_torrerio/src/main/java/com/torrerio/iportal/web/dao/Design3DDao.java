/*
 * Declares storage for 3D design records. It covers insert, lookup by one id or a list, attribute
 * and content updates, a visit counter update, batch delete, and counting by creation time range.
 * It also supports search returning ids or a page of designs, plus ownership checks against user
 * names.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.Design3D;
import com.torrerio.iportal.web.commontypes.Design3DAttributes;
import com.torrerio.iportal.web.commontypes.Design3DSearchParameter;
import com.torrerio.services.components.commontypes.Page;

import java.util.List;

/**
 * Existence and ownership checks return one boolean for a whole id list. selectDesign3DsCount
 * takes Long start and end times. updateDesign3DVisitCount takes only the id, so the caller passes
 * no new count value.
 */
public interface Design3DDao {
	// 功能：插入Design3D信息，返回值：是否成功
	boolean insertDesign3D(Design3D design3D);

	// 功能：根据创建时间统计3D设计数量，返回值：3D设计数量
	Integer selectDesign3DsCount(Long startTime, Long endTime);

	// 功能：根据design3DId查找对应的3D设计，返回值：Design3D
	Design3D selectDesign3DById(Integer design3DId);

	// 功能：更新3D设计的访问人次，返回值：是否成功
	boolean updateDesign3DVisitCount(Integer design3DId);

	// 功能：查询某3D设计的创建者，返回值：创建者用户名
	String selectCreatorByDesign3DId(Integer design3DId);

	// 功能：更新3D设计的属性，返回值：是否成功
	boolean updateDesign3DAttributes(Design3DAttributes design3DAttributes);

	// 功能：删除若干3D设计，返回值：是否成功
	boolean deleteDesign3Ds(List<Integer> design3DIds);

	// 功能：更新3D设计，返回值是否成功，传入参数：Design3D，其中包括design3DId，title，tag，thumbnail，type，content
	boolean updateDesign3DContent(Design3D design3D);

	// 功能：根据3D设计id们查询相应的3D设计，返回值：3D设计list
	List<Design3D> selectDesign3DsByIds(List<Integer> design3DIds);

	// 功能：判断设计3D是否存在，返回值：存在则返回true，失败返回false
	boolean selectDesign3DsIsExist(List<Integer> design3DIds);

	// 功能：通过搜索参数查询对应的3D设计ids
	List<Integer> selectDesign3DIdsBySearchParameter(Design3DSearchParameter searchParameter);

	// 功能：根据searchparameter信息返回搜索信息，返回值：3D设计的分页信息
	Page<Design3D> getCanManagedDesign3Ds(Design3DSearchParameter searchParameter);

	// 功能：判断某些3D是否是某些用户创建的，返回值：若3D是对应用户创建的，则返回true
	boolean areDesign3DsCreatedByThoseUsers(List<Integer> design3DIds, List<String> userNames);
}
