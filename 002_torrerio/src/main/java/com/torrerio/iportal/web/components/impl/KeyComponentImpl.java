/*
 * Manages API keys: creates them with a unique random key string, updates and deletes them under
 * ownership and admin checks, and returns paged lists with tags, service quotas and visit counts
 * filled in. Tags are stored per key id under TagType.KEY. Any delete, update or regeneration of a
 * key also evicts its cached entry in ProxyCacheComponentWrapper. Visit counts that are stored as
 * zero or null are backfilled from hourly access summaries taken from ResourceESMessenger.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.search.ResourceESMessenger;
import com.torrerio.iportal.web.cache.component.impl.ProxyCacheComponentWrapper;
import com.torrerio.iportal.web.commontypes.KeyInfo;
import com.torrerio.iportal.web.commontypes.KeyInfoWithResources;
import com.torrerio.iportal.web.commontypes.KeyResourceQuotaInfo;
import com.torrerio.iportal.web.commontypes.KeyResourceSearchParameter;
import com.torrerio.iportal.web.commontypes.KeyResourceTypeEnum;
import com.torrerio.iportal.web.commontypes.KeySearchParameter;
import com.torrerio.iportal.web.commontypes.ResourceAccessCountPerHour;
import com.torrerio.iportal.web.commontypes.TagType;
import com.torrerio.iportal.web.components.KeyComponent;
import com.torrerio.iportal.web.dao.KeyDao;
import com.torrerio.iportal.web.dao.KeycodeResourceDao;
import com.torrerio.iportal.web.dao.TagDao;
import com.torrerio.iportal.web.utils.KeyUtil;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("keyComponent")
public class KeyComponentImpl implements KeyComponent{
	@Autowired
	private KeyDao keyDao;
	@Autowired
	private ProxyCacheComponentWrapper proxyCacheComponentWrapper;
	@Autowired
	private TagDao tagDao;
	@Autowired
	private KeycodeResourceDao keycodeResourceDao;


	/**
	 * Lets KeyDao be supplied directly; tagDao and keycodeResourceDao can then be set through
	 * their setters.
	 */
	public KeyComponentImpl(KeyDao keyDao) {
		this.keyDao = keyDao;
	}

	public KeyComponentImpl() {
	}
	
	public void setTagDao(TagDao tagDao) {
		this.tagDao = tagDao;
	}

	public void setKeycodeResourceDao(KeycodeResourceDao keycodeResourceDao) {
		this.keycodeResourceDao = keycodeResourceDao;
	}

	@Override
	@Transactional
	public boolean addKeyInfo(KeyInfo keyInfo) {
		// If any required field is null, the method returns false before a key string is
		// generated.
		if (null == keyInfo || keyInfo.limitation == null || keyInfo.clientType == null || keyInfo.userName == null || keyInfo.name == null) {
			return false;
		}
		// The key string is assigned before the insert, so the stored row carries it.
		keyInfo.key = generateUniqueKey();
		boolean result = keyDao.insertKeyInfo(keyInfo);
		if(!CollectionUtils.isEmpty(keyInfo.tags)){
			// When tags are present, the returned value is the tag insert's result, which replaces
			// the key insert's result.
			result = tagDao.insertTags(keyInfo.userName, keyInfo.tags, TagType.KEY, keyInfo.id);
		}
		return result;
	}

	/**
	 * Draws random keys until the DAO finds no key info for the candidate, at the cost of one
	 * lookup per attempt.
	 */
	private String generateUniqueKey() {
		String temp;
		do {
			temp = KeyUtil.generatedRandomKey();
		} while (null != keyDao.selectKeyInfoByKey(temp));
		return temp;
	}

	@Override
	@Transactional
	public boolean deleteKeys(List<Integer> ids, User currentUser) {
		// 1 个数是否大于0 2 当前用户是否为用户还是管理员
		if (CollectionUtils.isEmpty(ids) || currentUser == null) {
			return false;
		}
		int successCount = 0;
		// 不是管理员且不是key的拥有者时，跳过该key
		for (int id : ids) {
			KeyInfo keyInfo = keyDao.selectKeyInfoById(id);
			// A missing id, or a system-default key with a non-admin caller, returns false at once
			// and the remaining ids are not processed.
			if(null == keyInfo){
				return false;
			}
			if (keyInfo.keyType == KeyInfo.KeyType.SYSTEM_DEFAULT && !currentUser.isRole("ADMIN")) {
				return false;
			}
			// Keys owned by someone else are skipped for non-admins, with a case-insensitive owner
			// match; the skip lowers successCount, so the result becomes false.
			if (StringUtils.equalsIgnoreCase(currentUser.name, keyInfo.userName) || currentUser.isRole("ADMIN")) {
				// The tags are removed before the key row itself.
				tagDao.deleteTags(TagType.KEY, Arrays.asList(keyInfo.id));
				if (keyDao.deleteKey(id)) {
					successCount++;
					// The cache entry is evicted only when the row delete succeeded, using the
					// owner and key read beforehand.
					proxyCacheComponentWrapper.deleteKeyInfo(keyInfo.userName, keyInfo.key);
				}
			}
		}

		// Example: 3 ids with 2 deleted gives 2 != 3, so false is returned.
		return successCount == ids.size();
	}

	@Override
	public int getUserKeyCount(String userName) {
		return keyDao.selectUserKeyCount(userName);
	}

	@Override
	@Transactional
	public boolean updateKeyInfo(KeyInfo keyInfo) {
		if(null == keyInfo){
			return false;
		}

		KeyInfo oldKeyInfo = keyDao.selectKeyInfoById(keyInfo.id);
		// The owner match is case-insensitive, and an update cannot move a key to another user.
		if(oldKeyInfo == null || !oldKeyInfo.userName.equalsIgnoreCase(keyInfo.userName)){
			return false;
		}
		
		// The stored key string is kept; any key in the caller's object is ignored.
		keyInfo.key = oldKeyInfo.key;

		//更新标签
		tagDao.deleteTags(TagType.KEY, Arrays.asList(keyInfo.id));
		if(CollectionUtils.isNotEmpty(keyInfo.tags)){
			tagDao.insertTags(keyInfo.userName, keyInfo.tags, TagType.KEY, keyInfo.id);
		}

		// The cached entry is evicted under the preserved key before the row is updated.
		proxyCacheComponentWrapper.deleteKeyInfos(keyInfo.key);
		return keyDao.updateKeyInfo(keyInfo);
	}
	
	@Override
	public boolean getAndUpdateKeyVisitCount(KeyInfo keyInfo) {
		if(null == keyInfo){
			return false;
		}

		KeyInfo oldKeyInfo = keyDao.selectKeyInfoById(keyInfo.id);
		// Backfill runs only when the stored count is 0. The map holds only the one requested id,
		// so a non-empty map always has an entry for it.
		if(oldKeyInfo != null && (oldKeyInfo.visitCount == 0)){
			List<Integer> keyIds = new ArrayList<Integer>();
			keyIds.add(keyInfo.id);
			Map<Integer,Long> visitCountList = getVisitCountsByKeyIds(keyIds);
			if(visitCountList.size() > 0){
				keyInfo.visitCount = visitCountList.get(keyInfo.id).longValue();
			}
		}
		return keyDao.updateKeyInfo(keyInfo);
	}

	@Override
	public KeyInfo getKeyInfoByKey(String key) {
		return keyDao.selectKeyInfoByKey(key);
	}

	@Override
	public Page<KeyInfo> getKeyInfosPage(KeySearchParameter searchParam) {

		Page<KeyInfo> page = new Page<>();
		List<KeyInfo> keyInfoList = keyDao.selectKeyInfosBySearchParam(searchParam);
		page.total = keyDao.selectKeysCount(searchParam);
		//填充标签和资源信息
		if(CollectionUtils.isNotEmpty(keyInfoList)){
			for(KeyInfo keyInfo : keyInfoList){
				//init tags
				keyInfo.tags = tagDao.selectTags(TagType.KEY, keyInfo.id);
				//get serviceIds and total maxCount
				KeyResourceSearchParameter keyParam = new KeyResourceSearchParameter();
				keyParam.keycodeId = keyInfo.id;
				keyParam.pageSize = -1;
				keyParam.resourceType = KeyResourceTypeEnum.SERVICE;
				List<KeyResourceQuotaInfo> keyQuotas = keycodeResourceDao.selectKeyResourceQuotas(keyParam);
				// Keys without service quotas skip the aggregation and keep the fields as the
				// query returned them.
				if(CollectionUtils.isEmpty(keyQuotas)){
					continue;
				}
				keyInfo.serviceIds = "";
				keyInfo.maxCount = 0;
				keyInfo.usedCount = 0;
				// maxCountType is taken from the first quota alone.
				keyInfo.maxCountType = keyQuotas.get(0).maxCountType;
				for(KeyResourceQuotaInfo keyQuota : keyQuotas){
					// 资源Id串
					keyInfo.serviceIds += keyQuota.resourceId + ",";
					// 其他属性
					keyInfo.maxCount += keyQuota.maxCount==null?0:keyQuota.maxCount;
					keyInfo.usedCount += keyQuota.usedCount==null?0:keyQuota.usedCount;
				}
				// Drops the trailing comma; ids 3 and 7 build "3,7," and end up as "3,7". The list
				// is non-empty here, so the string is never empty.
				keyInfo.serviceIds = keyInfo.serviceIds.substring(0, keyInfo.serviceIds.length() - 1);
			}
		}
		page.content = keyInfoList;
		page.currentPage = searchParam.currentPage;
		page.pageSize = searchParam.pageSize;
		// The page count is computed after total and pageSize are set.
		page.calculateTotalPage();
		
		return page;
		
	}
	
	@Override
	public Page<KeyInfoWithResources> getKeyInfosWithResourcesPage(KeySearchParameter searchParam) {
        Page<KeyInfoWithResources> page = new Page<>();
        List<KeyInfoWithResources> infos = keyDao.selectKeyInfosWithResources(searchParam);
        page.total = keyDao.selectKeysCount(searchParam);
        page.content = infos;
        page.currentPage = searchParam.currentPage;
        page.pageSize = searchParam.pageSize;
        page.calculateTotalPage();
        return page;
    }

	@Override
	public boolean refreshKey(int id, User user) {
		KeyInfo keyInfo = keyDao.selectKeyInfoById(id);
		// Unlike updateKeyInfo, the owner check here is case-sensitive.
		if(keyInfo != null && keyInfo.userName.equals(user.name)){
			// The cache is evicted under the old key before a new one replaces it.
			proxyCacheComponentWrapper.deleteKeyInfos(keyInfo.key);
			keyInfo.key = generateUniqueKey();
			return keyDao.updateKeyInfo(keyInfo);
		}else{
			return false;
		}
	}

	@Override
	public boolean areKeysExist(List<Integer> keycodeIds) {
		return keyDao.selectKeysIsExist(keycodeIds);
	} 
	
	@Override
	public Page<KeyInfoWithResources> getKeyInfosWithVisitCountPage(KeySearchParameter searchParam) {
		Page<KeyInfoWithResources> page = new Page<>();
		Manager manager = Manager.getInstance();
		// When access statistics are enabled, the DAO supplies visit counts directly; otherwise
		// zero or null counts are backfilled below.
		if(manager.getIportalSetting()!=null && manager.getIportalSetting().serviceProxy != null && manager.getIportalSetting().serviceProxy.enableAccessStatistics){
			page.content = keyDao.selectKeyInfosWithVisitCount(searchParam);
		}else{
			page.content = keyDao.selectKeyInfosWithVisitCountDisableAccessStatistics(searchParam);
			
			// Only keys with a null or zero count need backfilling.
			List<KeyInfoWithResources> filterList = page.content.stream().filter(keyInfo -> keyInfo.visitCount == null || keyInfo.visitCount == 0).collect(Collectors.toList());
			List<Integer> keyIds = filterList.stream().map(keyInfo -> keyInfo.id).collect(Collectors.toList());
			if(CollectionUtils.isNotEmpty(keyIds)){
				Map<Integer,Long> visitCountList = getVisitCountsByKeyIds(keyIds);
				if(visitCountList.size() > 0){
					for(KeyInfoWithResources keyInfo : filterList){
						if(keyInfo.visitCount != null && keyInfo.visitCount != 0){
							continue;
						}
						Long visitCount = visitCountList.get(keyInfo.id);
						// Keys still at zero after the summary are left unchanged and not written.
						if(visitCount != null && visitCount != 0){
							keyInfo.visitCount = visitCount;
		            		// Writes the count back using a KeyInfo that carries only id and
		            		// visitCount.
		            		KeyInfo keyInfoTemp = new KeyInfo();
		            		keyInfoTemp.id = keyInfo.id;
		            		keyInfoTemp.visitCount = keyInfo.visitCount;
		                    keyDao.updateKeyInfo(keyInfoTemp);
						}
					}
				}
			}
		}
		page.currentPage = searchParam.currentPage;
        page.pageSize = searchParam.pageSize;
        // The total comes from the same count query in both branches.
        page.total = keyDao.selectKeysCount(searchParam);
        page.calculateTotalPage();
        page.setSearchParameter(searchParam);
        return page;
	}
	
	/**
	 * 根据keyId集合查询其访问量（累计）
	 * @param keyIds
	 * @return
	 */
	private Map<Integer,Long> getVisitCountsByKeyIds(List<Integer> keyIds) {
		// Summarizes every KEY access from time 0 to now, then keeps only the requested ids.
		List<ResourceAccessCountPerHour> resourceAccessCountPerHourList = ResourceESMessenger.getInstance().summarizeResVisitCountPerHour("KEY", 0L, System.currentTimeMillis(),null,null);
		
		Map<Integer,Long> visitCountList = new HashMap<Integer,Long>();
		for(ResourceAccessCountPerHour resourceAccessCountPerHour : resourceAccessCountPerHourList){
			if(!keyIds.contains(resourceAccessCountPerHour.resourceId)){
				continue;
			}
			// Sums the hourly counts per id; hours of 5 and 3 for id 4 give 8.
			Long temp = visitCountList.get(resourceAccessCountPerHour.resourceId);
			if (temp != null) {
				temp = temp + resourceAccessCountPerHour.accessCount;
				visitCountList.put(resourceAccessCountPerHour.resourceId,temp);
			} else{
				visitCountList.put(resourceAccessCountPerHour.resourceId,resourceAccessCountPerHour.accessCount);
			}
		}
		return visitCountList;
	}

	@Override
	public Page<KeyInfoWithResources> getCanManagedKeyInfos(KeySearchParameter param) {
		return keyDao.selectCanManagedKeys(param);
	}
    
	@Override
    public Integer getKeysCount(KeySearchParameter param) {
        return keyDao.selectKeysCount(param);
    }

	@Override
	public boolean isKeyOwner(List<Integer> keycodeIds, String currentUserName) {
		if(keycodeIds == null){
			return false;
		}
		for(Integer keycodeId : keycodeIds){
			// The owner match is case-insensitive; an empty id list returns true, and a null list
			// returns false.
			String keyOwner = keyDao.selcectKeyOwnerById(keycodeId);
			if(!StringUtils.equalsIgnoreCase(keyOwner, currentUserName)){
				return false;
			}
		}
		return true;
	}
	
	@Override
	public KeyInfo getKeyInfoById(Integer keyId) {
		KeyInfo keyInfo = keyDao.selectKeyInfoById(keyId);
		// Tags are loaded with a separate query and attached to the key.
		keyInfo.tags = tagDao.selectTags(TagType.KEY, keyId);
		return keyInfo;
	}
}
