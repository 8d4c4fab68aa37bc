/*
 * Declares resource operations keyed by a ResourceEntity.ResourceType plus one or more Integer
 * resource ids. They cover existence checks, owner and user-name lookups, permission checks and
 * highest-permission maps, share settings, thumbnails, visit counts and check status. Nearly every
 * method takes the type as the enum. The one exception, areResourcesCreatedByThoseUsers, takes it
 * as a String.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.search.commontypes.ResourceItem;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntityBase;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.services.security.User;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IportalResourceComponent {

    /**
     * Batch form; isResourcesExist below checks a single id.
     */
    boolean areResourcesExist(ResourceEntity.ResourceType resourceType, List<Integer> resourceIds);

    boolean isResourcesExist(ResourceEntity.ResourceType resourceType, Integer resourceId);

    String getUserNameByResourceId(ResourceEntity.ResourceType resourceType, Integer resourceId);

    /**
     * The permission here is a String, where other components in this package use
     * IportalAuthorizeEntity.PermissionType.
     */
    boolean hasPermission(ResourceEntity.ResourceType resourceType, List<Integer> resourceIds, User user, String permission);

    /**
     * Takes a Set of ids and returns a Map from resource id to a String permission.
     */
    Map<Integer, String> getHighestPermissions(ResourceEntity.ResourceType resourceType, User user, Set<Integer> resourceIdSet);

    /**
     * The parameter named mapDashboard is a general ResourceType, not limited to dashboards.
     */
    String getManagerPermission(ResourceEntity.ResourceType mapDashboard, Integer id, User user);

    /**
     * The wildcard lets a caller pass a list of any IportalAuthorizeEntityBase subtype.
     * getShareSetting returns IportalAuthorizeEntity.
     */
    boolean updateShareSettings(ResourceEntity.ResourceType resourceType, List<Integer> resourceIds, List<? extends IportalAuthorizeEntityBase> resourceShareSettings, User user);

    List<IportalAuthorizeEntity> getShareSetting(ResourceEntity.ResourceType resourceType, Integer resourceId);

    boolean isPermitManageByUser(ResourceEntity.ResourceType resourceType, Integer resourceId, User user);

    String getResourceOwnerUserName(ResourceEntity.ResourceType resourceType, Integer resourceId);

    boolean isResourceOwnerOrHasAdminRole(ResourceEntity.ResourceType resourceType, Integer resourceId, User user);

    boolean updateThumbnail(ResourceEntity.ResourceType resourceType, Integer resourceId, String thumbnail);

    boolean updateThumbnailByUrl(ResourceEntity.ResourceType resourceType, Integer resourceId, String url);

    /**
     * The resource type is a String here, not the enum used by the other methods.
     */
    boolean areResourcesCreatedByThoseUsers(String resourceType, List<Integer> resourceIds, List<String> usernames);

    boolean updateResourceVisitCount(ResourceEntity.ResourceType resourceType, Integer resourceId);

    boolean updateUserNameByResourceId(ResourceEntity.ResourceType resourceType, Integer resourceId, String username);

    String getResourceCheckStatus(ResourceEntity.ResourceType resourceType, Integer resourceId);

    /**
     * Returns a ResourceItem from the search package, not a String.
     */
    ResourceItem getUserNameAndCheckStatus(ResourceEntity.ResourceType resourceType, Integer id);
}
