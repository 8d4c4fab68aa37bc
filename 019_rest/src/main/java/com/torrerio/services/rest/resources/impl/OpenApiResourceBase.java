/*
 * Publishes the service's OpenAPI document over GET and names the swaggerUI.ftl template for
 * rendering it. Each call builds an OpenApiContext from the injected servlet config and
 * application, plus the package, location and configuration fields inherited from
 * BaseOpenApiResource, and then reads the document. A read document then goes through three steps
 * in order: an optional configured spec filter, replacement of its servers with the base URI of
 * the current request, and the addition of common query parameters to POST operations. The three
 * static helpers turn the JAX-RS query parameters, cookies and headers into the plain maps that
 * the swagger SpecFilter takes.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.Template;
import com.torrerio.services.util.LogUtil;

import io.swagger.v3.core.filter.OpenAPISpecFilter;
import io.swagger.v3.core.filter.SpecFilter;
import io.swagger.v3.jaxrs2.integration.JaxrsOpenApiContextBuilder;
import io.swagger.v3.jaxrs2.integration.ServletConfigContextUtils;
import io.swagger.v3.jaxrs2.integration.resources.BaseOpenApiResource;
import io.swagger.v3.oas.integration.api.OpenApiContext;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.Paths;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.parameters.Parameter;
import io.swagger.v3.oas.models.servers.Server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.lang.StringUtils;
import org.glassfish.jersey.server.ContainerRequest;
import org.slf4j.cal10n.LocLogger;

@Path("/openapi")
public class OpenApiResourceBase extends BaseOpenApiResource {

    /**
     * Injected by JAX-RS and passed to the context builder; the servlet config also supplies the
     * context id.
     */
    @Context
    ServletConfig servletConfig;

    @Context
    Application application;

    private static LocLogger logger = LogUtil.getLocLogger(OpenApiResourceBase.class);

    @GET
    @Template(name = "swaggerUI.ftl")
    public OpenAPI getOpenApi(@Context HttpHeaders headers, @Context UriInfo uriInfo) throws Exception {
        // The context id comes from the servlet config, so resources under the same servlet build
        // and read the same context.
        String resourceName = ServletConfigContextUtils.getContextIdFromServletConfig(servletConfig);
        OpenApiContext ctx = new JaxrsOpenApiContextBuilder()
                .servletConfig(servletConfig)
                .application(application)
                .resourcePackages(resourcePackages)
                .configLocation(configLocation)
                .openApiConfiguration(openApiConfiguration)
                .ctxId(resourceName)
                .buildContext(true);

		// A null document skips every later step and is returned as null.
		OpenAPI oas = ctx.read();
		if (oas != null) {
			if (ctx.getOpenApiConfiguration() != null && ctx.getOpenApiConfiguration().getFilterClass() != null) {
				try {
					// The filter class is named in the OpenAPI configuration and created through
					// its no-argument constructor. Any failure here is logged, the unfiltered
					// document is kept, and it still gets the server and parameter changes below.
					OpenAPISpecFilter filterImpl = (OpenAPISpecFilter) Class.forName(ctx.getOpenApiConfiguration().getFilterClass()).newInstance();
					SpecFilter f = new SpecFilter();
					// The filter receives this request's query parameters, cookies and headers, as
					// converted by the helpers below.
					oas = f.filter(oas, filterImpl, getQueryParams(uriInfo.getQueryParameters()), getCookies(headers), getHeaders(headers));
				} catch (Exception e) {
					logger.error("failed to load filter", e);
				}
			}
            // 使用实际服务地址而不是swagger文档中写死的服务地址
            if (headers != null && headers instanceof ContainerRequest) {
                ContainerRequest containerRequest = (ContainerRequest) headers;
                List<Server> servers = new ArrayList<>();
                Server server = new Server();
                String baseUrl = containerRequest.getBaseUri().toString();
                if (StringUtils.endsWith(baseUrl, "/")) {
                    baseUrl = StringUtils.substringBeforeLast(baseUrl, "/");
                }
                server.setUrl(baseUrl);
                servers.add(server);
                // The whole server list is replaced by this single entry, not appended to.
                oas.setServers(servers);
            }
            oas = addCommonParameters(oas);
        }
		return oas;
	}

    /**
     * Builds a parameter whose schema carries both the type and the default value; callers pass
     * the default as a string.
     */
    private Parameter createParameter(String name, String in, String dataType, String description, String defaultValue) {
        Parameter asyncParam = new Parameter();
        asyncParam.setName(name);
        asyncParam.setIn(in);
        asyncParam.setDescription(description);
        Schema schema = new Schema();
        schema.setType(dataType);
        schema.setDefault(defaultValue);
        asyncParam.setSchema(schema);
        return asyncParam;
    }

    /**
     * Every POST operation gets the same three query parameters, added after any parameters the
     * operation already had. Other HTTP methods are left unchanged.
     */
    private OpenAPI addCommonParameters(OpenAPI oas) {
        List<Parameter> commonParamList = new ArrayList<>();
        commonParamList.add(createParameter("asynchronousReturn", "query", "boolean", "是否异步", "false"));
        commonParamList.add(createParameter("returnContent", "query", "boolean", "是否直接返回资源", "false"));
        commonParamList.add(createParameter("holdTime", "query", "number", "资源存在时间", "10080"));
        Paths paths = oas.getPaths();
        // Putting an item back under a key it already has replaces the value without changing the
        // key set being iterated.
        Set<String> pathSet = paths.keySet();
        for (String pathName : pathSet) {
            PathItem pathItem = paths.get(pathName);
            if(pathItem.getPost() != null) {
                Operation operation = pathItem.getPost();
                for (Parameter parameter : commonParamList) {
                    // The read document can be cached and served again, so a parameter added on an
                    // earlier request is not added twice.
                    if (operation.getParameters() == null || !operation.getParameters().contains(parameter)) {
                        operation.addParametersItem(parameter);
                    }
                }
                pathItem.setPost(operation);
            }
            paths.put(pathName, pathItem);
        }
        return oas;
    }

    /**
     * Copies each query key with the list that params.get returns for it; null input gives an
     * empty map.
     */
    protected static Map<String, List<String>> getQueryParams(MultivaluedMap<String, String> params) {
		Map<String, List<String>> output = new HashMap<String, List<String>>();
		if (params != null) {
			Set<String> keys = params.keySet();
			for (String key : keys) {
				output.put(key, params.get(key));
			}
		}
		return output;
	}

	/**
	 * Keeps only the value of each cookie, keyed by cookie name; null headers give an empty map.
	 */
	protected static Map<String, String> getCookies(HttpHeaders headers) {
		Map<String, String> output = new HashMap<String, String>();
		if (headers != null) {
			Set<String> keys = headers.getCookies().keySet();
			for (String key : keys) {
				output.put(key, headers.getCookies().get(key).getValue());
			}
		}
		return output;
	}

	/**
	 * Copies every request header name with its list of values; null headers give an empty map.
	 */
	protected static Map<String, List<String>> getHeaders(HttpHeaders headers) {
		Map<String, List<String>> output = new HashMap<String, List<String>>();
		if (headers != null) {
			Set<String> keys = headers.getRequestHeaders().keySet();
			for (String key : keys) {
				output.put(key, headers.getRequestHeaders().get(key));
			}
		}
		return output;
	}
}
