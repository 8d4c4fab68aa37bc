/*
 * Exposes the tab layout of the personal content home page. GET returns the list held by
 * MemoryConfigManager. PUT is allowed only to subjects with the personal-center customization
 * permission and persists a new list through MyContentTabComponent. The in-memory copy is replaced
 * only after persistence reports success, so a failed write leaves readers seeing the previous
 * tabs.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.MyContentTab;
import com.torrerio.iportal.web.components.MyContentTabComponent;
import com.torrerio.iportal.web.components.impl.MemoryConfigManager;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.TypedResourceManager;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.core.Context;

import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class MyContentTabsResource extends IportalJaxrsResourceBase{
    private static final TypedResourceManager<IPortalResource> portalResourceManager = new TypedResourceManager<>(IPortalResource.class);

    @Autowired
    MyContentTabComponent myContentTabComponent;
    private static final OperationResourceManager operationResourceManager = new OperationResourceManager("com.torrerio.iportal.web.rest.resources.IPortalResource");
    private static LocLogger operationLogger = LogUtil.getOperationLocLogger(MyContentTabsResource.class, operationResourceManager);

    public MyContentTabsResource() {

    }
    MyContentTabsResource(MyContentTabComponent component){
        myContentTabComponent = component;
    }
    /**
     * 获取我的内容首页tab配置
     */
    @GET
    public List<MyContentTab> getMyContentTabs(){
        // Reads the in-memory singleton rather than the component, and needs no permission.
        return MemoryConfigManager.getInstance().getContentTabsConfig();
    }

    /**
     * 保存我的内容首页tab配置
     */
    @PUT
    public MethodResult updateMyContentTabs(@Context HttpServletRequest request, MyContentTab[] myContentTabs){
        // Permission is checked before the body, so a caller without permission gets 401 even when
        // sending no body.
        this.checkPermission();
        if(myContentTabs == null){
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST , portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL , "myContentTabs"));
        }

        MethodResult result = new MethodResult();
        // Arrays.asList wraps the array as a fixed-size list in the same order; that one list goes
        // to the component and then into memory.
        List<MyContentTab> myContentTabList = Arrays.asList(myContentTabs);
        boolean updateResult = this.myContentTabComponent.updateMyContentTabs(myContentTabList);
        result.setSucceed(updateResult);
        if (updateResult) {
            MemoryConfigManager.getInstance().setContentTabsConfig(myContentTabList);
            operationLogger.info(operationResourceManager.getMessage(IPortalResource.MY_CONTENT_TABS_RESOURCE_PUT)
                    + UrlTool.getOpeLogPostfix(request));
        }
        return result;
    }

    /**
     * Uses the Shiro subject bound to the current thread; a missing subject is treated like one
     * lacking the permission, and both produce 401.
     */
    private void checkPermission(){
        Subject subject = ThreadContext.getSubject();
        if(subject == null || !subject.isPermitted("portal:admin:personalCenterCustomization")){
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, "has no permission to operate.");
        }
    }
}
