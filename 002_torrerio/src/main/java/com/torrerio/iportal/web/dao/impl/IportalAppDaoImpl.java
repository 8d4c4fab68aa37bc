/*
 * Stores and queries portal app records through a MyBatis SqlSession, naming each statement by
 * putting "App." in front of a mapped statement id. Inserts draw a random id from a shared
 * SecureRandom and retry when the key clashes. Paged searches run a list query and then a count
 * query on the same search parameter. Keyword search methods wrap those queries between
 * DaoTool.buildKeyword and DaoTool.restoreKeyword, so both queries see the same rewritten keywords
 * and the caller gets the parameter back afterwards. Boolean results compare the affected row
 * count with what each call expects, such as exactly one row for an update.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.AppSearchParameter;
import com.torrerio.iportal.web.commontypes.CheckInfoContent;
import com.torrerio.iportal.web.commontypes.IportalApp;
import com.torrerio.iportal.web.commontypes.IportalAppAttributes;
import com.torrerio.iportal.web.dao.IportalAppDao;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.utils.DaoTool;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Repository;

@Repository("iportalAppDao")
public class IportalAppDaoImpl implements IportalAppDao {

	@Autowired
	SqlSession session;
	/**
	 * Shared by every call on this instance as the source of new app ids.
	 */
	private SecureRandom secureRandom = new SecureRandom();

	/**
	 * Prefix for every statement id below, so it must match the namespace of the mapped
	 * statements.
	 */
	private static final String NAMESPACE = "App.";

	@Override
	public boolean insertApp(IportalApp iportalApp) {

		// 插入失败时，最多使用新id重试5次。
		int retryTimes = 0;
		// Stays 0 unless an insert returns. An insert that returns a count other than 1 also makes
		// the method return false.
		int ret = 0;
		// Up to five attempts, each with a new id. Only an id clash counts as a failed attempt; any
		// other failure is thrown. After the fifth failure ret stays 0 and the method returns false.
		while (retryTimes < 5) {

			try {
				iportalApp.id = DaoTool.randomId(secureRandom);
				ret = session.insert(NAMESPACE + "insertApp", iportalApp);
				// 若未抛出异常，则跳出
				break;
			} catch (DuplicateKeyException e) {
				// Cleared so that, after the fifth clash, the caller sees a null id instead of one
				// that was rejected.
				iportalApp.id = null;
				retryTimes++;
			}
		}

		// On success iportalApp.id holds the id that was stored.
		return ret == 1;
	}

	@Override
	public Page<IportalApp> selectApps(AppSearchParameter appSearchParameter) {

		// Rewritten before both queries so the list and the count filter the same way, then
		// restored after them.
		DaoTool.buildKeyword(appSearchParameter.keywords);

		Page<IportalApp> iportalAppPage = new Page<IportalApp>();

		iportalAppPage.content = session.selectList(NAMESPACE + "selectApps", appSearchParameter);
		iportalAppPage.currentPage = appSearchParameter.currentPage;
		iportalAppPage.pageSize = appSearchParameter.pageSize;
		// The total comes from a separate count query. Every field is filled before
		// calculateTotalPage is called.
		iportalAppPage.total = session.selectOne(NAMESPACE + "selectAppsCount", appSearchParameter);
		iportalAppPage.calculateTotalPage();

		DaoTool.restoreKeyword(appSearchParameter.keywords);

		return iportalAppPage;
	}

	@Override
	public boolean deleteApps(List<Integer> appIds, User user) {

		// An empty id list or a missing user returns false without running any statement.
		if (CollectionUtils.isEmpty(appIds) || user == null) {
			return false;
		}

		Map<String, Object> parameterMap = new HashMap<String, Object>();

		parameterMap.put("ids", appIds);
		// Only non-ADMIN callers pass their user name to the statement. For an ADMIN the map holds
		// the ids alone.
		if (!user.isRole("ADMIN")) {
			parameterMap.put("userName", user.name);
		}

		// True if at least one row was deleted, so deleting only some of the ids still counts as
		// success.
		return session.delete(NAMESPACE + "deleteApps", parameterMap) > 0;
	}

	@Override
	public IportalApp selectAppById(Integer appId) {
		return session.selectOne(NAMESPACE + "selectAppById", appId);
	}

	@Override
	public String selectUsernameById(Integer appId) {
		return session.selectOne(NAMESPACE + "selectUsernameById", appId);
	}

	@Override
	public boolean isRegistered(String address, String userName) {

		Map<String, Object> map = new HashMap<String, Object>();

		// Blank values are left out of the map rather than passed as empty strings.
		if (!StringUtils.isBlank(address)) {
			map.put("address", address);
		}
		if (!StringUtils.isBlank(userName)) {
			map.put("userName", userName);
		}

		Integer count = session.selectOne(NAMESPACE + "isRegisteredByUser", map);

		// A null count is treated as not registered.
		return count != null && count > 0;
	}

	@Override
	public Page<IportalApp> selectCanManagedApps(AppSearchParameter appSearchParameter) {

		Page<IportalApp> page = new Page<IportalApp>();
		// A null parameter gives an empty Page with no fields set and runs no query.
		if (appSearchParameter == null) {
			return page;
		}

		DaoTool.buildKeyword(appSearchParameter.keywords);

		page.content = session.selectList(NAMESPACE + "selectCanManagedApps", appSearchParameter);
		page.currentPage = appSearchParameter.currentPage;
		page.pageSize = appSearchParameter.pageSize;
		page.total = session.selectOne(NAMESPACE + "selectCanManagedAppsCount", appSearchParameter);
		page.calculateTotalPage();

		DaoTool.restoreKeyword(appSearchParameter.keywords);

		return page;
	}

	@Override
	public boolean areAppsCreatedByThoseUsers(List<Integer> appIds, List<String> userNames) {

		if (CollectionUtils.isEmpty(appIds) || CollectionUtils.isEmpty(userNames)) {
			return false;
		}

		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("ids", appIds);
		parameterMap.put("userNames", userNames);

		List<Integer> resultList = session.selectList(NAMESPACE + "areAppsCreatedByThoseUsers", parameterMap);

		// True only when one result row comes back per requested id. For example, three ids and
		// two rows returned gives false.
		return resultList.size() == appIds.size();
	}

	@Override
	public boolean deleteApps(List<Integer> appIds) {

		if (CollectionUtils.isEmpty(appIds)) {
			return false;
		}
		// Runs without any owner filter and is true only if every id was removed. For example,
		// three ids and two rows deleted gives false.
		return session.delete(NAMESPACE + "deleteAppsWithoutCheck", appIds) == appIds.size();
	}

	@Override
	public boolean updateApp(IportalApp app) {
		int num = session.update(NAMESPACE + "updateApp", app);
		return num == 1;
	}

	@Override
	public List<IportalApp> selectAppsWithoutPermission() {
		return session.selectList(NAMESPACE + "selectAppsWithoutPermission");
	}

	@Override
	public Integer selectAppsCount(Long start, Long end) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Both bounds are passed as they are, null included.
		map.put("startTime", start);
		map.put("endTime", end);
		return session.selectOne(NAMESPACE + "selectAppsCount_stats", map);
	}

	@Override
	public Long selectFirstCreateTime() {
		return session.selectOne(NAMESPACE + "selectFirstCreateTime");
	}

	@Override
	public boolean updateAppAttribute(IportalAppAttributes appAttributes) {
		int num = session.update(NAMESPACE + "updateAppAttributes", appAttributes);
		return num == 1;
	}

	@Override
	public Integer selectAppIdByTypeAndAddress(IportalApp.AppType appType, String address) {
		// A null type or an empty address returns null without a query.
		if (appType == null || StringUtils.isEmpty(address)) {
			return null;
		}
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("appType", appType);
		parameterMap.put("address", address);

		// If several apps match, only the first id in the result is returned.
		List<Integer> resultList = session.selectList("App.selectAppIdByTypeAndAddress", parameterMap);
		return resultList.isEmpty() ? null : resultList.get(0);
	}

	@Override
	public void deleteDashboardBuilderDemoApp() {
		DataSourceConnectionPoolInfo.DataBaseType dbType = IportalDatabaseContextBuilder.getInstance().getDataSourceConnectionPoolInfo().dbType;
		// Runs only when the portal database is SQLite. For any other database type nothing is
		// deleted.
		if (DataSourceConnectionPoolInfo.DataBaseType.SQLITE == dbType) {
			session.delete("App.deleteDashboardBuilderDemoApp");
		}

	}

	@Override
	public boolean updateAppDetailImages(Integer id, String[] detailImages) {
		// A null id returns false. A null detailImages array is passed through to the statement.
		if (id == null) {
			return false;
		}

		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("id", id);
		parameterMap.put("detailImages", detailImages);

		return session.update(NAMESPACE + "updateAppDetailImages", parameterMap) == 1;

	}

	@Override
	public Integer selectAppCountBySearchParameter(AppSearchParameter appSearchParameter) {

		DaoTool.buildKeyword(appSearchParameter.keywords);

		// Uses the same count statement as selectApps, inside the same keyword rewrite.
		Integer count = session.selectOne(NAMESPACE + "selectAppsCount", appSearchParameter);
		DaoTool.restoreKeyword(appSearchParameter.keywords);
		return count;
	}

	@Override
	public List<Integer> selectAppIdsBySearchParameter(AppSearchParameter appSearchParameter) {
		DaoTool.buildKeyword(appSearchParameter.keywords);
		List<Integer> ids = session.selectList(NAMESPACE + "selectAppsIds", appSearchParameter);
		DaoTool.restoreKeyword(appSearchParameter.keywords);
		return ids;
	}

	@Override
	public boolean selectAppsIsExist(List<Integer> ids) {
		if (CollectionUtils.isEmpty(ids)) {
			return false;
		}

		// True only when the count returned equals the number of ids asked for.
		return (Integer) session.selectOne(NAMESPACE + "selectAppsIsExist", ids) == ids.size();
	}

	@Override
	public boolean updateCheckStatus(List<Integer> appIds, CheckInfoContent checkInfoContent) {
		// Only checkInfoContent is checked here. appIds goes to the statement unchecked.
		if (checkInfoContent == null) {
			return false;
		}

		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("appIds", appIds);
		parameterMap.put("checkInfo", checkInfoContent);

		int updateCount = session.update(NAMESPACE + "updateCheckStatus", parameterMap);

		// True if any row changed, even when fewer rows changed than there are ids.
		return updateCount > 0;
	}

	@Override
	public void upgradeAppCheckStatus() {
		session.update(NAMESPACE + "upgradeAppCheckStatus");
	}

	@Override
	public List<IportalApp> selectAppsByIds(List<Integer> ids) {
		if (CollectionUtils.isEmpty(ids)) {
			return new ArrayList<IportalApp>();
		}

		List<IportalApp> iportalApps = session.selectList(NAMESPACE + "selectAppsByIds", ids);
		// A null result becomes an empty list, so callers never get null from this method.
		if (iportalApps == null) {
			return new ArrayList<IportalApp>();
		}

		return iportalApps;
	}
}
