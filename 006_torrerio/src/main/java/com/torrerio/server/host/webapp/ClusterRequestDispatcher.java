/*
 * Forwards a servlet request to a cluster member when a selector picks a remote service for it.
 * Service lists come from the cluster client and are reused for catchRequestInterval milliseconds.
 * The selector's choice is filtered to valid services that have an address, and one is picked
 * round-robin by a shared counter. The target URL keeps the path below the service root plus the
 * query. Headers other than Host and Cookie, and the body for methods other than GET and HEAD, go
 * into a Restlet request that the sender delivers. Nothing is forwarded until a cluster client is
 * set.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.services.cluster.api.ClusterClient;
import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.util.LogUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Request;
import org.restlet.data.Method;
import org.restlet.representation.InputRepresentation;
import org.slf4j.cal10n.LocLogger;

/**
 * 集群请求分发器：从集群客户端取得集群中的服务，由选择器选出能处理请求的服务，轮流转发给其中一个集群成员。
 * 选中的服务在本机时不转发，由本机处理。
 */
public class ClusterRequestDispatcher {
    private static LocLogger logger = LogUtil.getLocLogger(ClusterRequestDispatcher.class);
    /**
     * Keys of the attributes handed to the sender. They give the scheme, host and port, the
     * context path and the service root that the request came in on.
     */
    static final String CLUSTER_HOST = "_clusterhost";
    static final String CLUSTER_CONTEXT = "_clustercontext";
    static final String CLUSTER_SERVLET_PATH = "_clusterservletpath";

    private String clusterServiceAddress;
    private String token;
    private boolean useLocalCluster;
    private long catchRequestInterval;
    private int connectTimeout;
    private int readTimeout;
    private ClusterClient clusterClient;
    private ClusterRequestSender sender;
    /**
     * Shared by all requests, so successive calls cycle through the candidates.
     */
    private final AtomicLong sequence = new AtomicLong();

    /**
     * volatile so that a list refreshed by one thread is seen by others without locking. Two
     * threads can refresh at once, and the later write wins.
     */
    private volatile List<ServiceInfo> cachedServiceInfos;
    private volatile long cachedTime;

    public ClusterRequestDispatcher(String clusterServiceAddress, String token, boolean useLocalCluster, long catchRequestInterval,
            ClusterRequestSender sender) {
        this.clusterServiceAddress = clusterServiceAddress;
        this.token = token;
        this.useLocalCluster = useLocalCluster;
        this.catchRequestInterval = catchRequestInterval;
        this.sender = sender;
    }

    /**
     * 把请求转发给集群中选出的服务
     *
     * @return 请求已转发时为 true；没有可用的集群服务或选中本机服务时为 false
     */
    public boolean dispatcher(HttpServletRequest request, HttpServletResponse response, String serviceRootUri, ClusterServicesSelector selector)
            throws IOException {
        // The selector receives the cached list, which may be empty but is never null.
        List<ServiceInfo> selected = selector.selectServices(request, getClusterServiceInfos());
        List<ServiceInfo> candidates = new ArrayList<ServiceInfo>();
        if (selected != null) {
            for (ServiceInfo info : selected) {
                if (info.isValid && StringUtils.isNotBlank(info.address)) {
                    candidates.add(info);
                }
            }
        }
        if (candidates.isEmpty()) {
            return false;
        }
        // Takes the count first, then the remainder. With three candidates, counts 0, 1, 2 and 3
        // pick indexes 0, 1, 2 and 0.
        ServiceInfo target = candidates.get((int) (sequence.getAndIncrement() % candidates.size()));
        // When the pick is local, this server handles the request itself, and that turn of the
        // counter is still used up.
        if (target.isLocal) {
            return false;
        }
        String root = request.getContextPath() + serviceRootUri;
        String uri = request.getRequestURI();
        // Gives the path below the service root. With context /app, root /services and URI
        // /app/services/map/x, rest is /map/x. A URI outside the root forwards to the bare
        // address.
        String rest = uri.startsWith(root) ? uri.substring(root.length()) : "";
        // A trailing slash is cut from the address, and a slash is added when rest lacks one. So
        // an address ending in /s/ and rest map/x join as /s/map/x.
        StringBuilder targetUrl = new StringBuilder(StringUtils.removeEnd(target.address, "/"));
        if (StringUtils.isNotEmpty(rest)) {
            targetUrl.append(rest.startsWith("/") ? "" : "/").append(rest);
        }
        if (StringUtils.isNotEmpty(request.getQueryString())) {
            targetUrl.append('?').append(request.getQueryString());
        }

        Request restletRequest = new Request(Method.valueOf(request.getMethod()), targetUrl.toString());
        Map<String, String> headers = new HashMap<String, String>();
        Enumeration<String> names = request.getHeaderNames();
        while (names != null && names.hasMoreElements()) {
            String name = names.nextElement();
            // Host and Cookie are dropped. Every other header is copied by name with a single
            // value, because getHeader returns only the first value.
            if (!"Host".equalsIgnoreCase(name) && !"Cookie".equalsIgnoreCase(name)) {
                headers.put(name, request.getHeader(name));
            }
        }
        // The header map travels with the Restlet request as an attribute under this key.
        restletRequest.getAttributes().put("http headers", headers);
        if (!"GET".equalsIgnoreCase(request.getMethod()) && !"HEAD".equalsIgnoreCase(request.getMethod())) {
            // The body is wrapped as the servlet input stream itself, not buffered, so it can be
            // read only once.
            restletRequest.setEntity(new InputRepresentation(request.getInputStream()));
        }

        ClusterRequestSenderParam param = new ClusterRequestSenderParam();
        param.request = request;
        param.response = response;
        param.restletRequest = restletRequest;
        param.connectTimeout = connectTimeout;
        param.readTimeout = readTimeout;
        // The socket timeout reuses the read timeout. Both are 0 until their setters are called.
        param.socketTimeout = readTimeout;

        Map<String, Object> clusterAtts = new HashMap<String, Object>();
        // Built from the scheme, the server name and the port. The port is always written, even
        // when it is the scheme's default.
        clusterAtts.put(CLUSTER_HOST, request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort());
        clusterAtts.put(CLUSTER_CONTEXT, request.getContextPath());
        clusterAtts.put(CLUSTER_SERVLET_PATH, serviceRootUri);
        sender.sendRequest(param, clusterAtts);
        // An IOException from the sender passes to the caller instead of a false return.
        return true;
    }

