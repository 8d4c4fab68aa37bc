/*
 * Reads and writes viewer maps through named MyBatis statements in the ViewerMap namespace, and
 * pairs each write or read of a map row with a matching call on mapContentDao, which handles the
 * map's content. Insert, delete, update and address changes are @Transactional, so a runtime
 * exception thrown inside rolls back that transaction's database work. Search methods pass
 * searchParameter.keywords to DaoTool.buildKeyword before querying and to restoreKeyword
 * afterwards. They build a Page from a list query, a count query and the request's paging fields.
 * The remaining methods record and aggregate visit data, check status, thumbnails and service
 * addresses.
 */
package com.torrerio.iportal.web.dao.impl;

import com.google.common.base.Preconditions;
import com.torrerio.iportal.web.commontypes.CheckInfoContent;
import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.DuplicatedMapAttributes;
import com.torrerio.iportal.web.commontypes.MapAccessRecord;
import com.torrerio.iportal.web.commontypes.MapSearchParameter;
import com.torrerio.iportal.web.commontypes.ResAccessRecord;
import com.torrerio.iportal.web.commontypes.ResVisitCountParameter;
import com.torrerio.iportal.web.commontypes.ResVisitDetailParameter;
import com.torrerio.iportal.web.commontypes.ResVisitorInfo;
import com.torrerio.iportal.web.commontypes.ResVisitorParameter;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.commontypes.ViewerMapAttributes;
import com.torrerio.iportal.web.commontypes.ViewerMapBrief;
import com.torrerio.iportal.web.commontypes.ViewerMapStatus;
import com.torrerio.iportal.web.dao.ViewerMapDao;
import com.torrerio.iportal.web.utils.DaoTool;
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
import org.springframework.transaction.annotation.Transactional;

@Repository("viewerMapDao")
public class ViewerMapDaoImpl implements ViewerMapDao {

    /**
     * Source of randomness handed to DaoTool.randomId on each insert attempt.
     */
    private final SecureRandom random = new SecureRandom();

    /**
     * Parameter-map keys; they must match the property names the mapped statements read.
     */
    private static final String MAP_ID_KEY = "mapId";
    private static final String MAP_IDS_KEY = "mapIds";
    private static final String START_TIME_KEY = "startTime";
    private static final String END_TIME_KEY = "endTime";
    @Autowired
    private MixedMapContentDao mapContentDao;
    @Autowired
    public SqlSession session;

    @Override
    @Transactional
    public boolean insertMap(ViewerMap map) {

        int row = 0;

        // Each attempt draws a new random id and a duplicate key counts as a failed attempt; any
        // other failure is thrown. After five failures row is still 0 and the method returns
        // false.
        int attempts = 0;
        while (attempts < 5) {
            try {
                // A new id is drawn on each pass, and the statement reads it from map.id, so it
                // must be set before the insert.
                map.id = DaoTool.randomId(random);
                row = session.insert("ViewerMap.insertViewerMap", map);
                break;
            } catch (DuplicateKeyException ignored) {
                // Clearing the id means that when all five attempts collide, the caller is left
                // with a map whose id is null.
                map.id = null;
                attempts++;
            }
        }

        // Content is written only after the row exists, so it can use the id that succeeded.
        if (row != 1)
            return false;

        mapContentDao.insert(map);

        return true;

    }


    @Override
    @Transactional
    public boolean deleteMaps(List<Integer> ids) {
        // Null or empty ids return false without touching the database.
        if (CollectionUtils.isEmpty(ids)) {
            return false;
        }
        HashMap<String, Object> parameterMap = new HashMap<>();
        parameterMap.put(MAP_IDS_KEY, ids);
        // Map rows are deleted first, then content for every id, even ids that matched no row. The
        // result reflects only the map rows: true when at least one was deleted.
        int row = session.delete("ViewerMap.deleteMapsById", parameterMap);
        mapContentDao.delete(ids);
        return row > 0;
    }

