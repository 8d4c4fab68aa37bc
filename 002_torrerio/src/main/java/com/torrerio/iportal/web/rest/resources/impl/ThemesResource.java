/*
 * Serves and edits the portal's theme list, a JSON document kept in themes.json in the themes
 * folder, and writes individual theme files beside it. The first GET reads the list text from disk
 * and caches it in themesContent. The PUT handler replaces that cache and rewrites the file. The
 * POST handler loads the cache, writes a new theme file, merges a name and label entry into the
 * list and rewrites themes.json. Requests below a theme name are handed to the injected
 * ThemeSettingResource.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Charsets;
import com.torrerio.iportal.web.commontypes.ThemeSetting;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.TypedResourceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.util.ThreadContext;
import org.restlet.data.Status;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class ThemesResource extends IportalJaxrsResourceBase {

    /**
     * Shared by every instance to look up localized messages for the HttpExceptions thrown below.
     */
    private static TypedResourceManager<IPortalResource> resourceManager = new TypedResourceManager(IPortalResource.class);
    /**
     * Cached text of themes.json, null until the first read. After that, getThemesContent never
     * reads the disk again, and the PUT and POST handlers set it to what they write.
     */
    private String themesContent;
    /**
     * Relative folder that Tool.getApplicationPath resolves before each file access; theme files
     * are written here as name.json.
     */
    protected static final String THEMES_ROOT_PATH = "." + File.separator + "resources" + File.separator + "web-ui"
            + File.separator + "config" + File.separator + "themes" + File.separator;
    protected static final String THEMES_PATH = THEMES_ROOT_PATH + "themes.json";

    /**
     * Spring injection replaces this default instance when the bean is wired.
     */
    @Autowired
    private ThemeSettingResource themeSettingResource = new ThemeSettingResource();

    /**
     * Returns the list text without parsing it, so whatever the last successful PUT or POST stored
     * is served as is.
     */
    @GET
    @Produces("application/json")
    public String getThemesContent(@Context HttpServletRequest request) throws IOException {
        if (this.themesContent == null) {
            String filePath = Tool.getApplicationPath(THEMES_PATH);
            try (InputStream inputStream = new FileInputStream(filePath)) {
                this.themesContent = IOUtils.toString(inputStream, Charsets.UTF_8);
            }
        }
        return this.themesContent;
    }

    @PUT
    public MethodResult updateThemesContent(@Context HttpServletRequest request, String content)
            throws IOException {
        // Permission is checked before validation, so an unauthorized caller gets 401 even for
        // malformed content.
        if (!ThreadContext.getSubject().isPermitted("portal:admin:homeCustomization")) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }
        // The cache is replaced before the file is written, so later GETs on this instance see the
        // new list as soon as validation passes.
        if (isValidThemesContent(content)) {
            this.themesContent = content;
        } else {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "themesContent"));
        }
        MethodResult result = new MethodResult();
        String filePath = Tool.getApplicationPath(THEMES_PATH);
        try (FileOutputStream outputStream = new FileOutputStream(filePath)) {
            IOUtils.write(this.themesContent, outputStream, Charsets.UTF_8);
        }
        result.setSucceed(true);
        return result;
    }

    @POST
    public MethodResult addTheme(@Context HttpServletRequest request, ThemeSetting themeSetting)
            throws IOException {
        if (themeSetting == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "themeSetting"));
        }

        String name = themeSetting.name;
        String label = themeSetting.label;
        String content = themeSetting.content;
        // All three fields must contain non-whitespace text. The name becomes both the file name
        // and the list entry's name, the label its display text, and the content the file body.
        if (StringUtils.isBlank(name) || StringUtils.isBlank(label) || StringUtils.isBlank(content)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "themeSetting"));
        }
        // the theme name becomes a file name, so it must not leave the themes folder
        if (name.contains("/") || name.contains("\\") || name.contains("..")) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "themeSetting"));
        }
        // Unlike the PUT handler, input checks run before the permission check, so a malformed
        // request is rejected with 400 before authorization is considered.
        if (!ThreadContext.getSubject().isPermitted("portal:admin:homeCustomization")) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }
        if (!isValidThemeSetting(content)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "themeContent"));
        }
        // Called for its side effect: it fills themesContent from disk if nothing was read yet,
        // which mergeThemeEntry needs because it parses that field.
        getThemesContent(request);
        String filePath = Tool.getApplicationPath(THEMES_ROOT_PATH + name + ".json");
        // The theme file is written, overwriting any file of the same name, before the list is
        // merged. If the merge throws, this file stays while themes.json is left as it was.
        try (FileOutputStream outputStream = new FileOutputStream(filePath)) {
            IOUtils.write(content, outputStream, Charsets.UTF_8);
        }
        this.themesContent = mergeThemeEntry(name, label);
        MethodResult result = new MethodResult();
        // themes.json is rewritten from the merged cache, so its text becomes fastjson's
        // serialization rather than the text originally read.
        String themesFilePath = Tool.getApplicationPath(THEMES_PATH);
        try (FileOutputStream outputStream = new FileOutputStream(themesFilePath)) {
            IOUtils.write(this.themesContent, outputStream, Charsets.UTF_8);
        }
        result.setSucceed(true);
        return result;
    }

    /**
     * Parses the cached list and sets the label of the first object entry whose name equals
     * themeName, or appends a new name and label entry when none matches. It then returns the
     * re-serialized text. Example: with themes [{"name":"blue","label":"Blue"}], (blue, Azure)
     * relabels that entry, while (red, Red) appends a second one. A missing or empty themes array
     * returns the cache unchanged, so no entry is added. Any parse or access failure becomes a
     * 400.
     */
    private String mergeThemeEntry(String themeName, String label) {
        try {
            JSONObject themesJSON = JSON.parseObject(this.themesContent);
            JSONArray themels = themesJSON.getJSONArray("themes");
            if (themels == null || themels.size() < 1) {
                return this.themesContent;
            }
            boolean exist = false;
            for (Object themeElObj : themels) {
                // Non-object entries are skipped, not removed, so they survive into the output.
                if (!(themeElObj instanceof JSONObject)) {
                    continue;
                }
                JSONObject themeElJsonObject = (JSONObject) themeElObj;
                if (themeName.equals(themeElJsonObject.getString("name"))) {
                    themeElJsonObject.put("label", label);
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                JSONObject themeElJsonObject = new JSONObject();
                themeElJsonObject.put("name", themeName);
                themeElJsonObject.put("label", label);
                themels.add(themeElJsonObject);
            }
            // themels was changed in place, so putting it back under the same key only reasserts
            // the value.
            themesJSON.put("themes", themels);
            return themesJSON.toJSONString();
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "themesContent"));
        }
    }

    /**
     * Accepts only a JSON object whose themeSetting member contains all of header, resourceHeader,
     * body, components and footer; their values are not inspected. Blank text, a missing member,
     * or any exception while parsing or reading yields false.
     */
    private boolean isValidThemeSetting(String themeContent) {
        boolean result = false;
        if (StringUtils.isBlank(themeContent)) {
            return result;
        }
        try {
            JSONObject themeContentJsonObject = JSON.parseObject(themeContent);
            if (!themeContentJsonObject.containsKey("themeSetting")) {
                return result;
            }
            JSONObject themeSettingJSONObject = themeContentJsonObject.getJSONObject("themeSetting");
            result = themeSettingJSONObject.containsKey("header")
                    && themeSettingJSONObject.containsKey("resourceHeader")
                    && themeSettingJSONObject.containsKey("body")
                    && themeSettingJSONObject.containsKey("components")
                    && themeSettingJSONObject.containsKey("footer");
        } catch (Exception e) {
            return false;
        }
        return result;
    }

    /**
     * Requires a themes key, a default key and a non-empty themes array whose elements are all
     * objects holding name and label. Example:
     * {"default":"a","themes":[{"name":"a","label":"A"},"b"]} counts 1 correct element out of 2
     * and is rejected. The value of default is not checked.
     */
    private boolean isValidThemesContent(String content) {
        boolean isvaild = false;
        if (StringUtils.isBlank(content)) {
            return isvaild;
        }
        try {
            JSONObject json = JSON.parseObject(content);
            if (!json.containsKey("themes") || !json.containsKey("default")) {
                return isvaild;
            }
            JSONArray themels = json.getJSONArray("themes");
            if (themels == null || themels.size() <= 0) {
                return isvaild;
            }
            int correctNum = 0;
            for (Object item : themels) {
                if (!(item instanceof JSONObject)) {
                    continue;
                }
                JSONObject itemObject = (JSONObject) item;
                if (itemObject.containsKey("name") && itemObject.containsKey("label")) {
                    correctNum++;
                }
            }
            return correctNum == themels.size();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sub-resource locator: requests of the form /{themeName} under this resource go to the one
     * shared ThemeSettingResource instance, and the locator does no checks on the name.
     */
    @Path("/{themeName}")
    public ThemeSettingResource getThemeSettingResource() {
        return themeSettingResource;
    }

}
