/*
 * Handles WFS 1.0.0 HTTP requests by reading the request parameters and turning a POSTed
 * GetFeature XML body into the same keys a GET request carries. It then checks the parameters with
 * the 1.0.0 request checker, maps the REQUEST value to an operation code and dispatches to a
 * writer method. The writers call the DefaultWFS service and write its result as XML through a
 * WFSXMLEncoder, or as GeoJSON. Problems become OGC exception documents through writeExceptions.
 * execute fills the shared serviceParams map (provider URL and schema locations) before any
 * encoding, and the capabilities writer falls back to the WFSConfig given through setConfig.
 */
package com.torrerio.services.wfs.v_1_0_0.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;
import ch.qos.cal10n.MessageConveyorException;

import com.torrerio.services.OGCException;
import com.torrerio.services.OGCTool;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.ogc.SchemaTool;
import com.torrerio.services.ogc.ServiceDescription;
import com.torrerio.services.ogc.filter.Filter;
import com.torrerio.services.ogc.filter.FilterReader;
import com.torrerio.services.ogc.filter.FilterReader100;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.commontypes.Property;
import com.torrerio.services.protocols.wfs.v_1_0_0.DeleteParameter;
import com.torrerio.services.protocols.wfs.v_1_0_0.FeatureCollection;
import com.torrerio.services.protocols.wfs.v_1_0_0.InsertParameter;
import com.torrerio.services.protocols.wfs.v_1_0_0.TransactionParameter;
import com.torrerio.services.protocols.wfs.v_1_0_0.TransactionResponse;
import com.torrerio.services.protocols.wfs.v_1_0_0.UpdateParameter;
import com.torrerio.services.protocols.wfs.v_1_0_0.WFS100;
import com.torrerio.services.protocols.wfs.v_1_0_0.WFSCapabilities;
import com.torrerio.services.protocols.wfs.v_1_0_0.WFSQueryParameter;
import com.torrerio.services.resource.OGCResource;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.utils.Utils;
import com.torrerio.services.wfs.NamespaceConfig;
import com.torrerio.services.wfs.WFSConfig;
import com.torrerio.services.wfs.commons.WFSRequestChecker;
import com.torrerio.services.wfs.commons.WFSRequestProcessor;
import com.torrerio.services.wfs.v_1_0_0.WFSXMLEncoder;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * WFS 1.0.0 请求处理类
 * 
 *
 */
public class WFSRequestProcessor100 implements WFSRequestProcessor {

    private static final String CHARSET_UTF8 = "utf-8";
    private static final String CHARSET_PARAM_UTF8 = "charset=" + CHARSET_UTF8;
    private static final String CONTENT_TYPE_XML    = "text/xml";
    private static final String CONTENT_TYPE_JSON   = "application/json";
    /**
     * Full Content-Type values, "text/xml;charset=utf-8" and "application/json;charset=utf-8",
     * used when the header is set directly on the response.
     */
    private static final String CONTENT_TYPE_XML_UTF8 = CONTENT_TYPE_XML + ";" + CHARSET_PARAM_UTF8;
    private static final String CONTENT_TYPE_JSON_UTF8 = CONTENT_TYPE_JSON + ";" + CHARSET_PARAM_UTF8;

    /**
     * Operation codes are the values of requestToOperation, and execute compares them
     * case-insensitively to choose a writer.
     */
    private static final String OP_FEATURE          = "FEATURE";
    private static final String OP_CAPABILITY       = "CAPABILITY";
    private static final String OP_FEATURETYPE      = "FEATURETYPE";
    /**
     * Parameter keys are looked up in upper case throughout, and changeGeFeatureByPostToGET writes
     * converted POST values under these same keys.
     */
    private static final String PARAM_PROPERTY_NAME = "PROPERTYNAME";

    private static final String OP_SCHEMA      = "SCHEMA";
    private static final String OP_TRANSACTION    = "TRANSACTION";
    private static final String PARAM_VERSION       = "VERSION";
    private static final String PARAM_TYPENAME      = "TYPENAME";
    private static final String PARAM_BBOX          = "BBOX";
    private static final String PARAM_MAX_FEATURES  = "MAXFEATURES";
    private static final String PARAM_FILTER        = "FILTER";
    private static final String PARAM_FEATURE_ID    = "FEATUREID";

    private static final String PARAM_SERVICE = "SERVICE";
    private static final String PARAM_REQUEST       = "REQUEST";
    private static final String PARAM_FILE = "FILE";
    private static final String SERVICE_WFS         = "WFS";
    private static final String PARAM_OUTPUT_FORMAT = "OUTPUTFORMAT";
    private static final String DEFAULT_GEOMETRY_NAME = "the_geom";
    /**
     * Used both as the REQUEST value written for converted POST bodies and as the XML element name
     * searched for in that body.
     */
    private static final String REQUEST_GET_FEATURE = "GetFeature";

    private static final int DEFAULT_MAX_FEATURES   = 2000;
    /**
     * Backing service that answers every operation; set once in the constructor.
     */
    private WFS100              wfsService;
    private WFSRequestChecker   requestChecker;
    /**
     * Reads OGC 1.0.0 filter elements for GetFeature queries and for Update and Delete
     * transactions.
     */
    private FilterReader        filterReader;

