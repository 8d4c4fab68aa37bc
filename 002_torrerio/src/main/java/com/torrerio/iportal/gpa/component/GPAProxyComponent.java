package com.torrerio.iportal.gpa.component;

import com.torrerio.server.host.webapp.handlers.HttpResponse;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Every request method declares IOException, so network failures reach the caller as checked
 * exceptions. The HttpResponse returned is the server handler type, while getResponseHeaders reads
 * the Apache HttpResponse; they are different classes with the same simple name.
 */
public interface GPAProxyComponent {
    /**
     * Request GPA Server, with GPA URL
     */
    public HttpResponse proxyRequest(String requestUrl, String method, Properties headers, Object parameters, HttpClient client) throws IOException;

    /**
     * Request GPA Server, with GPA URL
     */
    public HttpResponse proxyRequest(String requestUrl, String method, Properties headers, Object parameters) throws IOException;

    /**
     * Sends an already built Apache request, unlike the overloads that build one from URL, method,
     * headers and parameters.
     */
    public HttpResponse proxyRequest(HttpUriRequest proxyRequest) throws IOException;

    /**
     * get all headers from http servlet request
     *
     * @param request
     * @return
     */
    public Properties getHeaders(HttpServletRequest request);


    /**
     * Get Request Body.
     *
     * @param request
     * @return
     * @throws IOException
     */
    public String getRequestEntity(HttpServletRequest request) throws IOException;


    /**
     * Get all headers from Http Response of proxy
     *
     * @param proxyResponse
     * @return
     */
    public Properties getResponseHeaders(org.apache.http.HttpResponse proxyResponse);

    /**
     * ïŋ―čķĻGPA URL?
     *
     * @param request
     * @return
     */
    public String replaceIPortalGPAUrl(HttpServletRequest request);

    /**
     * Check whether the job exists in iServer.
     *
     * @param jobId
     * @return true if the job exists, false otherwise.
     */
    public boolean selectJobExistsFromIServer(String jobId);

}
