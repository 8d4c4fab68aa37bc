/*
 * Routes each service request to its service instance. It reads the organization and instance name
 * from the path, looks the instance up locally, and first offers the request to the cluster
 * dispatcher. If the cluster does not take it, the request is served from the shared HTTP response
 * cache when it qualifies, or forwarded straight to the instance servlet through
 * ResponseCacheFailedHandler. After each handled request, an access record is built on a bounded
 * background pool and a per-instance access count is bumped. init must run before handle, because
 * it sets the repository, servlet context, selectors, cache flag and copy executor that handle
 * reads; update re-reads the cache and disable flags, and destroy shuts the executors and
 * message-queue helpers down.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.api.ServiceFunction;
import com.torrerio.server.api.ServiceInstance;
import com.torrerio.server.common.ChineseSpelling;
import com.torrerio.server.commontypes.InstanceAccessRecord;
import com.torrerio.server.config.AbstractServerConfigurationListener;
import com.torrerio.server.config.HarLogConfig;
import com.torrerio.server.config.MonitorReceiverConfig;
import com.torrerio.server.config.MonitorSenderConfig;
import com.torrerio.server.config.RabbitMQConfig;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.server.config.WebappHostInfo;
import com.torrerio.server.host.webapp.ClusterRequestDispatcher;
import com.torrerio.server.host.webapp.ClusterServicesSelector;
import com.torrerio.server.host.webapp.HttpServletRequestUtil;
import com.torrerio.server.host.webapp.resource.Resource;
import com.torrerio.server.impl.ServerImpl;
import com.torrerio.server.impl.nodemonitor.MonitorMQHelper;
import com.torrerio.server.impl.nodemonitor.MonitorManager;
import com.torrerio.services.ServerCacheSupport;
import com.torrerio.services.dataflow.interfaces.DataFlowServiceServer;
import com.torrerio.services.rest.TempObjRepository;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.NamedThreadFactory;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 *
 * 服务分发处理器。
 * 
 */
public class ServiceDispatcherHandler extends AbstractHandler {

    public static final String SPLITED_QUERYSTRING_KEY = "splitedQueryStringParts";

    /**
     * Category under which cached responses live in TempObjRepository; the lookup in
     * handleRequestByCacheResponse and the removal in checkAndCopyResponse must use this same
     * category to find the same entries.
     */
    private static final String httpCacheCategory = "httpCache";
    /**
     * Used both as the default proxy-node value and as a header value that getClientIp treats the
     * same as an absent header.
     */
    private static final String unknownPlaceholder = "unknown";

    /**
     * Query parameter that, when it parses as true, makes handle skip cluster dispatch so this
     * node answers itself.
     */
    private static final String validServiceInfoParam = "validserviceinfo";
    /**
     * Keys looked up in the server configuration properties by loadDisableFlags; their values must
     * be Strings.
     */
    private static final String disableCountAccessKey = "disableCountAccess";
    private static final String disableRecordAccessKey = "disableRecordAccess";

    private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.server.host.webapp.WebAppHost");
    private static final LocLogger logger = LogUtil.getLocLogger(ServiceDispatcherHandler.class, resourceManager);

    /**
     * The value of this cookie goes into the cache key, so responses for different languages are
     * cached under separate keys.
     */
    private static final String languageCookieName = "language";

    /**
     * Replaced through swapClusterRequestDispatcher; handle reads it once into a local so the null
     * check and the call use the same object.
     */
    private ClusterRequestDispatcher clusterRequestDispatcher;
    private MessageQueueHelper messageQueueHelper;

    private ServletContext servletContext;
    private TempObjRepository tempObjRepository;
    private boolean cacheEnabled;
    /**
     * Cache keys of responses being computed right now. putIfAbsent lets exactly one thread run
     * the task for a key, while concurrent requests with the same key wait on that task's future.
     */
    private ConcurrentMap<String, HandleRequestAndSaveToCacheTask> handlingRequests = new ConcurrentHashMap<>();
    private HarLogConfig harLogConfig;
    private ClusterServicesSelector clusterServicesSelector;
    private NoLocalSelector noLocalSelector;

    /**
     * Two core threads, at most five, one-minute idle timeout, and a queue of 10000. Under
     * ThreadPoolExecutor rules extra threads start only once the queue is full, and DiscardPolicy
     * then drops new access records silently.
     */
    private ThreadPoolExecutor accessRecordExecutor = new ThreadPoolExecutor(2, 5, 1, TimeUnit.MINUTES,
        new LinkedBlockingQueue<>(10000), new NamedThreadFactory(ServiceDispatcherHandler.class.getSimpleName() + "_addInstanceAccessRecord"),
        new ThreadPoolExecutor.DiscardPolicy());
    /**
     * Both flags are set by loadDisableFlags and read in the finally block of handle.
     */
    private boolean countAccessDisabled = false;
    private boolean recordAccessDisabled = false;
    /**
     * Created in initCacheSupport and handed to every HandleRequestAndSaveToCacheTask; destroy
     * nulls it and shuts it down.
     */
    private ExecutorService cacheCopyExecutor;

    public ServiceDispatcherHandler(List<AbstractHandler> handlers) {
        super(handlers);
    }

    public ServiceDispatcherHandler() {
    }