    /**
     * Fallback feature limit when MAXFEATURES is absent, empty or not an integer; the initializer
     * value is replaced by the constructor argument.
     */
    private int maxFeatures = DEFAULT_MAX_FEATURES;
    private NamespaceConfig namespaceConfig;

    /**
     * Refilled on each execute call with the provider URL, the query string and the schema URLs,
     * then handed to the encoder; createServiceDescription also reads Provider_Url from it.
     */
    Map<String, String> serviceParams = new HashMap<String, String>();
    /**
     * Keys are lower-case request names and values are the OP_ codes; getOperation lower-cases the
     * incoming REQUEST before the lookup.
     */
    private Map<String, String> requestToOperation = new HashMap<String, String>();

    /**
     * Serves the XSD files for the GetSchema operation from the "schemas" location.
     */
    private SchemaTool schemaTool = new SchemaTool("schemas");

    // 实例化国际化消息解析对象
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    /**
     * Log messages are resolved through the cal10n conveyor in the JVM default locale.
     */
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    static LocLogger logger = loggerFactory.getLocLogger(WFSRequestProcessor100.class);
    /**
     * Bundle for generic OGC error texts (invalid type name, bbox, filter, request, I/O errors).
     */
    private static ResourceManager ogcResources = new ResourceManager("com.torrerio.services.OGC");
    /**
     * Bundle for WFS-specific messages such as the service initialisation and XML parse failures.
     */
    private static ResourceManager wfsResources = new ResourceManager("com.torrerio.services.wfs.DefaultWFS");
    /**
     * Names handed to Utils.getParameters when collecting request parameters for this service.
     */
    private static List<String> queryParamNames = new ArrayList<String>(Arrays.asList(PARAM_REQUEST, PARAM_FILE, PARAM_OUTPUT_FORMAT,
            PARAM_PROPERTY_NAME, PARAM_VERSION, PARAM_TYPENAME, PARAM_BBOX, PARAM_MAX_FEATURES, PARAM_FILTER,
            PARAM_FEATURE_ID, PARAM_SERVICE));
    /**
     * Null until setConfig is called; writeCapabilities checks for null before using its service
     * description.
     */
    WFSConfig config;

    /**
     * Builds the service, checker and filter reader for version 1.0.0 and registers the five
     * supported request names.
     */
    public WFSRequestProcessor100(List<Object> components, NamespaceConfig namespaceConfig, int defaultMaxFeature) {
        super();

        wfsService = new DefaultWFS(components, namespaceConfig);
        this.namespaceConfig = namespaceConfig;
        this.maxFeatures = defaultMaxFeature;

        requestChecker = new WFSRequestChecker100();
        filterReader = new FilterReader100();

        // Because getOperation lower-cases with Locale.ENGLISH, "GetFeature", "GETFEATURE" and
        // "getfeature" all map to OP_FEATURE.
        requestToOperation.put("getcapabilities", OP_CAPABILITY);
        requestToOperation.put("describefeaturetype", OP_FEATURETYPE);
        requestToOperation.put("getfeature", OP_FEATURE);
        requestToOperation.put("getschema", OP_SCHEMA);
        requestToOperation.put("transaction", OP_TRANSACTION);
    }

