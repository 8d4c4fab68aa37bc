/*
 * Lists the services the server hosts for requests under a base URI prefix, or forwards those
 * requests to a CSW servlet or a proxy-server listing servlet. init must run before handle,
 * because handle and the lookup helpers use the servlets and helpers that init creates. For a
 * listing, prepareServiceInfos gathers metadata from running instances, from lazily configured
 * components not yet started, from cluster services and from servers registered in the servlet
 * context. It then filters the list by permission and by the status, keywords, componentType and
 * interfaceTypes query parameters. Finally it sorts by modify time, newest first, attaches
 * encryption key info, pages the result and stores it as the "allowedServiceInfos" request
 * attribute before forwarding to the listing servlet.
 */
package com.torrerio.server.host.webapp.handlers;

import com.google.common.collect.Lists;
import com.torrerio.server.api.ServiceInstance;
import com.torrerio.server.api.ServiceMetaInfoContainer;
import com.torrerio.server.common.ChineseSpelling;
import com.torrerio.server.common.MetaInfoContainer;
import com.torrerio.server.commontypes.ServiceMetaInfo;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ServiceInstanceManager;
import com.torrerio.server.host.webapp.HostTool;
import com.torrerio.server.host.webapp.ListServicesJaxrsServletForJersey;
import com.torrerio.server.host.webapp.ProxyServersJaxrsServletForJersey;
import com.torrerio.server.impl.ServerImpl;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.cluster.api.ClusterClient;
import com.torrerio.services.components.VectorTile;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.dataflow.interfaces.DataFlowServiceServer;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.ServletContextUtils;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.WorkKeyToServiceTypeConfigImpl;
import com.torrerio.services.util.encryption.EncryptionManager;
import com.torrerio.services.util.encryption.EncryptionScenario;
import com.torrerio.services.util.encryption.SecretKeyInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.FilterConfig;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * <p>
 * 从端口列出所有可用的服务。
 */
public class ServiceIndexHandler extends AbstractHandler {
    private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.server.host.webapp.WebAppHost");
    /**
     * Logger whose messages are resolved through the resource bundle declared just above.
     */
    private static final LocLogger logger = LogUtil.getLocLogger(ServiceIndexHandler.class, resourceManager);
    /**
     * 列出所有的rest服务信息
     */
    private ListServicesJaxrsServletForJersey listServicesServlet;
    /**
     * 列出代理服务信息
     */
    private ProxyServersJaxrsServletForJersey proxyServersServlet;

    /**
     * Used only by buildInterfaceTypeMap, which passes each candidate service name through
     * getSpelling before looking it up among the available service names.
     */
    private final ChineseSpelling chineseSpelling = ChineseSpelling.getInstance();
    /**
     * Kept from init so the CSW servlet can be initialised lazily on its first request. If init
     * never ran, the CSW servlet is created without being initialised.
     */
    private FilterConfig filterConfig = null;

    /**
     * Only read and cleared in destroy, which disposes it when it implements Disposable.
     */
    private ClusterClient clusterClient;
    /**
     * Fetched with getInnerBean on the first listing request and then reused. While it is null,
     * filterByPermission tries again and returns the list unfiltered if the bean is still absent.
     */
    private ServerSecurityHelper securityHelper;
    /**
     * Obtained in init. When no such bean exists it stays null, and cluster services are left out
     * of every listing.
     */
    private ServerClusterHelper clusterHelper;
    /**
     * Created by reflection on the first ".csw" request and reused for later ones.
     */
    private Servlet cswServlet;

    /**
     * Read from a servlet context attribute in init. It is handed to the listing servlet through
     * the InterfaceContext, and its Webprint capability decides whether the webprinting entry is
     * listed.
     */
    private MetaInfoContainer metaInfoContainer;
    /**
     * Taken from the Config stored in the servlet context. It stays null when that attribute is
     * missing, and it is then served as a one-element list holding null.
     */
    ServiceInstanceManager serviceInstanceManager;
    // 这些是所有的GIS组件
    private final String[] componentClassNames = new String[]{
            // 地图服务
            "com.torrerio.services.components.impl.MapImpl",
            "com.torrerio.services.components.impl.VectorTileImpl",
            // 数据服务
            "com.torrerio.services.components.impl.DataImpl",
            "com.torrerio.services.components.impl.DataHistoryImpl",
            // 场景服务
            "com.torrerio.services.components.impl.RealspaceImpl",
            // 标绘服务
            "com.torrerio.services.components.impl.PlotImpl",
            // 网络分析服务
            "com.torrerio.services.components.impl.TransportationAnalystImpl",
            "com.torrerio.services.components.impl.NetworkAnalyst3DImpl",
            // 空间分析服务
            "com.torrerio.services.components.impl.SpatialAnalystImpl",
            // 地址匹配
            "com.torrerio.services.components.impl.AddressMatchImpl",
            // 交通换乘
            "com.torrerio.services.components.impl.TrafficTransferAnalystImpl",
            // 模型服务
            "com.torrerio.server.host.webapp.handlers.geoprocessing.GeoprocessingServer",
            // 机器学习服务
            "com.torrerio.machinelearning.handler.MachineLearningServer",
            // 数据流服务
            "com.torrerio.service.dataflow.DataFlowServiceInstance",
            // 处理服务
            "com.torrerio.processing.jobserver.ProcessingServer",
            // 目录、打印、影像等
            "com.torrerio.services.components.impl.DataCatalogImpl",
            "com.torrerio.services.components.impl.WebPrintingImpl",
            "com.torrerio.services.components.impl.ImageImpl",
            "com.torrerio.services.components.impl.GeometryComponentImpl",
            "com.torrerio.services.components.impl.VideoHLSComponentImpl",
            // 组件集合类型
            "componentSetType"
    };
    // 这些是所有的传统服务
    private final String[] servletClassNames = new String[]{
            // wms
            "com.torrerio.services.wms.WMSServlet",
            // wfs
            "com.torrerio.services.wfs.WFSServlet",
            // wmts
            "com.torrerio.services.wmts.WMTSServlet",
            // wcs
            "com.torrerio.services.wcs.WCSServlet",
            // wps
            "com.torrerio.services.wps.WPSServlet",
            // rest
            "com.torrerio.services.rest.JaxrsServletForJersey",
            "com.torrerio.services.rest.RestServlet",
            // other
            "com.torrerio.services.handler.HandlerServlet"
    };

