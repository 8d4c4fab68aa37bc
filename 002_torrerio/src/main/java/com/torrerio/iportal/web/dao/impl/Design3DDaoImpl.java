/*
 * Stores and reads 3D design records through named "Design3D" MyBatis statements on an injected
 * SqlSession. Creation, attribute edits and content edits all set the record's check status to
 * SUCCESSFUL before writing. Creation draws a random id from the shared SecureRandom and retries
 * on key clashes. Keyword searches wrap their queries between DaoTool.buildKeyword and
 * DaoTool.restoreKeyword, so the caller's keyword list is converted before the query and converted
 * back after it. Bulk checks compare returned counts with the size of the id list passed in.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.Design3D;
import com.torrerio.iportal.web.commontypes.Design3DAttributes;
import com.torrerio.iportal.web.commontypes.Design3DSearchParameter;
import com.torrerio.iportal.web.dao.Design3DDao;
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

@Repository("design3DDao")
public class Design3DDaoImpl implements Design3DDao {

	/**
	 * One generator shared by every insert on this bean; each attempt draws a new id from it
	 * through DaoTool.randomId.
	 */
	private SecureRandom secureRandom = new SecureRandom();

	@Autowired
	private SqlSession session;

	@Override
	public boolean insertDesign3D(Design3D design3D) {
		design3D.checkStatus = CheckStatus.SUCCESSFUL; // 新建设计默认通过审核
		// Up to five tries, each with a fresh random id. Only a duplicate key counts as a clash and
		// is retried; any other failure is thrown. If all five clash, the result stays 0 and this
		// returns false.
		int result = 0;
		// retry with a new random id when the insert fails
		for (int i = 0; i < 5; i++) {
			try {
				design3D.id = DaoTool.randomId(secureRandom);
				result = session.insert("Design3D.insertDesign3D", design3D);
				// The first insert that does not throw ends the loop, leaving its row count in
				// result.
				break;
			} catch (DuplicateKeyException e) {
				// Clearing the id means a caller never sees an id whose insert failed; when all
				// tries clash, design3D.id is left null.
				design3D.id = null;
				continue;
			} catch (RuntimeException e) {
				design3D.id = null;
				throw e;
			}
		}
		return result == 1;
	}

	@Override
	public Integer selectDesign3DsCount(Long startTime, Long endTime) {
		Map<String, Object> map = new HashMap<>();
		map.put("startTime", startTime);
		map.put("endTime", endTime);
		// Both bounds go to the statement unchecked, so either may be null.
		return session.selectOne("Design3D.selectDesign3DsCount_stats", map);
	}

	@Override
	public Design3D selectDesign3DById(Integer design3DId) {
		return session.selectOne("Design3D.selectDesign3DById", design3DId);
	}

	@Override
	public boolean updateDesign3DVisitCount(Integer design3DId) {
		int result = session.update("Design3D.updateDesign3DVisitCount", design3DId);
		return result == 1;
	}

	@Override
	public String selectCreatorByDesign3DId(Integer design3DId) {
		if (design3DId != null) {
			return session.selectOne("Design3D.selectCreatorByDesign3DId", design3DId);
		} else {
			// A null id yields an empty string rather than null, and no query runs.
			return "";
		}
	}

	@Override
	public boolean updateDesign3DAttributes(Design3DAttributes attributes) {
		attributes.checkStatus = CheckStatus.SUCCESSFUL; // 修改默认通过审核
		int result = session.update("Design3D.updateDesign3DAttributes", attributes);
		return result == 1;
	}

	@Override
	public boolean deleteDesign3Ds(List<Integer> ids) {
		if (org.apache.commons.collections4.CollectionUtils.isEmpty(ids)) {
			return false;
		}
		Map<String, Object> map = new HashMap<>();
		map.put("ids", ids);
		int result = session.delete("Design3D.deleteDesign3Ds", map);
		return result > 0;
	}

	@Override
	public boolean updateDesign3DContent(Design3D design3D) {
		// Content edits get the same automatic approval as creation and attribute edits; the
		// result is true only when exactly one row changed.
		design3D.checkStatus = CheckStatus.SUCCESSFUL;
		return session.update("Design3D.updateDesign3DContent", design3D) == 1;
	}

	@Override
	public List<Design3D> selectDesign3DsByIds(List<Integer> ids) {
		if (org.apache.commons.collections4.CollectionUtils.isEmpty(ids)) {
			return new ArrayList<>();
		}
		List<Design3D> design3Ds = session.selectList("Design3D.selectDesign3DByIds", ids);
		return design3Ds == null ? new ArrayList<>() : design3Ds;
	}

	@Override
	public boolean selectDesign3DsIsExist(List<Integer> ids) {
		if (org.apache.commons.collections4.CollectionUtils.isEmpty(ids)) {
			return false;
		} else {
			// The count returned for the ids must equal the list size: for ids [4, 9, 12] with
			// only two stored, the count is 2 and this returns false.
			return session.<Integer> selectOne("Design3D.selectDesign3DsCount", ids) == ids.size();
		}
	}

	@Override
	public List<Integer> selectDesign3DIdsBySearchParameter(Design3DSearchParameter param) {
		// buildKeyword changes param.keywords in place for the search, and restoreKeyword must
		// follow on the same list so the caller gets its keywords back.
		DaoTool.buildKeyword(param.keywords);
		List<Integer> ids = session.selectList("Design3D.selectDesign3DIds", param);
		DaoTool.restoreKeyword(param.keywords);
		return ids;
	}

	@Override
	public Page<Design3D> getCanManagedDesign3Ds(Design3DSearchParameter param) {
		DaoTool.buildKeyword(param.keywords);
		Page<Design3D> page = new Page<>();
		List<Design3D> design3Ds = session.selectList("Design3D.selectCanManagedDesign3Ds", param);
		page.content = design3Ds;
		// Both the page query and the count use the built keywords, so restoring waits until after
		// the count.
		page.total = session.selectOne("Design3D.selectCanManagedDesign3DsCount", param);
		page.currentPage = param.currentPage;
		page.pageSize = param.pageSize;
		page.calculateTotalPage();
		DaoTool.restoreKeyword(param.keywords);
		return page;
	}

	@Override
	public boolean areDesign3DsCreatedByThoseUsers(List<Integer> ids, List<String> userNames) {
		Map<String, Object> map = new HashMap<>();
		map.put("ids", ids);
		map.put("userNames", userNames);
		List<Integer> availableIds = session.selectList("Design3D.areDesign3DsCreatedByThoseUsers", map);
		// Compares the number of ids the statement returns with the number asked about: three ids
		// with two returned gives false.
		return availableIds.size() == ids.size();
	}
}
