/*
 * Sets the check status of a batch of resources of one type through a PUT request, taking one of
 * two paths. Callers with check permission for the type update the statuses directly. When
 * department settings are on, a non-admin may do so only for resources created by users they can
 * manage. After a successful update, pending check records are stamped and the change is logged.
 * Other callers may only move their own LOCKED resources back to UNCHECKED, after which a new
 * check record is added per resource. Two static maps are shared: log message keys per type,
 * filled in the static block, and per-type info lookups, filled by the @PostConstruct method.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.CheckInfoSearchParameter;
import com.torrerio.iportal.web.commontypes.CheckInfoSearchParameter.CheckObjectType;
import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.ResourceCheckInfo;
import com.torrerio.iportal.web.commontypes.ResourceCheckStatusSetting;
import com.torrerio.iportal.web.commontypes.ResourceEntity.ResourceType;
import com.torrerio.iportal.web.components.CheckInfoComponent;
import com.torrerio.iportal.web.components.DataItemComponent;
import com.torrerio.iportal.web.components.DepartmentComponent;
import com.torrerio.iportal.web.components.InsightsWorkspaceComponent;
import com.torrerio.iportal.web.components.IportalAppComponent;
import com.torrerio.iportal.web.components.IportalResourceComponent;
import com.torrerio.iportal.web.components.MapDashboardComponent;
import com.torrerio.iportal.web.components.SceneInfoComponent;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.components.ViewerMapComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.Logined;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalManagerUtil;
import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.TypedResourceManager;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.IntFunction;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.PUT;
import javax.ws.rs.core.Context;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.keyvalue.DefaultKeyValue;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class ResourceCheckStatusResource extends IportalJaxrsResourceBase {
    private static final TypedResourceManager<IPortalResource> typedResourceManager = new TypedResourceManager(IPortalResource.class);
    private static final OperationResourceManager operationResourceManager = new OperationResourceManager("com.torrerio.iportal.web.rest.resources.IPortalResource");
    /**
     * Log lines written by logCheckStatusChange go through this logger, whose messages come from
     * the operation message manager rather than the typed one used for HTTP errors.
     */
    private static final LocLogger logger = LogUtil.getOperationLocLogger(ResourceCheckStatusResource.class, operationResourceManager);
    @Autowired
    ViewerMapComponent viewerMapComponent;
    @Autowired
    ServiceInfoComponent serviceInfoComponent;
    @Autowired
    IportalAppComponent iportalAppComponent;
    @Autowired
    MapDashboardComponent mapDashboardComponent;
    @Autowired
    DataItemComponent dataItemComponent;
    @Autowired
    SceneInfoComponent sceneInfoComponent;
    @Autowired
    InsightsWorkspaceComponent insightsWorkspaceComponent;
    @Autowired
    DepartmentComponent departmentComponent;
    @Autowired
    CheckInfoComponent checkInfoComponent;
    @Autowired
    IportalResourceComponent resourceComponent;
    /**
     * Pairs each resource type with its success log key (key) and failure log key (value); types
     * missing here fall back to an empty pair in logCheckStatusChange.
     */
    private static final EnumMap<ResourceType, DefaultKeyValue<IPortalResource, IPortalResource>> resourceStatusMessages;
    /**
     * Functions that load a resource's info by integer id, per type; the map is static but each
     * entry captures an instance's injected components, and it is read only on the owner path to
     * build new check records.
     */
    private static final Map<ResourceType, IntFunction<Object>> resourceInfoGetters;

    /**
     * Runs after autowiring so the lambdas see non-null components; each put replaces the entry
     * for that type, and until this runs the map is empty, so the owner path adds no check
     * records.
     */
    @PostConstruct
    private void initResourceInfoGetters() {
        resourceInfoGetters.put(ResourceType.MAP, (id) -> {
            return this.viewerMapComponent.getViewerMapById(id);
        });
        resourceInfoGetters.put(ResourceType.SERVICE, (id) -> {
            return this.serviceInfoComponent.getServiceInfoById(id);
        });
        resourceInfoGetters.put(ResourceType.APP, (id) -> {
            return this.iportalAppComponent.getAppById(id);
        });
        resourceInfoGetters.put(ResourceType.MAP_DASHBOARD, (id) -> {
            return this.mapDashboardComponent.selectMapDashboardById(id);
        });
        resourceInfoGetters.put(ResourceType.DATA, (id) -> {
            return this.dataItemComponent.getDataItemByDataId(id);
        });
        resourceInfoGetters.put(ResourceType.SCENE, (id) -> {
            return this.sceneInfoComponent.getSceneInfoById(id);
        });
        resourceInfoGetters.put(ResourceType.INSIGHTS_WORKSPACE, (id) -> {
            return this.insightsWorkspaceComponent.selectInsightsWorkspaceById(id);
        });
    }

    @PUT
    @Logined
    public MethodResult batchUpdateCheckStatus(@Context HttpServletRequest request, ResourceCheckStatusSetting resourceCheckStatusSetting) {
        MethodResult methodResult;
        // Each failed check answers 400; the order matters because later checks dereference
        // checkInfo, which is only known to be non-null after the second check.
        if(resourceCheckStatusSetting == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, new Object[]{"resourceCheckStatusSetting"}));
        } else if(ObjectUtils.anyNull(resourceCheckStatusSetting.resourceType, resourceCheckStatusSetting.checkInfo)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, new Object[]{"(resourceCheckStatusSetting.resourceType | resourceCheckStatusSetting.checkInfo)"}));
        } else if(resourceCheckStatusSetting.checkInfo.checkStatus == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, new Object[]{"resourceCheckStatusSetting.checkInfo.checkStatus"}));
        } else if(CollectionUtils.isEmpty(resourceCheckStatusSetting.resourceIds)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, new Object[]{"resourceCheckStatusSetting.resourceIds"}));
        } else {
            User currentUser = this.getCurrentUser();
            methodResult = new MethodResult();
            boolean result = false;
            // Stamps the caller's name onto the incoming checkInfo, so both the status update and
            // updatePendingCheckInfos, which copies checkUser, record who made the change.
            resourceCheckStatusSetting.checkInfo.checkUser = currentUser.name;
            boolean hasDepartmentSetting = false;
            // hasDepartmentSetting stays false when either setting is absent, which sends every
            // permitted caller to the unrestricted update below.
            IportalSetting iportalSetting = this.settingManager.getIportalSetting();
            if(iportalSetting != null && iportalSetting.departmentSetting != null) {
                hasDepartmentSetting = iportalSetting.departmentSetting.enable;
            }

            if(IportalPermissionUtils.hasResourceCheckPermission(resourceCheckStatusSetting.resourceType)) {
                // For a non-admin with departments enabled, the update runs only when the
                // component confirms the resources belong to manageable users; otherwise result
                // stays false and the reply reports failure instead of an error.
                if(!currentUser.isRole("ADMIN") && hasDepartmentSetting) {
                    List<String> canEstablishedUserNames = IportalManagerUtil.getCanManagedUserNames(this.departmentComponent, currentUser.name);
                    if(areResourcesCreatedByUsers(resourceCheckStatusSetting.resourceType, resourceCheckStatusSetting.resourceIds, canEstablishedUserNames)) {
                        result = this.checkInfoComponent.updateResourceCheckStatus(resourceCheckStatusSetting.resourceType, resourceCheckStatusSetting.resourceIds, resourceCheckStatusSetting.checkInfo);
                    }
                } else {
                    result = this.checkInfoComponent.updateResourceCheckStatus(resourceCheckStatusSetting.resourceType, resourceCheckStatusSetting.resourceIds, resourceCheckStatusSetting.checkInfo);
                }

                // Pending records and the log are touched only after the status update succeeded;
                // the boolean returned by updatePendingCheckInfos is ignored.
                if(result) {
                    updatePendingCheckInfos(resourceCheckStatusSetting, this.checkInfoComponent);
                    logCheckStatusChange(request, resourceCheckStatusSetting);
                }
            } else {
                // Without check permission the only allowed target is UNCHECKED; any other
                // requested status is rejected with 401 before any resource is read.
                if(!resourceCheckStatusSetting.checkInfo.checkStatus.equals(CheckStatus.UNCHECKED)) {
                    throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, String.format("Has no permission to change the resource status to %s.", new Object[]{resourceCheckStatusSetting.checkInfo.checkStatus.name()}));
                }

                // This first pass checks every id before anything is written, so one bad id leaves
                // all unchanged. For example, with ids [3, 7] where 7 belongs to another user, the
                // request fails with 401 and 3 is not updated either.
                Iterator resourceIdIterator = resourceCheckStatusSetting.resourceIds.iterator();

                while(resourceIdIterator.hasNext()) {
                    int resourceID = ((Integer)resourceIdIterator.next()).intValue();
                    if(!currentUser.name.equals(this.resourceComponent.getResourceOwnerUserName(resourceCheckStatusSetting.resourceType, resourceID))) {
                        throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, String.format("Has no permission to check the type of %s resource.", new Object[]{resourceCheckStatusSetting.resourceType.name()}));
                    }

                    String checkStatus = this.resourceComponent.getResourceCheckStatus(resourceCheckStatusSetting.resourceType, resourceID);
                    // StringUtils.equals is null-safe, so a resource with no recorded status
                    // counts as not LOCKED and is refused, with "null" in the message.
                    if(!StringUtils.equals(checkStatus, CheckStatus.LOCKED.name())) {
                        throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, String.format("Has no permission to change the status of a resource whose status is %s.", new Object[]{checkStatus}));
                    }
                }

                result = this.checkInfoComponent.updateResourceCheckStatus(resourceCheckStatusSetting.resourceType, resourceCheckStatusSetting.resourceIds, resourceCheckStatusSetting.checkInfo);
                if(result) {
                    // A fresh iterator is needed because the first pass consumed the previous one;
                    // when no lookup is registered for the type, the Optional is empty and no
                    // check record is added.
                    resourceIdIterator = resourceCheckStatusSetting.resourceIds.iterator();

                    while(resourceIdIterator.hasNext()) {
                        int resourceID = ((Integer)resourceIdIterator.next()).intValue();
                        Optional.ofNullable(resourceInfoGetters.get(resourceCheckStatusSetting.resourceType)).ifPresent((function) -> {
                            this.checkInfoComponent.addResourceCheckInfo(new ResourceCheckInfo(resourceCheckStatusSetting.resourceType, Integer.valueOf(resourceID), function.apply(resourceID)));
                        });
                    }
                }
            }

            // On the permitted path, result is false when the department ownership check failed or
            // the component reported no update.
            methodResult.setSucceed(result);
        }

        return methodResult;
    }

    /**
     * Dispatches the ownership check to the component for the type; any type without a case yields
     * false, so department-restricted non-admins cannot update it.
     */
    private boolean areResourcesCreatedByUsers(ResourceType resourceType, List<Integer> resourceIds, List<String> userNames) {
        boolean result;
        switch(resourceType) {
            case MAP:
                result = this.viewerMapComponent.areMapsCreatedByThoseUsers(resourceIds, userNames);
                break;
            case SERVICE:
                result = this.serviceInfoComponent.areServicesCreatedByThoseUsers(resourceIds, userNames);
                break;
            case APP:
                result = this.iportalAppComponent.areAppsCreatedByThoseUsers(resourceIds, userNames);
                break;
            case MAP_DASHBOARD:
                result = this.mapDashboardComponent.areMapDashboardsCreatedByThoseUsers(resourceIds, userNames);
                break;
            case DATA:
                result = this.dataItemComponent.areDataItemsCreatedByThoseUsers(resourceIds, userNames);
                break;
            case SCENE:
                result = this.sceneInfoComponent.areScenesCreatedByThoseUsers(resourceIds, userNames);
                break;
            case INSIGHTS_WORKSPACE:
                result = this.insightsWorkspaceComponent.areInsightsCreatedByThoseUsers(resourceIds, userNames);
                break;
            default:
                result = false;
        }

        return result;
    }

    /**
     * Finds check records in UNCHECKED state for these resource ids and marks them with the new
     * status, checker, current time and reason. The object type is matched by enum name;
     * EnumUtils.getEnum gives null when no CheckObjectType has that name. Returns false when the
     * search finds nothing.
     */
    private static boolean updatePendingCheckInfos(ResourceCheckStatusSetting resourceCheckStatusSetting, CheckInfoComponent checkInfoComponent) {
        CheckInfoSearchParameter parameter = new CheckInfoSearchParameter();
        parameter.resourceIds = resourceCheckStatusSetting.resourceIds.toArray(new Integer[0]);
        parameter.objectType = EnumUtils.getEnum(CheckObjectType.class, resourceCheckStatusSetting.resourceType.name());
        parameter.checkStatuses = new CheckStatus[]{CheckStatus.UNCHECKED};
        Page checkInfoPage = checkInfoComponent.getResourceCheckInfos(parameter);
        if(checkInfoPage != null && CollectionUtils.isNotEmpty(checkInfoPage.content)) {
            List<Integer> ids = new ArrayList();
            Iterator checkInfoIterator = checkInfoPage.content.iterator();

            while(checkInfoIterator.hasNext()) {
                ResourceCheckInfo checkInfo = (ResourceCheckInfo)checkInfoIterator.next();
                // Collects the ids of the check records themselves, not the resource ids, because
                // updateResourceCheckInfos is keyed by record id.
                ids.add(checkInfo.id);
            }

            ResourceCheckInfo setting = new ResourceCheckInfo();
            setting.checkStatus = resourceCheckStatusSetting.checkInfo.checkStatus;
            setting.checkUser = resourceCheckStatusSetting.checkInfo.checkUser;
            // The check time is the wall-clock milliseconds at this call, not a time sent by the
            // client.
            setting.checkTime = System.currentTimeMillis();
            setting.verifyReason = resourceCheckStatusSetting.checkInfo.verifyReason;
            boolean result = checkInfoComponent.updateResourceCheckInfos(ids, setting);
            return result;
        } else {
            return false;
        }
    }

    /**
     * Only SUCCESSFUL and FAILED produce a log line; other statuses are not logged. Ids are joined
     * with commas, so [3, 7] becomes "3,7", followed by the request postfix from UrlTool. For a
     * type missing from the map, the empty pair supplies a null key and value.
     */
    private static void logCheckStatusChange(HttpServletRequest request, ResourceCheckStatusSetting resourceCheckStatusSetting) {
        DefaultKeyValue<IPortalResource, IPortalResource> statusMessagePair = resourceStatusMessages.getOrDefault(resourceCheckStatusSetting.resourceType, new DefaultKeyValue());
        if(resourceCheckStatusSetting.checkInfo.checkStatus.equals(CheckStatus.SUCCESSFUL)) {
            logger.info(operationResourceManager.getMessage(statusMessagePair.getKey(), new Object[]{StringUtils.join(resourceCheckStatusSetting.resourceIds, ",")}) + UrlTool.getOpeLogPostfix(request));
        } else if(resourceCheckStatusSetting.checkInfo.checkStatus.equals(CheckStatus.FAILED)) {
            logger.info(operationResourceManager.getMessage(statusMessagePair.getValue(), new Object[]{StringUtils.join(resourceCheckStatusSetting.resourceIds, ",")}) + UrlTool.getOpeLogPostfix(request));
        }

    }

    static {
        resourceStatusMessages = new EnumMap(ResourceType.class);
        resourceStatusMessages.put(ResourceType.MAP, new DefaultKeyValue(IPortalResource.IPORTALMAPSRESOURCE_UPDATECHECKSTATUS_SUCCESS, IPortalResource.IPORTALMAPSRESOURCE_UPDATECHECKSTATUS_FAIL));
        resourceStatusMessages.put(ResourceType.SERVICE, new DefaultKeyValue(IPortalResource.IPORTAL_SERVICES_RESOURCE_CHECKSTATUS_SUCCESS, IPortalResource.IPORTAL_SERVICES_RESOURCE_CHECKSTATUS_FAIL));
        resourceStatusMessages.put(ResourceType.APP, new DefaultKeyValue(IPortalResource.IPORTAL_APP_RESOURCE_UPDATECHECKSTATUS_SUCCESS, IPortalResource.IPORTAL_APP_RESOURCE_UPDATECHECKSTATUS_FAIL));
        resourceStatusMessages.put(ResourceType.MAP_DASHBOARD, new DefaultKeyValue(IPortalResource.IPORTAL_MAPDASHBOARD_RESOURCE_UPDATECHECKSTATUS_SUCCESS, IPortalResource.IPORTAL_MAPDASHBOARD_RESOURCE_UPDATECHECKSTATUS_FAIL));
        resourceStatusMessages.put(ResourceType.DATA, new DefaultKeyValue(IPortalResource.IPORTAL_DATA_RESOURCE_UPDATECHECKSTATUS_SUCCESS, IPortalResource.IPORTAL_DATA_RESOURCE_UPDATECHECKSTATUS_FAIL));
        resourceStatusMessages.put(ResourceType.SCENE, new DefaultKeyValue(IPortalResource.IPORTAL_SCENE_RESOURCE_UPDATECHECKSTATUS_SUCCESS, IPortalResource.IPORTAL_SCENE_RESOURCE_UPDATECHECKSTATUS_FAIL));
        resourceStatusMessages.put(ResourceType.INSIGHTS_WORKSPACE, new DefaultKeyValue(IPortalResource.IPORTAL_INSIGHTSWORKSPACE_RESOURCE_UPDATECHECKSTATUS_SUCCESS, IPortalResource.IPORTAL_INSIGHTSWORKSPACE_RESOURCE_UPDATECHECKSTATUS_FAIL));
        // Created empty here and filled per instance by initResourceInfoGetters once injection is
        // done.
        resourceInfoGetters = new EnumMap(ResourceType.class);
    }
}
