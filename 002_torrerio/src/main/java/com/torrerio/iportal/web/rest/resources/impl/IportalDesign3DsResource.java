/*
 * Handles 3D designs as a collection: creating one, deleting or re-sharing several, proxying two
 * modelling calls to the iPortal dataset service, and handing "/{id}" paths to
 * IportalDesign3DResource. Creating a design checks the content JSON, the name and tag length, and
 * the caller's quota. It then builds a new Design3D that has default share permissions and no
 * picked tag. The proxy endpoints send the request through design3DComponent.proxyRequest, and
 * writeProxyResponse copies the returned status, headers and body onto the servlet response.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.alibaba.fastjson.JSONValidator;
import com.torrerio.iportal.web.commontypes.Design3D;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeSetting;
import com.torrerio.iportal.web.commontypes.OperationType;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.components.Design3DComponent;
import com.torrerio.iportal.web.components.IportalResourceComponent;
import com.torrerio.iportal.web.components.ResourceQuotaComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.Logined;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.iportal.web.utils.IportalResourceUtil;
import com.torrerio.iportal.web.utils.OperatedResourceUtil;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.server.commontypes.QuotaType;
import com.torrerio.server.host.webapp.handlers.HttpResponse;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.TypedResourceManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.util.CollectionUtils;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class IportalDesign3DsResource extends IportalJaxrsResourceBase {
    private static final TypedResourceManager<IPortalResource> typedResourceManager = new TypedResourceManager<IPortalResource>(IPortalResource.class);
    private static final OperationResourceManager operationResourceManager = new OperationResourceManager(IPortalResource.class.getName());
    private static LocLogger logger = LogUtil.getOperationLocLogger(IportalDesign3DsResource.class,  operationResourceManager);

    @Autowired
    IportalResourceComponent resourceComponent;

    @Autowired
    Design3DComponent design3DComponent;

    /**
     * The single instance that the "/{id}" locator returns for every individual design path.
     */
    @Autowired
    IportalDesign3DResource iportalDesign3DResource;

    /**
     * Sets all four collaborators at once; resourceQuotaComponent is not declared in this class,
     * so it belongs to the base class, whose quota check may rely on it.
     */
    public void seComponent(Design3DComponent design3DComponent, ResourceQuotaComponent resourceQuotaComponent, IportalDesign3DResource iportalDesign3DResource,IportalResourceComponent resourceComponent) {
        this.design3DComponent = design3DComponent;
        this.iportalDesign3DResource = iportalDesign3DResource;
        this.resourceQuotaComponent = resourceQuotaComponent;
        this.resourceComponent = resourceComponent;
    }

    /**
     * <p>Description: 新增三维数据</p>
     */
    @POST
    @Logined
    public PostResult uploadDesign3D(@Context HttpServletRequest request, Design3D design) {
        // A null body, or content that fails isValidJson, gives 400 with the upload-failed message
        // wrapping "3D_Design content".
        if(design != null && isValidJson(design.content)){
            IportalResourceUtil.checkResourceNameLength(design.name);
            if (UrlTool.isTagLengthOverrun(design.tags)) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        typedResourceManager.getMessage(IPortalResource .ALLRESOURCE_PARAM_TAG_LENGTH_IS_OVERRUN, "3D_Design"));
            }
           User user = this.getCurrentUser();
            // Asks for room for exactly one DESIGN_3D; a null user and a used-up quota both end in
            // 403 "quota used up".
            if(user != null && this.checkUserQuotaBeforeAddResource(user.name, QuotaType.DESIGN_3D, 1)){
                // id is left unset here; after addDesign3D the code reads design3D.id, and childID
                // becomes null if it is still null.
                Design3D design3D = new Design3D();
                design3D.name = design.name;
                design3D.userName = user.name;
                design3D.description = design.description;
                design3D.content = design.content;
                design3D.tags = design.tags;
                // Starts from an empty list; each entry returned by addDefaultPermission for the
                // creator is cast and appended to it.
                design3D.authorizeSetting= new ArrayList<>();

                // 设置默认分享权限
                IportalPermissionUtils.addDefaultPermission(ResourceEntity.ResourceType.DESIGN_3D,design3D.authorizeSetting,user.name)
                        .stream().forEach(entity -> design3D.authorizeSetting.add((IportalAuthorizeEntity) entity));

                // createTime and updateTime come from two separate clock reads, so they can differ
                // by a millisecond.
                design3D.createTime = System.currentTimeMillis();
                design3D.updateTime = System.currentTimeMillis();
                design3D.thumbnail = new PlaceholderUtils().replaceRealPathWithPlaceholder(request, design.thumbnail);
                design3D.visitCount = 0;
                // tags refers to the same list as the request body, so removing
                // "SYSTEM_TAG_PICKED" also changes design.tags; a new design never keeps that tag
                // from the request.
                if(design3D.tags != null){
                    design3D.tags.remove( "SYSTEM_TAG_PICKED" );
                }

                if(this.design3DComponent.addDesign3D(design3D)){
                    // Creation is recorded as an EDIT operation on the new id.
                    OperatedResourceUtil.recordOperatedResource(getCurrentUserName(), request.getHeader("Referer"),ResourceEntity.ResourceType.DESIGN_3D, design3D.id, OperationType.EDIT);
                    PostResult postResult = new PostResult();
                    postResult.childID = design3D.id == null ? null : design3D.id.toString();
                    return postResult;
                }else{
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                            typedResourceManager.getMessage(IPortalResource.IPORTAL_DESIGN_3D_RESOURCE_UPLOAD_FAILED, typedResourceManager.getMessage(IPortalResource.IPORTAL_DESIGN_3D_RESOURCE_ADD_FAILED)));
                }
            }else{
                throw new HttpException(Status.CLIENT_ERROR_FORBIDDEN, typedResourceManager.getMessage(IPortalResource.IPORTAL_RESOURCE_QUOTA_USED_UP));
            }
        }else{
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, typedResourceManager.getMessage(IPortalResource.IPORTAL_DESIGN_3D_RESOURCE_UPLOAD_FAILED, typedResourceManager.getMessage(IPortalResource.RESOURCE_PARAM_IS_ILLEGAL,"3D_Design content")));
        }
    }

    /**
     * <p>Description: 批量删除三维数据</p>
     * @param ids
     */
    @POST
    @Logined
    @Path("/batch-delete")
    public MethodResult deleteDesign3Ds(@Context HttpServletRequest request,Integer[] ids) {
        // A null array, an empty one, or any id without DELETE permission gives 404; otherwise the
        // component's MethodResult is returned unchanged.
        User user = this.getCurrentUser();
        if(ids != null && this.canDeleteDesign3Ds(Arrays.asList(ids), user)){
            return this.design3DComponent.deleteDesign3Ds(Arrays.asList(ids));
        }else{
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        }
    }

    /**
     * <p>Description: 根据三维数据id,更新分享设置</p>
     * @param authorizeSetting
     */
    @PUT
    @Logined
    @Path("/sharesetting")
    public MethodResult updateDesign3DSharesettings(@Context HttpServletRequest request, IportalAuthorizeSetting authorizeSetting){
         // Parameters are validated before authorizeSetting.ids and entities are read on the next
         // line.
         IportalResourceUtil.batchUpdateCheckParameter(authorizeSetting);
        boolean success = this.resourceComponent.updateShareSettings(ResourceEntity.ResourceType.DESIGN_3D, authorizeSetting.ids,authorizeSetting.entities,this.getCurrentUser());
        if(success){
            // The log line lists the ids joined by commas, e.g. ids 3 and 7 give "3,7"; nothing is
            // logged on failure.
            logger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_DESIGN_3D_RESOURCE_SHARESETTING_PUT,StringUtils.join(authorizeSetting.ids, ",")) + UrlTool.getOpeLogPostfix(request));
        }
        MethodResult result = new MethodResult();
        result.setSucceed(success);
        return result;
    }

    /**
     * <p>Description: 判断用户是否可以删除指定的所有三维数据</p>
     */
    private boolean canDeleteDesign3Ds(List<Integer> designIds, User user) {
        // An empty list counts as not deletable, so the batch endpoint answers 404 instead of
        // deleting nothing.
        if (CollectionUtils.isEmpty(designIds)) {
            return false;
        }
        // Stops at the first id lacking DELETE; one such id rejects the whole batch.
        for (Integer id : designIds) {
            if(!this.design3DComponent.hasDesign3DPermission(id,user,IportalAuthorizeEntity.PermissionType.DELETE)){
                return false;
            }
        }
        return true;
    }

    /**
     * <p>Description: 以规则建模</p>
     * @param request
     * @param response
     * @throws IOException
     */
    @Path("/modelingbyrules")
    @POST
    @Logined
    public void modelingByRules(@Context HttpServletRequest request, @Context HttpServletResponse response) throws IOException {
        //调用iportalDataset下的服务
        String url = design3DComponent.getIPortalDatasetUrl(request);
        // The target URL is derived from this request; the body is read as text only when the
        // proxied reply has an entity, using the reply's own character encoding.
        HttpResponse httpResponse = design3DComponent.proxyRequest(url, request);
        String message = null;
        if (null != httpResponse.entity) {
            message = IOUtils.toString(httpResponse.entity, httpResponse.characterEncoding);
        }
        writeProxyResponse(response, httpResponse.headers, httpResponse.code, message, httpResponse.characterEncoding);
    }

    /**
     * <p>Description: 创建模型纹理</p>
     * @param request
     * @param response
     * @throws IOException
     */
    @Path("/features/{modelFeatureID}/modeltextures")
    @POST
    @Logined
    public void createModelTextures(@Context HttpServletRequest request, @Context HttpServletResponse response) throws IOException {
        //调用iportalDataset下的服务
        String url = design3DComponent.getIPortalDatasetUrl(request);
        // Follows the same proxy flow as modelingByRules, using the URL derived from this request.
        HttpResponse httpResponse = design3DComponent.proxyRequest(url, request);
        String message = null;
        if (null != httpResponse.entity) {
            message = IOUtils.toString(httpResponse.entity, httpResponse.characterEncoding);
        }
        writeProxyResponse(response, httpResponse.headers, httpResponse.code, message, httpResponse.characterEncoding);
    }

    /**
     * <p>Description: 将请求返回的数据写入response中</p>
     * @param response
     * @param headers
     * @param code
     * @param returnValue
     * @param charsetName
     * @throws IOException
     */
    private void writeProxyResponse(HttpServletResponse response, Properties headers, int code, String returnValue, String charsetName) throws IOException {
        // Status and encoding are set before getWriter, because the servlet API applies
        // setCharacterEncoding only if it comes before the writer is obtained.
        response.setStatus(code);
        response.setCharacterEncoding(charsetName);
        if (null != headers) {
            headers.entrySet().stream().forEach(e -> {
                // Each header key and value is cast to String, so a non-String entry in the
                // Properties would throw ClassCastException.
                response.addHeader((String) e.getKey(), (String) e.getValue());
            });
        }
        if (returnValue != null) {
            // Try-with-resources closes the writer after the body is written; with a null body,
            // only the status and headers are sent.
            try (PrintWriter pw = response.getWriter()) {
                pw.write(returnValue);
            }
        }
    }

    /**
     * <p>Description: 当单个三维数据时 转发到单个处理Resource
     */
    @Path("/{id}")
    public IportalDesign3DResource getDesign3D(){
        // Acts as a sub-resource locator: JAX-RS matches the rest of the path, and the id
        // parameter, against the returned resource's methods.
        return this.iportalDesign3DResource;
    }

    /**
     * Same check as in IportalDesign3DResource: blank input fails, and otherwise fastjson
     * validates it with multi-value support switched on.
     */
    private static boolean isValidJson(String json) {
        return StringUtils.isNotBlank(json) &&
                JSONValidator.from(json).setSupportMultiValue(true).validate();
    }
}
