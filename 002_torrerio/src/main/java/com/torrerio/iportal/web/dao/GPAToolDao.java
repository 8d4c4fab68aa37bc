/*
 * Stores GPA tool records keyed by String ids, owned per user and grouped by a String group name.
 * It covers single and batch insert, lookup by id or by user, delete by ids or by group and user,
 * a delete-permission check, and group rename.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.GPATool;

import java.util.List;

public interface GPAToolDao {

	GPATool selectGPAToolByToolId(String id);
	
	boolean insertGPATool(GPATool gpaTool);
	
	boolean deleteGPAToolByToolIds(List<String> ids);
	
	List<GPATool> selectAllGPAToolsByUserName(String userName);
	
	boolean hasDeletePermission(List<String> ids, String userName);
	
	boolean batchInsertGPATool(List<GPATool> gpaTools);
	
	boolean deleteGPAToolByFullGroupAndUser(String group, String userName);
	
	boolean renameGroup(String oldGroup, String newGroup);
}
