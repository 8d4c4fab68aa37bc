/*
 * Persists map dashboards through an injected MyBatis SqlSession with the "MapDashboard"
 * statements. Each new dashboard gets an id from DaoTool.randomId, drawn from a SecureRandom, and
 * a duplicate key triggers a fresh draw. The paged searches run a list query and a count query on
 * the same parameter. Both queries sit between DaoTool.buildKeyword and DaoTool.restoreKeyword
 * applied to the parameter's keywords. The other methods turn affected-row or result counts into
 * booleans or return single values.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.MapDashboard;
import com.torrerio.iportal.web.commontypes.MapDashboardAttributes;
import com.torrerio.iportal.web.commontypes.MapDashboardSearchParameter;
import com.torrerio.iportal.web.dao.MapDashboardDao;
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

@Repository("mapDashboardDao")
public class MapDashboardDaoImpl implements MapDashboardDao {

    private static final String MAP_DASHBOARD_IDS_KEY = "mapDashboardIds";
    /**
     * One SecureRandom per DAO instance supplies every id drawn in insertMapDashboard.
     */
    private SecureRandom random = new SecureRandom();

    @Autowired
    private SqlSession session;

    @Override
    public boolean insertMapDashboard(MapDashboard mapDashboard) {

        int retryCount = 0;
        int creatCount = 0;
        // a random id may collide with an existing one, so try up to five times
        do {
            // Only DuplicateKeyException is caught; any other exception leaves the loop and
            // propagates out of the method.
            try {
                // The id is set on the caller's object before the insert, so on success the caller
                // can read the new id from it.
                mapDashboard.id = DaoTool.randomId(random);
                creatCount = session.insert("MapDashboard.insertMapDashboard", mapDashboard);
                break;
            } catch (DuplicateKeyException e) {
                // Clears the id before the next draw. If all attempts collide, retryCount counts 1
                // to 5 and the check 5 < 5 ends the loop with id null and creatCount 0, so false
                // is returned.
                mapDashboard.id = null;
            }
        } while (++retryCount < 5);

        return creatCount == 1;
    }

    @Override
    public boolean deleteMapDashboards(List<Integer> mapDashboardIds) {
        int deleteCount = 0;
        // A null or empty list skips the delete and returns false.
        if (CollectionUtils.isNotEmpty(mapDashboardIds)) {
            // The ids are wrapped in a one-entry map under MAP_DASHBOARD_IDS_KEY, the name the
            // delete statement reads.
            Map<String, Object> param = new HashMap<String, Object>(1);
            param.put(MAP_DASHBOARD_IDS_KEY, mapDashboardIds);
            deleteCount = session.delete("MapDashboard.deleteMapDashboardById", param);
        }
        return deleteCount > 0;
    }

    @Override
    public MapDashboard selectMapDashboardById(Integer mapDashboardId) {
        return session.selectOne("MapDashboard.selectMapDashboardById", mapDashboardId);
    }

    @Override
    public String selectUsernameById(Integer mapDashboardId) {
        return session.selectOne("MapDashboard.selectUsernameById", mapDashboardId);
    }

    @Override
    public boolean updateMapDashboard(MapDashboard mapDashboard) {
        // Success means exactly one row was updated.
        int effectRow = session.update("MapDashboard.updateMapDashboard", mapDashboard);
        return effectRow == 1;
    }

    @Override
    public Page<MapDashboard> selectMapDashboards(MapDashboardSearchParameter searchParameter) {
        // The keywords are passed through DaoTool.buildKeyword before both queries and handed to
        // DaoTool.restoreKeyword before returning, so the list and count statements see the same
        // form.
        DaoTool.buildKeyword(searchParameter.keywords);
        Page<MapDashboard> page = new Page<MapDashboard>();

        List<MapDashboard> result = session.selectList("MapDashboard.selectMapDashboards", searchParameter);

        page.content = result;
        // The total comes from a separate count statement with the same parameter, so it spans all
        // matching dashboards, not only this page.
        page.total = session.selectOne("MapDashboard.selectMapDashboardsCount", searchParameter);
        page.currentPage = searchParameter.currentPage;
        page.pageSize = searchParameter.pageSize;
        page.calculateTotalPage();
        DaoTool.restoreKeyword(searchParameter.keywords);
        return page;
    }

    @Override
    public boolean updateMapDashboardVisitCount(Integer mapDashboardId) {
        int confirmCount = session.update("MapDashboard.updateMapDashboardVisitCount", mapDashboardId);
        return confirmCount > 0;
    }

    @Override
    public boolean updateMapDashboardAttributes(MapDashboardAttributes attributes) {
        int confirmCount = session.update("MapDashboard.updateMapDashboardAttributes", attributes);
        return confirmCount == 1;
    }

    @Override
    public Page<MapDashboard> selectCanManagedMapDashboards(MapDashboardSearchParameter paramter) {
        // Same build, list, count and restore sequence as selectMapDashboards, but using the
        // CanManaged statements.
        DaoTool.buildKeyword(paramter.keywords);
        Page<MapDashboard> page = new Page<MapDashboard>();
        List<MapDashboard> mapDashboards = session.selectList("MapDashboard.selectCanManagedMapDashboards", paramter);
        page.content = mapDashboards;
        page.total = session.selectOne("MapDashboard.selectCanManagedMapDashboardsCount", paramter);
        page.currentPage = paramter.currentPage;
        page.pageSize = paramter.pageSize;
        page.calculateTotalPage();
        DaoTool.restoreKeyword(paramter.keywords);
        return page;
    }

    @Override
    public boolean areMapDashboardsCreatedByThoseUsers(List<Integer> mapDashboardIds, List<String> userNames) {
        Map<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("ids", mapDashboardIds);
        hashMap.put("userNames", userNames);

        List<MapDashboard> mapDashboards = session.selectList("MapDashboard.areMapDashboardsCreatedByThoseUsers",
                hashMap);

        // True when the query returns one dashboard per requested id. For example, ids [3, 7] with
        // two matching rows give true, and one row gives false.
        return mapDashboards.size() == mapDashboardIds.size();
    }

    @Override
    public Integer selectMapDashboardsCount(Long startTime, Long endTime) {
        Map<String, Object> hashMap = new HashMap<String, Object>();
        // Either time bound may be null; each goes into the map as given for the stats count
        // statement.
        hashMap.put("startTime", startTime);
        hashMap.put("endTime", endTime);
        return session.selectOne("MapDashboard.selectMapDashboardsCount_stats", hashMap);
    }

    @Override
    public List<MapDashboard> selectMapDashboardsByIds(List<Integer> ids) {
        // Null or empty ids return a new mutable empty list without querying.
        if (CollectionUtils.isEmpty(ids)) {
            return new ArrayList<MapDashboard>();
        }
        List<MapDashboard> mapDashboards = session.selectList("MapDashboard.selectMapDashboardsByIds", ids);
        // Guards against a null result, so every path of this method returns a non-null list.
        if (mapDashboards == null) {
            return new ArrayList<MapDashboard>();
        }
        return mapDashboards;
    }
}
