/*
 * Persists and queries proxy-service access records through named MyBatis statements in the
 * "ProxyServiceAccessRecord" namespace on an injected SqlSession. Single records and statistic
 * searches are flattened into maps of their public fields before reaching the mapper, while the
 * batch insert wraps its collection under a "records" key. The two paged queries run a list
 * statement and a matching count statement with the same parameter, then fill a Page and derive
 * its page count; an end time before the start time skips the database. The visit count reuses
 * selectCountInfos with a search built from the visit parameters.
 */
package com.torrerio.iportal.web.dao.impl;

import com.google.common.collect.Maps;
import com.torrerio.iportal.web.commontypes.ProxyServiceAccessRecord;
import com.torrerio.iportal.web.commontypes.ResAccessRecord;
import com.torrerio.iportal.web.commontypes.ResVisitCountParameter;
import com.torrerio.iportal.web.commontypes.ResVisitDetailParameter;
import com.torrerio.iportal.web.commontypes.ResVisitorInfo;
import com.torrerio.iportal.web.commontypes.ResVisitorParameter;
import com.torrerio.iportal.web.commontypes.StatisticCountInfo;
import com.torrerio.iportal.web.commontypes.StatisticSearchParameter;
import com.torrerio.iportal.web.dao.ProxyServiceAccessRecordDao;
import com.torrerio.services.components.commontypes.Page;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("proxyServiceAccessRecordDao")
public class ProxyServiceAccessRecordDaoImpl implements ProxyServiceAccessRecordDao {

	@Autowired
	protected SqlSession session;

	public void setSession(SqlSession session) {
		this.session = session;
	}

	public SqlSession getSession() {
		return session;
	}

	@Override
	public boolean insertProxyServiceAccessRecord(ProxyServiceAccessRecord proxyServiceAccessRecord) {
		// Public fields of the record become map entries keyed by field name, so the mapper's
		// placeholders must use those names; success means at least one row was inserted.
		int rows = session.insert("ProxyServiceAccessRecord.insertProxyServiceAccessRecord",
				toParameterMap(proxyServiceAccessRecord));
		return rows > 0;
	}

	@Override
	public List<StatisticCountInfo> selectCountInfos(StatisticSearchParameter searchParam) {
		// The search parameter is flattened the same way, and each result row maps to a
		// StatisticCountInfo.
		return session.selectList("ProxyServiceAccessRecord.selectCountInfos", toParameterMap(searchParam));
	}

	@Override
	public boolean insertProxyServiceAccessRecords(Collection<ProxyServiceAccessRecord> records) {
		// A null or empty collection counts as success without touching the database.
		if (CollectionUtils.isEmpty(records)) {
			return true;
		}

		Map<String, Object> map = new HashMap<>();
		map.put("records", records);

		int insert = session.insert("ProxyServiceAccessRecord.insertProxyServiceAccessRecords", map);
		// Success requires one affected row per record; e.g. 5 records with 5 inserted rows give
		// true, with 4 give false.
		return records.size() == insert;
	}

	@Override
	public boolean deleteAllRecords() {
		// The affected row count is ignored, so the result is true even when nothing was deleted,
		// unless the delete throws.
		session.delete("ProxyServiceAccessRecord.deleteAllRecords");
		return true;
	}

	// Copies the public fields of the object into a map; fields that cannot be read are skipped.
	private static Map<String, Object> toParameterMap(Object object) {
		Map<String, Object> map = Maps.newHashMap();
		// getFields returns only public fields, inherited public ones included; private and
		// protected fields never reach the map.
		Field[] fields = object.getClass().getFields();
		for (Field field : fields) {
			Object value;
			try {
				value = field.get(object);
				map.put(field.getName(), value);
			} catch (Exception e) {
			}
		}
		return map;
	}

