/*
 * Configures the inherited ProxyTool from an IportalProxySetting. The constructor keeps the
 * service proxy and custom settings, and init sets up the environment. When the portal is not the
 * isSuperMapOL type and access statistics are enabled, init also starts the access record timer
 * and points ResourceESMessenger at a gateway URL taken from the environment.
 */
package com.torrerio.iportal.proxy;

import com.torrerio.iportal.config.IportalProxySetting;
import com.torrerio.iportal.search.ResourceESMessenger;
import com.torrerio.iportal.web.proxy.ProxyTool;
import com.torrerio.server.config.PortalCustomSetting;

import org.apache.commons.lang3.StringUtils;

public class ProcessProxyTool extends ProxyTool {
    private PortalCustomSetting portalCustomSetting;

    public ProcessProxyTool(IportalProxySetting setting) {
        // Only the serviceProxy part of the setting is kept as the inherited proxySetting that
        // init passes to initEnv.
        this.proxySetting = setting.serviceProxy;
        portalCustomSetting = setting.portalCustomSetting;
    }

    @Override
    public void init() {
        initEnv(proxySetting);
        // 非 SuperMap OnLine 设备的情况， 需要初始化访问记录定时任务，初始化ES连接信息
        if (!isSuperMapOL() && isAccessStatisticsEnabled()) {
            initAccessRecordTimer();
            //ES连接信息。若不存在，则不初始化
            String iportalRootUrl = System.getenv("iportalRootUrl");
            if (StringUtils.isNotBlank(iportalRootUrl)) {
                // removeEnd drops one trailing slash before "/gateway" is appended, so "base/" and
                // "base" both give "base/gateway".
                String gatewayRootUrl = StringUtils.removeEnd(iportalRootUrl, "/") + "/gateway";
                ResourceESMessenger.getInstance().setSearchRoot(gatewayRootUrl);
                logger.info("The value of environment variable iportalRootUrl is {}.", iportalRootUrl);
            } else {
                logger.warn("The value of environment variable iportalRootUrl is blank, which results in the loss of service access records.");
            }
        }
    }

    @Override
    public boolean isSuperMapOL() {
        // Putting the constant first keeps the check null-safe; a null setting or a null
        // customType both give false.
        return null != portalCustomSetting && PortalCustomSetting.PortalCustomType.SuperMapOL.equals(portalCustomSetting.customType);
    }

}