    /**
     * Single entry point: parse parameters, build the public URL and schema links, validate,
     * dispatch by operation, and turn failures into an exception document.
     */
    @Override
    public void execute(HttpServletRequest request, HttpServletResponse response) {
        WFSXMLEncoder encoder = new DefaultWFSXMLEncoder();
        Map<String, String> params = null;
        try {
            // Only an unsupported charset stops parsing; the reply is then an exception report and
            // nothing else in this method runs.
            params = parseParameters(request);
        } catch (UnsupportedCharsetException ex) {
            OGCException exception = new OGCException("Unsupported Charset:" + ex.getCharsetName());
            writeExceptions(encoder, response, new OGCException[] { exception });
            return;
        }

        String url = Tool.getOgcRootURL();
        if (null != url) {
            String[] strings = request.getRequestURL().toString().split("/");
            for (int i = 3; i < strings.length; i++) {
                url += "/";
                url += strings[i];
            }
        } else {
            url = request.getRequestURL().toString();
        }
        // Default content type for XML replies; the GeoJSON writer replaces it.
        response.setContentType(CONTENT_TYPE_XML_UTF8);
        serviceParams.put("Provider_Url", url);
        serviceParams.put("QUERYSTRING", params.get("QUERYSTRING"));
        // From here url carries the GetSchema query prefix, so each schema link is the service URL
        // plus "?request=getschema&file=" and a comma-separated file spec such as
        // "wfs,1.0.0,WFS-capabilities.xsd".
        url += "?request=getschema&file=";
        serviceParams.put("capabilitiesXSD", url + "wfs,1.0.0,WFS-capabilities.xsd");
        serviceParams.put("featureTypeXSD", url + "gml,2.1.2,feature.xsd");
        serviceParams.put("getFeatureXSD", url + "wfs,1.0.0,WFS-basic.xsd");
        serviceParams.put("exceptionXSD", url + "wfs,1.0.0,OGC-exception.xsd");
        serviceParams.put("transactionXSD", url + "wfs,1.0.0,WFS-transaction.xsd");
        // If the service is missing, only a warning is logged and the response gets no body.
        if (wfsService == null) {
            logger.warn(wfsResources.getMessage("WFSServlet.initialize.DefaultWFS.fail"));
            return;
        }

        params.get(PARAM_VERSION);
        Map<String, String> errorInfo = new HashMap<String, String>();
        // The encoder must receive serviceParams before any encode call so the schema locations
        // appear in its output.
        encoder.setParam(serviceParams);
        // On failure the checker fills errorInfo with the "message", "code" and "locator" entries
        // used for the exception report below.
        boolean validRequest = requestChecker.checkRequest(params, errorInfo);
        if (validRequest) {
            try {
                // An unknown or missing REQUEST raises OGCException here, which the generic catch
                // below writes as an exception report.
                String operation = getOperation(params);
                if (OP_FEATURETYPE.equalsIgnoreCase(operation)) {
                    writeDescribeFeatureType(encoder, response, params);
                } else if (OP_CAPABILITY.equalsIgnoreCase(operation)) {
                    writeCapabilities(request, encoder, response);
                } else if (OP_FEATURE.equalsIgnoreCase(operation)) {
                    // Only the exact, case-sensitive values "json" or "application/json" select
                    // GeoJSON; any other value, or none, produces GML from the XML encoder.
                    if (params.get(PARAM_OUTPUT_FORMAT) != null && (params.get(PARAM_OUTPUT_FORMAT).equals("json") || params.get(PARAM_OUTPUT_FORMAT).equals("application/json"))) {
                        writeGeoJsonFeature(response, params);
                    } else {
                        writeFeature(encoder, response, params);
                    }
                } else if (OP_SCHEMA.equalsIgnoreCase(operation)) {
                    //接受参数为 file=wfs,1.0.0,WFS-basic.xsd
                    String fileName = params.get(PARAM_FILE);
                    // The url passed here already ends with the GetSchema query prefix added
                    // above.
                    Utils.outputString(response, this.schemaTool.getSchemaContent(fileName, url), CHARSET_UTF8, CONTENT_TYPE_XML);
                } else if (OP_TRANSACTION.equalsIgnoreCase(operation)) {
                    writeTransaction(encoder, response, params);
                }
            } catch (HttpException e) {
                logger.warn(e.getErrorMsg(), e);
            } catch (Exception e) {

                // Any other failure is wrapped; isExecuteLog decides whether it is logged, and it
                // is always reported to the client as an OGC exception XML.
                OGCException exception = new OGCException(e);
                if (exception.isExecuteLog()) {
                    logger.warn(exception.getMessage(), exception);
                }
                writeExceptions(encoder, response, new OGCException[] { exception });
            }
        } else {
            // Built from the entries the request checker left in errorInfo.
            OGCException exception = new OGCException(false, errorInfo.get("message"), errorInfo.get("code"),
                    errorInfo.get("locator"));
            writeExceptions(encoder, response, new OGCException[] { exception });
        }
    }

    /**
     * 获得指定要素类型的结构信息
     * 
     * @param encoder
     * @param response
     * @param params
     * @throws OGCException
     */
    private void writeDescribeFeatureType(WFSXMLEncoder encoder, HttpServletResponse response,
            Map<String, String> params) throws OGCException {

        // TYPENAME is passed to the service as given, possibly null.
        String name = params.get(PARAM_TYPENAME);
        FeatureType[] featureTypes = wfsService.describeFeatureType(name);

        // An empty result means no matching type, reported as InvalidTypeName with locator
        // DescribeFeatureType.
        if (featureTypes.length > 0) {
            String ret = null;
            try {
                // On an encoding IOException the error is logged and the method returns with no
                // body written.
                ret = encoder.encode(featureTypes);
            } catch (IOException e) {
                logger.error(Tool.getExceptionMsg(ogcResources.getMessage(OGCResource.IOEXCEPTION.toString()), e),
                        e.getCause());
                return;
            }

            Utils.outputString(response, ret, CHARSET_UTF8, CONTENT_TYPE_XML);
        } else {
            OGCException exception = new OGCException(false, ogcResources.getMessage(OGCResource.INVALIDTYPENAME.name()),
                    "InvalidTypeName", "DescribeFeatureType");
            writeExceptions(encoder, response, new OGCException[] { exception });
        }
    }