    /**
     * Maps a component type to the key name that EncryptionManager uses. It is reloaded in init
     * and on every listing request, so configuration changes show up on the next request.
     */
    private HashMap<String, String> serviceTypeToKeyMap = new HashMap<String, String>();

    /**
     * Later calls only replace filterConfig, because of the early return below. When a servlet's
     * init throws, the exception is logged and not rethrown, so the handler keeps running with a
     * servlet that was never initialised.
     */
    @Override
    public void init(FilterConfig filterConfig) {
        this.filterConfig = filterConfig;
        // A non-null listServicesServlet marks that setup has already been done, so repeated init
        // calls do not rebuild the servlets or the helpers.
        if (this.listServicesServlet != null) {
            return;
        }
        // May be null when the attribute is absent. In that case the webprint capability check in
        // prepareServiceInfos has no container to read.
        this.metaInfoContainer = (MetaInfoContainer) ServletContextUtils.getAttribute(filterConfig.getServletContext(), MetaInfoContainer.class.getName() + ".MetaInfoContainer");

        Config config = (Config) filterConfig.getServletContext().getAttribute("com.torrerio.serverconfig");
        if (config != null) {
            this.serviceInstanceManager = config.getServiceInstanceManager();
        }
        this.listServicesServlet = new ListServicesJaxrsServletForJersey();
        try {
            this.listServicesServlet.init(getServletConfig(filterConfig));
            // The context reads the fields each time it is called, not when it is created. A
            // MetaInfoContainer or ServiceInstanceManager request gets a one-element list, any
            // other type gets null, and getConfig always answers null.
            this.listServicesServlet.setInterfaceContext(new InterfaceContext() {
                @Override
                public <T> List<T> getComponents(Class<T> componentClz) {
                    if (MetaInfoContainer.class.isAssignableFrom(componentClz)) {
                        return (List<T>) Lists.newArrayList(metaInfoContainer);
                    } else if (ServiceInstanceManager.class.isAssignableFrom(componentClz)) {
                        return (List<T>) Lists.newArrayList(serviceInstanceManager);
                    }
                    return null;
                }

                @Override
                public <T> T getConfig(Class<T> configType) {
                    return null;
                }
            });
        } catch (ServletException e) {
            logger.warn(e.getMessage(), e);
        }
        // The cluster helper is prepared from the cluster setting of the current server config.
        // update repeats this step when options change.
        this.clusterHelper = getInnerBean(ServerClusterHelper.class);
        if (this.clusterHelper != null) {
            this.clusterHelper.prepareFromIndexClusterService(getServer().getConfig().getClusterSetting());
        }

        this.proxyServersServlet = new ProxyServersJaxrsServletForJersey();
        try {
            this.proxyServersServlet.init(getServletConfig(filterConfig));
        } catch (ServletException e) {
            logger.warn(e.getMessage(), e);
        }
        WorkKeyToServiceTypeConfigImpl workKeyToServiceTypeConfigImpl=WorkKeyToServiceTypeConfigImpl.getInstance();
        this.serviceTypeToKeyMap = workKeyToServiceTypeConfigImpl.getServiceTypeToKey();
    }

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // The base URI prefix, for example "/services", under which every path this handler serves
        // must start.
        String prefix = (String) request.getAttribute("com.torrerio.server.host.webapp.baseuri");

        String path = (String) request.getAttribute("com.torrerio.server.host.webapp.servlet.path");
        // A path outside the prefix returns without marking the request handled.
        if (!path.startsWith(prefix)) {
            return;
        }
        StringBuffer requestURL = request.getRequestURL();
        String urlRoot;
        if (requestURL.indexOf("https") == 0) {
            urlRoot = requestURL.substring(0, requestURL.indexOf("/", 8));
        } else {
            urlRoot = requestURL.substring(0, requestURL.indexOf("/", 7));
        }
        urlRoot += request.getContextPath() + prefix;

