/*
 * Maps each of two URL paths, /openapi and /api, to the OpenApiResourceBase subclass bound to it.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.rest.resources.impl.OpenApiResourceBase;
import com.torrerio.services.rest.resources.impl.OpenApiResourceUseApiPath;
import com.torrerio.services.rest.resources.impl.OpenApiResourceUseOpenApiPath;

public enum OpenApiResourcePath {
	OPENAPI("/openapi", OpenApiResourceUseOpenApiPath.class),
	API("/api", OpenApiResourceUseApiPath.class);

	private String pathString;

	private Class<?> openApiResourceClz;


	/**
	 * The parameter type limits the class to OpenApiResourceBase subclasses, but the accessor
	 * returns it only as Class<?>.
	 */
	OpenApiResourcePath(String pathString, Class<? extends OpenApiResourceBase> openApiResourceClz) {
		this.pathString = pathString;
		this.openApiResourceClz = openApiResourceClz;
	}

	public String pathString() {
		return this.pathString;
	}

	public Class<?> openApiResourceClz() {
		return this.openApiResourceClz;
	}

}