    @Override
    @Transactional
    public boolean updateMap(ViewerMap map) {

        // The map is wrapped under the key map, so the statement addresses its fields through that
        // name.
        Map parameterMap = new HashMap();
        parameterMap.put("map", map);

        int row = session.update("ViewerMap.updateMap", parameterMap);

        // Content is replaced only when exactly one map row matched; otherwise false is returned
        // before the content step.
        if (row != 1)
            return false;

        mapContentDao.update(map);

        return true;

    }

    @Override
    public boolean updateMapAttributes(ViewerMapAttributes attributes) {
        // A missing attributes object or id returns false; otherwise the content store decides the
        // result.
        if(attributes == null || attributes.id == null)
            return false;

        return mapContentDao.updateAttributes(attributes);
    }

    @Override
    public void updateAttributesToSyncWithWebMap(DuplicatedMapAttributes attributes) {
        // Preconditions.checkState throws IllegalStateException unless exactly one row was
        // updated, so a missing map raises an exception instead of returning quietly.
        Preconditions.checkState(session.update("ViewerMap.syncAttributesWithWebMap", attributes) == 1);
    }

    @Override
    @Deprecated
    public boolean updateMapStatus(Integer mapId, ViewerMapStatus status, User user) {
        // Without a user, nothing is updated and false is returned.
        if (user == null) {
            return false;
        }
        Map parameterMap = new HashMap();
        parameterMap.put("mapId", mapId);
        parameterMap.put("status", status);
        // Only a change to PUBLISHED records the user's name; other statuses, including null, send
        // no userName.
        if (status != null && status.equals(ViewerMapStatus.PUBLISHED)) {
            parameterMap.put("userName", user.name);
        }
        return session.update("ViewerMap.updateMapStatus", parameterMap) > 0;
    }

    @Override
    public boolean updateMapVisitCount(Integer mapId) {
        // True when the statement changed at least one row.
        return session.update("ViewerMap.updateMapVisitCount", mapId) > 0;
    }

    @Override
    public ViewerMap selectMapById(Integer mapId) {

        ViewerMap map = session.selectOne("ViewerMap.selectMapById", mapId);

        // Content is loaded only for a found row; an unknown id returns null.
        if (map != null) {
            mapContentDao.select(mapId, map);
        }

        return map;

    }

    @Override
    public Page<ViewerMap> selectMaps(MapSearchParameter searchParameter) {

        // Prepares searchParameter.keywords for both queries; the matching restoreKeyword call
        // runs after the queries and the content loads.
        DaoTool.buildKeyword(searchParameter.keywords);

        List<ViewerMap> maps = null;
        Integer total = null;

        maps = session.selectList("ViewerMap.selectMaps", searchParameter);
        // The count uses the same parameter as the list and gives the total for the page fields.
        total = session.selectOne("ViewerMap.selectMapCount", searchParameter);

        // Each listed map gets its content loaded, so there is one content lookup per map.
        if (maps != null) {
            for (ViewerMap map : maps) {
                mapContentDao.select(map.id, map);
            }
        }

        Page<ViewerMap> page = new Page<ViewerMap>();
        page.content = maps;
        page.currentPage = searchParameter.currentPage;
        page.pageSize = searchParameter.pageSize;
        page.total = total;
        // Runs after total, currentPage and pageSize are filled in.
        page.calculateTotalPage();

        DaoTool.restoreKeyword(searchParameter.keywords);
        return page;

    }

    @Override
    public Integer selectMapCountBySearchParameter(MapSearchParameter searchParameter) {
        DaoTool.buildKeyword(searchParameter.keywords);
        Integer count = session.selectOne("ViewerMap.selectMapCount", searchParameter);
        DaoTool.restoreKeyword(searchParameter.keywords);
        return count;
    }

    @Override
    public List<Integer> selectMapIdsBySearchParameter(MapSearchParameter searchParameter) {
        DaoTool.buildKeyword(searchParameter.keywords);
        List<Integer> ids = session.selectList("ViewerMap.selectMapIds", searchParameter);
        DaoTool.restoreKeyword(searchParameter.keywords);
        return ids;
    }


