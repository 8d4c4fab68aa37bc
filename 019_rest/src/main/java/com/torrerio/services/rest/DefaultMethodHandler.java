/*
 * Maps each HTTP method onto ResourceBase calls through one shared instance. Every handler except
 * OPTIONS first checks that the resource exists (404 otherwise), then reads, changes or removes
 * it, and encode turns the outcome into a body using the encoder for the resource's preferred
 * media type. Failures leave as HttpException with a status, so no handler builds an error body
 * itself. HEAD reuses GET.
 */
package com.torrerio.services.rest;

import com.torrerio.services.rest.encoders.Encoder;
import com.torrerio.services.rest.encoders.TemplateEnabledResource;
import com.torrerio.services.rest.resources.ResourceBase;

import java.util.Date;
import java.util.Map;

import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.restlet.data.Tag;
import org.restlet.representation.Representation;
import org.restlet.representation.Variant;

/**
 * 默认的方法处理器：GET 返回资源内容（内容未变时 304）；POST 添加内容或创建子资源；PUT 更新；DELETE 删除；
 * 后三者返回 MethodResult。应答按资源偏好的媒体类型编码。
 */
public class DefaultMethodHandler extends AbstractMethodHandler {
    /**
     * The handler has no instance fields, so one shared instance serves every request.
     */
    private static final DefaultMethodHandler INSTANCE = new DefaultMethodHandler();

    public static DefaultMethodHandler getInstance() {
        return INSTANCE;
    }

    private static void ensureExist(ResourceBase resource) {
        if (!resource.isResourceExist()) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, "resource not found: " + resource.getRemainingURL());
        }
    }

    private static Representation encode(ResourceBase resource, Object content) {
        Variant variant = resource.getPreferredVariant();
        // A missing preferred variant or a missing encoder both end in 406, with the possibly null
        // media type in the message.
        MediaType mediaType = variant == null ? null : variant.getMediaType();
        Encoder encoder = mediaType == null ? null : resource.getAdaptedEncoder(mediaType);
        if (encoder == null) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_ACCEPTABLE, "no encoder for " + mediaType);
        }
        // A template renders the resource's own variables beside its content.
        TemplateEnabledResource variables = new TemplateEnabledResource() {
            @Override
            public Map<String, Object> getCustomVariables() {
                return resource.getCustomVariableMap();
            }
        };
        // The finally block runs clearThreadLocal whether encoding returns or throws.
        try {
            return encoder.toRepresentation(mediaType, content);
        } finally {
            variables.clearThreadLocal();
        }
    }

    @Override
    public void handleGet(ResourceBase resource, Request request, Response response) {
        ensureExist(resource);
        Tag tag = resource.getResourceTag();
        // When the client's If-None-Match tags include the current tag, the reply is 304 with no
        // body and no content is built. A null tag never matches, so such resources are always
        // encoded again.
        if (tag != null && request.getConditions().getNoneMatch().contains(tag)) {
            response.setStatus(Status.REDIRECTION_NOT_MODIFIED);
            return;
        }
        Representation representation = encode(resource, resource.getResourceContent());
        if (representation != null) {
            representation.setTag(tag);
            long lastModified = resource.getLastModified();
            // A non-positive lastModified counts as unknown, so no modification date is sent.
            if (lastModified > 0) {
                representation.setModificationDate(new Date(lastModified));
            }
        }
        response.setEntity(representation);
        response.setStatus(Status.SUCCESS_OK);
    }

    @Override
    public void handlePost(ResourceBase resource, Request request, Response response) {
        ensureExist(resource);
        Object content = resource.getRequestEntityObject();
        // Validation runs before any change, so if it throws, nothing has been added or created
        // yet.
        resource.checkRequestEntityObjectValid(content);
        MethodResult result = new MethodResult();
        PostResult postResult = null;
        // There are two POST modes. Adding content always gives 200, while creating a child gives
        // 201 only when the child reports a URL.
        if (resource.isAddContent()) {
            resource.addResourceContent(content);
            response.setStatus(Status.SUCCESS_OK);
        } else {
            postResult = resource.createChild(content);
            if (postResult != null) {
                result.setNewResourceID(postResult.childID);
                result.setNewResourceLocation(postResult.childUrl);
                result.setCustomResult(postResult.customResult);
            }
            // Example: a child with childUrl set gives 201 Created; a null postResult or a null
            // childUrl gives 200.
            response.setStatus(postResult != null && postResult.childUrl != null ? Status.SUCCESS_CREATED : Status.SUCCESS_OK);
        }
        result.setSucceed(true);
        // The body is the child's own content when the resource asks for it and the child supplied
        // it; otherwise it is the MethodResult.
        response.setEntity(encode(resource, resource.creatingResourceReturn() && postResult != null
                && postResult.childContent != null ? postResult.childContent : result));
    }

    @Override
    public void handlePut(ResourceBase resource, Request request, Response response) {
        ensureExist(resource);
        // A resource that does not accept updates gets 405 before its entity is read.
        if (!resource.isUpdate()) {
            throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED, "update is not supported");
        }
        Object content = resource.getRequestEntityObject();
        resource.checkRequestEntityObjectValid(content);
        resource.update(content);
        MethodResult result = new MethodResult();
        result.setSucceed(true);
        response.setStatus(Status.SUCCESS_OK);
        response.setEntity(encode(resource, result));
    }

    @Override
    public void handleDelete(ResourceBase resource, Request request, Response response) {
        ensureExist(resource);
        resource.doDelete();
        MethodResult result = new MethodResult();
        result.setSucceed(true);
        response.setStatus(Status.SUCCESS_OK);
        response.setEntity(encode(resource, result));
    }

    @Override
    public void handleHead(ResourceBase resource, Request request, Response response) {
        // Runs the whole GET, including the existence check, the tag check and encoding.
        handleGet(resource, request, response);
    }

    @Override
    public void handleOptions(ResourceBase resource, Request request, Response response) {
        // OPTIONS skips the existence check, so it answers even for a missing resource; Allow
        // lists exactly the resource's supported operations.
        for (String operation : resource.getSupportedOperations()) {
            response.getAllowedMethods().add(Method.valueOf(operation));
        }
        response.setStatus(Status.SUCCESS_OK);
    }
}
