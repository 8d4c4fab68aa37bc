/*
 * Reads and updates localized page messages for the locale taken from the request path. Both
 * methods validate the locale first: it must be non-blank and, once lower-cased, appear in
 * LocaleUtil's supported languages. Reads pass the lower-cased locale and the optional pageId to a
 * LocalesComponent supplied per call. Updates also require the current Shiro subject to hold the
 * homeCustomization permission, plus a message whose pageId and text are non-blank.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.google.common.base.Preconditions;
import com.torrerio.iportal.web.commontypes.LocaleMessage;
import com.torrerio.iportal.web.components.LocalesComponent;
import com.torrerio.iportal.web.rest.BeanValueProvider;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.ReturnMethodResult;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.LocaleUtil;
import com.torrerio.services.rest.HttpException;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.util.ThreadContext;
import org.restlet.data.Status;

@JaxrsResource
public class LocaleResource extends IportalJaxrsResourceBase {

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public List<LocaleMessage> getLocaleMessages(
            @PathParam("locale") String locale,
            @QueryParam("pageId") String pageId,
            @BeanValueProvider.Bean("localesComponent") LocalesComponent localesComponent) {
        checkLocale(locale);

        // The locale is lower-cased after validation, so "EN" and "en" reach the component as the
        // same key.
        return localesComponent.getLocaleMessages(locale.toLowerCase(), pageId);
    }

    /**
     * A blank locale and an unsupported one both give 400. The unsupported case echoes the locale
     * as sent, before lower-casing.
     */
    private static void checkLocale(String locale) {
        if (StringUtils.isBlank(locale)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resource.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "locale"));
        }
        if (!LocaleUtil.getSupportedLanguages().contains(locale.toLowerCase())) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resource.getMessage(IPortalResource.UNSUPPORTED_LANGUAGE, locale));
        }
    }

    @PUT
    @ReturnMethodResult
    public Void updateLocaleMessage(@PathParam("locale") String locale,
                                    @BeanValueProvider.Bean("localesComponent") LocalesComponent localesComponent,
                                    LocaleMessage localeMessage) {
        checkLocale(locale);
        // The permission check comes after locale validation, so a bad locale is reported as 400
        // before any authorization failure.
        if (!ThreadContext.getSubject().isPermitted("portal:admin:homeCustomization")) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    resource.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }
        // The null check on localeMessage comes first, so the field reads after it cannot throw.
        if (localeMessage == null
                || StringUtils.isBlank(localeMessage.pageId)
                || StringUtils.isBlank(localeMessage.message)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resource.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "localeMessage"));
        }
        // The component gets the full supported-language list. A false result becomes an
        // IllegalStateException through checkState instead of an HTTP error.
        Preconditions.checkState(localesComponent.updateLocaleMessage(localeMessage, LocaleUtil.getSupportedLanguages()));
        return null;
    }

}
