/*
 * Stores and queries built-in map records through statements in the BuildinMap namespace on the
 * injected SqlSession, which is the only state the class holds. Each write method checks its
 * argument first and turns the affected row count into a boolean. selectBuildinMaps runs a list
 * query and a count query with the same search parameter, and from them fills a Page.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.BuildinMapDO;
import com.torrerio.iportal.web.dao.BuildinMapDao;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.components.commontypes.SearchParameter;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 内置地图xml操作
 */
@Repository("buildinMapDao")
public class BuildinMapDaoImpl implements BuildinMapDao {

    @Autowired
    public SqlSession session;

    @Override
    public boolean insertBuildinMap(BuildinMapDO buildinMapDO) {
        // A null record, blank content or missing hash returns false before any statement runs, so
        // the caller gets false rather than a database error.
        if (buildinMapDO == null || StringUtils.isBlank(buildinMapDO.content) || buildinMapDO.hash == null) {
            return false;
        }
        return session.insert("BuildinMap.insertBuildinMap", buildinMapDO) > 0;
    }

    @Override
    public boolean deleteBuildinMaps(List<Integer> BuildinMapIds) {
        if (CollectionUtils.isEmpty(BuildinMapIds)) {
            return false;
        }
        return session.delete("BuildinMap.deleteBuildinMaps", BuildinMapIds) > 0;
    }

    @Override
    public Page<BuildinMapDO> selectBuildinMaps(SearchParameter searchParameter) {
        Page<BuildinMapDO> page = new Page<>();
        // A null parameter is swapped for a default SearchParameter, so both queries and the page
        // fields read the same object.
        searchParameter = searchParameter == null ? new SearchParameter() : searchParameter;
        page.content = session.selectList("BuildinMap.selectBuildinMaps", searchParameter);
        page.currentPage = searchParameter.currentPage;
        page.pageSize = searchParameter.pageSize;
        // The total comes from a separate count query, and calculateTotalPage needs both total and
        // pageSize to be set before it is called.
        page.total = (Integer) session.selectOne("BuildinMap.selectBuildinMapsCount", searchParameter);
        page.calculateTotalPage();
        page.setSearchParameter(searchParameter);
        return page;
    }

    @Override
    public boolean isBuildinMapExist(Integer hash) {
        if (hash == null) {
            return false;
        }
        // The count is unboxed to int, and any positive number of rows with this hash counts as
        // existing.
        return (int) session.selectOne("BuildinMap.isBuildinMapExist", hash) > 0;
    }

    @Override
    public void deleteAllBuildinMaps() {
        session.delete("BuildinMap.deleteAllBuildinMaps");
    }
}
