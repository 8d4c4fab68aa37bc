/*
 * Serves OGC WMS requests over HTTP. init loads the versioned XML encoders named in a resource
 * bundle, sorts their versions and sets up an on-disk image cache. Each call to service parses the
 * parameters with upper-cased names and sends bare, static or .ol3 URLs to a RestHandler. Other
 * requests resolve a map name, reuse or build the DefaultWMS and capabilities stored under that
 * name, then dispatch on REQUEST to GetMap, GetCapabilities, GetFeatureInfo, GetDTD or
 * GetLegendGraphic. Per-instance state lives in servlet-context attributes whose keys start with
 * this instance's random wmsID. An OGCException is encoded by the encoder for the negotiated
 * version; other failures become a fixed 1.1.1 exception document.
 */
package com.torrerio.services.wms;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;
import com.torrerio.services.Interface;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.InterfaceContextAware;
import com.torrerio.services.OGCException;
import com.torrerio.services.components.Image;
import com.torrerio.services.components.ImageException;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.BoundsWithCRS;
import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.WMSLayer;
import com.torrerio.services.components.spi.ogc.WMS;
import com.torrerio.services.components.spi.ogc.WMSCapabilities;
import com.torrerio.services.components.spi.ogc.WMSFeatureInfo;
import com.torrerio.services.components.spi.ogc.WMSMapParameter;
import com.torrerio.services.components.spi.ogc.WMSQueryParameter;
import com.torrerio.services.interfaces.Protocol;
import com.torrerio.services.ogc.SchemaTool;
import com.torrerio.services.ogc.ServiceDescription;
import com.torrerio.services.protocols.wfs.v_1_0_0.FeatureCollection;
import com.torrerio.services.resource.OGCResource;
import com.torrerio.services.rest.encoders.GeoJSONEncoder;
import com.torrerio.services.rest.repository.CacheException;
import com.torrerio.services.rest.repository.CacheManagerCreator;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.wfs.v_1_0_0.impl.DefaultWFSXMLEncoder;
import com.torrerio.services.wms.request.FeatureParameterParser;
import com.torrerio.services.wms.request.FeatureParameterParserFactory;
import com.torrerio.services.wms.request.MapParameterParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringUtils;
import org.ehcache.Cache;
import org.ehcache.CacheManager;
import org.ehcache.CachePersistenceException;
import org.ehcache.Status;
import org.ehcache.config.builders.CacheConfigurationBuilder;
import org.ehcache.config.builders.ExpiryPolicyBuilder;
import org.ehcache.config.builders.ResourcePoolsBuilder;
import org.ehcache.config.units.MemoryUnit;
import org.ehcache.impl.serialization.PlainJavaSerializer;
import org.restlet.data.MediaType;
import org.slf4j.cal10n.LocLogger;

/**
 * WMS 协议入口
 * <p>
 * 负责初始化协议实例基本配置
 * </p>
 *
 */

@Interface(componentTypes = {Map.class}, optional = false, multiple = false)
@Protocol(names = {"WMS"})
public class WMSServlet extends HttpServlet implements InterfaceContextAware {

    private static final long serialVersionUID = 1L;
    // Parameter key for the map name. getParameters upper-cases every incoming name, so a client's
    // map or Map lands here too, and service later overwrites it with the resolved name.
    private static final String REQUEST_MAP = "MAP";
    // REQUEST is lower-cased before it is compared, so these lists hold lower-case forms only; for
    // example GetFeatureInfo becomes getfeatureinfo and matches the second entry.
    private static final String[] FEATURE_REQUEST = {"featureinfo", "getfeatureinfo", "featureinfo_info"};
    private static final String[] CAPABILITY_REQUEST = {"capabilities", "getcapabilities"};
    private static final String[] MAP_REQUEST = {"getmap", "map"};
    private static final String[] DTD_REQUEST = {"getdtd"};
    private static final String[] LEGEND_GRAPHIC_REQUEST = {"getlegendgraphic"};
    // Upper-case key for the version; service copies WMTVER into it when VERSION is absent.
    private static final String REQUEST_PARAM_VERSION = "VERSION";
    private static final String FORMAT_XML = "text/xml";
    // Written into the parameter map by service rather than sent by clients; its mixed case cannot
    // collide with client parameters, whose names are all upper-cased.
    private static final String PARAM_PROVIDER_URL = "providerURL";
    private static final String INFO_INITIALIZE = "Initialize";
    // These two version strings choose DTD or XSD schema paths in setSchemaPath, the default
    // exception MIME type and the capabilities content type.
    private static final String VERSION111 = "1.1.1";
    private static final String VERSION130 = "1.3.0";
    // Upper-case name of a flag parameter; "1" or "true" in any case prefixes LAYERS, fills a
    // missing BGCOLOR, suffixes the provider URL and drops hidden sublayers from capabilities.
    private static final String FORSUPERMAP = "FORSUPERMAP";

    // cache Key
    private static final String CACHE_KEY = "WMS_STRETCH_CACHE";
    // response 的编码类型
    private static final String DEFAULT_CHARSET = "utf-8";
    // Content type for 1.1.1 capabilities when no matching FORMAT is given.
    private static final String CONTENT_TYPE = "application/vnd.ogc.wms_xml";
    // Default exception MIME type for every version except 1.3.0, including requests with no
    // version.
    private static final String SE_CONTENT_TYPE = "application/vnd.ogc.se_xml";
    private static final String WMS = "WMS";
    private static final String SERVICE = "SERVICE";

    // Code carried by every OGCException built through initError or for an encoder init failure.
    private static final String INITERROR_CODE = "InitError";

    // Message bundle shared by all instances; every client message and log text in this class is
    // looked up here by key.
    private static final ResourceManager resource = new ResourceManager("com.torrerio.services.OGC");
    private static final LocLogger locLogger = LogUtil.getLocLogger(WMSServlet.class, resource);

    /**
     * 存储不同WMS web服务的属性。
     *
     */
    private final String wmsID = "WMS_" + Tool.getRandom();

    /**
     * XML Schema 的本地缓存
     *
     */
    private final transient SchemaTool xsdCache = new SchemaTool("schemas");

    /**
     * 支持的WMSXMLEncoder 版本及其对应的encoder 实例
     *
     */


    private final transient java.util.Map<String, WMSXMLEncoder> wmsXMLEncoders = new HashMap<String, WMSXMLEncoder>();
    /**
     * webConatiner 解码uri的方式
     *
     */
    private String uriEncoding;
    /**
     * 支持的版本列表
     *
     */
    private List<Integer> supportedVersion;
    /**
     * WMSXMLEncoder 的初始化状态
     */
    private InitState encoderInitState;
    /**
     * WMSXMLEncoder 初始化失败时的提示信息
     */
    private String encoderInitMsg;
    // Maps a whole request-parameter HashMap to the rendered GetMap bytes; it stays null when no
    // cache manager could be created, and cacheEnabled then reports false.
    private transient Cache cache;
    private CacheManager cacheManager;

    /**
     * 初始化时要将WMS缺省背景色写到WMS中
     *
     */
    private String defaultMapForeColor;

    // Packs major.minor.patch as major*10000 + minor*100 + patch, e.g. "1.3.0" gives 10300 and
    // "1.1.1" gives 10101. The input needs three dot-separated integers, or split and parse throw.
    // The ordering only holds while minor and patch stay below 100, which the pattern in
    // negotiateVersion enforces.
    private static Integer getIntegerVersion(String version) {
        int versionValue = 0;
        String[] arr = version.split("\\.");
        versionValue = versionValue + Integer.valueOf(arr[0]) * 10000 + Integer.valueOf(arr[1]) * 100
                + Integer.valueOf(arr[2]);
        return versionValue;
    }

    // Order matters: encoders first, then supportedVersion, which reads the encoder map, then the
    // cache. If encoder creation fails the method records INIT_ERR and returns before
    // supportedVersion and the cache are set, so every later request fails in initialize.
    public void init() throws ServletException {
        // The component and interface names come from servlet-context attributes set outside this
        // class; initialize joins them into the default WMS title.
        this.setAttribute(AttNames.ATT_COMPONENT_NAME, getServletContext().getAttribute("componentName"));
        this.setAttribute(AttNames.ATT_INTERFACE_NAME, getServletContext().getAttribute("interfaceName"));
        // 取 web.xml 中配置的 uri 编码类型
        String encode = getInitParameter("webConatinerURIEncoding");
        if (encode != null) {
            this.uriEncoding = encode;
        } else {
            // With no web.xml setting, a system property decides and utf-8 is the final default.
            this.uriEncoding = System.getProperty("com.torrerio.services.webconatinerquerystringencoding", "utf-8");
        }
        // 初始化 WMSXMLEncoder
        try {
            initWMSXMLEncoder();
        } catch (InitException ex) {
            this.encoderInitState = InitState.INIT_ERR;
            this.encoderInitMsg = ex.getMessage();
            locLogger.error("", ex);
            return;
        }
        this.encoderInitState = InitState.SUCCESS;
        // <!--wms stryle的缓存配置信息 -->
        this.supportedVersion = getSortedSupportedVersion();
        this.cacheManager = null;
        try {
            // The current millis in the name gives managers created at different times distinct
            // names; their data lives under the JVM temp directory.
            cacheManager = CacheManagerCreator.create("dataImplCache_" + System.currentTimeMillis(),
                    System.getProperty("java.io.tmpdir"));
            // The manager must be started before getCache or createCache can be used.
            if (cacheManager.getStatus() == Status.UNINITIALIZED) {
                cacheManager.init();
            }
        } catch (CacheException e) {
            locLogger.warn(e.getMessage(), e);
        }
        // Without a manager the cache field stays null, cacheEnabled reports false and GetMap
        // renders every request.
        if (cacheManager == null) {
            return;
        }
        // An existing cache with this name and key/value types is reused and one is created only
        // when absent; entries never expire, with 10 entries kept on heap and the rest on disk.
        cache = cacheManager.getCache(CACHE_KEY, HashMap.class, byte[].class);
        if (cache == null) {
            cache = cacheManager.createCache(CACHE_KEY,
                    CacheConfigurationBuilder.newCacheConfigurationBuilder(HashMap.class, byte[].class,
                            ResourcePoolsBuilder.heap(10).disk(100000, MemoryUnit.MB))//磁盘大小100G
                            .withExpiry(ExpiryPolicyBuilder.noExpiration())
                            .withValueSerializer(new PlainJavaSerializer(this.getClass().getClassLoader())).build());
        }
    }

