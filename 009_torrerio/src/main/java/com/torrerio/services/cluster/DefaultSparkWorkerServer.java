package com.torrerio.services.cluster;

import com.torrerio.server.commontypes.SparkMasterAddressInfo;
import com.torrerio.server.resource.ServerCommonResource;
import com.torrerio.services.cluster.api.SparkClassLoaderFactory;
import com.torrerio.services.cluster.api.SparkWorkerServer;
import com.torrerio.services.cluster.resource.ClusterAPIResource;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.SparkServerTool;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.concurrent.AtomicInitializer;
import org.apache.commons.lang3.concurrent.ConcurrentException;
import org.json.JSONException;
import org.restlet.data.Reference;
import org.slf4j.cal10n.LocLogger;

/**
 * Lazy setup comes from AtomicInitializer: get() runs initialize() and returns the cached result,
 * so the pools and the Spark class loader are only built when a start or stop call first needs
 * them.
 */
public class DefaultSparkWorkerServer extends AtomicInitializer<DefaultSparkWorkerServer> implements
        SparkWorkerServer {

    /**
     * Supplies the localized messages used by the logger and by every warn or info call below.
     */
    private static final ResourceManager resourceManager = new ResourceManager("resource/clusterapi");

    private static final LocLogger logger = LogUtil.getLocLogger(DefaultSparkWorkerServer.class, resourceManager);

    private static final String fastjsonMediaType = "application/fastjson";

    /**
     * Builds both pools in initialize(); the boolean argument decides whether pool threads get
     * sparkClassLoader as their context class loader.
     */
    private ThreadPoolExecutorFactory threadPoolExecutorFactory = new ThreadPoolExecutorFactoryImpl();

    /**
     * Worker start and stop run on this pool. Its threads carry the Spark class loader, and
     * callers block on its futures so that starts and stops never overlap with one another.
     */
    private ScheduledExecutorService startWorkerThreadPool;

    /**
     * HTTP lookups of the master address and the rescheduled retry and poller tasks run on this
     * pool.
     */
    private ScheduledExecutorService sendRequestThreadPool;

    /**
     * Address of the cluster being served, or null when stopped. startWorkerService and
     * stopWorkerService compare against it, so a repeated start or a stop for another address does
     * nothing.
     */
    private String clusterAddress;

    private String sparkHome;

    private SparkClassLoaderFactory classLoaderFactory;

    /**
     * Plain client used for http addresses; the constructor gives it short timeouts and turns off
     * redirects.
     */
    protected Client client;

    protected Client clientSSL;

    /**
     * Default way to build a worker; setSparkWorkerFactory can replace it, for example with a
     * worker that does not load Spark.
     */
    private SparkWorkerFactory sparkWorkerFactory = (sparkMasterAddress, classLoader) -> {
        return new SparkWorker(sparkMasterAddress, classLoader);
    };

    /**
     * Set to true by doStartWorkerService after worker.start() returns, and back to false by
     * doStopWorkerService.
     */
    private AtomicBoolean workerServiceAlived = new AtomicBoolean(false);

    private ClassLoader sparkClassLoader;

    /**
     * Poller of the running worker; doStopWorkerService stops its rescheduling and clears this
     * field.
     */
    private CheckMasterAddressInfoTask checkMasterAddressInfoTask;

    private SparkWorker sparkWorker;

    /**
     * Volatile so that pool threads running TryGetSparkMasterTask.run see when start or stop on a
     * caller thread replaces or clears the current task.
     */
    private volatile TryGetSparkMasterTask tryGetSparkMasterTask;

    /**
     * Lets the pool creation be replaced; true means the pool threads get the Spark class loader.
     */
    interface ThreadPoolExecutorFactory {

        ScheduledExecutorService newInstanceThreadPoolExecutor(boolean useSparkClassLoader);
    }

    interface SparkWorkerFactory {

        SparkWorker newInstance(String sparkMasterAddress, ClassLoader sparkClassLoader);
    }

    /**
     * Builds the WorkerArguments object from its class, the SparkConf class and instance, and the
     * argument array, so that this step can be replaced.
     */
    interface GetObjectFactory {
        Object getObject(Class<?> workerArgumentsClazz, Class<?> sparkConfClz, Object sparkConf,
                String[] masterAdress) throws InstantiationException, IllegalAccessException,
                IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException;
    }

    /**
     * Only the HTTP clients are made here; pools and the class loader wait for initialize() so
     * that building an unused server stays cheap.
     */
    @SuppressWarnings("rawtypes")
    public DefaultSparkWorkerServer(String sparkHome, SparkClassLoaderFactory classLoaderFactory) {
        super();
        this.sparkHome = sparkHome;
        this.classLoaderFactory = classLoaderFactory;
        this.client = ClientBuilder.newClient();

        // With redirects off, a 3xx answer is a non-200 status, so sendRequest logs it and returns
        // null.
        client.property("jersey.config.client.followRedirects", false);
        // Jersey reads these two values as milliseconds: 50 ms to connect and 500 ms to read, so
        // one failed lookup ends quickly and the 3-second retry loop keeps its pace.
        client.property("jersey.config.client.connectTimeout", 50);
        client.property("jersey.config.client.readTimeout", 500);

        clientSSL = ClientBuilder.newClient();
    }

    /**
     * Triggers initialize() through get() and turns its checked ConcurrentException into an
     * IllegalStateException, so public methods need no throws clause.
     */
    protected void doInitIfNot() {
        try {
            get();
        } catch (ConcurrentException e) {
            throw new IllegalStateException("concurrentException is throw when init DefaultSparkWorkerServer", e);
        }
    }

    protected SparkWorker getSparkWorker() {
        return sparkWorker;
    }

    protected void setCheckMasterAddressInfoTask(CheckMasterAddressInfoTask checkMasterAddressInfoTask) {
        this.checkMasterAddressInfoTask = checkMasterAddressInfoTask;
    }

    @Override
    protected DefaultSparkWorkerServer initialize() throws ConcurrentException {

        if (this.startWorkerThreadPool == null) {
            this.startWorkerThreadPool = this.threadPoolExecutorFactory.newInstanceThreadPoolExecutor(true);
        }

        if (sendRequestThreadPool == null) {
            this.sendRequestThreadPool = this.threadPoolExecutorFactory.newInstanceThreadPoolExecutor(false);
        }

        if (sparkClassLoader == null) {
            this.sparkClassLoader = this.classLoaderFactory.newSparkClassLoader(sparkHome, false);
        }

        return this;

    }

    protected boolean isWorkerServiceAlived() {
        return this.workerServiceAlived.get();
    }

    @Override
    public void startWorkerService(String clusterAdress) {

        doInitIfNot();

        if (StringUtils.isEmpty(clusterAdress)) {
            throw new IllegalArgumentException("clusterAdress can not be null");
        }

        // The same address is ignored even if its lookup is still retrying, so calling start again
        // does not create a second retry loop.
        if (clusterAdress.equals(this.clusterAddress)) {
            return;
        }

        Client client = this.client;
        if (clusterAdress.toLowerCase().startsWith("https://")) {
            client = this.clientSSL;
        }

        try {
            // Set before the task runs because doStartWorkerService gives clusterAddress to the
            // new poller.
            this.clusterAddress = clusterAdress;

            TryGetSparkMasterTask tryGetTask = new TryGetSparkMasterTask(clusterAdress, this, sendRequestThreadPool,
                    startWorkerThreadPool, client);
            // Storing the task replaces any earlier one, which then stops at its identity check in
            // run().
            this.tryGetSparkMasterTask = tryGetTask;
            sendRequestThreadPool
                    .submit(tryGetTask)
                    .get();
        } catch (InterruptedException e) {
            logger.debug("SparkWOrkerServer startWorker interruptedException", e);
        } catch (ExecutionException e) {
            logger.debug("SparkWOrkerServer startWorker executionException", e);
        }

    }

    protected void setWorkerServiceAlived(boolean alived) {
        this.workerServiceAlived.set(alived);
    }

    protected void setSparkWorker(SparkWorker sparkWorker) {
        this.sparkWorker = sparkWorker;
    }

    /**
     * Lookup and retry loop for the master address. The same instance is rescheduled, so its try
     * count and its identity check carry over from one attempt to the next.
     */
    protected static class TryGetSparkMasterTask implements Runnable {

        /**
         * Limit for debug-only logging: after 20 failed attempts, each further failure logs a
         * warning, so the 21st failure is the first warning. Retries go on without end until the
         * task is replaced or the pool is shut down.
         */
        private static final int MAX_TRY_COUNT = 20;

        private String clusterAddress;

        /**
         * Counts failed attempts for this task only; a new startWorkerService makes a new task
         * that starts again from 0.
         */
        private AtomicInteger tryCount = new AtomicInteger(0);

        private DefaultSparkWorkerServer workerServer;

        private ScheduledExecutorService sendRequestThreadPool;

        private ScheduledExecutorService startWorkerThreadPool;
        private Client httpClient;

        public TryGetSparkMasterTask(String clusterAdress, DefaultSparkWorkerServer workerServer,
                                     ScheduledExecutorService threadPoolUseSendRequest,
                                     ScheduledExecutorService threadPoolUseStartWorker, Client httpClient) {

            this.clusterAddress = clusterAdress;
            this.workerServer = workerServer;
            this.sendRequestThreadPool = threadPoolUseSendRequest;
            this.startWorkerThreadPool = threadPoolUseStartWorker;
            this.httpClient=httpClient;
        }

        @Override
        public void run() {
            String sparkMasterAddressUrl = sparkMasterAddress(clusterAddress);
            // A failed request or a non-200 answer gives a null body. A body that cannot be parsed
            // gives a null info. Both lead to a null master address, which counts as invalid and
            // is retried.
            String responseBody = requestMasterAddressInfo(sparkMasterAddressUrl);

            SparkMasterAddressInfo info = null;
            try {
                info = JsonConverter.parseJson(responseBody, SparkMasterAddressInfo.class);
            } catch (JSONException e) {
                info = null;
            }

            String sparkMasterAddress = null;
            if (info != null) {
                sparkMasterAddress = info.sparkMasterAddress;
            }
            // A stop or a newer start replaces this task, which then ends here.
            if (this.workerServer.tryGetSparkMasterTask != this) {
                return;
            }
            if (!isValidSparkMasterAddress(sparkMasterAddress)) {
                try {
                    if (this.tryCount.incrementAndGet() > MAX_TRY_COUNT) {
                        // 尝试20次就提醒
                        logger.warn(resourceManager.getMessage(
                                ServerCommonResource.SparkWorkerServer_StartSparkWorkerTask_connectFailed,
                                sparkMasterAddressUrl));
                    } else {
                        logger.debug(
                                "SparkWorkerServer try to connect cluster ,and the tryCount is " + this.tryCount.get());
                    }

                    // Schedules this same object 3000 ms later. The catch handles, among others, a
                    // rejected schedule after dispose has shut the pool down; the loop then ends
                    // quietly.
                    sendRequestThreadPool.schedule(this, 3000, TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                    logger.debug("SparkWOrkerServer startWorker executionException", e);
                }
                return;
            }

            try {
                // Runs the start on the start pool so that it uses threads with the Spark class
                // loader and is ordered with stops. Waiting on the result keeps this request-pool
                // thread busy until the worker has started.
                startWorkerThreadPool.submit(new DoStartWorkerServiceTask(this.workerServer, sparkMasterAddress))
                        .get();
            } catch (InterruptedException e) {
                logger.debug("SparkWOrkerServer startWorker executionException", e);
            } catch (ExecutionException e) {
                logger.debug("SparkWOrkerServer startWorker executionException", e);
            }
        }

        protected AtomicInteger getTryCount() {
            return this.tryCount;
        }

        private boolean isValidSparkMasterAddress(String sparkMasterAddress) {
            if (StringUtils.isEmpty(sparkMasterAddress)) {
                return false;
            }

            return sparkMasterAddress.trim().toUpperCase().startsWith("SPARK://");
        }

        /**
         * Appends ".json" to the built URL, for example .../rest/v1/sparkMasterAddress.json, and
         * uses the client chosen from the cluster address scheme.
         */
        private String requestMasterAddressInfo(String clusterAddress) {

            URI uri;

            uri = new Reference(clusterAddress + ".json").toUri();
            return sendRequest(this.httpClient, "GET", uri, fastjsonMediaType);
        }

    }

    protected static String sparkMasterAddress(String clusterAddress) {
        // http://localhost:8090/iserver/services/cluster-mgr/rest/clustersInfo/test_public_cluster
        try {
            URI uri = new URI(clusterAddress);
            String scheme = uri.getScheme();
            String authority = uri.getAuthority();
            /*
             * scheme 为http或者https，表示通讯协议
             * authority  表示IP地址，如127.0.0.1 或者为URL，然后后面就不需要了
             * serverName  表示应用名称，指仅为iServer或iPortal或其他自定义应用，即为uri.getPath()中的serverName
             */
            String serverName = uri.getPath().split("/")[1];

            StringBuffer sb = new StringBuffer();
            sb.append(scheme);
            sb.append("://");
            sb.append(authority);
            sb.append("/");
            sb.append(serverName);
            sb.append("/services/sparkinfo/rest/v1/sparkMasterAddress");
            return sb.toString();
        } catch (Exception e) {
            logger.debug(resourceManager
                    .getMessage(ServerCommonResource.SparkWorkerServer_StartSparkWorkerTask_connectFailed,
                            clusterAddress));
            // 兼容 buggy的 URI 和 URL
            String ip = clusterAddress.split("//")[1].split("/")[0];
            return "http://" + ip + "/iserver/services/sparkinfo/rest/v1/sparkMasterAddress";
        }
    }

    /**
     * Wraps doStartWorkerService as a Runnable so that the start can be submitted to the start
     * pool and waited on.
     */
    protected static class DoStartWorkerServiceTask implements Runnable {
        private DefaultSparkWorkerServer workerServer;
        private String sparkMasterAddress;

        public DoStartWorkerServiceTask(DefaultSparkWorkerServer workerServer, String sparkMasterAddress) {
            this.workerServer = workerServer;
            this.sparkMasterAddress = sparkMasterAddress;
        }

        @Override
        public void run() {
            this.workerServer.doStartWorkerService(this.sparkMasterAddress);
        }
    }

    /**
     * 主要监听Master心跳
     *
     */
    class CheckMasterAddressInfoTask implements Runnable {

        /**
         * Cluster address that the poller rebuilds the sparkinfo URL from on every run.
         */
        private String clusterAddress;

        private ScheduledExecutorService executorService;

        /**
         * Baseline master info. The first non-null fetch fills it unless setSparkMasterAddressInfo
         * set it already, and each detected change replaces it.
         */
        private SparkMasterAddressInfo masterAddressInfo;

        /**
         * Cleared by doNotScheduleNextTime when the worker is stopped. It is checked before the
         * fetch, before a restart and before rescheduling, so a stopped poller does none of these.
         */
        private volatile AtomicBoolean scheduleNextTime = new AtomicBoolean(true);

        public CheckMasterAddressInfoTask(String clusterAdress, ScheduledExecutorService executorService) {

            this.clusterAddress = clusterAdress;
            this.executorService = executorService;
        }

        @Override
        public void run() {

            // An interrupt also stops the poller here; shutdownNow in dispose interrupts running
            // pool threads.
            if (!isScheduleNextTimeOrNot()) {
                return;
            }
            try {
                SparkMasterAddressInfo sparkMasterAddressInfo = fetchMasterAddressInfo();
                // The first successful fetch only sets the baseline, so it can never cause a
                // restart.
                if (this.masterAddressInfo == null && sparkMasterAddressInfo != null) {
                    this.masterAddressInfo = sparkMasterAddressInfo;
                }

                // A restart needs a fetch that succeeded, two non-blank timestamps and a
                // difference as decided by SparkMasterAddressInfo.equals. A failed fetch, for
                // example while the cluster is down, keeps the old baseline and the running
                // worker.
                if (this.masterAddressInfo != null && sparkMasterAddressInfo != null
                        && StringUtils.isNotBlank(sparkMasterAddressInfo.timestamp)
                        && StringUtils.isNotBlank(this.masterAddressInfo.timestamp)
                        && !masterAddressInfo.equals(sparkMasterAddressInfo)) {
                    this.masterAddressInfo = sparkMasterAddressInfo;
                    if (isScheduleNextTimeOrNot()) {
                        // The restart runs on this request-pool thread. Its stop step calls
                        // doNotScheduleNextTime on this poller, and its start step schedules a new
                        // poller, so the finally block below does not reschedule this one.
                        DefaultSparkWorkerServer.this.restartWorkerService(this.masterAddressInfo.sparkMasterAddress);
                    }
                }
            } finally {

                // In the finally block, so that a runtime failure during the fetch still leads to
                // the next check 3 seconds later.
                if (isScheduleNextTimeOrNot()) {
                    this.executorService.schedule(this, 3, TimeUnit.SECONDS);
                }
            }

        }

        protected boolean isScheduleNextTimeOrNot() {
            if (!this.scheduleNextTime.get()) {
                return false;
            }

            if (Thread.currentThread().isInterrupted()) {
                return false;
            }
            return true;
        }

        protected void doNotScheduleNextTime() {
            this.scheduleNextTime.set(false);
        }

        protected void setSparkMasterAddressInfo(SparkMasterAddressInfo sparkMasterAddressInfo) {
            this.masterAddressInfo = sparkMasterAddressInfo;
        }

        /**
         * Any failure gives null: the request helper returns null on errors, and a JSON parse
         * error is logged at debug level.
         */
        private SparkMasterAddressInfo fetchMasterAddressInfo() {
            String sparkMasterAddressUrl = sparkMasterAddress(this.clusterAddress);
            String responseBody = requestMasterAddressInfo(sparkMasterAddressUrl);

            SparkMasterAddressInfo info = null;
            try {
                info = JsonConverter.parseJson(responseBody, SparkMasterAddressInfo.class);
            } catch (JSONException e) {
                logger.debug(resourceManager.getMessage(
                        ServerCommonResource.SparkWorkerServer_StartSparkWorkerTask_connectFailed, clusterAddress));
            }
            return info;
        }

    }

    /**
     * Stops the worker on the start pool and waits for that, then starts again on the calling
     * thread. The extra stop inside doStartWorkerService then finds nothing left to stop. On
     * interrupt or a failed stop, the start is skipped and a warning naming the cluster is logged.
     */
    private void restartWorkerService(String sparkMasterAddress) {

        try {
            startWorkerThreadPool.submit(() -> {
                logger.info(resourceManager
                        .getMessage(ClusterAPIResource.DefaultSparkWorkerServer_stopWorkerService_begining));
                doStopWorkerService();
                logger.info(
                        resourceManager.getMessage(ClusterAPIResource.DefaultSparkWorkerServer_stopWorkerService_success));
            }).get();

            // start
            doStartWorkerService(sparkMasterAddress);
        } catch (InterruptedException | ExecutionException e) {
            logger.warn(resourceManager.getMessage(
                    ServerCommonResource.SparkWorkerServer_StartSparkWorkerTask_connectFailed, clusterAddress));
        }
    }

    /**
     * The client is chosen from the scheme of the built sparkinfo URL, so a URL from the fallback,
     * which is always http, uses the plain client.
     */
    private String requestMasterAddressInfo(String sparkMasterAddress) {

        String responseBody;

        URI uri = new Reference(sparkMasterAddress + ".json").toUri();

        if (sparkMasterAddress.toLowerCase().startsWith("https://")) {
            responseBody = sendRequest(clientSSL, "GET", uri, fastjsonMediaType);
        } else {
            responseBody = sendRequest(client, "GET", uri, fastjsonMediaType);
        }

        return responseBody;
    }

    /**
     * Returns the body only for status 200. A thrown request exception or any other status gives
     * null and a debug log. The response is closed in the finally block, even when reading the
     * entity fails and that exception goes to the caller.
     */
    private static String sendRequest(Client client, String method, URI uri, String mediaType) {
        String responseBody = null;
        Response response = null;
        try {
            response = client.target(uri).request().method(method);
        } catch (Exception e) {
            logger.debug("Exception is thrown when sparkWorkerServer connect iServer cluster " + uri, e);
        }

        if (response != null) {
            try {
                int statusCode = response.getStatus();
                if (statusCode == 200) {
                    responseBody = response.readEntity(String.class);
                } else {
                    logger.debug(
                            "sparkWorkerServer connect iServer cluster " + uri + " and return response status "
                                    + statusCode);
                }
            } finally {
                response.close();
            }
        }
        return responseBody;
    }

    @Override
    public void stopWorkerService(String clusterAdress) {

        doInitIfNot();

        if (StringUtils.isEmpty(clusterAdress)) {
            return;
        }

        if (!clusterAdress.equals(this.clusterAddress)) {
            return;
        }
        // Both fields are cleared before the stop. Pending lookup retries then end at their
        // identity check, and a later start with the same address is no longer ignored as a
        // repeat.
        this.clusterAddress = null;
        this.tryGetSparkMasterTask = null;

        try {
            // Runs on the start pool and blocks until done, so a stop cannot overlap a start that
            // was submitted before it.
            startWorkerThreadPool.submit(new Runnable() {

                @Override
                public void run() {
                    logger.info(resourceManager
                            .getMessage(ClusterAPIResource.DefaultSparkWorkerServer_stopWorkerService_begining));
                    doStopWorkerService();
                    logger.info(resourceManager
                            .getMessage(ClusterAPIResource.DefaultSparkWorkerServer_stopWorkerService_success));
                }
            }).get();
        } catch (InterruptedException e) {
            logger.debug("SparkWOrkerServer killWorker interruptedException", e);
            logger.warn(resourceManager
                    .getMessage(ClusterAPIResource.DefaultSparkWorkerServer_stopWorkerService_failed));
        } catch (ExecutionException e) {
            logger.debug("SparkWOrkerServer killWorker executionException", e);
            logger.warn(resourceManager
                    .getMessage(ClusterAPIResource.DefaultSparkWorkerServer_stopWorkerService_failed));
        }

    }

    /**
     * Has no effect when nothing is running, so callers may call it again. The worker is shut down
     * before its poller is stopped, and the alive flag is cleared last.
     */
    protected void doStopWorkerService() {

        // stop worker
        if (sparkWorker != null) {
            sparkWorker.shutdown();
            sparkWorker = null;
        }

        // stop 心跳 Master
        if (checkMasterAddressInfoTask != null) {
            checkMasterAddressInfoTask.doNotScheduleNextTime();
            checkMasterAddressInfoTask = null;
        }

        workerServiceAlived.set(false);
    }

    @Override
    public void dispose() {
        stopWorkerService(this.clusterAddress);
        if (startWorkerThreadPool != null) {
            startWorkerThreadPool.shutdownNow();
            startWorkerThreadPool = null;
            sparkWorker = null;
            clusterAddress = null;
        }

        if (sendRequestThreadPool != null) {
            sendRequestThreadPool.shutdownNow();
            sendRequestThreadPool = null;

        }
        client.close();
        clientSSL.close();
    }

    /**
     * @param clusterAdress the clusterAdress to set
     */
    protected void setClusterAdress(String clusterAdress) {
        this.clusterAddress = clusterAdress;
    }

    /**
     * @return the clusterAdress
     */
    protected String getClusterAdress() {
        return this.clusterAddress;
    }

    /**
     * @param client the client to set
     */
    protected void setClient(Client client) {
        this.client = client;
    }

    /**
     * @return the client
     */
    protected Client getClient() {
        return client;
    }

    /**
     * Calling this before the first start keeps initialize() from creating its own pools, because
     * of its null checks.
     */
    protected void setThreadPools(ScheduledExecutorService threadPoolUseSendRequest,
            ScheduledExecutorService threadPoolUseStartWorker) {
        this.sendRequestThreadPool = threadPoolUseSendRequest;
        this.startWorkerThreadPool = threadPoolUseStartWorker;
    }

    protected void doStartWorkerService(String sparkMasterAddress) {
        // Shuts down any worker and poller still running from an earlier start.
        doStopWorkerService();
        // A new worker is created and started before the field is set, so sparkWorker refers to a
        // worker only after its start call has returned.
        SparkWorker worker = sparkWorkerFactory.newInstance(sparkMasterAddress, sparkClassLoader);
        worker.start();
        sparkWorker = worker;
        workerServiceAlived.set(true);
        // 定时检查Master地址是否变化
        checkMasterAddressInfoTask = new CheckMasterAddressInfoTask(clusterAddress, sendRequestThreadPool);
        sendRequestThreadPool.schedule(checkMasterAddressInfoTask, 3, TimeUnit.SECONDS);
    }

    protected void setSparkWorkerFactory(SparkWorkerFactory sparkWorkerFactory) {
        this.sparkWorkerFactory = sparkWorkerFactory;
    }

    /**
     * Each pool has two core threads, all named alike; for the start pool, the Spark loader is
     * read when each thread is created.
     */
    protected class ThreadPoolExecutorFactoryImpl implements ThreadPoolExecutorFactory {

        @Override
        public ScheduledExecutorService newInstanceThreadPoolExecutor(boolean useSparkClassLoader) {
            return Executors.newScheduledThreadPool(2, new ThreadFactory() {

                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable);
                    thread.setName("SparkWorkerServerDaemon");
                    if (useSparkClassLoader) {
                        thread.setContextClassLoader(DefaultSparkWorkerServer.this.sparkClassLoader);
                    }
                    return thread;
                }
            });
        }
    }

    /**
     * Reflective wrapper around one worker. Every Spark and Scala type is loaded by name through
     * classLoader, and the object returned by startRpcEnvAndEndpoint is later shut down as an
     * RpcEnv.
     */
    public class SparkWorker {

        /**
         * Worker class全程
         */
        private static final String workerClassName = "org.apache.spark.deploy.worker.Worker";

        /**
         * SparkConf类全程
         */
        private static final String sparkConfClassName = "org.apache.spark.SparkConf";

        /**
         * Option类全程
         */
        private static final String scalaOptionClassName = "scala.Option";

        /**
         * RpcEnv类全称
         */
        private static final String rpcEnvClassName = "org.apache.spark.rpc.RpcEnv";

        /**
         * WorkerArguments类全程
         */
        private static final String workerArgumentsClassName = "org.apache.spark.deploy.worker.WorkerArguments";

        /**
         * Static method that the reflective call uses to start a worker; it takes ten parameters,
         * looked up by their exact types.
         */
        private static final String startRpcEnvAndEndpointMethodName = "startRpcEnvAndEndpoint";

        /**
         * Scala names the getter for the default value of a method's Nth parameter
         * method$default$N; these two read the defaults for the eighth and tenth parameters.
         */
        private static final String startRpcEnvAndEndpointDefault8MethodName = "startRpcEnvAndEndpoint$default$8";

        private static final String startRpcEnvAndEndpointDefault10MethodName = "startRpcEnvAndEndpoint$default$10";

        private static final String shutdownMethodName = "shutdown";

        private ClassLoader classLoader;

        /**
         * Result of startRpcEnvAndEndpoint; it stays null if start failed, and shutdownRpcEnv then
         * does nothing.
         */
        private Object sparkWorkerInstance;

        private String sparkMasterAddress;

        /**
         * Default: calls the WorkerArguments(String[], SparkConf) constructor, so the master
         * address array is parsed the way command-line arguments are.
         */
        private GetObjectFactory getObjectFactory = (Class<?> workerArguments, Class<?> sparkConfClz, Object sparkConf,
                String[] masterAdress) -> {
            return workerArguments.getConstructor(String[].class, sparkConfClz).newInstance(masterAdress, sparkConf);
        };

        /**
         * @param getObjectFactory the getObjectFactory to set
         */
        protected void setGetObjectFactory(GetObjectFactory getObjectFactory) {
            this.getObjectFactory = getObjectFactory;
        }

        /**
         * @param loader the loader to set
         */
        protected void setLoader(ClassLoader loader) {
            this.classLoader = loader;
        }

        public SparkWorker(String sparkMasterAdress, ClassLoader classLoader) {
            this.sparkMasterAddress = sparkMasterAdress;
            this.classLoader = classLoader;
        }

        /**
         * Sets the current thread's context loader before Spark runs, because this can also run on
         * a request-pool thread during a restart. Any failure is logged and swallowed, so the
         * caller carries on with no running worker.
         */
        protected void start() {
            try {
                Thread.currentThread().setContextClassLoader(this.classLoader);
                logger.info(resourceManager
                        .getMessage(ClusterAPIResource.DefaultSparkWorkerServer_startRpcEnvAndEndpointMethod_starting));
                this.sparkWorkerInstance = startRpcEnvAndEndpoint(new String[] {this.sparkMasterAddress});
                logger.info(resourceManager
                        .getMessage(ClusterAPIResource.DefaultSparkWorkerServer_startRpcEnvAndEndpointMethod_started));

            } catch (Exception e) {
                logger.debug("start spark worker exception ", e);
                logger.warn(resourceManager
                        .getMessage(ClusterAPIResource.DefaultSparkWorkerServer_startRpcEnvAndEndpointMethod_failed));
            }
        }

        Object startRpcEnvAndEndpoint(String[] masterAdress)
                throws ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchMethodException,
                SecurityException, IllegalArgumentException, InvocationTargetException {
            Class<?> sparkConfClz = loadClass(sparkConfClassName);
            Object sparkConf = newSparkConf(sparkConfClz);// init spark conf
            SparkServerTool.useDefaultConf(sparkConfClz, sparkConf);
            Class<?> optionClz = loadClass(scalaOptionClassName);
            Class<?> workerClz = loadClass(workerClassName);
            Class<?> workerArgumentsClz = loadClass(workerArgumentsClassName);
            Object workerArguments = getObjectFactory.getObject(workerArgumentsClz, sparkConfClz, sparkConf,
                    masterAdress);

            String host = getHost(workerArgumentsClz,workerArguments);
            Integer port = getPort(workerArgumentsClz,workerArguments);
            Integer webUiPort = getWebUiPort(workerArgumentsClz,workerArguments);
            Object cores = getCores(workerArgumentsClz,workerArguments);
            Object memory = getMemory(workerArgumentsClz,workerArguments);
            Object masters = getMasters(workerArgumentsClz,workerArguments);
            Object workDir = getWorkDir(workerArgumentsClz,workerArguments);
            Object rpcEnvDefault8 = getStartRpcEndpointDefault8(workerClz);
            Object rpcEnvDefault10 = getStartRpcEndpointDefault10(workerClz);
            // Lookup needs the exact parameter types, with scala.Option for both defaulted slots;
            // a different Spark signature gives NoSuchMethodException, which start() logs.
            Method startRpcEnvAndEndpoint = workerClz.getDeclaredMethod(startRpcEnvAndEndpointMethodName, String.class,
                    int.class, int.class, int.class, int.class, String[].class, String.class, optionClz, sparkConfClz,
                    optionClz);

            startRpcEnvAndEndpoint.setAccessible(true);
            // A null receiver because the method is static.
            return startRpcEnvAndEndpoint.invoke(null, host, port, webUiPort, cores, memory, masters, workDir,
                    rpcEnvDefault8,sparkConf,rpcEnvDefault10);
        }

        private Object getStartRpcEndpointDefault8(Class<?> workerCls) throws NoSuchMethodException, SecurityException,
                IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            Method startRpcEnvAndEndpoint = workerCls
                    .getDeclaredMethod(startRpcEnvAndEndpointDefault8MethodName);
            startRpcEnvAndEndpoint.setAccessible(true);
            return startRpcEnvAndEndpoint.invoke(null);
        }

        private Object getStartRpcEndpointDefault10(Class<?> workerCls) throws NoSuchMethodException, SecurityException,
                IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            Method startRpcEnvAndEndpoint = workerCls
                    .getDeclaredMethod(startRpcEnvAndEndpointDefault10MethodName);
            startRpcEnvAndEndpoint.setAccessible(true);
            return startRpcEnvAndEndpoint.invoke(null);
        }

        private Object newSparkConf(Class<?> sparkConfClz)
                throws ClassNotFoundException, InstantiationException, IllegalAccessException {

            return sparkConfClz.newInstance();
        }

        /**
         * Exceptions are printed and not rethrown; sparkWorkerInstance is cleared only when the
         * RpcEnv shutdown returns normally.
         */
        protected void shutdown() {
            try {
                Thread.currentThread().setContextClassLoader(this.classLoader);
                shutdownRpcEnv();

                this.sparkWorkerInstance = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Gives null when the host accessor returns something that is not a String.
         */
        private String getHost(Class<?> workerArgumentsClz, Object workerArguments) throws NoSuchMethodException,
                SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {

            Method host = workerArgumentsClz.getDeclaredMethod("host");
            host.setAccessible(true);
            Object hostValue = host.invoke(workerArguments);

            if (hostValue instanceof String) {
                return (String) hostValue;
            }
            return null;
        }

        private int getPort(Class<?> workerArgumentsClz, Object workerArguments)
                throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException,
                InvocationTargetException {
            Method port = workerArgumentsClz.getDeclaredMethod("port");
            port.setAccessible(true);
            Object portValue = port.invoke(workerArguments);
            return portValue instanceof Integer ? (Integer) portValue : null;
        }

        private int getWebUiPort(Class<?> workerArgumentsClz, Object workerArguments) throws NoSuchMethodException,
                SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            Method webUiPort = workerArgumentsClz.getDeclaredMethod("webUiPort");
            webUiPort.setAccessible(true);
            Object webUiPortValue = webUiPort.invoke(workerArguments);
            return webUiPortValue instanceof Integer ? (Integer) webUiPortValue : null;
        }

        private Object getWorkDir(Class<?> workerArgumentsClz, Object workerArguments) throws NoSuchMethodException,
                SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            Method workDir = workerArgumentsClz.getDeclaredMethod("workDir");
            workDir.setAccessible(true);
            return workDir.invoke(workerArguments);
        }

        private Object getMasters(Class<?> workerArgumentsClz, Object workerArguments) throws NoSuchMethodException,
                SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            Method master = workerArgumentsClz.getDeclaredMethod("masters");
            master.setAccessible(true);
            return master.invoke(workerArguments);
        }

        private Object getMemory(Class<?> workerArgumentsClz, Object workerArguments) throws NoSuchMethodException,
                SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            Method memory = workerArgumentsClz.getDeclaredMethod("memory");
            memory.setAccessible(true);
            return memory.invoke(workerArguments);
        }

        private Object getCores(Class<?> workerClz, Object worker) throws NoSuchMethodException, SecurityException,
                IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            Method cores = workerClz.getDeclaredMethod("cores");
            cores.setAccessible(true);
            return cores.invoke(worker);
        }

        /**
         * Looks up shutdown on the RpcEnv class and calls it on the stored instance, using the
         * same class loader that started it.
         */
        private void shutdownRpcEnv() throws ClassNotFoundException, NoSuchMethodException, SecurityException,
                IllegalAccessException, IllegalArgumentException, InvocationTargetException, InstantiationException {
            if (sparkWorkerInstance != null) {
                Class<?> rpcEnvClz = loadClass(rpcEnvClassName);
                Method shutdown = rpcEnvClz.getDeclaredMethod(shutdownMethodName);
                shutdown.setAccessible(true);
                shutdown.invoke(sparkWorkerInstance);
            }
        }

        /**
         * Uses the loader given to this worker, not this class's own loader, so Spark classes come
         * from the sparkHome loader.
         */
        private Class<?> loadClass(String className) throws ClassNotFoundException {
            return this.classLoader.loadClass(className);
        }

    }
}
