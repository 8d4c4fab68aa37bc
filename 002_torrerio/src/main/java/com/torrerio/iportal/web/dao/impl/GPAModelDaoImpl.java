/*
 * Persists and queries GPA model records through the injected SqlSession and GPAModel-namespace
 * statements. It covers random-id inserts, single and bulk reads, visit and download counters,
 * attribute updates, deletes, paged searches, and existence or ownership checks. Inserts and
 * attribute updates set checkStatus to SUCCESSFUL before writing. The paged searches and the id
 * search wrap their queries in DaoTool.buildKeyword and DaoTool.restoreKeyword on the parameter's
 * keywords. Existence and ownership checks return true only when the number of rows found equals
 * the number of ids given.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.GPAModel;
import com.torrerio.iportal.web.commontypes.GPAModelAttributes;
import com.torrerio.iportal.web.commontypes.GPAModelSearchParameter;
import com.torrerio.iportal.web.dao.GPAModelDao;
import com.torrerio.iportal.web.utils.DaoTool;
import com.torrerio.services.components.commontypes.Page;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Repository;

/**
 * 
 * gpa模型功能的业务描述接口：
 * 
 *         1.insertGPAModel,插入GPAModel，成功返回true
 *         2.selectGPAModelsCount,获取时间段内GPAModel资源总数
 *         3.deleteGPAModelById,删除id对应的GPAModel资源
 *         4.selectGPAModelById,获取id对应的GPAModel资源
 *         5.updateGPAModelVisitCount,id对应资源的访问次数+1
 *         6.selectGPAModels,分页获取GPAModel资源
 *         7.updateGPAModelAttributes,id对应资源的属性设值
 *         8.selectCreatorByGPAModelId,由gpamodel id获取创建者
 *         9.deleteGPAModels,根据id列表删除gpamodel
 *         10.selectGPAModelsByIds,根据id列表获取gpamodel
 *         11.selectGPAModelsIsExist,判断gpamodel是否存在
 *         12.selectCanManagedGPAModels,返回用户管理的gpa
 *         13.areGPAModelsCreatedByThoseUsers,判断gpamodel是否由指定的用户创建
 * 
 */
@Repository("gpaModelDao")
public class GPAModelDaoImpl implements GPAModelDao {

	@Autowired
	private SqlSession session;

	/**
	 * Shared by every insertGPAModel call on this DAO to draw new ids through DaoTool.randomId.
	 */
	private SecureRandom secureRandom = new SecureRandom();

	@Override
	public boolean insertGPAModel(GPAModel gpaModel) {
		int insertResult = 0;
		// The status is set once before the loop, so every retry writes it.
		gpaModel.checkStatus = CheckStatus.SUCCESSFUL;
		// 随机id可能冲突，最多重试5次
		for (int i = 0; i < 5; i++) {
			// A duplicate key is taken as an id clash. The id is cleared and the next attempt
			// draws a fresh random id; any other failure is thrown.
			try {
				gpaModel.id = DaoTool.randomId(secureRandom);
				insertResult = session.insert("GPAModel.insertGPAModel", gpaModel);
				break;
			} catch (DuplicateKeyException e) {
				gpaModel.id = null;
				continue;
			}
		}
		// If all five attempts hit duplicate keys, insertResult stays 0 and false is returned,
		// with gpaModel.id left null.
		if (insertResult != 1) {
			return false;
		}
		return true;
	}

	@Override
	public Integer selectGPAModelsCount(Long startTime, Long endTime) {
		// Both bounds go into a map under "startTime" and "endTime" for the "_stats" count
		// statement, which is separate from the count used by the paged search.
		Map<String, Long> map = new HashMap<String, Long>();
		map.put("startTime", startTime);
		map.put("endTime", endTime);
		return this.session.selectOne("GPAModel.selectGPAModelsCount_stats", map);
	}

	@Override
	public boolean deleteGPAModelById(Integer id) {
		int result = this.session.delete("GPAModel.deleteGPAModelById", id);
		if (result > 0) {
			return true;
		}
		return false;
	}

	@Override
	public GPAModel selectGPAModelById(Integer gpaModelId) {
		return this.session.selectOne("GPAModel.selectGPAModelById", gpaModelId);
	}

	@Override
	public boolean updateGPAModelVisitCount(Integer gpaModelId) {
		// Success means exactly one updated row, both here and in the download counter below.
		int result = this.session.update("GPAModel.updateGPAModelVisitCount", gpaModelId);
		if (result != 1) {
			return false;
		}
		return true;
	}

	@Override
	public boolean updateGPAModelDownloadCount(Integer gpaModelId) {
		int i = this.session.update("GPAModel.updateGPAModelDownloadCount", gpaModelId);
		return i == 1;
	}