    /**
     * Returns false when there is nothing usable to replay, so the caller can serve the request
     * itself. Otherwise it writes the stored status, encoding, content type, headers and body
     * bytes onto the live response and returns true. It still returns true if copying the body
     * fails, because that IOException is only logged at debug level.
     */
    public static boolean checkAndCopyResponse(CachedResponse cachedResponse, HttpServletResponse response, String httpResponseCacheKey, TempObjRepository tempObjRepository) {
        if (cachedResponse == null || cachedResponse.response == null) {
            return false;
        }
        if (cachedResponse.cache != null && cachedResponse.cache.isCacheExpired()) {
            // 过期，从缓存中移除
            tempObjRepository.remove(httpCacheCategory, httpResponseCacheKey);
            // The entry is removed from the repository before the cache object is notified, so a
            // later lookup for this key misses and recomputes.
            cachedResponse.cache.notifyCacheRemoved();
            return false;
        }
        HttpResponse httpResponse = cachedResponse.response;
        response.setStatus(httpResponse.code);
        if (httpResponse.characterEncoding != null) {
            response.setCharacterEncoding(httpResponse.characterEncoding);
        }
        if (httpResponse.contentType != null) {
            response.setContentType(httpResponse.contentType);
        }
        if (httpResponse.headers != null) {
            // Headers are stored as Properties, so each name carries a single value and setHeader
            // overwrites whatever the response already had.
            for (String key : httpResponse.headers.stringPropertyNames()) {
                response.setHeader(key, httpResponse.headers.getProperty(key));
            }
        }
        if (httpResponse.entity != null) {
            ServletOutputStream outputStream = null;
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(httpResponse.entity);
            try {
                outputStream = response.getOutputStream();
                IOUtils.copy(byteArrayInputStream, outputStream);
            } catch (IOException e) {
                logger.debug("ServiceDispatcherHandler.handleRequestByCacheResponse.IOException", e);
            } finally {
                // Both streams are closed quietly, so the response output is closed once the
                // cached body has been written.
                IOUtils.closeQuietly(byteArrayInputStream);
                IOUtils.closeQuietly(outputStream);
            }
        }
        return true;
    }

    /**
     * On a hit the cached response is replayed directly. On a miss, the first thread for a key
     * runs the task itself, and concurrent threads wait up to 15 seconds on the same future and
     * then copy its result. Returns false on interruption, execution failure, timeout, or an
     * expired/missing result, which makes handle forward the request normally.
     */
    protected boolean handleRequestByCacheResponse(TempObjRepository tempObjRepository, String httpResponseCacheKey,
                                                   HttpServletRequest request, HttpServletResponse response, String uri, ServiceFunction servlet,
                                                   ResponseCacheFailedHandler responseCacheFailedHandler) {
        logger.debug("HTTPServerCache:enter handleRequestByCacheResponse");
        boolean addCacheSuccess = true;
        CachedResponse cachedResponse = (CachedResponse) tempObjRepository.getArithResult(httpCacheCategory,
            httpResponseCacheKey);
        if (cachedResponse == null) {
            logger.debug("cache not found");
            HandleRequestAndSaveToCacheTask newTask = new HandleRequestAndSaveToCacheTask(tempObjRepository,
                httpResponseCacheKey, request, response, uri, servlet, handlingRequests, cacheCopyExecutor);
            HandleRequestAndSaveToCacheTask future;
            boolean newThreadHandle = false;
            // A null return means this thread registered newTask and is the first; a non-null
            // return is the task another thread already registered.
            future = handlingRequests.putIfAbsent(httpResponseCacheKey, newTask);
            if (future == null) {
                // 第一个线程
                logger.debug("HTTPServerCache:No same request");
                future = newTask;
                // FutureTask.run executes on the calling thread, so the first thread computes the
                // response synchronously and its later get returns at once.
                future.getFutureTask().run();
            } else {
                // 并发进程随后
                newThreadHandle = true;
            }
            try {
                // For the first thread this result is not copied onto its response;
                // addCacheSuccess stays true and the method returns true once the task finishes
                // without exception.
                cachedResponse = future.getFutureTask().get(15000, TimeUnit.MILLISECONDS);
                if (cachedResponse == null && newThreadHandle) {
                    // A true return means the running task will finish this response itself, so
                    // the caller must not write to it.
                    if (future.addListenerIfAsyncUnfinished(request, response, responseCacheFailedHandler)) {
                        // 支持异步且异步线程没有结束时，将后续处理完全交给异步线程
                        return true;
                    }
                    // 异步完成时，拷贝异步结果
                    cachedResponse = future.getCacheResult();
                }
            } catch (InterruptedException e) {
                logger.debug("HTTPServerCache:InterruptedException", e);
                return false;
            } catch (ExecutionException e) {
                logger.debug("HTTPServerCache:ExecutionException", e);
                return false;
            } catch (TimeoutException e) {
                logger.debug("HTTPServerCache:TimeoutException", e);
                return false;
            }
            // Only followers copy, because the first thread's response was handled inside the task
            // it ran.
            if (newThreadHandle) {
                // 随后的并发请求拷贝缓存
                addCacheSuccess = checkAndCopyResponse(cachedResponse, response, httpResponseCacheKey, tempObjRepository);
            }
        } else {
            // cache not null
            addCacheSuccess = checkAndCopyResponse(cachedResponse, response, httpResponseCacheKey, tempObjRepository);
        }
        return addCacheSuccess;

    }

    /**
     * Order matters: servletContext must be stored before initClusterServicesSelector and
     * initCacheSupport, which read the field rather than the parameter.
     */
    @Override
    public void init(FilterConfig filterConfig) {
        tempObjRepository = TempObjRepository.getMemoryStoreInstance();
        servletContext = filterConfig.getServletContext();

        initClusterManager(servletContext);
        initMessageQueueConfigManager(servletContext);
        initHarLogConfigManager(servletContext);
        initClusterServicesSelector(servletContext);
        this.initCacheSupport();
        this.loadDisableFlags();
        initMonitorMQ(servletContext);
    }