    @Override
    public Page<ViewerMap> selectCanManagedMaps(MapSearchParameter searchParameter) {
        Page<ViewerMap> page = new Page<ViewerMap>();

        // A null parameter yields an empty Page and runs no queries.
        if (searchParameter == null) {
            return page;
        }
        DaoTool.buildKeyword(searchParameter.keywords);

        // Unlike selectMaps, these results get no content from mapContentDao.
        page.content = session.selectList("ViewerMap.selectCanManagedMaps", searchParameter);
        page.currentPage = searchParameter.currentPage;
        page.pageSize = searchParameter.pageSize;
        page.total = session.selectOne("ViewerMap.selectCanManagedMapsCount", searchParameter);
        page.calculateTotalPage();

        DaoTool.restoreKeyword(searchParameter.keywords);
        return page;
    }

    @Override
    public boolean updateIsBottomMaps(List<Integer> ids, boolean isBottomMap) {
        Map parameterMap = new HashMap();
        parameterMap.put("mapIds", ids);
        parameterMap.put("isBottomMap", isBottomMap);
        // True when any row was updated.
        return session.update("ViewerMap.updateIsBottomMaps", parameterMap) > 0;
    }

    @Override
    public boolean isLoaded(String iServerUrl) {
        Map parameterMap = new HashMap();
        parameterMap.put("instance", iServerUrl);

        // The count is unboxed and compared with zero, so any matching row means the address is
        // loaded.
        return session.<Integer>selectOne("ViewerMap.isLoaded", parameterMap) > 0;
    }

    @Override
    public String selectUserNameByMapId(Integer mapId) {
        return session.selectOne("ViewerMap.selectUserNameById", mapId);
    }

    @Override
    public Integer selectIServerMapId(String instance, String title) {
        Map parameterMap = new HashMap();
        parameterMap.put("instance", instance);
        parameterMap.put("title", title);
        return session.selectOne("ViewerMap.selectIServerMapId", parameterMap);
    }

    @Transactional
    @Override
    public boolean updateMapsAddress(String oldAddress, String newAddress) {
        Map parameterMap = new HashMap();
        parameterMap.put("oldAddress", oldAddress);
        parameterMap.put("newAddress", newAddress);
        // 先更新图层的地址，再更新地图的地址
        session.update("ViewerMap.updateLayersAddress", parameterMap);
        session.update("ViewerMap.updateMapsAddress", parameterMap);
        // Returns true whatever the row counts, including when no address matched oldAddress.
        return true;
    }

    @Override
    public boolean updateThumbnailByMapId(Integer id, String thumbnail) {
        Map parameterMap = new HashMap();
        parameterMap.put("newThumbnail", thumbnail);
        parameterMap.put(MAP_ID_KEY, id);
        // True only when exactly one map's thumbnail changed.
        return session.update("ViewerMap.updateThumbnailByMapId", parameterMap) == 1;
    }

    @Override
    public boolean insertMapVisitTime(Integer mapId, long visitTime) {
        Map<String, Object> parameter = new HashMap<>();
        parameter.put(MAP_ID_KEY, mapId);
        parameter.put("visitTime", visitTime);
        // Success means exactly one row was inserted.
        return session.insert("ViewerMap.insertMapVisitTime", parameter) == 1;
    }

    @Override
    public boolean insertAccessRecord(MapAccessRecord accessRecord) {
        // StringUtils.isBlank is true for null, empty and whitespace-only names, so such records
        // are not inserted.
        if (accessRecord == null || StringUtils.isBlank(accessRecord.userName)) {
            return false;
        }
        return session.insert("ViewerMap.insertAccessRecord", accessRecord) == 1;
    }

    @Override
    public void upgradeOldAccessRecords() {
        session.update("ViewerMap.upgradeOldAccessRecords");
    }

