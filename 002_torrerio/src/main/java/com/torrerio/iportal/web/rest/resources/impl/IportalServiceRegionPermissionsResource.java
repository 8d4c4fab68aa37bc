/*
 * Collection resource for a service's region spatial permissions. POST adds a permission for an
 * entity after a duplicate check, and GET lists stored permissions filtered by the hasRegion and
 * authorizedEntityType query values. Single-entity reads, updates and deletes go through the
 * locator to IportalServiceRegionPermissionResource. The SpatialPermissionComponent is supplied
 * per call through BeanValueProvider.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntityBase;
import com.torrerio.iportal.web.commontypes.RegionPermission;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.SpatialPermission;
import com.torrerio.iportal.web.commontypes.SpatialPermissionSearchParameter;
import com.torrerio.iportal.web.components.SpatialPermissionComponent;
import com.torrerio.iportal.web.rest.BeanValueProvider;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.ReturnMethodResult;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalResourceUtil;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class IportalServiceRegionPermissionsResource {

    private static final ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    /**
     * Spring injection replaces the default instance created here; the locator below returns this
     * one shared object for every request.
     */
    @Autowired
    private IportalServiceRegionPermissionResource regionPermissionResource = new IportalServiceRegionPermissionResource();

    @POST
    @ReturnMethodResult
    public boolean addRegionPermission(@BeanValueProvider.Bean("spatialPermissionComponent") SpatialPermissionComponent spatialPermissionComponent,
                                       @PathParam("id") Integer serviceId,
                                       RegionPermission regionPermission) {
        // The parameter check runs first, before regionPermission.authorizedEntity fields are read
        // for the duplicate lookup.
        IportalResourceUtil.regionPermissionParamCheck(regionPermission);
        //判重
        SpatialPermissionSearchParameter searchParameter = new SpatialPermissionSearchParameter(ResourceEntity.ResourceType.SERVICE, serviceId, regionPermission.authorizedEntity.entityType, regionPermission.authorizedEntity.entityID, SpatialPermission.SpatialScopeType.REGION);
        String spatialScopeValue = spatialPermissionComponent.getSpatialScopeValue(searchParameter);
        // Each entity may hold only one region per service: an existing non-blank scope gives 409,
        // and changes must go through PUT on the single-entity path.
        if (StringUtils.isNotBlank(spatialScopeValue)) {
            throw new HttpException(Status.CLIENT_ERROR_CONFLICT, resourceManager.getMessage(IPortalResource.HAS_BEEN_AUTHORIZED_FOR_SPATIAL_SCOPE));
        }
        // The request body's permission is stored as is, bound to the SERVICE type and the service
        // id from the path.
        SpatialPermission spatialPermission = new SpatialPermission(ResourceEntity.ResourceType.SERVICE, serviceId, regionPermission);
        return spatialPermissionComponent.addSpatialPermission(spatialPermission);
    }


    @GET
    public List<RegionPermission> getRegionPermissions(@BeanValueProvider.Bean("spatialPermissionComponent") SpatialPermissionComponent spatialPermissionComponent,
                                                       @PathParam("id") Integer serviceId,
                                                       @QueryParam("hasRegion") boolean hasRegion,
                                                       @QueryParam("authorizedEntityType") IportalAuthorizeEntityBase.EntityType authorizedEntityType) {
        List<RegionPermission> regionPermissionList = new ArrayList<>();

        List<SpatialPermission> spatialPermissionList = spatialPermissionComponent.getSpatialPermissions(ResourceEntity.ResourceType.SERVICE, serviceId, hasRegion, authorizedEntityType, SpatialPermission.SpatialScopeType.REGION);
        // A null or empty result from the component yields an empty list, never null.
        if (CollectionUtils.isNotEmpty(spatialPermissionList)) {
            for (SpatialPermission permissionList : spatialPermissionList) {
                // Each stored permission becomes a RegionPermission built from its entity type,
                // entity id and raw scope string.
                RegionPermission regionPermission = new RegionPermission(permissionList.authObjectType, permissionList.authObjectID, permissionList.spatialScopeValue);
                regionPermissionList.add(regionPermission);
            }
        }
        return regionPermissionList;
    }

    /**
     * Sub-resource locator for a path segment made of the entity type and entity id joined by a
     * colon; these two values become the path parameters of the single-permission resource.
     */
    @Path("/{authorizedEntityType}:{authorizedEntityID}")
    public IportalServiceRegionPermissionResource RegionPermissionResource() {
        return regionPermissionResource;
    }
}
