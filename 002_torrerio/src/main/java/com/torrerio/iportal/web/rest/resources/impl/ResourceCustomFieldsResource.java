/*
 * Serves a list of custom field definitions for each resource type over REST. A GET returns the
 * stored list for a supported type. A PUT is allowed only to subjects with the
 * customResourceMetadata permission, and it validates and stores a new list. Both methods turn the
 * path segment into a ResourceType through parseResourceType, so unknown or unsupported types get
 * 404. Reads go through a static map, shared by all instances, that holds one list per type;
 * updateConfig removes that type's entry once the component has stored the new list, so the next
 * read loads from the component again.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.torrerio.iportal.web.commontypes.CustomField;
import com.torrerio.iportal.web.commontypes.ResourceEntity.ResourceType;
import com.torrerio.iportal.web.components.ResourceCustomFieldComponent;
import com.torrerio.iportal.web.rest.BeanValueProvider;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.Logined;
import com.torrerio.iportal.web.rest.ReturnMethodResult;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.ResourceManager;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.restlet.data.Status;

@JaxrsResource
public class ResourceCustomFieldsResource {
    /**
     * Supplies the localized messages for every HttpException thrown in this class.
     */
    private static final ResourceManager resourceManager = new ResourceManager(IPortalResource.class);

    /**
     * The 62 characters that randomAlphanumeric draws from when it builds the suffix of a
     * generated field id.
     */
    private static final String alphanumericChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * parseResourceType accepts only these types; any other name gets 404, including a name that
     * is not a ResourceType constant.
     */
    private static final List<ResourceType> supportedResourceTypes = Arrays.asList(
        ResourceType.MAP,
        ResourceType.SERVICE,
        ResourceType.SCENE,
        ResourceType.APP,
        ResourceType.DATA,
        ResourceType.INSIGHTS_WORKSPACE,
        ResourceType.MAP_DASHBOARD,
        ResourceType.NOTEBOOK,
        ResourceType.GPA_MODEL,
        ResourceType.DESIGN_3D);

    /**
     * Holds getConfig results by type. computeIfAbsent fills it lazily, and updateConfig clears
     * one type at a time; being static, it is shared across resource instances.
     */
    private static final Map<ResourceType, List<CustomField>> customFieldsCache = Maps.newConcurrentMap();

    @Logined
    @PUT
    @ReturnMethodResult
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("/{resourceType}/customfields")
    public boolean updateConfig(@BeanValueProvider.Bean("resourceCustomFieldComponent") ResourceCustomFieldComponent resourceCustomFieldComponent,
                                @PathParam("resourceType") String typeStr,
                                List<CustomField> customFields) {

        // The permission check runs first, so an unauthorized caller gets 401 before the type or
        // the body is looked at.
        checkAdminPermission();
        ResourceType resourceType = parseResourceType(typeStr);
        // Normalization may throw 400 before anything is stored, which leaves both the component's
        // config and the cache unchanged.
        List<CustomField> normalizedFields = normalizeCustomFields(resourceType, customFields);
        boolean result = resourceCustomFieldComponent.updateConfig(resourceType, normalizedFields);
        // Evicting after the write means the next getConfig reloads from the component; evicting
        // before the write would let a read in between cache the old list again.
        customFieldsCache.remove(resourceType);
        return result;
    }

    @GET
    @Path("/{resourceType}/customfields")
    public List<CustomField> getConfig(@BeanValueProvider.Bean("resourceCustomFieldComponent") ResourceCustomFieldComponent resourceCustomFieldComponent,
                                       @PathParam("resourceType") String typeStr) {
        ResourceType resourceType = parseResourceType(typeStr);
        // The component is called only on a cache miss. A ConcurrentHashMap records nothing when
        // the loader returns null, so a null result is loaded again on the next call.
        return customFieldsCache.computeIfAbsent(resourceType, resourceCustomFieldComponent::getConfig);
    }

    private static ResourceType parseResourceType(String typeStr) {

        // Upper-casing makes the match case-insensitive, so "map" and "Map" both resolve to MAP.
        // EnumUtils.getEnum returns null for a name that has no constant, and null is not in the
        // supported list, so that case also takes the 404 branch.
        ResourceType resourceType = EnumUtils.getEnum(ResourceType.class, typeStr.toUpperCase());
        if (!supportedResourceTypes.contains(resourceType)) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
        return resourceType;
    }

    /**
     * Returns the list to store once every field has a non-blank id and the ids, names and
     * ordinals pass their checks: ids must be distinct, names must be non-blank and distinct, and
     * ordinals must be non-null, non-negative and distinct across all fields.
     */
    private static List<CustomField> normalizeCustomFields(ResourceType resourceType, List<CustomField> customFields) {
        // A null body is a 400 error; an empty list passes through and comes back as a new empty
        // list.
        if (customFields == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "customFields"));
        }
        List<CustomField> copies = new ArrayList<>();
        if (!customFields.isEmpty()) {
            // The JSON round trip builds the list that receives the generated ids and is returned.
            copies = JsonConverter.parseJsonToList(JsonConverter.toJson(customFields), CustomField.class);
            Set<String> ids = Sets.newConcurrentHashSet();
            Set<String> names = Sets.newConcurrentHashSet();
            Set<Integer> ordinals = Sets.newConcurrentHashSet();
            copies.forEach((customField) -> {

                String id = customField.id;
                // A blank id is replaced by a generated one, such as "map-" followed by the
                // current milliseconds, a hyphen and five random characters. It is then added to
                // ids like any other id, so it takes part in the duplicate check.
                if (StringUtils.isBlank(id)) {
                    id = generateFieldId(resourceType);
                    customField.id = id;
                }
                ids.add(id);
                // Blank names, and ordinals that are null or negative, are kept out of their sets.
                // Each one therefore leaves its set smaller than the field count and fails the
                // checks below just as a duplicate does.
                if (StringUtils.isNotBlank(customField.name)) {
                    names.add(customField.name);
                }

                Integer ordinal = customField.ordinal;
                if (ordinal != null && ordinal.intValue() >= 0) {
                    ordinals.add(ordinal);
                }
            });
            // Each check compares the size of a set with the field count. For example, the ids
            // "a", blank and "a" give the set {a, generated id}, which has size 2 against a count
            // of 3, so the duplicate-id error is thrown. The checks run in the order ids, names,
            // ordinals, and the first one that fails decides the message.
            final int count = copies.size();
            if (ids.size() < count) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.IPORTAL_CUSTOM_FIELD_DUPLICATE_IDS));
            }
            if (names.size() < count) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.IPORTAL_CUSTOM_FIELD_DUPLICATE_EMPTY_NAMES));
            }
            if (ordinals.size() < count) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.IPORTAL_CUSTOM_FIELD_DUPLICATE_EMPTY_LT0_ORDINALS));
            }
        }
        return copies;
    }

    private static String generateFieldId(ResourceType resourceType) {
        // Joins the lower-cased type name, the current time in milliseconds and five random
        // characters with hyphens; the random part tells apart ids generated in the same
        // millisecond.
        StringBuilder idBuilder = new StringBuilder(resourceType.name().toLowerCase());
        idBuilder.append("-").append(System.currentTimeMillis()).append("-").append(randomAlphanumeric(5));
        return idBuilder.toString();
    }

    private static void checkAdminPermission() {
        if (!hasCustomMetadataPermission()) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }
    }

    private static boolean hasCustomMetadataPermission() {
        // With no subject bound to the thread the answer is false, which checkAdminPermission
        // turns into 401.
        Subject subject = ThreadContext.getSubject();
        return subject != null && subject.isPermitted("portal:admin:customResourceMetadata");
    }

    /**
     * A count of zero or less gives an empty string; otherwise each character is chosen on its own
     * and uniformly from the 62-character alphabet.
     */
    private static String randomAlphanumeric(int count) {
        if (count <= 0) {
            return "";
        }
        SecureRandom random = new SecureRandom();
        StringBuilder randomBuilder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            randomBuilder.append(alphanumericChars.charAt(random.nextInt(alphanumericChars.length())));
        }
        return randomBuilder.toString();
    }

}
