/*
 * Manages GPA tool rows through the injected SqlSession and GPATool-namespace statements. It looks
 * tools up by id, inserts them singly or in batches, deletes them by ids or by group and user,
 * lists a user's tools, checks ownership and renames groups. Most methods reject null, empty or
 * blank arguments up front and return false or an empty list without touching the database. Write
 * methods derive their boolean from the affected-row count, except renameGroup.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.GPATool;
import com.torrerio.iportal.web.dao.GPAToolDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 
 * Gpa工具功能业务描述：
 * 
 *         1.根据toolID获取对应的Gpa工具
 *         2.插入Gpa工具，成功返回true
 *         3.根据toolIDList删除对应的Gpa工具
 *         4.根据用户名获取对应的Gpa工具，如果用户名为空，则返回emptyList
 *         5.检测toolIDList对应的工具是否均为当前用户创建，如果不是则返回false，否则返回true
 *         6.批量插入Gpa工具
 *         7.根据分组与用户名删除Gpa工具
 *         8.重命名分组
 * 
 */
@Repository("gpaToolDao")
public class GPAToolDaoImpl implements GPAToolDao {

	@Autowired
	private SqlSession session;

	@Override
	public GPATool selectGPAToolByToolId(String toolId) {
		// The selectOne result is cast to GPATool, so no matching row gives null.
		Object gpaTool = this.session.selectOne("GPATool.selectGPAToolByToolId", toolId);
		return (GPATool) gpaTool;
	}

	@Override
	public boolean insertGPATool(GPATool gpaTool) {
		if (gpaTool == null) {
			return false;
		}
		int insertResult = this.session.insert("GPATool.insertGPATool", gpaTool);
		return insertResult == 1 ? true : false;
	}

	@Override
	public boolean deleteGPAToolByToolIds(List<String> toolIDList) {
		if (CollectionUtils.isEmpty(toolIDList)) {
			return false;
		}
		int result = this.session.delete("GPATool.deleteGPAToolByToolIds", toolIDList);
		return result > 0 ? true : false;
	}

	@Override
	public List<GPATool> selectAllGPAToolsByUserName(String userName) {
		// A blank user name returns a new empty list without querying.
		if (StringUtils.isBlank(userName)) {
			return new ArrayList<GPATool>();
		}
		@SuppressWarnings("unchecked")
		List<GPATool> list = this.session.selectList("GPATool.selectAllGPAToolsByUserName", userName);
		return list;
	}

	@Override
	public boolean hasDeletePermission(List<String> toolIds, String userName) {
		// Unlike the GPA job check, a blank user or an empty id list here gives false. Otherwise
		// the count matched for these tool ids and this user must equal the list size: 4 ids with
		// a count of 4 gives true.
		if (StringUtils.isBlank(userName) || CollectionUtils.isEmpty(toolIds)) {
			return false;
		}
		Map<String, Object> map = new HashMap<>();
		map.put("toolIds", toolIds);
		map.put("userName", userName);
		Integer count = this.session.selectOne("GPATool.selectCountByToolId", map);
		if (toolIds.size() == count) {
			return true;
		}
		return false;
	}

	@Override
	public boolean batchInsertGPATool(List<GPATool> gpaTools)  {
		if(CollectionUtils.isEmpty(gpaTools)) {
			return false;
		}
		// True only if every tool in the list produced a row: 5 tools need an insert count of 5.
		int count = this.session.insert("GPATool.batchInsertGPATool", gpaTools);
		if(count == gpaTools.size()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean deleteGPAToolByFullGroupAndUser(String fullGroup, String userName) {
		// Both the group and the user name must be non-blank. The group is passed to the statement
		// under the map key "group".
		if(StringUtils.isAnyBlank(userName,fullGroup)) {
			return false;
		}
		Map<String,Object> queryMap = new HashMap<>();
		queryMap.put("group", fullGroup);
		queryMap.put("userName", userName);
		int count = this.session.delete("GPATool.deleteGPAToolByFullGroupAndUsername",queryMap);
		if(count > 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean renameGroup(String oldGroup, String newGroup) {
		if(StringUtils.isAnyBlank(oldGroup,newGroup)) {
			return false;
		}
		Map<String,Object> uMap = new HashMap<>();
		uMap.put("oldGroup",  oldGroup);
		uMap.put("newGroup", newGroup);
		// The updated-row count is not read, so once both names are non-blank, true is returned
		// even if no row carried oldGroup.
		this.session.update("GPATool.renameGroup",uMap);
		return true;
	}
}