    /**
     * 接收接口上下文，用于取配置信息
     *
     */
    @Override
    public void setInterfaceContext(InterfaceContext interfaceContext) {
        // Stored as a prefixed context attribute; getInterfaceContext prefers it and cacheEnabled
        // requires it.
        this.setAttribute(AttNames.ATT_INTERFACE_CONTEXT, interfaceContext);
    }

    // Releases the cache manager; a persistence failure is only logged and the field is cleared
    // either way.
    public void destroy() {
        if (cacheManager != null) {
            try {
                CacheManagerCreator.destroyManager(cacheManager);
            } catch (CachePersistenceException e) {
                locLogger.warn(e.getMessage(), e);
            }
        }
        cacheManager = null;
    }

    // Runs on every non-REST request. It finds the map or image component, checks both init
    // states, resolves the map name, builds the WMSConfig and reuses or creates the DefaultWMS and
    // capabilities stored under that name, then refreshes defaultMapForeColor. It returns the
    // resolved name, which is null when the request named no map.
    private String initialize(String mapName, String url) throws OGCException, MapException, ImageException {
        // Both lookups fetch the same component list; either result may be null, but at least one
        // is needed.
        Map mapComponent = getMapComponent(url);
        Image imageComponent = getImageComponent(url);
        if (mapComponent == null && imageComponent == null) {
            throw initError(resource.getMessage("WMSServlet.initialize.getComponent.noMapComponent"));
        }
        InitState initState = getAttribute(AttNames.ATT_INIT_STATE, InitState.class);
        // An encoder failure from init is checked first and reported with its own message.
        if (InitState.INIT_ERR.equals(this.encoderInitState)) {
            throw new OGCException(false, this.encoderInitMsg, INITERROR_CODE, INFO_INITIALIZE);
        }
        // INIT_ERR was stored by an earlier initError; this class never resets it, so every later
        // request fails with the stored message.
        if (InitState.INIT_ERR.equals(initState)) {
            String initMessage = getAttribute(AttNames.ATT_INIT_MESSAGE, String.class);
            throw new OGCException(false, initMessage, INITERROR_CODE, INFO_INITIALIZE);
        }

        // 此处尚未初始化，将config设置到属性中，取mapName列表的时候要用到
        WMSConfig servletWmsConfig = getAttribute(AttNames.WMS_CONFIG, WMSConfig.class);
        // The context is not null here: getComponents above already threw when none could be
        // found.
        WMSConfig interfaceWmsConfig = getInterfaceContext(url).getConfig(WMSConfig.class);
        WMSConfig wmsConfig = null;
        if (servletWmsConfig != null) {
            wmsConfig = new WMSConfig(servletWmsConfig);
        } else if (interfaceWmsConfig != null) {
            wmsConfig = new WMSConfig(interfaceWmsConfig);
        } else {
            wmsConfig = new WMSConfig();
        }

        // 保存wmsConfig.version 到AttNames.DEFAULT_VERSION
        if (wmsConfig.version != null) {
            // Becomes the fallback for requests without VERSION in negotiateVersion and
            // outputCapabilities.
            this.setAttribute(AttNames.DEFAULT_VERSION, wmsConfig.version);
        }

        String resultMapName = null;
        // Only a non-blank name is checked against the component's names; without one the WMS,
        // capabilities and config are stored under a null name.
        if (StringUtils.isNotBlank(mapName)) {
            resultMapName = getMapName(mapName, wmsConfig, mapComponent, imageComponent);
        }
        // For example map "World" and interface "wms111" give the title "World_wms111"; with no
        // map the component name replaces "World".
        String wmsName = StringUtils.isBlank(resultMapName) ? getAttribute(AttNames.ATT_COMPONENT_NAME, String.class)
                : resultMapName;
        String title = wmsName + "_" + getAttribute(AttNames.ATT_INTERFACE_NAME, String.class);
        //如果没有配置 ServiceDescription，采用DefaultServiceDescription
        if (wmsConfig.serviceDescription == null) {
            // The default description always takes the computed title; a configured one takes it
            // only when its own title is null.
            wmsConfig.serviceDescription = getCapabilitiesServiceDescription();
            wmsConfig.serviceDescription.title = title;
        }

        // 如果没有指定WMS的title，使用计算出来的默认title
        if (wmsConfig.serviceDescription.title == null) {
            wmsConfig.serviceDescription.title = title;
        }

        // Servlet 上下文中是否已存在，如有，不再构造
        WMS wms = this.getWMSFromContext(resultMapName);
        WMSCapabilities capabilities = this.getWMSCapabilities(resultMapName);

        // Built once per map name and kept in the servlet context for later requests; the stored
        // capabilities are always generated for 1.1.1 and are used for parsing, format and
        // exception checks.
        if (wms == null || capabilities == null) {
            //如果指定了某些地图服务，根据interfaceConfig，生成属于该interface的wmsConfig
            wmsConfig.mapName = resultMapName;
            // The DefaultWMS receives its own WMSConfig built from wmsConfig, separate from the
            // instance stored below.
            WMSConfig wmsConfigCopy = new WMSConfig(wmsConfig);
            wms = new DefaultWMS(mapComponent, imageComponent, wmsConfigCopy);
            capabilities = wms.getCapabilities(VERSION111);
            this.setWMSToContext(resultMapName, wms);
            this.setWMSCapabilities(resultMapName, capabilities);
        }

        // Stored on every call, even when the WMS was reused, so outputMap reads the current
        // useStandardBGColor.
        this.setWMSConfig(resultMapName, wmsConfig);
        // Cleared first so that a map without a fill colour does not keep the colour of a map
        // initialized before it.
        this.defaultMapForeColor = null;

        if (StringUtils.isNotBlank(resultMapName)) {
            WMSParameter parameter;
            // The map component takes precedence when both components exist; image components
            // supply image-service parameters instead.
            if (mapComponent == null) {
                parameter = WMSParameter.getImageWMSParameter(
                        imageComponent.getDefaultImageServiceParameter(resultMapName));
            } else {
                parameter = WMSParameter.getMapWMSParameter(mapComponent.getDefaultMapParameter(resultMapName));
            }
            if (parameter.backgroundStyle != null) {
                Color fillColor = parameter.backgroundStyle.fillForeColor;
                if (fillColor != null) {
                    this.defaultMapForeColor = toHexEncoding(fillColor);
                }
            }
        }

        return resultMapName;
    }

    // Formats "0x" plus two lower-case hex digits each for alpha, red, green and blue; alpha 255,
    // red 255, green 204, blue 0 give "0xffffcc00". A channel above 255 would add a third digit.
    private String toHexEncoding(Color color) {
        StringBuffer buffer = new StringBuffer();
        String r = "", g = "", b = "", a = "";
        a = String.format("%02x", color.getAlpha());
        r = String.format("%02x", color.getRed());
        g = String.format("%02x", color.getGreen());
        b = String.format("%02x", color.getBlue());
        buffer.append("0x");
        buffer.append(a);
        buffer.append(r);
        buffer.append(g);
        buffer.append(b);
        return buffer.toString();
    }

    /**
     * 获取一个地图组件
     *
     * @return
     * @throws OGCException
     */
    private Map getMapComponent(String url) throws OGCException {
        // Fetches the component list again on each call; the first Map in list order is returned.
        List<Object> components = this.getComponents(url);
        return this.getComponent(components);
    }

    /**
     * 获得地图服务组件
     *
     * @return
     * @throws OGCException
     */
    private List<Object> getComponents(String url) throws OGCException {
        // 取组件
        Class<Object> clazz = Object.class;
        // Components are requested as Object so that map and image components come back in one
        // list.
        InterfaceContext interfaceContext = this.getInterfaceContext(url);
        if (interfaceContext != null) {
            List<Object> components = interfaceContext.getComponents(clazz);
            // An empty list counts as a failure like a missing context: initError marks the whole
            // instance as failed.
            if (components == null || components.isEmpty()) {
                String info = resource.getMessage("WMSServlet.initialize.getComponents.returnEmpty");
                throw initError(info);
            }
            return components;
        } else {
            String info = resource.getMessage("WMSServlet.initialize.getComponents.returnEmpty");
            throw initError(info);
        }
    }

