/*
 * Declares registering a ThirdPartyServiceCatalogConfig beneath a parent catalog id for a named
 * user, and reading the default root directory id.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.server.config.ThirdPartyServiceCatalogConfig;

public interface RegisterThirdPartyServiceCatalogComponent {

	void register(ThirdPartyServiceCatalogConfig config, Integer parentCatelogId,
	        String userName);

	Integer getDefaultServiceRootDirId();
}
