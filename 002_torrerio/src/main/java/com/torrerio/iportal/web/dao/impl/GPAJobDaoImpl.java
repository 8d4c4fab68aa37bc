/*
 * Stores, lists, pages and deletes GPA job rows through an injected MyBatis SqlSession, using
 * statements from the GPAJob namespace. Inserts and deletes turn the affected-row count into a
 * boolean. The paged search runs a list query and a count query on the same parameter object,
 * between DaoTool.buildKeyword and DaoTool.restoreKeyword. hasDeletePermission checks ownership by
 * comparing a matched-row count with the number of ids asked about.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.gpa.commontypes.GPAJobSearchParameter;
import com.torrerio.iportal.web.commontypes.GPAJob;
import com.torrerio.iportal.web.dao.GPAJobDao;
import com.torrerio.iportal.web.utils.DaoTool;
import com.torrerio.services.components.commontypes.Page;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 
 * gpa工具功能的业务描述：
 * 
 *         GPAJob插入、查找、删除操作
 * 
 */
@Repository("gpaJobDao")
public class GPAJobDaoImpl implements GPAJobDao {

	@Autowired
	private SqlSession session;

	@Override
	public boolean insertGPAJob(GPAJob gpaJob) {
		// A null job returns false before any statement runs; otherwise success means exactly one
		// inserted row.
		if (gpaJob == null) {
			return false;
		}
		int insertResult = session.insert("GPAJob.insertGPAJob", gpaJob);
		if (insertResult != 1) {
			return false;
		}
		return true;
	}

	@Override
	public List<GPAJob> selectGPAJobByJobIds(List<String> jobId) {
		@SuppressWarnings("unchecked")
		List<GPAJob> gpaJobs = this.session.selectList("GPAJob.selectGPAJobByJobIds", jobId);
		return gpaJobs;
	}

	@Override
	public Page<GPAJob> selectGPAJobs(GPAJobSearchParameter parameter) {
		// Keywords are built before both the list and the count query and restored after both, so
		// the two queries see the same keyword form.
		DaoTool.buildKeyword(parameter.keywords);

		Page<GPAJob> page = new Page<GPAJob>();

		@SuppressWarnings("unchecked")
		List<GPAJob> markers = this.session.selectList("GPAJob.selectGPAJobs", parameter);
		page.content = markers;

		Integer count = this.session.selectOne("GPAJob.selectGPAJobsCount", parameter);
		page.total = count.intValue();
		page.currentPage = parameter.currentPage;
		page.pageSize = parameter.pageSize;
		// Runs last, after total, currentPage and pageSize have been filled in.
		page.calculateTotalPage();
		DaoTool.restoreKeyword(parameter.keywords);
		return page;
	}

	@Override
	public boolean deleteGPAJobByJobIds(List<String> jobIds) {
		int result = this.session.delete("GPAJob.deleteGPAJobByJobIds", jobIds);
		if (result > 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean hasDeletePermission(List<String> jobIds, String userName) {
		// An empty or null id list returns true without querying. Otherwise the count of rows
		// matching these ids and this user must equal the list size: for 3 ids, a count of 3 gives
		// true and a count of 2 gives false.
		if(CollectionUtils.isEmpty(jobIds)) {
			return true;
		}
		Map<String,Object> map = new HashMap<>();
		map.put("jobIds", jobIds);
		map.put("userName", userName);
		Integer count = this.session.selectOne("GPAJob.selectCountByJobId", map);
		if(jobIds.size() == count) {
			return true;
		}
		return false;
	}

}
