/*
 * Runs JAX-RS requests through a Jersey ServletContainer that each servlet instance builds lazily
 * on its first request. Container, config and application settings live as ServletContext
 * attributes keyed by a random per-instance id plus a suffix. Each request is wrapped so that a
 * "_method" query parameter can change the HTTP method and a query-carried requestEntity can
 * become the body. The wrapper also derives Accept and Content-Type and strips a format suffix
 * from the URI before Jersey sees them. Application settings must be made before the first
 * request, since the container is created only once, and destroy tears both container and config
 * down.
 */
package com.torrerio.services.rest;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.google.common.base.Predicates;
import com.google.common.collect.Sets;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.InterfaceContextAware;
import com.torrerio.services.interfaces.Protocol;
import com.torrerio.services.rest.commontypes.ExtendPluginInfo;
import com.torrerio.services.rest.encoders.TemplateEnabledResource;
import com.torrerio.services.rest.util.ExtendedPluginLoader;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.rest.util.UrlpostfixMapping;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.Tool;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ReadListener;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.glassfish.jersey.servlet.ServletContainer;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * Jaxrs 协议项的 Servlet
 * 扩展 HttpServlet，实现 InterfaceContextAware 接口。
 *
 * initParam key "javax.ws.rs.Application": target class name to init JaxRsApplication<BR>
 */
@Protocol(names = {"Jaxrs"})
public class JaxrsServletForJersey extends HttpServlet implements InterfaceContextAware {
    private static final long serialVersionUID = 6804787712532383763L;
    // Prefix of the repository key for segmented query strings; setMockRequestEntity builds e.g.
    // "requestEntitySaveKey!!/rest/data!!POST", so pieces for different URIs or methods never mix.
    private static final String REQUESTENTITY_SAVEKEY = "requestEntitySaveKey";
    // This and the next constant are attribute-name suffixes, always prefixed with id, holding the
    // Application instance and the Application class name.
    private static final String JAXRS_APPLICATION = "com.torrerio.services.restsdk.jaxrsappforjersey";
    private static final String JAXRS_APPLICATION_NAME = "com.torrerio.services.restsdk.jaxrsapppnameforjersey";
    // 默认 JaxrsApplication
    private static final String DEFAULT_JAXRS_APPLICATION_NAME = "com.torrerio.services.rest.JaxrsApplication";
    // 开启 OpenAPI 时使用的 JaxrsApplication
    private static final String SWAGGER_JAXRS_APPLICATION_NAME = "com.torrerio.services.rest.OpenApiJaxrsApplication";
    // Suffix of the attribute holding the cached ServletContainer; the JerseyServletConfig uses id
    // + "ServletConfig" instead.
    private static final String ServletContainer_SAVEKEY = "ServletContainer";
    private static final com.torrerio.services.util.ResourceManager message =
            new com.torrerio.services.util.ResourceManager("resource/rest");
    /**
     * 绑定 LOG 文件
     */
    private static final LocLogger locLogger = LogUtil.getLocLogger(JaxrsServletForJersey.class, message);
    // iPortal v2 接口的媒体类型
    private static final String IPORTAL_API_V2_MEDIA_TYPE = "application/vnd.supermap.iportal-v2+json";
    // Prefix for every ServletContext attribute this instance reads or writes, so several
    // instances can share one context without overwriting each other; it is also the servlet name
    // reported by JerseyServletConfig.
    private final String id;
    // Guards the lazy creation in getServletContainer so concurrent first requests build only one
    // container.
    private final Object createLock = new Object();

    public JaxrsServletForJersey() {
        id = String.valueOf(Math.abs(Tool.getRandom()));
    }

    // Returns null until the servlet has a ServletContext; otherwise the lookup is keyed by id,
    // matching what setInterfaceContext stored.
    public InterfaceContext getInterfaceContext() {
        ServletContext servletContext = getServletContext();
        // ServletContext 尚未设置时返回 null
        if (servletContext == null) {
            return null;
        }
        return HttpUtil.getInterfaceContext(id, servletContext);
    }

