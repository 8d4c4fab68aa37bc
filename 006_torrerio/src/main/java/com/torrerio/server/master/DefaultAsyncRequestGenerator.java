/*
 * Builds an Apache HttpClient request that forwards an incoming servlet request to another host
 * and port. createAsyncRequest picks the method and the target URL through
 * ToOtherPortUrlDispatcher, rewriting GET URLs of 2000 characters or more. generate then copies
 * the incoming headers, sets Host and ActualScheme, and attaches a body to POST and PUT requests.
 * For a source GET that body is synthesized from the query parameters; otherwise the servlet input
 * stream is passed through.
 */
package com.torrerio.server.master;

import com.alibaba.fastjson.JSONObject;
import com.google.common.annotations.VisibleForTesting;
import com.torrerio.server.api.AsyncRequestGenerator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.InputStreamEntity;

public class DefaultAsyncRequestGenerator implements AsyncRequestGenerator{
    private static final long serialVersionUID = 2609494315669379064L;
    private static final String HOST_PROPERTY_NAME = "Host";
    private static final String PROXY_HOST_PROPERTY_NAME = "ProxyHost";
    private static final String MOCKGETQUERYSTRINGKEY = "_method";
    private static final String CALLBACKKEY = "callback";
    private static final String GETSTR = "GET";
    private static final String REQUESTENTITYSTR = "requestEntity";

    private static final String EQUALSTR = "=";
    private static final String ANDSTR = "&";

    @Override
    public HttpUriRequest generate(String destHost, Integer destPort, HttpServletRequest request) throws IOException {
        // A null request yields null instead of an exception.
        if (request == null){ return null; }
        
        return generate(createAsyncRequest(destHost, destPort, request), request);
    }
    
    public HttpUriRequest generate(HttpRequestBase desAsyncRequest, HttpServletRequest request) throws IOException {
        // Null arrives here when the source request has no method, and it is passed on to the
        // caller.
        if (desAsyncRequest == null) {
            return null;
        }

        Enumeration headerNames = request.getHeaderNames();
        if (headerNames != null) {
            while (headerNames.hasMoreElements()) {
                String headerName = (String) headerNames.nextElement();
                // 除 Host、Accept-Encoding、Content-Length、Transfer-Encoding 外，其余请求头原样转发
                if (!HOST_PROPERTY_NAME.equalsIgnoreCase(headerName) 
                        &&!"Accept-Encoding".equalsIgnoreCase(headerName) 
                        && !"Content-Length".equalsIgnoreCase(headerName)
                        && !"Transfer-Encoding".equalsIgnoreCase(headerName)){
                        desAsyncRequest.addHeader(headerName, request.getHeader(headerName));
                }
            }
            
        }
        // Host is added once from getHost, which prefers the ProxyHost header; ActualScheme
        // carries the incoming scheme, e.g. https, to the backend.
        desAsyncRequest.addHeader(HOST_PROPERTY_NAME, getHost(request));
        desAsyncRequest.addHeader("ActualScheme", request.getScheme());

        // The body is attached last; for POST and PUT it may consume the servlet input stream.
        handleEntity(desAsyncRequest, request);
        return desAsyncRequest;
    }

    private void handleEntity(HttpUriRequest asyncRequest, HttpServletRequest sourceRequest) throws IOException {
        // Of the requests createAsyncRequest builds, only HttpPost and HttpPut enclose an entity;
        // GET, DELETE and HEAD go out without a body.
        if (asyncRequest instanceof HttpEntityEnclosingRequest) {
            // 原请求为GET时，用请求参数构造请求体
            InputStream placeHolderResult;
            if(StringUtils.equalsIgnoreCase(GETSTR, sourceRequest.getMethod())){
                String mockGetEntity = getMockGetEntity(sourceRequest);
                // A source GET gets here when handleGetRequest turned a long URL into POST or PUT,
                // so the body is built from its parameters; getBytes uses the platform default
                // charset.
                placeHolderResult = new ByteArrayInputStream(mockGetEntity.getBytes());
            }else{
                placeHolderResult = sourceRequest.getInputStream();
            }
            
            try{
                // InputStreamEntity is built without a length, so the body size is left unknown to
                // HttpClient.
                InputStreamEntity inputStreamEntity = new InputStreamEntity(placeHolderResult);
                ((HttpEntityEnclosingRequest)asyncRequest).setEntity(inputStreamEntity);
            }catch(RuntimeException e){
                // On failure the stream is closed here, since no entity took ownership of it.
                IOUtils.closeQuietly(placeHolderResult);
                throw e;
            }
        
        }
    }

    /**
     * 为以GET方式提交数据的请求构造请求体：有requestEntity参数时直接使用，否则将其余参数组装为JSON
     */
    private String getMockGetEntity(HttpServletRequest request) {
        String requestEntityPara = request.getParameter(REQUESTENTITYSTR);
        if(StringUtils.isNoneBlank(requestEntityPara)){
            return requestEntityPara;
        }
        
        // Example: a=1&b=2&_method=GET&callback=cb gives a JSON object with a set to 1 and b set
        // to 2. Only the first value of a repeated parameter is kept, and key order follows
        // JSONObject.
        JSONObject jsonObject = new JSONObject();
        Enumeration paraNames = request.getParameterNames();
        while(paraNames.hasMoreElements()){
            String paraName = (String)paraNames.nextElement();
            if(StringUtils.isBlank(paraName) ||StringUtils.equalsIgnoreCase(MOCKGETQUERYSTRINGKEY,paraName)||StringUtils.equalsIgnoreCase(CALLBACKKEY,paraName)){
                continue;
            }

            jsonObject.put(paraName, request.getParameter(paraName));
        }
        return jsonObject.toJSONString();
    }

