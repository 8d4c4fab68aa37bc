/*
 * Builds a Swagger OpenAPI context when the JAX-RS application is constructed, and adds the
 * OpenAPI resource class and two encoder classes to the registered classes. The constructor loads
 * plugin descriptions from the parent's components and takes the first plugin with a non-empty
 * name and OpenAPI enabled. That plugin's name picks a YAML config file; any other name, including
 * no name at all, falls back to the general config. A resource path set through the setter only
 * changes the results of getClasses calls made after it is set.
 */
package com.torrerio.services.rest;

import com.torrerio.services.rest.commontypes.ExtendPluginInfo;
import com.torrerio.services.rest.commontypes.OpenApiResourcePath;
import com.torrerio.services.rest.encoders.SwaggerUIEncoder;
import com.torrerio.services.rest.encoders.YamlEncoder;
import com.torrerio.services.rest.util.ExtendedPluginLoader;
import com.torrerio.services.util.LogUtil;

import io.swagger.v3.jaxrs2.integration.JaxrsOpenApiContextBuilder;
import io.swagger.v3.jaxrs2.integration.ServletConfigContextUtils;
import io.swagger.v3.oas.integration.OpenApiConfigurationException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.servlet.ServletConfig;
import javax.ws.rs.core.Context;

import org.slf4j.cal10n.LocLogger;

public class OpenApiJaxrsApplication extends JaxrsApplication {
    private static com.torrerio.services.util.ResourceManager resourceManager =
        new com.torrerio.services.util.ResourceManager("resource/rest");
    /**
     * The logger is obtained for JaxrsApplication.class, so messages from this subclass are logged
     * under the parent class's logger name.
     */
    protected static LocLogger locLogger = LogUtil.getLocLogger(JaxrsApplication.class,
        resourceManager);
    private OpenApiResourcePath openApiResourcePath;

    public OpenApiJaxrsApplication(@Context ServletConfig sc) {
        super(sc);

        initOpenApi(sc);
    }

    private void initOpenApi(ServletConfig sc) {
        List<ExtendPluginInfo> extendPluginInfos = ExtendedPluginLoader.loadPlugins(getComponents());
        // The empty string stays when no plugin qualifies, which makes the switch in
        // initOpenApiContext take its default branch.
        String openApiServiceName = "";
        // The scan stops at the first qualifying plugin, so any later plugins with OpenAPI enabled
        // are ignored.
        for (int i = 0; i < extendPluginInfos.size(); i++) {
            if (extendPluginInfos.get(i).name == null || extendPluginInfos.get(i).name.isEmpty()
                || !extendPluginInfos.get(i).enableOpenapi) {
                continue;
            }

            openApiServiceName = extendPluginInfos.get(i).name;
            break;
        }

        initOpenApiContext(openApiServiceName, sc);
    }

    protected void initOpenApiContext(String openAPIName, ServletConfig sc) {
        try {
            final JaxrsOpenApiContextBuilder builder = new JaxrsOpenApiContextBuilder();
            builder.setApplication(this);
            builder.setServletConfig(sc);
            // The context id is read once from the servlet config and passed to the builder in
            // every branch.
            String ctxId = ServletConfigContextUtils.getContextIdFromServletConfig(sc);

            // Switching on a String would throw on null, but initOpenApi always passes at least
            // the empty string.
            switch (openAPIName) {
                case "geometryServiceRest":
                    builder.configLocation("config/rest/GeometryOpenApiConfig.yaml").ctxId(ctxId).buildContext(true);
                    break;
                case "spatialAnalystRest":
                    builder.configLocation("config/rest/SpatialAnalystOpenApiConfig.yaml").ctxId(ctxId)
                        .buildContext(true);
                    break;
                default:
                    builder.configLocation("config/rest/JaxrsOpenApiConfig.yaml").ctxId(ctxId).buildContext(true);
            }

        } catch (OpenApiConfigurationException e) {
            // A configuration failure is only logged, so construction still completes without an
            // OpenAPI context.
            locLogger.warn("initOpenApiContext failed", e);
        }
    }

    @Override
    public Set<Class<?>> getClasses() {
        Set classes = super.getClasses();

        // Falls back to the OPENAPI constant when setOpenApiResourcePath has not been called or
        // was given null.
        Class openApiRsClz = openApiResourcePath != null ? openApiResourcePath.openApiResourceClz()
            : OpenApiResourcePath.OPENAPI.openApiResourceClz();

        // The three classes are collected into a set first, then added to the parent's set, where
        // duplicates are absorbed.
        Stream.of(openApiRsClz, YamlEncoder.class, SwaggerUIEncoder.class).collect(Collectors.<Class>toSet())
            .forEach(item -> classes.add(item));

        // Returns a new HashSet rather than the set obtained from the parent.
        return new HashSet<>(classes);
    }

    public void setOpenApiResourcePath(OpenApiResourcePath openApiResourcePath) {
        this.openApiResourcePath = openApiResourcePath;
    }
}
