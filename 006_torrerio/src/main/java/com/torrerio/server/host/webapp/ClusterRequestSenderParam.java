/*
 * A plain holder with public fields and no behaviour; whoever forwards the request fills it in and
 * hands it on whole.
 */
package com.torrerio.server.host.webapp;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.restlet.Request;

/**
 * 转发集群请求所需的参数：原请求、应答、指向集群成员的请求及超时设置（毫秒）
 */
public class ClusterRequestSenderParam {
    public HttpServletRequest request;
    public HttpServletResponse response;
    public Request restletRequest;
    public int connectTimeout;
    public int readTimeout;
    public int socketTimeout;
}
