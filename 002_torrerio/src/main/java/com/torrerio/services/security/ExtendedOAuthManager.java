/*
 * Builds a registry of OAuth2 clients keyed by upper-case login type. The constructor reads
 * WEB-INF/extendedOAuth.xml under the application path. It binds each element child of the first
 * extendedOAuthSettings element to a setting and instantiates the client class that setting names
 * by reflection. It then adds built-in QQ, WEIBO and WX clients for any of those types the file
 * did not supply. getOAuth2Client is the read path and the map is filled only during construction;
 * the shared instance must be published with setInstance, since constructing a manager does not do
 * so.
 */
package com.torrerio.services.security;

import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 配置第三方登录信息
 *
 */
public class ExtendedOAuthManager {

    /**
     * Keys are always upper-case: configured types are upper-cased in createContent and defaults
     * use upper-case literals, which is what lets getOAuth2Client match case-insensitively.
     */
    Map<String, ExtendedOAuthContent> contentsByLoginType = new HashMap<>();
    private static volatile ExtendedOAuthManager instance;

    public static void setInstance(ExtendedOAuthManager aInstance) {
        instance = aInstance;
    }

    /**
     * Returns null until setInstance has been called.
     */
    public static ExtendedOAuthManager getInstance() {
        return instance;
    }

    private static ResourceManager resourceManager = new ResourceManager(SecurityManageResource.class);
    private static LocLogger logger = LogUtil.getLocLogger(ExtendedOAuthManager.class, resourceManager);

    public ExtendedOAuthManager() {
        init();
    }

    /**
     * Upper-cases the argument before lookup, so "weibo" and "Weibo" both find the WEIBO entry; a
     * blank or unknown type yields null.
     */
    public OAuth2Client getOAuth2Client(String loginType) {
        if (StringUtils.isNotBlank(loginType)) {
            String key = loginType.toUpperCase();
            if (contentsByLoginType.containsKey(key)) {
                return contentsByLoginType.get(key).oAuth2Client;
            }
        }
        return null;
    }

    private void init() {
        // Settings load before defaults so that a configured QQ, WEIBO or WX entry replaces the
        // built-in client rather than being replaced by it.
        loadSettings(loadSettingsDocument());
        addDefaultClients();
    }

    private void addDefaultClients() {
        if (!contentsByLoginType.containsKey("QQ")) {
            ExtendedOAuthContent content = new ExtendedOAuthContent();
            content.loginType = "QQ";
            content.oAuth2Client = new QQOAuth2Client();
            contentsByLoginType.put(content.loginType, content);
        }
        if (!contentsByLoginType.containsKey("WEIBO")) {
            ExtendedOAuthContent content = new ExtendedOAuthContent();
            content.loginType = "WEIBO";
            content.oAuth2Client = new WeiboOAuth2Client();
            contentsByLoginType.put(content.loginType, content);
        }
        if (!contentsByLoginType.containsKey("WX")) {
            ExtendedOAuthContent content = new ExtendedOAuthContent();
            content.loginType = "WX";
            content.oAuth2Client = new WXOAuth2Client();
            contentsByLoginType.put(content.loginType, content);
        }
    }

    private static Document loadSettingsDocument() {
        return XMLTool.parse(new File(Tool.getApplicationPath("./WEB-INF/extendedOAuth.xml")));
    }

    /**
     * A null document leaves the map empty. Text and comment nodes between settings are skipped, a
     * setting whose content cannot be built is dropped, and a later setting with the same login
     * type overwrites an earlier one.
     */
    private void loadSettings(Document settings) {
        if (null != settings) {
            NodeList nodes = settings.getElementsByTagName("extendedOAuthSettings");
            if (null != nodes && nodes.getLength() != 0) {
                NodeList extendedSettingNodes = nodes.item(0).getChildNodes();
                for (int i = 0; i < extendedSettingNodes.getLength(); i++) {
                    Node node = extendedSettingNodes.item(i);
                    if (null != node && node.getNodeType() == Node.ELEMENT_NODE) {
                        ExtendedOAuthSetting extendedOAuthSetting = parseSetting(node);
                        if (null != extendedOAuthSetting) {
                            ExtendedOAuthContent content = createContent(extendedOAuthSetting);
                            if (null != content) {
                                contentsByLoginType.put(content.loginType, content);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null, which drops the entry, when the login type is blank or when the named class
     * cannot be found, instantiated or accessed; those three failures are logged only at debug
     * level.
     */
    private static ExtendedOAuthContent createContent(ExtendedOAuthSetting extendedOAuthSetting) {
        ExtendedOAuthContent result = new ExtendedOAuthContent();

        if (StringUtils.isBlank(extendedOAuthSetting.loginType)) {
            return null;
        }
        result.loginType = extendedOAuthSetting.loginType.toUpperCase();

        try {
            result.oAuth2Client = instantiate(extendedOAuthSetting.oAuth2ClientClass);
            return result;
        } catch (ClassNotFoundException e) {
            logger.debug(e.getMessage(), e);
        } catch (InstantiationException e) {
            logger.debug(e.getMessage(), e);
        } catch (IllegalAccessException e) {
            logger.debug(e.getMessage(), e);
        }

        return null;
    }

    /**
     * The class must have an accessible no-argument constructor; the result is cast unchecked to
     * whatever type the caller expects.
     */
    private static <T> T instantiate(String className) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        return (T) Class.forName(className).newInstance();
    }

    /**
     * Binds the element to an ExtendedOAuthSetting, with the tag name extendedOAuthSetting mapped
     * to that class.
     */
    private ExtendedOAuthSetting parseSetting(Node node) {
        return (ExtendedOAuthSetting) XMLTransformUtils.fromNode(node, new String[]{"extendedOAuthSetting"}, new Class[]{ExtendedOAuthSetting.class});
    }
}