    @Override
    public Integer selectVisitCountInTimeRange(Integer mapId, Long startTime, Long endTime) {
        Map<String, Object> parameter = new HashMap<>();
        parameter.put(MAP_ID_KEY, mapId);
        parameter.put(START_TIME_KEY, startTime);
        parameter.put(END_TIME_KEY, endTime);
        // startTime and endTime go to the statement as given, including null.
        return session.selectOne("ViewerMap.selectVisitCountInTimeRange", parameter);
    }

    @Override
    public Integer selectVisitRank(Integer mapId, Long startTime, Long endTime) {
        // 先判断地图是否存在
        if (mapId == null || selectMapById(mapId) == null) {
            // 0 marks a null id or a map that selectMapById can't find, so it is never a real
            // rank. That lookup also loads the map's content.
            return 0;
        }

        Map<String, Object> parameter = new HashMap<>();
        parameter.put(MAP_ID_KEY, mapId);
        parameter.put(START_TIME_KEY, startTime);
        parameter.put(END_TIME_KEY, endTime);
        // Example: if the statement returns the counts [50, 30], two maps rank ahead and the
        // result is 3.
        List<Integer> biggerVisitCounts = session.selectList("ViewerMap.selectBiggerVisitCounts", parameter);
        // 如果没有比目标地图访问量大的地图，那么它的名次就是第一。
        if (CollectionUtils.isEmpty(biggerVisitCounts)) {
            // Also covers a null list, on which size() could not be called.
            return 1;
        }
        // 名次是比它访问量大的地图数量加一（要不然相同的访问量得到的名次也相同）
        return biggerVisitCounts.size() + 1;
    }

    @Override
    public boolean selectMapsIsExist(List<Integer> mapIds) {
        if (CollectionUtils.isEmpty(mapIds)) {
            return false;
        }
        // True only when the count equals the number of ids, e.g. 3 ids and a count of 3.
        return session.<Integer>selectOne("ViewerMap.selectMapsCount", mapIds).intValue() == mapIds.size();
    }

    @Override
    public boolean areMapsCreatedByThoseUsers(List<Integer> mapIds, List<String> userNames) {
        if (CollectionUtils.isEmpty(mapIds)) {
            return false;
        }
        if (CollectionUtils.isEmpty(userNames)) {
            return false;
        }
        Map<String, Object> parameterMap = new HashMap<>();
        parameterMap.put(MAP_IDS_KEY, mapIds);
        parameterMap.put("userNames", userNames);
        // Every id must come back for a true result: 4 ids with 3 rows returned gives false.
        return session.selectList("ViewerMap.areMapsCreatedByThoseUsers", parameterMap).size() == mapIds.size();
    }

    @Override
    public CheckStatus selectCheckStatus(Integer mapId) {
        return session.selectOne("ViewerMap.selectCheckStatus", mapId);
    }

    @Override
    public boolean updateCheckStatus(List<Integer> mapIds, CheckInfoContent checkInfo) {
        // Only checkInfo is checked; mapIds go to the statement as given.
        if (checkInfo == null) {
            return false;
        }
        Map<String, Object> parameterMap = new HashMap<>();
        parameterMap.put(MAP_IDS_KEY, mapIds);
        parameterMap.put("checkInfo", checkInfo);
        return session.update("ViewerMap.updateCheckStatus", parameterMap) > 0;
    }

    @Override
    public void upgradeMapCheckStatus() {
        session.update("ViewerMap.upgradeMapCheckStatus");
    }

    @Override
    public ViewerMapBrief selectMapBriefById(Integer mapId) {
        return session.selectOne("ViewerMap.selectMapBriefById", mapId);
    }

    @Override
    public Integer selectMapsCount(Long startTime, Long endTime) {
        Map<String, Object> parameterMap = new HashMap<>();
        parameterMap.put(START_TIME_KEY, startTime);
        parameterMap.put(END_TIME_KEY, endTime);
        // Uses the _stats statement with a time range, not the selectMapsCount statement that
        // takes an id list.
        return session.selectOne("ViewerMap.selectMapsCount_stats", parameterMap);

    }

