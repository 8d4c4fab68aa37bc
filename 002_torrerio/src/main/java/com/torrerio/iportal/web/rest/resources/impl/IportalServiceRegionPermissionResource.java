/*
 * Handles the region-type spatial permission of one service for one authorized entity, addressed
 * by the service id, entity type and entity id path parameters.
 * IportalServiceRegionPermissionsResource hands requests to it through its
 * {authorizedEntityType}:{authorizedEntityID} locator. Each method builds the same REGION search
 * parameter for the SERVICE resource type and passes it to the SpatialPermissionComponent supplied
 * per call through BeanValueProvider. GET reads the stored scope, PUT only replaces a scope that
 * already exists, and DELETE removes matching permissions; creation is done by POST on the
 * collection resource.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.AuthorizedEntity;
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
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.ResourceManager;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.PathParam;

import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;

@JaxrsResource
public class IportalServiceRegionPermissionResource {
    /**
     * Supplies the localized error texts for the HttpExceptions thrown below.
     */
    private static final ResourceManager resourceManager = new ResourceManager(IPortalResource.class);

    @GET
    public RegionPermission getRegionPermission(@BeanValueProvider.Bean("spatialPermissionComponent") SpatialPermissionComponent spatialPermissionComponent,
                                                @PathParam("id") Integer serviceId,
                                                @PathParam("authorizedEntityType") IportalAuthorizeEntityBase.EntityType authorizedEntityType,
                                                @PathParam("authorizedEntityID") String authorizedEntityID) {
        // The key is service type plus service id, entity type, entity id and the REGION scope
        // type; the other two methods build the same key.
        SpatialPermissionSearchParameter searchParameter = new SpatialPermissionSearchParameter(ResourceEntity.ResourceType.SERVICE, serviceId, authorizedEntityType, authorizedEntityID, SpatialPermission.SpatialScopeType.REGION);
        String spatialScopeValue = spatialPermissionComponent.getSpatialScopeValue(searchParameter);
        RegionPermission regionPermission = null;
        // A blank or missing stored scope returns null rather than an empty permission; otherwise
        // the stored scope string is wrapped with the entity type and id.
        if (StringUtils.isNotBlank(spatialScopeValue)) {
            regionPermission = new RegionPermission(authorizedEntityType, authorizedEntityID, spatialScopeValue);
        }
        return regionPermission;
    }

    @PUT
    @ReturnMethodResult
    public boolean updateRegionPermission(@BeanValueProvider.Bean("spatialPermissionComponent") SpatialPermissionComponent spatialPermissionComponent,
                                          @PathParam("id") Integer serviceId,
                                          @PathParam("authorizedEntityType") IportalAuthorizeEntityBase.EntityType authorizedEntityType,
                                          @PathParam("authorizedEntityID") String authorizedEntityID,
                                          Geometry region) {
        // The body must be a geometry of type REGION; a null body or any other type gives 400
        // before the store is read.
        if (region == null || !GeometryType.REGION.equals(region.type)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "region"));
        }
        //未授权空间范围时不能更新
        SpatialPermissionSearchParameter searchParameter = new SpatialPermissionSearchParameter(ResourceEntity.ResourceType.SERVICE, serviceId, authorizedEntityType, authorizedEntityID, SpatialPermission.SpatialScopeType.REGION);
        String spatialScopeValue = spatialPermissionComponent.getSpatialScopeValue(searchParameter);
        // PUT can't create: with no stored region for this entity it answers 404, so a new region
        // must be added through POST on the collection.
        if (StringUtils.isBlank(spatialScopeValue)) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.HAS_NOT_BEEN_AUTHORIZED_FOR_SPATIAL_SCOPE));
        }
        // The permission is rebuilt from the path's entity type and id plus the new geometry, so
        // the body can't change which entity it applies to.
        RegionPermission regionPermission = new RegionPermission(new AuthorizedEntity(authorizedEntityType, authorizedEntityID), region);
        SpatialPermission spatialPermission = new SpatialPermission(ResourceEntity.ResourceType.SERVICE, serviceId, regionPermission);
        return spatialPermissionComponent.updateSpatialScopeValue(spatialPermission);
    }

    @DELETE
    @ReturnMethodResult
    public boolean deleteRegionPermission(@BeanValueProvider.Bean("spatialPermissionComponent") SpatialPermissionComponent spatialPermissionComponent,
                                          @PathParam("id") Integer serviceId,
                                          @PathParam("authorizedEntityType") IportalAuthorizeEntityBase.EntityType authorizedEntityType,
                                          @PathParam("authorizedEntityID") String authorizedEntityID) {
        SpatialPermissionSearchParameter searchParameter = new SpatialPermissionSearchParameter(ResourceEntity.ResourceType.SERVICE, serviceId, authorizedEntityType, authorizedEntityID, SpatialPermission.SpatialScopeType.REGION);
        // No existence check is made here; the component's boolean result is returned as is for
        // whatever matches the key.
        return spatialPermissionComponent.deleteSpatialPermissions(searchParameter);
    }
}
