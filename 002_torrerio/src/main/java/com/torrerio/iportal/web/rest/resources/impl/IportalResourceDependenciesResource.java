/*
 * Serves a GET request that lists the resources one portal resource depends on, returned as a JSON
 * array. The request is checked in three steps: the type name in the path is mapped to a supported
 * resource type, the resource must exist, and the caller must own it or hold an admin role. A
 * ResourceDependencyAnalyzer is then built for each request from the injected components and the
 * caller's name. Its result is flattened into a list of ResourceDependency entries before being
 * serialized with fastjson.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.torrerio.iportal.web.commontypes.ResourceDependency;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.components.CredentialComponent;
import com.torrerio.iportal.web.components.DataItemComponent;
import com.torrerio.iportal.web.components.IportalResourceComponent;
import com.torrerio.iportal.web.components.MapDashboardComponent;
import com.torrerio.iportal.web.components.SceneInfoComponent;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.components.ViewerMapComponent;
import com.torrerio.iportal.web.components.WebMapComponent;
import com.torrerio.iportal.web.components.impl.SpritesStorageComponentWrapper;
import com.torrerio.iportal.web.rest.BeanValueProvider;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.ParseResourceContentUtil;
import com.torrerio.iportal.web.utils.ResourceDependencyAnalyzer;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.security.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.ws.rs.GET;
import javax.ws.rs.PathParam;

import org.apache.commons.lang3.EnumUtils;
import org.restlet.data.Status;

@JaxrsResource
public class IportalResourceDependenciesResource extends IportalJaxrsResourceBase {
    @GET
    public Object getResourceDependencies(
            @BeanValueProvider.Bean("iportalResourceComponent") IportalResourceComponent resourceComponent,
            @BeanValueProvider.Bean("viewerMapComponent") ViewerMapComponent viewerMapComponent,
            @BeanValueProvider.Bean("webMapComponent") WebMapComponent webMapComponent,
            @BeanValueProvider.Bean("mapDashboardComponent") MapDashboardComponent mapDashboardComponent,
            @BeanValueProvider.Bean("serviceInfoComponent") ServiceInfoComponent serviceInfoComponent,
            @BeanValueProvider.Bean("credentialComponent") CredentialComponent credentialComponent,
            @BeanValueProvider.Bean("dataItemComponent") DataItemComponent dataItemComponent,
            @BeanValueProvider.Bean("sceneInfoComponent") SceneInfoComponent sceneInfoComponent,
            @BeanValueProvider.Bean("spritesStorageComponentWrapper") SpritesStorageComponentWrapper spritesStorageComponentWrapper,
            @PathParam("resourceType") String resourceTypeStr, @PathParam("resourceId") Integer resourceId) {
        // An invalid or unsupported type ends the request with 400 before any lookup is made.
        ResourceEntity.ResourceType type = parseResourceType(resourceTypeStr);

        // Existence is checked before ownership, so a missing resource gives 404 rather than 401.
        if (!resourceComponent.isResourcesExist(type, resourceId)) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resource.getMessage(
                IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }

        User currentUser = getCurrentUser();
        if (!resourceComponent.isResourceOwnerOrHasAdminRole(type, resourceId, currentUser)) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resource.getMessage(
                IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }

        // The caller's name goes to the analyzer, and the analyzer is built fresh for each call,
        // so it is not shared between requests or users.
        String name = currentUser.name;
        ParseResourceContentUtil util = new ParseResourceContentUtil();
        ResourceDependencyAnalyzer analyzer = new ResourceDependencyAnalyzer(viewerMapComponent, webMapComponent,
                mapDashboardComponent, serviceInfoComponent, credentialComponent, dataItemComponent,
                sceneInfoComponent, spritesStorageComponentWrapper, util, name);

        List<ResourceDependency> list = new ArrayList<>();
        // A null analysis result or a null dependencies field leaves the list empty, and the
        // response is then "[]" rather than an error.
        Optional.ofNullable(analyzer.analyze(type, resourceId))
                .flatMap(dependency -> Optional.ofNullable(dependency.dependencies))
                .ifPresent(list::addAll);

        return JSON.toJSONString(list);
    }

    /**
     * Upper-cases the path value before the enum lookup, so "webmap" and "WEBMAP" resolve alike.
     * EnumUtils.getEnum returns null for a name with no matching constant, and that null then goes
     * through the same supported-types check.
     */
    private static ResourceEntity.ResourceType parseResourceType(String resourceType) {
        ResourceEntity.ResourceType type = EnumUtils.getEnum(ResourceEntity.ResourceType.class, resourceType.toUpperCase());
        // A type can be a valid enum constant and still be rejected here, because only the
        // analyzer's SUPPORTED_RESOURCE_TYPES are accepted.
        if (!ResourceDependencyAnalyzer.SUPPORTED_RESOURCE_TYPES.contains(type)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resource.getMessage(IPortalResource.UNSUPPORTED_RESOURCE_TYPE,resourceType));
        }
        return type;
    }
}
