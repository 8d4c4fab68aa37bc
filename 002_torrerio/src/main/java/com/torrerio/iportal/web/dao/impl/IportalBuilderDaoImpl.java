/*
 * Stores and queries apps made with the visual builder through a MyBatis SqlSession, using
 * statement ids prefixed with "BuilderApp.". The paged search brackets its list and count queries
 * with DaoTool.buildKeyword and DaoTool.restoreKeyword. The insert gives each attempt a new random
 * id from a shared SecureRandom. Selection, insert, update, delete and config lookup are marked
 * @Transactional. The remaining lookups and the attribute update are not.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.BuilderAppAttributes;
import com.torrerio.iportal.web.commontypes.BuilderSearchParameter;
import com.torrerio.iportal.web.commontypes.IportalBuilderApp;
import com.torrerio.iportal.web.dao.IportalBuilderDao;
import com.torrerio.iportal.web.utils.DaoTool;
import com.torrerio.services.components.commontypes.Page;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * 可视化构建应用的相关操作
 */
@Repository("iportalBuilderDao")
public class IportalBuilderDaoImpl implements IportalBuilderDao {

	/**
	 * Must match the namespace of the mapped builder statements.
	 */
	private static final String NAMESPACE = "BuilderApp.";

	/**
	 * Shared by every insert on this instance as the source of new ids.
	 */
	private final SecureRandom secureRandom = new SecureRandom();

	@Autowired
	public SqlSession session;

	/**
	 * 根据条件查询可视化构建的应用
	 *
	 * @param param
	 *            可视化构建应用的查询条件
	 * @return 符合该条件的可视化应用的集合
	 */
	@Override
	@Transactional
	public Page<IportalBuilderApp> selectBuilderApps(BuilderSearchParameter param) {

		// Rewritten before both queries so the list and the count use the same filter. Restored
		// once the page is built.
		DaoTool.buildKeyword(param.keywords);

		List<IportalBuilderApp> datavisibleApps = session.selectList(NAMESPACE + "selectBuilderApps", param);

		// The total comes from a separate count on the same parameter, run in the same transaction
		// as the list query.
		Integer totalCount = session.selectOne(NAMESPACE + "selectBuilderCount", param);

		Page<IportalBuilderApp> page = new Page<IportalBuilderApp>();
		page.content = datavisibleApps;
		page.currentPage = param.currentPage;
		page.pageSize = param.pageSize;
		page.total = totalCount;
		page.calculateTotalPage();

		DaoTool.restoreKeyword(param.keywords);

		return page;
	}

	@Override
	@Transactional
	public boolean insertBuilder(IportalBuilderApp iportalBuilderApp) {

		// 插入失败时，最多使用新id重试5次。
		int retryTimes = 0;
		// Stays 0 unless an insert returns, so an insert count other than 1 also gives false.
		int ret = 0;
		// Up to five attempts, each with a new id. Only a duplicate key counts as a failure; any
		// other exception is thrown. After the fifth ret stays 0, so false is returned.
		while (retryTimes < 5) {

			try {
				iportalBuilderApp.id = DaoTool.randomId(secureRandom);
				ret = session.insert(NAMESPACE + "insertBuilderApp", iportalBuilderApp);
				// 若未抛出异常，则跳出
				break;
			} catch (DuplicateKeyException e) {
				// Cleared so the caller sees a null id after the fifth clash.
				iportalBuilderApp.id = null;
				retryTimes++;
			}
		}

		return ret == 1;

	}

	@Override
	@Transactional
	public boolean updateBuilder(IportalBuilderApp iportalBuilderApp) {
		return session.update(NAMESPACE + "updateBuilderApp", iportalBuilderApp) == 1;
	}

	@Override
	@Transactional
	public boolean deleteBuilders(List<Integer> ids) {
		// A null or empty list returns false without a delete. CollectionUtils.isEmpty already
		// covers null.
		if (ids == null || CollectionUtils.isEmpty(ids)) {
			return false;
		}

		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("builderIds", ids);

		// True if any row was deleted, even when some ids were not found.
		return session.delete(NAMESPACE + "deleteBuilderAppById", parameterMap) > 0;
	}

	@Override
	@Transactional
	public String getConfigInfo(IportalBuilderApp iportalBuilderApp) {
		// The whole builder app object is passed, and the statement takes its key from it.
		return session.selectOne(NAMESPACE + "selectBuilderConfigInfoByID", iportalBuilderApp);
	}

	@Override
	public IportalBuilderApp selectBuildeById(Integer id) {
		return session.selectOne(NAMESPACE + "selectBuilderById", id);
	}

	@Override
	public boolean updateBuilderAppAttributes(BuilderAppAttributes appAttributes) {
		return session.update(NAMESPACE + "updateBuilderAppAttributes", appAttributes) == 1;
	}

	@Override
	public String selectUserNameByBuilderId(Integer id) {
		return session.selectOne(NAMESPACE + "selectUserNameById", id);
	}
}