    /**
     * 返回服务容量描述文档
     * 
     * @param encoder
     * @param response
     * @throws OGCException
     */
    private void writeCapabilities(HttpServletRequest request, WFSXMLEncoder encoder, HttpServletResponse response)
            throws OGCException {
        // The service description is chosen in this order: the one the service returns, then the
        // configured one, then the built-in default.
        WFSCapabilities cap = wfsService.getCapabilities();
        String ret = null;
        try {
            // 没有服务描述时，优先使用配置中的服务描述，否则生成默认的服务描述
            if (cap.serviceDescription == null) {
                if (config != null && config.serviceDescription != null) {
                    cap.serviceDescription = config.serviceDescription;
                } else {
                    cap.serviceDescription = createServiceDescription();
                }
            }
            // A blank title becomes the request attributes componentName and interfaceName joined
            // by "_", e.g. "roads_map"; a missing attribute appears as the text "null".
            if (StringUtils.isBlank(cap.serviceDescription.title)) {
                cap.serviceDescription.title = request.getAttribute("componentName") + "_"
                        + request.getAttribute("interfaceName");
            }
            ret = encoder.encode(cap);
        } catch (IOException e) {
            logger.error(Tool.getExceptionMsg(ogcResources.getMessage(OGCResource.IOEXCEPTION.name()), e), e.getCause());
            return;
        }
        Utils.outputString(response, ret, CHARSET_UTF8, CONTENT_TYPE_XML);
    }

    /**
     * Default description with fixed texts; its online resource is the Provider_Url that execute
     * stored earlier in serviceParams.
     */
    private ServiceDescription createServiceDescription() {
        ServiceDescription desc = new ServiceDescription();
        desc.name = "SuperMap Web Feature Service";
        desc.title = "SuperMap WFS";
        desc.serviceAbstract = "This is SuperMap Web Feature Service.";
        desc.onlineResource = serviceParams.get("Provider_Url");
        desc.fees = "none";
        desc.accessConstraints = "none";
        return desc;
    }

    /**
     * 查询指定的要素，根据参数决定要素的个数
     * 
     * @param encoder
     * @param response
     * @param params
     * @throws OGCException
     */
    private void writeFeature(WFSXMLEncoder encoder, HttpServletResponse response, Map<String, String> params)
            throws OGCException {
        // The encoder streams straight into the response writer, so the writer has to be set
        // before encode is called.
        try {
            encoder.setWriter(response.getWriter());
        } catch (IOException e) {
            logger.error(Tool.getExceptionMsg(ogcResources.getMessage(OGCResource.IOEXCEPTION.name()), e), e.getCause());
            return;
        }

        WFSQueryParameter queryParameter = buildQueryParameter(params);
        // Exceptions from the service propagate to execute, which reports them.
        FeatureCollection collection = wfsService.getFeature(queryParameter);
        try {
            encoder.encode(collection);
        } catch (IOException e) {
            logger.error(Tool.getExceptionMsg(ogcResources.getMessage(OGCResource.IOEXCEPTION.name()), e), e.getCause());
            return;
        }
    }

    /**
     * Serialises the whole GeoJSON collection into one string with JsonConverter and writes it
     * with a JSON content type, then closes the writer; an IOException is only logged.
     */
    private void writeGeoJsonFeature(HttpServletResponse response, Map<String, String> params) throws OGCException {
        response.setContentType(CONTENT_TYPE_JSON_UTF8);
        WFSQueryParameter queryParameter = buildQueryParameter(params);
        com.torrerio.services.ietf.geojson.FeatureCollection featureCollection = wfsService.getGeojsonFeatureCollection(queryParameter);
        PrintWriter writer;
        try {
            writer = response.getWriter();
            writer.write(JsonConverter.toJson(featureCollection));
            writer.flush();
            writer.close();
        } catch (IOException e) {
            logger.error(Tool.getExceptionMsg(ogcResources.getMessage(OGCResource.IOEXCEPTION.name()), e), e.getCause());
        }
    }


    /**
     * 编辑要素
     * 
     * @param encoder
     * @param response
     * @param params
     * @throws OGCException
     */
    private void writeTransaction(WFSXMLEncoder encoder, HttpServletResponse response, Map<String, String> params)
            throws OGCException {

        // The transaction body is read from the ENTITY parameter, applied by the service, and its
        // response encoded as XML.
        TransactionParameter transactionParameter = buildTransactionParameter(params);
        TransactionResponse transactionResponse = wfsService.transaction(transactionParameter);
        Utils.setContentType(response, CONTENT_TYPE_XML, CHARSET_UTF8);

        Utils.outputString(response, encoder.encode(transactionResponse), CHARSET_UTF8, CONTENT_TYPE_XML);
    }

    /**
     * 解析传入的参数，POST 方式提交的 GetFeature 请求会被转换成 GET 方式的参数
     * 
     * @param request
     * @return
     * @throws UnsupportedCharsetException
     */
    private Map<String, String> parseParameters(HttpServletRequest request) throws UnsupportedCharsetException {
        // Collects the parameters named in queryParamNames plus the raw body under "ENTITY" and
        // the query string under "QUERYSTRING", which later steps read.
        Map<String, String> parameters = Utils.getParameters(request, SERVICE_WFS, queryParamNames);
        // GetFeature 支持 Post 方法提交请求
        if (isPostGetFeature(request, parameters)) {
            try {
                // A conversion failure is swallowed and the map is returned as far as it was
                // changed, which already includes REQUEST=GetFeature.
                changeGeFeatureByPostToGET(parameters);
            } catch (OGCException e) {
                return parameters;
            }
        }
        return parameters;
    }

