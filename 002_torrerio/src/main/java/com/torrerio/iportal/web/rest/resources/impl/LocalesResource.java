/*
 * Returns the locales configuration content and routes /{locale} subpaths to a LocaleResource. The
 * content is read on the first GET and cached in this instance, so later requests are not reread.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.utils.LocaleUtil;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class LocalesResource extends IportalJaxrsResourceBase {

    /**
     * The initializer supplies an instance that Spring injection then replaces.
     */
    @Autowired
    private LocaleResource localeResource = new LocaleResource();

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public String getLocales(@Context HttpServletRequest request) {
        // A null check is the only guard, so the content is loaded on the first call and reused
        // after that.
        if (localesConfig == null) {
            localesConfig = LocaleUtil.getLocalesConfigContent();
        }
        return localesConfig;
    }

    @javax.ws.rs.Path("/{locale}")
    public LocaleResource getLocaleResource() {
        return localeResource;
    }

    private String localesConfig;
}
