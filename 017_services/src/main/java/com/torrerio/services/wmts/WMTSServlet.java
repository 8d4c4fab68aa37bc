/*
 * Serves the WMTS protocol by routing on the part of the request URI after the context and servlet
 * path. A path ending in .xsd is answered directly with a schema. An empty or "/" path is wrapped
 * as a KVP request. Every other request is passed unchanged to a Restlet ServletAdapter, built
 * lazily on the first such request, with rootURL set as a request attribute. setInterfaceContext
 * must run first, and until it does every request gets 503. The RestContext shared by all requests
 * carries the components, wmts_config, names, handler and encoders that the resources read.
 */
package com.torrerio.services.wmts;

import com.torrerio.services.Interface;
import com.torrerio.services.OGCException;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.InterfaceContextAware;
import com.torrerio.services.components.Image;
import com.torrerio.services.components.Map;
import com.torrerio.services.interfaces.Protocol;
import com.torrerio.services.ogc.SchemaTool;
import com.torrerio.services.ogc.VerifyMode;
import com.torrerio.services.resource.WMTSResource;
import com.torrerio.services.rest.RestContext;
import com.torrerio.services.rest.commontypes.MediaTypeMappingInfo;
import com.torrerio.services.rest.encoders.Encoder;
import com.torrerio.services.rest.encoders.ImageEncoder;
import com.torrerio.services.util.TypedResourceManager;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.utils.Utils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.restlet.data.CharacterSet;
import org.restlet.data.MediaType;
import org.restlet.ext.servlet.ServletAdapter;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.w3c.dom.Node;

/**
 * WMTS 协议入口。RESTful 请求（1.0.0/WMTSCapabilities.xml、{Layer}/{Style}/{TileMatrixSet}/{TileMatrix}/{TileRow}/{TileCol}.{格式}
 * 与预览页 .ol3）交给 wmtsResources.xml 中的资源；接口根地址上的 KVP 请求由 WMTSKVPRequestWrapper 换成对应的 RESTful
 * 地址；以 .xsd 结尾的地址是能力文档引用的 schema。资源从 REST 上下文取 components、wmts_config、componentName 与 interfaceName，从请求属性 rootURL 取服务器地址。
 */
@Interface(componentTypes = {Map.class, Image.class}, optional = false, multiple = false)
@Protocol(names = {"WMTS"})
public class WMTSServlet extends HttpServlet implements InterfaceContextAware {

    private static final long serialVersionUID = 1L;

    public static final String WMTSRESOURCEFILENAME = "resource/rest/wmtsResources.xml";

    // Extensions registered as image media types: jpg maps to image/jpeg, and each of the others
    // maps to image/ plus the extension.
    private static final String[] TILE_FORMATS = {"png", "jpg", "jpeg", "gif", "bmp"};

    // Volatile so a context set on one thread is seen by request threads. Null means the interface
    // is not configured yet.
    private transient volatile InterfaceContext interfaceContext;

    // Volatile because the double-checked locking in getServletAdapter relies on it for other
    // threads to see the fully built adapter.
    private transient volatile ServletAdapter servletAdapter;

    // Shared by every request. It is filled partly in setInterfaceContext and partly when the
    // adapter is built.
    private final transient RestContext restContext = new RestContext();

    // Reads schema content for writeSchema, with references rewritten against the given base URL.
    private final transient SchemaTool schemaTool = new SchemaTool("schemas");

    private static final TypedResourceManager<WMTSResource> RESOURCE = new TypedResourceManager<WMTSResource>(WMTSResource.class);

    @Override
    public void setInterfaceContext(InterfaceContext interfaceContext) {
        this.interfaceContext = interfaceContext;
        // A missing config is replaced by a default WMTSConfig, so wmts_config is never null once
        // this method has run.
        WMTSConfig config = interfaceContext.getConfig(WMTSConfig.class);
        restContext.put("components", interfaceContext.getComponents(Object.class));
        restContext.put("wmts_config", config == null ? new WMTSConfig() : config);
        restContext.setInterfaceContext(interfaceContext);
    }

