/*
 * Runs one request through a service function and can save a copy of its response in the temporary
 * object repository. Other requests with the same key can wait on it or attach to it. The
 * FutureTask wraps call, which forwards into a readable response wrapper and caches at once only
 * if the request did not go async. cache saves 2xx and 3xx copies under httpCache, wakes threads
 * waiting on cacheLock and removes the key from the shared handlingRequests map.
 * addListenerIfAsyncUnfinished attaches another request to this one's async context.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.api.HttpResponseCacher;
import com.torrerio.server.api.ServiceFunction;
import com.torrerio.server.host.webapp.HttpServletRequestUtil;
import com.torrerio.services.ServerCacheSupport;
import com.torrerio.services.rest.TempObjRepository;
import com.torrerio.services.util.LogUtil;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLogger;

class HandleRequestAndSaveToCacheTask implements HttpResponseCacher, Callable<CachedResponse> {
	
	private static final String cacheName = "httpCache";
	private static final int cachePriority = 1;
	
	private static LocLogger logger = LogUtil.getLocLogger(HandleRequestAndSaveToCacheTask.class);
	private TempObjRepository tempRepository;
	private String cacheKey;
	private HttpServletResponse httpResponse;
	private HttpServletRequest httpRequest;
	private String requestUri;
	private ServiceFunction serviceFunction;
	/**
	 * Map of in-flight tasks shared with the caller; this task's entry is removed in cache's
	 * finally block, on success or failure.
	 */
	private ConcurrentMap<String, HandleRequestAndSaveToCacheTask> handlingRequests;
	/**
	 * Guards cachedResult and is held by both cache and addListenerIfAsyncUnfinished, so adding a
	 * listener never overlaps the cache step.
	 */
	private Object cacheLock = new Object();
	private FutureTask<CachedResponse> futureTask;
	private CachedResponse cachedResult;

	private ExecutorService copyExecutor;
	
	public HandleRequestAndSaveToCacheTask(TempObjRepository tempObjRepository, String key, HttpServletRequest request,
			HttpServletResponse response, String requestUri, final Servlet servletJ, ConcurrentMap<String, HandleRequestAndSaveToCacheTask> handlingRequests,
			ExecutorService copyHttpCacheToAsyncResponseExecutor) {
		// Adapts a plain Servlet to ServiceFunction by delegating to its service method.
		this(tempObjRepository, key, request, response, requestUri, new ServiceFunction() {

			@Override
			public void service(ServletRequest request, ServletResponse response) throws ServletException,
					IOException {
				servletJ.service(request, response);
			}

		}, handlingRequests, copyHttpCacheToAsyncResponseExecutor);
	}

	public HandleRequestAndSaveToCacheTask(TempObjRepository tempObjRepository, String key, HttpServletRequest request,
			HttpServletResponse response, String requestUri, ServiceFunction servletJ, ConcurrentMap<String, HandleRequestAndSaveToCacheTask> handlingRequests,
			ExecutorService copyHttpCacheToAsyncResponseExecutor) {
		tempRepository = tempObjRepository;
		cacheKey = key;
		httpResponse = response;
		this.requestUri = requestUri;
		serviceFunction = servletJ;
		this.handlingRequests = handlingRequests;
		httpRequest = request;
		// The task runs call when executed, and its result is the cachedResult at that moment.
		futureTask = new FutureTask<CachedResponse>(this);
		this.copyExecutor = copyHttpCacheToAsyncResponseExecutor;
	}

	@Override
	public CachedResponse call() throws ServletException, IOException {
		logger.debug("HTTPServerCache:call Servlet.service");
		WebAppRequestDispatcher w = new WebAppRequestDispatcher(requestUri, serviceFunction);
		// The wrapper makes the written response readable so it can be cloned later.
		HttpServletResponse wrapper = HttpServletRequestUtil.createGetEnabledResponse(httpResponse);
		w.forward(httpRequest, wrapper);
		logger.debug("HTTPServerCache:call Servlet.service end");
		// Exposes this task as an HttpResponseCacher on the request under HTTPRESPONSECACHER.
		httpRequest.setAttribute("HTTPRESPONSECACHER", this);
		// If the request went async, nothing is cached here and call returns null.
		if (isRequestComplete()) {
			cache(wrapper);
		}
		return cachedResult;
	}

	@Override
	public void cache(HttpServletResponse wrapper) {
		synchronized (cacheLock) {
			try {
				HttpResponse copiedResp = HttpServletRequestUtil.cloneHttpResponse(wrapper);
				cachedResult = new CachedResponse(copiedResp, ServerCacheSupport.cacheSupport.get());
				if (cachedResult.response == null)
					logger.debug("HTTPServerCache:not saved to cache as the response is null");
				else {
					// Only codes 200 to 399 are stored; for example 304 is saved and 404 is not,
					// yet cachedResult is set either way.
					if (cachedResult.response.code >= 200 && cachedResult.response.code < 400) {
						tempRepository.saveSynchronizedItem(cacheName, "", cachedResult, cachePriority, cacheKey);
						logger.debug("HTTPServerCache:saved to cache");
					} else {
						logger.debug("HTTPServerCache:not saved to cache as the response.code is "
								+ cachedResult.response.code);
					}
				}
			} finally {
				// Runs even if cloning throws, so waiters are woken and the key is freed.
				cacheLock.notifyAll();
				handlingRequests.remove(cacheKey);
			}
		}
	}

	public boolean isRequestComplete() {
		logger.debug("isRequestComplete?");
		// Without async support the request is finished once forward returns.
		if (isAsyncSupported(httpRequest)) {
			return !httpRequest.isAsyncStarted();
		} else {
			return true;
		}
	}

	/**
	 * 不能在低版本的web容器上调用isAsyncSupported 导致错误，所以进行异常捕捉
	 */
	public static boolean isAsyncSupported(HttpServletRequest request) {
		try {
			// Probes for the method by reflection; any failure, such as NoSuchMethodException,
			// returns false.
			request.getClass().getMethod("isAsyncSupported", ArrayUtils.EMPTY_CLASS_ARRAY);
			logger.debug("isAsyncSupported?");
			return request.isAsyncSupported();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 首先进行异常捕捉，防止低版本的web容器导致的异常。再进行加锁操作。
	 */
	public boolean addListenerIfAsyncUnfinished(HttpServletRequest request, HttpServletResponse response,
			ServiceDispatcherHandler.ResponseCacheFailedHandler responseCacheFailedHandler) {
		synchronized (cacheLock) {
			// 1.首先判断两者是否都支持异步
			if (isAsyncSupported(request) && isAsyncSupported(httpRequest)) {
				try {
					CheckAndCopyResponseAsyncListener listener = new CheckAndCopyResponseAsyncListener(cacheKey, request, response,copyExecutor);
					listener.setResponseCacheFailedHandler(responseCacheFailedHandler);
					listener.setTmpRep(tempRepository);
					httpRequest.getAsyncContext().addListener(listener);
					// Puts the other request into async mode with its own request and response.
					request.startAsync(request, response);
				} catch (Exception e) {
					// For example getAsyncContext throws IllegalStateException when this request
					// is not in async mode, giving false.
					return false;
				}
				// True only while this request is still async, meaning the listener will be
				// called.
				return !isRequestComplete();
			}
			return false;
		}
	}

	public FutureTask<CachedResponse> getFutureTask() {
		return futureTask;
	}

	/**
	 * Null until cache has run.
	 */
	public CachedResponse getCacheResult() {
		return cachedResult;
	}
}