    /**
     * 当使用POST提交GetFature服务，要将Post方法参数转换成GET方法参数
     * 
     * @param parameters
     * @throws OGCException
     */
    protected void changeGeFeatureByPostToGET(Map<String, String> parameters) throws OGCException {

        // REQUEST is set before parsing, so even when the body cannot be parsed later steps treat
        // the call as GetFeature.
        parameters.put(PARAM_REQUEST, REQUEST_GET_FEATURE);

        Document dom = XMLTool.parse(parameters.get("ENTITY"), true);
        if (dom == null) {
            throw new OGCException(wfsResources.getMessage("WFSServlet.XMLParse.error"));
        }
        Node getFeatureNode = XMLTool.getChildNode(dom, REQUEST_GET_FEATURE);
        // All Query elements contribute type names, joined with commas, e.g. two queries give
        // "a:roads,b:rivers" after getTypeName resolves their prefixes; property name and filters
        // are taken from the first Query only.
        Node[] queryNodes = XMLTool.getChildNodes(getFeatureNode, "Query");
        Node queryNode = queryNodes[0];
        StringBuffer typenameTemp = new StringBuffer();
        for (int i = 0; i < queryNodes.length; i++) {
            typenameTemp.append(getTypeName(queryNodes[i]));
            if (i < queryNodes.length - 1) {
                typenameTemp.append(",");
            }
        }

        parameters.put(PARAM_TYPENAME, typenameTemp.toString());

        // Only the first PROPERTYNAME child of the first Query is copied.
        if (XMLTool.getChildNode(queryNode, PARAM_PROPERTY_NAME) != null) {
            parameters.put(PARAM_PROPERTY_NAME, XMLTool.getChildNode(queryNode, PARAM_PROPERTY_NAME).getTextContent());
        }

        // The maxFeatures and outputFormat attributes of GetFeature are copied only when present
        // and non-empty, so outputFormat "json" then selects GeoJSON in execute.
        if (XMLTool.getAttribute(getFeatureNode, "maxFeatures") != null
                && !XMLTool.getAttribute(getFeatureNode, "maxFeatures").isEmpty()) {
            parameters.put(PARAM_MAX_FEATURES, XMLTool.getAttribute(getFeatureNode, "maxFeatures"));
        }

        if (XMLTool.getAttribute(getFeatureNode, "outputFormat") != null
                && !XMLTool.getAttribute(getFeatureNode, "outputFormat").isEmpty()) {
            parameters.put(PARAM_OUTPUT_FORMAT, XMLTool.getAttribute(getFeatureNode, "outputFormat"));
        }

        // 处理filter
        Node[] filterNodes = XMLTool.getChildNodes(queryNode, "Filter");
        if (filterNodes != null) {
            StringBuilder filter = new StringBuilder();
            for (Node node : filterNodes) {
                //获取前缀
                String prefix = node.lookupPrefix("http://www.opengis.net/ogc");
                String gmlPrefix = node.lookupPrefix("http://www.opengis.net/gml");

                // Copying the ogc and gml namespace declarations onto the element lets the
                // serialised fragment be parsed alone by the namespace-aware parser in
                // parseFilter.
                if (node instanceof Element) {
                    ((Element) node).setAttribute("xmlns:" + prefix, "http://www.opengis.net/ogc");
                    ((Element) node).setAttribute("xmlns:" + gmlPrefix, "http://www.opengis.net/gml");
                }

                filter.append("(" + XMLTool.toXML(node) + ")");
            }
            parameters.put(PARAM_FILTER, filter.toString());
        }
    }

    /**
     * 判断当前请求是否是 POST 方式提交的 GetFeature 请求，只简单判断提交内容中是否含有 GetFeature 元素。
     * 
     * @param request
     * @param params
     * @return isPostGetFeature
     */
    private boolean isPostGetFeature(HttpServletRequest request, Map<String, String> params) {
        // Only POST requests qualify, and the body test is a plain substring check, so an end tag
        // such as "</wfs:GetFeature>" also matches; other bodies, such as transactions, pass
        // through unchanged.
        if (!"POST".equalsIgnoreCase(request.getMethod())) {
            return false;
        }

        String entity = params.get("ENTITY");
        return entity != null && entity.indexOf("GetFeature>") != -1;
    }

    /**
     * 返回指定的表示操作类型的参数的值
     * 
     * @param params
     * @return OPERATION_***
     * @throws OGCException
     */
    private String getOperation(Map<String, String> params) throws OGCException {

        // A missing REQUEST or a name not in requestToOperation gives an OGCException with code
        // OperationNotSupported.
        String type = params.get(PARAM_REQUEST);
        String operation = null;
        if (type != null) {
            operation = requestToOperation.get(type.toLowerCase(Locale.ENGLISH));
        }

        if (operation == null) {
            OGCException e = new OGCException(false, ogcResources.getMessage(OGCResource.INVALIDREQUEST.name()));
            e.setCode("OperationNotSupported");
            e.setLocator("getCapabilies");
            throw e;
        }

        return operation;
    }

