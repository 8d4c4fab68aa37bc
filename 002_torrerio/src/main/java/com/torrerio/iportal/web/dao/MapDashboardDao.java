/*
 * Declares storage for map dashboard records, in the same pattern as the insights workspace
 * contract. It covers insert, update, multi-id delete, lookup by one or many ids, paged search,
 * visit-count and attribute updates, owner lookup and a count within a time window.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.MapDashboard;
import com.torrerio.iportal.web.commontypes.MapDashboardAttributes;
import com.torrerio.iportal.web.commontypes.MapDashboardSearchParameter;
import com.torrerio.services.components.commontypes.Page;

import java.util.List;

public interface MapDashboardDao {
    /**
     *
     * @Title insertMapDashboard
     * @Description 插入一条大屏资源信息
     * @param mapDashboardParam 需要被插入的数据
     * @return 是否插入成功
     */
    boolean insertMapDashboard(MapDashboard mapDashboardParam);

    /**
     * @Title deleteMapDashboards
     * @Description 删除大屏资源信息（可多个）
     * @param idParamList 需要被删除的大屏资源id
     * @return 是否删除成功
     */
    boolean deleteMapDashboards(List<Integer> idParamList);

    /**
     *
     * @Title selectMapDashboardById
     * @Description 根据大屏资源id,寻找对应的大屏资源信息
     * @param param 需要被查询的大屏id
     * @return 返回能被查询到的大屏资源信息，不存在时候返回null
     */
    MapDashboard selectMapDashboardById(Integer param);

    String selectUsernameById(Integer dashboardId);

    boolean updateMapDashboard(MapDashboard mapDashboardParam);

    Page<MapDashboard> selectMapDashboards(MapDashboardSearchParameter searchParameter);

    /**
     * Takes a bare dashboard id, not a MapDashboard, though its parameter name matches the record
     * parameters elsewhere.
     */
    boolean updateMapDashboardVisitCount(Integer mapDashboardParam);

    boolean updateMapDashboardAttributes(MapDashboardAttributes mapDashboardAttributesParam);

    Page<MapDashboard> selectCanManagedMapDashboards(MapDashboardSearchParameter searchParameter);

    /**
     * Returns one boolean for the whole batch of ids and usernames.
     */
    boolean areMapDashboardsCreatedByThoseUsers(List<Integer> mapDashboardIds, List<String> usernames);

    /**
     * Start and end are Long values, matching the time-window counts in the app and insights
     * contracts.
     */
    Integer selectMapDashboardsCount(Long startTime, Long endTime);

    /**
     * 根据大屏资源的id列表查询出对应的资源，排除掉列表中不存在的
     * @param mapDashboardIds 大屏id列表
     * @return 返回大屏列表
     */
    List<MapDashboard> selectMapDashboardsByIds(List<Integer> mapDashboardIds);

}
