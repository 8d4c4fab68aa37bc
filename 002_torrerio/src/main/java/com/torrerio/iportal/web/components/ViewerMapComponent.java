/*
 * Declares the viewer-map contract. It covers creating, querying, updating and deleting maps,
 * sharing and permission checks, visit counts and access records, review check status, thumbnails,
 * and serving sprite files as an HTTP response. Queries take a MapSearchParameter and several
 * return a Page. Many writes take the acting User and report success as a boolean.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.CheckInfo;
import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.ConditionalCachingHeaders;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.MapAccessRecord;
import com.torrerio.iportal.web.commontypes.MapDayVisit;
import com.torrerio.iportal.web.commontypes.MapSearchParameter;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.commontypes.ViewerMapAttributes;
import com.torrerio.iportal.web.commontypes.ViewerMapBrief;
import com.torrerio.iportal.web.commontypes.ViewerMapStatus;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

public interface ViewerMapComponent {
    boolean addViewerMap(ViewerMap viewerMap);
    boolean addViewerMaps(List<ViewerMap> viewerMaps);
    /**
     * There are two deleteViewerMaps overloads: this one takes the acting User, and the later one
     * takes only the ids.
     */
    boolean deleteViewerMaps(List<Integer> mapIds, User user);
    boolean deleteViewerMapById(Integer mapId, User user);
    Page<ViewerMap> getViewerMaps(MapSearchParameter mapSearchParameter);
    Integer getMapCountBySearchParameter(MapSearchParameter mapSearchParameter);
    /**
     * Returns counts keyed by an Integer instead of the single total given by the method above.
     */
    Map<Integer,Integer> getMapCountMapBySearchParameter(MapSearchParameter mapSearchParameter);
    Page<ViewerMap> getCanManagedMaps(MapSearchParameter mapSearchParameter);
    Page<ViewerMap> getViewerMapsByUser(MapSearchParameter mapSearchParameter);
    ViewerMap getViewerMapById(Integer mapId);
    ViewerMapBrief getViewerMapBriefById(Integer resourceId);
    boolean updateViewerMap(ViewerMap viewerMap,User user);
    boolean updateViewerMapAttributes(ViewerMapAttributes viewerMapAttributes, String updateBy);
    List<IportalAuthorizeEntity> getShareSetting(Integer mapId);
    Integer getVisitCount(Integer mapId);
    /**
     * Deprecated, like addMapVisitDetail and the two status updates below; addMapAccessRecord is
     * the visit-related write that is not deprecated.
     */
    @Deprecated
    boolean updateVisitCount(Integer mapId);
    @Deprecated
    boolean addMapVisitDetail(Integer mapId);
    boolean addMapAccessRecord(MapAccessRecord mapAccessRecord);
    @Deprecated
    boolean updateStatusById(Integer mapId, ViewerMapStatus published, User user);
    @Deprecated
    boolean updateStatus(List<Integer> ids, ViewerMapStatus status, User user);
    boolean updateIsBottomMaps(List<Integer> ids, boolean isBottomMap);
    boolean isLoaded(String mapName);
    Integer getIServerMapId(String mapName, String serverName);
    boolean updateThumbnailByMapId(Integer mapId, String path);
    List<Integer> getMapPermissionGroupIds(Integer mapId, User user);
    List<IportalAuthorizeEntity> getMapPermissionGroups(Integer id);
    Boolean getIsWritePermissionToMapByUser(Integer mapId, User user);
    /**
     * startTime and endTime are primitive longs here, while getVisitRank takes nullable Longs.
     */
    List<MapDayVisit> getDayVisitCountInTimeRange(Integer mapId, long startTime,  long endTime);
    Integer getVisitRank(Integer mapId, Long startTime, Long endTime);
    boolean areMapsCreatedByThoseUsers(List<Integer> mapIds, List<String> userNames);
    boolean deleteViewerMaps(List<Integer> mapIds);
    CheckStatus getCheckStatus(Integer mapId);
    boolean updateCheckStatus(List<Integer> ids, CheckInfo checkInfo);
    boolean updateCheckStatusById(Integer id, CheckInfo checkInfo,User user);
    /**
     * Checks one PermissionType for a user on a map id; isPermitManageByUser and
     * getIsWritePermissionToMapByUser answer the manage and write questions directly.
     */
    boolean hasPermission(Integer resId, User user, IportalAuthorizeEntity.PermissionType permissionType);
    boolean areMapsExist(List<Integer> mapIds);
    boolean updateMapThumbnail(Integer mapId, String path);
    boolean isPermitManageByUser(Integer resId, User user);
    List<ViewerMap> getViewerMapsAllInfo(List<Integer> deleteIds);
    /**
     * Builds a JAX-RS Response for a map's sprite file from conditional caching headers, a type
     * string and a version, so a caller can return it as is.
     */
    Response getSpriteFile(ConditionalCachingHeaders conditionalCachingHeaders, String type, Integer mapId, Integer version);
}