    /**
     * 获取一个图片组件
     *
     * @return
     * @throws OGCException
     */
    private Image getImageComponent(String url) throws OGCException {
        List<Object> components = this.getComponents(url);
        return this.getImageComponent(components);
    }

    /**
     * @param url
     * @return
     * @throws OGCException
     */
    private InterfaceContext getInterfaceContext(String url) throws OGCException {
        // Prefers the context injected through setInterfaceContext; otherwise one is built from
        // the request URL by getContext, which returns null when no context class is configured.
        InterfaceContext interfaceContext = getAttribute(AttNames.ATT_INTERFACE_CONTEXT, InterfaceContext.class);
        // 如果没有 则采用地址查找
        if (interfaceContext == null) {
            try {
                interfaceContext = this.getContext(url);
            } catch (MalformedURLException e) {
                String message = Tool.getExceptionMsg(
                        resource.getMessage("WMSServlet.initialize.getContextByURL.failed", url), e);
                // A malformed URL also marks the instance as failed through initError.
                throw initError(message, e);
            }
        }
        return interfaceContext;
    }

    /**
     * 获取输入地图服务的名称
     *
     * @param mapNameInput
     * @param mapComponent
     * @param imageComponent
     * @return
     * @throws OGCException
     */
    private String getMapName(String mapNameInput, WMSConfig config, Map mapComponent, Image imageComponent)
            throws OGCException {
        // Names come from the map component when present, else from the image component's
        // collections; an empty list is an init error.
        List<String> mapNames;
        if (mapComponent == null) {
            mapNames = imageComponent.getCollectionNames();
        } else {
            mapNames = mapComponent.getMapNames();
        }
        if (mapNames == null || mapNames.isEmpty()) {
            throw initError(resource.getMessage("WMSServlet.getMapName.getMapNames.returnEmpty"));
        }
        String mapName;
        // The requested name must match a listed name exactly, case included. This failure is a
        // plain OGCException, not initError, so it rejects only the current request.
        if (mapNameInput != null) {
            String filted = mapNameInput;
            // 请求地图名在地图列表接口返回值列表中不存在时，抛出异常
            if (mapNames.contains(mapName = filted)) {
                mapName = filted;
            } else {
                String message = resource.getMessage("WMSServlet.getMapName.mapName.illegal", filted);
                throw new OGCException(false, message, "InitErr", INFO_INITIALIZE);
            }
        } else {
            mapName = getMapNameFromConfig(config, mapNames);
        }
        return mapName;
    }

    // Uses config.mapName when it is a listed name. An unknown name is logged, replaced by the
    // first listed name and saved back as the servlet-level WMS_CONFIG; with no configured name
    // the first name is used. mapNames must not be empty.
    private String getMapNameFromConfig(WMSConfig config, List<String> mapNames) {
        String mapName = null;
        if (config != null && config.mapName != null && config.mapName.trim().length() != 0) {
            if (mapNames.contains(config.mapName)) {
                mapName = config.mapName;
            } else {
                locLogger.warn(resource.getMessage("WMSServlet.getMapNameFromConfig.mapName.illegal", new String[]{
                        config.mapName, mapNames.get(0)}));
                mapName = mapNames.get(0);
                config.mapName = mapName;
                this.setAttribute(AttNames.WMS_CONFIG, config);
            }
        } else {
            mapName = mapNames.get(0);
        }
        return mapName;
    }

    // True only when an injected interface context exists, init created the cache and that
    // context's WMSConfig sets cacheEnabled; a context built from the URL never enables caching.
    private boolean cacheEnabled() {
        boolean cacheEnable = false;
        InterfaceContext interfaceContext = getAttribute(AttNames.ATT_INTERFACE_CONTEXT, InterfaceContext.class);
        if (interfaceContext != null && cache != null) {
            WMSConfig wmsConfig = interfaceContext.getConfig(WMSConfig.class);
            if (wmsConfig != null) {
                cacheEnable = wmsConfig.cacheEnabled;
            }
        }
        return cacheEnable;
    }

    /**
     * 根据 WMSConfig.properties 中的 xmlEncoders 值 将 WMSXMLEncoder 实例初始化。
     */
    private void initWMSXMLEncoder() throws InitException {
        // Reads the semicolon-separated class names under xmlEncoders in the WMSConfig bundle and
        // creates each through its no-argument constructor. An encoder reporting a version already
        // present replaces the earlier one. Classes that cannot be loaded or created are logged
        // and skipped; only an empty map aborts.
        ResourceBundle bundle = null;
        String encoders = null;
        String bundleName = "com.torrerio.services.wms.WMSConfig";
        try {
            bundle = ResourceBundle.getBundle(bundleName);
            encoders = bundle.getString("xmlEncoders");
        } catch (MissingResourceException ex) {
            // A bundle still null means getBundle failed; otherwise the bundle loaded but lacks
            // the xmlEncoders key.
            if (bundle == null) {
                throw new InitException(
                        resource.getMessage("WMSServlet.initWMSXMLEncoder.getBundle.failed", bundleName), ex);
            } else {
                throw new InitException(resource.getMessage("WMSServlet.initWMSXMLEncoder.getStringFromBundle.failed",
                        new String[]{bundleName, "xmlEncoders"}), ex);
            }
        }
        String[] encoderArr = encoders.split(";");
        for (String encoderName : encoderArr) {
            try {
                WMSXMLEncoder encoder = (WMSXMLEncoder) Class.forName(encoderName).newInstance();
                this.wmsXMLEncoders.put(encoder.getVersion(), encoder);
            } catch (ClassNotFoundException ex) {
                locLogger.warn(resource.getMessage("WMSServlet.initWMSXMLEncoder.newEncoderInstance.failed",
                        encoderName), ex);
            } catch (InstantiationException ex) {
                locLogger.warn(resource.getMessage("WMSServlet.initWMSXMLEncoder.newEncoderInstance.failed",
                        encoderName), ex);
            } catch (IllegalAccessException ex) {
                locLogger.warn(resource.getMessage("WMSServlet.initWMSXMLEncoder.newEncoderInstance.failed",
                        encoderName), ex);
            }
        }
        if (this.wmsXMLEncoders.isEmpty()) {
            throw new InitException(resource.getMessage("WMSServlet.initWMSXMLEncoder.createEncoders.allFailed"));
        }
    }

    // Records INIT_ERR and the message in the context before returning the exception, so
    // initialize rejects later requests with this message; callers must throw the result
    // themselves.
    private OGCException initError(String msg) {
        return initError(msg, null);
    }

    private OGCException initError(String msg, Exception e) {
        setAttribute(AttNames.ATT_INIT_STATE, InitState.INIT_ERR);
        setAttribute(AttNames.ATT_INIT_MESSAGE, msg);
        locLogger.error(msg);
        if (e == null) {
            return new OGCException(false, msg, INITERROR_CODE, INFO_INITIALIZE);
        } else {
            return new OGCException(false, msg, INITERROR_CODE, INFO_INITIALIZE, e);
        }
    }

    /**
     * 根据组件列表获得地图服务组件
     *
     * @param components 即输入的组件列表
     * @return
     */
    private Map getComponent(List<Object> components) {
        // Linear scan that stops at the first Map; null when the list has none.
        Map mapResult = null;
        int i = 0;
        while (i < components.size() && mapResult == null) {
            Object obj = components.get(i++);
            if (obj instanceof Map) {
                mapResult = (Map) obj;
            }
        }
        return mapResult;
    }

    /**
     * 根据组件列表获得图片服务组件
     *
     * @param components 即输入的组件列表
     * @return
     */
    private Image getImageComponent(List<Object> components) {
        // Same scan as getComponent, for the first Image.
        Image imageResult = null;
        int i = 0;
        while (i < components.size() && imageResult == null) {
            Object obj = components.get(i++);
            if (obj instanceof Image) {
                imageResult = (Image) obj;
            }
        }
        return imageResult;
    }

