/*
 * Serves the REST operations for one GPA model, addressed by the id that the list resource's
 * `{id}` locator binds. The PUT validates the body and reads the stored owner's name. It checks
 * modify rights through `hasModifyPermission`, then builds a fresh attributes object and passes it
 * to the model component. A license failure becomes a 500 response. The GET checks that the model
 * exists before returning its share settings.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.GPAModelAttributes;
import com.torrerio.iportal.web.commontypes.GPAModelBaseInfo;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.TagType;
import com.torrerio.iportal.web.components.DepartmentComponent;
import com.torrerio.iportal.web.components.GPAModelComponent;
import com.torrerio.iportal.web.components.IportalResourceComponent;
import com.torrerio.iportal.web.components.ShareRelatedResComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.Logined;
import com.torrerio.iportal.web.rest.WebAppEditableCheck;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalManagerUtil;
import com.torrerio.iportal.web.utils.IportalResourceUtil;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.server.config.PortalAppType;
import com.torrerio.services.providers.InvalidLicenseException;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.TypedResourceManager;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class IportalGPAModelResource extends IportalJaxrsResourceBase {
    @Autowired
    private GPAModelComponent gpaModelComponent;
    /**
     * Message lookups for error texts; the operation manager also feeds the operation logger
     * below.
     */
    private static final TypedResourceManager<IPortalResource> typedResourceManager = new TypedResourceManager<IPortalResource>(IPortalResource.class);
    private static final OperationResourceManager operationResourceManager = new OperationResourceManager("com.torrerio.iportal.web.rest.resources.IPortalResource");
    private static LocLogger logger = LogUtil.getOperationLocLogger(IportalGPAModelResource.class, operationResourceManager);
    /**
     * Fills the placeholder in the null-body and tag-length error messages.
     */
    private static final String resourceTypeName = "gpaModel";

    @Autowired
    DepartmentComponent departmentComponent;
    @Autowired
    IportalResourceComponent resourceComponent;
    @Autowired
    ShareRelatedResComponent shareRelatedResComponent;

    public IportalGPAModelResource() {

    }

    /**
     * Sets only these two components; the department and share components stay null unless set
     * another way.
     */
    public IportalGPAModelResource(GPAModelComponent gpaModelComponent, IportalResourceComponent resourceComponent) {
        this.gpaModelComponent = gpaModelComponent;
        this.resourceComponent = resourceComponent;
    }

    @PUT
    @Path("/attributes")
    @Logined
    @WebAppEditableCheck(PortalAppType.GPA_MODEL_BUILDER)
    public MethodResult saveAttribute(@Context HttpServletRequest request, @PathParam("id") Integer gpaModelId, GPAModelBaseInfo attributes) {
        // A missing body is rejected with 400 before any lookup or permission check.
        if (attributes == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, resourceTypeName));
        }
        IportalResourceUtil.checkResourceNameLength(attributes.name);
        // Tag length is checked before permissions, so an overlong tag list fails with 400 even
        // for users who may not edit.
        if (UrlTool.isTagLengthOverrun(attributes.tags)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_TAG_LENGTH_IS_OVERRUN, resourceTypeName));
        }
        User currentUser = getCurrentUser();
        // The owner is read from the stored model, not from the request body, so the update keeps
        // the existing owner.
        String userName = gpaModelComponent.selectGPAModelById(gpaModelId).userName;
        // Users without modify rights get 401 rather than 403.
        if (!hasModifyPermission(gpaModelId, currentUser, userName)) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, typedResourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }

        GPAModelAttributes newGpaModelAttributes = new GPAModelAttributes();
        newGpaModelAttributes.id = gpaModelId;
        newGpaModelAttributes.name = attributes.name;
        newGpaModelAttributes.userName = userName;
        // The update time is set on the server in epoch milliseconds; the client cannot supply it.
        newGpaModelAttributes.updateTime = System.currentTimeMillis();
        // The absolute thumbnail path is swapped for a placeholder before storage; the list
        // endpoint expands it again with the directory services root URL.
        newGpaModelAttributes.thumbnail = new PlaceholderUtils().replaceRealPathWithPlaceholder(request, attributes.thumbnail);
        // The same admin permission string used in `hasModifyPermission` is passed to the shared
        // tag handling.
        newGpaModelAttributes.tags = dealWithPickedTags(TagType.GPA_MODEL, gpaModelId, attributes.tags, "portal:admin:updateDeleteGPAModels");
        newGpaModelAttributes.summary = attributes.summary;
        newGpaModelAttributes.description = attributes.description;

        MethodResult result = new MethodResult();
        boolean updateResult = false;
        try {
            // An update that returns false produces a result with succeed=false, not an exception,
            // and no log entry is written.
            updateResult = gpaModelComponent.updateGPAModelAttributes(newGpaModelAttributes);
            if (updateResult) {
                // The operation log records the model id plus a request-derived postfix.
                logger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_GPA_MODEL_RESOURCE_ATTRIBUTE_UPDATE, gpaModelId.toString()) + UrlTool.getOpeLogPostfix(request));
            }
            result.setSucceed(updateResult);
        } catch (InvalidLicenseException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage());
        }
        return result;
    }

    @GET
    @Path("/sharesetting")
    public List<IportalAuthorizeEntity> getShareSetting(@PathParam("id") Integer resourceId) {
        // The existence check takes a collection, so the single id is wrapped. A missing model
        // yields 404.
        List<Integer> modelIds = Arrays.asList(resourceId);
        if (!resourceComponent.areResourcesExist(ResourceEntity.ResourceType.GPA_MODEL, modelIds)) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
        return resourceComponent.getShareSetting(ResourceEntity.ResourceType.GPA_MODEL, resourceId);
    }


    /**
     * Grants modify rights in either of two ways. The first is READWRITE permission on this model.
     * The second is the Shiro admin permission, which, when department management is on, also
     * requires the owner to be a user the current user can manage. For example, an admin with
     * departments enabled and owner "a" absent from the manageable names gets false. If any link
     * in the `settingManager` chain is null, department management counts as disabled.
     */
    private boolean hasModifyPermission(Integer gpaModelId, User user, String userName) {
        if (gpaModelComponent.hasGPAModelPermission(gpaModelId, user, IportalAuthorizeEntity.PermissionType.READWRITE)) {
            return true;
        } else {
            Subject subject = ThreadContext.getSubject();
            boolean isEnable = false;
            if (settingManager != null && settingManager.getIportalSetting() != null && settingManager.getIportalSetting().departmentSetting != null) {
                isEnable = settingManager.getIportalSetting().departmentSetting.enable;
            }
            return subject.isPermitted("portal:admin:updateDeleteGPAModels")
                    && (!isEnable || IportalManagerUtil.getCanManagedUserNames(departmentComponent, user.name).contains(userName));
        }
    }
}
