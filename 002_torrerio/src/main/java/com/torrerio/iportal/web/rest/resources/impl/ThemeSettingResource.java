/*
 * Reads and writes theme configuration files, each stored as the theme name plus ".json" in the
 * themes folder resolved through Tool.getApplicationPath. The themes.json file in that folder
 * lists the allowed theme names and the default theme. loadThemeNames reads that file on every
 * request and, as a side effect, sets the defaultTheme field. GET returns the file of the
 * requested theme, or of the default theme when the name is not listed. PUT overwrites the file of
 * a listed theme for callers holding the homeCustomization permission.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Charsets;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.TypedResourceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.util.ThreadContext;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * 处理获取主题配置信息请求
 */
@JaxrsResource
public class ThemeSettingResource extends IportalJaxrsResourceBase {

    private static TypedResourceManager<IPortalResource> resourceManager = new TypedResourceManager<IPortalResource>(
            IPortalResource.class);

    private static final LocLogger logger = LogUtil.getLocLogger(IportalServicesResource.class, resourceManager);

    /**
     * A relative folder path, for example "./resources/web-ui/config/themes/" where the separator
     * is "/"; each theme file name is appended to it.
     */
    protected static final String THEMES_PATH = "." + File.separator + "resources" + File.separator + "web-ui" + File.separator + "config" + File.separator + "themes" + File.separator;

    /**
     * Only loadThemeNames writes this field, so it holds the last default read from themes.json.
     * It stays null until a themes.json with a default or a named theme has been read.
     */
    private String defaultTheme = null;

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public String getThemeSetting(@PathParam("themeName") String themeName) throws IOException {
        // The answer is an empty string, not an error, when no theme resolves or the resolved
        // theme's file does not exist.
        String themeSetting = "";
        String theme = resolveTheme(themeName);
        if (StringUtils.isNotBlank(theme)) {
            // For example, a listed "dark" reads dark.json in the themes folder, while an unlisted
            // name reads the default theme's file instead.
            String themePath = Tool.getApplicationPath(THEMES_PATH + theme + ".json");
            File themeFile = new File(themePath);
            if (themeFile.exists()) {
                try (InputStream inputStream = new FileInputStream(themePath)) {
                    themeSetting = IOUtils.toString(inputStream, Charsets.UTF_8);
                }
            }
        }

        return themeSetting;
    }

    private String resolveTheme(String themeName) {

        if (StringUtils.isBlank(themeName)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "themeName"));
        }

        // loadThemeNames() runs before defaultTheme is read in this expression, so the fallback
        // reflects the themes.json just parsed. If that file is missing, the fallback is whatever
        // an earlier call left, or null.
        return loadThemeNames().contains(themeName) ? themeName : defaultTheme;
    }

    @PUT
    public MethodResult updateThemeSetting(@PathParam("themeName") String themeName, String themeSetting) throws IOException {
        if (StringUtils.isBlank(themeName)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "themeName"));
        }

        if (StringUtils.isBlank(themeSetting)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "themeContent"));
        }

        // Only names listed in themes.json can be written, so the target file name always comes
        // from that list.
        if (!loadThemeNames().contains(themeName)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "themeName"));
        }

        // The permission check comes after the input checks, so a caller without homeCustomization
        // still gets 400 for a blank or unlisted name before any 401.
        if (!ThreadContext.getSubject().isPermitted("portal:admin:homeCustomization")) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }

        MethodResult methodResult = new MethodResult();
        String themeFilePath = Tool.getApplicationPath(THEMES_PATH + themeName + ".json");
        // FileOutputStream truncates the existing file, so the body replaces the whole theme as
        // UTF-8 text. An IOException propagates to the caller, and succeed is never set.
        try (FileOutputStream outputStream = new FileOutputStream(themeFilePath)) {
            IOUtils.write(themeSetting, outputStream, Charsets.UTF_8);
        }

        methodResult.setSucceed(true);
        return methodResult;
    }

    /**
     * Parses themes.json into the list of non-blank theme names and refreshes defaultTheme: the
     * "default" key wins, and otherwise the first non-blank name in the themes array is used. For
     * example, {"default":"","themes":[{"name":""},{"name":"dark"},{"name":"light"}]} gives [dark,
     * light] with default dark.
     */
    private List<String> loadThemeNames() {

        List<String> themes = new ArrayList<>();
        String themesPath = Tool.getApplicationPath(THEMES_PATH + "themes.json");
        File themesFile = new File(themesPath);
        // A missing themes.json gives an empty list, so every GET falls back to defaultTheme and
        // every PUT is rejected as illegal.
        if (themesFile.exists()) {
            try {
                String content = FileUtils.readFileToString(themesFile, "utf8");
                JSONObject jsonObject = JSON.parseObject(content);
                if (jsonObject != null) {
                    defaultTheme = jsonObject.getString("default");
                    JSONArray themeArray = jsonObject.getJSONArray("themes");
                    if (CollectionUtils.isNotEmpty(themeArray)) {
                        for (int i = 0; i < themeArray.size(); i++) {
                            JSONObject themeObject = themeArray.getJSONObject(i);
                            String name = themeObject.getString("name");
                            if (StringUtils.isNotBlank(name)) {
                                themes.add(name);
                                if (StringUtils.isBlank(defaultTheme)) {
                                    defaultTheme = name;
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // A read failure is logged at debug level and returns the empty list, because no
                // names are collected before the read succeeds; defaultTheme keeps its previous
                // value.
                logger.debug(themesPath + " does not exist.");
            }
        }

        return themes;
    }
}
