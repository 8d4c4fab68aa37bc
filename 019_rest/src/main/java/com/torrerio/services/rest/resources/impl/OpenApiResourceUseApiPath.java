package com.torrerio.services.rest.resources.impl;

import javax.ws.rs.Path;

/**
 * 在 /api 路径下输出 OpenAPI 资源
 */
@Path("/api")
public class OpenApiResourceUseApiPath extends OpenApiResourceBase {
}