    @Override
    public void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        if (interfaceContext == null) {
            response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
            return;
        }
        String rootPath = request.getContextPath() + request.getServletPath();
        String rootURL = request.getScheme() + "://" + request.getServerName() + ':' + request.getServerPort();
        HttpServletRequest target = request;
        // Math.min stops substring from throwing when the URI is shorter than rootPath. A URI
        // equal to rootPath gives an empty path.
        String path = request.getRequestURI().substring(Math.min(rootPath.length(), request.getRequestURI().length()));
        try {
            // The schema name is the last path segment. The base URL ends with rootPath and "/",
            // so rewritten schema references point back to this servlet.
            if (path.endsWith(".xsd")) {
                writeSchema(path.substring(path.lastIndexOf('/') + 1), rootURL + rootPath + '/', response);
                return;
            }
            // Only requests on the interface root are treated as KVP. The wrapper turns them into
            // the matching RESTful path, and a null verifyMode falls back to DEFAULT.
            if (path.isEmpty() || "/".equals(path)) {
                WMTSConfig config = (WMTSConfig) restContext.get("wmts_config");
                target = new WMTSKVPRequestWrapper(request,
                        config.verifyMode == null ? VerifyMode.DEFAULT : config.verifyMode);
            }
        } catch (WMTSServiceException e) {
            // Errors raised before routing are written here, outside the Restlet pipeline:
            // NoApplicableCode gives 500, and any other code, including null, gives 400.
            response.setStatus(WMTSExceptionCodeValue.NoApplicableCode.equals(e.getExceptionCode())
                    ? HttpServletResponse.SC_INTERNAL_SERVER_ERROR : HttpServletResponse.SC_BAD_REQUEST);
            response.setContentType("text/xml;charset=utf-8");
            response.getWriter().write(WMTSExceptionUtils.toExceptionReport(e));
            return;
        }
        // Set on the wrapper or on the original request, so AbstractWMTSResource.getBaseUri can
        // build the service address.
        target.setAttribute("rootURL", rootURL);
        getServletAdapter(rootPath).service(target, response);
    }

    /** 能力文档引用的 schema，如 wmts,1.0,wmtsGetCapabilities_response.xsd，其中的引用改为本接口上的地址。 */
    private void writeSchema(String name, String baseURL, HttpServletResponse response) throws IOException {
        String schema;
        try {
            schema = schemaTool.getSchemaContent(name, baseURL);
        } catch (OGCException e) {
            // A failed schema lookup is reported as InvalidParameterValue with the schema name as
            // locator. The catch block in service writes it out.
            throw new WMTSServiceException(RESOURCE.getMessage(WMTSResource.WMTSRESOURCE_GETXSDERROR),
                    WMTSExceptionCodeValue.InvalidParameterValue, name, e);
        }
        response.setContentType("text/xml;charset=utf-8");
        response.getWriter().write(schema);
    }

    // Double-checked lazy setup. The REST context entries are added before createServletAdapter is
    // given this context. The rootPath of the first request that gets here is used for every later
    // request.
    private ServletAdapter getServletAdapter(String rootPath) {
        if (servletAdapter == null) {
            synchronized (this) {
                if (servletAdapter == null) {
                    // These names come from servlet-context attributes and are read at build time,
                    // not in setInterfaceContext.
                    restContext.put("componentName", getServletContext().getAttribute("componentName"));
                    restContext.put("interfaceName", getServletContext().getAttribute("interfaceName"));
                    restContext.put("wmtsMethodHandler", new WMTSMethodHandler());
                    restContext.put("wmtsImageEncoder", new ImageEncoder());
                    restContext.put("wmtsXMLEncoder", new CapabilitiesEncoder());
                    // Adds to the REST config's media-type list. Because this runs inside the null
                    // checks, it runs once and the entries are not added again on later requests.
                    List<MediaTypeMappingInfo> relationInfos = restContext.getRestConfig().getRelationInfos();
                    for (String format : TILE_FORMATS) {
                        relationInfos.add(new MediaTypeMappingInfo(format, "image/" + ("jpg".equals(format) ? "jpeg" : format)));
                    }
                    servletAdapter = Utils.createServletAdapter(getServletContext(), rootPath, null,
                            WMTSRESOURCEFILENAME, "", restContext);
                }
            }
        }
        return servletAdapter;
    }

    /** 能力文档（DOM 节点）编码为 XML。 */
    private static final class CapabilitiesEncoder extends Encoder {
        @Override
        protected List<MediaType> createSupportedMediaTypes() {
            return Arrays.asList(MediaType.APPLICATION_XML, MediaType.TEXT_XML);
        }

        @Override
        public Representation toRepresentation(MediaType mediaType, Object resourceObj) {
            return new StringRepresentation(XMLTool.toXML((Node) resourceObj), mediaType, CharacterSet.UTF_8);
        }
    }
}