        String pathInfo = getPathInfo(request);
        // An exact ".csw" path, in any case, goes to the CSW servlet. Any path starting with
        // "/proxyservers" goes to the proxy-server listing servlet.
        if (".csw".equalsIgnoreCase(pathInfo)) {
            forwardToCswServlet(request, response, prefix);
            return;
        } else if (pathInfo.startsWith("/proxyservers")) {
            new WebAppRequestDispatcher(prefix, this.proxyServersServlet).forward(request, response);
            super.setHandleFinished(request);
            return;
        }
        String[] split;
        // .或者/.(替换应用别名为.html，导致pathinfo变为.html或/.html)等均不处理
        if (pathInfo.startsWith("/.") || pathInfo.startsWith(".")) {
            split = new String[0];
        } else {
            //剔除最后的路径'/'
            split = pathInfo.split("/");
        }
        // split("/") drops trailing empty strings. So "/" gives length 0 and the full list, while
        // "/world" gives ["", "world"], length 2, which means one named service. Deeper paths such
        // as "/world/rest" give length 3; they match neither branch and the request is left
        // unmarked.
        if (split.length == 0 || pathInfo.equals("")) {
            prepareServiceInfos(request, (String) null, urlRoot);
            new WebAppRequestDispatcher(prefix, this.listServicesServlet).forward(request, response);
            super.setHandleFinished(request);
            return;
        } else if (split.length == 2) {
            // The segment is URL-decoded and then cut at its first dot, so "/world.json" asks for
            // the service named "world".
            split[1] = getDecodedString(split[1]);
            int position = split[1].indexOf('.');
            if (position != -1) {
                split[1] = split[1].substring(0, position);
            }
            prepareServiceInfos(request, split[1], urlRoot);
            new WebAppRequestDispatcher(prefix, this.listServicesServlet).forward(request, response);
            super.setHandleFinished(request);
            return;
        }

    }

    @Override
    public void update(Map newOptions) {
        if (this.clusterHelper != null) {
            this.clusterHelper.prepareFromIndexClusterService(getServer().getConfig().getClusterSetting());
        }
    }

    @Override
    public void destroy() {

        // The field is cleared before dispose is called, so a second destroy call finds null and
        // disposes nothing again.
        final ClusterClient cc = this.clusterClient;
        this.clusterClient = null;
        if (cc instanceof Disposable) {
            ((Disposable) cc).dispose();
        }
    }

    /**
     * Sorts by modifyTime in descending string order. StringUtils.compare ranks null below any
     * string, so after negation entries with no modify time sort last.
     */
    private static class ServicesComparator implements Comparator<ServiceMetaInfo> {
        @Override
        public int compare(ServiceMetaInfo o1, ServiceMetaInfo o2) {
            return -StringUtils.compare(o1.modifyTime, o2.modifyTime);
        }
    }

    /**
     * On class-loading or instantiation errors the failure is logged and the method returns
     * without forwarding or marking the request handled. cswServlet then stays null, so the next
     * request tries again.
     */
    private void forwardToCswServlet(HttpServletRequest request, HttpServletResponse response, String servletPathPrefix) throws ServletException, IOException {
        if (cswServlet == null) {
            try {
                Class<?> clazz = Class.forName("com.torrerio.services.csw.CSWServlet");
                cswServlet = (Servlet) clazz.newInstance();
                if (null != filterConfig) {
                    cswServlet.init(getServletConfig(filterConfig));
                }
            } catch (ClassNotFoundException e) {
                logger.error(e.getMessage(), e);
                return;
            } catch (InstantiationException e) {
                logger.error(e.getMessage(), e);
                return;
            } catch (IllegalAccessException e) {
                logger.error(e.getMessage(), e);
                return;
            } catch (ServletException e) {
                // The servlet was already assigned, so it is reset here; otherwise a servlet whose
                // init failed would be reused on later requests.
                cswServlet = null;
                logger.error(e.getMessage(), e);
                return;
            }
        }
        new WebAppRequestDispatcher(servletPathPrefix, cswServlet).forward(request, response);
        super.setHandleFinished(request);
    }

    private void prepareServiceInfos(HttpServletRequest request, String name, String rootPath) {
        // For the iServer product with no service name, a request whose URI has no dot, or whose
        // URL contains ".html", gets an empty list at once. The service data is then not gathered
        // for that page request.
        if (ProductTypeUtil.ProductType.iServer.equals(ProductTypeUtil.getProductType()) && StringUtils.isEmpty(name) && (!request.getRequestURI().contains(".") || request.getRequestURL().toString().contains(".html"))) {

            request.setAttribute("allowedServiceInfos", new ArrayList<ServiceMetaInfo>());
            return;
        }
        // A status parameter such as "OK,Created" becomes ["OK", "Created"]. Later checks test the
        // text "[OK, Created]" from Arrays.toString for the substrings "OK" or "Created".
        String parameter = request.getParameter("status");
        String[] status = null;
        if (parameter != null) {
            status = parameter.split(",");
        }
        List<ServiceMetaInfo> services = collectServiceMetaInfos(name, rootPath, status);
        // These three servers are added before permission filtering, so they must still pass the
        // permission check. Each one is listed when no name was requested or when its first path
        // segment equals the requested name, and its alias becomes that first segment, for example
        // "a" for "a/rest".
        if (ProductTypeUtil.ProductType.iServer.equals(ProductTypeUtil.getProductType()) && (status == null || Arrays.toString(status).contains("OK"))) {
            ServiceMetaInfo distributeAnalystServiceMetaInfo = findServiceMetaInfoInContainer(rootPath, "com.torrerio.server.host.webapp.handlers.distributeanalyst.DistributeAnalystServer");
            if (distributeAnalystServiceMetaInfo != null) {
                if (StringUtils.isEmpty(name) || (StringUtils.isNotEmpty(name) && matchesServiceName(name, distributeAnalystServiceMetaInfo.name))) {
                    distributeAnalystServiceMetaInfo.alias = distributeAnalystServiceMetaInfo.name.split("/")[0];
                    services.add(distributeAnalystServiceMetaInfo);
                }
            }
            ServiceMetaInfo geoprocessingServer = findServiceMetaInfoInContainer(rootPath, "com.torrerio.server.host.webapp.handlers.geoprocessing.GeoprocessingServer");
            if (geoprocessingServer != null) {
                if (StringUtils.isEmpty(name) || (StringUtils.isNotEmpty(name) && matchesServiceName(name, geoprocessingServer.name))) {
                    geoprocessingServer.alias = geoprocessingServer.name.split("/")[0];
                    services.add(geoprocessingServer);
                }
            }
            ServiceMetaInfo machineLearningServer = findServiceMetaInfoInContainer(rootPath, "com.torrerio.machinelearning.handler.MachineLearningServer");
            if (machineLearningServer != null) {
                if (StringUtils.isEmpty(name) || (StringUtils.isNotEmpty(name) && matchesServiceName(name, machineLearningServer.name))) {
                    machineLearningServer.alias = machineLearningServer.name.split("/")[0];
                    services.add(machineLearningServer);
                }
            }
        }
        List<ServiceMetaInfo> filteredServices = new ArrayList<>();
        // The helper lookup is retried here on each request until a bean is found.
        if (this.securityHelper == null) {
            this.securityHelper = getInnerBean(ServerSecurityHelper.class);
        }
        // The permission filter is skipped when service permissions are ignored globally or when
        // the current user is an admin. A missing helper still goes through filterByPermission,
        // which then returns the list unchanged.
        if (!Tool.isIgnoreServicePermission() && (securityHelper == null || (securityHelper != null && !securityHelper.isCurrentUserAdmin()))) {
            filteredServices = filterByPermission(services, request);
        } else {
            filteredServices = services;
        }
        // The big data and webprinting entries are added after permission filtering, so they are
        // listed without a permission check. Webprinting also needs the Webprint capability and a
        // servlet registered under the WebPrintHandler attribute.
        if (ProductTypeUtil.ProductType.iServer.equals(ProductTypeUtil.getProductType()) && (status == null || Arrays.toString(status).contains("OK"))) {
            ServiceMetaInfo bigdataServiceMetaInfo = findServiceMetaInfoInContainer(rootPath, "com.torrerio.bigdata.datastoreserver.BigDataServer");
            if (bigdataServiceMetaInfo != null) {
                if (StringUtils.isEmpty(name) || (StringUtils.isNotEmpty(name) && matchesServiceName(name, bigdataServiceMetaInfo.name))) {
                    bigdataServiceMetaInfo.alias = bigdataServiceMetaInfo.name.split("/")[0];
                    filteredServices.add(bigdataServiceMetaInfo);
                }
            }
            if (metaInfoContainer.getMetaCapabilities().contains(MetaInfoContainer.MetaCapability.Webprint)) {
                Object serv = proxyServersServlet.getServletContext().getAttribute("com.torrerio.server.host.webapp.handlers.WebPrintHandler.servlet");
                if (serv != null) {
                    ServiceMetaInfo webprintingServiceMetaInfo = getWebprintingServiceMetaInfo(rootPath);
                    if (webprintingServiceMetaInfo != null) {
                        if (StringUtils.isEmpty(name) || (StringUtils.isNotEmpty(name) && matchesServiceName(name, webprintingServiceMetaInfo.name))) {
                            webprintingServiceMetaInfo.alias = webprintingServiceMetaInfo.name.split("/")[0];
                            filteredServices.add(webprintingServiceMetaInfo);
                        }
                    }
                }
            }
        }

        String[] keywords = null;
        // Blank keywords, componentType or interfaceTypes parameters count as absent, so they do
        // not filter anything.
        if (request.getParameter("keywords") != null && StringUtils.isNotBlank(request.getParameter("keywords"))) {
            keywords = request.getParameter("keywords").split(",");
        }
        String componentType = null;
        if (request.getParameter("componentType") != null && StringUtils.isNotBlank(request.getParameter("componentType"))) {
            componentType = request.getParameter("componentType");
        }
        String[] interfaceTypes = null;
        if (request.getParameter("interfaceTypes") != null && StringUtils.isNotBlank(request.getParameter("interfaceTypes"))) {
            interfaceTypes = request.getParameter("interfaceTypes").split(",");
        }
        // An entry must pass every filter that is present. For keywords, its alias or name must
        // contain at least one keyword, ignoring case, so "World" keeps "map-world/rest".
        if ((keywords != null && keywords.length > 0) || componentType != null || interfaceTypes != null) {
            List<ServiceMetaInfo> newFilteredServices = new ArrayList<>();
            for (ServiceMetaInfo _services : filteredServices) {
                if ((keywords != null && keywords.length > 0) && (!StringUtils.containsAnyIgnoreCase(_services.alias, keywords) && !StringUtils.containsAnyIgnoreCase(_services.name, keywords))) {
                    continue;
                } else if (componentType != null && !matchesComponentType(_services.componentType, componentType)) {
                    continue;
                } else if ((interfaceTypes != null && (interfaceTypes.length > 0)) && !matchesInterfaceType(_services.interfaceType, interfaceTypes)) {
                    continue;
                }
                newFilteredServices.add(_services);
            }
            filteredServices = newFilteredServices;
        }
        // Sorting happens after filtering and before pagination, so each page is a slice of the
        // newest-first order.
        sortServices(filteredServices);
        WorkKeyToServiceTypeConfigImpl workKeyToServiceTypeConfigImpl = WorkKeyToServiceTypeConfigImpl.getInstance();
        this.serviceTypeToKeyMap = workKeyToServiceTypeConfigImpl.getServiceTypeToKey();
        for (ServiceMetaInfo serviceMetaInfo : filteredServices) {
            // Encryption info is attached only when the component type has a mapped key and the
            // service URL matches one of that key's URLs. The SecretKeyInfo is built from the key
            // info that EncryptionManager holds for that key name and the ServiceData scenario.
            if (this.serviceTypeToKeyMap.containsKey(serviceMetaInfo.componentType) && checkWorkKeyToURL(serviceMetaInfo)) {
                serviceMetaInfo.serviceEncryptInfo = new SecretKeyInfo(EncryptionManager.getInstance().getSecretKeyInfo(serviceTypeToKeyMap.get(serviceMetaInfo.componentType), EncryptionScenario.ServiceData).get());
            }
        }
        // The attribute holds either a Page or the plain list, depending on whether both paging
        // parameters were sent.
        request.setAttribute("allowedServiceInfos", paginateServiceInfos(filteredServices, request));

    }
    public boolean checkWorkKeyToURL(ServiceMetaInfo serviceMetaInfo) {
        WorkKeyToServiceTypeConfigImpl workKeyToServiceTypeConfigImpl = WorkKeyToServiceTypeConfigImpl.getInstance();
        List<String> URLs = workKeyToServiceTypeConfigImpl.getKeyToUrls().get(workKeyToServiceTypeConfigImpl.getServiceTypeToKey().get(serviceMetaInfo.componentType));
        for (String URL : URLs) {
            String regex = "(?<=rest)";
            if ("com.torrerio.services.rest.JaxrsServletForJersey".equals(serviceMetaInfo.interfaceType)) {
                regex = "(?<=restjsr)";
            }
            String[] s = URL.split(regex);
            Pattern pattern = Pattern.compile(".*" + s[0] + ".*");
            Matcher matcher = pattern.matcher(serviceMetaInfo.url);
            if (matcher.matches()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The requested name must equal the part of infoName before its first "/", matched exactly and
     * with case, so "a" matches "a/rest" but not "ab/rest".
     */
    private boolean matchesServiceName(String name, String infoName) {
        String infoService = StringUtils.substringBefore(infoName, "/");
        return StringUtils.equals(name, infoService);
    }

    /**
     * A requested type matches when it equals the actual type, ignoring case. The value "other"
     * matches any type not listed in servletClassNames, so ["other"] keeps an AGSRestServlet
     * service.
     */
    private boolean matchesInterfaceType(String interfaceType, String[] interfaceTypes) {
        for (int i = 0; i < interfaceTypes.length; i++) {
            if (StringUtils.equalsIgnoreCase(interfaceTypes[i], interfaceType)) {
                return true;
            }
            if (StringUtils.equalsIgnoreCase("other", interfaceTypes[i]) && !StringUtils.equalsAnyIgnoreCase(interfaceType, servletClassNames)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The special value "domainComponent" matches any component type not listed in
     * componentClassNames, and a null component type also passes it.
     */
    private boolean matchesComponentType(String componentType, String inputComponentType) {
        if (StringUtils.equalsIgnoreCase(componentType, inputComponentType)) {
            return true;
        }
        if (StringUtils.equalsIgnoreCase(inputComponentType, "domainComponent") && !StringUtils.equalsAnyIgnoreCase(componentType, componentClassNames)) {
            return true;
        }
        return false;
    }

    /**
     * Pages are numbered from 1, and a page is built only when both pageSize and currentPage are
     * given. With 25 entries and pageSize 10, page 2 holds indices 10 to 19, page 3 holds 20 to
     * 24, and page 4 is empty but still reports a total of 25. A non-numeric value makes parseInt
     * throw NumberFormatException, which is not caught here.
     */
    private Object paginateServiceInfos(List<ServiceMetaInfo> filteredServices, HttpServletRequest request) {
        int pageSize = -1;
        int currentPage = -1;
        if (request.getParameter("pageSize") != null) {
            pageSize = Integer.parseInt(request.getParameter("pageSize"));
        }
        if (request.getParameter("currentPage") != null) {
            currentPage = Integer.parseInt(request.getParameter("currentPage"));
        }
        if (pageSize != -1 && currentPage != -1) {
            Page page = new Page();
            page.total = filteredServices.size();
            page.currentPage = currentPage;
            page.pageSize = pageSize;
            page.content = new ArrayList<>();
            for (int i = (currentPage - 1) * pageSize; i < filteredServices.size() && i < currentPage * pageSize; i++) {
                page.content.add(filteredServices.get(i));
            }
            return page;
        } else {
            return filteredServices;
        }
    }

    /**
     * The servlet context attribute is keyed by the server's class name. Only a
     * ServiceMetaInfoContainer counts, and only the first of its entries for rootPath is returned;
     * null is returned otherwise. The context is reached through proxyServersServlet, so init must
     * have run.
     */
    private ServiceMetaInfo findServiceMetaInfoInContainer(String rootPath, String key) {
        ServiceMetaInfo serviceMetaInfo = null;
        Object object = proxyServersServlet.getServletContext().getAttribute(key);
        if (object instanceof ServiceMetaInfoContainer) {
            List<ServiceMetaInfo> serviceMetaInfos = ((ServiceMetaInfoContainer) object).getAllServiceMetaInfos(rootPath);
            if (serviceMetaInfos != null && serviceMetaInfos.size() >= 1) {
                serviceMetaInfo = serviceMetaInfos.get(0);
            }
        }
        return serviceMetaInfo;
    }

    /**
     * 返回webprinting的服务元信息
     */
    public static ServiceMetaInfo getWebprintingServiceMetaInfo(String root) {
        ServiceMetaInfo info = new ServiceMetaInfo();
        info.componentType = "com.torrerio.services.components.impl.WebprintingImpl";
        info.interfaceType = "com.torrerio.services.rest.JaxrsServletForJersey";
        info.name = "webprinting/rest";
        info.url = root + "/webprinting/rest/";
        info.additions = null;
        return info;
    }

    @Override
    protected ServerImpl getServer() {
        // Throws ClassCastException if the server supplied by the superclass is not a ServerImpl.
        return (ServerImpl) super.getServer();
    }


    private static String[] splitCommaList(String commaList) {
        // StringUtils.split drops empty tokens and returns null for null input, which is mapped to
        // an empty array, so "a,,b" gives ["a", "b"].
        String[] stringArray = StringUtils.split(commaList, ",");
        return stringArray == null ? ArrayUtils.EMPTY_STRING_ARRAY : stringArray;
    }

    private List<ServiceMetaInfo> collectServiceMetaInfos(String serviceName, String rootPath, String[] status) {
        List<ServiceMetaInfo> services = new ArrayList<>();
        Map<String, ServiceMetaInfo> map = new HashMap<>();
        ServerImpl server = getServer();
        Config config = server.getConfig();
        Collection<ServiceInstance> instances = server.getServicesContainer().getAllInstances();
        // Data flow services are appended to the collection returned by getAllInstances, so they
        // go through the same checks as other instances.
        DataFlowServiceServer dataFlowServiceServer = server.getDataFlowServiceServer();
        if (dataFlowServiceServer != null && !dataFlowServiceServer.listServices().isEmpty()) {
            instances.addAll(dataFlowServiceServer.listServices());
        }
        // The trailing "/" makes the prefix test match whole segments, so "map" matches "map/rest"
        // but not "map-a/rest".
        String fullServiceName = serviceName == null ? null : serviceName + "/";
        boolean isClusterEnabled = config.getClusterSetting().enabled;
        for (ServiceInstance instance : instances) {
            ServiceMetaInfo serviceInfo = new ServiceMetaInfo();
            serviceInfo.name = instance.getName();
            serviceInfo.interfaceType = instance.getInterfaceType();
            serviceInfo.componentType = instance.getComponentType();
            serviceInfo.url = rootPath + "/" + instance.getName();
            serviceInfo.alias = instance.getAlias();
            // Element 0 is the create time and element 1 the modify time; the comparator sorts on
            // the modify time.
            String[] times = server.selectCreateAndModifyTime(instance.getName());
            serviceInfo.createTime = times[0];
            serviceInfo.modifyTime = times[1];
            // Every instance is recorded by name, including those skipped below, so the lazy pass
            // does not list a configured service that already has an instance.
            map.put(serviceInfo.name, serviceInfo);
            // An instance counts as running only when it is valid, has a non-empty name, and is
            // not a component while clustering is enabled. Such instances get status "OK".
            if (instance.isValied() && !StringUtils.isEmpty(instance.getName()) && !(isClusterEnabled && instance.isComponent())) {
                if (serviceName == null || instance.getName().startsWith(fullServiceName)) {
                    serviceInfo.status = "OK";
                    // Map and vector tile components carry their content names in additions.
                    if (instance.getComponent() instanceof com.torrerio.services.components.Map || instance.getComponent() instanceof VectorTile) {
                        List<String> mapNames = instance.getComponentContentNames();
                        serviceInfo.additions = mapNames.toArray(new String[mapNames.size()]);
                    }
                    // An AGS REST geometry service gets "/Geometry/GeometryServer" appended to its
                    // URL.
                    if (instance.getInterfaceType() != null && instance.getComponentType() != null && instance.getInterfaceType().equals("com.torrerio.services.rest.AGSRestServlet") && instance.getComponentType().equals("com.torrerio.services.components.impl.GeometryComponentImpl")) {
                        serviceInfo.url = rootPath + "/" + instance.getName() + "/Geometry/GeometryServer";
                    }
                    if (status == null || Arrays.toString(status).contains("OK")) {
                        services.add(serviceInfo);
                    }
                    continue;
                }
            }
        }
        // Lazy entries are built only when lazy service initialisation is enabled. There is one
        // entry for each component and interface pair in the config, with status "Created". They
        // are not narrowed by serviceName here.
        if (status == null || Arrays.toString(status).contains("Created")) {
            if (server.getConfig().getServiceInstanceManager() != null && server.getConfig().getServiceInstanceManager().enableLazyInitService) {
                List<ComponentSetting> componentSettings = config.listComponentSettings();

                List<InterfaceSetting> interfaceSettings = config.listInterfaceSettings();
                Map<String, InterfaceSetting> interfaceSettingsMap = new HashMap<>();
                if (interfaceSettings != null) {
                    for (InterfaceSetting interfaceSetting : interfaceSettings) {
                        interfaceSettingsMap.put(interfaceSetting.name, interfaceSetting);
                    }
                }

                if (null != componentSettings) {
                    for (ComponentSetting setting : componentSettings) {
                        String componentName = setting.name;
                        String interfaceNames = setting.interfaceNames;

                        String[] infs = splitCommaList(interfaceNames);
                        for (String inf : infs) {
                            ServiceMetaInfo lazyInf = new ServiceMetaInfo();
                            lazyInf.name = componentName + "/" + inf;
                            if (!map.containsKey(lazyInf.name)) {
                                lazyInf.componentType = setting.type;
                                lazyInf.url = rootPath + "/" + componentName + "/" + inf;
                                InterfaceSetting interfaceSetting = interfaceSettingsMap.get(inf);
                                if (interfaceSetting != null) {
                                    lazyInf.interfaceType = interfaceSetting.type;
                                }
                                lazyInf.status = "Created";
                                // isNoneBlank with a single argument is true when the alias is not
                                // blank; otherwise the component name is used.
                                lazyInf.alias = StringUtils.isNoneBlank(setting.alias) ? setting.alias : setting.name;
                                String[] time = server.selectCreateAndModifyTime(lazyInf.name);
                                lazyInf.createTime = time[0];
                                lazyInf.modifyTime = time[1];
                                services.add(lazyInf);
                            }
                        }
                    }
                }
            }
        }

        // Cluster services are appended unless a service of the same name is already listed, or
        // unless a name was requested and their first segment differs from it. They are not
        // checked against the status filter and their status is left unset.
        if (clusterHelper != null) {
            List<ServiceInfo> clusterServiceInfos = clusterHelper.getClusterServiceInfos();
            for (ServiceInfo info : clusterServiceInfos) {
                String clusterServiceName = HostTool.getClusterServiceName(info.name);
                boolean contains = containsServiceNamed(services, clusterServiceName);
                String[] nameSegments = clusterServiceName.split("/");
                if (contains || (serviceName != null && !nameSegments[0].equals(serviceName))) {
                    continue;
                }
                ServiceMetaInfo serviceInfo = new ServiceMetaInfo();
                serviceInfo.name = clusterServiceName;
                serviceInfo.interfaceType = HostTool.getClusterServiceInterfaceType(info, server);
                serviceInfo.componentType = HostTool.getClusterServiceComponentType(info, server);
                serviceInfo.url = rootPath + "/" + clusterServiceName;
                serviceInfo.additions = info.additions;
                serviceInfo.alias = info.alias;

                String[] times = server.selectCreateAndModifyTime(serviceInfo.name);
                serviceInfo.createTime = times[0];
                serviceInfo.modifyTime = times[1];
                services.add(serviceInfo);
            }
        }

        return services;
    }

    private void sortServices(List<ServiceMetaInfo> services) {
        Collections.sort(services, new ServicesComparator());
    }

    /**
     * Exact, case-sensitive linear scan on the name.
     */
    private boolean containsServiceNamed(List<ServiceMetaInfo> services, String name) {
        for (ServiceMetaInfo metaInfo : services) {
            if (metaInfo.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The kept entries follow the order of the names the helper returns. Names it returns that are
     * not in the list are dropped, and a null or empty answer gives an empty list. Entries with a
     * null name are never sent to the helper, so they are always removed.
     */
    private List<ServiceMetaInfo> filterByPermission(List<ServiceMetaInfo> services, HttpServletRequest request) {
        if (securityHelper == null) {
            securityHelper = getInnerBean(ServerSecurityHelper.class);
        }
        if (securityHelper == null) {
            return services;
        }
        if (services == null) {
            return null;
        }
        List<String> serviceNames = new ArrayList<String>();
        for (ServiceMetaInfo serviceMetaInfo : services) {
            if (serviceMetaInfo == null || serviceMetaInfo.name == null) {
                continue;
            }
            serviceNames.add(serviceMetaInfo.name);
        }
        List<String> filteredServiceNames = securityHelper.filterAccessAllowedServices(serviceNames, request);
        List<ServiceMetaInfo> filteredServiceMetaInfos = new ArrayList<ServiceMetaInfo>();
        if (filteredServiceNames == null || filteredServiceNames.size() == 0) {
            return filteredServiceMetaInfos;
        }
        for (String name : filteredServiceNames) {
            if (name == null) {
                continue;
            }
            ServiceMetaInfo match = findServiceMetaInfoByName(name, services);
            if (match != null) {
                filteredServiceMetaInfos.add(match);
            }
        }
        return filteredServiceMetaInfos;
    }

    /**
     * Returns the first entry with that exact name, so a name that appears twice always resolves
     * to the same earlier entry.
     */
    private ServiceMetaInfo findServiceMetaInfoByName(String name, List<ServiceMetaInfo> services) {
        ServiceMetaInfo found = null;
        for (ServiceMetaInfo metaInfo : services) {
            if (metaInfo == null || metaInfo.name == null) {
                continue;
            }
            if (metaInfo.name.equals(name)) {
                found = metaInfo;
                break;
            }
        }
        return found;
    }

    /**
     * Each configured interface name is joined to componentType as "component/interface", passed
     * through getSpelling, and kept only if it is among the available service names, mapped to
     * that interface's type. Cluster services whose names start with "component/" are then added,
     * but only under keys not already taken, so local entries win.
     */
    private Map<String, String> buildInterfaceTypeMap(String componentType) {
        Map<String, String> map = new HashMap<>();
        ServerImpl s = getServer();
        List<InterfaceSetting> interfaceSettings = s.getConfig().listInterfaceSettings();
        Set<String> availables = s.listAvailableServiceNames();
        for (InterfaceSetting interfaceSetting : interfaceSettings) {
            String serviceName = componentType + "/" + interfaceSetting.name;
            String service = chineseSpelling.getSpelling(serviceName);
            if (availables.contains(service)) {
                map.put(service, interfaceSetting.type);
            }
        }

        if (this.clusterHelper != null) {
            List<ServiceInfo> clusterServiceInfos = this.clusterHelper.getClusterServiceInfos();
            for (ServiceInfo info : clusterServiceInfos) {
                String clusterServiceName = HostTool.getClusterServiceName(info.name);
                if (clusterServiceName.startsWith(componentType + "/")) {
                    String clusterServiceInterfaceType = HostTool.getClusterServiceInterfaceType(info, s);
                    if (!map.containsKey(clusterServiceName)) {
                        map.put(clusterServiceName, clusterServiceInterfaceType);
                    }
                }
            }
        }
        return map;
    }

    /**
     * Returns an empty map when no server is set. Sets are processed before single components, and
     * putAll lets a later component overwrite an earlier key. Cluster services are then added only
     * under names not already present.
     */
    private Map<String, String> collectAllInterfaceTypes() {
        Map<String, String> map = new HashMap<>();
        ServerImpl s = getServer();
        if (s == null) {
            return map;
        }
        Config config = s.getConfig();
        List<ComponentSettingSet> componentSettingSets = config.listComponentSettingSets();
        for (ComponentSettingSet componentSettingSet : componentSettingSets) {
            map.putAll(buildInterfaceTypeMap(componentSettingSet.name));
        }
        List<ComponentSetting> componentSettings = config.listComponentSettings();
        for (ComponentSetting component : componentSettings) {
            map.putAll(buildInterfaceTypeMap(component.name));
        }

        if (this.clusterHelper != null) {
            List<ServiceInfo> clusterServiceInfos = this.clusterHelper.getClusterServiceInfos();
            for (ServiceInfo info : clusterServiceInfos) {
                String clusterServiceName = HostTool.getClusterServiceName(info.name);
                String clusterServiceInterfaceType = HostTool.getClusterServiceInterfaceType(info, s);
                if (!map.containsKey(clusterServiceName)) {
                    map.put(clusterServiceName, clusterServiceInterfaceType);
                }
            }
        }

        return map;
    }

}
