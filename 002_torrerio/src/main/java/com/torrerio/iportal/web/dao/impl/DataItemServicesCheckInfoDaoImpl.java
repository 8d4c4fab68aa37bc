/*
 * Stores service check results for files, keyed by MD5, data type and service type, through the
 * DataItemServicesCheckInfo mapper. The upsert looks the full key up first and then chooses an
 * update or an insert. The read and delete methods filter by MD5 and data type only, so they cover
 * every service type recorded for that file.
 */
package com.torrerio.iportal.web.dao.impl;

import com.google.common.collect.Maps;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataItemServiceCheckInfo;
import com.torrerio.iportal.web.dao.DataItemServicesCheckInfoDao;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("dataItemServicesCheckInfoDao")
public class DataItemServicesCheckInfoDaoImpl implements DataItemServicesCheckInfoDao {

	@Autowired
	public SqlSession session;

	/**
	 * These constants hold the same strings that the upsert and read methods write as literals, so
	 * all three methods fill their maps with identical keys.
	 */
	private static final String md5Key = "MD5";
	private static final String dataTypeKey = "dataType";
	private static final String serviceTypeKey = "serviceType";

	public DataItemServicesCheckInfoDaoImpl() {

	}

	@Override
	public boolean insertDataItemServiceCheckInfoOnDuplicateUpdate(DataItemServiceCheckInfo dataItemServiceCheckInfo) {
		// A null record, or one without a service type, returns false without a query. MD5 and
		// dataType are not checked and may still be null.
		if (dataItemServiceCheckInfo == null || dataItemServiceCheckInfo.serviceType == null) {
			return false;
		}
		int result = 0;
		Map<String, Object> params = Maps.newHashMap();
		params.put("MD5", dataItemServiceCheckInfo.MD5);
		params.put("dataType", dataItemServiceCheckInfo.dataType);
		params.put("serviceType", dataItemServiceCheckInfo.serviceType);
		DataItemServiceCheckInfo checkInfo = session.selectOne("DataItemServicesCheckInfo.getDataItemServiceCheckInfo", params);
		// If a row exists for the key, the whole object is sent to the update, otherwise it is
		// inserted. Either way, success means at least one affected row.
		if (checkInfo != null) {
			result = session.update("DataItemServicesCheckInfo.updateDataItemServiceCheckInfo", dataItemServiceCheckInfo);
		} else {
			result = session.insert("DataItemServicesCheckInfo.insertDataItemServiceCheckInfo", dataItemServiceCheckInfo);
		}
		return result > 0;
	}

	@Override
	public List<DataItemServiceCheckInfo> getDataItemServiceCheckInfos(String md5, DataItem.DataItemType dataItemType) {
		Map<String, Object> params = Maps.newHashMap();
		params.put("MD5", md5);
		params.put("dataType", dataItemType);
		return session.selectList("DataItemServicesCheckInfo.getDataItemServiceCheckInfos", params);
	}

	@Override
	public boolean deleteDataItemServicesCheckInfos(String md5, DataItem.DataItemType dataType) {
		Map<String, Object> params = Maps.newHashMap();
		params.put(md5Key, md5);
		params.put(dataTypeKey, dataType);
		int result = session.delete("DataItemServicesCheckInfo.deleteDataItemServicesCheckInfos", params);
		return result > 0;
	}
}
