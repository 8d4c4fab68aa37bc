/*
 * Reads and writes the portal's common-setting JSON, kept per language by PropertiesComponent. On
 * GET, a language with nothing stored is seeded from a JSON file on disk. A stored value is merged
 * once with the file's content, and the result is tracked per language in an in-memory map. PUT
 * accepts only a single JSON object and requires the home-customization permission before it
 * replaces the stored value.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONValidator;
import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.torrerio.iportal.web.components.PropertiesComponent;
import com.torrerio.iportal.web.rest.BeanValueProvider;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.ReturnMethodResult;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.SiteConfigConversionTool;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.util.ThreadContext;
import org.restlet.data.Status;

@JaxrsResource
public class CommonSettingResource extends IportalJaxrsResourceBase {

    private static final String commonSettingPath;

    static {
        commonSettingPath = "." + File.separator + "resources" + File.separator + "web-ui" + File.separator + "config" + File.separator + "CommonSetting.json";
    }

    /**
     * Per-language flag meaning the stored setting has been merged with the file since this
     * instance was created. It is set only after a successful store, so a failed store is retried
     * on the next GET.
     */
    protected Map<String, Boolean> isCommonSettingUpdated = new HashMap<>();

    @GET
    @Produces({MediaType.APPLICATION_JSON})
    public String getConfigJSON(@Context HttpServletRequest request, @BeanValueProvider.Bean("propertiesComponent") PropertiesComponent propertiesComponent) throws IOException {
        String lan = getLanFromRequest(request);
        String commonSetting = propertiesComponent.getCommonSetting(lan);
        // The first request seeds the store without setting the flag, so the next GET for that
        // language still runs one merge.
        if (commonSetting == null) {
            commonSetting = initCommonSetting(lan, propertiesComponent);
        } else if (isCommonSettingUpdated.get(lan) == null || !isCommonSettingUpdated.get(lan)){
            String commonSettings = loadCommonSettingFile();
            String updatedCommonSetting = SiteConfigConversionTool.updateCommonSetting(commonSetting, commonSettings);
            boolean b = propertiesComponent.updateCommonSetting(lan, updatedCommonSetting);
            if (b) {
                commonSetting = updatedCommonSetting;
                isCommonSettingUpdated.put(lan, true);
            }
        }
        // Parsing and re-serializing returns normalized JSON and throws if the stored text is not
        // a JSON object.
        return JSON.parseObject(commonSetting).toJSONString();
    }

    private String loadCommonSettingFile() throws IOException {
        String commonSettings;
        String filePath = Tool.getApplicationPath(commonSettingPath);
        try (InputStream inputStream = new FileInputStream(filePath)) {
            commonSettings = IOUtils.toString(inputStream, Charsets.UTF_8);
        }
        return commonSettings;
    }

    private String initCommonSetting(String lan, PropertiesComponent propertiesComponent) throws IOException {
        String commonSettings = loadCommonSettingFile();
        // A blank file is returned but not stored, so the next request tries to seed again.
        if (StringUtils.isNotBlank(commonSettings)) {
            propertiesComponent.updateCommonSetting(lan, commonSettings);
        }
        return commonSettings;

    }


    @PUT
    @Consumes({MediaType.APPLICATION_JSON})
    @ReturnMethodResult
    public Void updateConfig(@Context HttpServletRequest request, @BeanValueProvider.Bean("propertiesComponent") PropertiesComponent propertiesComponent, String originConfig) throws IOException{
        // Validation runs before the permission check, so malformed input gets 400 even from a
        // caller without the right permission.
        validateCommonSetting(originConfig);
        // 鉴权首页定制的权限
        if (!ThreadContext.getSubject().isPermitted("portal:admin:homeCustomization")) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resource.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }
        boolean updated = propertiesComponent.updateCommonSetting(getLanFromRequest(request), originConfig);
        // A failed store becomes an IllegalStateException rather than a silent success.
        Preconditions.checkState(updated);
        return null;
    }

    private static void validateCommonSetting(String jsonString) {
        // Only a single top-level JSON object passes validation.
        JSONValidator validator = StringUtils.isBlank(jsonString) ? null : JSONValidator.from(jsonString).setSupportMultiValue(false);
        // Blank input leaves the validator null and fails. Arrays and scalars parse but fail the
        // type test: "[1]" is rejected and "{}" accepted.
        boolean valid = validator != null && validator.validate() && validator.getType() == JSONValidator.Type.Object;
        if (!valid) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "Value of common setting is not valid json string.");
        }
    }

}