    @Override
    public Long selectVisitCount() {
        ResVisitCountParameter countParameter = new ResVisitCountParameter();
        // A fresh ResVisitCountParameter passes its default field values as the filters.
        return selectVisitCount(countParameter);
    }

    @Override
    public Long selectVisitCount(ResVisitCountParameter countParameter) {
        Long visitCount = session.<Long>selectOne("ViewerMap.selectVisitCount", countParameter);
        // A null result from the statement is reported as 0.
        if (visitCount == null) {
            visitCount = 0L;
        }
        return visitCount;
    }

    @Override
    public Long selectFirstVisitTime() {
        // MyBatis selectOne returns null when no row matches, and that null is passed straight
        // through.
        return session.<Long>selectOne("ViewerMap.selectFirstVisitTime");
    }

    @Override
    public Long selectFirstCreateTime() {
        return session.<Long>selectOne("ViewerMap.selectFirstCreateTime");
    }


    @Override
    public boolean deleteVisitDetailsByMapIds(List<Integer> ids) {
        // Null or empty ids return false without running the delete.
        if(CollectionUtils.isEmpty(ids))
            return false;
        return session.delete("ViewerMap.deleteVisitDetailsByMapIds", ids) > 0;
    }

    @Override
    public boolean deleteVisitDetailsOfNotExistMaps() {
        // True when any detail row was removed.
        return session.delete("ViewerMap.deleteVisitDetailsOfNotExistMaps") > 0;
    }

    @Override
    public void calculateMapTotalVisitCount() {
        session.update("ViewerMap.calculateMapTotalVisitCount");
    }


    @Override
    public Page<ResVisitorInfo> selectVisitors(ResVisitorParameter param) {
        Page<ResVisitorInfo> page = new Page<>();
        List<ResVisitorInfo> visitorsVisitInfo;

        // An inverted range, e.g. startTime 200 and endTime 100, gives an empty page with total 0
        // and runs no queries. A missing bound skips this check.
        if(param.startTime != null && param.endTime != null && param.endTime < param.startTime) {
            visitorsVisitInfo = new ArrayList<>();
            page.total = 0;
        }else{
            visitorsVisitInfo = session.selectList("ViewerMap.selectVisitors", param);
            page.total = session.selectOne("ViewerMap.selectVisitorsCount", param);
        }

        page.content = visitorsVisitInfo;
        // The page carries the search parameter along with its paging fields.
        page.setSearchParameter(param);
        page.currentPage = param.currentPage;
        page.pageSize = param.pageSize;
        page.calculateTotalPage();

        return page;
    }

    @Override
    public Page<ResAccessRecord> selectVisitDetails(ResVisitDetailParameter param) {
        Page<ResAccessRecord> page = new Page<>();
        List<ResAccessRecord> visitDetails;

        // Same inverted-range shortcut as selectVisitors: an empty page with total 0 and no
        // queries.
        if(param.startTime != null && param.endTime != null && param.endTime < param.startTime ){
            visitDetails = new ArrayList<>();
            page.total = 0;
        }else{
            visitDetails = session.selectList("ViewerMap.selectVisitDetails", param);
            page.total = session.selectOne("ViewerMap.selectVisitDetailsCount", param);
        }

        page.content = visitDetails;
        page.setSearchParameter(param);
        page.currentPage = param.currentPage;
        page.pageSize = param.pageSize;
        page.calculateTotalPage();

        return page;
    }

    @Override
    public List<ViewerMap> selectMapsByIds(List<Integer> ids) {
        // A null or empty id list and a null query result both yield a new empty list, never null.
        if(CollectionUtils.isEmpty(ids))
            return new ArrayList<>();

        List<ViewerMap> maps = session.selectList("ViewerMap.selectMapsByIds", ids);
        if(maps == null)
            return new ArrayList<>();

        // Content is loaded into each returned map, with one lookup per map.
        for(ViewerMap map : maps)
            mapContentDao.select(map.getId(), map);
        return maps;
    }

}