    public void setInterfaceContext(InterfaceContext context) {
        HttpUtil.setInterfaceContext(id, context, getServletContext());
    }

    // Every request goes through the wrapper into the shared Jersey container; exceptions are
    // turned into status codes rather than rethrown, and the template thread-local is cleared
    // whatever happens.
    @Override
    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        ServletContainer jerseyServlet = getServletContainer();
        try {
            jerseyServlet.service(createRequestWrapper(request), response);
        } catch (RequestNotCompleteException exception) {
            response.setStatus(HttpServletResponse.SC_OK);
        } catch (IllegalArgumentException exception) {
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        } catch (ServletException jasperError) {
            // imageservice 的 collections.json 请求出错时只记录日志并返回 200
            if (request.getRequestURI().contains("imageservice") && request.getRequestURI().endsWith("collections.json")) {
                locLogger.debug(jasperError.getMessage());
                response.setStatus(HttpServletResponse.SC_OK);
            }
        } finally {
            // Clears the per-thread template resource so a pooled thread does not carry it into
            // the next request.
            if (TemplateEnabledResource.getCurrent() != null) {
                TemplateEnabledResource.getCurrent().clearThreadLocal();
            }
        }

        // The raw query string of the original request is read, not the wrapper's, so a debug flag
        // is seen even when the wrapper rebuilt parameters.
        String queryString = request.getQueryString();
        Map<String, String> params = new HashMap<String, String>();
        if (queryString != null) {
            params = HttpUtil.getURLParameters(queryString);
        }
        // debug=true (any case) forces status 200 after dispatch, including after an error status
        // was set above.
        if (params.containsKey("debug") && params.get("debug").equalsIgnoreCase("true")) {
            response.setStatus(HttpServletResponse.SC_OK);
        }
        String[] messageParams = {request.getRequestURI(), request.getMethod()};
        locLogger.debug(message.getMessage("requestEntity", messageParams));
    }

    // Destroys the Jersey container first, then releases the config wrapper, then removes both
    // attributes so a later lookup with the same id creates fresh ones.
    @Override
    public void destroy() {
        ServletContainer jerseyServlet = getServletContainer();
        if (jerseyServlet != null) {
            jerseyServlet.destroy();
        }
        Object servletConfg = getServletContext().getAttribute(id + "ServletConfig");
        if (servletConfg != null) {
            ((JerseyServletConfig) servletConfg).destroy();
        }
        getServletContext().removeAttribute(id + "ServletConfig");
        getServletContext().removeAttribute(id + ServletContainer_SAVEKEY);
        super.destroy();
    }

    // Example: GET /x?_method=POST&requestEntity=... is reported to Jersey as POST with the
    // decoded requestEntity as body; a real POST with _method=PUT only changes the reported
    // method.
    protected RequestWrapper createRequestWrapper(HttpServletRequest request) throws RequestNotCompleteException {
        RequestWrapper requestWrapper = new RequestWrapper(request);
        String mockMethod = getURLQueryParamValue(request, "_method");
        if (mockMethod != null) {
            requestWrapper.setMockMethod(mockMethod);

            // _method 参数的值为 PUT 或 POST 并且请求的真实 method 为 GET 时，从 queryString 中取出请求体。
            if ((StringUtils.equals("PUT", mockMethod) ||
                    StringUtils.equals("POST", mockMethod))
                    && StringUtils.equals("GET", request.getMethod())) {
                setMockRequestEntity(requestWrapper);
            }
        }
        return requestWrapper;
    }

    // Must run after setMockMethod, because the save key uses the wrapper's getMethod, which then
    // returns the mock method. paramMap is still null here, so getQueryString returns the original
    // query string.
    @SuppressWarnings("unchecked")
    protected void setMockRequestEntity(RequestWrapper requestWrapper) throws RequestNotCompleteException {
        try {
            TempObjRepository repository = TempObjRepository.getInstance();
            String requestURI = requestWrapper.getRequestURI();
            String saveKey = REQUESTENTITY_SAVEKEY + "!!" + requestURI + "!!" + requestWrapper.getMethod();
            // Returns null while segments are still missing, which becomes
            // RequestNotCompleteException below; a non-numeric segment value surfaces as
            // NumberFormatException.
            String queryString = SubsectionRequestTool.getCompleteQueryString(repository,
                    requestWrapper.getQueryString(), saveKey);
            if (queryString != null) {
                Map<String, String> params = HttpUtil.getURLParameters(queryString, false);
                String requestEntity = params.get("requestEntity");
                try {
                    // The entity arrives URL-encoded inside the query string and is decoded once
                    // more before becoming the request body.
                    requestWrapper.setEntityText(URLDecoder.decode(requestEntity, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    locLogger.warn(message.getMessage("decoderStringByUTF.failed"));
                }
                // 把除 requestEntity 以外的参数设置为 parameter。
                Map<String, String[]> paramMap = new HashMap<String, String[]>();
                Set<Map.Entry<String, String>> paramSet = params.entrySet();
                Iterator<Map.Entry<String, String>> paramIter = paramSet.iterator();
                while (paramIter.hasNext()) {
                    Map.Entry<String, String> entry = paramIter.next();
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if ("requestEntity".equalsIgnoreCase(key)) {
                        continue;
                    }
                    paramMap.put(key, new String[]{value});
                }
                requestWrapper.setParamMap(paramMap);
            } else {
                throw new RequestNotCompleteException();
            }
        } catch (NumberFormatException exception) {
            // Converted so service answers 400 instead of letting a runtime exception escape.
            throw new IllegalArgumentException(message.getMessage("parameter.illegal.isNotNumber"), exception);
        }
    }

    // Decodes the whole query string before splitting it, so an encoded "_method" value such as
    // "P%4FST" is read as "POST".
    protected String getURLQueryParamValue(HttpServletRequest request, String key) {
        String queryString = request.getQueryString();
        if (queryString != null) {
            try {
                queryString = URLDecoder.decode(queryString, "utf-8");
            } catch (UnsupportedEncodingException e) {
                locLogger.warn(message.getMessage("decoderStringByUTF.failed"));
            }
        }

        Map<String, String> params = HttpUtil.getURLParameters(queryString, null);
        return params.get(key);
    }

    // Double-checked creation: the unsynchronized check keeps the common path lock-free, and the
    // second check inside the lock stops two threads that both saw null from building two
    // containers.
    protected ServletContainer getServletContainer() {
        if (getServletContext().getAttribute(id + ServletContainer_SAVEKEY) == null) {
            // 双重检查，避免重复创建
            synchronized (createLock) {
                if (getServletContext().getAttribute(id + ServletContainer_SAVEKEY) == null) {
                    setServletContainer(createServletContainer(getServletConfig()));
                }
            }
        }
        // Read back from the context rather than from a local, so whatever the winning thread
        // stored is returned.
        return (ServletContainer) getServletContext().getAttribute(id + ServletContainer_SAVEKEY);
    }

    private void setServletContainer(ServletContainer jerseyServlet) {
        getServletContext().setAttribute(id + ServletContainer_SAVEKEY, jerseyServlet);
    }

    // Precedence is an explicit name attribute, then the OpenAPI application when a plugin enables
    // it, then the default application. Example: no attribute and one plugin with enableOpenapi
    // true gives the OpenApiJaxrsApplication name.
    protected String getJaxrsApplicationName() {
        String defaultName = DEFAULT_JAXRS_APPLICATION_NAME;
        if(checkOpenApiByInterfaceContext(getInterfaceContext())){
            defaultName = SWAGGER_JAXRS_APPLICATION_NAME;
        }
        ServletConfig servletConfig = getServletConfig();
        if (servletConfig == null) {
            return defaultName;
        }
        Object attr = servletConfig.getServletContext().getAttribute(id + JAXRS_APPLICATION_NAME);
        if (attr instanceof String) {
            return (String) attr;
        }else {
            return defaultName;
        }
    }

    /**
     * 解析InterfaceContext中的扩展插件配置，判断是否开启OpenAPI
     *
     * @param interfaceContext 用来获取扩展插件配置
     * @return 是否开启OpenAPI
     */
    protected boolean checkOpenApiByInterfaceContext(InterfaceContext interfaceContext) {
        // The result is true only when at least one non-null plugin entry has enableOpenapi set; a
        // missing context, missing components or a null plugin list all mean false.
        if (interfaceContext == null) {
            return false;
        }

        // 获取所有Plugin插件配置，接口获取到null 返回false
        List<ExtendPluginInfo> extendPluginInfos;
        List components = interfaceContext.getComponents(Object.class);
        if (components == null) {
            return false;
        } else {
            // 解析扩展插件配置，结果为null返回false
            extendPluginInfos = ExtendedPluginLoader.loadPlugins(components);
            if (extendPluginInfos == null) {
                return false;
            }
        }

        // 若存在开启了 enableOpenapi 的插件配置项，返回true，否则返回false
        return extendPluginInfos.stream()
                .filter(Predicates.notNull())
                .filter(extendPluginInfo -> extendPluginInfo.enableOpenapi == true).findAny().isPresent();
    }

    // A null name is ignored, so a name set earlier stays in place.
    public void setJaxrsApplicationName(String JaxrsApplicationClass) {
        if (JaxrsApplicationClass != null) {
            getServletContext().setAttribute(id + JAXRS_APPLICATION_NAME, JaxrsApplicationClass);
        }
    }

    // An Application instance stored here wins over any class name in createServletContainer; it
    // only takes effect if set before the first request builds the container.
    public void setJaxrsApplication(Application value) {
        getServletContext().setAttribute(id + JAXRS_APPLICATION, value);
    }

    // Stores only the class name; Jersey instantiates the class itself when the container
    // initializes.
    public void setJaxrsApplicationClass(Class<? extends Application> clz) {
        setJaxrsApplicationName(clz.getName());
    }

    // Builds the container either from a stored Application instance or, when none is stored, from
    // a class name handed to Jersey as the "javax.ws.rs.Application" init parameter.
    private ServletContainer createServletContainer(ServletConfig servletConfig) {
        JerseyServletConfig jerseyServletConfig = newJerseyServletConfig(servletConfig);
        ServletContainer servletContainer;

        Application application = getJaxrsApplication();
        if (application == null) {
            servletContainer = new ServletContainer();
            // An init parameter of the same name in the real servlet config takes precedence over
            // this one, because JerseyServletConfig looks there first.
            jerseyServletConfig.addInitParameter("javax.ws.rs.Application", getJaxrsApplicationName());
        }else {
            servletContainer = new ServletContainer(JaxrsApplication.toJerseryResourceConfig(application));
        }

        // Stored before init so destroy can find and release the config even if init fails.
        getServletContext().setAttribute(id + "ServletConfig", jerseyServletConfig);
        try {
            servletContainer.init(jerseyServletConfig);
        } catch (ServletException e) {
            locLogger.warn(e.getMessage());
        }
        return servletContainer;
    }

    private Application getJaxrsApplication(){
        Object value = getServletContext().getAttribute(id + JAXRS_APPLICATION);
        if(value instanceof Application){
            return (Application) value;
        }

        return null;
    }

    public String getId() {
        return id;
    }

    // Gives every config wrapper this servlet's id as its servlet name.
    public JerseyServletConfig newJerseyServletConfig(ServletConfig servletConfig){
        return new JerseyServletConfig(servletConfig, id);
    }

    /**
     * description: 内部类，ServletConfig代理对象
     */
    public static class JerseyServletConfig implements ServletConfig{
        /**
         * Cleared by destroy; after that, methods that delegate to it throw NullPointerException.
         */
        private ServletConfig servletConfig;
        private String servletId;
        /**
         * A ConcurrentHashMap rejects null keys and values, so addInitParameter with a null
         * argument throws NullPointerException.
         */
        private Map<String, String> initParams = new ConcurrentHashMap<>();

        public JerseyServletConfig(ServletConfig servletConfig, String servletID) {
            this.servletConfig = servletConfig;
            this.servletId = servletID;
        }

        /**
         * 添加初始化参数
         * @param name 参数名
         * @param value 参数值
         */
        public void addInitParameter(String name, String value){
            this.initParams.put(name, value);
        }

        @Override
        public String getServletName() {
            return servletId;
        }

        @Override
        public ServletContext getServletContext() {
            return servletConfig.getServletContext();
        }

        @Override
        public String getInitParameter(String name) {
            // Parameters from the real servlet config win; added parameters only fill names the
            // real config lacks.
            String parametr = servletConfig.getInitParameter(name);
            if(parametr  == null){
                parametr = this.initParams.get(name);
            }
            return parametr;
        }

        @Override
        public Enumeration<String> getInitParameterNames() {
            // Added names come first, then the real config's names; a name present in both appears
            // twice.
            List<String> names = new ArrayList<String>();
            names.addAll(initParams.keySet());
            Enumeration<String> originNames = servletConfig.getInitParameterNames();
            if(null != originNames){
                while (originNames.hasMoreElements()){
                    names.add(originNames.nextElement());
                }
            }
            return new IteratorWrapper<>(names.iterator());
        }

        public void destroy(){
            this.servletConfig = null;
        }
    }

    /**
     * <p>RequestWrapper 的父类，是一个 HttpRequestWrapper，为入参 request对象 提供了默认的实现,增加处理方法</p>
     */
    protected static class RequestWrapper extends HttpServletRequestWrapper {

        /**
         * 使用默认 locale 的 LocLogger
         */
        IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
        /**
         * Each wrapper builds its own localized logger with the JVM default locale.
         */
        LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
        LocLogger logger = loggerFactory.getLocLogger(getClass());

        /**
         * Context path plus normalized servlet path, used by getRequestURI and getRequestURL to
         * detect a request aimed at the servlet root.
         */
        private String basePath;
        private String entityText;
        private String mockMethod;
        private Map<String, String[]> paramMap;
        private ServletInputStream inputStream;


        public RequestWrapper(HttpServletRequest request) {
            super(request);
            // Uses the overridden getServletPath, so a servlet path "services" under context
            // "/iserver" gives basePath "/iserver/services".
            this.basePath = getContextPath() + getServletPath();
        }

        public void setParamMap(Map<String, String[]> paramMap) {
            this.paramMap = paramMap;
        }

        /**
         * Accept is replaced by the type derived from the URL suffix unless the client sent
         * exactly the iPortal v2 media type; Content-Type is always resolved and is never null.
         */
        @Override
        public String getHeader(String name) {
            logger.debug("http head : " + name);
            if (name.equalsIgnoreCase(HttpHeaders.ACCEPT)) {
                if (StringUtils.equals(super.getHeader(name), IPORTAL_API_V2_MEDIA_TYPE)) {
                    return super.getHeader(name);
                }
                return resolveAcceptType();
            } else if (name.equalsIgnoreCase(HttpHeaders.CONTENT_TYPE)) {
                return resolveContentType();
            } else {
                return super.getHeader(name);
            }
        }

        /**
         * Mirrors getHeader: if any Accept value is the iPortal v2 type the original values are
         * returned, otherwise a single derived value; Content-Type is always one resolved value.
         */
        @Override
        public Enumeration<String> getHeaders(String name) {
            logger.debug("http head : " + name);

            List<String> values = new ArrayList<String>();
            if (name.equalsIgnoreCase(HttpHeaders.ACCEPT)) {
                Enumeration<String> result = super.getHeaders(name);
                if (result != null) {
                    while (result.hasMoreElements()) {
                        String header = result.nextElement();
                        if (StringUtils.equals(header, IPORTAL_API_V2_MEDIA_TYPE)) {
                            return super.getHeaders(name);
                        }
                    }
                }

                values.add(resolveAcceptType());
                return new IteratorWrapper<String>(values.iterator());
            } else if (name.equalsIgnoreCase(HttpHeaders.CONTENT_TYPE)) {
                values.add(resolveContentType());
                return new IteratorWrapper<String>(values.iterator());
            } else {
                return super.getHeaders(name);
            }
        }

        /**
         * Adds Content-Type for POST and PUT (using the mock method when present) and always adds
         * Accept, so code that lists header names also asks for the derived values.
         */
        @Override
        public Enumeration<String> getHeaderNames() {
            Set<String> headerNames = Sets.newHashSet();
            boolean hasAccept = false;
            boolean hasContentType = false;

            Enumeration<String> names = super.getHeaderNames();
            if (names != null) {
                while (names.hasMoreElements()) {
                    String name = names.nextElement();
                    hasAccept = hasAccept || HttpHeaders.ACCEPT.equalsIgnoreCase(name);
                    hasContentType = hasContentType || HttpHeaders.CONTENT_TYPE.equalsIgnoreCase(name);
                    headerNames.add(name);
                }
            }

            String method = getMethod();
            if (!hasContentType && ("POST".equalsIgnoreCase(method) || "PUT".equalsIgnoreCase(method))) {
                headerNames.add(HttpHeaders.CONTENT_TYPE);
            }
            if (!hasAccept) {
                headerNames.add(HttpHeaders.ACCEPT);
            }
            return new IteratorWrapper<String>(headerNames.iterator());
        }

        @Override
        public String getMethod() {
            if (mockMethod != null) {
                return mockMethod;
            }
            return super.getMethod();
        }

        /**
         * Rebuilt from paramMap without re-encoding; e.g. {f=[json]} gives "f=json&", with a
         * trailing '&' and HashMap order. Null keys or values are skipped.
         */
        @Override
        public String getQueryString() {
            if (paramMap == null) {
                return super.getQueryString();
            }
            Iterator<Map.Entry<String, String[]>> paramSetIter = paramMap.entrySet().iterator();
            StringBuilder queryString = new StringBuilder();
            while (paramSetIter.hasNext()) {
                Map.Entry<String, String[]> entry = paramSetIter.next();
                String key = entry.getKey();
                String[] values = entry.getValue();
                if (key == null || values == null) {
                    continue;
                }
                for (String value : values) {
                    if (value == null) {
                        continue;
                    }
                    queryString.append(key).append('=').append(value).append('&');
                }
            }
            return queryString.toString();
        }

        /**
         * Strips the format suffix and appends "/" when the result ends with a non-empty basePath.
         * Example: "/iserver/services.json" with basePath "/iserver/services" becomes
         * "/iserver/services/".
         */
        @Override
        public String getRequestURI() {
            String uri = super.getRequestURI();
            uri = stripUrlPostfix(uri);
            if (uri.endsWith(basePath) && !"".equals(basePath)) {
                uri += "/";
            }

            return uri;
        }

        /**
         * Same suffix stripping as getRequestURI, but the slash is only added when the URL does
         * not already end with one; an empty basePath matches every URL here.
         */
        @Override
        public StringBuffer getRequestURL() {
            String url = super.getRequestURL().toString();
            url = stripUrlPostfix(url);

            if (url.endsWith(basePath) && !url.endsWith("/")) {
                url = url + "/";
            }

            return new StringBuffer(url);
        }

        /**
         * An empty servlet path stays empty; otherwise a leading slash is ensured.
         */
        @Override
        public String getServletPath() {
            String servletPath = super.getServletPath();
            if ("".equals(servletPath)) {
                return servletPath;
            }
            if (!servletPath.startsWith("/")) {
                servletPath = "/" + servletPath;
            }

            return servletPath;
        }

        @Override
        public ServletInputStream getInputStream() throws IOException {
            // Jersey asks for the stream at each read, so the request keeps the stream it gave first.
            if (inputStream != null) {
                return inputStream;
            }
            // With a mock entity, the real stream is closed and replaced by the UTF-8 bytes of
            // entityText, cached by the field above.
            if (entityText != null) {
                InputStream oldStream = super.getInputStream();
                if (oldStream != null) {
                    oldStream.close();
                }
                return inputStream = new MyServletInputStream(entityText.getBytes("utf-8"));
            }
            return inputStream = super.getInputStream();
        }

        @Override
        public String getParameter(String key) {
            if (paramMap == null) {
                return super.getParameter(key);
            }
            String[] values = paramMap.get(key);
            // Returns the first value, an empty string for an empty array and null for an unknown
            // key.
            return values == null ? null : (values.length == 0 ? "" : values[0]);
        }

        @Override
        public Map<String, String[]> getParameterMap() {
            if (paramMap == null) {
                return super.getParameterMap();
            }
            // A copy, so callers cannot add or remove entries in paramMap.
            return new HashMap<String, String[]>(paramMap);
        }

        @Override
        public Enumeration<String> getParameterNames() {
            if (paramMap == null) {
                return super.getParameterNames();
            }
            Iterator<String> iterator = paramMap.keySet().iterator();
            Stack<String> stack = new Stack<String>();
            while (iterator.hasNext()) {
                stack.add(iterator.next());
            }
            // Stack is a Vector, so elements() yields keys in the map's iteration order.
            return stack.elements();
        }

        @Override
        public String[] getParameterValues(String key) {
            if (paramMap == null) {
                return super.getParameterValues(key);
            }
            String[] values = paramMap.get(key);
            // Returns a copy so callers cannot change the stored array.
            return values == null ? null : values.length == 0 ? new String[0] : Arrays.copyOf(values, values.length);
        }

        public void setEntityText(String entityText) {
            this.entityText = entityText;
        }

        public void setMockMethod(String mockMethod) {
            this.mockMethod = mockMethod;
        }

        /**
         * Lookup order is X-RequestEntity-ContentType header, that name as URL parameter,
         * Content-Type header, Content-Type parameter. Uses the wrapper's getQueryString, so
         * rebuilt parameters count when a mock entity is set.
         */
        private String resolveContentType() {
            String format = null;
            // 优先使用自定义头, 当自定义头不存在时使用标准头；请求头中没有时再从 URL 参数中查找。
            String[] headers = {"X-RequestEntity-ContentType", HttpHeaders.CONTENT_TYPE};

            Map<String, String> params = HttpUtil.getURLParameters(getQueryString());
            for (String header : headers) {
                format = super.getHeader(header);
                if (format != null) {
                    break;
                }
                format = params.get(header);
                if (format != null) {
                    break;
                }
            }
            // A missing type or any form-urlencoded type becomes JSON; e.g.
            // "application/x-www-form-urlencoded; charset=UTF-8" yields "application/json".
            if (format != null && !format.contains(MediaType.APPLICATION_FORM_URLENCODED)) {
                return format;
            } else {
                return MediaType.APPLICATION_JSON;
            }
        }

        /**
         * Uses the unstripped URI, since the suffix is what decides the type.
         */
        private String resolveAcceptType() {
            return resolveMediaType(super.getRequestURI(), MediaType.TEXT_HTML);
        }

        /**
         * 根据 uri 的后缀返回 MediaType，没有后缀时使用请求头中的 Accept 或默认类型
         *
         * @param uri 请求路径
         * @param defultMediaType 默认的 MediaType
         */
        private String resolveMediaType(String uri, String defultMediaType) {
            // Example: "/maps/world.foo" with no mapping yields "application/foo" and postfix
            // "foo"; "/maps/v1.2" has a digit suffix, so the Accept header decides.
            String mediaType;
            String postfix = null;
            if (uri != null && uri.contains("/")) {
                uri = uri.substring(uri.lastIndexOf('/') + 1);
            }
            if (uri != null && uri.contains(".")) {
                postfix = uri.substring(uri.lastIndexOf('.') + 1).trim();
            }
            // 以数字开头的后缀不视为格式后缀。
            if (postfix == null || postfix.equals("") || postfix.matches("^\\d.*")) {
                // 不含后缀则使用 Accept 头，没有 Accept 头时使用默认的返回类型
                mediaType = defultMediaType;
                postfix = "html";
                String header = super.getHeader(HttpHeaders.ACCEPT);
                if (StringUtils.isNotBlank(header) && !StringUtils.equals(header, "*/*")) {
                    mediaType = header;
                    // Only the first listed type counts; e.g. "application/json, text/plain"
                    // yields "application/json" and postfix "json".
                    if (StringUtils.contains(header, ",")) {
                        mediaType = StringUtils.substringBefore(header, ",");
                    }
                    // 后缀取 mediaType 的子类型，如 mediaType==xx/json 则 postfix==json.
                    postfix = StringUtils.substringAfter(mediaType, "/");
                }
            } else {
                // A known suffix uses the mapped type; an unknown one is turned into
                // "application/<suffix>".
                if (UrlpostfixMapping.getMediaType(postfix) != null) {
                    mediaType = UrlpostfixMapping.getMediaType(postfix);
                } else {
                    mediaType = "application/" + postfix;
                }
            }
            // rjson兼容处理
            if (mediaType.equals("application/rjson")) {
                mediaType = "text/plain";
            }

            // Suffixes of these client-side viewer formats are served as HTML pages.
            if (StringUtils.equalsAny(mediaType,"application/ol3","application/mbgl","application/leaflet","application/ijs","application/vt","application/webgl3d")){
                mediaType = MediaType.TEXT_HTML;
            }

            // 记录后缀供后续处理使用
            setAttribute("urlPostfix", postfix);
            return mediaType;
        }

        /**
         * Only the last path segment is considered. "/a/b.json" becomes "/a/b"; "/a/v1.2" (digit
         * suffix), "/a/b." (trailing dot) and "/a.b/c" stay unchanged.
         */
        private String stripUrlPostfix(String uri) {
            int lastSlashIndex = uri.lastIndexOf('/');
            String subStr = uri.substring(lastSlashIndex + 1);
            String result = uri;

            if (subStr.indexOf('.') != -1 && !subStr.endsWith(".")) {
                int dotIndex = subStr.lastIndexOf('.');
                if (!subStr.substring(dotIndex + 1).matches("^\\d.*")) {
                    result = uri.substring(0, lastSlashIndex + 1 + dotIndex);
                }
            }

            return result;
        }

    }

    // Serves a mock entity from memory in place of the container's input stream.
    private static class MyServletInputStream extends ServletInputStream {

        private ByteArrayInputStream buffer;

        private MyServletInputStream(byte[] contents) {
            this.buffer = new ByteArrayInputStream(contents);
        }

        public int read() throws IOException {
            return buffer.read();
        }

        /**
         * 关闭内部缓冲流，出错时只记录日志。
         */
        @Override
        public void close() {
            try {
                buffer.close();
                super.close();
            } catch (IOException e) {
                // Close failures are only logged, so close never throws to the caller.
                locLogger.warn(e.getMessage(),e);
            }
        }

        @Override
        public boolean isFinished() {
            // Finished once no bytes remain; an empty entity is finished from the start.
            return buffer.available() < 1;
        }

        @Override
        public boolean isReady() {
            // In-memory data can always be read without blocking.
            return true;
        }

        /**
         * The listener is ignored, so no read callbacks are ever fired.
         */
        @Override
        public void setReadListener(ReadListener readListener) {

        }
    }

    // Signals that a segmented query string is still incomplete; service answers it with 200.
    protected static class RequestNotCompleteException extends Exception {

        public RequestNotCompleteException() {
        }

        private static final long serialVersionUID = -3955859336962605558L;

    }

    // Adapts an Iterator to the Enumeration type the servlet API expects for header and parameter
    // names.
    private static class IteratorWrapper<T> implements Enumeration<T> {
        private Iterator<T> iterator;

        public IteratorWrapper(Iterator<T> iterator) {
            this.iterator = iterator;
        }

        @Override
        public boolean hasMoreElements() {
            return iterator.hasNext();
        }

        @Override
        public T nextElement() {
            return iterator.next();
        }
    }

}
