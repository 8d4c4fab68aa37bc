/*
 * Bridges an asynchronous HttpClient exchange back to a suspended servlet request. The constructor
 * arms the AsyncContext timeout and registers this object as the context's listener. The
 * container's onError and onTimeout callbacks set flags. The HttpClient callbacks completed,
 * failed and cancelled then write the backend response or an error, but only while neither flag is
 * set. Each of those callbacks ends in finish, which completes the context and decrements the
 * worker request counter when one was set. A response cacher found as a request attribute is
 * handed the response after its body has been copied.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.HttpResponseCacher;
import com.torrerio.server.host.webapp.HttpServletRequestUtil;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

import javax.servlet.AsyncContext;
import javax.servlet.AsyncEvent;
import javax.servlet.AsyncListener;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.concurrent.FutureCallback;
import org.slf4j.cal10n.LocLogger;

public class AsyncRequestCallBack implements AsyncListener, FutureCallback<HttpResponse> {

    /**
     * Default async timeout in milliseconds, 40 seconds, applied in the constructor before any
     * worker-specific value.
     */
    public static final int ASYNCREQUEST_TIMEOUT = 40000;
    private AsyncContext context;
    /**
     * Written on the container's listener thread and read on the HttpClient callback thread, hence
     * volatile; once either flag is true, currentResponse returns null and nothing more is
     * written.
     */
    private volatile boolean outputError;
    private volatile boolean outputTimeout;
    private static LocLogger logger = LogUtil.getLocLogger(AsyncRequestCallBack.class, new ResourceManager(Resource.class));
    private HttpServletResponse response;
    private RequestCounterManager.WorkerRequestCounter workerRequestCounter;

    public AsyncRequestCallBack(AsyncContext context, HttpServletRequest request, HttpServletResponse response) {
        this.context = context;
        this.context.setTimeout(ASYNCREQUEST_TIMEOUT);
        // Registering with the context's own request and response is what routes onError and
        // onTimeout to this object.
        this.context.addListener(this, context.getRequest(), context.getResponse());
        
        this.response = (HttpServletResponse) context.getResponse();
    }
    
    /**
     * @param workerTimeout worker 设置的超时时间，若小于等于0，则使用默认的超时时间
     */
    public AsyncRequestCallBack(AsyncContext context, HttpServletRequest request, HttpServletResponse response, long workerTimeout) {
        this(context, request, response);
        // A positive value replaces the 40000 ms default, e.g. 15000 gives a 15 s timeout; zero or
        // a negative value keeps 40000.
        if (workerTimeout>0) {
            setTimeout(workerTimeout);
        }
        
    }

    public void setTimeout(long millis) {
        this.context.setTimeout(millis);
    }

    @Override
    public void cancelled() {
        finish(false);
    }

    @Override
    public final void completed(HttpResponse result) {
        try {
            writeResponse(result);
        } finally {
            // finish sits in finally, so completing the context and releasing the counter are
            // attempted even when writing throws.
            finish(false);
        }

    }

    @Override
    public final void failed(Exception ex) {
        try {
            writeError(ex);
        } finally {
            finish(false);
        }
    }

    private void writeResponse(HttpResponse result) {
        ServletResponse responseWrapper = currentResponse();
        // Null means the request already timed out or errored, so the backend response is dropped.
        if (null==responseWrapper){
            return;
        }
        
        try {
            responseWrapper.setLocale(result.getLocale());
            if (!(responseWrapper instanceof HttpServletResponse)){
                // InternalError serves only as a local bail-out here; it is caught at the end of
                // this method and logged.
                throw new InternalError();
            }

            ((HttpServletResponse) responseWrapper).setStatus(result.getStatusLine().getStatusCode());
            for (Header header : result.getAllHeaders()) {
                // Framing headers are skipped because the container frames the copied body itself;
                // headers already present on the servlet response are kept rather than duplicated.
                if (!"Content-Length".equalsIgnoreCase(header.getName()) && !"Transfer-Encoding".equalsIgnoreCase(header.getName()))
                    if (!((HttpServletResponse) responseWrapper).containsHeader(header.getName())) {
                        ((HttpServletResponse) responseWrapper).addHeader(header.getName(), header.getValue());
                    }
            }
            ServletOutputStream output = null;
            InputStream inputStream = null;
            try {
                output = ((HttpServletResponse) responseWrapper).getOutputStream();
                inputStream = getResponseStream(result);
                if (inputStream != null) {
                    // A backend response without an entity produces status and headers only.
                    IOUtils.copy(inputStream, output);
                    output.flush();
                }
            } catch (IOException e) {
                // Copy failures are only logged; the request is still completed by finish.
                logger.debug(e.getMessage(), e);
            } finally {
                try {
                    closeStream(output);
                } catch (SocketException e) {
                    logger.debug(e.getMessage(), e);
                } catch (IOException e) {
                    logger.debug(e.getMessage(), e);
                }finally{
                    // The backend stream is closed in the inner finally, so it is released even if
                    // closing the servlet output throws.
                    IOUtils.closeQuietly(inputStream);
                }
            }
            try {
                // Caching runs only after the body has been written and the output closed.
                HttpResponseCacher cacher = getResponseCacher();

                if (cacher != null) {
                    cacher.cache((HttpServletResponse) responseWrapper);
                }

            } catch (Exception e) {
                // cached error should not cause response error
                logger.debug(e.getMessage(), e);
            }
        } catch (InternalError e){
            logger.debug(e.getMessage(), e);
        } catch (IllegalStateException e){
            // Raised by the Servlet API when the response is in the wrong state, for example
            // getOutputStream after getWriter was used; logged instead of propagated.
            logger.debug(e.getMessage(), e);
        }

    }
    
    // 静默关闭输出流
    private void closeStream(OutputStream closeable) throws SocketException,IOException{
        IOUtils.closeQuietly(closeable);
    }

    private InputStream getResponseStream(HttpResponse result) throws IllegalStateException, IOException {
        InputStream inputStream = null;
        if (result != null && result.getEntity() != null) {
            inputStream = result.getEntity().getContent();
        }
        return inputStream;
    }

    private void writeError(Exception ex) {
        try {
            ServletResponse response = currentResponse();
            if (null == response){
                return;
            }
            
            if (response instanceof HttpServletResponse){
                ((HttpServletResponse) response).setStatus(500);
            }
            // The exception message becomes the body, written through the context's response
            // rather than the wrapper; any failure here is only logged.
            context.getResponse().getWriter().print(ex.getMessage());
        } catch (Exception e) {
            logger.debug(e.getMessage(), e);
        }

    }

    @Override
    public void onComplete(AsyncEvent event) {
    }

    @Override
    public void onStartAsync(AsyncEvent event) {
    }

    @Override
    public void onError(AsyncEvent event) {
        outputError = true;
    }

    @Override
    public void onTimeout(AsyncEvent event) {
        outputTimeout = true;
    }

    /**
     * Returns null once the container reported a timeout or error. Otherwise it wraps the stored
     * response when a cacher exists, and the context's current response when none does, through
     * HttpServletRequestUtil.createGetEnabledResponse.
     */
    private ServletResponse currentResponse() {
        if (outputTimeout) {
            return null;
        }
        if (outputError) {
            return null;
        }
        ServletResponse servletResponse =  null;
        if(hasCacher()){
            servletResponse = HttpServletRequestUtil.createGetEnabledResponse(response);
        }else{
            servletResponse = HttpServletRequestUtil.createGetEnabledResponse((HttpServletResponse) context.getResponse());
        }
        
        return servletResponse;
    }

    private void finish(boolean success) {
        try {
            if (success)
                cacheResponse();
            context.complete();
        } catch (Exception e) {
            logger.debug(e.getMessage(), e);
        }
        // Kept in its own try so a failing complete still lets the counter drop; the counter is
        // optional and skipped when never set.
        try{
            if(workerRequestCounter!=null){
                workerRequestCounter.decrease();
            }
        }catch(Exception e){
            logger.debug(e.getMessage(), e);
        }
        
    }

    private void cacheResponse() {
        try {
           HttpResponseCacher cacher = getResponseCacher();

            if (cacher != null) {
                cacher.cache((HttpServletResponse) currentResponse());
            }

        } catch (Exception e) {
            // cached error should not cause response error
            logger.debug(e.getMessage(), e);
        }

    }

    /**
     * Any exception while looking up the cacher is treated as no cacher.
     */
    private boolean hasCacher() {
        try {
            return getResponseCacher() != null;
        } catch (Exception e) {
            logger.debug(e.getMessage(), e);
        }
        return false;
    }

    /**
     * The cacher is whatever the request carries under the HTTPRESPONSECACHER attribute; null when
     * the context, its request or the attribute is missing. A value of another type fails the
     * cast, and every caller here catches that.
     */
    private HttpResponseCacher getResponseCacher() {
        HttpResponseCacher cacher = null;

        if (context == null) {
            return cacher;
        }
        ServletRequest r = context.getRequest();

        if (r == null) {
            return cacher;
        }
        cacher = (HttpResponseCacher) r.getAttribute("HTTPRESPONSECACHER");
        return cacher;
    }

    /**
     * Optional; each finish call decrements it once.
     */
    public void setWorkerRequestCounter(RequestCounterManager.WorkerRequestCounter workerRequestCounter) {
        this.workerRequestCounter = workerRequestCounter;
    }
    
    /**
     * Let subclasses see whether the container reported an error or a timeout.
     */
    protected boolean getOutputError() {
        return this.outputError;
    }
    
    protected boolean getOutputTimeout() {
        return this.outputTimeout;
    }
}