	@Override
	public Long selectVisitCount(ResVisitCountParameter searchParam) {
		// A null parameter yields zero visits without any query.
		if (searchParam == null) {
			return 0L;
		}
		StatisticSearchParameter statisticSearchParameter = new StatisticSearchParameter();
		statisticSearchParameter.startTime = searchParam.startTime;
		statisticSearchParameter.endTime = searchParam.endTime;
		// When resourceId is null, serviceIds keeps the default of StatisticSearchParameter rather
		// than a one-element list.
		if (searchParam.resourceId != null) {
			statisticSearchParameter.serviceIds = Arrays.asList(searchParam.resourceId);
		}
		statisticSearchParameter.statisticType = StatisticSearchParameter.StatisticType.NULL;
		List<StatisticCountInfo> countInfos = selectCountInfos(statisticSearchParameter);
		// Only the first row's count is returned, so the statement must put the total in that row.
		return countInfos.get(0).count;
	}

	@Override
	public Long selectFirstVisitTime() {
		// The statement's single value is returned unchanged, null included.
		return session.selectOne("ProxyServiceAccessRecord.selectFirstVisitTime");
	}

	@Override
	public Page<ResVisitorInfo> selectVisitors(ResVisitorParameter searchParam) {
		List<ResVisitorInfo> visitorInfos;
		Page<ResVisitorInfo> page = new Page<>();
		// An end before the start cannot match, so both queries are skipped and an empty page with
		// total 0 is built; e.g. start 200, end 100.
		if (searchParam.startTime != null && searchParam.endTime != null && searchParam.endTime < searchParam.startTime) {
			visitorInfos = new ArrayList<>();
			page.total = 0;
		} else {
			visitorInfos = session.selectList("ProxyServiceAccessRecord.selectVisitors", searchParam);
			// The count uses the same parameter, so total covers the whole filtered set rather
			// than just this page.
			page.total = session.selectOne("ProxyServiceAccessRecord.selectVisitorsCount", searchParam);
		}
		page.content = visitorInfos;
		page.setSearchParameter(searchParam);
		page.currentPage = searchParam.currentPage;
		page.pageSize = searchParam.pageSize;
		// Must run after total and pageSize are set, since it derives the page count from them.
		page.calculateTotalPage();
		return page;
	}

	@Override
	public Page<ResAccessRecord> selectVisitDetails(ResVisitDetailParameter searchParam) {
		List<ResAccessRecord> accessRecords;
		Page<ResAccessRecord> page = new Page<>();
		// Same inverted-range shortcut as the visitor query, giving an empty page with total 0.
		if (searchParam.startTime != null && searchParam.endTime != null && searchParam.endTime < searchParam.startTime) {
			accessRecords = new ArrayList<>();
			page.total = 0;
		} else {
			accessRecords = session.selectList("ProxyServiceAccessRecord.selectVisitDetails", searchParam);
			page.total = session.selectOne("ProxyServiceAccessRecord.selectVisitDetailsCount", searchParam);
		}
		page.content = accessRecords;
		page.setSearchParameter(searchParam);
		page.currentPage = searchParam.currentPage;
		page.pageSize = searchParam.pageSize;
		page.calculateTotalPage();
		return page;
	}

	@Override
	public boolean deleteRecordsByServiceIds(List<Integer> serviceIds) {
		// An empty id list returns false before any delete, the same answer as deleting nothing.
		if (CollectionUtils.isEmpty(serviceIds)) {
			return false;
		}
		// The id list itself is the parameter; the result is true only when at least one row was
		// removed.
		return session.delete("ProxyServiceAccessRecord.deleteRecordsByServiceIds", serviceIds) > 0;
	}

	@Override
	public boolean deleteRecordsByServiceRootUrlIds(List<Integer> serviceRootUrlIds) {
		if (CollectionUtils.isEmpty(serviceRootUrlIds)) {
			return false;
		}
		// Same contract as the delete by service ids, keyed on root URL ids.
		return session.delete("ProxyServiceAccessRecord.deleteRecordsByServiceRootUrlIds", serviceRootUrlIds) > 0;
	}

	@Override
	public void updateRecordsServiceName(Integer serviceId, String newServiceName) {
		Map<String, Object> map = new HashMap<>();
		map.put("serviceId", serviceId);
		map.put("serviceName", newServiceName);
		// Every record with this serviceId takes the new name; the affected row count is
		// discarded.
		session.update("ProxyServiceAccessRecord.updateRecordsServiceName", map);
	}
}