    /**
     * The default selector is built from the server's default cluster filter types. The no-local
     * selector wraps it and is used by handle when this node has no usable instance. The default
     * selector is registered as a configuration listener so later configuration changes reach it.
     */
    private void initClusterServicesSelector(ServletContext servletContext) {
        DefaultSelector defaultSelector = new DefaultSelector(this.getServer()
                .getConfig()
                .getDefaultClusterServiceFilterTypeInfos());
        this.clusterServicesSelector = defaultSelector;
        this.noLocalSelector = new NoLocalSelector(this.clusterServicesSelector);
        Object object = this.servletContext.getAttribute("com.torrerio.server.ServerConfiguration");
        if (object instanceof ServerConfiguration) {
            ServerConfiguration serverConfiguration = (ServerConfiguration) object;
            serverConfiguration.addListener(defaultSelector);
        }
    }

    /**
     * Registers a listener so webapp host info updates toggle cacheEnabled, then applies the
     * current host info immediately. A new cached thread pool for cache copies is created on every
     * call, including calls from update.
     */
    private void initCacheSupport() {
        if (servletContext != null) {
            Object attribute = servletContext.getAttribute("com.torrerio.server.ServerConfiguration");
            if (attribute instanceof ServerConfiguration) {
                ServerConfiguration serverConfiguration = (ServerConfiguration) attribute;
                HttpCacheEnableStatusChangeListener httpCacheEnableStatusChangeListener = new HttpCacheEnableStatusChangeListener();
                serverConfiguration.addListener(httpCacheEnableStatusChangeListener);
            }
        }
        WebappHostInfo webappHostInfo = this.getWebAppHostInfo();
        this.updateCacheEnabled(webappHostInfo);
        this.cacheCopyExecutor = Executors.newCachedThreadPool(new NamedThreadFactory("copyHttpCacheToAsyncResponseThread"));
    }

    void updateCacheEnabled(WebappHostInfo webappHostInfo) {
        // Missing host info leaves caching enabled by default.
        cacheEnabled = webappHostInfo == null ? true : webappHostInfo.cacheEnabled;
    }

    private void loadDisableFlags() {
        // Boolean.valueOf yields true only for the text true in any letter case; any other text,
        // and an absent key, leave the flag false.
        Map properties = this.getServer().getConfig().getProperties();
        if (properties.containsKey(disableCountAccessKey)) {
            this.countAccessDisabled = Boolean.valueOf((String) properties.get(disableCountAccessKey));
        } else {
            this.countAccessDisabled = false;
        }
        if (properties.containsKey(disableRecordAccessKey)) {
            this.recordAccessDisabled = Boolean.valueOf((String) properties.get(disableRecordAccessKey));
        } else {
            this.recordAccessDisabled = false;
        }
    }

    /**
     * The cluster manager is both installed on the configuration and registered as its listener,
     * so it receives later configuration changes. Without a ServerConfiguration attribute nothing
     * is wired and cluster dispatch stays off.
     */
    private void initClusterManager(ServletContext servletContext) {
        Object object = servletContext.getAttribute("com.torrerio.server.ServerConfiguration");
        if (!(object instanceof ServerConfiguration)) {
            logger.debug("No ServerConfiguration found in servlet context");
            return;
        }
        ServerConfiguration serverConfiguration = (ServerConfiguration) object;

        ClusterManagerImpl clusterManager = new ClusterManagerImpl(this);
        serverConfiguration.setClusterManager(clusterManager);
        serverConfiguration.addListener(clusterManager);
    }

    /**
     * Wires the message-queue config manager the same way as the cluster manager: installed on the
     * configuration and registered as a listener.
     */
    private void initMessageQueueConfigManager(ServletContext servletContext) {
        Object object = servletContext.getAttribute("com.torrerio.server.ServerConfiguration");
        if (!(object instanceof ServerConfiguration)) {
            logger.debug("No ServerConfiguration found in servlet context");
            return;
        }
        ServerConfiguration serverConfiguration = (ServerConfiguration) object;

        MessageQueueConfigManagerImpl messageQueueConfigManager = new MessageQueueConfigManagerImpl(this);
        serverConfiguration.setMessageQueueConfigManager(messageQueueConfigManager);
        serverConfiguration.addListener(messageQueueConfigManager);
    }

    /**
     * startMonitorMQ runs before the ServerConfiguration check, so the monitor receiver and sender
     * are set up whether or not that attribute exists.
     */
    void initMonitorMQ(ServletContext servletContext) {
        //用于创建、启动并更新，monitorMQ 的接收方及发送方
        startMonitorMQ();
        Object object = servletContext.getAttribute("com.torrerio.server.ServerConfiguration");
        if (!(object instanceof ServerConfiguration)) {
            logger.debug("No ServerConfiguration found in servlet context");
            return;
        }
    }

    @Override
    protected ServerImpl getServer() {
        return (ServerImpl) super.getServer();
    }