    /**
     * 创建查询要素必须指定的要素集参数对象
     * 
     * @param params
     * @return WFSQueryParameter
     * @throws OGCException
     */
    private WFSQueryParameter buildQueryParameter(Map<String, String> params) throws OGCException {
        // Turns the GET-style parameters into a WFSQueryParameter for the service; both the XML
        // and GeoJSON GetFeature paths use it.
        WFSQueryParameter queryParameter = new WFSQueryParameter();

        String typeName = params.get(PARAM_TYPENAME);
        String bbox = params.get(PARAM_BBOX);
        String maxFeatures = params.get(PARAM_MAX_FEATURES);
        String propertyName = params.get(PARAM_PROPERTY_NAME);
        String filter = params.get(PARAM_FILTER);
        String featureIDs = params.get(PARAM_FEATURE_ID);
        // BBOX is converted by OGCTool; a null result leaves bbox null, while a rectangle that
        // fails isValid raises InvalidValue.
        queryParameter.bbox = OGCTool.convertBBOX2Rectangle2D(bbox);

        if (queryParameter.bbox != null && !queryParameter.bbox.isValid()) {
            throw new OGCException(false, ogcResources.getMessage(OGCResource.INVALIDBBOX.name()), "InvalidValue",
                    "GetFeature");
        }

        queryParameter.typeName = typeName;
        queryParameter.featureIDs = featureIDs;

        // "50" gives 50; "abc" logs a warning and uses the default; an empty or missing value uses
        // the default; a negative number such as "-5" parses and is passed on unchanged.
        if (maxFeatures != null && maxFeatures.length() > 0) {
            try {
                queryParameter.maxFeatures = Integer.valueOf(maxFeatures);
            } catch (NumberFormatException e) {
                logger.warn(ogcResources.getMessage(OGCResource.INVALIDMAXFEATURES_NEGATIVE.name()), e.getCause());
                queryParameter.maxFeatures = this.maxFeatures;
            }
        } else {
            queryParameter.maxFeatures = this.maxFeatures;
        }

        queryParameter.propertyName = propertyName;
        params.get(PARAM_VERSION);
        // Filters is null when FILTER is absent or yields no filter.
        queryParameter.filters = parseFilters(filter, filterReader);
        return queryParameter;
    }

