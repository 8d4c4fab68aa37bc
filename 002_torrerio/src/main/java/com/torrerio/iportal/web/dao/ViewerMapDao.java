/*
 * Persists viewer maps and their attributes, status, thumbnail, addresses and review state. It
 * also records per-map access events and answers visit statistics. Map reads come back as a single
 * map, a brief, a list by ids, or a Page filtered by MapSearchParameter. Count and id-list queries
 * take the same parameter type. Visit data lives both as detail records and as a per-map total,
 * which calculateMapTotalVisitCount and updateMapVisitCount maintain, and the upgrade methods
 * convert older access and check-status data.
 */
package com.torrerio.iportal.web.dao;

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
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.util.List;

/**
 * Stores viewer maps and answers visit and review statistics about them.
 */
public interface ViewerMapDao {

    public boolean insertMap(ViewerMap map);
    
    public boolean deleteMaps(List<Integer> mapIds);

    public boolean updateMap(ViewerMap map);
    
    /**
     * Updates only the attribute subset of a map instead of the whole ViewerMap passed to
     * updateMap.
     */
    public boolean updateMapAttributes(ViewerMapAttributes mapAttributes);
    
    /**
     * Applies duplicated attributes so that viewer maps match their web map, and returns nothing.
     */
    public void updateAttributesToSyncWithWebMap(DuplicatedMapAttributes attributes);
    
    @Deprecated
    public boolean updateMapStatus(Integer mapId, ViewerMapStatus status, User user);
    
    /**
     * Takes only a map id, so the change in visit count is decided by the storage layer.
     */
    public boolean updateMapVisitCount(Integer mapId);

    public ViewerMap selectMapById(Integer mapId);
    
    public ViewerMapBrief selectMapBriefById(Integer mapId);

    public Page<ViewerMap> selectMaps(MapSearchParameter searchParameter);
    
    public boolean updateIsBottomMaps(List<Integer> ids, boolean isBottom);
    
    public boolean isLoaded(String mapName);
    
    public String selectUserNameByMapId(Integer id);
    
    /**
     * Looks a map up by name together with a server address and returns its id as an Integer.
     */
    public Integer selectIServerMapId(String mapName, String address);
    
    /**
     * Rewrites every map that references oldAddress to use newAddress instead.
     */
    public boolean updateMapsAddress(String oldAddress, String newAddress);
    
    public boolean updateThumbnailByMapId(Integer mapId, String thumbnail);
    
    @Deprecated
    public boolean insertMapVisitTime(Integer mapId, long accessTime);
    
    public boolean insertAccessRecord(MapAccessRecord accessRecord);
    
    public void upgradeOldAccessRecords();
    
    /**
     * Both time-range queries take boxed Long bounds, so callers may pass null.
     */
    public Integer selectVisitCountInTimeRange(Integer mapId, Long startTime, Long endTime);

    public Integer selectVisitRank(Integer mapId, Long startTime, Long endTime); 
    
    /**
     * Answers for the whole id list with a single boolean.
     */
    public boolean selectMapsIsExist(List<Integer> ids);
    
    /**
     * Returns one boolean for the whole set of maps and users.
     */
    public boolean areMapsCreatedByThoseUsers(List<Integer> ids, List<String> users);
    
    /**
     * Returns maps the caller may manage, paged like selectMaps and filtered by the same parameter
     * type.
     */
    public Page<ViewerMap> selectCanManagedMaps(MapSearchParameter searchParameter);

    public CheckStatus selectCheckStatus(Integer mapId);
    
    /**
     * Applies one review result to a batch of map ids.
     */
    public boolean updateCheckStatus(List<Integer> ids, CheckInfoContent info);
    
    public void upgradeMapCheckStatus();
    
    public Integer selectMapsCount(Long startTime, Long endTime);
    
    public Integer selectMapCountBySearchParameter(MapSearchParameter searchParam);
    
    public List<Integer> selectMapIdsBySearchParameter(MapSearchParameter searchParam);
    
    public Long selectVisitCount();
    
    /**
     * The overload without a parameter returns a global visit count; this one narrows it by
     * ResVisitCountParameter.
     */
    public Long selectVisitCount(ResVisitCountParameter param);
    
    @Deprecated
    public Long selectFirstVisitTime();
    
    public Long selectFirstCreateTime();
    
    /**
     * Clears detail records for specific maps, while the next method cleans up records whose map
     * no longer exists.
     */
    public boolean deleteVisitDetailsByMapIds(List<Integer> mapIds);
    
    /** 删除已经不存在的资源的访问详细记录 */

    public boolean deleteVisitDetailsOfNotExistMaps();

    /**
     * Recomputes stored totals and returns nothing, so callers cannot see how many maps changed.
     */
    public void calculateMapTotalVisitCount();
    public Page<ResVisitorInfo> selectVisitors(ResVisitorParameter param);
    public Page<ResAccessRecord> selectVisitDetails(ResVisitDetailParameter param);
    public List<ViewerMap> selectMapsByIds(List<Integer> ids);
}
