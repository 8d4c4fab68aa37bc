/*
 * Builds, stores and resolves proxy URLs for registered services. Each new proxy URL is derived
 * from the user and the link page under a placeholder root, checked for availability and saved
 * through ServiceInfoComponent. A background thread walks every service page by page to give a
 * proxy URL to each service that lacks one. When a service is returned for a request, the static
 * helpers replace the placeholder with a root built from the request host and the proxy settings:
 * either a configured root URL, or scheme, host and port, plus an optional postfix. The background
 * run and ensureProxiedUrlUpdated lock the shared instance, and proxiedUrlUpdated reports whether
 * a run has finished.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.ServiceSearchParameter;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.server.config.IportalServiceProxy;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.util.ThreadContext;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.context.ApplicationContext;

public class ServiceProxiedUrlUtils {
    private ServiceInfoComponent       serviceInfoComponent;
    private static ResourceManager     resourceManager = new ResourceManager(IPortalResource.class);
    private static final LocLogger     logger          = LogUtil.getLocLogger(ServiceProxiedUrlUtils.class,
            resourceManager);
    /** 内置代理服务根地址占位符，用于保存到服务信息的代理地址字段，返回时根据请求的主机名和端口进行替换 */
    public static final String         PROXY_SERVICE_ROOT_PLACEHOLDER_STR = "${iportalProxyServiceRoot}";
    /** 单例 */
    private static ServiceProxiedUrlUtils instance;
    /** 代理地址是否已更新完毕 */
    private volatile boolean           proxiedUrlUpdated = false;

    private ServiceProxiedUrlUtils(ApplicationContext applicationContext){
        this.serviceInfoComponent = (ServiceInfoComponent) applicationContext.getBean("serviceInfoComponent");
    }

    /**
     * Builds a new object on each call and does not touch the shared instance, which is set only
     * through setInstance.
     */
    public static ServiceProxiedUrlUtils getInstance(ApplicationContext applicationContext){
        return new ServiceProxiedUrlUtils(applicationContext);
    }

    public synchronized static void setInstance(ServiceProxiedUrlUtils xodus) {
        ServiceProxiedUrlUtils.instance = xodus;
    }

    /** 单例 */
    public synchronized static ServiceProxiedUrlUtils getInstance() {
        return instance;
    }

    public synchronized String getAvailableProxiedUrl(String linkPage) throws MalformedURLException {
        //  防止生成的URL是非法URL
        URL url = new URL(linkPage);
        // The current Shiro subject's principal feeds the hash, so two users registering the same
        // link page get different prefixes.
        String username = ThreadContext.getSubject().getPrincipal().toString();
        String proxiedUrl = PROXY_SERVICE_ROOT_PLACEHOLDER_STR + "/"
                + DigestUtils.sha256Hex(username + linkPage).substring(0, 16) + url.getPath();
        // When the component reports the URL as unavailable, no other candidate is tried and the
        // call ends in a 400 HttpException.
        if (!serviceInfoComponent.isProxiedUrlAvailable(proxiedUrl)) {
            logger.warn("Failed to generate unique proxy url for {}.(username:{})", linkPage, username);
            throw new HttpException(Status.valueOf(400), resourceManager
                    .getMessage(IPortalResource.SERVICEPROXIEDURLUTILS_GETAVAILABLEPROXIEDURL_NOVALID_IDENTIFYURL));
        }
        return proxiedUrl;
    }

    private class UpdateAllProxiedServiceThread extends Thread{
        private StringBuilder messages = new StringBuilder();
        UpdateAllProxiedServiceThread(){
            setName(UpdateAllProxiedServiceThread.class.getSimpleName());
        }

        @Override
        public void run() {
            // Locks the same monitor as ensureProxiedUrlUpdated. When the worker belongs to the
            // shared instance, this is also the monitor of getAvailableProxiedUrl, so full updates
            // on the shared instance run one at a time.
            synchronized (instance) {
                proxiedUrlUpdated = false;
                long startTime = System.currentTimeMillis();
                ServiceSearchParameter searchParam = new ServiceSearchParameter();
                searchParam.currentPage = 1;
                searchParam.pageSize = 1000;
                // A synthetic user with the ADMIN role is passed as the searcher for every page
                // query.
                User mockAdminUser = new User();
                mockAdminUser.name = "UpdateAllProxiedServiceThread_Mock_ADMIN";
                mockAdminUser.roles = new String[] { "ADMIN" };
                searchParam.currentUser = mockAdminUser;
                Page<ServiceInfo> pser=serviceInfoComponent.getServiceInfos(searchParam);
                if (pser != null) {
                    updateServiceInfos(pser.content);
                    // totalPage comes from the first page; pages 2 through totalPage are then
                    // fetched with the same parameters, and any null page is skipped.
                    int totalPage = pser.totalPage;
                    for (int i = 2; i <= totalPage; i++) {
                        searchParam.currentPage = i;
                        pser=serviceInfoComponent.getServiceInfos(searchParam);
                        if (pser != null) {
                            updateServiceInfos(pser.content);
                        }
                    }
                }
                // Failures gathered across all pages are logged together as one warning.
                if (messages.length() > 0) {
                    logger.warn("{}", messages);
                }
                long costTime = System.currentTimeMillis() - startTime;
                logger.debug("ServiceProxiedUrlUtils_UpdateAllProxiedServiceThread.run_cost_time\uff1a{} ms", costTime);
                // Reached only if the run gets this far; an exception thrown by getServiceInfos
                // leaves the flag false.
                proxiedUrlUpdated = true;
            }
        }

        private void updateServiceInfos(List<ServiceInfo> serviceInfos) {
            if (CollectionUtils.isEmpty(serviceInfos)) {
                return;
            }
            // Each service is handled on its own: a false result or an exception is recorded by id
            // in messages, and the loop goes on.
            for (ServiceInfo serviceInfo : serviceInfos) {
                try {
                    if (!updateServiceInfo(serviceInfo)) {
                        messages.append(resourceManager
                                .getMessage(IPortalResource.SERVICEPROXIEDURLUTILS_UPDATESERVICESPROXIEDURL_FAILD, serviceInfo.id));
                    }
                } catch (RuntimeException | MalformedURLException e) {
                    messages.append(resourceManager.getMessage(
                            IPortalResource.SERVICEPROXIEDURLUTILS_UPDATESERVICESPROXIEDURL_EXCEPTION, serviceInfo.id, e.getMessage()));
                    logger.warn(e.getMessage(), e);
                }
            }
        }

        private boolean updateServiceInfo(ServiceInfo serviceInfo) throws MalformedURLException {
            // A service that already has a proxy URL, or a directory service whose link page
            // starts with the directory placeholder, counts as a success without any change.
            if (StringUtils.isNotBlank(serviceInfo.proxiedUrl)) {
                // 已经有代理地址。直接返回处理结果为成功
                return true;
            }
            if (StringUtils.isBlank(serviceInfo.linkPage)) {
                // Thrown so that the caller records it with the other malformed-URL failures.
                throw new MalformedURLException("linkPage is blank");
            }
            if (serviceInfo.linkPage.startsWith("${iportalDirectoryServicesRootUrl}")) {
                // 目录服务，不需要添加代理地址。返回处理结果为成功
                return true;
            }

            // The result is whatever updateServiceProxiedUrl reports; an unavailable URL throws
            // HttpException, which the caller catches as a RuntimeException.
            return serviceInfoComponent.updateServiceProxiedUrl(serviceInfo.id, getAvailableProxiedUrl(serviceInfo.linkPage));
        }

    }

    /** 标记代理地址已更新，不主动执行更新操作 */
    public void ensureProxiedUrlUpdated() {
        // Sets the flag without running an update; the unlocked check skips taking the lock once
        // the flag is already true.
        if (!proxiedUrlUpdated) {
            synchronized (instance) {
                proxiedUrlUpdated = true;
            }
        }
    }

    public void updateAllProxiedService() {
        // Starts the update asynchronously and returns at once; proxiedUrlUpdated shows when the
        // run has finished.
        UpdateAllProxiedServiceThread worker = new UpdateAllProxiedServiceThread();
        worker.start();
    }

    /** serviceInfo为空，则不做任何处理 */
    public static void updataServiceInfoWithRequestHost(String host, ServiceInfo serviceInfo) {
        // 空信息无需处理
        if (serviceInfo == null) {
            return;
        }
        // 必须传入host
        if (StringUtils.isBlank(host)) {
            throw new IllegalArgumentException("serverName is blank");
        }
        if (StringUtils.isBlank(serviceInfo.proxiedUrl)) {
            // 没有代理地址，使用真实地址作为代理地址
            serviceInfo.proxiedUrl = serviceInfo.linkPage;
            return;
        }
        // 将代理地址中的占位符替换为实际的代理服务根地址
        serviceInfo.proxiedUrl = getRealProxiedUrl(host, serviceInfo.proxiedUrl);
        // 用代理地址替换其他字段中的原始地址，linkPage保持不变
        replaceLinkPagePlaceholders(serviceInfo, StringUtils.substringBefore(serviceInfo.linkPage, "?"), serviceInfo.proxiedUrl);
        new PlaceholderUtils().removeTokenFromServiceInfo(serviceInfo);
    }

    public static String getRealProxiedUrl(String host, String serviceProxiedUrl) {
        return StringUtils.replaceOnce(serviceProxiedUrl, PROXY_SERVICE_ROOT_PLACEHOLDER_STR, getRealProxyServiceRoot(host, null));
    }

    private static void replaceLinkPagePlaceholders(ServiceInfo serviceInfo, String prefix, String replacement) {
        // The placeholder replacement may also rewrite linkPage, so the original value is saved
        // here and restored afterwards.
        String linkPageBackup = serviceInfo.linkPage;
        new PlaceholderUtils().replaceServiceInfoPlaceholder(serviceInfo, prefix, replacement);
        serviceInfo.linkPage = linkPageBackup;
    }

    public static String getProxyPort() {
        // 未配置端口时返回null
        IportalSetting iportalSetting = IportalSettingManager.getInstance().getIportalSetting();
        // A port of zero or below counts as not configured.
        if (iportalSetting != null && iportalSetting.serviceProxy != null && iportalSetting.serviceProxy.port > 0) {
            return Integer.toString(iportalSetting.serviceProxy.port);
        }
        return null;
    }
    public static String getProxyrUrl() {
        // 未配置代理服务根地址时返回null
        IportalSetting iportalSetting = IportalSettingManager.getInstance().getIportalSetting();
        // Only null counts as unset here; an empty string is returned as is, and
        // getRealProxyServiceRoot then treats it as unset.
        if (iportalSetting != null && iportalSetting.serviceProxy != null
                && null != (iportalSetting.serviceProxy.proxyServerRootUrl)) {
            return iportalSetting.serviceProxy.proxyServerRootUrl;
        }
        return null;
    }

    private static String getRootUrlPostfix() {
        String result = "";
        IportalServiceProxy serviceProxy = IportalSettingManager.getInstance().getIportalSetting().serviceProxy;
        if (serviceProxy != null && StringUtils.isNotBlank(serviceProxy.rootUrlPostfix)) {
            result = serviceProxy.rootUrlPostfix;
        }
        return result;
    }

    /**
     * 获取实际的服务根地址（已替换 host 和端口）
     */
    public static String getRealProxyServiceRoot(String host, String port) {
        String scheme = "http";
        IportalServiceProxy serviceProxy = IportalSettingManager.getInstance().getIportalSetting().serviceProxy;
        // The scheme is https only when the setting says so, in any letter case, and it is used
        // only when the root is built from host and port.
        if (serviceProxy != null && StringUtils.equalsIgnoreCase("https", serviceProxy.scheme)) {
            scheme = "https";
        }
        String root;
        // 必须传入 host
        if (StringUtils.isBlank(host)) {
            throw new IllegalArgumentException("serverName is blank");
        }

        // 配置了代理服务根地址时，根据配置返回
        String proxyrUrl = getProxyrUrl();
        if(!StringUtils.isEmpty(proxyrUrl)){
            // Only the first "{ProxyHost}" in the configured root is replaced with the request
            // host; the scheme and port settings play no part in this branch.
            root = StringUtils.replaceOnce(proxyrUrl, "{ProxyHost}", host);
        }else {

            // 未传入端口则取配置的端口
            if (StringUtils.isBlank(port)) {
                // A port passed in by the caller takes precedence over the configured one.
                port = getProxyPort();
                // 无端口设置
                if (port == null) {
                    throw new IllegalStateException("check proxySetting:proxyPort is null");
                }
            }

            root = scheme + "://" + host + ":" + port;
        }

        String rootUrlPostfix = getRootUrlPostfix();
        if (StringUtils.isNotBlank(rootUrlPostfix)) {
            if (!root.endsWith("/")) {
                root += "/";
            }
            root += rootUrlPostfix;
        }

        return root;
    }
}