    /**
     * 根据输入的request取得相应的值，然后传给对应函数处理
     *
     * @param request
     * @param response
     */
    public void service(HttpServletRequest request, HttpServletResponse response) {
        // Entry for every request. It decodes the URL, collects the parameters and picks the
        // exception MIME type first, then either hands off to the REST handler or initializes and
        // dispatches on REQUEST. Handlers write success responses themselves; only error paths
        // fill outStr, which is written last with that MIME type.
        locLogger.debug("RemotePort:" + request.getRemotePort());
        String servletPath = request.getContextPath() + request.getServletPath();
        String url = "";
        try {
            // decode 下可以保证相同对象在 map 中被用为 key。
            url = URLDecoder.decode(request.getRequestURL().toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            url = request.getRequestURL().toString();
        }
        java.util.Map<String, String> request_parameters = getParameters(request);
        String outStr = null;

        //处理异常的格式，采用了Enconder进行异常的编码
        String exceptionMIME = getExceptionMIME(request_parameters.get(REQUEST_PARAM_VERSION),
                request_parameters.get("EXCEPTIONS"), request_parameters.get(REQUEST_MAP));
        try {

            // 替换，防止ReDos
            servletPath = com.torrerio.services.ogc.StringUtils.regParaValidate(servletPath);
            // 去掉资源地址中，站点地址和servlet 中间的动态url参数部分
            // 只有在request 不带任何参数时才作处理，防止取错mapName
            if ((!request_parameters.containsKey("REQUEST") && !request_parameters.containsKey("MAP")
                    && url.matches(".*" + servletPath + "(\\..*)*")) || url.matches(".*" + servletPath + "/static/.*")
                    || url.endsWith(".ol3")) {
                this.handleRestRequest(request, response);
                return;
            }
            // 请求GetCapabilities但请求字符串中未输入REQUEST和SERVICE的情况
            if (request_parameters.size() == 0) {
                request_parameters.put("REQUEST", "GetCapabilities");
                request_parameters.put(SERVICE, WMS);
            }

            // A path segment after the servlet path wins over a MAP parameter.
            String mapName = getMapNameFromRequestURI(url, servletPath, request_parameters);
            // 初始化。 因为初始化和mapName 的获取都在一个方法里，这里先不获取 service 的 mapNames，不做 mapName 的判读
            String curMapName = initialize(mapName, request.getRequestURL().toString());
            if (StringUtils.isEmpty(curMapName) && !request_parameters.containsKey(SERVICE)) {
                // url 中没有指定 mapName, request_parameters 中没有指定 SERVICE 时，使用默认值 WMS
                request_parameters.put(SERVICE, WMS);
            }

            // 将mapName 放到request_parameters 中，以后服务处理都不用考虑有没有指定 map 的问题
            request_parameters.put(REQUEST_MAP, curMapName);
            // WMSMapParameter reads the map under MAPNAME
            request_parameters.put("MAPNAME", curMapName);

            // providerUrl 指的是能够提供请求服务的server 地址
            String providerURL = Tool.getOgcRootURL();
            // With a configured root URL, the scheme and host part of the request URL is replaced
            // by it and the rest of the path kept, so root R and request path /a/b/WMS give
            // R/a/b/WMS.
            if (providerURL != null) {
                String[] subURLs = request.getRequestURL().toString().split("/");
                // 如果请求地址为 https://host.example:8090/iserver/services/WMSSevice01/WMS
                // subURLs 则是["https",  "", "host.example:8090",  "iserver", "services" , "WMSSevice01" , "WMS"]
                // subURLs 前三个元素是公用的
                for (int i = 3; i < subURLs.length; i++) {
                    providerURL = providerURL + "/" + subURLs[i];
                }
            } else {
                providerURL = request.getRequestURL().toString();
            }

            // With the flag set, "?forsupermap=1" is appended so schema and capability links carry
            // it.
            if ("1".equals(request_parameters.get(FORSUPERMAP))
                    || "true".equalsIgnoreCase(request_parameters.get(FORSUPERMAP))) {
                request_parameters.put(PARAM_PROVIDER_URL, providerURL + "?forsupermap=1");
                setSchemaPath(providerURL + "?forsupermap=1");
            } else {
                request_parameters.put(PARAM_PROVIDER_URL, providerURL);
                //设置WMS版本的相关信息
                setSchemaPath(providerURL);
            }
            //当有WMTVER而无VERSION的情况下，将WMTVER直接赋值于VERSION
            Set<String> originParas = request_parameters.keySet();
            // WMTVER is the older WMS name for the version parameter.
            if (originParas.contains("WMTVER")
                    && (!originParas.contains(REQUEST_PARAM_VERSION))) {
                request_parameters.put(REQUEST_PARAM_VERSION,
                        request_parameters.get("WMTVER"));
            }

            //处理不同类型的请求
            String owsRequest = StringUtils.lowerCase(request_parameters.get("REQUEST"));
            if (ArrayUtils.contains(MAP_REQUEST, owsRequest)) {
                outputMap(response, request_parameters);
            } else if (ArrayUtils.contains(CAPABILITY_REQUEST, owsRequest)) {
                outputCapabilities(response, request_parameters);
            } else if (ArrayUtils.contains(FEATURE_REQUEST, owsRequest)) {
                outputFeatureInfo(response, request_parameters);
            } else if (ArrayUtils.contains(DTD_REQUEST, owsRequest)) {
                outputDTD(response, request_parameters);
            } else if (ArrayUtils.contains(LEGEND_GRAPHIC_REQUEST, owsRequest)) {
                outputLegendGraphic(response, request_parameters);
            } else { // 其它非法请求
                OGCException ex2 = new OGCException(false,
                        resource.getMessage("WMSServlet.getRequest.requestParameter.illegal"));
                ex2.setCode("OperationNotSupported");
                ex2.setLocator("getCapabilies");
                throw ex2;
            }
        } catch (OGCException ex) {
            if (ex.isExecuteLog()) {
                locLogger.error(ex.getMessage(), ex.getCause());
            }
            // With working encoders the error is encoded by the encoder for the negotiated
            // version; otherwise a fixed document with the message alone is used.
            if (InitState.SUCCESS.equals(this.encoderInitState)) {
                WMSXMLEncoder encoder = getWMSXMLEncoder(request_parameters.get(REQUEST_PARAM_VERSION));
                outStr = encoder.encode(new OGCException[]{ex});
            } else {
                outStr = createExceptionDocument(ex.getMessage());
            }
        } catch (IOException ex) {
            // Non-OGC failures send only the exception class name to the client; the details go to
            // the log.
            outStr = createExceptionDocument(ex.getClass().getName());
            locLogger.error(resource.getMessage("WMSServlet.service.UnknownException"), ex);
        } catch (MapException ex) {
            outStr = createExceptionDocument(ex.getClass().getName());
            locLogger.error(resource.getMessage("WMSServlet.service.UnknownException"), ex);
        } catch (ImageException ex) {
            outStr = createExceptionDocument(ex.getClass().getName());
            locLogger.error(resource.getMessage("WMSServlet.service.UnknownException"), ex);
        }
        if (null != outStr) {
            outputString(response, outStr, DEFAULT_CHARSET, exceptionMIME);
        }
    }

    // Builds a WMSMapParameter for one layer and rule and writes the stored WMS's legend bytes
    // with FORMAT as content type. Any WMS failure is wrapped in an OGCException; failures while
    // writing are only logged at debug level.
    private void outputLegendGraphic(HttpServletResponse response, java.util.Map<String, String> parameters)
            throws OGCException {
        String version = parameters.get(REQUEST_PARAM_VERSION);
        String map = parameters.get(REQUEST_MAP);
        String format = parameters.get("FORMAT");
        String width = parameters.get("WIDTH");
        String height = parameters.get("HEIGHT");
        String layerName = parameters.get("LAYER");
        String rule = parameters.get("RULE");

        WMSMapParameter wmsMapParameter = new WMSMapParameter();
        wmsMapParameter.format = format;
        try {
            // A missing or non-numeric WIDTH or HEIGHT falls back to 16 pixels.
            wmsMapParameter.width = Integer.parseInt(width);
        } catch (NumberFormatException e) {
            wmsMapParameter.width = 16;
        }
        try {
            wmsMapParameter.height = Integer.parseInt(height);
        } catch (NumberFormatException e) {
            wmsMapParameter.height = 16;
        }
        wmsMapParameter.mapName = map;
        wmsMapParameter.layers = new String[]{layerName};
        wmsMapParameter.rule = rule;
        // Line breaks are removed before the value goes into the header.
        response.setContentType(RegExUtils.removeAll(format, "[\n\r]"));
        // Expects initialize to have stored the WMS under this map name.
        WMS wms = this.getWMSFromContext(map);
        byte[] image = null;
        try {
            image = wms.getLegendGraphic(version, wmsMapParameter);
        } catch (Exception e) {
            OGCException ex3 = new OGCException(resource.getMessage("WMSServlet.outputMap.FailedInGetLegendGraphic"), e);
            throw ex3;
        }
        // 此处会抛出 IllegalStateException
        try (ServletOutputStream out = response.getOutputStream()) {
            out.write(image);
            out.flush();
        } catch (Exception e) {
            locLogger.debug(e.getMessage(), e);
        }
    }

    // Takes the first path segment after the servlet path: servlet path /s/wms and URL
    // .../s/wms/World/x give World. A URL ending at the servlet path or one character past it,
    // e.g. .../s/wms/, falls back to the MAP parameter.
    private String getMapNameFromRequestURI(String url, String servletPath, java.util.Map<String, String> parameters) {
        String mapName;

        int index = url.indexOf(servletPath) + servletPath.length();
        if (index + 1 < url.length()) {
            mapName = url.substring(index + 1);

            if (mapName.indexOf('/') != -1) {
                mapName = mapName.substring(0, mapName.indexOf('/'));
            }
        } else {
            mapName = parameters.get(REQUEST_MAP);
        }
        return mapName;
    }

    /**
     * 相应使用rest请求的情况，进行请求处理
     *
     * @param request
     * @param response
     */
    private void handleRestRequest(HttpServletRequest request, HttpServletResponse response) throws OGCException {
        // Runs under the servlet instance lock, so REST requests are handled one at a time. The
        // RestHandler is created once and kept in the context; its map names and interface context
        // are refreshed on every call before it handles the request.
        synchronized (this) {
            String url = request.getRequestURL().toString();
            Map map = this.getMapComponent(url);
            Image image = this.getImageComponent(url);
            //此时说明没有获取到地图组件和图片组件
            if (map == null && image == null) {
                // Neither component was found: the method returns with nothing written.
                return;
            }
            RestHandler restHandler = this.getAttribute(AttNames.WMS_REQUEST_HANDLER, RestHandler.class);
            List<String> mapNames = null;
            if (map != null) {
                mapNames = map.getMapNames();
            } else {
                mapNames = image.getCollectionNames();
            }
            // 该属性只是第一次为空而之后不为空
            if (restHandler == null) {
                // The handler path drops everything from its first dot, e.g. /s/wms.json becomes
                // /s/wms.
                String path = request.getContextPath() + request.getServletPath();
                // 去掉路径中 '.' 及其之后的部分
                if (path.indexOf('.') != -1) {
                    int index = path.indexOf('.');
                    path = path.substring(0, index);
                }
                // mapNames 也作为构造方法中的参数传入
                restHandler = new RestHandler(getServletContext(), path, mapNames);
                this.setAttribute(AttNames.WMS_REQUEST_HANDLER, restHandler);
            }
            //设置mapNames
            restHandler.setMapNames(mapNames);
            // 重置 restContext 的 interfaceContext.
            InterfaceContext ic = getInterfaceContext(url);
            restHandler.getRestContext().setInterfaceContext(ic);
            restHandler.service(request, response);
        }
    }

    /**
     * 设置xml文档的 DTD 或 XSD 的在线访问路径。
     *
     * @param uri providerUrl
     */
    private void setSchemaPath(String uri) {
        // Points 1.1.1 encoders at DTD files and 1.3.0 encoders at XSD files, both served by
        // outputDTD through this servlet, joining with & or ? depending on whether uri already has
        // a query. For uri P this gives P?request=getdtd&file=wms,1.1.1,capabilities_1_1_1.dtd;
        // encoders of other versions are left unchanged.
        Iterator<String> it = this.wmsXMLEncoders.keySet().iterator();
        // dtdOrXsdPath 表示schema 在线文档的URI
        String dtdOrXsdPath = uri;
        // xmlEncoderCacheKey 表示 schema 文档的请求参数部分
        String xmlEncoderCacheKey;
        String dtdOrXsdPathLast;
        if (dtdOrXsdPath.contains("?")) {
            dtdOrXsdPathLast = dtdOrXsdPath + "&";
        } else {
            dtdOrXsdPathLast = dtdOrXsdPath + "?";
        }
        // The encoders are shared by all requests; callers that encode hold this same lock around
        // setSchemaPath and encode, so the paths they set are still in place when encoding.
        synchronized (wmsXMLEncoders) {
            while (it.hasNext()) {
                String version = it.next();
                WMSXMLEncoder xmlEncoder = this.wmsXMLEncoders.get(version);
                if (VERSION111.equals(xmlEncoder.getVersion())) {
                    xmlEncoderCacheKey = "request=getdtd&file=wms,1.1.1,capabilities_1_1_1.dtd";
                    xmlEncoder.setCapabilitiesDTDOrXSD(dtdOrXsdPathLast + xmlEncoderCacheKey);
                    xmlEncoderCacheKey = "request=getdtd&file=wms,1.1.1,exception_1_1_1.dtd";
                    xmlEncoder.setExceptionDTDOrXSD(dtdOrXsdPathLast + xmlEncoderCacheKey);
                } else if (VERSION130.equals(xmlEncoder.getVersion())) {
                    xmlEncoderCacheKey = "request=getdtd&file=wms,1.3.0,capabilities_1_3_0.xsd";
                    xmlEncoder.setCapabilitiesDTDOrXSD(dtdOrXsdPathLast + xmlEncoderCacheKey);
                    xmlEncoderCacheKey = "request=getdtd&file=wms,1.3.0,exceptions_1_3_0.xsd";
                    xmlEncoder.setExceptionDTDOrXSD(dtdOrXsdPathLast + xmlEncoderCacheKey);
                }
            }
        }
    }

    /**
     * 获取异常信息返回的数据的格式
     *
     * @param version
     * @param exceptions
     * @param mapName
     * @return
     */
    private String getExceptionMIME(String version, String exceptions, String mapName) {
        // 此处看是否支持该格式 => 支持则用指定的格式，不支持则用默认格式
        String exceptionMime = this.validateExceptions(exceptions, mapName);
        // EXCEPTIONS is used when it names one of the map's advertised exception types, in the
        // advertised spelling; otherwise 1.3.0 gets text/xml and every other version, including
        // none, the se_xml type. XML in any case is turned into text/xml.
        if (exceptionMime == null) {
            if (VERSION130.equals(version)) {
                exceptionMime = FORMAT_XML;
            } else {
                exceptionMime = SE_CONTENT_TYPE;
            }
        }
        // 当异常信息格式为XML时，使用 text/xml
        if ("XML".equalsIgnoreCase(exceptionMime)) {
            exceptionMime = FORMAT_XML;
        }
        return exceptionMime;
    }

    /**
     * 异常信息的format是否支持，不则返回null
     *
     * @param exceptions
     * @param mapName
     * @return
     */
    private String validateExceptions(String exceptions, String mapName) {
        // Case-insensitive match against the stored exceptionTypes; null when EXCEPTIONS is
        // absent, when no capabilities are stored for mapName yet, or when nothing matches.
        String mime = null;
        if (exceptions != null) {
            WMSCapabilities capabilities = this.getWMSCapabilities(mapName);
            if (capabilities == null) {
                return null;
            }
            for (int i = 0; i < capabilities.exceptionTypes.length && mime == null; i++) {
                mime = exceptions.equalsIgnoreCase(capabilities.exceptionTypes[i]) ? capabilities.exceptionTypes[i]
                        : null;
            }
        }
        return mime;
    }

    /**
     * 将一个 String 输出到 response。
     *
     * @param response
     * @param msg
     * @param charSet
     */
    private void outputString(HttpServletResponse response, String msg, String charSet, String formatParam) {
        // Charset and content type must be set before getWriter, because the writer's encoding is
        // fixed when it is obtained; line breaks are removed from the type before it goes into the
        // header.
        PrintWriter out = null;
        try {
            response.setCharacterEncoding(charSet);
            formatParam = RegExUtils.removeAll(formatParam, "[\n\r]");
            response.setContentType(formatParam);
            response.setHeader("Content-Type", formatParam);
            out = response.getWriter();
            out.print(msg);
        } catch (IOException ex) {
            locLogger.error(resource.getMessage("WMSServlet.outputString.IOException"), ex);
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * 将服务器的dtd文件返回
     *
     * @param response
     * @param parameters
     * @throws OGCException
     */
    private void outputDTD(HttpServletResponse response, java.util.Map<String, String> parameters)
            throws OGCException {
        // Serves the schema file named by FILE as text/plain, giving xsdCache the base URL its
        // references should use; nothing is written when it returns null.
        String file = parameters.get("FILE");
        String constructedDTD = null;
        // service always sets this entry before dispatching, so it is not null here.
        String constructURL = parameters.get(PARAM_PROVIDER_URL);
        if (constructURL.contains("?")) {
            constructedDTD = constructURL + "&request=getdtd&file=";
        } else {
            constructedDTD = constructURL + "?request=getdtd&file=";
        }

        String xsdResource = xsdCache.getSchemaContent(file, constructedDTD);
        if (xsdResource != null) {
            this.outputString(response, xsdResource, "utf-8", "text/plain");
        }
    }

    /**
     * 对输入的版本号进行处理，如果过高或者过低，使用默认版本号。如果合适，则使用该版本号。
     *
     * @param version
     * @return
     */
    private String negotiateVersion(String version) {

        // Maps a requested version to a supported one. Missing falls back to the stored
        // DEFAULT_VERSION; a malformed one gives the highest; an exact match is kept as given;
        // above the highest gives the highest; below the lowest gives the lowest; in between gives
        // the next lower. With [10101, 10300], "1.2.0" is 10200, the loop stops at i=1 and "1.1.1"
        // is returned.
        final Pattern pattern = Pattern.compile("^\\d+\\.\\d{1,2}\\.\\d{1,2}$");
        Integer defaultVersion = this.supportedVersion.get(this.supportedVersion.size() - 1);
        String requetVersion = version;
        //如果请求中未指定版本号，则采用全局的默认版本号对应的encoder
        if (requetVersion == null) {
            requetVersion = this.getAttribute(AttNames.DEFAULT_VERSION, String.class);
        }
        boolean isVersionNumberOk = true;
        // 检查请求版本号是否正式的版本格式
        if (requetVersion != null && pattern.matcher(requetVersion).find()) {
            isVersionNumberOk = true;
        } else {
            isVersionNumberOk = false;
        }
        if (!isVersionNumberOk) { //版本号非正式
            return getStringVersion(defaultVersion);
        }
        Integer requestVersionValue = getIntegerVersion(requetVersion);
        Integer requestVersion = getIntegerVersion(requetVersion);
        if (this.supportedVersion.contains(requestVersionValue)) {//发布版本中的版本使用
            return requetVersion;
        } else if (requestVersion > defaultVersion) {// 大于默认版本号
            requetVersion = getStringVersion(defaultVersion);
        } else if (requestVersion < this.supportedVersion.get(0)) {// 小于最小已发布版本
            return getStringVersion(this.supportedVersion.get(0));
        } else {// 比较已发布的版本列表
            int i = 0;
            for (; i < this.supportedVersion.size(); i++) {
                if (this.supportedVersion.get(i) >= requestVersion) {
                    break;
                }
            }
            return getStringVersion(this.supportedVersion.get(i - 1));
        }
        return requetVersion;
    }

    /**
     * 根据intger型的版本号，返回string型的版本号
     *
     * @param intVersion
     * @return
     */
    private String getStringVersion(int intVersion) {
        // Inverse of getIntegerVersion: 10300 gives "1.3.0" and 10101 gives "1.1.1".
        StringBuilder sb = new StringBuilder();
        sb.append(intVersion / 10000);
        sb.append('.').append(intVersion / 100 % 100);
        sb.append('.').append(intVersion % 100);
        return sb.toString();
    }

    /**
     * 处理 GetMap 请求，返回相应的地图给response
     *
     * @param response
     * @param parameters
     * @throws IOException
     * @throws OGCException
     */
    private void outputMap(HttpServletResponse response, java.util.Map<String, String> parameters)
            throws OGCException, IOException {
        // Parses the GetMap parameters with the version's parser, serves cached bytes when caching
        // is on, otherwise renders through the stored WMS and caches the result; the content type
        // is image/ plus the parsed format.
        String version = parameters.get(REQUEST_PARAM_VERSION);
        String mapName = parameters.get(REQUEST_MAP);
        // 获取该服务的 Capabilities 信息
        WMSCapabilities capabilities = this.getWMSCapabilities(mapName);
        WMSConfig wmsConfig = this.getWMSConfig(mapName);
        // White is the default unless the map defines a fill colour and its config does not ask
        // for the standard background.
        String defaultColor = "0xFFFFFF";
        if (StringUtils.isNoneBlank(defaultMapForeColor) && !wmsConfig.useStandardBGColor) {
            defaultColor = this.defaultMapForeColor;
        }
        WMSMapParameter wmsMapParameter;
        try {
            // 根据 版本号 获取 请求参数的语法分析和语义校验的parser，
            // 将request 中的地图请求参数，解析为 WMSMapParameter 对象
            wmsMapParameter = MapParameterParserFactory.createParser(version, capabilities, defaultColor,
                    resource).parse(parameters);

        } catch (OGCException e) {// 如果XML 格式，要设置 locator
            e.setLocator("getMap");
            throw e;
        }
        // Set before rendering; if rendering fails, service's error output replaces this type
        // through outputString.
        response.setContentType("image/" + wmsMapParameter.format);
        byte[] image = null;
        if (cacheEnabled()) {
            // The key is the whole parameter map with upper-cased names, including the internal
            // providerURL and map entries, so requests differing in any parameter or value are
            // cached separately.
            image = (byte[]) cache.get(parameters);
        }
        if (image == null) {
            WMS wms = this.getWMSFromContext(mapName);
            try {
                image = wms.getMap(version, wmsMapParameter);
                if (cacheEnabled()) {
                    cache.put(parameters, image);
                }
            } catch (OGCException e) {// 如果XML 格式，要设置 locator
                e.setLocator("getMap");
                throw e;
            } catch (Exception e) {
                OGCException ex3 = new OGCException(resource.getMessage("WMSServlet.outputMap.FailedInGetMap"), e);
                throw ex3;
            }
        }
        ServletOutputStream out = null;
        try {
            // 此处会抛出 IllegalStateException
            out = response.getOutputStream();
            out.write(image);
            out.flush();
        } catch (Exception e) {
            locLogger.debug(e.getMessage(), e);
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * 处理GetFeatureInfo请求
     *
     * @param response
     * @param parameters
     * @throws IOException
     * @throws OGCException
     */
    private void outputFeatureInfo(HttpServletResponse response, java.util.Map<String, String> parameters)
            throws IOException, OGCException {
        // Three output paths by INFO_FORMAT: text/xml with a DefaultWMS gives a WFS 1.0.0 feature
        // collection, application/geojson gives GeoJSON with field aliases, and any other value
        // goes to the version's XML encoder. When BBOX is absent the query takes layer bounds for
        // the requested CRS first.
        WMSQueryParameter wmsQueryParameter = null;
        String version = parameters.get(REQUEST_PARAM_VERSION);
        FeatureParameterParser newFeatureParameterParser = FeatureParameterParserFactory.newFeatureParameterParser(
                version, this.getWMSCapabilities(parameters.get(REQUEST_MAP)));
        WMSXMLEncoder encoder = this.getWMSXMLEncoder(version);
        // A parse failure propagates as OGCException before any WMS call.
        wmsQueryParameter = newFeatureParameterParser.parse(parameters);
        WMS wms = this.getWMSFromContext(parameters.get(REQUEST_MAP));
        // GetFeatureInfo如果没有指定BBOX值，给定默认值
        initBBox(parameters, wmsQueryParameter, wms);
        String send = null;
        if (FORMAT_XML.equalsIgnoreCase(wmsQueryParameter.infoFormat) && wms instanceof DefaultWMS) {
            FeatureCollection featureCollection = ((DefaultWMS) wms).getFeatureCollection(version, wmsQueryParameter);
            try {
                DefaultWFSXMLEncoder xmlEncoder = new DefaultWFSXMLEncoder();
                send = xmlEncoder.encode(featureCollection);
            } catch (IOException ex) {
                locLogger.error(Tool.getExceptionMsg(resource.getMessage(OGCResource.IOEXCEPTION.name()), ex), ex.getCause());
                throw ex;
            }
        } else if ("application/geojson".equalsIgnoreCase(wmsQueryParameter.infoFormat)) {
            try {
                // 直接获取要素信息，编码为 GeoJSON 后添加字段别名
                final java.util.Map feature = wms.getFeatureInfoMap(version, wmsQueryParameter);
                GeoJSONEncoder encoder2 = new GeoJSONEncoder();
                String resJsonStr = encoder2.toRepresentation(new MediaType("application/geojson"), feature).getText();
                // The map's values are read as QueryResults; a value of another type fails inside
                // addPropertiesAliases and is wrapped as a feature-query failure below.
                send = addPropertiesAliases(resJsonStr, new ArrayList<>(feature.values()));
            } catch (Exception e) {
                OGCException ex2 = new OGCException(resource.getMessage("WMSServlet.outputFeatureInfo.FailedInGetFeature"), e);
                throw ex2;
            }
        } else {
            WMSFeatureInfo[] featureInfos = null;
            try {
                featureInfos = wms.getFeatureInfo(version, wmsQueryParameter);
            } catch (OGCException e) {// 如果XML 格式，要设置 locator
                e.setLocator("getFeatureInfo");
                throw e;
            } catch (Exception e) {
                OGCException ex2 = new OGCException(resource.getMessage("WMSServlet.outputFeatureInfo.FailedInGetFeature"), e);
                throw ex2;
            }
            // The lock is held across schema path, provider URL and encode so another request
            // cannot change them in between.
            synchronized (wmsXMLEncoders) {
                setSchemaPath(parameters.get(PARAM_PROVIDER_URL));
                encoder.setProviderUrl(parameters.get(PARAM_PROVIDER_URL));
                send = encoder.encode(featureInfos, wmsQueryParameter.infoFormat);
            }
        }

        // 将FeatureInfo 信息输出给客户端
        outputString(response, send, DEFAULT_CHARSET, wmsQueryParameter.infoFormat);

    }

    // Acts only when BBOX is absent. It reads the first layer of the capabilities for this version
    // and takes its bounds whose CRS equals SRS for 1.1.1 or CRS for 1.3.0; for other versions, or
    // with no match, the parsed bounds stay.
    private void initBBox(java.util.Map<String, String> parameters, WMSQueryParameter queryParameter, WMS wms)
            throws OGCException {
        // 有BBOX属性,不需要处理
        if (parameters.containsKey("BBOX")) {
            return;
        }
        String version = parameters.get(REQUEST_PARAM_VERSION);
        WMSLayer layer = wms.getCapabilities(version).layers.get(0);
        for (BoundsWithCRS bwc : layer.boundsWithCRSs) {
            if (StringUtils.equals(version, VERSION111) &&
                    StringUtils.equals(parameters.get("SRS"), bwc.crs)) {
                queryParameter.bounds = new Rectangle2D(bwc.leftBottom, bwc.rightTop);
                return;
            } else if (StringUtils.equals(version, VERSION130) &&
                    StringUtils.equals(parameters.get("CRS"), bwc.crs)) {
                queryParameter.bounds = new Rectangle2D(bwc.leftBottom, bwc.rightTop);
                return;
            }
        }
    }

    /**
     * 将字段别名（propertiesAliases）加入到指定的 JSON 字符串中
     *
     * @param json        含要素信息的 JSON 串
     * @param queryResult 这一要素相应的查询结果
     * @return 生成的 JSON 串
     */
    private String addPropertiesAliases(String json, List<QueryResult> queryResult) {
        // Inserts a propertiesAliases object mapping field names to captions just before the
        // "type":"FeatureCollection" member, using only the first recordset of the first result
        // that has one. Fields [NAME] with captions [Name] turn {"type":"FeatureCollection",...}
        // into {"propertiesAliases":{"NAME":"Name"},"type":"FeatureCollection",...}; without that
        // exact member text, substring throws.
        if (json == null || queryResult == null || queryResult.size() == 0) {
            return json;
        }
        for (QueryResult result : queryResult) {
            if (result.recordsets.length <= 0) {
                continue;
            }
            String[] fields = result.recordsets[0].fields;
            String[] fieldCaptions = result.recordsets[0].fieldCaptions;
            // Mismatched lengths throw IllegalArgumentException, which the GeoJSON branch wraps
            // into an OGCException.
            if (fields.length != fieldCaptions.length) {
                throw new IllegalArgumentException();
            }
            // A first recordset with no fields ends the search with no aliases added.
            if (fields.length == 0) {
                return json;
            }
            // A linked map keeps the field order in the JSON; a repeated field name keeps its last
            // caption.
            java.util.Map<String, String> fieldMap = Maps.newLinkedHashMap();
            for (int i = 0; i < fields.length; i++) {
                fieldMap.put(fields[i], fieldCaptions[i]);
            }
            String propertiesAliases = JSON.toJSONString(fieldMap);
            int typeIndex = json.indexOf("\"type\":\"FeatureCollection\"");
            json = json.substring(0, typeIndex) + "\"propertiesAliases\":" + propertiesAliases + "," + json.substring(typeIndex);
            break;
        }
        return json;
    }

    /**
     * 处理 getcapabilities 请求
     *
     * @param response
     * @param parameters
     * @throws OGCException
     * @throws IOException
     */
    private void outputCapabilities(HttpServletResponse response, java.util.Map<String, String> parameters)
            throws OGCException, IOException {
        // Requires SERVICE=WMS in any case. It encodes the capabilities for the requested or
        // default version with the provider URL extended by the map name, then chooses the content
        // type from FORMAT and the version.
        String serviceType = parameters.get(SERVICE);
        String version = parameters.get(REQUEST_PARAM_VERSION);
        boolean usingDefaultVersion = false;
        if (version == null) {
            version = this.getAttribute(AttNames.DEFAULT_VERSION, String.class);
            usingDefaultVersion = true;
        }
        // The encoder is chosen by negotiation, while getCapabilities below receives the version
        // as given.
        WMSXMLEncoder encoder = this.getWMSXMLEncoder(version);
        String send = null;
        if (serviceType == null || !serviceType.equalsIgnoreCase(WMS)) {
            throw new OGCException(false, resource.getMessage("WMSServlet.outputCapabilities.serviceParameter.illegal"));
        }
        WMS wms = this.getWMSFromContext(parameters.get(REQUEST_MAP));
        WMSCapabilities capabilities = null;
        try {
            capabilities = wms.getCapabilities(version);
        } catch (OGCException e) {// 如果XML 格式，要设置 locator
            e.setLocator("getCapabilities");
            throw e;
        } catch (Exception e) {
            OGCException ex2 = new OGCException(
                    resource.getMessage("WMSServlet.outputCapabilities.FailedInGetCapabilities"), e);
            throw ex2;
        }
        String providerURL = parameters.get(PARAM_PROVIDER_URL);
        synchronized (wmsXMLEncoders) {
            setSchemaPath(providerURL);
            if (StringUtils.isEmpty(parameters.get(REQUEST_MAP))) {
                encoder.setProviderUrl(providerURL);
            } else {
                // The map name is URL-encoded and followed by a trailing &, so "My Map" gives
                // P?MAP=My+Map& for provider URL P.
                String mapNameEncode = URLEncoder.encode(parameters.get(REQUEST_MAP), "utf-8");
                if (providerURL.contains("?")) {
                    encoder.setProviderUrl(providerURL + "&" + REQUEST_MAP + "=" + mapNameEncode + '&');
                } else {
                    encoder.setProviderUrl(providerURL + "?" + REQUEST_MAP + "=" + mapNameEncode + '&');
                }
            }
            String forsupermap = parameters.get(FORSUPERMAP);
            if ("1".equals(forsupermap) || "true".equalsIgnoreCase(forsupermap)) {
                // With the flag set, hidden sublayers are removed from the returned capabilities
                // object in place before it is encoded.
                List wmsLayers = capabilities.layers;
                if (CollectionUtils.isNotEmpty(wmsLayers)) {
                    for (WMSLayer wmsLayer : (List<WMSLayer>) wmsLayers) {
                        removeInvisibleLayer(wmsLayer);
                    }
                }
            }

            send = encoder.encode(capabilities);
        }
        // FORMAT is kept only if it matches one of the stored capabilities' featureInfoFormats;
        // otherwise 1.1.1 gets the wms_xml type and other versions text/xml. Without FORMAT the
        // wms_xml type is used only when VERSION=1.1.1 was sent explicitly.
        String format = parameters.get("FORMAT");
        WMSCapabilities wmsCapabilities = this.getWMSCapabilities(parameters.get(REQUEST_MAP));
        if (format != null) {
            boolean match = false;
            int i = 0;
            while (i < wmsCapabilities.featureInfoFormats.length && match == false) {
                match = wmsCapabilities.featureInfoFormats[i].equalsIgnoreCase(format) ? true : false;
                i++;
            }
            if (!match) {
                if (VERSION111.equals(version)) {
                    format = CONTENT_TYPE;
                } else {
                    format = FORMAT_XML;
                }
            }
        } else if (!usingDefaultVersion && VERSION111.equals(version)) {
            format = CONTENT_TYPE;
        } else {
            format = FORMAT_XML;
        }
        this.outputString(response, send, DEFAULT_CHARSET, format);

    }

    // Walks sublayers from last to first so removing index j-1 does not shift entries still to be
    // visited; visible sublayers are searched recursively and hidden ones dropped with their whole
    // subtree. The layer passed in is never removed itself.
    private void removeInvisibleLayer(Layer layer) {
        LayerCollection subLayers = layer.subLayers;
        for (int j = subLayers.size(); j > 0; j--) {
            int index = j - 1;
            Layer subLayer = subLayers.get(index);
            if (subLayer.visible) {
                removeInvisibleLayer(subLayer);
            } else {
                subLayers.remove(index);
            }
        }
    }

    // The negotiated string must equal an encoder's getVersion text exactly, otherwise null is
    // returned.
    private WMSXMLEncoder getWMSXMLEncoder(String version) {
        String requetVersion = this.negotiateVersion(version);
        return wmsXMLEncoders.get(requetVersion);
    }

    /**
     * 获取请求的属性值
     *
     * @param request
     * @return
     */
    protected java.util.Map<String, String> getParameters(HttpServletRequest request) {

        // Every parameter name is upper-cased, so all later lookups use upper-case keys.
        // getParameter yields the first value of a repeated name, and names differing only in case
        // keep whichever is iterated last.
        java.util.Map<String, String> parameters = new HashMap<String, String>();
        Iterator<?> keys = request.getParameterMap().keySet().iterator();
        String str;
        String value;
        StringBuilder parameterTxt = new StringBuilder();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            value = request.getParameter(key);
            try {
                // 按 web 容器的 uri 编码重新解码为 utf-8
                str = "utf-8".equalsIgnoreCase(uriEncoding) ? value : new String(value.getBytes(uriEncoding), "utf-8");
            } catch (UnsupportedEncodingException e) {
                LogUtil.logException(locLogger, e);
                str = value;
            }
            // 获取所有请求参数，忽略参数的大小写
            parameters.put(key.toUpperCase(), str);
            parameterTxt.append(key).append('=').append(str).append('&');
        }
        // 获取 sld 属性的值，替换为 sld_body 属性
        if (parameters.containsKey("SLD")) {
            String sldBody = getSLDBodyFromURL(parameters.get("SLD"));
            parameters.put("SLD_BODY", sldBody);
            parameters.remove("SLD");
        }
        // 记录请求参数，方面检查
        if (parameterTxt.length() > 1) {
            parameterTxt.deleteCharAt(parameterTxt.length() - 1);
            locLogger.debug(parameterTxt.toString());
        }
        // forsupermap 参数的相关处理
        String forsupermap = parameters.get(FORSUPERMAP);
        // LAYERS gets "0," in front, so roads becomes 0,roads and a missing LAYERS becomes 0,null;
        // BGCOLOR gets a fixed value only when the client sent none.
        if ("1".equals(forsupermap) || "true".equalsIgnoreCase(forsupermap)) {
            // 在 LAYERS 的值前加上 "0,"
            String layers = parameters.get("LAYERS");
            parameters.put("LAYERS", "0," + layers);
            if (!parameters.containsKey("BGCOLOR")) {
                parameters.put("BGCOLOR", "0xGGGGGG");
            }

        }
        return parameters;
    }

    /**
     * 根据 URLConnection, 获取 SLDBody 。只有连接上了该 sld, 才会返回相应的 SLD_BODY。
     * 若没连接上，或 sld 上的参数校验不通过，返回 null 。
     *
     * @param sldURL 形如 "http://sld.example:8090/iserver/services/TestSE/SE?format=xml&layer=roads&color=FFCC00&width=1" 。
     * @return
     */
    private String getSLDBodyFromURL(String sldURL) {
        InputStream is = null;
        // 获取sld文件内容，并返回
        try {
            String protocol = new URL(sldURL).getProtocol();
            String onlineAddress = null;
            if ("http".equals(protocol)) {
                onlineAddress = "http" + RegExUtils.removeFirst(sldURL, protocol);
            } else if ("https".equals(protocol)) {
                onlineAddress = "https" + RegExUtils.removeFirst(sldURL, protocol);
            } else {
                throw new IllegalArgumentException("sld url is not valid, url only can start with 'http' or 'https'");
            }
            is = new URL(onlineAddress).openStream();
            return IOUtils.toString(is, "utf-8");
        } catch (MalformedURLException e) {
            locLogger.debug(e.getMessage(), e);
        } catch (IOException e) {
            locLogger.debug(e.getMessage(), e);
        } finally {
            IOUtils.closeQuietly(is);
        }
        return null;
    }

    /**
     * 根据服务执行出错时的异常信息，生成 DTD 文档，并返回给客户端。
     * 生成的DTD标准采用版本1.1.1
     *
     * @param exceptMsg 异常消息, 为 execute 产生的异常信息
     * @return DTD 文档。
     */
    private String createExceptionDocument(String exceptMsg) {
        // Builds a 1.1.1 ServiceExceptionReport with an inline DTD and a single ServiceException
        // holding exceptMsg; service uses it when the encoders failed to load and for non-OGC
        // failures, where only a class name is passed.
        StringBuilder strBuilder = new StringBuilder("<?xml version='1.0' encoding='");
        strBuilder.append(DEFAULT_CHARSET).append("'?>");
        strBuilder.append("<!DOCTYPE ServiceExceptionReport [");
        strBuilder.append("<!ELEMENT ServiceExceptionReport (ServiceException*)>");
        strBuilder.append("<!ATTLIST ServiceExceptionReport version CDATA #FIXED \"");
        strBuilder.append(VERSION111).append("\">");
        strBuilder.append("<!ELEMENT ServiceException (#PCDATA)>");
        strBuilder.append("<!ATTLIST ServiceException code CDATA #IMPLIED>");
        strBuilder.append("]>");
        strBuilder.append("<ServiceExceptionReport version=\"").append(VERSION111);
        strBuilder.append("\" xmlns=\"http://www.opengis.net/ogc\"");
        strBuilder.append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
        strBuilder.append("<ServiceException>");
        strBuilder.append(exceptMsg);
        strBuilder.append("</ServiceException></ServiceExceptionReport>");
        return strBuilder.toString();
    }

    /**
     * 获取 InterfaceContext
     *
     * @param url 当前地址信息
     * @return 返回地图上下文对象
     */
    private InterfaceContext getContext(String url) throws MalformedURLException {
        // Builds an InterfaceContext by reflection from the interfaceContextClass init parameter,
        // calling its (String, URL) constructor with the real config path and the request URL. A
        // missing parameter, unknown class or failing constructor returns null after logging; only
        // a malformed URL throws.
        InterfaceContext context = null;
        String classNameContext = getInitParameter("interfaceContextClass");
        String configPath = getInitParameter("configPath");
        if (configPath != null) {
            configPath = Tool.getRealPathFromServletContext(getServletContext(), configPath);
        }
        URL providerURL = new URL(url);
        Class classCTG = null;
        if (classNameContext != null) {
            try {
                classCTG = Class.forName(classNameContext);
            } catch (ClassNotFoundException ex) {
                String msg = resource.getMessage("WMSServlet.getContext.classNotFound", classNameContext);
                locLogger.warn(msg, ex);
            }
            if (classCTG != null) {
                try {
                    Constructor<InterfaceContext> con = classCTG.getConstructor(String.class, URL.class);
                    context = con.newInstance(configPath, providerURL);
                } catch (RuntimeException ex) {
                    locLogger.warn(ex.getMessage(), ex);
                } catch (Exception ex) {
                    locLogger.warn(ex.getMessage(), ex);
                }
            }

        }
        return context;
    }

    /**
     * 读取所有支持的版本，并将版本号用整数的形式由低到高存储下来
     *
     * @return
     */
    private List<Integer> getSortedSupportedVersion() {
        // Converts the encoder versions to integers and sorts them ascending by swapping within
        // the list; {"1.3.0","1.1.1"} gives [10101, 10300]. Every encoder version must parse as
        // three numbers.
        List<String> versions = new ArrayList<String>();
        for (String version : this.wmsXMLEncoders.keySet()) {
            versions.add(version);
        }
        List<Integer> rtn = new ArrayList<Integer>();
        for (String v : versions) {
            rtn.add(getIntegerVersion(v));
        }
        int min = 0;
        // 从小到大排序
        for (int i = 0; i < rtn.size() - 1; i++) {
            min = i;
            for (int j = i + 1; j < rtn.size(); j++) {
                if (rtn.get(min) > rtn.get(j)) {
                    Integer x = rtn.get(min);
                    rtn.set(min, rtn.get(j));
                    rtn.set(j, x);
                }
            }
        }
        return rtn;
    }

    /**
     * 设置存储 Capabilities 信息
     *
     * @param name
     * @param capabilities
     */
    private void setWMSCapabilities(String name, WMSCapabilities capabilities) {
        // Key is wmsID + "ATT_CAPABILITIES" + name, the same one getWMSCapabilities reads.
        this.getServletContext().setAttribute(this.wmsID + AttNames.ATT_CAPABILITIES.toString() + name,
                capabilities);
    }

    /**
     * 设置存储的属性
     *
     * @param name
     */
    private void setAttribute(AttNames name, Object capabilities) {
        // All instance attributes pass through here with the wmsID prefix; under the servlet API a
        // null value removes the attribute.
        this.getServletContext().setAttribute(this.wmsID + name.toString(), capabilities);
    }

    /**
     * 设置地图服务
     *
     * @param name
     * @param wms
     */
    private void setWMSToContext(String name, WMS wms) {
        // Key is wmsID + "ATT_WMS" + name, matching getWMSFromContext.
        String attName = wmsID + AttNames.ATT_WMS.toString() + name;
        this.getServletContext().setAttribute(attName, wms);
    }

    /**
     * 获取存储的属性
     *
     * @param name
     * @return
     */
    private <T> T getAttribute(AttNames name, Class<T> clazz) {
        String attName = wmsID + name.toString();
        // cast passes null through and throws ClassCastException when the stored value has another
        // type.
        return clazz.cast(this.getServletContext().getAttribute(attName));
    }

    /**
     * 得到存储的 Capabilities 信息
     *
     * @param name
     * @return
     */
    private WMSCapabilities getWMSCapabilities(String name) {
        // The enum is concatenated by its name, giving the same key as setWMSCapabilities.
        return (WMSCapabilities) this.getServletContext().getAttribute(wmsID
                + AttNames.ATT_CAPABILITIES + name);
    }

    /**
     * 获取存储的 Map信息
     *
     * @param name
     * @return
     */
    private WMS getWMSFromContext(String name) {
        return (WMS) this.getServletContext().getAttribute(wmsID + AttNames.ATT_WMS.toString() + name);
    }

    /**
     * 获取默认的ServiceDescription。
     *
     * @return
     * @throws OGCException
     */
    private final ServiceDescription getCapabilitiesServiceDescription() throws OGCException {
        return DefaultWMS.getCapabilitiesHeadInfo();
    }

    // Stored per map name like the WMS and capabilities; outputMap reads useStandardBGColor from
    // it.
    private void setWMSConfig(String mapName, WMSConfig config) {
        this.getServletContext().setAttribute(wmsID + AttNames.ATT_WMSCONFIG.toString() + mapName, config);
    }

    private WMSConfig getWMSConfig(String mapName) {
        return (WMSConfig) this.getServletContext().getAttribute(wmsID + AttNames.ATT_WMSCONFIG + mapName);
    }

    // Used both for encoder setup, held in encoderInitState, and for component setup, held in the
    // context under ATT_INIT_STATE.
    private enum InitState {
        SUCCESS, INIT_ERR
    }

    /**
     * 此枚举类用来定义用于存储WMSServlet中属性的属性名
     *
     */
    private enum AttNames {
        /**
         * Constant names become parts of attribute keys through toString, so renaming one changes
         * the stored keys.
         */
        ATT_MAP_NAME, ATT_WMSCONFIG, ATT_INIT_STATE, ATT_INTERFACE_CONTEXT,
        ATT_INIT_MESSAGE, ATT_WMS, ATT_CAPABILITIES,
        /**
         * 保存WMSXMLEncoder列表
         *
         */
                WMS_XML_ENCODERS,
        // 保存支持的版本列表
        SUPPORTED_VERSION,

        /**
         * Version from the active WMSConfig, written by initialize and used when a request has no
         * VERSION.
         */
        DEFAULT_VERSION,

        /**
         * Servlet-level WMSConfig that initialize prefers over the interface context's config;
         * unlike ATT_WMSCONFIG it is not per map.
         */
        WMS_CONFIG,

        /**
         * 客户端在服务访问时，用来判读服务所在组件的组件名称
         *
         * <p>
         * 在WMS 请求时，不能直接使用 mapName，因为用户能够自定义地了 mapName，
         * 此处用ME WEB资源的名称，保证OGC服务地址不变
         * </p>
         *
         */
                ATT_COMPONENT_NAME,

        /**
         * 客户端在服务访问时，用来判读服务所使用的请求接口的名称
         *
         * <p>
         * 在WMS 请求时，不能直接使用 mapName，因为用户能够自定义地了 mapName，
         * 此处用ME WEB资源的名称，保证OGC服务地址不变
         * </p>
         *
         */
                ATT_INTERFACE_NAME,

                /**
                 * Key of the single RestHandler created by handleRestRequest and reused
                 * afterwards.
                 */
                WMS_REQUEST_HANDLER
    }
}
