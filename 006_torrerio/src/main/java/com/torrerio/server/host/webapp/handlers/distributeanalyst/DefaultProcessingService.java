/*
 * Forwards HTTP requests whose path starts with /distributedanalyst/rest to a fixed host and port,
 * and describes that one endpoint as service and instance metadata. The path is read from a
 * request attribute. service picks a MethodProcessor for the HTTP method, gives it a
 * DefaultUriRoute bound to the stored host and port, and hands it to a DefaultHttpProxy from a
 * replaceable factory. It then runs the proxy and marks the request as finished. listInstanceInfos
 * reuses getAllServiceMetaInfos and converts each entry with toInstanceInfo.
 */
package com.torrerio.server.host.webapp.handlers.distributeanalyst;

import com.google.common.collect.Lists;
import com.torrerio.server.commontypes.ServiceMetaInfo;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.host.webapp.handlers.httpproxy.DefaultHttpProxy;
import com.torrerio.server.host.webapp.handlers.httpproxy.DefaultUriRoute;
import com.torrerio.server.host.webapp.handlers.httpproxy.ForceHttpRequest;
import com.torrerio.server.host.webapp.handlers.httpproxy.MethodProcessor;
import com.torrerio.server.host.webapp.handlers.httpproxy.MethodProcessorBuilder;
import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.rest.JaxrsServletForJersey;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

public class DefaultProcessingService implements ProcessingService {
    public static final String HANDLE_FINISHED = "com.torrerio.server.host.webapp.handler.finished";
    public static final String BASE_URI_KEY = "com.torrerio.server.host.webapp.baseuri";
    public static final String REQUEST_PATH = "com.torrerio.server.host.webapp.request.path";

    /**
     * Target port and host for every proxied call, fixed at construction and shared by all
     * requests.
     */
    private int port = 0;
    private String host = null;
    /**
     * The default factory makes a new proxy for each request; setDefaultHttpProxyFactory can
     * replace it.
     */
    private DefaultHttpProxyFactory httpProxyFactory = new DefaultHttpProxyFactory() {
        @Override
        public DefaultHttpProxy newDefaultHttpProxy() {
            return new DefaultHttpProxy();
        }
    };

    public DefaultProcessingService(String host, int port) {
        this.port = port;
        // When the local address is IPv6, the JVM-wide preference for IPv6 addresses is switched
        // on before the loopback fallback below is read; the property affects the whole process,
        // not only this service.
        if (Tool.isIPV6(Tool.getLocalHostIP())) {
            System.setProperty("java.net.preferIPv6Addresses","true");
        }
        // An empty or null host falls back to the loopback address as text. A blank but non-empty
        // host, such as a single space, is kept, and DefaultUriRoute then uses the request's local
        // address instead.
        this.host = StringUtils.isEmpty(host) ? InetAddress.getLoopbackAddress().getHostAddress() : host;
    }

    @Override
    public boolean service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String path = getPathInfo(request);
        if (path.startsWith("/distributedanalyst/rest")) {
            // The builder returns the concrete processor for the method (POST, DELETE, PUT,
            // otherwise GET), and the route must be set on it before the proxy runs it.
            MethodProcessor processor = new MethodProcessorBuilder().build(request.getMethod());
            processor.setUriRoute(new DefaultUriRoute(host, port));
            DefaultHttpProxy httpProxy = httpProxyFactory.newDefaultHttpProxy();
            httpProxy.setMethodProcessor(processor);
            if (StringUtils.equals(request.getScheme(), "https")) {
                ForceHttpRequest forceHttpRequest = new ForceHttpRequest(request);
                httpProxy.execute(forceHttpRequest, response);
            } else {
                httpProxy.execute(request, response);
            }
            // The flag is set only after the proxy has run; requests outside the prefix return
            // false and are not flagged.
            setHandleFinished(request);
            return true;
        } else {
            return false;
        }
    }

    public void setHandleFinished(HttpServletRequest request) {
        request.setAttribute(HANDLE_FINISHED, "true");
    }

    /**
     * 获得设置在request域中的pathInfo
     *
     * @param request 请求
     * @return 请求的路径信息
     */
    public static String getPathInfo(HttpServletRequest request) {
        return (String) request.getAttribute(REQUEST_PATH);
    }

    @Override
    public void dispose() {

    }

    @Override
    public List<ServiceMetaInfo> getAllServiceMetaInfos(String ip) {
        ServiceMetaInfo serviceMetaInfo = new ServiceMetaInfo();
        // The name serves as the URL suffix and, split on '/', as the instance interface name in
        // toInstanceInfo.
        serviceMetaInfo.name = "distributedanalyst/rest";
        serviceMetaInfo.interfaceType = JaxrsServletForJersey.class.getName();
        serviceMetaInfo.componentType = "com.torrerio.processing.jobserver.ProcessingServer";
        // For ip "H:8090" the url becomes "H:8090/distributedanalyst/rest".
        serviceMetaInfo.url = ip + "/" + serviceMetaInfo.name;
        return Lists.newArrayList(serviceMetaInfo);
    }

    @Override
    public List<InstanceInfo> listInstanceInfos() {
        List<InstanceInfo> instanceInfos = Lists.newArrayList();
        List<ServiceMetaInfo> serviceMetaInfos = getAllServiceMetaInfos(null);
        if (serviceMetaInfos == null) {
            return instanceInfos;
        }
        for (ServiceMetaInfo ms : serviceMetaInfos) {
            instanceInfos.add(toInstanceInfo(ms));
        }
        return instanceInfos;
    }

    private InstanceInfo toInstanceInfo(ServiceMetaInfo ms) {
        InstanceInfo instanceInfo = new InstanceInfo();
        instanceInfo.name = ms.name;
        // Splitting "distributedanalyst/rest" gives two parts, so temp[1] is "rest". A name
        // without '/' has no second part, and this index throws ArrayIndexOutOfBoundsException.
        String[] temp = ms.name.split("/");
        instanceInfo.interfaceName = temp[1];
        instanceInfo.interfaceType = ms.interfaceType;
        // Each instance is reported enabled with status OK and a default AuthorizeSetting; nothing
        // here checks the backend.
        instanceInfo.enabled = true;
        instanceInfo.status = "OK";
        instanceInfo.componentName = ms.name;
        instanceInfo.authorizeSetting = new AuthorizeSetting();
        return instanceInfo;
    }

    public void setDefaultHttpProxyFactory(DefaultHttpProxyFactory defaultHttpProxyFactory){
        this.httpProxyFactory = defaultHttpProxyFactory;
    }

    /**
     * Supplies the DefaultHttpProxy used for each proxied request. The interface is
     * package-private, so only code in this package can provide another implementation.
     */
    interface DefaultHttpProxyFactory{
        DefaultHttpProxy newDefaultHttpProxy();
    }

}
