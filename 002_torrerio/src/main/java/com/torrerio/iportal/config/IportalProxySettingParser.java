/*
 * Reads the proxy XML into an IportalProxySetting. parse loads the document through ConfigParser
 * and fills a new setting from the root element's children. getProxySetting returns that setting
 * after SensitiveFieldUtil.decrypt. Storage and custom sections are mapped by XMLTransformUtils
 * and stay null when absent or of another type. serviceProxy and cookieStorage are always created,
 * with defaults where tags are missing. Both cache sections go through parseCacheConfig, which
 * turns a cache on only when its server config was resolved.
 */
package com.torrerio.iportal.config;

import com.torrerio.server.config.HttpConnPoolInfo;
import com.torrerio.server.config.IportalHttpsSetting;
import com.torrerio.server.config.IportalProxyCacheConfig;
import com.torrerio.server.config.IportalProxyEhcacheConfig;
import com.torrerio.server.config.IportalProxyRedisConfig;
import com.torrerio.server.config.IportalServiceProxy;
import com.torrerio.server.config.PortalCustomSetting;
import com.torrerio.server.config.impl.ConfigParser;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.util.SensitiveFieldUtil;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import java.io.File;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class IportalProxySettingParser extends ConfigParser {

    /**
     * 门户内置数据库设置节点名
     */
    private static final String PORTAL_STORAGE_TAG = "portalStorage";

    /**
     * 数据库连接信息节点名
     */
    private static final String DATA_SOURCE_POOL_INFO_TAG = "dataSourceConnectionPoolInfo";
    /**
     * 安全存储设置节点名
     */
    private static final String SECURITY_STORAGE_TAG = "securityStorage";
    /**
     * 服务代理设置节点名
     */
    private static final String SERVICE_PROXY_TAG = "serviceProxy";

    /**
     * Parsed with the same parseCacheConfig rules as the cacheConfig under serviceProxy.
     */
    private static final String COOKIE_STORAGE_TAG = "cookieStorage";

    /**
     * cacheConfig类型配置类节点名
     */
    private static final String CACHE_SERVER_CONFIG_TAG = "cacheServerConfig";

    /**
     * http连接池连接超时时间，请求超时时间，读取超时时间默认值30秒
     */
    private static final int DEFAULT_TIMEOUT_MILLIS = 30 * 1000;

    /**
     * Stays null until parse runs; each parse replaces it with a new object.
     */
    private IportalProxySetting proxySetting;

    public IportalProxySettingParser(File configFile) {
        super(configFile);
    }

    /**
     * Must run before getProxySetting, which otherwise returns null.
     */
    public void parse() throws InvalidConfigException {
        Document document = loadDocument();
        parseDocument(document);
    }

    public IportalProxySetting getProxySetting() {
        // Decryption runs on every call, on the same object that parse built.
        SensitiveFieldUtil.decrypt(proxySetting);
        return proxySetting;
    }

    private void parseDocument(Document document) {
        // The root element is taken as the document's first child node.
        Node root = document.getChildNodes().item(0);
        proxySetting = new IportalProxySetting();
        // Each step writes a different field of the new setting, so the order of these calls does
        // not matter.
        parsePortalStorage(root, proxySetting);
        parseSecurityStorage(root, proxySetting);
        parseServiceProxy(root, proxySetting);
        parseCookieStorage(root, proxySetting);
        parsePortalCustomSetting(root ,proxySetting);
    }

    private void parsePortalCustomSetting(Node root, IportalProxySetting proxySetting) {
        Node portalCustomSettingNode = XMLTool.getChildNode(root, "portalCustomSetting");
        PortalCustomSetting portalCustomSetting = null;
        if(portalCustomSettingNode != null){
            // The tag-name and class arrays are passed in matching order.
            Object object = XMLTransformUtils.fromNode(portalCustomSettingNode, new String[]{"portalCustomSetting","customType"}, new Class<?>[]{PortalCustomSetting.class,PortalCustomSetting.PortalCustomType.class});
            // A null or differently typed result leaves the custom setting null.
            if (object instanceof PortalCustomSetting) {
                portalCustomSetting = (PortalCustomSetting) object;
            }
        }
        proxySetting.portalCustomSetting = portalCustomSetting;
    }

    private void parsePortalStorage(Node root, IportalProxySetting proxySetting) {
        Node portalStorageNode = XMLTool.getChildNode(root, PORTAL_STORAGE_TAG);
        StorageSetting portalStorage = null;
        if (portalStorageNode != null) {
            // The storage tag maps to StorageSetting and its pool-info child to
            // DataSourceConnectionPoolInfo.
            Object object = XMLTransformUtils.fromNode(portalStorageNode, new String[]{PORTAL_STORAGE_TAG, DATA_SOURCE_POOL_INFO_TAG},
                    new Class<?>[]{StorageSetting.class, DataSourceConnectionPoolInfo.class});
            // Anything but a StorageSetting leaves portalStorage null.
            if (object instanceof StorageSetting) {
                portalStorage = (StorageSetting) object;
            }
        }
        proxySetting.portalStorage = portalStorage;
    }

    private void parseSecurityStorage(Node root, IportalProxySetting proxySetting) {
        Node securityStorageNode = XMLTool.getChildNode(root, SECURITY_STORAGE_TAG);
        StorageSetting securityStorage = null;
        if (securityStorageNode != null) {
            Object object = XMLTransformUtils.
                    fromNode(securityStorageNode, new String[]{SECURITY_STORAGE_TAG, DATA_SOURCE_POOL_INFO_TAG},
                            new Class<?>[]{StorageSetting.class, DataSourceConnectionPoolInfo.class});
            if (object instanceof StorageSetting) {
                securityStorage = (StorageSetting) object;
            }
        }
        proxySetting.securityStorage = securityStorage;
    }

    private void parseCookieStorage(Node root, IportalProxySetting proxySetting) {
        Node cookieStorageNode = XMLTool.getChildNode(root, COOKIE_STORAGE_TAG);
        // The config object is created even without a cookieStorage tag, so cookieStorage is never
        // null; parseCacheConfig then changes nothing.
        IportalProxyCacheConfig portalProxyCacheConfig = new IportalProxyCacheConfig();
        parseCacheConfig(cookieStorageNode, portalProxyCacheConfig);
        proxySetting.cookieStorage = portalProxyCacheConfig;
    }

    private void parseServiceProxy(Node root, IportalProxySetting proxySetting) {
        Node serviceProxyNode = XMLTool.getChildNode(root, SERVICE_PROXY_TAG);
        IportalServiceProxy serviceProxy = new IportalServiceProxy();
        //解析代理节点信息
        serviceProxy.enable = false;
        // These defaults are set before the node check, so a missing serviceProxy tag still gives
        // a disabled proxy whose cache is disabled.
        serviceProxy.enableAccessStatistics = false;
        serviceProxy.cacheConfig = new IportalProxyCacheConfig();
        serviceProxy.cacheConfig.enable = false;
        if (serviceProxyNode != null) {
            //解析代理是否开启
            Node enableNode = XMLTool.getChildNode(serviceProxyNode, "enable");
            // BooleanUtils accepts texts like true, yes or on in any case. Any other text,
            // including one with surrounding spaces, gives false.
            serviceProxy.enable = enableNode != null ? BooleanUtils.toBoolean(enableNode.getTextContent()) : false;
            //解析代理端口
            Node portNode = XMLTool.getChildNode(serviceProxyNode, "port");
            // A missing tag gives -1. Text that is not a number, such as "80a", gives 0.
            serviceProxy.port = portNode != null ? NumberUtils.toInt(portNode.getTextContent()) : -1;
            //解析单独使用web代理时候的协议
            Node schemeNode = XMLTool.getChildNode(serviceProxyNode, "scheme");
            // Missing tag gives null; otherwise the text is used exactly as written.
            serviceProxy.scheme = schemeNode != null ? schemeNode.getTextContent() : null;
            //解析http连接池设置
            parseHttpConnPoolInfo(serviceProxyNode, serviceProxy);

            //解析https相关配置
            Node httpsSettingNode = XMLTool.getChildNode(serviceProxyNode, "httpsSetting");
            // httpsSetting is set only when the tag exists and maps to IportalHttpsSetting.
            if (httpsSettingNode != null) {
                Object object = XMLTransformUtils.fromNode(httpsSettingNode, new String[]{"httpsSetting"},
                        new Class<?>[]{IportalHttpsSetting.class});
                if (object instanceof IportalHttpsSetting) {
                    serviceProxy.httpsSetting = (IportalHttpsSetting) object;
                }
            }
            //解析代理省略iportal地址
            Node proxyServerRootUrlNode = XMLTool.getChildNode(serviceProxyNode, "proxyServerRootUrl");
            // When absent, proxyServerRootUrl keeps IportalServiceProxy's own default, as does
            // rootUrlPostfix below.
            if (proxyServerRootUrlNode != null) {
                serviceProxy.proxyServerRootUrl = proxyServerRootUrlNode.getTextContent();
            }

            //解析小尾巴
            Node rootUrlPostfixNode = XMLTool.getChildNode(serviceProxyNode, "rootUrlPostfix");
            if (rootUrlPostfixNode != null) {
                serviceProxy.rootUrlPostfix = rootUrlPostfixNode.getTextContent();
            }

            //解析web代理是否需要统计
            Node enableAccessStatisticsNode = XMLTool.getChildNode(serviceProxyNode, "enableAccessStatistics");
            if (enableAccessStatisticsNode != null) {
                serviceProxy.enableAccessStatistics = BooleanUtils.toBoolean(enableAccessStatisticsNode.getTextContent());
            }

            //解析web代理缓存配置
            Node cacheConfigNode = XMLTool.getChildNode(serviceProxyNode, "cacheConfig");
            // Fills the cacheConfig created above, whose enable stays false unless
            // parseCacheConfig resolves a server config and reads an enable tag.
            parseCacheConfig(cacheConfigNode, serviceProxy.cacheConfig);

        }
        // Without a serviceProxy tag, httpConnPoolInfo is not filled here, since
        // parseHttpConnPoolInfo runs only inside the branch.
        proxySetting.serviceProxy = serviceProxy;
    }

    private void parseHttpConnPoolInfo(Node serviceProxyNode, IportalServiceProxy serviceProxy) {
        Node httpConnPoolInfoNode = XMLTool.getChildNode(serviceProxyNode, "httpConnPoolInfo");
        // With the tag present, pool sizes come from the XML, and only missing timeout tags get
        // the 30-second default.
        if (httpConnPoolInfoNode != null) {
            //解析http连接池配置
            Object object = XMLTransformUtils.fromNode(httpConnPoolInfoNode, new String[]{"httpConnPoolInfo"},
                    new Class<?>[]{HttpConnPoolInfo.class});
            if (object instanceof HttpConnPoolInfo) {
                serviceProxy.httpConnPoolInfo = (HttpConnPoolInfo) object;
            }
            //解析各种超时时间
            Node connectionRequestTimeout = XMLTool.getChildNode(httpConnPoolInfoNode, "connectionRequestTimeout");
            // Example: XML giving only connectionTimeout 5000 ends with 5000 there, and 30000 for
            // connectionRequestTimeout and socketTimeout.
            if (connectionRequestTimeout == null) {
                serviceProxy.httpConnPoolInfo.connectionRequestTimeout = DEFAULT_TIMEOUT_MILLIS;
            }
            Node connectionTimeout = XMLTool.getChildNode(httpConnPoolInfoNode, "connectionTimeout");
            if (connectionTimeout == null) {
                serviceProxy.httpConnPoolInfo.connectionTimeout = DEFAULT_TIMEOUT_MILLIS;
            }
            Node socketTimeout = XMLTool.getChildNode(httpConnPoolInfoNode, "socketTimeout");
            if (socketTimeout == null) {
                serviceProxy.httpConnPoolInfo.socketTimeout = DEFAULT_TIMEOUT_MILLIS;
            }
        } else {
            // Without the tag, fixed defaults apply: 100 connections in total, 10 per route, and
            // all three timeouts at 30000 ms.
            HttpConnPoolInfo httpConnPoolInfo = new HttpConnPoolInfo();
            httpConnPoolInfo.maxTotal = 100;
            httpConnPoolInfo.defaultMaxPerRoute = 10;
            httpConnPoolInfo.connectionRequestTimeout = DEFAULT_TIMEOUT_MILLIS;
            httpConnPoolInfo.connectionTimeout = DEFAULT_TIMEOUT_MILLIS;
            httpConnPoolInfo.socketTimeout = DEFAULT_TIMEOUT_MILLIS;
            serviceProxy.httpConnPoolInfo = httpConnPoolInfo;
        }
    }

    private void parseCacheConfig(Node proxyCacheConfigNode, IportalProxyCacheConfig cacheConfig) {
        // A null node changes nothing, so the caller's defaults stand.
        if (proxyCacheConfigNode != null) {
            //解析缓存类型
            Node enableTypeNode = XMLTool.getChildNode(proxyCacheConfigNode, "type");
            // The type text is upper-cased and matched to CacheType, so "redis" gives REDIS. A
            // missing or unknown type gives null and skips the rest, leaving enable untouched.
            cacheConfig.type = enableTypeNode != null ? EnumUtils.getEnum(IportalProxyCacheConfig.CacheType.class, StringUtils.upperCase(enableTypeNode.getTextContent())) : null;
            if (cacheConfig.type != null) {
                //解析缓存配置
                Node cacheServerConfigNode = XMLTool.getChildNode(proxyCacheConfigNode, CACHE_SERVER_CONFIG_TAG);
                switch (cacheConfig.type) {
                    case EHCACHE:
                        //解析ehcache配置
                        if (cacheServerConfigNode != null) {
                            Object object = XMLTransformUtils.fromNode(cacheServerConfigNode, new String[]{CACHE_SERVER_CONFIG_TAG},
                                    new Class<?>[]{IportalProxyEhcacheConfig.class});
                            if (object instanceof IportalProxyEhcacheConfig) {
                                cacheConfig.cacheServerConfig = (IportalProxyEhcacheConfig) object;
                            }
                        } else {
                            // Ehcache without a cacheServerConfig tag falls back to a default
                            // IportalProxyEhcacheConfig, so it can still be enabled.
                            cacheConfig.cacheServerConfig = new IportalProxyEhcacheConfig();
                        }
                        break;
                    case REDIS:
                        //解析redis配置
                        if (cacheServerConfigNode != null) {
                            Object object = XMLTransformUtils.fromNode(cacheServerConfigNode, new String[]{CACHE_SERVER_CONFIG_TAG},
                                    new Class<?>[]{IportalProxyRedisConfig.class});
                            if (object instanceof IportalProxyRedisConfig) {
                                cacheConfig.cacheServerConfig = (IportalProxyRedisConfig) object;
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Example: type redis with no cacheServerConfig tag skips this block, so enable
                // keeps its earlier value.
                if (cacheConfig.cacheServerConfig != null) {
                    //ehcache，redis缓存服务器配置解析正确并且缓存配置解析正确才设置开启
                    Node enableNode = XMLTool.getChildNode(proxyCacheConfigNode, "enable");
                    cacheConfig.enable = enableNode != null ? BooleanUtils.toBoolean(enableNode.getTextContent()) : false;
                }
            }
        }
    }

}
