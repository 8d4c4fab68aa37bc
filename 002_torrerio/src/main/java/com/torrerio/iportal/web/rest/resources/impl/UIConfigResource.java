/*
 * Root of the UI configuration API: it does no work itself and only routes sub-paths to four
 * injected resources, returning the same instance of each on every request.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.rest.JaxrsResource;

import javax.ws.rs.Path;

import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class UIConfigResource {

    /**
     * The default instances are used only if Spring does not inject these fields.
     */
    @Autowired
    private WebPageConfigResource webPageConfigResource = new WebPageConfigResource();
    @Autowired
    private ThemesResource themesResource = new ThemesResource();
    @Autowired
    private CommonSettingResource commonSettingResource = new CommonSettingResource();
    @Autowired
    private LocalesResource localesResource = new LocalesResource();

    /**
     * Locators carry no HTTP method annotation, so JAX-RS hands the rest of the request to the
     * returned object.
     */
    @Path("/pages/{pageName}")
    public WebPageConfigResource getWebPageConfigResource() {
        return webPageConfigResource;
    }

    @Path(value = "/themes")
    public ThemesResource getThemeSettingResource() {
        return themesResource;
    }

    @Path(value = "/commonsetting")
    public CommonSettingResource getCommonSettingResource(){
        return this.commonSettingResource;
    }

    @Path("/locales")
    public LocalesResource getLocalesResource() {
        return localesResource;
    }
}
