/*
 * Reads and writes resource application records through named MyBatis statements in the
 * ResourceApplyInfo namespace, using one injected SqlSession. Each method checks its arguments,
 * packs them into a map or passes the object as is, runs one or more statements, and turns row
 * counts into booleans by comparing them with the number of ids given. Key max-count applications
 * live in a base apply row plus child rows keyed by the apply id. Writes to both are ordered so
 * the base row's id is known before child rows are inserted, and child rows are deleted before
 * base rows.
 */
package com.torrerio.iportal.web.dao.impl;

import com.google.common.collect.Maps;
import com.torrerio.iportal.web.commontypes.KeyMaxCountApplyInfoWithQuotas;
import com.torrerio.iportal.web.commontypes.KeyResourceQuotaApplyInfo;
import com.torrerio.iportal.web.commontypes.KeyResourceSearchParameter;
import com.torrerio.iportal.web.commontypes.MaxCountApplyInfo;
import com.torrerio.iportal.web.commontypes.ResourceApplyCheckSetting;
import com.torrerio.iportal.web.commontypes.ResourceApplyInfo;
import com.torrerio.iportal.web.commontypes.ResourceApplyInfo.ApplyStatus;
import com.torrerio.iportal.web.commontypes.ResourceApplySearchParameter;
import com.torrerio.iportal.web.commontypes.ResourceEntity.ResourceType;
import com.torrerio.iportal.web.commontypes.ResourceReapplySetting;
import com.torrerio.iportal.web.dao.ResourceApplyInfoDao;
import com.torrerio.iportal.web.utils.DaoTool;
import com.torrerio.services.components.commontypes.Page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository("resourceApplyInfoDao")
public class ResourceApplyInfoDaoImpl implements ResourceApplyInfoDao {

	/**
	 * Map key names shared by several statements, so these must match the parameter names used in
	 * the mapper statements.
	 */
	private static final String resourceTypeKey="resourceType";
	private static final String resourceIdKey="resourceId";

	@Autowired
	public SqlSession session;
	
	@Override
	public Integer insertApplyInfo(ResourceApplyInfo applyInfo) {
		if(applyInfo==null) {
			return null;
		}
		session.insert("ResourceApplyInfo.insertApplyInfo",applyInfo);
		return applyInfo.id;
	}
	
	@Override
	@Transactional
	public Integer insertMaxCountApplyInfo(MaxCountApplyInfo applyInfo) {
		if(applyInfo==null) {
			return null;
		}
		session.insert("ResourceApplyInfo.insertApplyInfo",applyInfo);
		// applyId carries the new base id into the second insert; id is then reset from applyId so
		// that, whatever the second insert writes into id, the object and the return value end
		// with the base record's id.
		applyInfo.applyId=applyInfo.id;
		session.insert("ResourceApplyInfo.insertMaxCountApplyInfoByKeycodeId",applyInfo);
		applyInfo.id=applyInfo.applyId;
		return applyInfo.applyId;
	}
	
	@Override
	public boolean checkApply(ResourceApplyCheckSetting applyCheck) {
		if(applyCheck==null||CollectionUtils.isEmpty(applyCheck.applyIds)) {
			return false;
		}
		return session.update("ResourceApplyInfo.checkApply",applyCheck)==applyCheck.applyIds.size();
	}

	@Override
	public void updateApplyStatus(ResourceType resourceType, Integer resourceId,
			List<String> applicants, String checkUser, ApplyStatus applyStatus,
			String checkInfo) {
		Map map = new HashMap();
		map.put(resourceTypeKey, resourceType);
		map.put(resourceIdKey, resourceId);
		map.put("applicants", applicants);
		map.put("checkUser", checkUser);
		map.put("applyStatus", applyStatus);
		map.put("checkInfo", checkInfo);
		session.update("ResourceApplyInfo.updateApplyStatus", map);
	}

	@Override
	public boolean reapply(ResourceReapplySetting reapply) {
		if(reapply==null||CollectionUtils.isEmpty(reapply.applyIds)) {
			return false;
		}
		return session.update("ResourceApplyInfo.reapply",reapply)==reapply.applyIds.size();
	}

	@Override
	public Page<ResourceApplyInfo> selectApplyInfos(ResourceApplySearchParameter param) {
		Page<ResourceApplyInfo> result=new Page<>();
		if(param==null) {
			return result;
		}
		result.content=session.selectList("ResourceApplyInfo.selectApplyInfos", param);
		result.currentPage=param.currentPage;
		result.pageSize=param.pageSize;
		result.total=session.selectOne("ResourceApplyInfo.selectApplyCount", param);
		result.calculateTotalPage();
		result.setSearchParameter(param);
		return result;
	}
	
	@Override
	public List<ResourceApplyInfo> selectApplyInfos(List<Integer> applyIds,String applicant){
		Map map=new HashMap();
		map.put("applyIds", applyIds);
		map.put("applicant", applicant);
		return session.selectList("ResourceApplyInfo.selectApplyInfosByIds",map);
	}

