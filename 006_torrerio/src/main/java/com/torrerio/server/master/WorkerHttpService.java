package com.torrerio.server.master;

import com.torrerio.server.api.AsyncRequestGenerator;
import com.torrerio.server.api.HttpService;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.servlet.AsyncContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;

/**
 * A service of one worker as the master serves it: each request goes on over HTTP to the same URI
 * on the worker's host and port, with its headers and body (AsyncRequestGenerator), and the
 * worker's answer is written back. With servlet async support the request is suspended until the
 * answer comes (AsyncRequestCallBack); without it the calling thread waits for it.
 */
public class WorkerHttpService implements HttpService {
    private final String host;
    private final int port;
    private final AsyncRequestGenerator requestGenerator;
    private final CloseableHttpAsyncClient httpClient;
    private final RequestCounterManager.WorkerRequestCounter requestCounter;
    /**
     * Milliseconds; 0 or less keeps AsyncRequestCallBack's default.
     */
    private final long timeout;

    public WorkerHttpService(String host, int port, AsyncRequestGenerator requestGenerator, CloseableHttpAsyncClient httpClient,
            RequestCounterManager.WorkerRequestCounter requestCounter, long timeout) {
        this.host = host;
        this.port = port;
        this.requestGenerator = requestGenerator;
        this.httpClient = httpClient;
        this.requestCounter = requestCounter;
        this.timeout = timeout;
    }

    @Override
    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        HttpUriRequest toWorker = requestGenerator.generate(host, port, request);
        requestCounter.increase();
        if (request.isAsyncSupported()) {
            AsyncContext context = request.isAsyncStarted() ? request.getAsyncContext() : request.startAsync();
            AsyncRequestCallBack callBack = new AsyncRequestCallBack(context, request, response, timeout);
            callBack.setWorkerRequestCounter(requestCounter);
            httpClient.execute(toWorker, callBack);
            return;
        }
        try {
            long wait = timeout > 0 ? timeout : AsyncRequestCallBack.ASYNCREQUEST_TIMEOUT;
            writeResponse(httpClient.execute(toWorker, null).get(wait, TimeUnit.MILLISECONDS), response);
        } catch (ExecutionException | TimeoutException e) {
            throw new ServletException(e.getMessage(), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ServletException(e.getMessage(), e);
        } finally {
            requestCounter.decrease();
        }
    }

    private static void writeResponse(HttpResponse answer, HttpServletResponse response) throws IOException {
        response.setStatus(answer.getStatusLine().getStatusCode());
        for (Header header : answer.getAllHeaders()) {
            // The body is copied below, so its length and transfer encoding are the container's.
            if (!"Content-Length".equalsIgnoreCase(header.getName()) && !"Transfer-Encoding".equalsIgnoreCase(header.getName())) {
                response.addHeader(header.getName(), header.getValue());
            }
        }
        if (answer.getEntity() != null) {
            try (InputStream in = answer.getEntity().getContent()) {
                IOUtils.copy(in, response.getOutputStream());
            }
        }
    }
}
