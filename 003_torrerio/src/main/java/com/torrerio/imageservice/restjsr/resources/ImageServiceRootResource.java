/*
 * Answers the REST service root with three endpoints: a landing page, a STAC conformance document,
 * and the OpenAPI description loaded from a classpath YAML file. The landing page looks up the
 * provider from the `image` field first, then branches on whether the request asks for JSON. For
 * JSON it builds a STAC catalog whose links come from the request URL plus fixed suffixes and one
 * child link per collection. Otherwise it returns root info for the template, listing the
 * sub-paths in `ROOT_PATH_SEGMENTS`. `getAPI` adds two server entries derived from the Jersey base
 * URI.
 */
package com.torrerio.imageservice.restjsr.resources;

import com.torrerio.imageservice.components.spi.ImageProvider;
import com.torrerio.imageservice.resource.ImageServiceResource;
import com.torrerio.imageservice.stacapi.STACCatalogSpec;
import com.torrerio.imageservice.stacapi.STACConformanceSpec;
import com.torrerio.imageservice.stacapi.STACLinkSpec;
import com.torrerio.services.components.Image;
import com.torrerio.services.components.ImageCollectionSetting;
import com.torrerio.services.components.ImageException;
import com.torrerio.services.providers.ImageProviderSetting;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.Component;

import io.swagger.v3.core.util.Yaml31;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.servers.Server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;
import org.glassfish.jersey.server.ContainerRequest;
import org.restlet.data.Status;

@Path("/")
@Component(interfaceClass = Image.class)
public class ImageServiceRootResource extends ImageServiceResourceBase {

	private static final String COLLECTIONS_SEGMENT = "collections";

	private static final String API_SEGMENT = "api";

	/**
	 * Sub-path names handed to `getRootResourceInfo` for the non-JSON landing page; the static
	 * block below fills it once, in the order collections then api.
	 */
	private static final List<String> ROOT_PATH_SEGMENTS = new ArrayList<>();

	static {
		ROOT_PATH_SEGMENTS.add(COLLECTIONS_SEGMENT);
		ROOT_PATH_SEGMENTS.add(API_SEGMENT);
	}

	public ImageServiceRootResource(@Context ServletConfig servletConfig) {
		super(servletConfig);
	}

	@GET
	@Produces({ MediaType.TEXT_HTML, MediaType.APPLICATION_JSON })
	@Template(name = "imageServiceRoot.ftl")
    public Response getLandingPage() {
		// If the provider lookup fails, the request ends with an `HttpException` carrying the
		// localized provider-failure message, so neither response branch runs without a provider.
		ImageProvider provider = null;
		try {
			provider = image.getProvider();
		} catch (ImageException e) {
            throw new HttpException(RESOURCE_MANAGER.getMessage(ImageServiceResource.GETPROVIDER_FAIL));
		}

		if (isJsonRequest(request)) {
			STACCatalogSpec spec = new STACCatalogSpec();
			ImageProviderSetting providerSetting = provider.getProviderSetting();
			spec.setId(providerSetting.getId());
            spec.setTitle(providerSetting.getTitle());
			spec.setDescription(providerSetting.getDescription());
			// The trailing slash is removed so the appended suffixes do not produce a double
			// slash; a request URL ending in "root/" becomes "...root", and its search link
			// becomes "...root/search.json".
			String rootUrl = request.getRequestURL().toString();
			if (rootUrl.endsWith("/")) {
				rootUrl = rootUrl.substring(0, rootUrl.length() - 1);
			}
			spec.addLink(new STACLinkSpec(rootUrl, STACLinkSpec.STACLinkType.SELF.getType(), MediaType.APPLICATION_JSON,
                    providerSetting.getTitle()));
			spec.addLink(new STACLinkSpec(rootUrl + "/search.json", STACLinkSpec.STACLinkType.SEARCH.getType(),
                    MediaType.APPLICATION_JSON, "Search"));
			spec.addLink(new STACLinkSpec(rootUrl + "/collections.json", STACLinkSpec.STACLinkType.DATA.getType(),
                    MediaType.APPLICATION_JSON, "Collections"));
			spec.addLink(new STACLinkSpec(rootUrl + "/api.json", STACLinkSpec.STACLinkType.API.getType(),
                    MediaType.APPLICATION_JSON, "API"));

			// Adds one CHILD link per collection name; the title stays null when the provider
			// returns no collection config for that name.
			for (String collectionName : image.getCollectionNames()) {
				STACLinkSpec link = new STACLinkSpec(rootUrl + "/collections/" + collectionName + ".json",
						STACLinkSpec.STACLinkType.CHILD.getType(), MediaType.APPLICATION_JSON, null);
				ImageCollectionSetting collectionSetting = provider.getCollectionConfig(collectionName);
				if (collectionSetting != null)
					link.setTitle(collectionSetting.getTitle());
				spec.addLink(link);
			}
			spec.setConformsTo(new STACConformanceSpec().getConformsTo());
			return Response.ok(spec).build();
		}
		// The non-JSON path returns the resource URL and the root segments, which the
		// `imageServiceRoot.ftl` template then renders.
		return Response.ok(getRootResourceInfo(getResourceURL(request), ROOT_PATH_SEGMENTS)).build();
	}

	@GET
	@Path("conformance")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getConformance() {
		return Response.ok(new STACConformanceSpec()).build();
	}

	@GET
    @Path(API_SEGMENT)
    @Template(name = "imageServiceSwaggerUI.ftl")
    public OpenAPI getAPI(@Context HttpHeaders headers) {
        // Parses the bundled api.yaml into an `OpenAPI` model; try-with-resources closes the
        // stream, and an `IOException` becomes a 500 below.
        try (InputStream resourceAsStream = this.getClass().getClassLoader().getResourceAsStream("resource/rest/api.yaml")) {
            String s = IOUtils.toString(resourceAsStream, StandardCharsets.UTF_8);
            OpenAPI openAPI = Yaml31.mapper().readValue(s, OpenAPI.class);
            // The YAML is parsed before this check, but with no headers the method returns null
            // rather than a spec without servers.
            if (headers == null) {
                return null;
            }
            if (headers instanceof ContainerRequest) {
                // Offer both the REST base URL and the service root above "restjsr/" as servers
                String url = ((ContainerRequest) headers).getBaseUri().toString();
                Server server0 = new Server();
                server0.setUrl(url);
                // The second server is the base URI cut just before "restjsr/": a base of
                // ".../svc/restjsr/" gives ".../svc/".
                String rootUrl = url.substring(0, url.indexOf("restjsr/"));
                Server server1 = new Server();
                server1.setUrl(rootUrl);
                List<Server> servers = new ArrayList<>();
                servers.add(server0);
                servers.add(server1);
                openAPI.setServers(servers);
                return openAPI;
            }
            // Header objects that are not a Jersey `ContainerRequest` carry no base URI here, so
            // the result is null.
            return null;
        } catch (IOException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage());
        }
    }
}
