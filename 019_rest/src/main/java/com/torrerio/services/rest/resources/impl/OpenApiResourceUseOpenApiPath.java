package com.torrerio.services.rest.resources.impl;

import javax.ws.rs.Path;

/**
 * 输出 OpenAPI 格式（openapi.json 格式） 资源
 */
@Path("/openapi")
public class OpenApiResourceUseOpenApiPath extends OpenApiResourceBase {
}
