/*
 * Prepares and applies share-scope changes for a map, insights workspace or map dashboard,
 * together with the data, services, maps and scenes that resource uses.
 * getResSimpleInfoAndDifferShareScope parses the resource's content to find these dependents. It
 * sorts them into the caller's own ones, each carrying the read-level (or, for data, download)
 * grants it still lacks, and other owners' ones that guests cannot read and that so stay blocked.
 * updateResPermission takes such a plan and first applies the priority resource's own add and
 * remove lists. Only if that write succeeds does it merge the additions into each dependent's
 * current grants, reporting failed or refused ids per type in a ShareFailedResource.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataItemSearchParameter;
import com.torrerio.iportal.web.commontypes.DataServiceInfo;
import com.torrerio.iportal.web.commontypes.DataServiceType;
import com.torrerio.iportal.web.commontypes.DataWithShareScopeChange;
import com.torrerio.iportal.web.commontypes.InsightsWorkspace;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntityBase;
import com.torrerio.iportal.web.commontypes.IportalDataAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.MapDashboard;
import com.torrerio.iportal.web.commontypes.ResSimpleInfo;
import com.torrerio.iportal.web.commontypes.ResWithShareScopeChange;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.SceneInfo;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.ShareFailedResource;
import com.torrerio.iportal.web.commontypes.ShareResParams;
import com.torrerio.iportal.web.commontypes.ShareValidationResult;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.VariousResShareScopeChange;
import com.torrerio.iportal.web.commontypes.VariousResSimpleInfo;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.components.DataItemComponent;
import com.torrerio.iportal.web.components.InsightsWorkspaceComponent;
import com.torrerio.iportal.web.components.IportalResourceComponent;
import com.torrerio.iportal.web.components.MapDashboardComponent;
import com.torrerio.iportal.web.components.SceneInfoComponent;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.components.ShareRelatedResComponent;
import com.torrerio.iportal.web.components.ViewerMapComponent;
import com.torrerio.iportal.web.components.WebMapComponent;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalResourceUtil;
import com.torrerio.iportal.web.utils.ParseResourceContentUtil;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.security.User;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service bean. Apart from the injected components and the shared parser instance, every
 * working collection is created inside each call.
 */
@Service("shareRelatedResComponent")
public class ShareRelatedResComponentImpl implements ShareRelatedResComponent {

    /**
     * Collaborators that load resources, check permissions and write share settings.
     * viewerMapComponent supplies map records and map permission checks, while webMapComponent
     * supplies the map content that gets parsed.
     */
    @Autowired
    WebMapComponent webMapComponent;
    @Autowired
    ViewerMapComponent viewerMapComponent;
    @Autowired
    DataItemComponent dataItemComponent;
    @Autowired
    ServiceInfoComponent serviceInfoComponent;
    @Autowired
    SceneInfoComponent sceneInfoComponent;
    @Autowired
    InsightsWorkspaceComponent insightsWorkspacesComponent;
    @Autowired
    MapDashboardComponent mapDashboardComponent;
    @Autowired
    IportalResourceComponent resourceComponent;

    /**
     * Resolves message text for IPortalResource keys; it provides the text of every unauthorized
     * HttpException thrown here.
     */
    private static final ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    /**
     * Parses map, insights, dashboard and map-project content into sets of referenced data ids,
     * map ids, scene ids and service URLs.
     */
    private ParseResourceContentUtil parseResourceContentUtil = new ParseResourceContentUtil();
    /**
     * Keys of the map returned by getSharedResPermissionChanges.
     */
    private static final String ADD_AUTHORIZATIONS = "addAuthorizations";
    private static final String REMOVE_AUTHORIZATIONS = "removeAuthorizations";
    /**
     * Keys of the intermediate maps built by the per-type share-info helpers. MY_ entries hold
     * changes the caller can apply to their own resources; OTHERS_ entries hold other owners'
     * resources that stay unreadable to guests.
     */
    private static final String MY_MAPS = "myMaps";
    private static final String MY_DATAS = "myDatas";
    protected static final String MY_SERVICES = "myServices";
    private static final String MY_SCENES = "myScenes";
    private static final String OTHERS_MAPS = "othersMaps";
    private static final String OTHERS_DATAS = "othersDatas";
    protected static final String OTHERS_SERVICES = "othersServices";
    private static final String OTHERS_SCENES = "othersScenes";
    /**
     * Entity name of the guest user. A USER grant with this name and a read permission (download
     * for data) counts as public access and short-cuts several checks below.
     */
    private static final String GUEST_USER_NAME = "GUEST";

    /**
     * Dispatches on type. MAP, INSIGHTS_WORKSPACE and MAP_DASHBOARD are supported; any other type
     * throws IllegalArgumentException. preCheckResources is passed on only on the dashboard path,
     * where it can stand in for parsing the dashboard content.
     */
    @Override
    public ShareValidationResult getResSimpleInfoAndDifferShareScope(List<IportalAuthorizeEntity> iportalAuthorizeEntitys, int resId,
                                                                     ResourceEntity.ResourceType type, User user, Map<String, Set<Object>>... preCheckResources) {
        ShareValidationResult vr;
        switch (type) {
            case MAP: {
                vr = buildMapShareValidation(iportalAuthorizeEntitys, resId, user);
                break;
            }
            case INSIGHTS_WORKSPACE: {
                vr = buildInsightsShareValidation(iportalAuthorizeEntitys, resId, user);
                break;
            }
            case MAP_DASHBOARD: {
                vr = buildDashboardShareValidation(iportalAuthorizeEntitys, resId, user, preCheckResources);
                break;
            }
            default: {
                throw new IllegalArgumentException("Unsupported resource type");
            }
        }
        return vr;
    }

