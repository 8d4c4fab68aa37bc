/*
 * Declares storage for GPA model records. It covers insert, lookup by one id or a list, attribute
 * updates, and visit and download counters. It also covers single and batch delete, counting by
 * creation time range, and search returning either paged records or bare ids. The model's XML body
 * is read and written through GPAModelContentDao under the same Integer model id.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.GPAModel;
import com.torrerio.iportal.web.commontypes.GPAModelAttributes;
import com.torrerio.iportal.web.commontypes.GPAModelSearchParameter;
import com.torrerio.services.components.commontypes.Page;

import java.util.List;

/**
 * The two counter updates take only the model id, so callers supply no new count value.
 */
public interface GPAModelDao {
	// 功能：插入gpa模型信息，返回值：是否成功
	boolean insertGPAModel(GPAModel gpamodel);

	// 功能：根据创建时间统计模型数量，返回值：模型数量
	Integer selectGPAModelsCount(Long startTime, Long endTime);

	// 功能：根据modelId删除对应的gpaModel，返回值：若成功，则返回true
	boolean deleteGPAModelById(Integer modelId);

	// 功能：根据modelId查找对应的gpaModel，返回值：GPAModel类
	GPAModel selectGPAModelById(Integer modelId);

	// 功能：更新gpaModel的访问人次，返回值：是否成功
	boolean updateGPAModelVisitCount(Integer modelId);

	// 功能：更新gpaModel的下载人次，返回值：是否成功
	boolean updateGPAModelDownloadCount(Integer modelId);

	// 功能：根据searchparameter信息返回搜索信息，返回值：模型信息的分页信息，模型信息包括ID、modelId、GPAModels中name属性
	Page<GPAModel> selectGPAModels(GPAModelSearchParameter searchParameter);

	// 功能：根据模型属性，修改模型属性，返回值：是否成功
	// 传入参数：modelAttributes属性中包含modelId, modelDescription, modelTitle, modelTag,
	// modelThumbnail
	boolean updateGPAModelAttributes(GPAModelAttributes modelAttributes);

	// 功能：查询某模型的创建者，返回值：创建者用户名
	String selectCreatorByGPAModelId(Integer modelId);

	// 功能：删除若干模型信息，返回值：是否成功
	boolean deleteGPAModels(List<Integer> modelIds);

	// 功能：根据模型id们查询相应的模型信息，返回值：模型信息list
	List<GPAModel> selectGPAModelsByIds(List<Integer> modelIds);

	// 功能：判断模型是否存在，返回值：存在则返回true，否则返回false
	boolean selectGPAModelsIsExist(List<Integer> modelIds);
	
	// 功能：根据searchparameter信息返回搜索信息，返回值：模型信息的分页信息，模型信息包括ID、modelId、GPAModels中name属性,包含用户关注的model
	Page<GPAModel> selectCanManagedGPAModels(GPAModelSearchParameter searchParameter);

	// 功能：判断某些模型是否是某些用户创建的，返回值：若模型是对应用户创建的，则返回true
	boolean areGPAModelsCreatedByThoseUsers(List<Integer> modelIds, List<String> userNames);

	// 功能：通过搜索模型信息查找对应id们，返回值：模型id的list
	List<Integer> selectGPAModelIdsBySearchParameter(GPAModelSearchParameter searchParameter);

	/**
	 * Takes an Integer array rather than a List like the other batch methods, and returns one flag
	 * for the whole array.
	 */
	boolean verifyDataIsExist(Integer[] dataIds);

}
