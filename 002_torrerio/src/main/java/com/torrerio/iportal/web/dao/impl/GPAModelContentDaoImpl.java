/*
 * Writes, reads, updates and deletes GPA model content rows, including their XML text, through the
 * injected SqlSession and statements in the GPAModelContent namespace. Each write reports success
 * as a boolean taken from the affected-row count.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.GPAModelContent;
import com.torrerio.iportal.web.dao.GPAModelContentDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 
 * gpa模型内容功能的业务描述接口：
 * 
 *         1.插入GPAModelContent，成功返回true
 *         2.删除GPAModelContent
 *         3.根据id获取GPAModelContent的内容
 *         4.根据id更新gpaModel xml内容
 * 
 */
@Repository("gpaModelContentDao")
public class GPAModelContentDaoImpl implements GPAModelContentDao {

	@Autowired
	private SqlSession session;
	
	@Override
	public boolean insertGPAModelContent(GPAModelContent gpaModelContent) {
		int insertResult = 0;
		insertResult = session.insert("GPAModelContent.insertGPAModelContent", gpaModelContent);
		if (insertResult != 1) {
			return false;
		}
		return true;
	}

	@Override
	public String getXMLContent(Integer id) {
		String content = "";
		// MyBatis selectOne returns null when no row matches, so in that case the "" assigned
		// above is replaced by null.
		content = session.selectOne("GPAModelContent.getXMLContent", id);
		return content;
	}

	@Override
	public boolean deleteGPAModelContents(List<Integer> ids) {
		// A null or empty id list returns false without running the delete; otherwise any deleted
		// row counts as success.
		if(CollectionUtils.isEmpty(ids)) {
			return false;
		}
		Map<String,Object> map = new HashMap<>();
		map.put("ids", ids);
		int count = this.session.delete("GPAModelContent.deleteGPAModelContents", map);
		boolean result = false;
		if(count > 0) {
			result = true;
		}
		return result;
	}

	@Override
	public boolean updateGPAModelXMLContent(Integer id, String xml) {
		// The id and the XML go into a map under the keys "id" and "xml" for the mapped statement;
		// success means at least one row changed.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		map.put("xml", xml);
		int i = this.session.update("GPAModelContent.updateGPAModelXMLContent", map);
		return i > 0;
	}
}
