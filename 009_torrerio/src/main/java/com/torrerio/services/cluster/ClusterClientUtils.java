/*
 * Decides whether a cluster URL or service address refers to this machine and marks services
 * invalid when they lose a controversy. The checks compare against the static uid string
 * (host_port) and a set of non-loopback interface addresses collected once at class load. uid must
 * be set through setUID first; while it is empty, isLocalPort returns false, so isLocalCluster
 * does too. filterServiceInfos asks selectServiceInfos for the losing side of each controversy,
 * then copies the service list and clears isValid on copies whose name matches.
 */
package com.torrerio.services.cluster;

import com.torrerio.services.components.commontypes.ControversialInfo;
import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.util.Tool;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * 提供集群中判断本机服务的工具方法，并提供服务标识（UID）的管理。
 * 
 */
public class ClusterClientUtils {
    /**
     * Filled once by the static block, so interface changes after class load are not seen.
     */
    private static volatile Set<String> localIps                 = new HashSet<String>();
    private volatile static String      uid   = null;
    private volatile static String      uriRoot = null;
    static {
        localIps.addAll(collectLocalIps());
    }
    
    /**
     * An unparseable URL counts as not local instead of throwing.
     */
    public static boolean isLocalCluster(String clusterServiceURL) {
        try {
            return isLocalCluster(new URL(clusterServiceURL));
        } catch (MalformedURLException e) {
            return false;
        }
    }

    public static boolean isLocalCluster(URL clusterServiceURL) {
        String host = clusterServiceURL.getHost();
        int port = clusterServiceURL.getPort();
        return isLocalHost(host) && isLocalPort(port);
    }

    /**
     * 根据争议信息将给定服务列表中冲突的服务标记为无效
     * @param serviceInfos 待处理的服务信息列表
     * @param controversialInfos 争议信息列表
     * @param serverID 当前服务器标识
     * @param key 争议信息标识，为null时处理全部争议信息
     * @return 处理后的服务信息列表（复制出的新对象）；没有冲突服务时返回原列表
     */
    public List<ServiceInfo> filterServiceInfos(List<ServiceInfo> serviceInfos, List<ControversialInfo> controversialInfos, String serverID, String key) {
        List<ServiceInfo> newServiceInfos = new ArrayList<ServiceInfo>();

        // The services to invalidate: for each selected controversy, the side this server is not
        // on.
        List<ServiceInfo> serviceInfos_ave = selectServiceInfos(controversialInfos, key, serverID);

        if (serviceInfos_ave.size() > 0) {
            for (ServiceInfo serviceInfo : serviceInfos) {
                ServiceInfo newServiceInfo = new ServiceInfo(serviceInfo);
                // Only copies that are still valid are checked; copies that are already invalid
                // are added unchanged.
                if (newServiceInfo.isValid) {
                    invalidateMatching(newServiceInfo, serviceInfos_ave);
                }

                newServiceInfos.add(newServiceInfo);
            }
        } else {
            // With nothing to invalidate, the caller's own list is returned rather than a copy, so
            // changes to the result affect the input.
            newServiceInfos = serviceInfos;
        }

        return newServiceInfos;
    }
    
    private void invalidateMatching(ServiceInfo newServiceInfo, List<ServiceInfo> serviceInfos_ave){
        for (ServiceInfo info : serviceInfos_ave) {
            // Names must be equal, unlike the substring test used to locate this server.
            if (StringUtils.equals(info.name, newServiceInfo.name)) {
                newServiceInfo.isValid = false;
            }
        }
    }


    /**
     * 从争议信息中按serviceCategary找到需要排除的服务。
     * @param dependencyService 争议信息列表
     * @param serviceCategary 争议信息标识，为null时处理全部
     * @param serviceName 当前服务器标识
     * @return 需要标记为无效的服务信息列表
     */
    private List<ServiceInfo> selectServiceInfos(List<ControversialInfo> dependencyService, String serviceCategary, String serviceName) {
        List<ServiceInfo> serviceInfos = new ArrayList<ServiceInfo>();
        if (dependencyService != null) {
            for (ControversialInfo controversialInfo : dependencyService) {
                if (serviceCategary != null && !controversialInfo.id.equals(serviceCategary)) {
                    continue;
                }

                ServiceInfo[] serviceInfos_1 = controversialInfo.firstResults;
                ServiceInfo[] serviceInfos_2 = controversialInfo.secondResults;

                // If this server's name appears in secondResults, the first side is excluded;
                // otherwise the second side is, including when serverID is empty. For example,
                // serverID "node2" with "node2-svc" in secondResults returns firstResults.
                if (containsServiceNamed(serviceName, serviceInfos_2)) {
                    serviceInfos.addAll(Arrays.asList(serviceInfos_1));
                } else
                    serviceInfos.addAll(Arrays.asList(serviceInfos_2));

                // With a key, only the first controversy carrying that id is used, even if later
                // ones share it.
                if (serviceCategary != null) {

                    return serviceInfos;

                }
            }
        }

        return serviceInfos;
    }
    
