/*
 * Probes the service storage data source: it runs the base initialisation, then points the probe
 * at the service storage connection info and reports a localized service name.
 */
package com.torrerio.server.host.webapp.probes;

import com.torrerio.server.config.Config;
import com.torrerio.server.resource.ProbesResource;
import com.torrerio.services.util.ResourceManager;

import org.apache.commons.lang3.StringUtils;

/**
 * 服务资源数据源检测
 *
 */
public class ServiceStorageProbes extends DataSourceProbes {
  private static final ResourceManager resourceManager = new ResourceManager(ProbesResource.class);
  @Override
  public void init(Config config){
	  super.init(config);
	  // setConnectionPoolInfo is called only when every link down to a non-blank jdbcUrl is
	  // present, so a null config or blank URL leaves the probe as super.init left it.
	  if(config != null && config.getServiceStorageConfigInfo() != null && 
			  config.getServiceStorageConfigInfo().connInfo != null && StringUtils.isNotBlank(config.getServiceStorageConfigInfo().connInfo.jdbcUrl)){
		  setConnectionPoolInfo(config.getServiceStorageConfigInfo().connInfo);
	  }
  }

  @Override
  public String getServiceName() {
    return resourceManager.getMessage(ProbesResource.ServiceStorageName);
  }
}
