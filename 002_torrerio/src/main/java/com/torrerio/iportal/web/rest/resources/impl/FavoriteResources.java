/*
 * Provides REST operations on the current user's favourites: add through a POST body, and
 * check-and-count or remove through GET and DELETE keyed by resource type and id in the path. Each
 * operation validates its input and asks UserFavoriteResourceComponent whether the user already
 * has the resource as a favourite before it reads or changes anything. The path-based operations
 * share resolveFavoriteResourceItem, which turns the type string into a supported enum value and
 * answers 404 for anything it cannot resolve. The add operation takes its type from the body and
 * checks only that the resource exists.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.search.commontypes.ResourceItem;
import com.torrerio.iportal.web.commontypes.FavoriteResourceItem;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.components.IportalResourceComponent;
import com.torrerio.iportal.web.components.UserFavoriteResourceComponent;
import com.torrerio.iportal.web.rest.BeanValueProvider;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.Logined;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;

import java.util.Arrays;
import java.util.List;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.restlet.data.Status;

@JaxrsResource
public class FavoriteResources extends IportalJaxrsResourceBase {

    /**
     * Types accepted in the path of GET and DELETE. A name that exists in the enum but is missing
     * from this list still yields 404. The POST operation does not consult this list.
     */
    private static final List<ResourceEntity.ResourceType> SUPPORTED_FAVORITE_RESOURCE_TYPES = Arrays
            .asList(ResourceEntity.ResourceType.MAP, ResourceEntity.ResourceType.SERVICE,
                    ResourceEntity.ResourceType.SCENE, ResourceEntity.ResourceType.DATA,
                    ResourceEntity.ResourceType.APP, ResourceEntity.ResourceType.INSIGHTS_WORKSPACE,
                    ResourceEntity.ResourceType.MAP_DASHBOARD, ResourceEntity.ResourceType.NOTEBOOK,
                    ResourceEntity.ResourceType.GPA_MODEL, ResourceEntity.ResourceType.DESIGN_3D);

    /**
     * Rejects with 400 a missing body or field, a resource that does not exist, or a resource this
     * user already has as a favourite. The duplicate check keeps a second record for the same user
     * and resource from being added. The succeed flag mirrors whatever the component's add call
     * returns.
     */
    @POST
    @Logined
    public MethodResult addFavoriteResource(@BeanValueProvider.Bean("userFavoriteResourceComponent") UserFavoriteResourceComponent userFavoriteResourceComponent,
                                            @BeanValueProvider.Bean("iportalResourceComponent") IportalResourceComponent iportalResourceComponent,
                                            FavoriteResourceItem favoriteResource) {
        if (favoriteResource == null
                || ObjectUtils.anyNull(favoriteResource.resourceType, favoriteResource.resourceId)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resource.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL,
                            "(resourceType or resourceId)"));
        }
        if (!iportalResourceComponent.isResourcesExist(favoriteResource.resourceType,
                favoriteResource.resourceId)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resource.getMessage(IPortalResource.FAVORITE_RESOURCE_DOES_NOT_EXIST));
        }
        String currentUser = getCurrentUserName();
        if (userFavoriteResourceComponent.isResourceFavoriteByUser(favoriteResource.resourceType,
                favoriteResource.resourceId, currentUser)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resource.getMessage(IPortalResource.RESOURCE_HAS_BEEN_FAVORITE));
        }
        MethodResult result = new MethodResult();
        result.setSucceed(userFavoriteResourceComponent.addFavoriteResource(favoriteResource.resourceType,
                favoriteResource.resourceId, currentUser));
        return result;
    }

    /**
     * Works as a membership check: 404 when the caller has not added the resource as a favourite.
     * Otherwise it returns the type, id and favourite count, and the count is requested without
     * the user name.
     */
    @GET
    @Logined
    @Path("/{resourceType}/{resourceId}")
    public ResourceItem getFavoriteResource(@BeanValueProvider.Bean("userFavoriteResourceComponent") UserFavoriteResourceComponent userFavoriteResourceComponent,
                                            @PathParam("resourceType") String resourceTypePathValue,
                                            @PathParam("resourceId") Integer resourceId) {
        FavoriteResourceItem favoriteResourceItem = resolveFavoriteResourceItem(resourceTypePathValue, resourceId);
        String currentUser = getCurrentUserName();
        ResourceEntity.ResourceType resourceType = favoriteResourceItem.resourceType;
        if (!userFavoriteResourceComponent.isResourceFavoriteByUser(resourceType, resourceId,
                currentUser)) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                    resource.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
        ResourceItem result = new ResourceItem();
        result.resourceType = resourceType;
        result.resourceId = resourceId;
        result.favoriteCount = userFavoriteResourceComponent.getResourceFavoriteCount(resourceType, resourceId);
        return result;
    }

    /**
     * Answers 404 when the caller has no favourite record for the resource, so a second DELETE of
     * the same favourite gets 404.
     */
    @DELETE
    @Logined
    @Path("/{resourceType}/{resourceId}")
    public MethodResult deleteFavoriteResource(@BeanValueProvider.Bean("userFavoriteResourceComponent") UserFavoriteResourceComponent userFavoriteResourceComponent,
                                               @PathParam("resourceType") String resourceTypePathValue,
                                               @PathParam("resourceId") Integer resourceId) {
        FavoriteResourceItem favoriteResourceItem = resolveFavoriteResourceItem(resourceTypePathValue, resourceId);
        String currentUser = getCurrentUserName();
        if (!userFavoriteResourceComponent.isResourceFavoriteByUser(favoriteResourceItem.resourceType,
                favoriteResourceItem.resourceId, currentUser)) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                    resource.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
        MethodResult result = new MethodResult();
        result.setSucceed(userFavoriteResourceComponent.deleteFavoriteResourceRecord(favoriteResourceItem.resourceType,
                favoriteResourceItem.resourceId, currentUser));
        return result;
    }

    /**
     * A missing id and an unknown or unsupported type all map to 404 instead of 400, so a bad path
     * is treated as a resource that is not there. getEnumIgnoreCase returns null for a null or
     * unmatched name and ignores case, so "map", "Map" and "MAP" all resolve to MAP.
     */
    private static FavoriteResourceItem resolveFavoriteResourceItem(String resourceTypePathValue,
                                                                    Integer resourceId) {
        if (resourceId == null) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                    resource.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
        ResourceEntity.ResourceType resourceType = EnumUtils
                .getEnumIgnoreCase(ResourceEntity.ResourceType.class, resourceTypePathValue);
        if (resourceType == null
                || !SUPPORTED_FAVORITE_RESOURCE_TYPES.contains(resourceType)) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                    resource.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
        return new FavoriteResourceItem(resourceType, resourceId);
    }
}
