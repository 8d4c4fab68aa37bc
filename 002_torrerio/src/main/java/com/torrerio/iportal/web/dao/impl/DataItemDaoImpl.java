/*
 * Stores and queries data items and their download records through named MyBatis statements of the
 * DataItem mapper. Each method turns its arguments into a parameter map or a single value, and
 * most turn the affected-row count into a boolean. Inserts run under a lock: the file name first
 * gets a numbered suffix when the same user already has a same-type item with that name, then the
 * insert is retried with fresh random ids on duplicate keys. Search methods rewrite the
 * parameter's keywords with DaoTool.buildKeyword before querying and call DaoTool.restoreKeyword
 * afterwards, so the caller's parameter object is changed while the call runs. The paged search
 * runs its list query and its count query concurrently through daoConcurrentTask.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.DataDownloadRecord;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataItemAttributes;
import com.torrerio.iportal.web.commontypes.DataItemSearchParameter;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.iportal.web.dao.DataItemDao;
import com.torrerio.iportal.web.dao.task.DaoConcurrentTask;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.DaoTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TypedResourceManager;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Repository;

@Repository("dataItemDao")
public class DataItemDaoImpl implements DataItemDao {

	private static final String userNameKey = "userName";
	/**
	 * One SecureRandom per instance, passed to DaoTool.randomId so that every insert attempt draws
	 * its id from the same source.
	 */
	private final SecureRandom random = new SecureRandom();
	/**
	 * Serializes the duplicate-name lookup, rename and insert in insertDataItem, and only within
	 * this instance.
	 */
	private Object renameLock = new Object();
	private static TypedResourceManager<IPortalResource> resourceManager = new TypedResourceManager<>(IPortalResource.class);
	private static final LocLogger logger = LogUtil.getLocLogger(DataItemDaoImpl.class, resourceManager);

	/**
	 * Shared session used by every method here except the two queries of the paged search, which
	 * go through daoConcurrentTask.
	 */
	@Autowired
	public SqlSession session;
	
	@Autowired
	public DaoConcurrentTask daoConcurrentTask;
	
	public DataItemDaoImpl() {
		
	}

	@Override
	public boolean insertDataItem(DataItem dataItem) {
		// A null item, or one without a non-blank storage id, is rejected before anything is
		// renamed or written.
		if (dataItem == null || StringUtils.isBlank(dataItem.storageId)) {
			return false;
		}
		int result = 0;
		synchronized (renameLock) {
			// The rename changes dataItem.fileName even when every insert attempt later fails.
			// renameFileName takes the same lock again, which Java allows because monitors are
			// reentrant.
			renameFileName(dataItem);
			// Only a duplicate key counts as a failed attempt; any other exception is thrown. After
			// 5 failures the method returns false.
			for (int i = 0; i < 5; i++) { // 插入失败时换一个随机 id 重试
				try {
					// Each attempt draws a new id and leaves it on dataItem, so after success the
					// caller can read the id that was actually stored.
					dataItem.id = DaoTool.randomId(random);
					result = session.insert("DataItem.insertDataItem", dataItem);
					break;
				} catch (DuplicateKeyException e) {
					// Clearing the id means that after five duplicate keys the item is left with
					// no id and result stays 0, so the method returns false.
					dataItem.id = null;
				}
			}
		}
		return result > 0;
	}
	
	
	
	@Override
	public boolean deleteDataItem(List<Integer> dataIds) {
		// A null or empty id list returns false without running the delete.
		if (CollectionUtils.isEmpty(dataIds)) {
			return false;
		}
		Map<String, Object> params = new HashMap<>();
		params.put("ids", dataIds);
		int result = session.delete("DataItem.deleteDataItems", params);
		return result > 0;
	}

	@Override
	public String getStorageIdByDataItemId(String dataItemId) {
		return (String)session.selectOne("DataItem.getStorageIdByDataItemId", dataItemId);
	}
	
	@Override
	public boolean increamentDataSize(Integer dataId, long size) {
		Map<String, Object> params = new HashMap<>();
		params.put("id", dataId);
		params.put("size", size);
		int ret = session.update("DataItem.increamentDataSize", params);
		return ret > 0;
	}

	@Override
	public boolean setDataSize(Integer dataId, long size) {
		Map<String, Object> params = new HashMap<>();
		params.put("id", dataId);
		params.put("size", size);
		int ret = session.update("DataItem.setDataSize", params);
		return ret > 0;
	}

	@Override
	public boolean updateServiceStatus(Integer dataId, DataItem.ServiceStatus serviceStatus) {
		Map<String, Object> params = new HashMap<>();
		params.put("id", dataId);
		params.put("serviceStatus", serviceStatus);
		int ret = session.update("DataItem.updateServiceStatus", params);
		return ret > 0;
	}

	@Override
	public boolean updateDataItem(DataItem dataItem) {
		int ret = session.insert("DataItem.updateDataItem", dataItem);
		return ret > 0 ? true : false;
	}

	@Override
	public long getUserCurrentCapacity(String userName) {
		// A null result, meaning no row, is reported as 0. A non-null result must be a Long for
		// the cast to succeed.
		Object result = session.selectOne("DataItem.getUserCurrentCapacity", userName);
		if (result != null) {
			return (long) result;
		}
		return 0;
	}

	@Override
	public boolean isAuthorByDataItemId(User user, List<Integer> dataIds) {
		// A null user or an empty id list returns false without a query.
		if (user == null || CollectionUtils.isEmpty(dataIds)) {
			return false;
		}
		Map<String, Object> params = new HashMap<>();
		params.put("dataIds", dataIds);
		params.put(userNameKey, user.name);
		int count = session.selectOne("DataItem.isAuthorByDataItemId", params);
		// True only when the number of matching rows equals the number of ids. For example, three
		// ids of which two belong to the user give 2 against 3, so the result is false.
		return count == dataIds.size();
	}

	@Override
	public String selectCreatorByDataItemId(Integer dataItemId) {
		if (dataItemId != null) {
			return (String) session.selectOne("DataItem.selectCreatorByDataItemId", dataItemId);
		}
		return null;
	}

	@Override
	public Page<DataItem> selectDataItems(DataItemSearchParameter dataItemSearchParameter) {
		// Both background queries read this same parameter object, so the keywords are restored
		// only after both futures have been awaited.
		DaoTool.buildKeyword(dataItemSearchParameter.keywords);
		List<DataItem> pageDatas = new ArrayList<>();
		Integer count = 0;
		// Both queries are submitted before either is awaited, so they may run at the same time. A
		// null future leaves the empty list or zero count in place.
		Future<List> futureDatas = daoConcurrentTask.selectList("DataItem.selectDataItems", dataItemSearchParameter);
		Future<Integer> futureCount = daoConcurrentTask.selectOne("DataItem.selectDataItemCounts", dataItemSearchParameter);
		try {
			if (futureDatas != null) {
				pageDatas = futureDatas.get();
			}
			if (futureCount != null) {
				count = futureCount.get();
			}
		} catch (Exception ex) {
			// A failure while waiting, including interruption, is logged at debug level and
			// swallowed. The page then holds whatever was read before the failure: if the list
			// query failed, the count is never read and the page comes back empty with total 0.
			logger.debug("DataItemDaoImpl selectDataItems error:", ex);
		}
		Page<DataItem> page = new Page<>();
		page.content = pageDatas;
		page.currentPage = dataItemSearchParameter.currentPage;
		page.pageSize = dataItemSearchParameter.pageSize;
		page.total = count;
		// Page derives the number of pages from total and pageSize set just above.
		page.calculateTotalPage();
		DaoTool.restoreKeyword(dataItemSearchParameter.keywords);
		return page;
	}

	@Override
	public Integer selectDataCountBySearchParameter(DataItemSearchParameter dataItemSearchParameter) {
		// Same keyword rewrite as the paged search, but the count runs synchronously on the shared
		// session.
		DaoTool.buildKeyword(dataItemSearchParameter.keywords);
		Integer count = session.selectOne("DataItem.selectDataItemCounts",dataItemSearchParameter);
		DaoTool.restoreKeyword(dataItemSearchParameter.keywords);
		return count;
	}

	@Override
	public List<Integer> selectDataIdsBySearchParameter(DataItemSearchParameter dataItemSearchParameter) {
		DaoTool.buildKeyword(dataItemSearchParameter.keywords);
		List<Integer> ids = session.selectList("DataItem.selectDataItemIds",dataItemSearchParameter);
		DaoTool.restoreKeyword(dataItemSearchParameter.keywords);
		return ids;
	}


	@Override
	public DataItem getDataItemByDataID(Integer id) {
		return (DataItem)session.selectOne("DataItem.getDataItemByDataId", id);
	}

	@Override
	public boolean verifyDataIsExist(Integer[] ids) {
		Map<String, Object> params = new HashMap<>();
		params.put("ids", ids);
		Integer dataCount = session.selectOne("DataItem.getDatacountByDataIds", params);
		// True only when every id matched a row. For example, [1, 2, 5] with only two stored rows
		// gives 2 against 3, so the result is false.
		return dataCount.equals(ids.length);
	}

	@Override
	public boolean updateCoordType(Integer dataId, DataItem.DataCoordType coordType) {
		Map<String, Object> params = new HashMap<>();
		params.put("id", dataId);
		params.put("coordType", coordType);
		int ret = session.update("DataItem.updateCoordType", params);
		return ret > 0;
	}

	@Override
	public boolean updateStatus(Integer dataId, StoredItemInfo.Status status) {
		Map<String, Object> params = new HashMap<>();
		params.put("id", dataId);
		params.put("status", status);
		int result = session.update("DataItem.updateStatus", params);
		return result > 0;
	}

	@Override
	public boolean addMD5(Integer dataId, String md5) {
		Map<String, Object> params = new HashMap<>();
		params.put("id", dataId);
		params.put("md5", md5);
		int result = session.update("DataItem.addMD5", params);
		return result > 0;
	}


	@Override
	public DataItem getDataItemByServiceId(String serviceId) {
		return (DataItem)session.selectOne("DataItem.getDataItemByServiceId", serviceId);
	}

	@Override
	public List<DataItem> getDataItemByMD5(String[] md5s) {
		// A null or empty array returns a new empty list without a query.
		return ArrayUtils.isNotEmpty(md5s) ? session.selectList("DataItem.getDataItemByMD5", md5s) : new ArrayList<DataItem>(); 
	}

	@Override
	public Page<DataItem> selectCanManagedDataItems(DataItemSearchParameter dataItemSearchParameter) {
		Page<DataItem> page=new Page<DataItem>(); 
		// The keywords stay rewritten across both the list and the count query, so the two see the
		// same search terms, and they are restored only after the count.
		DaoTool.buildKeyword(dataItemSearchParameter.keywords);
		page.content=session.selectList("DataItem.selectCanManagedDataItems",dataItemSearchParameter);
		page.currentPage=dataItemSearchParameter.currentPage;
		page.pageSize=dataItemSearchParameter.pageSize;
		page.total=(Integer)session.selectOne("DataItem.selectCanManagedDataItemsCount",dataItemSearchParameter);
		page.calculateTotalPage();
		DaoTool.restoreKeyword(dataItemSearchParameter.keywords);
		return page;
	}

	@Override
	public boolean areDataItemsCreatedByThoseUsers(List<Integer> dataIds, List<String> owners) {
		// An empty id list or owner list returns false without a query.
		if (CollectionUtils.isEmpty(dataIds) || CollectionUtils.isEmpty(owners)) {
			return false;
		}
		Map<String, Object> params = new HashMap<>();
		params.put("ids", dataIds);
		params.put("userNames", owners);
		List<DataItem> dataItems = session.selectList("DataItem.areDataItemsCreatedByThoseUsers", params);
		// True only when the number of returned items equals the number of ids. For example, ids
		// [4, 7] with only item 4 owned by one of the listed users gives 1 against 2, so the
		// result is false.
		return dataItems.size() == dataIds.size();
	}

	@Override
	public Integer selectDataItemsCount(Long startTime, Long endTime) {
		Map<String, Object> params = new HashMap<>();
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		return (Integer) session.selectOne("DataItem.selectDataItemsCount_stats", params);
	}

	@Override
	public Long selectFirstCreateTime() {
		return (Long) session.selectOne("DataItem.selectFirstCreateTime");
	}
	
	@Override
	public boolean insertDownloadRecord(DataDownloadRecord downloadRecord) {
		// A record without a data id is rejected before the insert.
		if (downloadRecord == null || downloadRecord.dataId == null) {
			return false;
		}
		int result = session.insert("DataItem.insertDownloadRecord", downloadRecord);
		return result > 0;
	}

	@Override
	public boolean updateStorageId(Integer dataId, String storageId) {
		// A null id or an empty storage id returns false. Only exactly one updated row counts as
		// success, so zero rows and several rows both give false.
		if (dataId == null || StringUtils.isEmpty(storageId)) {
			return false;
		}
		Map<String, Object> params = new HashMap<>();
		params.put("dataId", dataId);
		params.put("storageId", storageId);
		int result = session.update("DataItem.updateStorageId", params);
		return result == 1;
	}

	@Override
	public void upgradeCreateTime() {
		session.update("DataItem.upgradeCreateTime");
	}

	@Override
	public List<DataItem> selectSameFileInfosByBaseNameWithBracket(String baseName, DataItem.DataItemType type, String userName) {
		Map<String, Object> params = new HashMap<>();
		params.put("fileName", baseName);
		params.put("type", type);
		params.put("userName", userName);
		return session.selectList("DataItem.selectSameFileInfosByBaseNameWithBracket", params);
	}

	@Override
	public List<DataItem> selectSameFileInfosByFullName(String fileName, DataItem.DataItemType type, String userName) {
		Map<String, Object> params = new HashMap<>();
		params.put("fileName", fileName);
		params.put("type", type);
		params.put("userName", userName);
		return session.selectList("DataItem.selectSameFileInfosByFullName", params);
	}

	@Override
	public boolean updataDateItemAttributes(DataItemAttributes dataItemAttributes) {
		int result = session.update("DataItem.updateDataItemAttributes", dataItemAttributes);
		return result > 0;
	}

	@Override
	public Long selectFirstDownloadTime() {
		return (Long) session.selectOne("DataItem.selectFirstDownloadTime");
	}

	@Override
	public boolean deleteAllDownloadRecords() {
		// Returns true whatever number of rows was deleted, zero included. Database errors surface
		// as exceptions instead.
		session.delete("DataItem.deleteAllDownloadRecords");
		return true;
	}

	@Override
	public List<DataItem> selectDataItemsByIds(List<Integer> dataIds) {
		// A null or empty id list, and a null query result, both give a new empty list, so callers
		// never receive null.
		if (CollectionUtils.isEmpty(dataIds)) {
			return new ArrayList<DataItem>();
		}
		List<DataItem> dataItems = session.selectList("DataItem.getDataItemByDataIds", dataIds);
		return dataItems == null ? new ArrayList<DataItem>() : dataItems;
	}

	@Override
	public boolean updateLastPushedNodeId(Integer dataId, String lastPushedNodeId) {
		if (dataId == null) {
			return false;
		}
		// A null lastPushedNodeId is passed to the statement as given. Only a null dataId is
		// rejected.
		Map<String, Object> params = new HashMap<>(2);
		params.put("dataId", dataId);
		params.put("lastPushedNodeId", lastPushedNodeId);
		return session.update("DataItem.updateLastPushedNodeId", params) > 0;
	}

	@Override
	public boolean updateDataItemParams(DataItem dataItem) {
		return session.update("DataItem.updateDataItemParams", dataItem) > 0;
	}

	/**
	 * 同一用户同类型下出现重名文件时，为文件名加上序号。
	 * @param dataItem 待插入的数据项
	 */
	protected void renameFileName(DataItem dataItem) {
		// FilenameUtils splits at the last dot, so "a.tar.gz" gives base "a.tar" and extension
		// "gz", and the rebuilt name stays "a.tar.gz" when no suffix is added.
		String baseName = FilenameUtils.getBaseName(dataItem.fileName);
		String extension = FilenameUtils.getExtension(dataItem.fileName);
		
		synchronized (renameLock) {
			int fullNameCount = this.selectSameFileInfosByFullName(dataItem.fileName, dataItem.type, dataItem.userName).size();
			int index = 0;
			// Worked example: the user already has "map.shp", so fullNameCount is 1. If the
			// bracket query then returns 2 items, index becomes 2 + 1 = 3 and the name becomes
			// "map(3).shp". With no full-name match, index stays 0 and no suffix is added.
			if (fullNameCount > 0) {
				// 如果全文名出现重复，那么我们的序号从去掉扩展名的基本名开始
				index = this.selectSameFileInfosByBaseNameWithBracket(baseName, dataItem.type, dataItem.userName).size();
				index += fullNameCount;
			}

			String result = baseName;
			if (index != 0) {
				result += "(" + index + ")";
			}
			// A blank extension adds no dot, so "readme" stays "readme", while a name ending in a
			// dot, such as "notes.", comes out as "notes".
			if (StringUtils.isNotBlank(extension)) {
				result += "." + extension;
			}
			dataItem.fileName = result;
		}
		
	}
}