    private boolean containsServiceNamed(String serviceName, ServiceInfo[] serviceInfos) {
        if (StringUtils.isNotEmpty(serviceName)) {
            for (ServiceInfo serviceInfo : serviceInfos) {
                // A substring test, so serverID "node1" also matches a service named "node10".
                if (serviceInfo != null
                        && StringUtils.isNotEmpty(serviceInfo.name)
                        && serviceInfo.name.contains(serviceName))
                    return true;
            }
        }

        return false;
    }
    /**
     * 判断服务是否为本机服务。RMI协议的服务不视为本机服务；
     * 服务地址的 "主机_端口" 与UID一致，或主机为本地回环地址且端口与UID中的端口一致时，视为本机服务
     * @param info 服务信息
     * @return 是否为本机服务
     * @throws MalformedURLException 无法将地址识别为URL时抛出
     */
    public static boolean isLocalService(ServiceInfo info) throws MalformedURLException {
        if (info == null || info.address == null || !isNotRmi(info.protocol)) {
            return false;
        }
        boolean isLocal = false;
        URL url = new URL(info.address);
        String host = url.getHost();
        int port = url.getPort();
        StringBuffer standardURLfromBubble = new StringBuffer(host).append("_").append(port);
        if (standardURLfromBubble.toString().equals(uid)) {
            isLocal = true;
        }
        if (("localhost".equalsIgnoreCase(host) || "127.0.0.1".equalsIgnoreCase(host))
        		&& uid.substring(uid.indexOf('_') + 1).trim().equals(Integer.toString(port))) {
        	isLocal = true;
        }
        return isLocal;
        
    }
    
    private static boolean isNotRmi(String _protocol){
        boolean _isNotRmi = true;
        if (_protocol.equalsIgnoreCase("RMI")) {
            _isNotRmi = false;
        }
        return _isNotRmi;
    }
    public static void setUID(String value) {
        ClusterClientUtils.uid = value;
    }

    /**
     * 获得服务的唯一UID("访问该服务的地址_访问该服务的端口")
     * @return 服务UID
     */
    public static String getUID() {
        return uid;
    }
    
    /**
     * 获得uriRoot
     * @return uriRoot
     */
    public static String getUriRoot() {
    	return uriRoot;
    }
    
    public static void setUriRoot(String value) {
    	ClusterClientUtils.uriRoot = value;
    }
    
    /**
     * Returns the shared static set itself, not a copy.
     */
    protected static Set<String> getLocalIps() {
        return localIps;
    }
    
    private static Set<? extends String> collectLocalIps() {
        Set<String> newIps = new HashSet<String>();

        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface current = interfaces.nextElement();
                if (!current.isUp()) {
                    continue;
                }
                Enumeration<InetAddress> addresses = current.getInetAddresses();

                for (InetAddress addr : Collections.list(addresses)) {
                    if (addr.isLoopbackAddress()) continue;

                    if (Tool.isIPV6(addr.getHostAddress())) {
                        newIps.add(Tool.updateIPV6Address(addr.getHostAddress()));
                    } else {
                        newIps.add(addr.getHostAddress());
                    }

                }

            }
        } catch (SocketException e) {
            // A socket error ends the scan but keeps the addresses gathered so far.
            return newIps;
        }
        return newIps;
    }
    
    private static boolean isLocalHost(String host) {
        if (host.equalsIgnoreCase("127.0.0.1")) {
            return true;
        }
        
        if (host.equalsIgnoreCase("localhost")) {
            return true;
        }
        
        if (!StringUtils.isEmpty(uid) && host.equalsIgnoreCase(uid.substring(0, uid.lastIndexOf('_')))) {
            return true;
        }

        // For an IPv6 host, the first and last characters (the brackets of a URL host literal) are
        // dropped before the set lookup.
        if (Tool.isIPV6(host)) host = host.substring(1, host.length() - 1);
        if (localIps.contains(host)) {
            return true;
        }
        
        return false;
    }
    
    private static boolean isLocalPort(int port) {
        if (StringUtils.isEmpty(uid)) {
            return false;
        }
        // The port is compared as text, so "08090" does not match 8090. A URL without an explicit
        // port (getPort gives -1) never matches.
        String localPort = uid.substring(uid.lastIndexOf('_') + 1);
        if (localPort.equalsIgnoreCase(String.valueOf(port))) {
            return true;
        }

        return false;
    }
}