    /**
     * 创建编辑泛型参数对象
     * 
     * @param params
     * @return TransactionParameter
     * @throws OGCException
     */
    private TransactionParameter buildTransactionParameter(Map<String, String> params) throws OGCException {

        // Builds the edit request from the ENTITY body: every Insert, then every Update, then
        // every Delete child of the first document node, in that order whatever their order in the
        // document.
        TransactionParameter transactionParameter = new TransactionParameter();
        Document dom = XMLTool.parse(params.get("ENTITY"), true);
        if (dom == null) {
            throw new OGCException(wfsResources.getMessage("WFSServlet.XMLParse.error"));
        }
        Node rootNode = dom.getFirstChild();
        Node[] insertNodes = XMLTool.getChildNodes(rootNode, "Insert");
        for (Node insertNode : insertNodes) {
            InsertParameter insertParametere = new InsertParameter();
            insertParametere.handle = XMLTool.getAttribute(insertNode, "handle");

            // insert节点下要素信息
            NodeList featureTypeNodes = insertNode.getChildNodes();
            if (featureTypeNodes != null && featureTypeNodes.getLength() > 0) {

                for (int i = 0; i < featureTypeNodes.getLength(); i++) {
                    Node featureTypeNode = featureTypeNodes.item(i);
                    if (featureTypeNode.getNodeType() == Node.ELEMENT_NODE) {
                        //获取要素类型名称，缺少时从 xsi:schemaLocation 的 TYPENAME 中获取
                        String featureName = featureTypeNode.getLocalName();
                        String prefix = featureTypeNode.getPrefix();

                        // Without a namespace, the type is read from a TYPENAME entry of the
                        // root's xsi:schemaLocation: a value ending in "&TYPENAME=ns:roads" splits
                        // on "&" into an entry whose "=" part "ns:roads" yields prefix "ns" and
                        // name "roads".
                        if (featureName == null || prefix == null) {
                            Node schemaLocationNode = rootNode.getAttributes().getNamedItem("xsi:schemaLocation");
                            String[] cxstlFullPaths = schemaLocationNode.getChildNodes().item(0).getTextContent().split("&");
                            for (int j = 0; j < cxstlFullPaths.length; j++) {
                                if (cxstlFullPaths[j].startsWith("TYPENAME")) {
                                    String[] cxInfo = cxstlFullPaths[j].split("=");
                                    if (cxInfo.length == 2) {
                                        featureName = cxInfo[1].split(":")[1];
                                        prefix = cxInfo[1].split(":")[0];
                                    }
                                }
                            }
                        }

                        // The name is reassigned for each feature element, so an Insert holding
                        // several types ends up named after its last element.
                        insertParametere.name = new QName(featureTypeNode.getNamespaceURI(), featureName, prefix);

                        // insert节点下的所有属性，转成parameter
                        NodeList attrsNode = featureTypeNode.getChildNodes();
                        Feature feature = new Feature();
                        // The arrays are sized by all child nodes, text nodes included, so the
                        // index of a geometry child keeps null in both arrays.
                        int attrsLength = attrsNode.getLength();
                        feature.fieldNames = new String[attrsLength];
                        feature.fieldValues = new String[attrsLength];
                        for (int attrIndex = 0; attrIndex < attrsLength; attrIndex++) {
                            Node attrNode = attrsNode.item(attrIndex);

                            // The type is described again for each child node, and its first
                            // FeatureType decides whether that child is the geometry field.
                            FeatureType[] featureTypes = wfsService.describeFeatureType(prefix + ":" + featureName);
                            if (Utils.isGeometryField(namespaceConfig, featureTypes[0], attrNode.getLocalName())) {
                                Geometry geo = getGeometry(attrNode);
                                feature.geometry = geo;
                            } else {
                                feature.fieldNames[attrIndex] = attrNode.getLocalName();
                                feature.fieldValues[attrIndex] = XMLTool.getNodeText(attrNode);
                            }
                        }
                        // Every feature of one Insert is added to the same InsertParameter.
                        insertParametere.features.add(feature);
                    }
                }
            }
            transactionParameter.insertParameters.add(insertParametere);
        }

        Node[] updateNodes = XMLTool.getChildNodes(rootNode, "Update");
        for (Node updateNode : updateNodes) {
            UpdateParameter updateparameter = new UpdateParameter();
            updateparameter.handle = XMLTool.getAttribute(updateNode, "handle");
            // The type name is resolved through getTypeName to the form used by
            // describeFeatureType.
            updateparameter.typeName = getTypeName(updateNode);
            XMLTool.getAttribute(updateNode, "typeName");

            // 处理filter
            Node[] filterNodes = XMLTool.getChildNodes(updateNode, "Filter");
            // update节点下要更新的字段集合
            Node[] properties = XMLTool.getChildNodes(updateNode, "Property");
            for (Node propertyNode : properties) {
                Property property = new Property();
                Node nameNode = XMLTool.getChildNode(propertyNode, "Name");

                // 1、name、value、
                FeatureType[] featureTypes = wfsService.describeFeatureType(updateparameter.typeName);
                // A geometry property takes the first recognised geometry inside its Value
                // element; any other property keeps the Value text as a string.
                if (Utils.isGeometryField(namespaceConfig, featureTypes[0], XMLTool.getNodeText(nameNode))) {
                    // geometry、
                    property.name = new QName(XMLTool.getNodeText(nameNode));
                    Node geoNode = XMLTool.getChildNode(propertyNode, "Value");
                    Geometry geo = getGeometry(geoNode);
                    property.value = geo;
                } else {
                    // 2、其他值
                    String name = XMLTool.getNodeText(nameNode);
                    // A prefixed name such as "ns:width" becomes a QName with local part "width",
                    // prefix "ns" and an empty namespace URI.
                    if (StringUtils.contains(name, ":")) {
                        String[] temp = name.split(":");
                        property.name = new QName("", temp[1], temp[0]);
                    } else {
                        property.name = new QName(XMLTool.getNodeText(nameNode));
                    }
                    property.value = XMLTool.getNodeText(XMLTool.getChildNode(propertyNode, "Value"));
                }
                updateparameter.propertyList.add(property);
            }

            // 处理filter
            for (Node node : filterNodes) {
                if (node instanceof Element) {
                    updateparameter.filters = new ArrayList<Filter>(Arrays.asList(filterReader.read((Element) node)));
                }
            }

            transactionParameter.updateParameters.add(updateparameter);
        }

        // Delete entries carry only a handle, a resolved type name and filters, with the same rule
        // that the last Filter element wins.
        Node[] delNodes = XMLTool.getChildNodes(rootNode, "Delete");
        for (Node delNode : delNodes) {
            DeleteParameter deletePatparameter = new DeleteParameter();
            deletePatparameter.handle = XMLTool.getAttribute(delNode, "handle");
            deletePatparameter.typeName = getTypeName(delNode);
            Node[] filterNodes = XMLTool.getChildNodes(delNode, "Filter");
            for (Node filterNode : filterNodes) {
                if (filterNode instanceof Element) {
                    deletePatparameter.filters = new ArrayList<Filter>(Arrays.asList(filterReader.read((Element) filterNode)));
                }
            }
            transactionParameter.deleteParameters.add(deletePatparameter);
        }

        return transactionParameter;
    }

