/*
 * Dispatches HTTP requests to HttpService handlers held in a concurrent map keyed by path. Adding
 * a path that already exists replaces its earlier service. Removing a path also calls destroy on
 * the removed object as a Servlet, through MethodInvokingHelper.ignoreException.
 */
package com.torrerio.server.worker;

import com.google.common.collect.Maps;
import com.torrerio.server.api.HttpService;
import com.torrerio.server.api.ServiceDistributor;
import com.torrerio.server.common.AbstractServiceDistributor;
import com.torrerio.services.util.ClassUtils;
import com.torrerio.services.util.MethodInvokingHelper;

import java.util.concurrent.ConcurrentMap;

import javax.servlet.Servlet;

/**
 * 接收对应http path 请求，分发至对应service处理， 例如：“/services/LOcalTile/d245ef7e-7e05-475a-ace7-4adb009f35ac
 * /services/RESTObject 对tile 与 rest object 请求它
 * 
 */
public class ToCertainServiceDistributor extends AbstractServiceDistributor implements HttpService, ServiceDistributor {

    private ConcurrentMap<String, HttpService> services = Maps.newConcurrentMap();

    @Override
    public void add(String path, HttpService service) {
        // A later put for the same path silently overwrites the earlier service.
        services.put(path, service);
    }

    public void remove(String[] paths) {
        for (String path : paths) {
            remove(path);
        }
    }

    @Override
    public void remove(String path) {
        Servlet service = ClassUtils.tryCast(services.remove(path), Servlet.class);
        MethodInvokingHelper.ignoreException(service, Servlet.class).destroy();
    }

    /**
     * The service argument is ignored, so removal goes by path alone.
     */
    public void remove(String path, HttpService service) {
        remove(path);
    }

    public void setServicesPath(String path) {
        // servicesPath is a field inherited from AbstractServiceDistributor.
        servicesPath = path;
    }

    @Override
    protected HttpService getHttpService(String requestService) {
        // Looks up the exact key and returns null when no service is registered under that name.
        return services.get(requestService);
    }
}
