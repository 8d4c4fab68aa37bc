/*
 * Forwards a request to another cluster node through a non-blocking HTTP client. It switches the
 * servlet request into async mode, and an AsyncRequestCallBack later completes the response.
 * Requests that don't support async are handed to a SyncClusterRequestSender instead.
 * generateAsyncRequest copies the method, URL and incoming headers from the Restlet request, then
 * adds a referer header and three cluster cookies taken from clusterAtts. For POST and PUT, the
 * body is streamed from the Restlet entity. dispose() closes the client given to the constructor.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.server.master.AsyncRequestCallBack;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.servlet.AsyncContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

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
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;
import org.restlet.Request;
import org.slf4j.cal10n.LocLogger;

public class AsyncClusterRequestSender implements ClusterRequestSender, Disposable {
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.host.webapp.WebAppHost");
    private static LocLogger logger = LogUtil.getLocLogger(AsyncClusterRequestSender.class, resourceManager);
    private SyncClusterRequestSender syncRequestSender = new SyncClusterRequestSender();
    /**
     * Supplied by the caller and closed by dispose().
     */
    CloseableHttpAsyncClient asyncClient;

    public AsyncClusterRequestSender(CloseableHttpAsyncClient client) {
        this.asyncClient = client;
    }

    @Override
    public void sendRequest(ClusterRequestSenderParam param, Map<String, Object> clusterAtts) throws IOException {
        HttpServletRequest request = param.request;
        if (!request.isAsyncSupported()) {
            sendRequestWithSyncClusterRequestSender(param, clusterAtts);
            return;
        }
        HttpServletResponse response = param.response;
        AsyncContext asyncContext;
        // An async context that is already running is reused rather than started a second time.
        if (request.isAsyncStarted()){
            asyncContext = request.getAsyncContext();
        }else{
            asyncContext = request.startAsync();
        }
        AsyncRequestCallBack callBack = new AsyncRequestCallBack(asyncContext, request, response);
        // The cast makes the sum long. For example, a connect timeout of 5000 plus a socket
        // timeout of 30000 gives a callback timeout of 35000.
        callBack.setTimeout((long) param.connectTimeout + param.socketTimeout);
        HttpUriRequest asyncRequest = generateAsyncRequest(param,clusterAtts);

        if(asyncRequest instanceof  HttpEntityEnclosingRequest){
            // Of the request types built here, only POST and PUT take a body. If wrapping the
            // stream fails, the stream is closed and the error is rethrown; otherwise the client
            // consumes the stream.
            InputStream in = param.restletRequest.getEntity().getStream();
            try {
                InputStreamEntity value = new InputStreamEntity(in);
                ((HttpEntityEnclosingRequest)asyncRequest).setEntity(value);
            }catch (RuntimeException e) {
                IOUtils.closeQuietly(in);
                throw e;
            }
        }
        // Returns without waiting for the reply; the callback writes the response through the
        // async context.
        asyncClient.execute(asyncRequest, callBack);
    }

    public void sendRequestWithSyncClusterRequestSender(ClusterRequestSenderParam param, Map<String, Object> clusterAtts) throws IOException {
        syncRequestSender.sendRequest(param,clusterAtts);
    }

    public HttpUriRequest generateAsyncRequest(ClusterRequestSenderParam param, Map<String, Object> clusterAtts){
        HttpRequestBase httpRUb = createHttpRequestBase(param.restletRequest);
        httpRUb.addHeader("referer", "http://iserver_cluster");
        // Incoming headers come from the Restlet "http headers" attribute and are cast unchecked
        // to String values.
        Map<String, String> requestHeaderMap = (Map<String, String>) param.restletRequest.getAttributes().get("http headers");
        if (requestHeaderMap != null) {
            for (Map.Entry<String, String> headerEntry : requestHeaderMap.entrySet()) {
                String httpKey = headerEntry.getKey();
                String httpValue = headerEntry.getValue();
                // 转发后长度可能发生改变，所以过滤掉此字段
                if (!"Content-Length".equalsIgnoreCase(httpKey) && !"Transfer-Encoding".equalsIgnoreCase(httpKey)) {
                    logger.debug("HeadName:"+httpKey);
                    logger.debug("HeadValue:"+httpValue);
                    httpRUb.addHeader(httpKey, httpValue);
                }
            }
        }

        if (httpRUb.getHeaders("Content-Type") == null){
            httpRUb.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        }
        // If no Content-Type header was copied, a form-encoded UTF-8 type is added.
        if (httpRUb.getHeaders("Content-Type").length == 0){
            httpRUb.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        }

        // Each cookie goes out as a separate Cookie header holding one name=value pair, with
        // values read from clusterAtts under the same keys.
        httpRUb.addHeader("Cookie", "_clusterhost=" + ClusterRequestDispatcher.asString(clusterAtts.get("_clusterhost")));
        httpRUb.addHeader("Cookie", "_clustercontext=" + ClusterRequestDispatcher.asString(clusterAtts.get("_clustercontext")));
        httpRUb.addHeader("Cookie", "_clusterservletpath=" + ClusterRequestDispatcher.asString(clusterAtts.get("_clusterservletpath")));
        return httpRUb;
    }

    public HttpRequestBase createHttpRequestBase(Request request) {
        // Methods are matched without regard to case. Any name other than GET, POST, PUT or DELETE
        // (for example PATCH) becomes HEAD, and an empty name returns null.
        String method = request.getMethod().getName();
        if (StringUtils.isEmpty(method))
            return null;
        String url = ClusterRequestDispatcher.asString(request.getResourceRef().toString());
        url = Tool.encodeURLWithUTF8(url);
        if (StringUtils.equalsIgnoreCase("GET", method))
            return new HttpGet(url);
        if (StringUtils.equalsIgnoreCase("POST", method))
            return new HttpPost(url);
        if (StringUtils.equalsIgnoreCase("PUT", method))
            return new HttpPut(url);
        if (StringUtils.equalsIgnoreCase("DELETE", method))
            return new HttpDelete(url);
        else
            return new HttpHead(url);
    }

    @Override
    public void dispose() {
        // A close failure is only logged, so dispose() never throws.
        if (asyncClient != null) {
            try {
                asyncClient.close();
            } catch (IOException e) {
                logger.warn("AsyncClient close failed !", e);
            }
        }
    }
}