	@Override
	public Page<MaxCountApplyInfo> selectKeyMaxCountApplyInfos(ResourceApplySearchParameter param) {
		Page<MaxCountApplyInfo> result=new Page<>();
		if(param==null||param.resourceTypes.isEmpty()||
				param.resourceTypes.get(0)!=ResourceType.KEY_MAXCOUNT) {
			return result;
		}
		// Both queries run between buildKeyword and restoreKeyword on the same keyword list, and
		// the parameter is attached to the page only after restoreKeyword. The total comes from
		// the general selectApplyCount statement.
		DaoTool.buildKeyword(param.keywords);
		result.content=session.selectList("ResourceApplyInfo.selectKeyMaxCountApplyInfo", param);
		result.currentPage=param.currentPage;
		result.pageSize=param.pageSize;
		result.total=session.selectOne("ResourceApplyInfo.selectApplyCount", param);
		result.calculateTotalPage();
		DaoTool.restoreKeyword(param.keywords);
		result.setSearchParameter(param);
		return result;
	}
	
	@Override
	public List<KeyMaxCountApplyInfoWithQuotas> selectKeyMaxCountInfoByIds(List<Integer> ids) {
		List<KeyMaxCountApplyInfoWithQuotas> list = null;
		if (ids != null) {
			list = session.selectList("ResourceApplyInfo.selectKeyMaxCountInfoByIds", ids);
			for (KeyMaxCountApplyInfoWithQuotas info : list) {
				Map<String, Object> map = Maps.newHashMap();
				map.put("applyId", info.id);
				map.put("keycodeId", info.resourceId);
				info.quotas = session.selectList("ResourceApplyInfo.selectKeyResourceQuotaInfosByApplyId", map);
			}
		}
		return list;
	}
	
	@Override
	public ResourceApplyInfo selectApplyInfo(ResourceType resourceType,Integer applyId) {
		if(resourceType==null||applyId==null) {
			return null;
		}
		Map map=new HashMap();
		map.put(resourceTypeKey, resourceType);
		map.put("applyId", applyId);
		return session.selectOne("ResourceApplyInfo.selectApplyInfo",map);
	}
	
	@Override
	public ResourceApplyInfo selectApplyInfoByApplyId(Integer applyId) {
		if(applyId==null) {
			return null;
		}
		Map map=new HashMap();
		map.put("applyId", applyId);
		return session.selectOne("ResourceApplyInfo.selectApplyInfoByApplyId",map);
	}
	
	@Override
	public ResourceApplyInfo selectApplyInfo(ResourceType resourceType,
			Integer resourceId, String applicant) {
		if (resourceType == null || resourceId == null || StringUtils.isBlank(applicant)) {
			return null;
		}
		Map map = new HashMap();
		map.put(resourceTypeKey, resourceType);
		map.put(resourceIdKey, resourceId);
		map.put("applicant", applicant);
		return session.selectOne("ResourceApplyInfo.selectApplyInfoByResourceIdAndApplicant", map);
	}

	@Override
	public String selectApplicantByApplyId(Integer applyId) {
		if(applyId==null) {
			return null;
		}
		// Passes the bare id instead of a map, so the statement reads its single parameter
		// directly.
		return session.selectOne("ResourceApplyInfo.selectApplicantByApplyId",applyId);
	}
	
	@Override
	public String selectResourceOwnerByApplyId(ResourceType resourceType,Integer applyId) {
		if(resourceType==null||applyId==null) {
			return null;
		}
		Map map=new HashMap();
		map.put(resourceTypeKey, resourceType);
		map.put("applyId", applyId);
		return session.selectOne("ResourceApplyInfo.selectResourceOwnerByApplyId",map);
	}

	@Override
	public boolean deleteApplyInfos(List<Integer> applyIds) {
		if(CollectionUtils.isEmpty(applyIds)){
			return false;
		}
		return session.delete("ResourceApplyInfo.deleteApplyInfos",applyIds)>0;
	}
	
	@Override
	@Transactional
	public boolean deleteMaxCountApplyInfos(List<Integer> applyIds) {
		if(CollectionUtils.isEmpty(applyIds)){
			return false;
		}
		session.delete("ResourceApplyInfo.deleteMaxCountApplyInfos", applyIds);
		return session.delete("ResourceApplyInfo.deleteApplyInfos", applyIds)>0;
	}

	@Override
	@Transactional
	public boolean deleteApplyInfosByResourceIds(ResourceType resourceType, List<Integer> resourceIds) {
		if(resourceType==null||CollectionUtils.isEmpty(resourceIds)){
			return false;
		}
		Map map=new HashMap();
		map.put(resourceTypeKey, resourceType);
		map.put("resourceIds", resourceIds);
		// Only KEY_MAXCOUNT applications have child rows. That statement receives the raw id list,
		// while the base delete receives the map with the type.
		if (resourceType.equals(ResourceType.KEY_MAXCOUNT)) {
			session.delete("ResourceApplyInfo.deleteMaxCountApplyInfosByResourceIds", resourceIds);
		}
		return session.delete("ResourceApplyInfo.deleteApplyInfosByResourceIds",map)>0;
	}

