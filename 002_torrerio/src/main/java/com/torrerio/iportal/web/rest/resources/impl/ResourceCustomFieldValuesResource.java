/*
 * Serves reading and replacing the custom field values of one resource. The resource is addressed
 * by a path segment that joins a type name and a numeric id. Both endpoints go through
 * requireExistingResource, which answers 404 for a malformed segment or a resource that does not
 * exist. The PUT endpoint then requires ownership or an admin role, while the GET endpoint
 * requires search permission. The PUT body is validated by parseFieldValues before the resource is
 * looked up, so body errors yield 400 before any 404 or 401.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.google.common.collect.Sets;
import com.torrerio.iportal.web.commontypes.CustomFieldValue;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity.PermissionType;
import com.torrerio.iportal.web.commontypes.IportalDataAuthorizeEntity.DataPermissionType;
import com.torrerio.iportal.web.commontypes.ResourceEntity.ResourceType;
import com.torrerio.iportal.web.components.IportalResourceComponent;
import com.torrerio.iportal.web.components.ResourceCustomFieldComponent;
import com.torrerio.iportal.web.rest.BeanValueProvider.Bean;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.Logined;
import com.torrerio.iportal.web.rest.ReturnMethodResult;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.security.User;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.restlet.data.Status;

@JaxrsResource
public class ResourceCustomFieldValuesResource extends IportalJaxrsResourceBase {
    private static final ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    /**
     * Order matters because parsing takes the first prefix match. MAP_DASHBOARD precedes MAP, so
     * "map_dashboard12" resolves to MAP_DASHBOARD with id 12. With MAP first it would match MAP,
     * leave "_dashboard12" as the id, and be refused.
     */
    private static final List<ResourceType> supportedResourceTypes = 
        Arrays.asList(ResourceType.MAP_DASHBOARD,
                      ResourceType.SERVICE,
                      ResourceType.SCENE,
                      ResourceType.APP,
                      ResourceType.DATA,
                      ResourceType.INSIGHTS_WORKSPACE,
                      ResourceType.MAP,
                      ResourceType.NOTEBOOK,
                      ResourceType.GPA_MODEL,
                      ResourceType.DESIGN_3D);

    /**
     * The field values are parsed before the resource check, so a bad body fails with 400 even for
     * a resource that does not exist.
     */
    @Logined
    @PUT
    @ReturnMethodResult
    @Path("/{id}/customfieldvalues")
    public boolean updateFieldValues(@Bean("resourceCustomFieldComponent")ResourceCustomFieldComponent resourceCustomFieldComponent,
                                     @Bean("iportalResourceComponent")IportalResourceComponent resourceComponent,
                                     @PathParam("id")String resourceId,
                                     List<CustomFieldValue> fieldValues) {
        List<CustomFieldValue> customfieldValues = parseFieldValues(fieldValues);
        ResourceIdentity resourceIdentity = requireExistingResource(resourceId, resourceComponent);
        User user = getCurrentUser();
        if(!resourceComponent.isResourceOwnerOrHasAdminRole(resourceIdentity.resourceType, resourceIdentity.resourceId, user)){
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }
        return resourceCustomFieldComponent.updateFieldValues(resourceIdentity.resourceType, resourceIdentity.resourceId, customfieldValues, null);
    }

    @GET
    @Path("/{id}/customfieldvalues")
    public List<CustomFieldValue> getFieldValues(@Bean("resourceCustomFieldComponent")ResourceCustomFieldComponent resourceCustomFieldComponent,
                                                 @Bean("iportalResourceComponent")IportalResourceComponent resourceComponent,
                                                 @PathParam("id")String resourceId) {
        ResourceIdentity resourceIdentity = requireExistingResource(resourceId, resourceComponent);
        User user = getCurrentUser();
        // DATA resources are checked against the data-specific SEARCH permission name, other types
        // against the general one; both are passed as plain strings.
        String permissionType = ResourceType.DATA.equals(resourceIdentity.resourceType)?
                                DataPermissionType.SEARCH.name():
                                PermissionType.SEARCH.name();
        if(!resourceComponent.hasPermission(resourceIdentity.resourceType, Collections.singletonList(resourceIdentity.resourceId), user, permissionType)) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }
        return resourceCustomFieldComponent.getFieldValues(resourceIdentity.resourceType, resourceIdentity.resourceId);
    }

    /**
     * Parses the path segment and confirms the resource exists, answering 404 for either failure
     * so a bad segment and a missing resource look alike to the client.
     */
    private static ResourceIdentity requireExistingResource(String resourcePathParam, IportalResourceComponent resourceComponent) {
        ResourceIdentity resourceIdentity = parseResourceIdentity(resourcePathParam);

        if(!resourceComponent.areResourcesExist(resourceIdentity.resourceType, Collections.singletonList(resourceIdentity.resourceId))) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
        return resourceIdentity;
    }

    // The path parameter is a resource type name followed by a positive numeric id.
    private static ResourceIdentity parseResourceIdentity(String resourcePathParam) {
        if(StringUtils.isBlank(resourcePathParam)) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }

        ResourceType resourceType = null;
        for(ResourceType type : supportedResourceTypes) {
            // Matching ignores case, so "Scene42" and "SCENE42" resolve alike.
            if(StringUtils.startsWithIgnoreCase(resourcePathParam, type.name())) {
                resourceType = type;
                break;
            }
        }

        if(resourceType == null) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }

        // The remainder after the type name must be digits only. For "scene42", SCENE gives "42"
        // and thus id 42, while "MAP0" gives 0 and is refused. isDigits rejects an empty string or
        // a sign, and toInt returns 0 on overflow, as for "99999999999", which is then refused
        // too.
        String idStr = StringUtils.substring(resourcePathParam, resourceType.name().length());
        Integer idInt = NumberUtils.isDigits(idStr) ? Integer.valueOf(NumberUtils.toInt(idStr, 0)) : null;
        if(idInt == null || idInt <= 0){
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }

        return new ResourceIdentity(resourceType, idInt);
    }

    /**
     * Re-serializes the list and parses it back into CustomFieldValue instances before validating.
     * An empty list is accepted and returned as a new empty list, and null answers 400.
     */
    public static List<CustomFieldValue> parseFieldValues(List<CustomFieldValue> customFieldValues) {
        if(customFieldValues == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "fieldValues"));
        }
        List<CustomFieldValue> deserialized = new ArrayList<>();
        if(!customFieldValues.isEmpty()) {
            deserialized = JsonConverter.parseJsonToList(JsonConverter.toJson(customFieldValues), CustomFieldValue.class);

            // Duplicates are found by size, and ids are compared exactly, so case matters. For
            // example, ids "a", "b", "a" give a set of 2 against a list of 3, which answers 400.
            Set<String> customFieldIds = Sets.newConcurrentHashSet();
            for(CustomFieldValue fieldValue : deserialized) {
                if(StringUtils.isBlank(fieldValue.fieldId)) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTAL_CUSTOM_FIELD_VALUE_EMPTY_ID));
                }
                customFieldIds.add(fieldValue.fieldId);
            }

            if(customFieldIds.size() < deserialized.size()) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTAL_CUSTOM_FIELD_VALUE_DUPLICATE_IDS));
            }
        }

        return deserialized;
    }

    /**
     * Holds the parsed type and id of a path segment; built only after both are validated, so
     * neither field is null.
     */
    private static class ResourceIdentity {
        public ResourceType resourceType;
        public Integer resourceId;

        public ResourceIdentity(ResourceType resourceType, Integer resourceId) {
            this.resourceType = resourceType;
            this.resourceId = resourceId;
        }
    }
}
