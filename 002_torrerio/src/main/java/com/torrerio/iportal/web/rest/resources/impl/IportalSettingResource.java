/*
 * Serves the portal's system configuration: GET returns the current setting object from the
 * inherited settingManager, and the deprecated PUT hands a new one to the same manager and reports
 * whether that worked.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.util.ResourceManager;

import javax.ws.rs.GET;
import javax.ws.rs.PUT;

import org.restlet.data.Status;

/**
 * iportalSetting资源
 * 代表iportal的系统配置信息
 */
@JaxrsResource
public class IportalSettingResource extends IportalJaxrsResourceBase {

    private static final ResourceManager resourceManager = new ResourceManager(IPortalResource.class);

    public IportalSettingResource() {

    }

    /**
     * 更新配置
     */
    @PUT
    @Deprecated
    public MethodResult updateIportalSetting(IportalSetting value) {
        MethodResult methodResult = new MethodResult();
        // A null value is rejected with 400 before the manager is called, so no result object is
        // returned for it.
        if (value == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL));
        }
        // The manager's boolean outcome becomes the succeed flag, so a false still comes back as a
        // normal response rather than an error.
        boolean isSuccess = this.settingManager.updateIportalSetting(value);
        methodResult.setSucceed(isSuccess);
        return methodResult;
    }

    /**
     * 获取IportalSetting对象
     *
     * @see IportalSetting
     */
    @GET
    public IportalSetting getIportalSetting() {
        return this.settingManager.getIportalSetting();
    }
}