    /**
     * Applies a change set. The priority resource's id and type come from
     * getNeedPriorityToShareResources, and its entry is looked up by id in the list for that type.
     * successful starts true, so an unsupported type or a missing entry skips the priority step
     * and goes straight to the dependents.
     */
    @Override
    public ShareFailedResource updateResPermission(ShareResParams shareResParams, User user) {
        VariousResShareScopeChange needUpdateResList = shareResParams.getNeedUpdateShareScopeOfRes();
        Integer resId = shareResParams.getNeedPriorityToShareResources().getId();
        ResourceEntity.ResourceType type = shareResParams.getNeedPriorityToShareResources().getType();
        boolean successful = true;
        // Only the list that matches the priority type can ever receive the id; the other two stay
        // empty.
        List<Integer> mapFailedList = new ArrayList<>();
        List<Integer> insightsFailedList = new ArrayList<>();
        List<Integer> dashboardFailedList = new ArrayList<>();

        // With an id of 0 the priority step is skipped entirely.
        if (resId != 0) {
            switch (type) {
                case MAP: {
                    ResWithShareScopeChange resWithShareScopeChange = findResChange(needUpdateResList.getMaps(), resId);
                    if (resWithShareScopeChange != null) {
                        // Reuses getShareSettingsChecked, which requires DELETE permission and
                        // returns the map's current grants. The cast to a List of
                        // IportalAuthorizeEntity matches the MAP branch. The HashSet copy lets
                        // updateResShareSettings edit the grants in place.
                        successful = updateResShareSettings(resWithShareScopeChange, user, type, (id, u) ->
                                new HashSet<>((List<IportalAuthorizeEntity>) getShareSettingsChecked((int) id, u, ResourceEntity.ResourceType.MAP)));
                        if (!successful) {
                            mapFailedList = Arrays.asList(resId);
                        }
                    }
                    break;
                }
                case INSIGHTS_WORKSPACE: {

                    ResWithShareScopeChange resWithShareScopeChange = findResChange(needUpdateResList.getInsightsWorkspaces(), resId);
                    if (resWithShareScopeChange != null) {
                        // Performs, inline, the same DELETE permission check that
                        // getShareSettingsChecked does for insights. An HttpException thrown here
                        // is not caught in this method and reaches the caller.
                        successful = updateResShareSettings(resWithShareScopeChange, user, type, (id, u) -> {
                            if (!insightsWorkspacesComponent.hasInsightsWorkspacePermission((int) id, u, IportalAuthorizeEntity.PermissionType.DELETE)) {
                                throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
                            }
                            return new HashSet<>(insightsWorkspacesComponent.selectInsightsWorkspaceById((int) id).authorizeSetting);
                        });
                        if (!successful) {
                            insightsFailedList = Arrays.asList(resId);
                        }
                    }
                    break;
                }
                case MAP_DASHBOARD: {
                    ResWithShareScopeChange resWithShareScopeChange = findResChange(needUpdateResList.getMapDashboards(), resId);
                    if (resWithShareScopeChange != null) {
                        // Dashboard counterpart of the insights lambda: without DELETE permission
                        // the unauthorized exception propagates out of updateResPermission.
                        successful = updateResShareSettings(resWithShareScopeChange, user, type, (id, u) -> {
                            if (!mapDashboardComponent.hasMapDashboardPermission((int) id, u, IportalAuthorizeEntity.PermissionType.DELETE)) {
                                throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
                            }
                            return new HashSet<>(mapDashboardComponent.selectMapDashboardById((int) id).authorizeSetting);
                        });
                        if (!successful) {
                            dashboardFailedList = Arrays.asList(resId);
                        }
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
        ShareFailedResource shareFailedResource;
        // A failed priority write stops here. The dependents are not touched, and only the one id
        // is reported, in the list for its type.
        if (!successful) {
            shareFailedResource = new ShareFailedResource(mapFailedList, Arrays.asList(), Arrays.asList(), Arrays.asList(), insightsFailedList, dashboardFailedList);
        } else {
            // A priority map's id is passed as excludeId so that maps do not update it a second
            // time. Data, service and scene ids are not filtered by it.
            shareFailedResource = updateVariousResShareScope(needUpdateResList, type == ResourceEntity.ResourceType.MAP ? resId : 0, user);
        }

        return shareFailedResource;
    }

    /**
     * Returns a resource's current grants after requiring DELETE permission (the data DELETE
     * permission for DATA). Without it, an HttpException with CLIENT_ERROR_UNAUTHORIZED and the
     * resource-not-exist message is thrown. Callers cast the wildcard list to
     * IportalDataAuthorizeEntity for DATA and to IportalAuthorizeEntity for the other types.
     */
    private List<? extends IportalAuthorizeEntityBase> getShareSettingsChecked(int resId, User user, ResourceEntity.ResourceType type) {
        switch (type) {
            case MAP:
                if (!viewerMapComponent.hasPermission(resId, user, IportalAuthorizeEntity.PermissionType.DELETE)) {
                    throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
                }
                return viewerMapComponent.getShareSetting(resId);
            case INSIGHTS_WORKSPACE:
                if (!insightsWorkspacesComponent.hasInsightsWorkspacePermission(resId, user, IportalAuthorizeEntity.PermissionType.DELETE)) {
                    throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
                }
                return insightsWorkspacesComponent.selectInsightsWorkspaceById(resId).authorizeSetting;
            case MAP_DASHBOARD:
                if (!mapDashboardComponent.hasMapDashboardPermission(resId, user, IportalAuthorizeEntity.PermissionType.DELETE)) {
                    throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
                }
                return mapDashboardComponent.selectMapDashboardById(resId).authorizeSetting;
            case DATA:
                if (!dataItemComponent.hasDataPermissionByUser(resId, user, IportalDataAuthorizeEntity.DataPermissionType.DELETE)) {
                    throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
                }
                return dataItemComponent.getShareSetting(resId);
            case SERVICE:
                if (!serviceInfoComponent.hasPermission(resId, user, IportalAuthorizeEntity.PermissionType.DELETE)) {
                    throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
                }
                return serviceInfoComponent.getShareSetting(resId);
            case SCENE:
                if (!sceneInfoComponent.hasPermission(resId, user, IportalAuthorizeEntity.PermissionType.DELETE)) {
                    throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
                }
                return sceneInfoComponent.getSceneShareSetting(resId);
        }
        // Types not handled by the switch get an empty list rather than an exception.
        return new ArrayList<>();
    }

    /**
     * Writes the additions for dependent maps, data, services and scenes, collecting failed ids
     * per type. The insights and dashboard slots of the result are always empty because those
     * lists in the change set are not iterated here.
     */
    private ShareFailedResource updateVariousResShareScope(VariousResShareScopeChange needUpdateResList, int excludeId, User user) {
        List<Integer> mapFailedIds = updateResShareScopes(needUpdateResList.getMaps(), excludeId, user, ResourceEntity.ResourceType.MAP);
        List<Integer> dataFailedIds = updateDataShareScopes(needUpdateResList.getDatas(), user, ResourceEntity.ResourceType.DATA);
        List<Integer> serviceFailedIds = updateResShareScopes(needUpdateResList.getServices(), 0, user, ResourceEntity.ResourceType.SERVICE);
        List<Integer> sceneFailedIds = updateResShareScopes(needUpdateResList.getScenes(), 0, user, ResourceEntity.ResourceType.SCENE);
        return new ShareFailedResource(mapFailedIds, dataFailedIds, serviceFailedIds, sceneFailedIds, Arrays.asList(), Arrays.asList());
    }


    /**
     * For each data item, fetches the current grants under the DELETE check, merges the requested
     * download grants in and writes them as the item's share settings. An unauthorized check
     * records the id and moves on; any other HttpException status aborts the whole loop.
     */
    private List<Integer> updateDataShareScopes(List<DataWithShareScopeChange> needUpdateResList, User user, ResourceEntity.ResourceType type) {
        List<Integer> failedId = new ArrayList<>();
        for (DataWithShareScopeChange resWithShareScopeChange : needUpdateResList) {
            List<IportalDataAuthorizeEntity> dataAuthorizeEntities;
            try {
                List<IportalDataAuthorizeEntity> curentIportalAuthorizeEntitys = (List<IportalDataAuthorizeEntity>) getShareSettingsChecked(resWithShareScopeChange.getId(), user, type);
                dataAuthorizeEntities = mergeDataAuthorizations(resWithShareScopeChange, curentIportalAuthorizeEntitys);
            } catch (HttpException e) {
                if (Status.CLIENT_ERROR_UNAUTHORIZED == e.getErrorStatus()) {
                    failedId.add(resWithShareScopeChange.getId());
                    continue;
                }
                throw e;
            }
            // Writes one id per call, so a false result marks only that item as failed.
            boolean result = resourceComponent.updateShareSettings(type, Arrays.asList(resWithShareScopeChange.getId()), dataAuthorizeEntities, user);
            if (!result) {
                failedId.add(resWithShareScopeChange.getId());
            }
        }
        return failedId;
    }

    /**
     * Builds the grant list to write for one data item from its requested additions. An addition
     * that matches an existing grant on type, name and id (ids equal or both null) keeps the
     * existing grant when that grant is DELETE or DOWNLOAD; otherwise the addition is taken.
     * Unmatched additions are taken as they are. For example, current [USER bob DELETE] with
     * additions [USER bob DOWNLOAD, ROLE r DOWNLOAD] gives [USER bob DELETE, ROLE r DOWNLOAD].
     */
    private List<IportalDataAuthorizeEntity> mergeDataAuthorizations(DataWithShareScopeChange resWithShareScopeChange, List<IportalDataAuthorizeEntity> curentIportalAuthorizeEntitys) {
        Set<IportalDataAuthorizeEntity> dataAuthorizeEntities = new HashSet<>();
        for (IportalDataAuthorizeEntity add : resWithShareScopeChange.getAddAuthorizations()) {
            boolean flag = false;
            for (IportalDataAuthorizeEntity curent : curentIportalAuthorizeEntitys) {
                // Requires non-null entityType and entityName on the current grant, because equals
                // is called on them.
                if (curent.entityType.equals(add.entityType) &&
                        curent.entityName.equals(add.entityName) &&
                        ((curent.entityId == null && add.entityId == null) || (curent.entityId != null && add.entityId != null && curent.entityId.equals(add.entityId)))) {
                    flag = true;
                    if (IportalDataAuthorizeEntity.DataPermissionType.DELETE.equals(curent.dataPermissionType) ||
                            IportalDataAuthorizeEntity.DataPermissionType.DOWNLOAD.equals(curent.dataPermissionType)) {
                        dataAuthorizeEntities.add(curent);
                    } else {
                        dataAuthorizeEntities.add(add);
                    }
                }
            }
            // Reached when no current grant matched, so the request is used unchanged.
            if (!flag) {
                dataAuthorizeEntities.add(add);
            }
        }
        // The HashSet drops entries that are equal under the entity's equals, as can happen when
        // several current grants match the same addition.
        return new ArrayList<>(dataAuthorizeEntities);
    }

    /**
     * Same loop as updateDataShareScopes, for maps, services and scenes, with two differences: an
     * entry whose id equals excludeId is skipped, and grants are merged by mergeAuthorizations.
     * Callers pass 0 as excludeId when no entry should be skipped.
     */
    private List<Integer> updateResShareScopes(List<ResWithShareScopeChange> needUpdateResList, int excludeId, User user, ResourceEntity.ResourceType type) {
        List<Integer> failedId = new ArrayList<>();
        for (ResWithShareScopeChange resWithShareScopeChange : needUpdateResList) {
            // Keeps the priority map, already written by updateResShareSettings, from being
            // written a second time with only its additions.
            if (resWithShareScopeChange.getId() == excludeId) {
                continue;
            }
            List<IportalAuthorizeEntity> iportalAuthorizeEntities;
            try {
                List<IportalAuthorizeEntity> curentIportalAuthorizeEntitys = (List<IportalAuthorizeEntity>) getShareSettingsChecked(resWithShareScopeChange.getId(), user, type);
                iportalAuthorizeEntities = mergeAuthorizations(resWithShareScopeChange, curentIportalAuthorizeEntitys);
            } catch (HttpException e) {
                // Unauthorized means the user lacks DELETE permission on this dependent, so it is
                // listed as failed instead of stopping the loop; other statuses propagate.
                if (Status.CLIENT_ERROR_UNAUTHORIZED == e.getErrorStatus()) {
                    failedId.add(resWithShareScopeChange.getId());
                    continue;
                }
                throw e;
            }
            boolean result = resourceComponent.updateShareSettings(type, Arrays.asList(resWithShareScopeChange.getId()), iportalAuthorizeEntities, user);
            if (!result) {
                failedId.add(resWithShareScopeChange.getId());
            }
        }
        return failedId;
    }

    /**
     * Map, service and scene version of mergeDataAuthorizations. An existing DELETE, READWRITE or
     * READ grant for the same entity wins over the addition; any other existing permission gives
     * way to the addition. For example, current [ROLE r READWRITE] with additions [ROLE r READ,
     * USER ann READ] gives [ROLE r READWRITE, USER ann READ].
     */
    private List<IportalAuthorizeEntity> mergeAuthorizations(ResWithShareScopeChange resWithShareScopeChange, List<IportalAuthorizeEntity> curentIportalAuthorizeEntitys) {
        Set<IportalAuthorizeEntity> iportalAuthorizeEntities = new HashSet<>();
        for (IportalAuthorizeEntity add : resWithShareScopeChange.getAddAuthorizations()) {
            boolean flag = false;
            for (IportalAuthorizeEntity curent : curentIportalAuthorizeEntitys) {
                if (curent.entityType.equals(add.entityType) &&
                        curent.entityName.equals(add.entityName) &&
                        ((curent.entityId == null && add.entityId == null) || (curent.entityId != null && add.entityId != null && curent.entityId.equals(add.entityId)))) {
                    flag = true;
                    if (IportalAuthorizeEntity.PermissionType.DELETE.equals(curent.permissionType) ||
                            IportalAuthorizeEntity.PermissionType.READWRITE.equals(curent.permissionType) ||
                            IportalAuthorizeEntity.PermissionType.READ.equals(curent.permissionType)) {
                        iportalAuthorizeEntities.add(curent);
                    } else {
                        iportalAuthorizeEntities.add(add);
                    }
                }
            }
            if (!flag) {
                iportalAuthorizeEntities.add(add);
            }
        }
        return new ArrayList<>(iportalAuthorizeEntities);
    }

    /**
     * Linear search by id. Returns the first match, or null when the list has no entry for that
     * id.
     */
    private ResWithShareScopeChange findResChange(List<ResWithShareScopeChange> needUpdateResList, int id) {
        for (ResWithShareScopeChange resWithShareScopeChange : needUpdateResList) {
            if (resWithShareScopeChange.getId() == id) {
                return resWithShareScopeChange;
            }
        }
        return null;
    }

    /**
     * Diffs a resource's stored grants against the requested ones, matching on entityType,
     * entityName and entityId (equal or both null). A matched pair whose permissions differ puts
     * the old grant in remove and the new one in add. An unmatched stored grant is removed unless
     * it is the user's own USER grant; an unmatched requested grant is added. Example for user me:
     * actual [USER ann READ, USER bob READ, USER me DELETE], expected [USER ann READWRITE, ROLE r
     * READ] gives add [USER ann READWRITE, ROLE r READ] and remove [USER ann READ, USER bob READ].
     */
    public Map<String, List<IportalAuthorizeEntity>> getSharedResPermissionChanges(List<IportalAuthorizeEntity> actualAuthorizeEntities, List<IportalAuthorizeEntity> expectAuthorizeEntities, User user) {
        Set<IportalAuthorizeEntity> removeList = new HashSet<>();
        Set<IportalAuthorizeEntity> addList = new HashSet<>();

        Set<IportalAuthorizeEntity> haveUpdate = new HashSet<>();

        for (IportalAuthorizeEntity actualAuthorize : actualAuthorizeEntities) {
            boolean flag = false;
            for (IportalAuthorizeEntity expectAuthorize : expectAuthorizeEntities) {
                if (actualAuthorize.entityType.equals(expectAuthorize.entityType) &&
                        actualAuthorize.entityName.equals(expectAuthorize.entityName) &&
                        ((actualAuthorize.entityId == null && expectAuthorize.entityId == null) ||
                                (actualAuthorize.entityId != null && expectAuthorize.entityId != null && actualAuthorize.entityId.equals(expectAuthorize.entityId)))) {
                    flag = true;
                    // The same entity with the same permission produces no change at all.
                    if (!actualAuthorize.permissionType.equals(expectAuthorize.permissionType)) {
                        removeList.add(actualAuthorize);
                        addList.add(expectAuthorize);
                    }
                    // Marks the requested grant as handled so the second loop does not add it
                    // again. break stops at the first requested grant that matches.
                    haveUpdate.add(expectAuthorize);
                    break;
                }
            }
            // Keeping the user's own USER grant means the sharer never loses access to the
            // resource through this diff.
            if (!flag) {
                // 不删除用户自己的权限
                if (!IportalAuthorizeEntityBase.EntityType.USER.equals(actualAuthorize.entityType) || !user.name.equals(actualAuthorize.entityName)) {
                    removeList.add(actualAuthorize);
                }
            }
        }

        // haveUpdate holds the requested grants themselves, so this loop finds requested grants
        // that matched no stored grant.
        for (IportalAuthorizeEntity expectAuthorize : expectAuthorizeEntities) {
            boolean flag = false;
            for (IportalAuthorizeEntity item : haveUpdate) {
                if (expectAuthorize.entityType.equals(item.entityType) &&
                        ((expectAuthorize.entityId == null && item.entityId == null) ||
                                (expectAuthorize.entityId != null && item.entityId != null && expectAuthorize.entityId.equals(item.entityId)))
                        && expectAuthorize.entityName.equals(item.entityName)) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                addList.add(expectAuthorize);
            }
        }

        // Returned under ADD_AUTHORIZATIONS and REMOVE_AUTHORIZATIONS. Duplicates that are equal
        // under the entity's equals were already dropped by the sets.
        Map<String, List<IportalAuthorizeEntity>> permissionChanges = new HashMap<>();
        permissionChanges.put(ADD_AUTHORIZATIONS, new ArrayList<>(addList));
        permissionChanges.put(REMOVE_AUTHORIZATIONS, new ArrayList<>(removeList));
        return permissionChanges;
    }

    /**
     * Applies a full add and remove change to the priority resource. The supplier performs the
     * permission check and yields a mutable set of the current grants. Grants that match a remove
     * entry by type, name and id are taken out, and then every add entry is put in. The resulting
     * set becomes the complete share settings written for that single id. The write's result is
     * returned, and exceptions from the supplier are not caught.
     */
    private boolean updateResShareSettings(ResWithShareScopeChange needUpdateRes, User user, ResourceEntity.ResourceType type,
                                           BiFunction<Integer, User, Set<IportalAuthorizeEntity>> getShareSettingsFromServer) {
        // Must be a mutable set, because it is edited in place below.
        Set<IportalAuthorizeEntity> authorizeEntitySet = getShareSettingsFromServer.apply(needUpdateRes.getId(), user);

        //移除关系
        Set<IportalAuthorizeEntity> removeList = new HashSet<>();
        for (IportalAuthorizeEntity authorizeEntity : authorizeEntitySet) {
            for (IportalAuthorizeEntity removeEntity : needUpdateRes.getRemoveAuthorizations()) {
                if (authorizeEntity.entityType.equals(removeEntity.entityType) &&
                        authorizeEntity.entityName.equals(removeEntity.entityName) &&
                        ((authorizeEntity.entityId == null && removeEntity.entityId == null) ||
                                (authorizeEntity.entityId != null && removeEntity.entityId != null && authorizeEntity.entityId.equals(removeEntity.entityId)))) {
                    removeList.add(authorizeEntity);
                    break;
                }
            }
        }
        // Matches are collected first and removed afterwards, so the set is not modified while it
        // is being iterated.
        authorizeEntitySet.removeAll(removeList);

        //添加关系
        Set<IportalAuthorizeEntity> addList = new HashSet<>();
        for (IportalAuthorizeEntity removeEntity : needUpdateRes.getAddAuthorizations()) {
            for (IportalAuthorizeEntity authorizeEntity : authorizeEntitySet) {
                if (authorizeEntity.entityType.equals(removeEntity.entityType) &&
                        authorizeEntity.entityName.equals(removeEntity.entityName) &&
                        ((authorizeEntity.entityId == null && removeEntity.entityId == null) ||
                                (authorizeEntity.entityId != null && removeEntity.entityId != null && authorizeEntity.entityId.equals(removeEntity.entityId)))) {
                    break;
                }
            }
            addList.add(removeEntity);
        }
        // Because the target is a set, an addition equal under the entity's equals to a remaining
        // grant is stored only once.
        authorizeEntitySet.addAll(addList);
        List<IportalAuthorizeEntity> needUpdateAuthorizeEntities = new ArrayList<>(authorizeEntitySet);

        // singleUpdateCheckParameter takes an array, so the list is copied into one, in list
        // order, before the write.
        IportalAuthorizeEntity[] iportalAuthorizeEntities = new IportalAuthorizeEntity[needUpdateAuthorizeEntities.size()];
        for (int i = 0; i < needUpdateAuthorizeEntities.size(); i++) {
            iportalAuthorizeEntities[i] = needUpdateAuthorizeEntities.get(i);
        }
        IportalResourceUtil.singleUpdateCheckParameter(iportalAuthorizeEntities);

        return resourceComponent.updateShareSettings(type, Arrays.asList(needUpdateRes.getId()), needUpdateAuthorizeEntities, user);
    }

    /**
     * Keeps only READ and READWRITE requests. Dependents are offered read access at most, so
     * DELETE and any other requested permissions are not passed on to them.
     */
    private Set<IportalAuthorizeEntity> filterReadableEntities(List<IportalAuthorizeEntity> iportalAuthorizeEntitys) {
        Set<IportalAuthorizeEntity> readableIportalAuthorizeEntities = new HashSet<>();
        for (IportalAuthorizeEntity iportalAuthorizeEntity : iportalAuthorizeEntitys) {
            if (IportalAuthorizeEntity.PermissionType.READ.equals(iportalAuthorizeEntity.permissionType) ||
                    IportalAuthorizeEntity.PermissionType.READWRITE.equals(iportalAuthorizeEntity.permissionType)) {
                readableIportalAuthorizeEntities.add(iportalAuthorizeEntity);
            }
        }
        return readableIportalAuthorizeEntities;
    }

    /**
     * For each referenced map id, missing maps are skipped. Maps owned by someone else go to
     * OTHERS_MAPS unless guests can already read them. The user's own maps go to MY_MAPS with the
     * read-only grants they still lack, and an own map that needs no new grant appears in neither
     * list.
     */
    private Map<String, Object> getMapShareInfo(Set<Integer> mapIds, User user, Set<IportalAuthorizeEntity> iportalAuthorizeEntitys) {
        List<ResWithShareScopeChange> myMapList = new ArrayList<>();
        List<ResSimpleInfo> othersMapList = new ArrayList<>();

        for (Integer mapId : mapIds) {
            ViewerMap viewerMap = viewerMapComponent.getViewerMapById(mapId);
            if (viewerMap == null) {
                continue;
            }
            // Ownership is decided by comparing the map owner's name with the current user's name.
            if (!viewerMap.userName.equals(user.name)) {
                if (!hasGuestReadPermission(viewerMap.authorizeSetting)) {
                    othersMapList.add(new ResSimpleInfo(viewerMap.title, mapId, viewerMap.userName, viewerMap.nickname));
                }
            } else {
                // The request set is copied into a list because toReadOnlyEntities takes a list.
                List<IportalAuthorizeEntity> needUpdateReadAuthorizations = toReadOnlyEntities(viewerMap.authorizeSetting, new ArrayList<>(iportalAuthorizeEntitys));
                if (needUpdateReadAuthorizations.size() > 0) {
                    myMapList.add(new ResWithShareScopeChange(viewerMap.title, mapId, needUpdateReadAuthorizations, new ArrayList<>()));
                }
            }
        }

        Map<String, Object> resMap = new HashMap<>();
        resMap.put(MY_MAPS, myMapList);
        resMap.put(OTHERS_MAPS, othersMapList);
        return resMap;
    }

    /**
     * Data counterpart of getMapShareInfo, with download grants in place of read grants. Another
     * owner's item is reported unless a USER grant named GUEST already has DOWNLOAD. The user's
     * own items get the download grants computed by toGuestDownloadEntities.
     */
    private Map<String, Object> getDataShareInfo(Set<Integer> dataIds, User user, Set<IportalAuthorizeEntity> iportalAuthorizeEntitys) {
        DataItemSearchParameter dataItemSearchParameter = new DataItemSearchParameter();
        dataItemSearchParameter.ids = dataIds.toArray(new Integer[]{});
        dataItemSearchParameter.pageSize = Integer.MAX_VALUE;

        List<DataWithShareScopeChange> myDataList = new ArrayList<>();
        List<ResSimpleInfo> othersDataList = new ArrayList<>();
        for (Integer dataId : dataIds) {
            // Items are fetched one id at a time, and an id with no item is skipped.
            DataItem dataItem = dataItemComponent.getDataItemByDataId(dataId);
            if (dataItem == null) {
                continue;
            }
            if (!user.name.equals(dataItem.userName)) {
                boolean hasGuestDownLoadPermission = false;
                for (IportalDataAuthorizeEntity iportalDataAuthorizeEntity : dataItem.authorizeSetting) {
                    if (IportalAuthorizeEntityBase.EntityType.USER.equals(iportalDataAuthorizeEntity.entityType) && GUEST_USER_NAME.equals(iportalDataAuthorizeEntity.entityName)
                            && IportalDataAuthorizeEntity.DataPermissionType.DOWNLOAD.equals(iportalDataAuthorizeEntity.dataPermissionType)) {
                        hasGuestDownLoadPermission = true;
                        break;
                    }
                }
                if (!hasGuestDownLoadPermission) {
                    othersDataList.add(new ResSimpleInfo(dataItem.fileName, dataItem.id, dataItem.userName, dataItem.nickname));
                }
            } else {
                // For own items, the current grants come from dataItemComponent.getShareSetting
                // rather than from dataItem.authorizeSetting.
                List<IportalDataAuthorizeEntity> needUpdateDownloadAuthorizations = toGuestDownloadEntities(dataItemComponent.getShareSetting(dataId), new ArrayList<>(iportalAuthorizeEntitys));
                if (needUpdateDownloadAuthorizations.size() > 0) {
                    // The remove list is empty: dependents only gain grants in these plans.
                    myDataList.add(new DataWithShareScopeChange(dataItem.fileName, dataItem.id, needUpdateDownloadAuthorizations, new ArrayList<>()));
                }
            }

        }

        Map<String, Object> resMap = new HashMap<>();
        resMap.put(MY_DATAS, myDataList);
        resMap.put(OTHERS_DATAS, othersDataList);
        return resMap;
    }

    /**
     * Combines two sources of services. One is services published from the given data ids as
     * RESTDATA services; the other is services reached through proxy URLs. Results are gathered
     * into sets, so a service found through both routes and equal under its type's equals is
     * listed once. The sets are returned as lists under MY_SERVICES and OTHERS_SERVICES.
     */
    private Map<String, Object> getServiceShareInfo(Set<Integer> dataIds, Set<String> serviceUrls, User user, Set<IportalAuthorizeEntity> iportalAuthorizeEntitys) {
        Map<String, Object> dataMap = getNeedUpdatePermissionDataPublishedServices(dataIds, user, iportalAuthorizeEntitys,
                dataId ->
                        dataItemComponent.getDataItemServiceByServiceTypeAndDataId(DataServiceType.RESTDATA.toString(), dataId.toString()));
        Set<ResWithShareScopeChange> myServiceList = new HashSet<>((List<ResWithShareScopeChange>) dataMap.get(MY_SERVICES));
        Set<ResSimpleInfo> otherServiceList = new HashSet<>((List<ResSimpleInfo>) dataMap.get(OTHERS_SERVICES));
        for (String serviceUrl : serviceUrls) {
            // Blank URLs are ignored.
            if (StringUtils.isEmpty(serviceUrl)) {
                continue;
            }
            // The URL is resolved to a service, which is then loaded again by its id. Owner and
            // grants are read from that second record.
            ServiceInfo serviceInfo = serviceInfoComponent.getServiceFromProxyUrl(serviceUrl);
            if (serviceInfo == null) {
                continue;
            }
            ServiceInfo service = serviceInfoComponent.getServiceInfoById(serviceInfo.id);

            // On this path the service owner decides ownership, whereas the data-published path
            // goes by the data item's owner.
            if (!user.name.equals(service.userName)) {
                if (!hasGuestReadPermission(service.authorizeSetting)) {
                    otherServiceList.add(new ResSimpleInfo(service.resTitle, service.id, service.userName, service.nickname));
                }
            } else {
                List<IportalAuthorizeEntity> serviceIportalAuthorizeEntitys = toReadOnlyEntities(service.authorizeSetting, new ArrayList<>(iportalAuthorizeEntitys));
                if (serviceIportalAuthorizeEntitys.size() > 0) {
                    myServiceList.add(new ResWithShareScopeChange(service.resTitle, service.id, serviceIportalAuthorizeEntitys, new ArrayList<>()));
                }
            }
        }
        Map<String, Object> resMap = new HashMap<>();
        resMap.put(MY_SERVICES, new ArrayList<>(myServiceList));
        resMap.put(OTHERS_SERVICES, new ArrayList<>(otherServiceList));
        return resMap;
    }


    /**
     * Variant of the published-service lookup that takes the first DataServiceInfo recorded for
     * each data item, whatever its type. It returns null when there is none, so that item is
     * skipped.
     */
    private Map<String, Object> getDataServiceShareInfo(Set<Integer> dataIds, User user, Set<IportalAuthorizeEntity> iportalAuthorizeEntitys) {
        return getNeedUpdatePermissionDataPublishedServices(dataIds, user, iportalAuthorizeEntitys,
                dataId -> {
                    List<DataServiceInfo> dataServiceInfos = dataItemComponent.getDataServiceInfosByDataId(Integer.parseInt(dataId.toString()));
                    return dataServiceInfos.isEmpty() ? null : dataServiceInfos.get(0);
                });
    }

    /**
     * Shared loop for services published from data items. The supplied function picks the
     * published service for a data id, and the real service record is then found by its address
     * and the data owner's name. Ownership follows the data item's owner: another owner's service
     * is reported unless guests can read it, and the user's own service gets the read-only grants
     * it lacks. Data items, published services or real services that cannot be found are skipped.
     */
    protected Map<String, Object> getNeedUpdatePermissionDataPublishedServices(Set<Integer> dataIds, User user, Set<IportalAuthorizeEntity> readonlyEntities, Function<Integer, DataServiceInfo> getDataPublishedService) {
        List<ResWithShareScopeChange> myServiceList = new ArrayList<>();
        List<ResSimpleInfo> otherServiceList = new ArrayList<>();
        for (Integer dataId : dataIds) {
            DataItem dataItem = dataItemComponent.getDataItemByDataId(dataId);
            if (dataItem == null) {
                continue;
            }
            DataServiceInfo dataService = getDataPublishedService.apply(dataId);
            if (dataService == null) {
                continue;
            }
            ServiceInfo realService = serviceInfoComponent.getServiceInfoByLinkPageAndUsername(dataService.address, dataItem.userName);
            if(realService == null){
                continue;
            }
            if(!user.name.equals(dataItem.userName)){
                if(!hasGuestReadPermission(realService.authorizeSetting)){
                    // Reported under the published service's name but with the real service's id,
                    // which is the id that is later written to.
                    otherServiceList.add(new ResSimpleInfo(dataService.serviceName,realService.id,dataItem.userName,dataItem.nickname));
                }
            }else {
                List<IportalAuthorizeEntity> dataServiceReadOnlyEntities = toReadOnlyEntities(realService.authorizeSetting, new ArrayList<>(readonlyEntities));
                if(!dataServiceReadOnlyEntities.isEmpty()){
                    myServiceList.add(new ResWithShareScopeChange(dataService.serviceName,realService.id,dataServiceReadOnlyEntities,new ArrayList<>()));
                }
            }
        }
        Map<String, Object> resMap = new HashMap<>();
        resMap.put(MY_SERVICES, myServiceList);
        resMap.put(OTHERS_SERVICES, otherServiceList);
        return resMap;
    }



    /**
     * Scene counterpart of getMapShareInfo: missing scenes are skipped, other owners' scenes are
     * reported unless guests can read them, and own scenes get the read-only grants they lack.
     */
    private Map<String, Object> getSceneShareInfo(Set<Integer> sceneIds, User user, Set<IportalAuthorizeEntity> iportalAuthorizeEntitys) {

        List<ResWithShareScopeChange> myScenList = new ArrayList<>();
        List<ResSimpleInfo> otherSceneList = new ArrayList<>();
        for (Integer sceneId : sceneIds) {
            SceneInfo sceneInfo = sceneInfoComponent.getSceneInfoById(sceneId);
            if (sceneInfo == null) {
                continue;
            }
            if (!sceneInfo.userName.equals(user.name)) {
                if (!hasGuestReadPermission(sceneInfo.authorizeSetting)) {
                    otherSceneList.add(new ResSimpleInfo(sceneInfo.name, sceneId, sceneInfo.userName, sceneInfo.nickname));
                }
            } else {
                List<IportalAuthorizeEntity> serviceIportalAuthorizeEntitys = toReadOnlyEntities(sceneInfo.authorizeSetting, new ArrayList<>(iportalAuthorizeEntitys));
                if (serviceIportalAuthorizeEntitys.size() > 0) {
                    myScenList.add(new ResWithShareScopeChange(sceneInfo.name, sceneId, serviceIportalAuthorizeEntitys, new ArrayList<>()));
                }
            }
        }
        Map<String, Object> resMap = new HashMap<>();
        resMap.put(MY_SCENES, myScenList);
        resMap.put(OTHERS_SCENES, otherSceneList);
        return resMap;
    }

    /**
     * True when any grant is a USER grant named GUEST with READ or READWRITE. Such resources are
     * already readable by everyone, so they are not reported as blocking. An empty list gives
     * false.
     */
    private boolean hasGuestReadPermission(List<IportalAuthorizeEntity> iportalAuthorizeEntitys) {
        for (IportalAuthorizeEntity iportalAuthorizeEntity : iportalAuthorizeEntitys) {
            if (IportalAuthorizeEntityBase.EntityType.USER.equals(iportalAuthorizeEntity.entityType) && GUEST_USER_NAME.equals(iportalAuthorizeEntity.entityName)
                    && (IportalAuthorizeEntity.PermissionType.READ.equals(iportalAuthorizeEntity.permissionType)
                    || IportalAuthorizeEntity.PermissionType.READWRITE.equals(iportalAuthorizeEntity.permissionType))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the share plan for a map. The map's own change is the full diff from
     * getSharedResPermissionChanges, so it may both add and remove grants. Its dependents, found
     * by parsing the map content, only receive read-only or download grants derived from the
     * readable part of the request. The map is expected to exist, since its fields are read
     * without a null check.
     */
    private ShareValidationResult buildMapShareValidation(List<IportalAuthorizeEntity> iportalAuthorizeEntitys, int resId, User user) {
        ViewerMap viewerMap = viewerMapComponent.getViewerMapById(resId);
        Map<String, List<IportalAuthorizeEntity>> permissionChanges = getSharedResPermissionChanges(viewerMap.authorizeSetting, iportalAuthorizeEntitys, user);
        ResWithShareScopeChange myMapChange = new ResWithShareScopeChange(viewerMap.title, resId, permissionChanges.get(ADD_AUTHORIZATIONS), permissionChanges.get(REMOVE_AUTHORIZATIONS));

        // The parser reads this content for data ids, ids of data whose published services are
        // used, and service URLs.
        String content = webMapComponent.load(resId);
        Set<IportalAuthorizeEntity> readableIportalAuthorizeEntities = filterReadableEntities(iportalAuthorizeEntitys);
        // Raw casts: the parser's result is treated as a map of sets, and each set is then cast to
        // the element type its key implies.
        Map<String, Set<Object>> webmapResource = (Map) parseResourceContentUtil.getResourceFromWebMap(content);
        Set<Integer> dataIds = (Set) webmapResource.get("dataIdsUsedByWebMap");
        Set<Integer> dataServiceIds = (Set) webmapResource.get("publishedServiceDataIdsUsedByWebMap");
        Set<String> dataServiceUrls = (Set) webmapResource.get("serviceUrlsUsedByWebMap");
        // Maps whose source is MAPSTUDIO carry extra data ids and service URLs in their project
        // info. These are merged into the parsed sets, which therefore must be mutable.
        if(SourceType.MAPSTUDIO.equals(viewerMap.sourceType)){
            // 地图工程的还需要独立处理
            Set<Integer> mapstudioDataIds = parseResourceContentUtil.getDataFromMapProjectInfo(viewerMap);
            Set<String> mapstudioServiceUrls = parseResourceContentUtil.getDataServiceFromMapProjectInfo(viewerMap);
            dataIds.addAll(mapstudioDataIds);
            dataServiceUrls.addAll(mapstudioServiceUrls);
        }
        // Data and services receive the same filtered request, so they are offered the same
        // read-level scope.
        Map<String, Object> readableDataMap = getDataShareInfo(dataIds, user, readableIportalAuthorizeEntities);
        List<DataWithShareScopeChange> myDataList = (List<DataWithShareScopeChange>) readableDataMap.get(MY_DATAS);
        List<ResSimpleInfo> otherDataList = (List<ResSimpleInfo>) readableDataMap.get(OTHERS_DATAS);
        // dataServiceIds feeds the RESTDATA published-service lookup, and dataServiceUrls feeds
        // the proxy URL lookup.
        Map<String, Object> readableServicesMap = getServiceShareInfo(dataServiceIds, dataServiceUrls, user, readableIportalAuthorizeEntities);
        List<ResWithShareScopeChange> myServiceList = (List<ResWithShareScopeChange>) readableServicesMap.get(MY_SERVICES);
        List<ResSimpleInfo> otherServiceList = (List<ResSimpleInfo>) readableServicesMap.get(OTHERS_SERVICES);


        // The map itself is the only MAP entry, so the scene, insights and dashboard slots of this
        // plan are empty.
        List<ResWithShareScopeChange> myMaps = new ArrayList<>();
        myMaps.add(myMapChange);
        VariousResShareScopeChange needUpdateShareScopeOfRes = new VariousResShareScopeChange(myMaps, myDataList, myServiceList, Arrays.asList(), Arrays.asList(), Arrays.asList());
        // The blocked list has empty map and scene slots; on this path only data and services can
        // be reported there.
        VariousResSimpleInfo unableToUpdateShareScopeOfRes = new VariousResSimpleInfo(new ArrayList<>(), otherDataList, otherServiceList, new ArrayList<>());

        return new ShareValidationResult(needUpdateShareScopeOfRes, unableToUpdateShareScopeOfRes);
    }

    /**
     * Builds the share plan for an insights workspace. The workspace gets the full diff, while the
     * data, services and maps named in its content get read-level grants. Those maps also
     * contribute their own data and services through collectSubWebMapResources. Services are
     * looked up only through URLs, since an empty id set is passed for data-published services.
     */
    private ShareValidationResult buildInsightsShareValidation(List<IportalAuthorizeEntity> iportalAuthorizeEntitys, int resId, User user) {
        Set<IportalAuthorizeEntity> readableIportalAuthorizeEntities = filterReadableEntities(iportalAuthorizeEntitys);
        InsightsWorkspace insightsWorkspace = insightsWorkspacesComponent.selectInsightsWorkspaceById(resId);
        String content = insightsWorkspace.content;
        Map<String, List<IportalAuthorizeEntity>> permissionChanges = getSharedResPermissionChanges(insightsWorkspace.authorizeSetting, iportalAuthorizeEntitys, user);
        List<ResWithShareScopeChange> mySubInsightsList = new ArrayList<>();
        {
            // The workspace's change goes into the insights slot of the change set, which
            // updateResPermission reads through getInsightsWorkspaces when the priority type is
            // INSIGHTS_WORKSPACE.
            mySubInsightsList.add(new ResWithShareScopeChange(insightsWorkspace.name, resId, permissionChanges.get(ADD_AUTHORIZATIONS), permissionChanges.get(REMOVE_AUTHORIZATIONS)));
        }


        Map<String, Set<Object>> resFromInsights = (Map) parseResourceContentUtil.getResourceFromInsights(content);
        Set<Integer> dataIds = (Set) resFromInsights.get("dataIdsUsedByInsights");
        Set<Integer> mapIds = (Set) resFromInsights.get("mapIdsUsedByInsights");
        Set<String> dataServiceUrls = (Set) resFromInsights.get("serviceUrlsUsedByInsights");

        Map<String, Object> dataMap = getDataShareInfo(dataIds, user, readableIportalAuthorizeEntities);
        // Sets are used so that entries contributed again by sub-maps merge with these under each
        // type's equals.
        Set<DataWithShareScopeChange> myDataSet = new HashSet<>((List<DataWithShareScopeChange>) dataMap.get(MY_DATAS));
        Set<ResSimpleInfo> otherDataSet = new HashSet<>((List<ResSimpleInfo>) dataMap.get(OTHERS_DATAS));

        Map<String, Object> serviceMap = getServiceShareInfo(new HashSet<>(), dataServiceUrls, user, readableIportalAuthorizeEntities);
        Set<ResWithShareScopeChange> myServiceSet = new HashSet<>((List<ResWithShareScopeChange>) serviceMap.get(MY_SERVICES));
        Set<ResSimpleInfo> otherServiceSet = new HashSet<>((List<ResSimpleInfo>) serviceMap.get(OTHERS_SERVICES));

        Map<String, Object> mapMap = getMapShareInfo(mapIds, user, readableIportalAuthorizeEntities);
        List<ResWithShareScopeChange> myMapList = (List<ResWithShareScopeChange>) mapMap.get(MY_MAPS);
        List<ResSimpleInfo> otherMapList = (List<ResSimpleInfo>) mapMap.get(OTHERS_MAPS);

        // Receives the unfiltered request, because buildMapShareValidation does its own filtering.
        collectSubWebMapResources(mapIds, iportalAuthorizeEntitys,user,  myDataSet,otherDataSet, myServiceSet, otherServiceSet);

        // Maps found in the content occupy the map slot; the scene and dashboard slots stay empty.
        VariousResShareScopeChange needUpdateShareScopeOfRes = new VariousResShareScopeChange(myMapList, new ArrayList<>(myDataSet), new ArrayList<>(myServiceSet), Arrays.asList(), mySubInsightsList, Arrays.asList());
        VariousResSimpleInfo unableToUpdateShareScopeOfRes = new VariousResSimpleInfo(otherMapList, new ArrayList<>(otherDataSet), new ArrayList<>(otherServiceSet), Arrays.asList());

        return new ShareValidationResult(needUpdateShareScopeOfRes, unableToUpdateShareScopeOfRes);
    }

    /**
     * For each map id whose content is non-empty, this runs the full map plan and merges only its
     * data and service results into the given sets. The sub-map's own grant diff is discarded,
     * because the map itself was handled by getMapShareInfo. Maps referenced inside those maps are
     * not followed, since buildMapShareValidation does not collect map ids.
     */
    private void collectSubWebMapResources(Set<Integer> webmapIds, List<IportalAuthorizeEntity> iportalAuthorizeEntitys, User user,
                                                    Set<DataWithShareScopeChange> myDataSet, Set<ResSimpleInfo> otherDataSet,
                                                    Set<ResWithShareScopeChange> myServiceSet, Set<ResSimpleInfo> otherServiceSet) {
        for (Integer mapId : webmapIds) {
            String webMapContent = webMapComponent.load(mapId);
            // Maps with empty content are skipped, so no plan is built for a map with nothing to
            // parse.
            if (StringUtils.isNotEmpty(webMapContent)) {
                ShareValidationResult subMapResult = buildMapShareValidation(iportalAuthorizeEntitys, mapId, user);
                VariousResShareScopeChange subMapNeedUpdateShareScopeOfRes = subMapResult.getNeedUpdateShareScopeOfRes();
                VariousResSimpleInfo subMapUnableToUpdateShareScopeOfRes = subMapResult.getUnableToUpdateShareScopeOfRes();
                myDataSet.addAll(subMapNeedUpdateShareScopeOfRes.getDatas());
                myServiceSet.addAll(subMapNeedUpdateShareScopeOfRes.getServices());
                otherDataSet.addAll(subMapUnableToUpdateShareScopeOfRes.getDatas());
                otherServiceSet.addAll(subMapUnableToUpdateShareScopeOfRes.getServices());
            }
        }
    }

    /**
     * Builds the share plan for a map dashboard, covering data, services, maps and scenes. The
     * dependents can come from the caller: non-null maps in preCheckResources are flattened into
     * one map with each key suffixed by UsedByDashboard. When that yields any entries, it replaces
     * parsing the dashboard content.
     */
    private ShareValidationResult buildDashboardShareValidation(List<IportalAuthorizeEntity> iportalAuthorizeEntitys, int resId, User user, Map<String, Set<Object>>... preCheckResources) {
        Set<IportalAuthorizeEntity> readableIportalAuthorizeEntities = filterReadableEntities(iportalAuthorizeEntitys);
        MapDashboard mapDashboard = mapDashboardComponent.selectMapDashboardById(resId);
        Map<String, List<IportalAuthorizeEntity>> permissionChanges = getSharedResPermissionChanges(mapDashboard.authorizeSetting, iportalAuthorizeEntitys, user);
        List<ResWithShareScopeChange> mySubDashBoardList = new ArrayList<>();
        {
            mySubDashBoardList.add(new ResWithShareScopeChange(mapDashboard.name, resId, permissionChanges.get(ADD_AUTHORIZATIONS), permissionChanges.get(REMOVE_AUTHORIZATIONS)));
        }
        final Map<String, Set<Object>> perCheckResourceToCollac;
        // A varargs parameter is null only when null is passed explicitly. Calling with no extra
        // arguments gives an empty array, which the stream turns into an empty map.
        if(preCheckResources ==  null){
            perCheckResourceToCollac = null;
        } else {
            // Example: a pre-check key dataIds becomes dataIdsUsedByDashboard. Collectors.toMap
            // throws IllegalStateException if two of the maps share a key.
            perCheckResourceToCollac = Arrays.stream(preCheckResources)
                    .filter(Objects::nonNull)
                    .flatMap(map -> map.entrySet().stream())
                    .collect(Collectors.toMap(e->e.getKey() + "UsedByDashboard", Map.Entry::getValue));
        }
        Map<String, Set<Object>> resFromDashboard;
        // MapUtils.isEmpty is true for both null and empty, so either case falls back to parsing
        // the content.
        if(MapUtils.isEmpty(perCheckResourceToCollac)){
            resFromDashboard = (Map) parseResourceContentUtil.getResourceFromDashboard(mapDashboard.content);
        }else {
            resFromDashboard = perCheckResourceToCollac;
        }
        // Keys missing from the pre-check maps yield an empty set rather than null.
        Set<Integer> dataIds = (Set) resFromDashboard.getOrDefault("dataIdsUsedByDashboard", Collections.emptySet());
        Set<Integer> mapIds = (Set) resFromDashboard.getOrDefault("mapIdsUsedByDashboard", Collections.emptySet());
        Set<String> dataServiceUrls = (Set) resFromDashboard.getOrDefault("serviceUrlsUsedByDashboard", Collections.emptySet());
        Set<Integer> sceneIds = (Set) resFromDashboard.getOrDefault("sceneIdsUsedByDashboard", Collections.emptySet());

        Map<String, Object> dataMap = getDataShareInfo(dataIds, user, readableIportalAuthorizeEntities);
        Set<DataWithShareScopeChange> myDataSet = new HashSet<>((List<DataWithShareScopeChange>) dataMap.get(MY_DATAS));
        Set<ResSimpleInfo> otherDataSet = new HashSet<>((List<ResSimpleInfo>) dataMap.get(OTHERS_DATAS));

        // Only URLs are used here; data-published services are added next.
        Map<String, Object> serviceMap = getServiceShareInfo(new HashSet<>(), dataServiceUrls, user, readableIportalAuthorizeEntities);
        Set<ResWithShareScopeChange> myServiceSet = new HashSet<>((List<ResWithShareScopeChange>) serviceMap.get(MY_SERVICES));
        Set<ResSimpleInfo> otherServiceSet = new HashSet<>((List<ResSimpleInfo>) serviceMap.get(OTHERS_SERVICES));

        // Takes the first published service of any type for each data id, unlike the map path,
        // which looks only for RESTDATA services.
        Map<String, Object> dataServiceMap = getDataServiceShareInfo(dataIds, user, readableIportalAuthorizeEntities);
        List<ResWithShareScopeChange> myDataServiceList = (List<ResWithShareScopeChange>) dataServiceMap.get(MY_SERVICES);
        List<ResSimpleInfo> otherDataServiceList = (List<ResSimpleInfo>) dataServiceMap.get(OTHERS_SERVICES);

        // Merged into the sets, so services found both by URL and through data appear once when
        // equal.
        myServiceSet.addAll(myDataServiceList);
        otherServiceSet.addAll(otherDataServiceList);

        Map<String, Object> mapMap = getMapShareInfo(mapIds, user, readableIportalAuthorizeEntities);
        List<ResWithShareScopeChange> myMapList = (List<ResWithShareScopeChange>) mapMap.get(MY_MAPS);
        List<ResSimpleInfo> otherMapList = (List<ResSimpleInfo>) mapMap.get(OTHERS_MAPS);

        Map<String, Object> sceneMap = getSceneShareInfo(sceneIds, user, readableIportalAuthorizeEntities);
        List<ResWithShareScopeChange> myScenList = (List<ResWithShareScopeChange>) sceneMap.get(MY_SCENES);
        List<ResSimpleInfo> otherScenList = (List<ResSimpleInfo>) sceneMap.get(OTHERS_SCENES);

        // Sub-maps add their data and services to the same sets, after the dashboard's own
        // lookups.
        collectSubWebMapResources(mapIds, iportalAuthorizeEntitys,user,  myDataSet,otherDataSet, myServiceSet, otherServiceSet);

        // The dashboard's change takes the last slot of the change set, and the insights slot is
        // empty.
        VariousResShareScopeChange needUpdateShareScopeOfRes = new VariousResShareScopeChange(myMapList, new ArrayList<>(myDataSet), new ArrayList<>(myServiceSet), myScenList, new ArrayList<>(), mySubDashBoardList);
        VariousResSimpleInfo unableToUpdateShareScopeOfRes = new VariousResSimpleInfo(otherMapList, new ArrayList<>(otherDataSet), new ArrayList<>(otherServiceSet), otherScenList);
        return new ShareValidationResult(needUpdateShareScopeOfRes, unableToUpdateShareScopeOfRes);
    }


    /**
     * 将请求中的只读（READ、READWRITE）权限转换为数据下载权限，
     * 已有下载或删除权限的对象不再处理。
     * 如果游客已有下载权限，则返回空列表。
     */
    private List<IportalDataAuthorizeEntity> toGuestDownloadEntities(List<IportalDataAuthorizeEntity> currentEntities, List<IportalAuthorizeEntity> iportalAuthorizeEntitys) {
        // Example: current [USER bob DELETE] with requested [USER bob READ, ROLE r READWRITE]
        // gives one new grant, ROLE r DOWNLOAD. The guest check runs inside the loop over
        // requests, so with no requests or no current grants it never fires.
        List<IportalDataAuthorizeEntity> tobeDownLoadEntities = new ArrayList<>();
        for (IportalAuthorizeEntity add : iportalAuthorizeEntitys) {
            boolean flag = false;
            for (IportalDataAuthorizeEntity curent : currentEntities) {
                // Checked for every current grant, so a guest download grant anywhere in the list
                // empties the result.
                if (GUEST_USER_NAME.equals(curent.entityName)&& IportalAuthorizeEntityBase.EntityType.USER.equals(curent.entityType)
                        && IportalDataAuthorizeEntity.DataPermissionType.DOWNLOAD.equals(curent.dataPermissionType)) {
                    return new ArrayList<>();
                }
                // Matching needs the same type, id and name, and only READ or READWRITE requests
                // are considered.
                if (curent.entityType.equals(add.entityType) &&
                        ((curent.entityId == null && add.entityId == null) || (curent.entityId != null && add.entityId != null && curent.entityId.equals(add.entityId))) &&
                        curent.entityName.equals(add.entityName) &&
                        (IportalAuthorizeEntity.PermissionType.READ.equals(add.permissionType) || IportalAuthorizeEntity.PermissionType.READWRITE.equals(add.permissionType))
                        ) {
                    if (IportalDataAuthorizeEntity.DataPermissionType.DOWNLOAD.equals(curent.dataPermissionType) || IportalDataAuthorizeEntity.DataPermissionType.DELETE.equals(curent.dataPermissionType)) {
                        flag = true;
                        break;
                    }
                }
            }
            // Only read-level requests produce a grant; requests with other permissions are
            // dropped.
            if (!flag && (IportalAuthorizeEntity.PermissionType.READ.equals(add.permissionType) || IportalAuthorizeEntity.PermissionType.READWRITE.equals(add.permissionType))) {
                // The constructor receives the type, id and DOWNLOAD permission; entityName,
                // entityRoles and aliasName are then set from the request.
                IportalDataAuthorizeEntity toBeShare = new IportalDataAuthorizeEntity(add.entityType,add.entityId, IportalDataAuthorizeEntity.DataPermissionType.DOWNLOAD);
                toBeShare.entityName = add.entityName;
                toBeShare.entityRoles = add.entityRoles;
                toBeShare.aliasName = add.aliasName;
                tobeDownLoadEntities.add(toBeShare);
            }
        }
        return tobeDownLoadEntities;
    }

    /**
     * 将请求中的 READ、READWRITE 权限转换为只读（READ）权限，
     * 已有 READ、READWRITE 或 DELETE 权限的对象不再处理。
     * 如果游客已有只读或读写权限，则返回空列表。
     */
    private List<IportalAuthorizeEntity> toReadOnlyEntities(List<IportalAuthorizeEntity> currentEntities, List<IportalAuthorizeEntity> iportalAuthorizeEntitys) {
        // Example: current [ROLE r READ] with requested [ROLE r READWRITE, USER ann READ] gives
        // [USER ann READ]. As in toGuestDownloadEntities, an empty request or an empty current
        // list means the guest check never runs.
        List<IportalAuthorizeEntity> tobeDownLoadEntities = new ArrayList<>();
        for (IportalAuthorizeEntity add : iportalAuthorizeEntitys) {
            boolean flag = false;
            for (IportalAuthorizeEntity curent : currentEntities) {
                // A guest read grant on the resource empties the result at once, because the
                // resource is already readable by everyone.
                if (GUEST_USER_NAME.equals(curent.entityName) && IportalAuthorizeEntityBase.EntityType.USER.equals(curent.entityType) && (IportalAuthorizeEntity.PermissionType.READ.equals(curent.permissionType) || IportalAuthorizeEntity.PermissionType.READWRITE.equals(curent.permissionType))) {
                    return new ArrayList<>();
                }
                // An existing READ, READWRITE or DELETE grant for the same entity already gives
                // read access, so no new grant is made.
                if (curent.entityType.equals(add.entityType) &&
                        ((curent.entityId == null && add.entityId == null) || (curent.entityId != null && add.entityId != null && curent.entityId.equals(add.entityId))) &&
                        curent.entityName.equals(add.entityName) &&
                        (IportalAuthorizeEntity.PermissionType.READ.equals(add.permissionType) || IportalAuthorizeEntity.PermissionType.READWRITE.equals(add.permissionType))
                        ) {
                    if (IportalAuthorizeEntity.PermissionType.READ.equals(curent.permissionType) || IportalAuthorizeEntity.PermissionType.READWRITE.equals(curent.permissionType) || IportalAuthorizeEntity.PermissionType.DELETE.equals(curent.permissionType)) {
                        flag = true;
                        break;
                    }
                }
            }
            if (!flag && (IportalAuthorizeEntity.PermissionType.READ.equals(add.permissionType) || IportalAuthorizeEntity.PermissionType.READWRITE.equals(add.permissionType))) {
                // The permission is set on a new entity built from the request, so READWRITE
                // requests become READ grants without altering the request entity.
                IportalAuthorizeEntity toBeShare = new IportalAuthorizeEntity(add);
                toBeShare.permissionType = IportalAuthorizeEntity.PermissionType.READ;
                tobeDownLoadEntities.add(toBeShare);
            }
        }
        return tobeDownLoadEntities;
    }

}
