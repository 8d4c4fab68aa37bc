/*
 * Declares the operations on MapDashboard records: add, update, delete, lookup by id, and a
 * visit-count update. It also declares paged queries through MapDashboardSearchParameter, a
 * permission check against a PermissionType, and an attribute update tied to a user name. Delete
 * comes in two forms, with and without a User.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.MapDashboard;
import com.torrerio.iportal.web.commontypes.MapDashboardAttributes;
import com.torrerio.iportal.web.commontypes.MapDashboardSearchParameter;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.util.List;

public interface MapDashboardComponent {

    /**
     * The parameter named collection is a MapDashboard.
     */
    boolean addMapDashboard(MapDashboard collection);

    boolean deleteMapDashboards(List<Integer> ids, User user);

    boolean updateMapDashboard(MapDashboard mapDashboard, User user);

    MapDashboard selectMapDashboardById(Integer id);

    String getUsernameById(Integer id);

    boolean updateMapDashboardVisitCount(Integer id);

    boolean deleteMapDashboardById(Integer id, User user);

    Page<MapDashboard> selectMapDashboards(MapDashboardSearchParameter defaultBusinessParameter);

    boolean hasMapDashboardPermission(Integer id, User user, IportalAuthorizeEntity.PermissionType permissionType);

    boolean updateMapDashboardAttributes(MapDashboardAttributes attributes, String username);

    Page<MapDashboard> getCanManagedMapDashboards(MapDashboardSearchParameter parameter);

    /**
     * Overload without the User; the form above takes it.
     */
    boolean deleteMapDashboards(List<Integer> ids);

    boolean areMapDashboardsCreatedByThoseUsers(List<Integer> ids, List<String> userNames);

    List<MapDashboard> selectMapDashboardsAllInfo(List<Integer> ids);
}
