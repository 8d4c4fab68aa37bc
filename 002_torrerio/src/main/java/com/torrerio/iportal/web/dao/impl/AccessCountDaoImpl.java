/*
 * Implements AccessCountDao with MyBatis. Each method forwards to a mapped statement in the
 * AccessCount namespace through the injected SqlSession. Parameters are passed either as the
 * AccessCountSearchParameter itself or as a raw HashMap, whose keys must match the placeholders of
 * the mapped statements. Mutating methods turn the affected-row count into a boolean by testing
 * whether it is greater than zero, so zero matched rows gives false rather than an exception.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.AccessCountSearchParameter;
import com.torrerio.iportal.web.commontypes.AccessUsage;
import com.torrerio.iportal.web.commontypes.SingleServiceUsage;
import com.torrerio.iportal.web.commontypes.UserAccessUsage;
import com.torrerio.iportal.web.dao.AccessCountDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("accessCountDao")
public class AccessCountDaoImpl implements AccessCountDao {

	/**
	 * Map keys shared by the user insert, the single-service insert and the max-count update;
	 * renaming them breaks the mapped statements.
	 */
	private static final String countKey = "count";
	private static final String maxCountKey = "maxCount";
	
	/**
	 * Spring injects the session; every call goes through it.
	 */
	@Autowired
    public SqlSession session;
	
	@Override
	public boolean resetAccessCount() {
		// Runs through session.insert, so the result reflects the rows the mapped statement
		// inserted.
		return session.insert("AccessCount" + ".resetAccessCount") > 0;
	}

	@Override
	public AccessUsage selectAccessCountInfo(AccessCountSearchParameter param) {
		return session.selectOne("AccessCount" + ".selectAccessCountInfo", param);
	}

	@Override
	public boolean increaseAccessCount(AccessCountSearchParameter param) {
		return session.update("AccessCount" + ".increaseAccessCount", param) > 0;
	}

	@Override
	public boolean insertUserAccessCountInfo(String userName, Integer serviceGroupId, int count, int maxCount) {
		// A raw map is needed because MyBatis takes one parameter object, and the four arguments
		// must be bundled under the named keys.
		Map map = new HashMap();
		map.put("userName", userName);
		map.put("serviceGroupId", serviceGroupId);
		map.put(countKey, count);
		map.put(maxCountKey, maxCount);
		
		return session.insert("AccessCount" + ".insertUserAccessCountInfo", map) > 0;
	}

	@Override
	public boolean insertSingleServiceAccessCountInfo(SingleServiceUsage serviceAccessCountInfo) {
		Map map = new HashMap();
		// Copies the public fields of the usage object into the map, so the mapped statement reads
		// serviceId, count and maxCount rather than the object itself.
		map.put("serviceId", serviceAccessCountInfo.serviceId);
		map.put(countKey, serviceAccessCountInfo.count);
		map.put(maxCountKey, serviceAccessCountInfo.maxCount);
		
		return session.insert("AccessCount" + ".insertSingleServiceAccessCountInfo", map) > 0;
	}

	@Override
	public List<UserAccessUsage> selectUserAccessCountInfos(String userName) {
		return session.selectList("AccessCount" + ".selectUserAccessCountInfos", userName);
	}

	@Override
	public boolean updateMaxCount(AccessCountSearchParameter searchParam, int maxCount) {
		// Flattens the search parameter and the new maxCount into one map, because the statement
		// needs both and MyBatis accepts a single parameter.
		Map map = new HashMap();
		map.put("type", searchParam.type);
		map.put("userName", searchParam.userName);
		map.put("searchId", searchParam.searchId);
		map.put(maxCountKey, maxCount);
		
		return session.update("AccessCount" + ".updateMaxCount", map) > 0;
	}

	@Override
	public boolean deleteAccessCountInfo(AccessCountSearchParameter param) {
		return session.delete("AccessCount" + ".deleteAccessCountInfo", param) > 0;
	}
}