    /**
     * The receiver starts only when its config is enabled and a RabbitMQ config exists. The sender
     * task is scheduled and updated only when the sender config is present and enabled and a
     * RabbitMQ config exists. The RabbitMQ config is fetched at most once and reused by both
     * steps.
     */
    private void startMonitorMQ() {
        MonitorManager monitorManager = (MonitorManager) servletContext.getAttribute("com.torrerio.server.impl.monitor.MonitorManager");
        MonitorReceiverConfig monitorReceiverConfig = monitorManager.getMonitorConfigManager().getMonitorReceiverConfig();
        RabbitMQConfig rabbitMQConfig = null;
        MonitorMQHelper monitorMQHelper = MonitorMQHelper.getInstance();
        if (monitorReceiverConfig.enabled) {
            // 启动接收方
            rabbitMQConfig = monitorManager.getMonitorConfigManager().getRabbitMQConfig();
            // Returning here also skips the sender setup below, so a missing RabbitMQ config
            // disables both sides.
            if (rabbitMQConfig == null) {
                return;
            }
            monitorMQHelper.startReceiver(monitorReceiverConfig.queue, rabbitMQConfig, monitorManager);
        }

        MonitorSenderConfig monitorSenderConfig = monitorManager.getMonitorConfigManager().getMonitorSenderConfig();
        if (monitorSenderConfig != null && monitorSenderConfig.enabled) {
            // 更新发送方配置
            if (rabbitMQConfig == null) {
                rabbitMQConfig = monitorManager.getMonitorConfigManager().getRabbitMQConfig();
            }
            if (rabbitMQConfig == null) {
                return;
            }
            monitorMQHelper.scheduleMonitorMQSenderTask();
            monitorMQHelper.updateMonitorSender(monitorSenderConfig, rabbitMQConfig);
        }
    }

    /**
     * The HAR log manager is only installed on the configuration; handle reads the current HAR
     * config through harLogConfig.
     */
    private void initHarLogConfigManager(ServletContext servletContext) {
        Object object = servletContext.getAttribute("com.torrerio.server.ServerConfiguration");
        if (!(object instanceof ServerConfiguration)) {
            logger.debug("No ServerConfiguration found in servlet context");
            return;
        }
        ServerConfiguration serverConfiguration = (ServerConfiguration) object;

        HarLogConfigManagerImpl harLogConfigManager = new HarLogConfigManagerImpl(this);
        serverConfiguration.setHarLogConfigManager(harLogConfigManager);
    }

