/*
 * Exposes a default layer title, read once through TypedResourceManager when the class is first
 * initialized; the private constructor blocks instances.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.iportal.common.resource.IportalCommonResource;
import com.torrerio.services.util.TypedResourceManager;

public class CommonConstant {

	private static TypedResourceManager<IportalCommonResource> resourceManager;

	/**
	 * LAYER_DEFAULT_TITLE  图层默认标题
	 */
	public static final String LAYER_DEFAULT_TITLE ;

	static {
		resourceManager = new TypedResourceManager<IportalCommonResource>(IportalCommonResource.class);
		// If this lookup throws, class initialization fails, and any later use of the class raises
		// NoClassDefFoundError.
		LAYER_DEFAULT_TITLE = resourceManager.getMessage(IportalCommonResource.LAYER_DEFAULT_TITLE, new Object[0]);
	}

	private CommonConstant() {
		// empty
	}
}
