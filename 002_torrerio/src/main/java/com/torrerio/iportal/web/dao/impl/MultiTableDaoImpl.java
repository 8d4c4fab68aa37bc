/*
 * Reads data that spans several resource tables through named MyBatis statements in the MultiTable
 * namespace. It returns contributor rankings and resource lists as pages, per-interval counts, and
 * the earliest resource creation time, and it answers existence, owner and check-status lookups
 * for a resource type. The two paging methods share one flow. A reversed time range yields an
 * empty page with total 0 and no query. Otherwise a list query and a matching count query run on
 * the same parameter object, the page is filled from that parameter's paging fields, and its total
 * page count is calculated last.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.AccumulatedCountInfo;
import com.torrerio.iportal.web.commontypes.ResContributorInfo;
import com.torrerio.iportal.web.commontypes.ResContributorParameter;
import com.torrerio.iportal.web.commontypes.ResOverviewEntity;
import com.torrerio.iportal.web.commontypes.ResOverviewInfoParameter;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.dao.MultiTableDao;
import com.torrerio.services.components.commontypes.Page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository("multiTableDao")
public class MultiTableDaoImpl implements MultiTableDao {
    /**
     * The injected session runs every statement; the class keeps no other state.
     */
    @Autowired
    public SqlSession session;

    /**
     * 获取资源贡献榜单信息
     */
    @Override
    @Transactional
    public Page<ResContributorInfo> selectResContributorInfos(ResContributorParameter parameter) {
        // The transactional annotation makes the list query and the count query below run in one
        // transaction.
        Page<ResContributorInfo> page = new Page<>();
        List<ResContributorInfo> resContributorInfos = null;
        // A reversed range, e.g. startTime 200 with endTime 100, skips both queries and gives an
        // empty page with total 0; equal times still query.
        if (parameter.endTime < parameter.startTime) {
            resContributorInfos = new ArrayList<>();
            page.total = 0;
        } else {
            resContributorInfos = session.selectList("MultiTable.selectResContributorInfos", parameter);
            page.total = session.selectOne("MultiTable.selectResContributorInfosCount", parameter);
        }
        page.content = resContributorInfos;
        page.setSearchParameter(parameter);
        page.currentPage = parameter.currentPage;
        page.pageSize = parameter.pageSize;
        // Runs last, once total, currentPage and pageSize are all set.
        page.calculateTotalPage();

        return page;
    }

    /**
     * Same paging flow as the contributor listing but keyed on createStart and createEnd, with no
     * transactional annotation; e.g. createStart 500 with createEnd 400 returns an empty page
     * without querying.
     */
    @Override
    public Page<ResOverviewEntity> selectResListInfos(ResOverviewInfoParameter parameter) {
        Page<ResOverviewEntity> page = new Page<>();
        if (parameter.createEnd < parameter.createStart) {
            page.content = new ArrayList<ResOverviewEntity>();
            page.total = 0;
        } else {
            page.content = session.selectList("MultiTable.selectResListInfos", parameter);
            page.total = session.selectOne("MultiTable.selectResListInfosCount", parameter);
        }
        page.currentPage = parameter.currentPage;
        page.pageSize = parameter.pageSize;
        page.setSearchParameter(parameter);
        page.calculateTotalPage();

        return page;
    }

    @Override
    public Long selectFirstResourceCreateTime() {
        // The single value comes back boxed as a Long, and no row gives null.
        return session.selectOne("MultiTable.selectFirstResourceCreateTime");
    }

    @Override
    public List<AccumulatedCountInfo> selectResCountPerInterval(Map<String, Object> parameter) {
        // A null map or a blank tableName returns a new empty list without querying; the value is
        // cast to String before the blank check.
        if (parameter == null || StringUtils.isBlank((String) parameter.get("tableName"))) {
            return new ArrayList<>();
        }
        return session.selectList("MultiTable.selectResCountPerInterval", parameter);
    }

    /**
     * Unlike the method above, the map goes straight to the statement with no check.
     */
    @Override
    public List<AccumulatedCountInfo> selectAllResCountPerInterval(Map<String, Object> parameter) {
        return session.selectList("MultiTable.selectAllResCountPerInterval", parameter);
    }

    @Override
    public boolean selectResourcesAreExist(ResourceEntity.ResourceType resourceType, List<Integer> resourceIds) {
        if (resourceType == null || CollectionUtils.isEmpty(resourceIds)) {
            return false;
        }
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("resourceType", resourceType);
        parameter.put("resourceIds", resourceIds);
        // True only when the statement's count equals the number of ids given, e.g. ids [4, 7, 9]
        // with a count of 2 gives false; a null type or an empty list returns false before any
        // query.
        return ((Integer) session.selectOne("MultiTable.selectResourcesAreExist", parameter)) == resourceIds.size();
    }

    @Override
    public String selectResourceOwner(ResourceEntity.ResourceType resourceType, Integer resourceId) {
        // Either argument null returns null without a query.
        if (resourceType == null || resourceId == null) {
            return null;
        }
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("resourceType", resourceType);
        parameter.put("resourceId", resourceId);
        return session.selectOne("MultiTable.selectResourceOwner", parameter);
    }

	@Override
	public String selectResourceCheckStatus(ResourceEntity.ResourceType resourceType, Integer resourceId) {
		// Same null guard as the owner lookup, written with anyNull; the map keys match the ones
		// used there.
		if (ObjectUtils.anyNull(new Object[] { resourceType, resourceId })) {
			return null;
		}
		Map<String, Object> parameter = new HashMap<>();
		parameter.put("resourceType", resourceType);
		parameter.put("resourceId", resourceId);
		return session.selectOne("MultiTable.selectResourceCheckStatus", parameter);
	}
}
