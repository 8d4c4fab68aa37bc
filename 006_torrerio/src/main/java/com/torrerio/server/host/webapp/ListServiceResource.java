/*
 * Serves the service-list pages as JAX-RS resources rendered through templates. getCustomVariables
 * gives the templates the license status, the service types and capabilities from the first
 * MetaInfoContainer, and the lazy-init setting from the first ServiceInstanceManager. Both GET
 * methods take their service list from the request attribute "allowedServiceInfos" instead of
 * building one.
 */
package com.torrerio.server.host.webapp;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.server.common.MetaInfoContainer;
import com.torrerio.server.commontypes.ServiceMetaInfo;
import com.torrerio.server.config.ServiceInstanceManager;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.providers.LicenseType;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.restlet.data.Status;

/**
 * 包含服务列表显示的相关资源。
 *
 */
@Path("/")
public class ListServiceResource extends JaxrsResourceBase {

    /**
     * 用于页面展示的一些基本的或者静态的信息
     *
     * @return 包含这些信息的 Map
     */
    @Override
    public Map<String, Object> getCustomVariables() {
        // Starts from a new map rather than the base class's variables, so only the keys set here
        // reach the templates.
        Map<String, Object> map = Maps.newHashMap();
        map.put("isIServerBasic", LicenseChecker.isAllowed(LicenseType.BASIC));
        InterfaceContext interfaceContext = this.getInterfaceContext();
        if (interfaceContext == null) {
            // When there is no interface context, the templates get empty lists, and
            // enableGlobalLazyInit is left out of the map.
            map.put("metaInfo", Lists.newArrayList());
            map.put("metaCapabilities", Lists.newArrayList());
            return map;
        }
        List<MetaInfoContainer> metaInfoContainers =
                interfaceContext.getComponents(MetaInfoContainer.class);
        if (metaInfoContainers != null && metaInfoContainers.size() >= 1) {
            // Only the first container is used, even if more are registered.
            MetaInfoContainer metaInfoContainer = metaInfoContainers.get(0);
            if (metaInfoContainer == null) {
                map.put("metaInfo", Lists.newArrayList());
                map.put("metaCapabilities", Lists.newArrayList());
                return map;
            }
            map.put("metaInfo", metaInfoContainer.getTypes());
            map.put("metaCapabilities", metaInfoContainer.getMetaCapabilities());
        } else {
            // With no container, this returns before the lazy-init lookup, so enableGlobalLazyInit
            // is absent from the map.
            map.put("metaInfo", Lists.newArrayList());
            map.put("metaCapabilities", Lists.newArrayList());
            return map;
        }

        List<ServiceInstanceManager> serviceInstanceManagers = interfaceContext.getComponents(ServiceInstanceManager.class);
        // Stays false when no ServiceInstanceManager is registered or the first one is null.
        boolean enableGlobalLazyInit = false;
        if (serviceInstanceManagers != null && serviceInstanceManagers.size() > 0) {
            ServiceInstanceManager serviceInstanceManager = serviceInstanceManagers.get(0);
            if (serviceInstanceManager != null) {
                enableGlobalLazyInit = serviceInstanceManager.enableLazyInitService;
            }
        }
        map.put("enableGlobalLazyInit", enableGlobalLazyInit);
        return map;
    }

    /**
     * 获取服务信息并显示到列表页
     *
     * @param req http 请求
     * @return 服务信息列表或者分页
     */
    @GET
    @Template(name = "listService.ftl")
    public Object getServiceInfos(@Context HttpServletRequest req) {
        // The attribute may be a Page, which is returned as is for paged display, or a List, which
        // is copied into an array. It must be present, because a null list fails at list.size().
        Object allowedServiceInfos = req.getAttribute("allowedServiceInfos");
        if (allowedServiceInfos instanceof Page) {
            return (Page<ServiceMetaInfo>) allowedServiceInfos;
        } else {
            // 非分页结果，转换为数组返回
            List<ServiceMetaInfo> list = (List<ServiceMetaInfo>) allowedServiceInfos;
            ServiceMetaInfo[] array = new ServiceMetaInfo[list.size()];
            list.toArray(array);
            return array;
        }
    }

    /**
     * 根据组件类型信息获取相应服务信息列表
     *
     * @param request http 请求
     * @return 服务信息列表
     */
    @GET
    @Path("{ComponentName}")
    @Template(name = "listServiceByComponentName.ftl")
    public ServiceMetaInfo[] getServiceInfoByCompoentName(@Context HttpServletRequest request) {
        // The {ComponentName} path segment is not read here; the result depends only on the
        // request attribute. An empty list gives a 404 "Not Found" HttpException.
        List<ServiceMetaInfo> list = (List<ServiceMetaInfo>) request.getAttribute("allowedServiceInfos");
        if (list.size() == 0) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, "Not Found");
        }
        ServiceMetaInfo[] array = new ServiceMetaInfo[list.size()];
        list.toArray(array);
        return array;
    }
}
