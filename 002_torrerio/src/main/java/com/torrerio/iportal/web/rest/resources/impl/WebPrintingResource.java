/*
 * Relays web-printing requests from the portal to a separately configured printing service over
 * HTTP and passes its replies back. Job creation rewrites the map URL in the request body so the
 * printing service can reach it. It then attaches a JWT whose resource_access claim lists regex
 * patterns for the map and for the data and service URLs of its visible layers, each granted GET.
 * Job status and layout requests go through forwardRequest, which reads the reply as text and can
 * swap the printing service's job URL for the portal's own request URL; the result download
 * streams bytes and headers instead. Every endpoint first reads the printing config, which fails
 * with 503 when no service URL is set.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONValidator;
import com.google.common.collect.Maps;
import com.google.common.escape.Escaper;
import com.google.common.net.UrlEscapers;
import com.torrerio.iportal.web.commontypes.WebMapConstant;
import com.torrerio.iportal.web.components.WebMapComponent;
import com.torrerio.iportal.web.proxy.ProxyTool;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.ActionOnCondition;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.server.config.IportalWebPrintingConfig;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.security.JwtUtil;
import com.torrerio.services.security.Manager;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.entity.StringEntity;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class WebPrintingResource {
    /**
     * getPrintingConfig queries this manager afresh on every request instead of holding the config
     * in a field of this class.
     */
    protected IportalSettingManager settingManager = IportalSettingManager.getInstance();
    private static final ResourceManager ResourceManager = new ResourceManager(IPortalResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(WebPrintingResource.class, ResourceManager);
    private static final String WEB_MAPS_PATH = "web/maps/";
    private static final String MAP_JSON_SUFFIX = "/map.json";
    private static final String WEB_MAP_TYPE = "WEBMAP";
    private static final String MAP_DASHBOARD_TYPE = "MAPDASHBOARD";
    private static final String WEB_MAP_DASHBOARDS_PATH = "web/mapdashboards/";
    private static final String JSON_SUFFIX = ".json";
    private static final String JOBS_PATH = "/jobs/";
    /**
     * Passed to UrlTool.getHttpClient for each outbound call; that method decides its unit.
     */
    private static final Integer TIMEOUT = 10000;
    private static final String SERVER_ID_KEY = "serverId";
    private static final String TYPE_KEY = "type";
    /**
     * Lifetime handed to JwtUtil.generateJWT for the printing token; that method decides its unit.
     */
    private static final Integer TOKEN_EXPIRATION = 15;
    /**
     * Escapes the regex patterns built from layer URLs. When escaping changes a pattern, both
     * forms are added, so it matches whether the URL arrives raw or percent-encoded.
     */
    private static final Escaper URL_FRAGMENT_ESCAPER = UrlEscapers.urlFragmentEscaper();

    /**
     * Loads the stored map JSON by numeric id for collectWebMapUrls.
     */
    @Autowired
    private WebMapComponent webMapComponent;


    /**
     * Expects a body whose content object holds url and type. It rewrites content.url in place,
     * adds content.token, and posts the whole body to {webPrintingUrl}/jobs.json. In the reply,
     * each occurrence of {webPrintingUrl}/jobs becomes this request's URL, so job links returned
     * to the client point back through this resource.
     */
    @POST
    @Path("/jobs")
    @Produces(MediaType.APPLICATION_JSON)
    public Response createWebPrintingJob(@Context HttpServletRequest httpServletRequest, JSONObject requestBody) {
        IportalWebPrintingConfig printingConfig = getPrintingConfig();

        HttpPost httpRequest = null;

        // 替换访问权限token
        JSONObject mapInfo = requestBody.getJSONObject("content");

        // 请求中的地图地址
        String urlOfMap = mapInfo.getString("url");

        String mapIdValue = StringUtils.substringBetween(urlOfMap, "/web/maps/", "/map");
        Integer mapId = mapIdValue == null ? null : Integer.valueOf(mapIdValue);

        if (StringUtils.isNotBlank(printingConfig.iPortalRootUrl)) {
            String type = mapInfo.getString(TYPE_KEY);
            String iPortalRootUrl = printingConfig.iPortalRootUrl;
            // The split prefix keeps its trailing slash, so the root needs one too; otherwise the
            // path would join without a separator.
            if (!iPortalRootUrl.endsWith("/")) {
                iPortalRootUrl = iPortalRootUrl + "/";
            }

            if (type.equals(WEB_MAP_TYPE) && StringUtils.contains(urlOfMap, WEB_MAPS_PATH) && StringUtils.endsWith(urlOfMap, MAP_JSON_SUFFIX)) {
                // split returns everything before the first web/maps/. StringUtils.replace then
                // swaps every occurrence of that prefix in the URL, not only the leading one.
                String iPortalAddress = urlOfMap.split(WEB_MAPS_PATH)[0];
                // A URL that starts with web/maps/ gives a blank prefix and is left unchanged.
                if (StringUtils.isNotBlank(iPortalAddress)) {
                    mapInfo.put("url", StringUtils.replace(urlOfMap, iPortalAddress, iPortalRootUrl));
                }
            } else if (type.equals(MAP_DASHBOARD_TYPE) && StringUtils.contains(urlOfMap, WEB_MAP_DASHBOARDS_PATH) && StringUtils.endsWith(urlOfMap, JSON_SUFFIX)) {
                String iPortalAddress = urlOfMap.split(WEB_MAP_DASHBOARDS_PATH)[0];
                if (StringUtils.isNotBlank(iPortalAddress)) {
                    mapInfo.put("url", StringUtils.replace(urlOfMap, iPortalAddress, iPortalRootUrl));
                }
            }

        } else {
            // 服务器地址
            try {
                // Without a root URL, a loopback host is replaced by this machine's address so the
                // printing service can reach the map. This happens only when that address is IPv4.
                // Any failure, such as a malformed URL, is logged at debug and the url stays as
                // sent.
                URL url = new URL(urlOfMap);
                String host = url.getHost();
                if (Arrays.asList("localhost", "127.0.0.1").contains(host)) {
                    InetAddress netAddress = Tool.getLocalNetAddress();
                    final String ipAddress = netAddress.getHostAddress();
                    ActionOnCondition.of(InetAddressUtils.isIPv4Address(ipAddress)).ifTrue(() -> mapInfo.put("url", StringUtils.replace(urlOfMap, host, ipAddress)));
                }
            } catch (Exception e) {
                logger.debug(e.getMessage(), e);
            }
        }

        // The token is an empty string for anonymous or GUEST users. The map id comes from the
        // original URL, so the rewrite above does not change which map the token covers.
        mapInfo.put("token", generateToken(mapId));
        // getPrintingConfig has already removed trailing slashes, so appending /jobs.json yields a
        // single slash.
        httpRequest = new HttpPost(printingConfig.webPrintingUrl + "/jobs.json");
        httpRequest.setEntity(new StringEntity(requestBody.toJSONString(), "UTF-8"));
        return forwardRequest(httpRequest, printingConfig.webPrintingUrl + "/jobs", httpServletRequest.getRequestURL().toString());
    }

    /**
     * Fetches {webPrintingUrl}/jobs/{jobId}.json and replaces that job's service URL in the body
     * with the URL this request came in on.
     */
    @GET
    @Path("/jobs/{jobId}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getWebPrintJobInfo(@Context HttpServletRequest httpServletRequest, @PathParam("jobId") String jobId) {

        IportalWebPrintingConfig printingConfig = getPrintingConfig();
        HttpGet httpGet = new HttpGet(printingConfig.webPrintingUrl + "/jobs/" + jobId + ".json");
        return forwardRequest(httpGet, printingConfig.webPrintingUrl + "/jobs/" + jobId, httpServletRequest.getRequestURL().toString());
    }

    @GET
    @Path("/jobs/{jobId}/result")
    public Response getJobResult(@PathParam("jobId") String jobId, @Context HttpServletResponse httpServletResponse) {
        IportalWebPrintingConfig printingConfig = getPrintingConfig();
        HttpGet httpGet = new HttpGet(printingConfig.webPrintingUrl + "/jobs/" + jobId + "/result");
        HttpResponse httpResponse = null;
        HttpClient httpClient = UrlTool.getHttpClient(TIMEOUT);
        try {
            httpResponse = httpClient.execute(httpGet);
            httpServletResponse.setStatus(httpResponse.getStatusLine().getStatusCode());
            Header[] headers = httpResponse.getAllHeaders();
            if (headers != null) {
                // Names are compared case-sensitively by List.contains, so the same header in a
                // different case would still be copied.
                List<String> ignoreHeaders = Arrays.asList("Set-Cookie", "X-XSS-Protection", "Date", "Transfer-Encoding");
                for (Header header : headers) {
                    if (!ignoreHeaders.contains(header.getName())) {
                        String value = header.getValue();
                        httpServletResponse.setHeader(header.getName(), value);
                    }
                }
            }

            // Leaving this block closes the servlet output stream; the finally then releases the
            // printing service response.
            try (InputStream inputStream = httpResponse.getEntity().getContent();
                    ServletOutputStream outStream = httpServletResponse.getOutputStream()) {
                outStream.flush();
                IOUtils.copy(inputStream, outStream);
                outStream.flush();

            } catch (IOException e) {
                // Read or write failures during the copy are reported as 504 gateway timeout, the
                // same as connection failures.
                throw new HttpException(Status.SERVER_ERROR_GATEWAY_TIMEOUT, ResourceManager.getMessage(IPortalResource.WEBPRINTING_CONNECT_ERROR));
            } finally {
                HttpClientUtils.closeQuietly(httpResponse);

            }

        } catch (IOException e) {
            throw new HttpException(Status.SERVER_ERROR_GATEWAY_TIMEOUT, ResourceManager.getMessage(IPortalResource.WEBPRINTING_CONNECT_ERROR));

        } finally {
            // The client is closed on every path, including after the HttpException thrown above.
            HttpClientUtils.closeQuietly(httpClient);
        }
        return Response.ok().build();

    }

    /**
     * Passes the printing service's layout list back unchanged; the null replace arguments skip
     * the URL rewrite in forwardRequest.
     */
    @GET
    @Path("/layouts")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getLayouts() {
        IportalWebPrintingConfig printingConfig = getPrintingConfig();
        HttpGet httpRequest = new HttpGet(printingConfig.webPrintingUrl + "/layouts.json");
        return forwardRequest(httpRequest, null, null);
    }

    /**
     * Returns "" when there is no Shiro subject, no principal, a blank principal, or GUEST in any
     * case. Otherwise it builds claims of the form {resource_access: {pattern: {methods: [GET]}}},
     * one entry for each pattern from collectWebMapUrls. It signs them via JwtUtil, using the
     * system user's name as key and TOKEN_EXPIRATION as lifetime. When mapId is null,
     * resource_access is empty but a token is still issued.
     */
    private String generateToken(Integer mapId) {
        String userId = null;
        Subject subject = ThreadContext.getSubject();
        if (subject != null && subject.getPrincipal() != null) {
            userId = subject.getPrincipal().toString();
        }
        if (StringUtils.isBlank(userId) || StringUtils.equalsIgnoreCase("GUEST", userId)) {
            return "";
        }
        Map<String, Object> resourceAccess = Maps.newHashMap();
        List<String> webMapUrls = collectWebMapUrls(mapId);
        // Duplicate patterns collapse into a single map key.
        webMapUrls.forEach(url -> resourceAccess.put(url, buildAccessMethods()));
        Map<String, Object> customClaims = Maps.newHashMap();
        customClaims.put("resource_access", resourceAccess);
        String secretKey = Manager.getInstance().getSystemUser().name;
        return JwtUtil.generateJWT(secretKey, TOKEN_EXPIRATION, customClaims);
    }

    /**
     * Returns an empty list when mapId is null or the stored content is blank or fails validation.
     * Otherwise the map's own pattern is always included, and layer patterns are added only for
     * the matching map version.
     */
    private List<String> collectWebMapUrls(Integer mapId) {
        List<String> urls = new ArrayList<>();
        String mapContent = mapId == null ? null : webMapComponent.load(mapId);
        // Content that fails validation is never parsed, so bad stored JSON yields the empty list
        // instead of an exception from parseObject.
        if (StringUtils.isNotBlank(mapContent) && (JSONValidator.from(mapContent).setSupportMultiValue(true).validate())) {
            urls.add(String.format(".*/web/maps/%s/map", mapId.toString()));
            JSONObject rootObject = JSON.parseObject(mapContent);
            String version = rootObject.getString("version");
            // Only maps whose version matches WebMapConstant.WEB_MAP_2_VERSION_Pattern have their
            // base layer and layers scanned. Other versions grant access to the map alone.
            if (StringUtils.isNotBlank(version) && WebMapConstant.WEB_MAP_2_VERSION_Pattern.matcher(version).matches()) {
                Optional<JSONObject> baseLayerOptional = Optional.ofNullable(rootObject.getJSONObject("baseLayer"));
                baseLayerOptional.ifPresent(baseLayer -> {
                    // A base layer with visible set to false adds nothing; a missing visible flag
                    // counts as visible.
                    if (!isVisible(baseLayer)) {
                        return;
                    }
                    String urlValue = baseLayer.getString("url");
                    if (StringUtils.startsWith(urlValue, "${iportalProxyServiceRoot}")) {
                        String url = StringUtils.replace(urlValue, "${iportalProxyServiceRoot}", ".*") + ".*";
                        urls.add(url);
                        String encodeUrl = URL_FRAGMENT_ESCAPER.escape(url);
                        if (!StringUtils.equals(url, encodeUrl)) {
                            urls.add(encodeUrl);
                        }
                    }
                });
                return collectLayerUrls(Optional.ofNullable(rootObject.getJSONArray("layers")), urls);
            }
        }
        return urls;
    }

    /**
     * Adds to the list passed in and returns that same list. Vector-style layer types get a
     * pattern from getDataSourceUrl. Any other layer type contributes only when its url starts
     * with the proxy placeholder, handled the same way as the base layer.
     */
    private List<String> collectLayerUrls(Optional<JSONArray> layersOptional, List<String> urls) {
        layersOptional.ifPresent(layers -> {
            if (!layers.isEmpty()) {
                for (int i = 0; i < layers.size(); i++) {
                    JSONObject layer = layers.getJSONObject(i);
                    // Null entries and layers with visible set to false are skipped.
                    if (!isVisible(layer)) {
                    } else {
                        String layerType = layer.getString("layerType");
                        if (StringUtils.equalsAnyIgnoreCase(layerType, "VECTOR", "UNIQUE", "RANGE", "RANK_SYMBOL", "MARKER", "HEAT")) {
                            JSONObject dataSourceObject = null;
                            // A MARKER layer with a serverId is treated as portal data with that
                            // id, and its dataSource is ignored. Otherwise dataSource is used;
                            // when it is null, getDataSourceUrl returns "" and nothing is added.
                            if (StringUtils.equalsIgnoreCase(layerType, "MARKER") && StringUtils.isNotBlank(layer.getString("serverId"))) {
                                dataSourceObject = new JSONObject();
                                dataSourceObject.put("type", "PORTAL_DATA");
                                dataSourceObject.put("serverId", layer.getString("serverId"));
                            } else {
                                dataSourceObject = layer.getJSONObject("dataSource");
                            }
                            String dataUrl = getDataSourceUrl(dataSourceObject);
                            if (StringUtils.isNotBlank(dataUrl)) {
                                urls.add(dataUrl);
                            }
                        } else {
                            if (StringUtils.startsWith(layer.getString("url"), "${iportalProxyServiceRoot}")) {
                                String accessUrl = StringUtils.replace(layer.getString("url"), "${iportalProxyServiceRoot}", ".*") + ".*";
                                urls.add(accessUrl);
                                String encodeUrl = URL_FRAGMENT_ESCAPER.escape(accessUrl);
                                if (!StringUtils.equals(accessUrl, encodeUrl)) {
                                    urls.add(encodeUrl);
                                }
                            }
                        }
                    }
                }
            }
        });

        return urls;
    }

    /**
     * A null layer counts as hidden. A missing or null visible counts as visible, so only an
     * explicit false hides a layer.
     */
    private static boolean isVisible(JSONObject layer) {
        if (layer != null) {
            Boolean visible = layer.getBoolean("visible");
            return visible == null || visible;
        }
        return false;
    }

    // 根据数据源类型生成可访问的数据地址
    private static String getDataSourceUrl(JSONObject dataSource) {
        String dataUrl = "";
        if (dataSource != null && StringUtils.isNotBlank(dataSource.getString("type"))) {
            switch (StringUtils.upperCase(dataSource.getString("type"))) {
                case "PORTAL_DATA": {
                    String serverId = dataSource.getString("serverId");
                    dataUrl = String.format(".*/web/datas/%s/content", serverId);
                    break;
                }
                case "SAMPLE_DATA": {
                    String name = dataSource.getString("name");
                    dataUrl = String.format(".*/apps/dataviz/libs/sample-datas/%s", name);
                    break;
                }
                case "REST_DATA": {
                    String urlValue = dataSource.getString("url");
                    if (StringUtils.startsWith(urlValue, "${iportalProxyServiceRoot}")) {
                        String serviceUrl = StringUtils.replace(urlValue, "${iportalProxyServiceRoot}", ".*");
                        String[] names = StringUtils.split(dataSource.getString("dataSourceName"), ":");
                        String datasourceName = names[0];
                        String datasetName = names[1];
                        StringBuffer buffer = new StringBuffer(serviceUrl);
                        buffer.append("/datasources/").append(datasourceName).append("/datasets/").append(datasetName)
                                .append("/features");
                        dataUrl = buffer.toString();
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return dataUrl;
    }

    /**
     * A new map is built for each URL. The list from Arrays.asList is fixed-size.
     */
    private static Map<String, List<String>> buildAccessMethods() {
        Map<String, List<String>> methods = Maps.newHashMap();
        methods.put("methods", Arrays.asList("GET"));
        return methods;
    }

    /**
     * Reads the whole reply body as text, decoded with the charset ProxyTool takes from
     * Content-Type. A null encoding makes IOUtils.toString use the platform default charset. The
     * rewrite applies only when both strings are non-blank. Only the status code is copied from
     * the upstream reply, not its headers. IOException becomes 504, and the response and client
     * are closed on every path.
     */
    private static Response forwardRequest(HttpRequestBase httpRequest, String replaceFrom, String replaceTo) {
        HttpClient httpClient = UrlTool.getHttpClient(TIMEOUT);
        HttpResponse httpResponse = null;
        try {
            httpResponse = httpClient.execute(httpRequest);
            Header contentTypeHeader = httpResponse.getFirstHeader(HttpHeaders.CONTENT_TYPE);
            String encodingType = contentTypeHeader == null ? null : ProxyTool.getEncodingType(contentTypeHeader.getValue());
            String content = IOUtils.toString(httpResponse.getEntity().getContent(), encodingType);
            if (StringUtils.isNotBlank(replaceFrom) && StringUtils.isNotBlank(replaceTo)) {
                content = content.replace(replaceFrom, replaceTo);
            }
            return Response.status(httpResponse.getStatusLine().getStatusCode()).entity(content).build();
        } catch (IOException e) {
            throw new HttpException(Status.SERVER_ERROR_GATEWAY_TIMEOUT, ResourceManager.getMessage(IPortalResource.WEBPRINTING_CONNECT_ERROR));
        } finally {
            HttpClientUtils.closeQuietly(httpResponse);
            HttpClientUtils.closeQuietly(httpClient);
        }

    }

    private IportalWebPrintingConfig getPrintingConfig() {
        IportalWebPrintingConfig iportalWebPrintingConfig = settingManager.getIportalSetting().webPrintingConfig;

        if (iportalWebPrintingConfig == null || StringUtils.isBlank(iportalWebPrintingConfig.webPrintingUrl)) {
            throw new HttpException(Status.SERVER_ERROR_SERVICE_UNAVAILABLE, ResourceManager.getMessage(IPortalResource.WEBPRINTING_NOT_CONFIG));
        }
        iportalWebPrintingConfig.webPrintingUrl = iportalWebPrintingConfig.webPrintingUrl.replaceAll("/+$", "");
        return iportalWebPrintingConfig;
    }

}