	@Override
	public boolean hasApplied(ResourceType resourceType, Integer resourceId, String userName) {
		if(resourceType==null||resourceId==null||StringUtils.isBlank(userName)){
			return false;
		}
		Map map=new HashMap();
		map.put(resourceTypeKey, resourceType);
		map.put(resourceIdKey, resourceId);
		map.put("userName", userName);
		// The statement returns a count that is unboxed here; any positive count means the user
		// has applied.
		return (Integer) session.selectOne("ResourceApplyInfo.hasApplied", map)>0;
	}

	@Override
	public boolean areApplyInfosExist(List<Integer> applyIds) {
		if(CollectionUtils.isEmpty(applyIds)){
			return false;
		}
		// True only when the counted rows equal the number of ids passed, e.g. 4 ids with 3 found
		// gives false.
		return ((Integer) session.selectOne("ResourceApplyInfo.areApplyInfosExist",applyIds)).intValue()==applyIds.size();
	}

	@Override
	public void upgradeServiceApplyInfos() {
		// Parameterless statements; all selection logic lives in the mapper.
		session.insert("ResourceApplyInfo.upgradeServiceApplyInfos");
	}

	@Override
	public void upgradeUpdateTime() {
		session.update("ResourceApplyInfo.upgradeUpdateTime");
		
	}

	@Override
	public boolean areResourceOwnerOfApplyInfoInThoseUsers(ResourceType resourceType,
			List<Integer> applyIds, List<String> userNames) {
		// resourceType is not checked and may go to the statement as null. True when one row
		// matches per apply id.
		if(CollectionUtils.isEmpty(applyIds)||CollectionUtils.isEmpty(userNames)) {
			return false;
		}
		Map map=new HashMap();
		map.put("applyIds", applyIds);
		map.put("userNames", userNames);
		map.put(resourceTypeKey, resourceType);
		List<Object> match=session.selectList("ResourceApplyInfo.areResourceOwnerOfApplyInfoInThoseUsers", map);
		return match.size()==applyIds.size();
	}
	
	@Override
	public List<KeyResourceQuotaApplyInfo> selectKeyMaxCountApplyInfosList(KeyResourceSearchParameter parameter) {
		return session.selectList("ResourceApplyInfo.selectKeyMaxCountApplyInfos", parameter);
	}

	@Override
	public Integer selectKeyMaxCountApplyInfosCount(KeyResourceSearchParameter parameter) {
		return session.selectOne("ResourceApplyInfo.selectKeyMaxCountApplyInfosCount", parameter);
	}

	@Override
	@Transactional
	public void insertMaxCountApplyInfoByKeycodeId(MaxCountApplyInfo applyInfo) {
		// Expects id to hold the base apply id. It is copied to applyId for the insert and
		// restored afterwards, as in insertMaxCountApplyInfo.
		applyInfo.applyId = applyInfo.id;
		session.insert("ResourceApplyInfo.insertMaxCountApplyInfoByKeycodeId", applyInfo);
		applyInfo.id = applyInfo.applyId;
	}

	@Override
	public void refreshKeyMaxCountApplyInfo(int keyId) {
		// Rebuilds the child rows for a key: it loads the current max-count info by key id,
		// deletes the existing rows for its applyId, and reinserts from the loaded object. A
		// missing key does nothing.
		MaxCountApplyInfo maxCountInfo = session.selectOne("ResourceApplyInfo.selectKeyMaxCountInfoByKeyId",keyId);
		if (maxCountInfo == null) {
			return;
		}
		session.delete("ResourceApplyInfo.deleteKeyMaxCountApplyInfosByApplyId", maxCountInfo.applyId);
		session.insert("ResourceApplyInfo.insertMaxCountApplyInfoByKeycodeId", maxCountInfo);
	}
	
	@Override
	@Transactional
	public Integer insertMaxCountApplyInfoWithQuotas(KeyMaxCountApplyInfoWithQuotas applyInfo) {
		if (applyInfo == null) {
			return null;
		}
		// The base insert must run first, because its id becomes applyId for the quota rows.
		session.insert("ResourceApplyInfo.insertApplyInfo", applyInfo);
		Map<String, Object> map = Maps.newHashMap();
		map.put("applyId", applyInfo.id);
		map.put("quotas", applyInfo.quotas);
		session.insert("ResourceApplyInfo.insertMaxCoutApplyInfo", map);
		return applyInfo.id;
	}
	
	@Override
	public List<Map<String, Object>> selectApplyInfosForOutput(ResourceApplySearchParameter param) {
		// Returns rows as column maps. A null parameter or empty resourceTypes gives an empty list
		// without a query.
		if(param==null||param.resourceTypes.isEmpty()) {
			return new ArrayList<>();
		}
		return session.selectList("ResourceApplyInfo.selectApplyInfosForOutput", param);
	}
	
	@Override
	public boolean updateApplyInfoPermission(ResourceApplyInfo info) {
		// Requires applicant, resourceType and resourceId, because they are what the update works
		// from; true when at least one row changed.
		if (info == null || StringUtils.isEmpty(info.applicant) || info.resourceType == null
				|| info.resourceId == null) {
			return false;
		}
		return session.update("ResourceApplyInfo.updateApplyInfoPermission", info) > 0;
	}

}
