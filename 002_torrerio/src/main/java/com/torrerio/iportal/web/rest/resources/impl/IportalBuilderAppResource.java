/*
 * Serves a single builder app addressed by a path id: it reads it, downloads it, updates it and
 * its attributes, deletes it, and shows it through a share key. Write handlers check the path id
 * against the current user first and throw 401 when the permission is missing. Update and
 * attribute saves need READWRITE; download and delete use the delete-permission check on a
 * one-element id list. The path id always overwrites any id in the request body before the
 * component is called. Successful writes and allowed downloads are written to the operation log
 * with the request postfix.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.BuilderAppAttributes;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalBuilderApp;
import com.torrerio.iportal.web.commontypes.KeyInfo;
import com.torrerio.iportal.web.components.IportalBuilderComponent;
import com.torrerio.iportal.web.components.KeyComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.Logined;
import com.torrerio.iportal.web.rest.WebAppEditableCheck;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.server.config.PortalAppType;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.TypedResourceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;

import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class IportalBuilderAppResource extends IportalJaxrsResourceBase {
    private final static String editParam = "isEdit";

    /**
     * Typed manager for client-facing error messages thrown as HttpException.
     */
    private final static TypedResourceManager<IPortalResource> resourceManager = new TypedResourceManager<IPortalResource>(
        IPortalResource.class);

    /**
     * Formats operation-log lines for the download, update, attribute and delete handlers.
     */
    private final static OperationResourceManager operationResourceManager = new OperationResourceManager(
        "com.torrerio.iportal.web.rest.resources.IPortalResource");

    private static LocLogger operationLogger = LogUtil.getOperationLocLogger(IportalBuilderAppResource.class,
        operationResourceManager);

    @Autowired
    IportalBuilderComponent iportalBuilderComponent;

    @Autowired
    KeyComponent keyComponent;

    private Map<String, String> urlParameters = null;

    private Integer currentBuilderId = null;

    public IportalBuilderAppResource() {
    }

    /**
     * Sets only the builder component; keyComponent stays null, so showSharedBuilderApp needs it
     * injected.
     */
    public IportalBuilderAppResource(IportalBuilderComponent iportalBuilderComponent) {
        this.iportalBuilderComponent = iportalBuilderComponent;
    }

    /**
     * A null id gives 400 and an id with no stored builder gives 404. Before the lookup the
     * request parameters and id are recorded in the instance fields.
     */
    @GET
    public IportalBuilderApp getIportalBuilderApp(@Context HttpServletRequest request,
        @PathParam("id") Integer builderId) {
        validateBuilderId(builderId);
        urlParameters = UrlTool.buildUrlParameter(request);
        currentBuilderId = builderId;
        IportalBuilderApp builder = iportalBuilderComponent.getBuilderById(builderId);
        if (builder == null) {
            throw new HttpException(
                Status.CLIENT_ERROR_NOT_FOUND,
                resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
        return builder;
    }

    @Logined
    @Path("/download")
    @GET
    public Object downloadBuilderApp(@Context HttpServletRequest request, @Context HttpServletResponse response,
        @PathParam("id") Integer builderAppId) {
        User currentUser = getCurrentUser();
        List<Integer> ids = new ArrayList<Integer>();
        currentBuilderId = builderAppId;
        ids.add(builderAppId);
        // Stub app carrying only the id and requesting user name, which is all passed to
        // downloadBuilder.
        IportalBuilderApp builderapp = new IportalBuilderApp();
        builderapp.id = builderAppId;
        builderapp.userName = currentUser.name;
        boolean isCanDownload = iportalBuilderComponent.hasDeleteBuilderPermission(ids, currentUser);
        if (isCanDownload) {
            operationLogger.info(operationResourceManager.getMessage(
                IPortalResource.IPORTAL_BUILDERAPP_RESOURCE_DOWNLOAD_GET, builderAppId.toString())
                + UrlTool.getOpeLogPostfix(request));
            return iportalBuilderComponent.downloadBuilder(builderapp, request, response);
        } else {
            throw new HttpException(
                Status.CLIENT_ERROR_UNAUTHORIZED,
                resourceManager.getMessage(IPortalResource.SERVICEMETADATASQL_MAP_NO_PERMISSION, new Object[] {"id"}));
        }
    }

    /**
     * Rejects a null id with 400 naming builderId; called only from getIportalBuilderApp.
     */
    private void validateBuilderId(Integer builderId) {
        if (builderId == null) {
            throw new HttpException(
                Status.CLIENT_ERROR_BAD_REQUEST,
                resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, new Object[] {"builderId"}));
        }
    }

    @Logined
    @PUT
    @WebAppEditableCheck(PortalAppType.APPBUILDER)
    public MethodResult updateBuilderAppById(@Context HttpServletRequest request,
        @PathParam("id") Integer builderAppId, IportalBuilderApp builderApp) {
        if (builderApp == null) {
            throw new HttpException(
                Status.CLIENT_ERROR_BAD_REQUEST,
                resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, new Object[] {"builderApp"}));
        }

        if (UrlTool.isTagLengthOverrun(builderApp.tags)) {
            throw new HttpException(
                Status.CLIENT_ERROR_BAD_REQUEST,
                resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_TAG_LENGTH_IS_OVERRUN,
                        new Object[] {"builderApp"}));
        }

        currentBuilderId = builderAppId;
        MethodResult result = new MethodResult();
        User currentUser = getCurrentUser();
        List<Integer> ids = new ArrayList<Integer>();
        ids.add(builderAppId);
        boolean hasPermission = false;
        builderApp.setUpdateTime(System.currentTimeMillis());
        // The path id replaces any id in the body, so the permission check and the update both
        // concern the same builder.
        builderApp.setId(builderAppId);
        hasPermission = iportalBuilderComponent.hasPermission(builderAppId, currentUser,
            IportalAuthorizeEntity.PermissionType.READWRITE);

        if (hasPermission) {
            boolean isOk = iportalBuilderComponent.updateBuilder(builderApp);
            if (isOk) {
                operationLogger.info(operationResourceManager.getMessage(
                    IPortalResource.IPORTAL_BUILDERAPP_RESOURCE_PUT, builderAppId.toString())
                    + UrlTool.getOpeLogPostfix(request));
            }
            result.setSucceed(isOk);
        } else {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(
                IPortalResource.SERVICEMETADATASQL_MAP_NO_PERMISSION, new Object[] {}));
        }

        return result;
    }

    @Logined
    @DELETE
    public MethodResult deleteBuilderApp(@Context HttpServletRequest request, @PathParam("id") Integer builderAppId) {
        MethodResult result = new MethodResult();
        User currentUser = getCurrentUser();
        List<Integer> ids = new ArrayList<Integer>();
        ids.add(builderAppId);
        boolean hasPermission = iportalBuilderComponent.hasDeleteBuilderPermission(ids, currentUser);
        if (hasPermission) {
            boolean isOk = iportalBuilderComponent.deleteBuilderAppById(builderAppId, currentUser);
            if (isOk) {
                operationLogger.info(operationResourceManager.getMessage(
                    IPortalResource.IPORTAL_BUILDERAPP_RESOURCE_DELETE, builderAppId.toString())
                    + UrlTool.getOpeLogPostfix(request));
            }
            result.setSucceed(isOk);
        } else {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(
                IPortalResource.SERVICEMETADATASQL_MAP_NO_PERMISSION, new Object[] {}));
        }

        return result;
    }

    @Logined
    @PUT
    @Path("/attribute")
    public MethodResult saveBuilderAppAttribute(@Context HttpServletRequest request,
        @PathParam("id") Integer builderAppId, BuilderAppAttributes builderAppAttributes) {
        if (builderAppAttributes == null) {
            throw new HttpException(
                Status.CLIENT_ERROR_BAD_REQUEST,
                resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL,
                    new Object[] {"builderAppAttributes"}));
        }
        currentBuilderId = builderAppId;
        User currentUser = getCurrentUser();
        MethodResult result = new MethodResult();
        builderAppAttributes.id = builderAppId;
        boolean hasPermission = false;
        hasPermission = iportalBuilderComponent.hasPermission(builderAppId, currentUser,
            IportalAuthorizeEntity.PermissionType.READWRITE);

        if (hasPermission) {
            boolean isOk = iportalBuilderComponent.saveBuilderAppAttribute(builderAppAttributes);
            if (isOk) {
                operationLogger
                    .info(operationResourceManager.getMessage(IPortalResource.IPORTAL_BUILDERAPP_RESOURCE_ATTRIBUTE_PUT,
                        builderAppId.toString()) + UrlTool.getOpeLogPostfix(request));
            }
            result.setSucceed(isOk);
        } else {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(
                    IPortalResource.SERVICEMETADATASQL_MAP_NO_PERMISSION, new Object[]{}));
        }

        return result;
    }

    @GET
    @Path("/share")
    public IportalBuilderApp showSharedBuilderApp(@Context HttpServletRequest request,
        @PathParam("id") Integer builderId, @QueryParam("key") String key) throws IOException, ServletException {
        KeyInfo keyInfo = keyComponent.getKeyInfoByKey(key);
        if (keyInfo != null) {
            IportalBuilderApp builder = iportalBuilderComponent.getBuilderById(builderId);
            if (builder != null) {
                // The check compares the owner name on the builder with the user name stored on
                // the key, so a key from one user cannot open another user's builder.
                if (builder.getUserName().equals(keyInfo.userName)) {
                    currentBuilderId = builderId;
                    return builder;
                }
                throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, "Invalid share key");
            }
            throw new HttpException(404, "resource does not exist.");
        }
        throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, "Invalid share key");
    }

}