    private List<ServiceInfo> getClusterServiceInfos() {
        ClusterClient client = clusterClient;
        if (client == null) {
            return Collections.emptyList();
        }
        long now = System.currentTimeMillis();
        List<ServiceInfo> infos = cachedServiceInfos;
        // Refetches when nothing is cached, when caching is off (an interval of 0 or less), or
        // when the list is older than the interval. With 5000 ms, a list fetched at t=0 is reused
        // up to and including t=5000 and refetched after that.
        if (infos == null || catchRequestInterval <= 0 || now - cachedTime > catchRequestInterval) {
            infos = client.listServiceInfos();
            // A null answer is cached as an empty list, so callers never see null and the client
            // is not asked again before the interval passes.
            if (infos == null) {
                infos = Collections.emptyList();
            }
            cachedServiceInfos = infos;
            cachedTime = now;
        }
        return infos;
    }

    /**
     * Redirects are not followed, and output is enabled only for POST and PUT. The connection is
     * only configured here; it is not opened.
     */
    public static HttpURLConnection openConnection(String url, String method, int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setInstanceFollowRedirects(false);
        connection.setDoInput(true);
        connection.setDoOutput("POST".equalsIgnoreCase(method) || "PUT".equalsIgnoreCase(method));
        return connection;
    }

    /**
     * 转发的目标地址：去掉首尾空白
     */
    public static String getTargetUrl(String url) {
        // A null URL stays null.
        return StringUtils.trim(url);
    }

    public static String asString(Object value) {
        // null becomes the empty string, not the text null.
        return value == null ? "" : value.toString();
    }

    public static String toStringValue(Object value) {
        return asString(value);
    }

    /**
     * Drops the cache and disposes the sender and the client only where they implement Disposable;
     * others are left as they are.
     */
    public void destroy() {
        cachedServiceInfos = null;
        if (sender instanceof Disposable) {
            ((Disposable) sender).dispose();
        }
        if (clusterClient instanceof Disposable) {
            ((Disposable) clusterClient).dispose();
        }
        logger.debug("cluster request dispatcher of " + clusterServiceAddress + " destroyed");
    }

    public void setClusterClient(ClusterClient clusterClient) {
        this.clusterClient = clusterClient;
        // Clearing the cache makes the next request ask the new client instead of reusing the old
        // client's list.
        this.cachedServiceInfos = null;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setCatchRequestInterval(long catchRequestInterval) {
        this.catchRequestInterval = catchRequestInterval;
    }

    public void setClusterServiceAddress(String clusterServiceAddress) {
        this.clusterServiceAddress = clusterServiceAddress;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setUseLocalCluster(boolean useLocalCluster) {
        this.useLocalCluster = useLocalCluster;
    }
}
