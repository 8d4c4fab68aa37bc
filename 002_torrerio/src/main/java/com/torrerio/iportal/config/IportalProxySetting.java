/*
 * Holds the parsed proxy configuration. The storage and custom fields stay null when their XML
 * sections are missing; serviceProxy and cookieStorage are always filled.
 */
package com.torrerio.iportal.config;

import com.torrerio.server.config.IportalProxyCacheConfig;
import com.torrerio.server.config.IportalServiceProxy;
import com.torrerio.server.config.PortalCustomSetting;

public class IportalProxySetting {
    public StorageSetting securityStorage;
    public StorageSetting portalStorage;
    public IportalServiceProxy serviceProxy;
    public IportalProxyCacheConfig cookieStorage;
    public PortalCustomSetting portalCustomSetting = null;
}
