/*
 * Serves and replaces JSON layout settings for three portal pages, looked up case-insensitively by
 * path name. A GET prefers the config held by PropertiesComponent and, when it has none, reads the
 * page's JSON file and stores it there, so later reads and edits go through the component. A PUT,
 * allowed only with the home-customization permission, overwrites the stored config.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.torrerio.iportal.web.components.PropertiesComponent;
import com.torrerio.iportal.web.rest.BeanValueProvider;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.ReturnMethodResult;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.TypedResourceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.util.ThreadContext;
import org.restlet.data.Status;

@JaxrsResource
public class WebPageConfigResource extends IportalJaxrsResourceBase {
    /**
     * Supplies the localized messages for the 404 and 401 responses.
     */
    private static TypedResourceManager<IPortalResource> resourceManager = new TypedResourceManager<>(IPortalResource.class);
    /**
     * Relative to the application path; the HomePage file resolves to
     * ./resources/web-ui/config/HomePage.json.
     */
    private static final String configDirectory = "." + File.separator + "resources" + File.separator + "web-ui" + File.separator + "config" + File.separator;
    /**
     * Keyed by lowercase page name, filled once in the static block and only read afterwards, so
     * lowercased lookups match any casing.
     */
    private static final Map<String, PageInfo> pageInfos = new HashMap<>();

    static {
        pageInfos.put("home", new PageInfo("HomePage", "homePageConfig"));
        pageInfos.put("resourcecenter", new PageInfo("ResourceCenterPage", "resourceCenterPageConfig"));
        pageInfos.put("appcenter", new PageInfo("AppCenterPage", "appCenterPageConfig"));
    }

    /**
     * A missing fallback file surfaces as the IOException from FileInputStream, and nothing is
     * stored in that case.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public String getConfigJSON(@PathParam("pageName") String pageName,
                                @BeanValueProvider.Bean("propertiesComponent") PropertiesComponent propertiesComponent) throws IOException {
        checkPageName(pageName);
        // checkPageName has already ensured this key exists, so pageInfo is non-null.
        PageInfo pageInfo = pageInfos.get(pageName.toLowerCase());
        String config = propertiesComponent.getWebPageConfig(pageInfo.configKey);
        if (config == null) {
            config = readConfigFile(pageInfo.pageName);
            if (config != null) {
                propertiesComponent.updateWebPageConfig(pageInfo.configKey, config);
            }
        }
        return config;
    }

    private String readConfigFile(String fileName) throws IOException {
        String jsonStr = null;
        String filePath;
        filePath = Tool.getApplicationPath(configDirectory + fileName + ".json");
        try (InputStream is = new FileInputStream(filePath)) {
            jsonStr = IOUtils.toString(is, Charsets.UTF_8);
        }
        return jsonStr;
    }

    /**
     * Callers must run this before pageInfos.get; blank or unknown names get 404.
     */
    private static void checkPageName(String pageName) {
        if (StringUtils.isBlank(pageName) || !pageInfos.containsKey(pageName.toLowerCase())) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
    }

    @PUT
    @ReturnMethodResult
    public Void updateConfig(@PathParam("pageName") String pageName,
                             @BeanValueProvider.Bean("propertiesComponent") PropertiesComponent propertiesComponent,
                             String newConfig) throws IOException {
        checkPageName(pageName);
        // The page is validated before the permission, so an unknown page gives 404 even to users
        // lacking it; a known page without permission gives 401.
        if (!ThreadContext.getSubject().isPermitted("portal:admin:homeCustomization")) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }
        String key = pageInfos.get(pageName.toLowerCase()).configKey;
        // A false result from updateWebPageConfig becomes an IllegalStateException.
        Preconditions.checkState(propertiesComponent.updateWebPageConfig(key, newConfig));
        return null;
    }

    /**
     * pageName is the base name of the fallback JSON file; configKey is the key used in
     * PropertiesComponent.
     */
    static class PageInfo {
        public String pageName;
        public String configKey;

        public PageInfo(String pageName, String configKey) {
            this.pageName = pageName;
            this.configKey = configKey;
        }
    }
}
