package com.torrerio.services.rest;

import com.torrerio.services.rest.resources.ResourceBase;

import org.restlet.Request;
import org.restlet.Response;

/**
 * 方法处理器，每个处理器处理一种HTTP method
 *
 *
 */
public abstract class AbstractMethodHandler {
    /**
     * 得到请求对应的资源对象
     *
     * @param resource ：资源，所有Resource具有的基本属性，比如MediaVary，适合放在这个参数
     * @param request  HTTP请求对象
     * @param response HTTP响应对象
     */
    public abstract void handleGet(ResourceBase resource, Request request, Response response);

    /**
     *
     * @param resource 操作的资源
     * @param request  HTTP请求
     * @param response HTTP响应对象
     */
    public abstract void handlePut(ResourceBase resource, Request request, Response response);

    /**
     *
     * @param resource 操作的资源
     * @param request  HTTP请求
     * @param response HTTP响应对象
     */
    public abstract void handlePost(ResourceBase resource, Request request, Response response);

    /**
     *
     * @param resource 操作的资源
     * @param request  HTTP请求
     * @param response HTTP响应对象
     */
    public abstract void handleDelete(ResourceBase resource, Request request, Response response);

    /**
     *
     * @param resource 操作的资源
     * @param request  HTTP请求
     * @param response HTTP响应对象
     */
    public abstract void handleHead(ResourceBase resource, Request request, Response response);

    /**
     *
     * @param resource 操作的资源
     * @param request  HTTP请求
     * @param response HTTP响应对象
     */
    public abstract void handleOptions(ResourceBase resource, Request request, Response response);

}