    private void writeHarForMonitoredUrls(HttpServletRequest request) {
        if (harLogConfig == null || !harLogConfig.enabled) {
            return;
        }
        String[] monitorURLs = harLogConfig.monitorURLs;
        if (monitorURLs.length <= 0) {
            return;
        }

        String checkUrl = request.getRequestURL().toString();
        if (checkUrl.contains("/services")) {
            int index = checkUrl.indexOf("/services");
            checkUrl = checkUrl.substring(index);
        }
        int index = checkUrl.lastIndexOf('.');
        if (index != -1) {
            checkUrl = checkUrl.substring(0, index);
        }

        boolean isMonitored = false;

        for (String pattern : monitorURLs) {
            // The backslash is escaped first so the backslashes added for later characters are not
            // doubled. "." is escaped before the glob conversion, so the dots inserted for * and ?
            // stay regex wildcards.
            String[] needTransfer = {"\\", ".", "$", "^", "+", "{", "}", "(", ")", "[", "]", "|"};
            for (String needTransfer1 : needTransfer) {
                pattern = pattern.replace(needTransfer1, "\\" + needTransfer1);
            }
            pattern = pattern.replace("*", ".{0,}").replace("?", ".{1}");
            if (checkUrl.matches(pattern)) {
                isMonitored = true;
                break;
            }
        }

        if (isMonitored) {
            // 写入Har
            String filePath = "../logs/" + harLogConfig.name + ".har";
            File file = new File(filePath);
            try {
                HttpArchiveTool.writeHarFile(request, file);
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
        }

    }

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // start is taken before any parsing so the access count below includes the whole handling
        // time.
        long start = System.currentTimeMillis();
        HttpServletRequest splitedRequest = SplitedRequestUtil.handleSplitedRequest(request, response);
        // A null split result, or a request already marked finished, stops handling here.
        if (splitedRequest == null || handleFinished(request)) {
            return;
        }
        String pathInfo = getPathInfo(splitedRequest);
        // pathInfo such as /demo/map-world/rest/maps splits into "", "demo", "map-world", "rest",
        // "maps". A path starting with "/." yields no parts and returns below.
        String[] paths = pathInfo.startsWith("/.") ? new String[0] : pathInfo.split("/");
        if (paths.length <= 2) {
            return;
        }
        // organization/instance 可能已被编码，需要解码
        paths[1] = getDecodedString(paths[1]);
        paths[2] = getDecodedString(paths[2]);
        String organization = paths[1];
        String serviceName = paths[2];
        // Everything from the first dot on is dropped, so data.json gives instance name data.
        String instanceName = serviceName.indexOf('.') == -1 ? serviceName : serviceName.substring(0, serviceName.indexOf('.'));
        if (organization == null || StringUtils.isEmpty(instanceName)) {
            return;
        }
        String baseUri = (String) splitedRequest.getAttribute("com.torrerio.server.host.webapp.baseuri");
        String uri = splitedRequest.getRequestURL().toString();
        // 这里需要注意的是，如果发布名称是 services 那么容易造成 selectStart 为 0。
        int selectStart = uri.substring(0, uri.indexOf(organization)).indexOf(baseUri);
        if (selectStart < 0) {
            logger.debug("the request URI does not find any matching services: " + uri.substring(0, uri.indexOf(organization)));
            return;
        }
        ServerImpl server = getServer();
        if (instanceName.contains(".")) {
            instanceName = instanceName.substring(0, instanceName.indexOf('.'));
        }
        String instanceFullName = organization + "/" + instanceName;

        ServiceInstance instance = findServiceInstance(instanceFullName);
        if (instance != null) {
            // A disabled or invalid instance is treated as absent, so the no-local selector routes
            // the request to other nodes.
            if (!instance.isEnabled() || !instance.isValied()) {
                // 服务实例无效，或者已经禁用
                instance = null;
            }
        }

        ClusterServicesSelector selector = instance == null ? this.noLocalSelector : clusterServicesSelector;
        RequestAttributeUtil.setServiceInstance(request, instance);
        RequestAttributeUtil.setServiceName(request, instanceFullName);

        // The thread id ties this processing entry to the incrementAccessCount call in the finally
        // block.
        long processingId = Thread.currentThread().getId();
        server.processingRequest(processingId, start);

        StringBuilder serviceRootUri = new StringBuilder();
        serviceRootUri.append(baseUri);
        serviceRootUri.append("/").append(organization);
        serviceRootUri.append("/").append(instanceName);
        // Copy of the service root path, passed to the cache checks and the fallback handler when
        // the request is not a cluster request.
        StringBuilder serviceRootUriBackup = new StringBuilder(serviceRootUri);

        ClusterRequestWrapper clusterRequest = null;
        // The cluster wrapper is kept in clusterRequest because its servlet path replaces the
        // service root path in the cache and forwarding steps.
        if (ClusterRequestWrapper.isFromCluster(splitedRequest.getCookies())) {
            splitedRequest = clusterRequest = ClusterRequestWrapper.wrapper(splitedRequest, serviceRootUri.toString());
        }

        if (RelayRequestWrapper.isFromRelayService(splitedRequest.getCookies())) {
            splitedRequest = RelayRequestWrapper.wrapper(splitedRequest, serviceRootUri.toString());
        }

        // From here on req is used for dispatch and forwarding, while splitedRequest still
        // supplies the cache key, the cacheability test and the access record.
        HttpServletRequest req = HttpServletRequestUtil.createReusableRequest(splitedRequest);

        writeHarForMonitoredUrls(req);

        boolean checkNodeStatus = false;
        String checkStatus = req.getParameter(validServiceInfoParam);
        if (!StringUtils.isEmpty(checkStatus)) {
            checkNodeStatus = Boolean.valueOf(checkStatus);
        }
        boolean isRequestDispatched = false;
        ClusterRequestDispatcher dispatcher = clusterRequestDispatcher;
        if (dispatcher != null && !checkNodeStatus) {
            isRequestDispatched = dispatcher.dispatcher(req, response, serviceRootUri.toString(), selector);
        }

        if (isRequestDispatched) { // 已调度，标记处理完成
            setHandleFinished(req);
            return;
        }
        // 第一次获取操作服务器映射
        ServiceFunction servlet = instance == null || instance.getServlet() == null ? null : instance.getServlet()::service;
        if (servlet == null) {
            return;
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug(resourceManager.getMessage(Resource.ServiceUnavalableDebugMessage.name(), req.getRequestURL().toString()));
            }
        }
        long accessTime = System.currentTimeMillis();
        HttpServletResponse enabledResponse = null;
        try {
            // The wrapped response lets the finally block read back the status that was sent.
            enabledResponse = HttpServletRequestUtil.createGetEnabledResponse(response);
            boolean isResponseCanCache = isResponseCanCache(splitedRequest, clusterRequest != null ? clusterRequest.getServletPath() : serviceRootUriBackup.toString());
            // Bundles forwarding to the instance so both the cache path and the plain path can
            // fall back to the same handling.
            ResponseCacheFailedHandler responseCacheFailedHandler = new ResponseCacheFailedHandler(clusterRequest, serviceRootUriBackup, instance::service, req, enabledResponse, isResponseCanCache);
            if (isResponseCanCache) {
                // 具备缓存特征的 req 和 resp，都不需要new了，共用一个出来发给分发请求方法即可。
                String httpResponseCacheKey = computeRequestCacheKey(splitedRequest);
                boolean isResponseFromCache = handleRequestByCacheResponse(tempObjRepository, httpResponseCacheKey, req, enabledResponse, clusterRequest != null ? clusterRequest.getServletPath() : serviceRootUriBackup.toString(), instance::service, responseCacheFailedHandler);
                // 来自缓存，直接结束处理
                if (isResponseFromCache) {
                    setHandleFinished(splitedRequest);
                    logger.debug(resourceManager.getMessage(Resource.ResponseBufferUsed.name()));
                    return;
                }
            }
            // Reached when the response is not cacheable, or when the cache path returned false
            // after an expiry, timeout, interruption or task failure.
            responseCacheFailedHandler.handle();
        } finally {
            // Clears the value that ResponseCacheFailedHandler.handle reads after forwarding, so
            // it does not carry over to a later request.
            ServerCacheSupport.cacheSupport.set(null);
            // Requests for the instance's /static/ resources are counted but not recorded as
            // accesses.
            if (!this.recordAccessDisabled && !splitedRequest.getRequestURL().toString().contains(instanceFullName + "/static/")) {
                recordInstanceAccess(splitedRequest, accessTime, HttpServletRequestUtil.getEnabledResponseStatus(enabledResponse), instanceFullName);
            }
            if (!this.countAccessDisabled) {
                server.incrementAccessCount(instanceFullName, System.currentTimeMillis() - start, processingId);
            }
        }
        setHandleFinished(req);
    }

    /**
     * The name goes through ChineseSpelling.getSpelling before lookup. The services container is
     * searched first, then the data flow server if it exists; null means neither has the instance.
     */
    private ServiceInstance findServiceInstance(String instanceName) {
        instanceName = ChineseSpelling.getInstance().getSpelling(instanceName);
        ServiceInstance serviceInstance = null;
        serviceInstance = getServer().getServicesContainer().getService(instanceName);
        if (serviceInstance == null) {
            // 再从数据流服务中查找
            DataFlowServiceServer dataFlowServiceServer = getServer().getDataFlowServiceServer();
            if (dataFlowServiceServer != null) {
                serviceInstance = dataFlowServiceServer.getService(instanceName);
            }
        }
        return serviceInstance;
    }

    /**
     * Request values are copied into locals on the request thread, because the servlet request
     * must not be used after its handling ends. The record itself is built on the pool, where the
     * instance is looked up again so its component type and protocol reflect that moment. After
     * destroy the executor field is null and nothing is submitted.
     */
    private void recordInstanceAccess(HttpServletRequest req, long accessTime, int responseCode, String fullInstanceName) {
        if (this.accessRecordExecutor == null) {
            return;
        }
        final String userName = getCurrentUserName(req);
        final String proxyNode = getCurrentProxyNode(req);
        final String method = req.getMethod().toUpperCase();
        final String remoteAddress = this.getClientIp(req);
        final String requestURL = req.getRequestURL().toString();
        final String queryString = req.getQueryString();
        this.accessRecordExecutor.submit(new Runnable() {

            @Override
            public void run() {
                InstanceAccessRecord instanceAccessRecord = new InstanceAccessRecord();
                instanceAccessRecord.userName = userName;
                instanceAccessRecord.proxyNode = proxyNode;
                instanceAccessRecord.remoteAddress = remoteAddress;
                instanceAccessRecord.accessTime = accessTime;
                instanceAccessRecord.method = method;
                instanceAccessRecord.requestURL = requestURL;
                instanceAccessRecord.queryString = queryString;
                instanceAccessRecord.instanceName = fullInstanceName;
                instanceAccessRecord.responseCode = responseCode;
                ServiceInstance currentInstance = findServiceInstance(fullInstanceName);
                if (currentInstance != null) {
                    // getType is preferred; getComponentType is used only when the type is null,
                    // and "Unknown" when the instance can no longer be found.
                    if (currentInstance.getType() != null) {
                        instanceAccessRecord.componentType = currentInstance.getType();
                    } else {
                        instanceAccessRecord.componentType = currentInstance.getComponentType();
                    }
                } else {
                    instanceAccessRecord.componentType = "Unknown";
                }
                instanceAccessRecord.interfaceType = getServiceProtocol(fullInstanceName);
                ServerImpl server = getServer();
                server.getInstanceAccessRecordManager().addInstanceAccessRecord(instanceAccessRecord);
                MonitorMQHelper.getInstance().sendInstanceAccessMessage(instanceAccessRecord);
            }
        });
    }

    private String getCurrentUserName(HttpServletRequest req) {
        // Falls back to anonymous when the attribute is missing or empty.
        String userName = (String) req.getAttribute("currentUserName");
        if (StringUtils.isEmpty(userName)) {
            userName = "anonymous";
        }
        return userName;

    }

    private String getCurrentProxyNode(HttpServletRequest req) {
        String proxyNode = req.getParameter("currentProxyNode");
        if (StringUtils.isEmpty(proxyNode)) {
            proxyNode = unknownPlaceholder;
        }
        return proxyNode;
    }

    /**
     * Headers are tried in a fixed order, and a header counts as missing when it is empty or
     * equals unknown in any letter case. The first usable value is returned unchanged, so a
     * forwarded list such as "a, b" comes back whole; with no usable header the socket's remote
     * address is used.
     */
    private String getClientIp(HttpServletRequest httpServletRequest) {
        String ipAddress = httpServletRequest.getHeader("X-Forwarded-For");
        if (StringUtils.isEmpty(ipAddress) || unknownPlaceholder.equalsIgnoreCase(ipAddress)) {
            ipAddress = httpServletRequest.getHeader("Proxy-Client-IP");
        }
        if (StringUtils.isEmpty(ipAddress) || unknownPlaceholder.equalsIgnoreCase(ipAddress)) {
            ipAddress = httpServletRequest.getHeader("WL-Proxy-Client-IP");
        }
        if (StringUtils.isEmpty(ipAddress) || unknownPlaceholder.equalsIgnoreCase(ipAddress)) {
            ipAddress = httpServletRequest.getHeader("HTTP_CLIENT_IP");
        }
        if (StringUtils.isEmpty(ipAddress) || unknownPlaceholder.equalsIgnoreCase(ipAddress)) {
            ipAddress = httpServletRequest.getHeader("HTTP_X_FORWARDED_FOR");
        }
        if (StringUtils.isEmpty(ipAddress) || unknownPlaceholder.equalsIgnoreCase(ipAddress)) {
            ipAddress = httpServletRequest.getRemoteAddr();
        }
        return ipAddress;
    }

    private String getServiceProtocol(String fullInstanceName) {
        String serviceProtocol = "Unknown";
        ServiceInstance currentInstance = findServiceInstance(fullInstanceName);
        // Only a valid instance reports a protocol, and only its first listed protocol is used;
        // otherwise the result stays "Unknown".
        if (currentInstance != null && currentInstance.isValied()) {
            String[] protocols = currentInstance.getProtocol();
            if (protocols != null && protocols.length > 0) {
                serviceProtocol = protocols[0];
            }
        }
        return serviceProtocol;
    }

    /**
     * 计算请求的缓存 Key
     *
     * @param request
     * @return
     */
    protected String computeRequestCacheKey(HttpServletRequest request) {
        StringBuffer uri = request.getRequestURL();
        String queryString = request.getQueryString();

        if (queryString != null) {
            uri.append(queryString);
        }
        Cookie[] cookies = request.getCookies();
        if (!ArrayUtils.isEmpty(cookies)) {
            for (Cookie cookie : cookies) {
                if (languageCookieName.equals(cookie.getName())) {
                    if (!StringUtils.isEmpty(cookie.getValue())) {
                        uri.append(cookie.getValue());
                        break;
                    }
                }
            }
        }
        if (StringUtils.isNotBlank(request.getHeader("Range"))) {
            uri.append(request.getHeader("Range"));
        }

        try {
            return Tool.computeObjectDigest(uri);
        } catch (NotSerializableException e) {
            LogUtil.logException(logger, e);
        }
        return "";
    }

    /**
     * 判断请求响应是否可缓存；
     * 1、未启用缓存时不可缓存；
     * 2、请求为websocket升级请求，则不可缓存；
     * 3、非GET请求不缓存；_method为POST且returnContent不为true时不缓存；
     * 4、仅maps及realspace数据路径的请求可缓存，clearCache请求不缓存；
     * 5、URL参数含_method时，仅当其为POST且returnContent=true时缓存；
     * 6、请求路径含cacheEnabled=false、_cache=false或random=true的请求不缓存；
     * 7、请求地址最后一段以login开头，则不缓存；
     * 8、请求消息首部含有If-Modified-Since或者If-None-Match时不缓存；
     *
     * @param request
     * @param serviceRootPath
     * @return 如果请求满足缓存要求，则返回true，否则返回false
     */
    protected boolean isResponseCanCache(HttpServletRequest request, String serviceRootPath) {
        if (!cacheEnabled) {
            return false;
        }
        if (this.isUpgradeRequest(request)) {
            return false;
        }
        if (!request.getMethod().equals("GET")) {
            return false;
        }
        // This _method test reads request attributes through getRequestAttributeValue; the later
        // _method test reads the query string instead.
        if ("POST".equalsIgnoreCase(getRequestAttributeValue(request, "_method"))
        	 && !"true".equalsIgnoreCase(getRequestAttributeValue(request, "returnContent"))) {
        	return false;
        }
        String url = request.getRequestURL().toString();
        try {
			// The URL is decoded before the service root is searched for, so an encoded
			// organization or instance name still matches the decoded root path.
			url = URLDecoder.decode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {
			logger.debug("Exception: ", e);
			return false;
		}
        int start = url.indexOf(serviceRootPath);
        if (start == -1) {
            logger.warn(resourceManager.getMessage(Resource.RequiredURLNoContainedServiceRootDirectory.name()), RegExUtils.replaceAll(url, "[\n\r]", " "), serviceRootPath);
            return false;
        }

        String requiredPath = url.substring(start + serviceRootPath.length());
        if(!this.isMapsPath(requiredPath)) {
        	if(!this.isRealspaceDataPath(requiredPath)) {
        		return false;
        	}
        }
        // Only the two spellings clearCache and clearcache are excluded.
        if (requiredPath.matches("^/maps/.*/clearCache.*$") ||
        		requiredPath.matches("^/maps/.*/clearcache.*$")) {
            return false;
        }

        Map<String, String> paramMap = HttpUtil.getURLParameters(request.getQueryString());
        String postFlag = paramMap.get("_method");
        // When _method is present the result is decided here, so the cacheEnabled, _cache, random,
        // login and conditional-header checks below do not apply.
        if (postFlag != null) {
            String returnContent = paramMap.get("returnContent");
            return postFlag.equals("POST") && returnContent != null && returnContent.equals("true");
        }
        String enableCaches = paramMap.get("cacheEnabled");
        if (null != enableCaches && enableCaches.equalsIgnoreCase("false")) {
            return false;
        }
        String cacheFlag = paramMap.get("_cache");
        if (null != cacheFlag && cacheFlag.equalsIgnoreCase("false")) {
            return false;
        }
        String randomFlag = paramMap.get("random");
        if (null != randomFlag && randomFlag.equalsIgnoreCase("true")) {
            return false;
        }
        String requestURI = request.getRequestURI();
        int index = requestURI.lastIndexOf('/');
        // For /s/demo/map/rest/login.json the last segment is login.json, which starts with login
        // and is not cached.
        requestURI = requestURI.substring(index + 1).trim();
        if (requestURI.startsWith("login")) {
            return false;
        }

        // Conditional requests go to the service so it, not the cache, answers the validation.
        if (null != request.getHeader("If-Modified-Since") || null != request.getHeader("If-None-Match")) {
            return false;
        }
        return true;
    }

    /**
     * 是否websocket升级请求
     *
     * @param request
     * @return
     */
    public boolean isUpgradeRequest(HttpServletRequest request) {
        // Only an Upgrade header equal to websocket, in any letter case, counts.
        String upgrade = request.getHeader("Upgrade");
        if (upgrade == null) {
            return false;
        }
        return "websocket".equalsIgnoreCase(upgrade);
    }
    
    private boolean isMapsPath(String path) {
    	// The path must start with /maps, must not be the bare /maps or /maps/, and must contain
    	// at least two slashes. For example, /maps/World passes.
    	if(!path.startsWith("/maps")) {
    		return false;
    	}

    	if(path.equals("/maps") || path.equals("/maps/")) {
    		return false;
    	}

    	if(StringUtils.countMatches(path, "/") <= 1) {
    		return false;
    	}
    	return true;
    }
    
    private boolean isRealspaceDataPath(String path) {
    	String prefix = "/realspace/datas/";

    	if(!path.startsWith(prefix)) {
    		return false;
    	}
    	if(path.equals(prefix)) {
    		return false;
    	}

    	// Example: /realspace/datas/terrain/config.json splits to terrain, config.json and passes.
    	// /realspace/datas/terrain/data/index/1/2.png splits to five parts with data and index in
    	// second and third place and also passes. Any other shape fails.
    	String[] paramValues = path.substring(prefix.length()).split("/");
    	if(paramValues.length == 2 && (paramValues[1].startsWith("config.") || paramValues[1].equals("config"))) {
    		return true;
    	}
    	if(paramValues.length == 5 && paramValues[1].equals("data") && paramValues[2].equals("index")) {
    		return true;
    	}
    	return false;
    }

    /**
     * 获取请求中的Param的值
     *
     * @param request   请求
     * @param paramName Param名称
     * @return value的值
     */
    private String getRequestAttributeValue(HttpServletRequest request, String paramName) {
        // Reads a request attribute, not a request parameter. Returns a String value as is, the
        // first element of a non-empty String array, and the empty string otherwise.
        Object obj = request.getAttribute(paramName);
        if (obj instanceof String) {
            return (String) obj;
        } else if (obj instanceof String[]) {
            String[] strings = (String[]) obj;
            if (strings.length > 0) {
                return strings[0];
            }
        }
        return "";
    }

    @Override
    public void update(Map configItems) {
        initCacheSupport();
        loadDisableFlags();
    }

    void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    boolean isCacheEnabled() {
        return cacheEnabled;
    }

    void setTempObjRepository(TempObjRepository tempObjRepository) {
        this.tempObjRepository = tempObjRepository;
    }

    /**
     * Installs the new dispatcher and hands the previous one back to the caller; handle picks up
     * the new one on its next read of the field.
     */
    ClusterRequestDispatcher swapClusterRequestDispatcher(ClusterRequestDispatcher clusterRequestDispatcher) {
        ClusterRequestDispatcher result = this.clusterRequestDispatcher;
        this.clusterRequestDispatcher = clusterRequestDispatcher;
        return result;
    }

    ClusterRequestDispatcher getClusterRequestDispatcher() {
        return clusterRequestDispatcher;
    }

    void setMessageQueueHelper(MessageQueueHelper messageQueueHelper) {
        this.messageQueueHelper = messageQueueHelper;
    }

    HarLogConfig getHarLogConfig() {
        return harLogConfig;
    }

    void setHarLogConfig(HarLogConfig harLogConfig) {
        this.harLogConfig = harLogConfig;
    }

    /**
     * Each executor field is nulled before shutdown, so recordInstanceAccess stops submitting;
     * under ExecutorService rules, shutdown still runs already queued records.
     */
    @Override
    public void destroy() {
        if (clusterRequestDispatcher != null) {
            clusterRequestDispatcher.destroy();
            clusterRequestDispatcher = null;
        }
        if (messageQueueHelper != null) {
            messageQueueHelper.destroy();
        }
        ThreadPoolExecutor executor = this.accessRecordExecutor;
        if (executor != null) {
            this.accessRecordExecutor = null;
            executor.shutdown();
        }
        ExecutorService executorService = this.cacheCopyExecutor;
        if (executorService != null) {
            this.cacheCopyExecutor = null;
            executorService.shutdown();
        }
        MonitorMQHelper.getInstance().destroy();
    }

    /**
     * Replaces the in-flight map used by tasks created after this call; tasks already created keep
     * the map they were given.
     */
    public void setHandlingRequest(ConcurrentMap<String, HandleRequestAndSaveToCacheTask> handlingRequest) {
        this.handlingRequests = handlingRequest;
    }

    /**
     * Forwards the request to the instance through WebAppRequestDispatcher, on the cluster servlet
     * path when the request came from the cluster or on the service root path otherwise. When the
     * response was judged not cacheable, it then notifies the ServerCacheSupport value of the
     * current request that the cache was removed. The setters let the request and response be
     * replaced before handle runs.
     */
    public class ResponseCacheFailedHandler {

        ClusterRequestWrapper clusterRequest;
        StringBuilder uriPath;
        ServiceFunction serviceFunction;
        HttpServletRequest request;
        HttpServletResponse response;
        boolean responseCanCache;

        public ResponseCacheFailedHandler(ClusterRequestWrapper clusterRequest,
                                          StringBuilder uriPath, ServiceFunction serviceFunction,
                                          HttpServletRequest request, HttpServletResponse response, boolean responseCanCache) {
            this.clusterRequest = clusterRequest;
            this.uriPath = uriPath;
            this.serviceFunction = serviceFunction;
            this.request = request;
            this.response = response;
            this.responseCanCache = responseCanCache;
        }

        public void setRequest(HttpServletRequest request) {
            this.request = request;
        }

        public void setResponse(HttpServletResponse response) {
            this.response = response;
        }

        public void handle() throws ServletException, IOException {
            logger.debug("ResponseCacheFailedHandler.handle() start!");
            String actualPath = clusterRequest != null ? clusterRequest.getServletPath() : uriPath.toString();
            WebAppRequestDispatcher requestDisp = new WebAppRequestDispatcher(actualPath, serviceFunction);
            requestDisp.forward(request, response);
            if (!responseCanCache) {
                ServerCacheSupport serverCacheSupport = ServerCacheSupport.cacheSupport.get();
                if (serverCacheSupport != null) {
                    serverCacheSupport.notifyCacheRemoved();
                }
            }
        }
    }

    /**
     * Keeps cacheEnabled in step with webapp host info changes, which are published through the
     * server configuration listener mechanism.
     */
    class HttpCacheEnableStatusChangeListener extends AbstractServerConfigurationListener {

        @Override
        public void onWebappHostInfoUpdated(WebappHostInfo webappHostInfo) {
            updateCacheEnabled(webappHostInfo);
        }
    }
}
