/*
 * Reads and updates the records that tie published services to data items, through named
 * statements of the DataItemService mapper. Each method either passes one value straight to a
 * statement or builds a small parameter map whose keys must match that statement's placeholders.
 * Most methods reject a null or blank key up front, returning false, null or an empty list without
 * touching the database. Write methods report success when at least one row was affected, and the
 * two single-record lookups return a record only when exactly one row matches.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataServiceInfo;
import com.torrerio.iportal.web.dao.DataItemServiceDao;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("dataItemServiceDao")
public class DataItemServiceDaoImpl implements DataItemServiceDao {

	/**
	 * This map key is spelled "serviceID", while updateServiceIdAndStatus and updateServiceSetting
	 * use "serviceId". Each spelling must stay as its own statement expects.
	 */
	private static final String serviceIdKey = "serviceID";
	@Autowired
	public SqlSession session;
	private static final String dataIdKey = "dataId";

	public DataItemServiceDaoImpl() {

	}

	@Override
	public List<DataServiceInfo> getDataServiceInfosByDataId(Integer dataId) {
		if (null == dataId) {
			// Collections.emptyList is immutable, so callers cannot add to the list returned for a
			// null id.
			return Collections.emptyList();
		}
		return session.selectList("DataItemService.getDataServiceInfos", dataId);
	}

	@Override
	public boolean addService(DataServiceInfo dataServiceInfo) {
		if (dataServiceInfo == null) {
			return false;
		}
		int result = session.insert("DataItemService.insertDataService", dataServiceInfo);
		return result > 0;
	}

	@Override
	public boolean updateServiceStatusByServiceID(String serviceId, DataItem.ServiceStatus serviceStatus) {
		if (StringUtils.isBlank(serviceId)) {
			return false;
		}
		Map<String, Object> params = new HashMap<>();
		params.put(serviceIdKey, serviceId);
		// The status is sent in its string form, so serviceStatus must be non-null for the
		// toString call.
		params.put("serviceStatus", serviceStatus.toString());
		int result = session.update("DataItemService.updateDataItemServiceStatus", params);
		return result > 0;
	}

	@Override
	public List<String> getServiceIDsBydataId(Integer dataId) {
		if (null == dataId) {
			return Collections.emptyList();
		}
		return session.selectList("DataItemService.getServiceIDsBydataId", dataId);
	}

	@Override
	public boolean deleteServiceByServiceID(String serviceId) {
		if (StringUtils.isBlank(serviceId)) {
			return false;
		}
		int result = session.delete("DataItemService.deleteDataItemService", serviceId);
		return result > 0 ? true : false;
	}

	@Override
	public List<String> getDataItemServiceIDs() {
		return session.selectList("DataItemService.getDataItemServiceIDs");
	}

	@Override
	public DataServiceInfo getDataServiceInfoByServiceId(String serviceID) {
		if (StringUtils.isBlank(serviceID)) {
			return null;
		}
		List<DataServiceInfo> dataServiceInfos = session.selectList("DataItemService.getDataItemServiceByServiceId",
				serviceID);
		// Zero matches and several matches both give null, so a caller cannot tell a missing
		// service from an ambiguous one.
		if (dataServiceInfos.size() == 1) {
			return dataServiceInfos.get(0);
		} else {
			return null;
		}

	}

	@Override
	public boolean updateAccessCountByServiceId(String serviceID, long serviceAccessCount) {
		if (StringUtils.isBlank(serviceID)) {
			return false;
		}
		Map<String, Object> params = new HashMap<>();
		params.put(serviceIdKey, serviceID);
		params.put("accessCount", serviceAccessCount);
		int result = session.update("DataItemService.updateAccessCount", params);
		return result > 0;
	}

	@Override
	public boolean updatServiceNameByServiceId(String serviceID, String updatedName) {
		if (StringUtils.isBlank(serviceID)) {
			return false;
		}
		Map<String, Object> params = new HashMap<>();
		params.put(serviceIdKey, serviceID);
		params.put("serviceName", updatedName);
		int result = session.update("DataItemService.updateServiceName", params);
		return result > 0;
	}

	@Override
	public List<DataServiceInfo> getDataServiceInfosByServiceNode(String nodeId) {
		if (StringUtils.isBlank(nodeId)) {
			return Collections.emptyList();
		}
		return session.selectList("DataItemService.getDataServiceInfosByServiceNode", nodeId);
	}

	@Override
	public boolean updateEditableByServiceId(String serviceID, boolean isEditable) {
		if (StringUtils.isBlank(serviceID)) {
			return false;
		}
		Map<String, Object> params = new HashMap<>();
		params.put(serviceIdKey, serviceID);
		params.put("editable", isEditable);
		int result = session.update("DataItemService.updateServiceEditable", params);
		return result > 0;
	}

	@Override
	public boolean updateEditableForDataServices(boolean isEditable) {
		// Only the flag is passed, with no id, so the update is not narrowed to any one service
		// here.
		int result = session.update("DataItemService.updateEditableForDataServices", isEditable);
		return result > 0;
	}

	@Override
	public boolean updateServiceIdAndStatus(Integer dataId, String serviceType, String serviceId, DataItem.ServiceStatus serviceStatus) {

		// serviceStatus must be non-null because of the toString call below. The other three
		// arguments go to the statement as given.
		Map<String, Object> params = new HashMap<>();
		params.put(dataIdKey, dataId);
		params.put("serviceType", serviceType);
		params.put("serviceId", serviceId);
		params.put("serviceStatus", serviceStatus.toString());
		int result = session.update("DataItemService.updateServiceIdAndStatus", params);
		return result > 0;
	}

	@Override
	public DataServiceInfo getDataItemServiceByServiceTypeAndDataId(String serviceType, String dataItemId) {
		if (StringUtils.isBlank(serviceType) || StringUtils.isBlank(dataItemId)) {
			return null;
		}
		Map<String, Object> params = new HashMap<>();
		params.put("serviceType", serviceType);
		// Here the data id arrives as a String and is stored under the same dataIdKey that
		// updateServiceIdAndStatus fills with an Integer.
		params.put(dataIdKey, dataItemId);
		List<DataServiceInfo> dataServiceInfos = session.selectList("DataItemService.getDataItemServiceByServiceTypeAndDataId", params);
		if (dataServiceInfos.size() == 1) {
			return dataServiceInfos.get(0);
		} else {
			return null;
		}
	}

	@Override
	public boolean updateServiceSetting(Integer dataId, String serviceId, String serviceSetting) {
		// A null data id or a blank service id returns false. A null serviceSetting is passed
		// through.
		if (dataId == null || StringUtils.isBlank(serviceId)) {
			return false;
		}
		Map<String, Object> params = new HashMap<>(3);
		params.put("dataId", dataId);
		params.put("serviceId", serviceId);
		params.put("serviceSetting", serviceSetting);
		int result = session.update("DataItemService.updateServiceSetting", params);
		return result > 0;
	}

}