    private HttpRequestBase createAsyncRequest(String destHost, Integer destPort, HttpServletRequest request) {
        String method = request.getMethod();
        if (StringUtils.isEmpty(method)) {
            return null;
        }
        
        if(StringUtils.equalsIgnoreCase(GETSTR, method)){
            return handleGetRequest(destHost, destPort, request);
        }

        return createAsyncRequest(method, ToOtherPortUrlDispatcher.dispatch(destHost, destPort, request));
    }

    /**
     * GET请求的url长度不小于2000时改用其他请求转发：
     * _method为空或为GET时，转为带_method（及callback）参数的POST请求；
     * 否则按_method指定的方法转发，参数放入url中
     */
    private HttpRequestBase handleGetRequest(String destHost, Integer destPort,HttpServletRequest request) {
        String url = ToOtherPortUrlDispatcher.dispatch(destHost, destPort, request);
        // Example: a 1999-character URL stays a plain GET, while a 2000-character one is
        // rewritten.
        if(url.length()<2000){
            return new HttpGet(url);
        }
        
        String method = request.getParameter(MOCKGETQUERYSTRINGKEY);
        StringBuilder urlBuilder = new StringBuilder();
        if(StringUtils.isBlank(method)){
            // A missing or blank _method counts as GET.
            method = GETSTR;
        }
        if(StringUtils.equalsIgnoreCase(method, GETSTR)){
            // The new query carries only _method=GET and an optional callback, e.g.
            // _method=GET&callback=cb; all other parameters travel in the body built by
            // handleEntity.
            urlBuilder.append(MOCKGETQUERYSTRINGKEY).append(EQUALSTR).append(method);
            String callback = request.getParameter(CALLBACKKEY);
            if(StringUtils.isNoneBlank(callback)){
                urlBuilder.append(ANDSTR).append(CALLBACKKEY).append(EQUALSTR).append(callback);
            }
            
            String postUrl = ToOtherPortUrlDispatcher.dispatch(destHost, destPort, request, urlBuilder.toString(),true);
            return new HttpPost(postUrl);
        }

    
        // Any other _method keeps every parameter except requestEntity in the query, including
        // _method itself. Values are URL-encoded before being appended. Parameter
        // order follows the container's enumeration.
        Enumeration paraNames = request.getParameterNames();
        boolean first = true;
        while(paraNames.hasMoreElements()){
            String paraName = (String)paraNames.nextElement();
            if(StringUtils.isBlank(paraName) ||StringUtils.equalsIgnoreCase(REQUESTENTITYSTR,paraName)){
                continue;
            }
            String value = request.getParameter(paraName);
            if(!first){urlBuilder.append(ANDSTR);}
            first = false;
            
            // Names are appended as received, e.g. q with value a b becomes q=a+b.
            urlBuilder.append(paraName).append(EQUALSTR).append(URLEncoder.encode(value, StandardCharsets.UTF_8));
        }

        
        // The named method is matched case-insensitively; for POST or PUT the body is again
        // synthesized from the parameters, because the source method is GET.
        return createAsyncRequest(method, ToOtherPortUrlDispatcher.dispatch(destHost, destPort, request, urlBuilder.toString(),true));
        
    }

    private HttpRequestBase createAsyncRequest(String method, String dispatch) {
        if (StringUtils.equalsIgnoreCase(GETSTR, method)) {
            return new HttpGet(dispatch);
        } else if (StringUtils.equalsIgnoreCase("POST", method)) {
            return new HttpPost(dispatch);
        } else if (StringUtils.equalsIgnoreCase("PUT", method)) {
            return new HttpPut(dispatch);
        } else if (StringUtils.equalsIgnoreCase("DELETE", method)) {
            return new HttpDelete(dispatch);
        }
        // Any method other than GET, POST, PUT or DELETE, e.g. PATCH, becomes a HEAD request.
        return new HttpHead(dispatch);
    }

    @VisibleForTesting
    protected String getHost(HttpServletRequest request) {
        String proxyHost = request.getHeader(PROXY_HOST_PROPERTY_NAME);
        if (!StringUtils.isEmpty(proxyHost)) {
            if (!proxyHost.contains(":")) {
                // A ProxyHost without a port gets the scheme's default port, e.g. proxyhost over
                // https becomes proxyhost:443 and over http proxyhost:80; a value containing a
                // colon is used as is.
                int port = "https".equalsIgnoreCase(request.getScheme()) ? 443 : 80;
                return proxyHost + ":" + port;
            } else {
                return proxyHost;
            }
        }

        // Without ProxyHost, the incoming Host header is reused unchanged.
        String host = request.getHeader(HOST_PROPERTY_NAME);
        if (!StringUtils.isEmpty(host)) {
            return host;
        }

        return getRequestUrlAsHost(request);
    }

    private String getRequestUrlAsHost(HttpServletRequest request) {
        try {
            StringBuffer requestUrl = request.getRequestURL();
            if(request.getRequestURL()==null){
                return null;
            }
            URL url = new URL(requestUrl.toString());
            int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
            String host = url.getHost() + ":" + port;
            return host;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