	@Override
	public Page<GPAModel> selectGPAModels(GPAModelSearchParameter searchParameter) {
		// Keywords are built before the list and count queries and restored after both.
		// calculateTotalPage is called only after total, currentPage and pageSize have been set.
		DaoTool.buildKeyword(searchParameter.keywords);
		Page<GPAModel> page = new Page<GPAModel>();
		@SuppressWarnings("unchecked")
		List<GPAModel> gpas = this.session.selectList("GPAModel.selectGPAModels", searchParameter);
		page.content = gpas;
		Integer count = this.session.selectOne("GPAModel.selectGPAModelsCount", searchParameter);
		page.total = count;
		page.currentPage = searchParameter.currentPage;
		page.pageSize = searchParameter.pageSize;
		page.calculateTotalPage();
		DaoTool.restoreKeyword(searchParameter.keywords);
		return page;
	}

	@Override
	public boolean updateGPAModelAttributes(GPAModelAttributes gpaModelAttributes) {
		// As in insertGPAModel, the status is set to SUCCESSFUL before writing, so every attribute
		// update also writes it. Success means exactly one updated row.
		gpaModelAttributes.checkStatus = CheckStatus.SUCCESSFUL;
		int result = this.session.update("GPAModel.updateGPAModelAttributes", gpaModelAttributes);
		if (result == 1) {
			return true;
		}
		return false;
	}

	@Override
	public String selectCreatorByGPAModelId(Integer id) {
		String creator = "";
		// A null id skips the query and returns "". A non-null id with no matching row gives null,
		// since selectOne returns null when nothing is found.
		if (id != null) {
			creator = this.session.selectOne("GPAModel.selectCreatorByGPAModelId", id);
		}
		return creator;
	}

	@Override
	public boolean deleteGPAModels(List<Integer> ids) {
		// A null or empty list returns false with no delete. Otherwise the ids go into a map under
		// "ids", and any deleted row counts as success.
		if (CollectionUtils.isEmpty(ids)) {
			return false;
		}
		Map<String, List<Integer>> param = new HashMap<String, List<Integer>>();
		param.put("ids", ids);
		int count = session.delete("GPAModel.deleteGPAModels", param);
		boolean result = false;
		if (count > 0) {
			result = true;
		}
		return result;
	}

	@Override
	public List<GPAModel> selectGPAModelsByIds(List<Integer> ids) {
		// Null or empty input and a null query result both give a new empty list, so callers never
		// receive null here.
		if (CollectionUtils.isEmpty(ids)) {
			return new ArrayList<GPAModel>();
		}
		List<GPAModel> result = this.session.selectList("GPAModel.selectGPAModelsByIds", ids);
		if (result == null) {
			return new ArrayList<GPAModel>();
		}
		return result;
	}

	@Override
	public boolean selectGPAModelsIsExist(List<Integer> ids) {
		// Empty input gives false. Otherwise the row count must match the list size: asking about
		// ids 4, 7 and 9 and finding two rows gives 2 against 3, so false.
		if (CollectionUtils.isEmpty(ids)) {
			return false;
		}
		Integer count = session.selectOne("GPAModel.selectGPAModelsIsExist", ids);
		if (count.intValue() == ids.size()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Page<GPAModel> selectCanManagedGPAModels(GPAModelSearchParameter searchParameter) {
		DaoTool.buildKeyword(searchParameter.keywords);
		Page<GPAModel> page = new Page<GPAModel>();
		@SuppressWarnings("unchecked")
		List<GPAModel> result = this.session.selectList("GPAModel.selectCanManagedGPAModels", searchParameter);
		page.content = result;
		Integer count = this.session.selectOne("GPAModel.selectCanManagedGPAModelsCount", searchParameter);
		page.total = count;
		page.currentPage = searchParameter.currentPage;
		page.pageSize = searchParameter.pageSize;
		page.calculateTotalPage();
		DaoTool.restoreKeyword(searchParameter.keywords);
		return page;
	}

	@Override
	public boolean areGPAModelsCreatedByThoseUsers(List<Integer> ids, List<String> usernames) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ids", ids);
		map.put("userNames", usernames);
		@SuppressWarnings("unchecked")
		List<Integer> sqlres = this.session.selectList("GPAModel.areGPAModelsCreatedByThoseUsers", map);
		// The statement returns the ids that match both lists. The result is true only when as
		// many come back as were asked about, for example 3 of 3.
		if (sqlres.size() == ids.size()) {
			return true;
		}
		return false;
	}

	@Override
	public List<Integer> selectGPAModelIdsBySearchParameter(GPAModelSearchParameter searchParameter) {
		// Returns the id list from a single query, with no count query and no Page.
		DaoTool.buildKeyword(searchParameter.keywords);
		@SuppressWarnings("unchecked")
		List<Integer> ids = this.session.selectList("GPAModel.selectGPAModelIds", searchParameter);
		DaoTool.restoreKeyword(searchParameter.keywords);
		return ids;
	}

	@Override
	public boolean verifyDataIsExist(Integer[] gpaIds) {
		HashMap<String, Object> queryMap = new HashMap<String, Object>();
		queryMap.put("ids", gpaIds);
		Integer count = this.session.selectOne("GPAModel.getGPAModelCountByGPAModelIds", queryMap);
		// Integer.equals boxes the array length, so the comparison is by value: 5 ids with a count
		// of 5 gives true.
		return count.equals(gpaIds.length);
	}
}
