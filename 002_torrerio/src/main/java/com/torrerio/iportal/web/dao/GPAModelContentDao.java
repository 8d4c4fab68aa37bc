/*
 * Stores the XML content of GPA models apart from the model records, keyed by the Integer model
 * id. It covers insert, reading back as one string, replacing, and batch delete.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.GPAModelContent;

import java.util.List;

public interface GPAModelContentDao {
	// 功能：插入模型内容，返回值：是否成功
	boolean insertGPAModelContent(GPAModelContent gpaModelContent);

	// 功能：根据modelId查找对应模型中的xml内容，返回值：xml字符串
	String getXMLContent(Integer modelId);

	// 功能：删除模型内容，返回值：是否成功
	boolean deleteGPAModelContents(List<Integer> modelIds);

	// 功能：更新模型xml内容，返回值：是否成功
	boolean updateGPAModelXMLContent(Integer modelId, String XMLContent);
}