    /**
     * Edit 中获取 TypeName 值的方法
     * 
     * @param node
     * @return
     */
    private String getTypeName(Node node) {
        // Resolves "prefix:name" to "source:name". The source comes first from namespaceConfig
        // when datasource configs exist, a prefix is present and decoding yields two parts.
        // Otherwise it is the last path segment of the percent-decoded (UTF-8) namespace URI bound
        // to the prefix, e.g. a URI ending in "/world" gives "world:roads". Otherwise it is the
        // prefix itself. If none applies, the result begins with "null:".
        String typeName = XMLTool.getAttribute(node, "typeName");
        String name = typeName;
        String prefix = null;

        int index = typeName.indexOf(':');
        if (index != -1) {
            prefix = typeName.substring(0, index);
            name = typeName.substring(index + 1);
        }

        String tmppTypeName = null;
        String namespace = node.lookupNamespaceURI(prefix);
        if (namespaceConfig != null
        		&& CollectionUtils.isNotEmpty(namespaceConfig.getDatasourceNamespaceConfigs())
                && StringUtils.isNotBlank(prefix)) {
            String[] decodeNames = namespaceConfig.decodeFeatureTypeName(new QName(null, name, prefix));
            if (decodeNames.length == 2) {
                tmppTypeName = decodeNames[0];
            }
        }
        if (StringUtils.isBlank(tmppTypeName)) {
            if (StringUtils.isNotBlank(namespace)) {
                try {
                    namespace = URLDecoder.decode(namespace, CHARSET_UTF8);
                } catch (UnsupportedEncodingException e1) {
                    // 忽略，非常特殊的情况下才可能出错
                    logger.debug(e1.getMessage());
                }
                // Decoding runs first, so an escaped last segment is turned back into plain text
                // before it is cut out.
                tmppTypeName = namespace.substring(namespace.lastIndexOf('/') + 1);
            } else if (StringUtils.isBlank(namespace) && StringUtils.isNotBlank(prefix)) {
                tmppTypeName = prefix;
            }
        }
        typeName = tmppTypeName + ":" + name;
        return typeName;
    }

    /**
     * <p>
     * 从当前元素获取第一个可识别的几何对象
     * </p>
     * 
     * @param node
     * @return
     */
    private Geometry getGeometry(Node node) {
        // Returns the first element child, in document order, whose local name is exactly
        // MultiPolygon, MultiLineString, Point or Polygon; other elements are skipped and null is
        // returned when none matches.
        NodeList paramNodes = node.getChildNodes();

        for (int j = 0; j < paramNodes.getLength(); j++) {
            Node actualNode = paramNodes.item(j);
            if (actualNode.getNodeType() == Node.ELEMENT_NODE) {
                if (actualNode.getLocalName().equals("MultiPolygon")) {
                    return Utils.decodePolygon(actualNode, "");
                } else if (actualNode.getLocalName().equals("MultiLineString")) {
                    return Utils.decodeLine(actualNode);
                } else if (actualNode.getLocalName().equals("Point")) {
                    return Utils.decodePoint(actualNode);
                } else if (actualNode.getLocalName().equals("Polygon")) {
                    return Utils.decodePolygonSingle(actualNode);
                }
            }
        }

        return null;
    }

    private List<Filter> parseFilters(String filter, FilterReader filterReader) throws MessageConveyorException,
            OGCException {
        // Removes every "(" and splits on ")": "(<A/>)(<B/>)" becomes "<A/>)<B/>)" and then the
        // pieces "<A/>" and "<B/>". Blank pieces are skipped, and an empty result returns null
        // instead of an empty list.
        if (filter == null) {
            return null;
        }
        filter = filter.trim();
        filter = filter.replaceAll("\\(", "");
        String[] filters = filter.split("\\)");
        List<Filter> ret = new ArrayList<Filter>();

        for (String f : filters) {
            Filter tempFilter = parseFilter(f, filterReader);
            if (tempFilter != null) {
                ret.add(tempFilter);
            }
        }

        return (ret.size() == 0) ? null : ret;
    }

    /**
     * Each piece is parsed with a namespace-aware builder; any parser failure is logged and
     * reported as InvalidFilter with code FilterFormatError, otherwise the root element is handed
     * to the filter reader.
     */
    private Filter parseFilter(String filter, FilterReader filterReader) throws MessageConveyorException, OGCException {
        if (filter == null || filter.trim().length() == 0) {
            return null;
        }
        Filter ret = null;
        Document dom = null;

        DocumentBuilderFactory factory = XMLTool.newDocumentBuilderFactory(false);
        factory.setNamespaceAware(true);
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            StringReader sr = new StringReader(filter);
            dom = builder.parse(new InputSource(sr));
        } catch (ParserConfigurationException e) {

            logger.warn(e.getMessage(), e.getCause());
            dom = null;
        } catch (SAXException e) {

            logger.warn(e.getMessage(), e.getCause());
            dom = null;
        } catch (IOException e) {

            logger.warn(e.getMessage(), e.getCause());
            dom = null;
        }

        if (dom == null) {
            throw new OGCException(false, ogcResources.getMessage(OGCResource.INVALIDFILTER.name()), "FilterFormatError",
                    "GetFeature");
        }
        ret = filterReader.read(dom.getDocumentElement());
        return ret;
    }

    /**
     * Encodes all exceptions into one XML document and writes it with a UTF-8 XML content type; an
     * IOException is only logged, and the writer is closed quietly in every case.
     */
    private void writeExceptions(WFSXMLEncoder encoder, HttpServletResponse response, OGCException[] ex) {
        String ret = encoder.encode(ex);
        PrintWriter writer = null;
        try {
            response.setContentType(CONTENT_TYPE_XML_UTF8);
            writer = response.getWriter();
            writer.print(ret);
            response.setHeader("Content-Type", CONTENT_TYPE_XML);
        } catch (IOException e) {
            logger.error(e.getMessage());
        } finally {
            IOUtils.closeQuietly(writer);
        }
    }

    @Override
    public void setConfig(WFSConfig wfsConfig) {
        this.config = wfsConfig;
    }
}
