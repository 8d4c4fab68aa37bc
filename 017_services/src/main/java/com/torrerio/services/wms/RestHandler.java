/*
 * Routes servlet requests into a Restlet adapter built from the WMS resource file and a list of
 * map names. One RestContext is shared between this handler and the adapter.
 */
package com.torrerio.services.wms;

import com.torrerio.services.rest.RestContext;
import com.torrerio.services.utils.Utils;

import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.restlet.ext.servlet.ServletAdapter;

class RestHandler {

    public static final String MAPNAMES_KEY = "mapNames";

    public static final String WMSRESOURCEFILENAME = "resource/rest/wmsResources.xml";

    /**
     * Created during field initialization, before the constructor body runs, so it is non-null
     * when passed to the adapter.
     */
    private RestContext restContext = new RestContext();

    private ServletAdapter servletAdapter;

    /**
     * 构造函数。
     *
     * @param servletContext servletContext
     * @param url 根 URL
     */
    public RestHandler(ServletContext servletContext, String url, List<String> mapNames) {
        servletAdapter = Utils.createServletAdapter(servletContext, url, mapNames,
                WMSRESOURCEFILENAME, MAPNAMES_KEY, this.restContext);
    }

    public void service(HttpServletRequest request, HttpServletResponse response) {
        servletAdapter.service(request, response);
    }

    /**
     * 设置地图(或服务)名称。
     *
     * @param names 地图(或服务)名称列表。
     */
    public void setMapNames(List<String> names) {
        // Writes into the same RestContext instance that was given to the adapter at construction.
        restContext.put(MAPNAMES_KEY, names);
    }

    public RestContext getRestContext() {
        return this.restContext;
    }

}
