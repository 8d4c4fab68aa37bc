/*
 * JAX-RS resource that answers with the startup HTML page: it fills an HtmlInfo with the site base
 * URL and product description, picks a locale from the Accept-Language header and names the
 * template, leaving rendering to the message body writer for HtmlInfo. Requests that do not accept
 * text/html reach the catch-all method and get 503.
 */
package com.torrerio.server.host.webapp.startup;

import com.google.common.collect.Maps;

import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class GetHtmlResource {

    private StartingComponent component;
    protected StartingComponent getComponent() {
        return component;
    }

    public GetHtmlResource(StartingComponent component) {
        this.component = component;
    }

    public Response getHtml(HttpServletRequest request, String host, StartingComponent component) {
        HtmlInfo<Map<String, String>> htmlInfo = new HtmlInfo<Map<String, String>>();
        htmlInfo.content = Maps.newHashMap();
        StringBuilder base = new StringBuilder(request.getScheme()).append("://").append(host);
        String contextPath = request.getContextPath();
        if (!"/".equals(contextPath)) {
            base.append(contextPath).append('/');
        }

        htmlInfo.content.put("base", base.toString());
        htmlInfo.content.put("productDescription", component.getProductDescription());
        htmlInfo.locale = resolveLocale(request.getHeader("accept-language"));
        htmlInfo.template = "startup/starting.html";



        return Response.ok(htmlInfo, MediaType.TEXT_HTML_TYPE).build();
    }

    private Locale resolveLocale(String language) {
        Locale locale = Locale.ENGLISH;
        if (language == null) {
            return locale;
        }

        // The whole header must equal one of these tags, ignoring case, so a usual value like
        // "zh-CN,zh;q=0.9" falls back to English.
        if (language.equalsIgnoreCase("zh-cn") ||
                language.equalsIgnoreCase("zh-Hans-CN") ||
                language.equalsIgnoreCase("zh-Hans")) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language.equalsIgnoreCase("en-us")) {
            locale = Locale.US;
        } else if (language.equalsIgnoreCase("ja") || language.equalsIgnoreCase("ja-JP")) {
            locale = Locale.JAPAN;
        }
        return locale;
    }

    @GET
    @Produces("*/*")
    public Response error() {
        // JAX-RS picks this method when the Accept header does not ask for text/html, giving 503
        // Service Unavailable.
        throw new WebApplicationException(503);
    }

    @GET
    @Produces(MediaType.TEXT_HTML)
    public Response get(@Context HttpServletRequest request,
                        @HeaderParam("Host") String host) {
        // Passes the component held by this resource, the one given to the constructor.
        return getHtml(request, host, component);
    }

}
