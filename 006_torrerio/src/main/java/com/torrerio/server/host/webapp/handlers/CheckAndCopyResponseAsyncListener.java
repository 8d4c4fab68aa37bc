/*
 * Finishes an asynchronous request by getting its response into cached form, then, on a pool
 * thread, copying it to the waiting response or running the failure handler. Each servlet async
 * event (complete, error, timeout) goes to cacheOrCopyResponse with a failure flag; that method
 * builds a CachedResponse and submits a CheckAndCopyResponseRunnable to the supplied executor. The
 * runnable reads cacheKey, response, request and tempObjRepository from the enclosing listener, so
 * setTmpRep and setResponseCacheFailedHandler must be called before the async events fire.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.host.webapp.HttpServletRequestUtil;
import com.torrerio.services.ServerCacheSupport;
import com.torrerio.services.rest.TempObjRepository;
import com.torrerio.services.util.LogUtil;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

import javax.servlet.AsyncEvent;
import javax.servlet.AsyncListener;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.cal10n.LocLogger;

class CheckAndCopyResponseAsyncListener implements AsyncListener {
	private static LocLogger logger = LogUtil.getLocLogger(CheckAndCopyResponseAsyncListener.class);
	private TempObjRepository tempObjRepository;
	private String cacheKey;
	private HttpServletResponse response;
	private HttpServletRequest request;
	private ServiceDispatcherHandler.ResponseCacheFailedHandler cacheFailedHandler;
	private ExecutorService executor;

	CheckAndCopyResponseAsyncListener(String cacheKey,
			HttpServletRequest request, HttpServletResponse response,
			ExecutorService copyHttpCacheToAsyncResponseExecutor) {
		this.cacheKey = cacheKey;
		this.response = response;
		this.request = request;
		this.executor = copyHttpCacheToAsyncResponseExecutor;
	}

	public void setTmpRep(TempObjRepository tmpRep) {
		tempObjRepository = tmpRep;
	}
	
	public void setResponseCacheFailedHandler(ServiceDispatcherHandler.ResponseCacheFailedHandler cacheFailedHandler){
		this.cacheFailedHandler = cacheFailedHandler;
	}

	@Override
	public void onComplete(AsyncEvent event) throws IOException {
		// A completed request still counts as failed when the event carries a throwable.
		cacheOrCopyResponse(event, event.getThrowable() != null);
	}

	@Override
	public void onError(AsyncEvent event) throws IOException {
		cacheOrCopyResponse(event, true);
	}

	@Override
	public void onStartAsync(AsyncEvent event) throws IOException {
	}

	@Override
	public void onTimeout(AsyncEvent event) throws IOException {
		cacheOrCopyResponse(event, true);
	}

	private void cacheOrCopyResponse(AsyncEvent event, boolean cacheFailed) {
		// 异步执行完毕，这里继续尝试缓存或者复制
		Object cacheResponse = event.getAsyncContext().getRequest().getAttribute("HTTPRESPONSECACHER");
		CachedResponse cachedResponse = null;
		// The request attribute "HTTPRESPONSECACHER" decides the source: a
		// HandleRequestAndSaveToCacheTask already holds its cached result, while anything else,
		// including null, makes this method clone the live response.
		if (cacheResponse instanceof HandleRequestAndSaveToCacheTask) {
			// Task 内部调用了缓存方法，返回的是缓存的响应实例
			cachedResponse = ((HandleRequestAndSaveToCacheTask) cacheResponse).getCacheResult();
		} else {
            //Task 内部没有调用缓存方法缓存数据，将传入的 Response 实例进行拷贝，以便于能够缓存 Response
			HttpServletResponse currentResponse = (HttpServletResponse) event.getAsyncContext().getResponse();
			HttpResponse responseToCache = HttpServletRequestUtil.cloneHttpResponse(currentResponse);
			ServerCacheSupport serverCacheSupport = ServerCacheSupport.cacheSupport.get();
			cachedResponse = new CachedResponse(responseToCache, serverCacheSupport);
		}

		// Copying runs off the servlet container thread, and the failure flag travels with the
		// task.
		executor.submit(new CheckAndCopyResponseRunnable(cachedResponse, cacheFailedHandler, cacheFailed));
	}

	private class CheckAndCopyResponseRunnable implements Runnable {

		private CachedResponse cachedResponse;

		private ServiceDispatcherHandler.ResponseCacheFailedHandler cacheFailedHandler;

		private boolean cacheFailed;

		CheckAndCopyResponseRunnable(CachedResponse cachedResponse,
				ServiceDispatcherHandler.ResponseCacheFailedHandler cacheFailedHandler, boolean cacheFailed) {
			this.cachedResponse = cachedResponse;
			this.cacheFailedHandler = cacheFailedHandler;
			this.cacheFailed = cacheFailed;
		}

		@Override
		public void run() {
			boolean result = false;
			try {
				logger.debug("CheckAndCopyResponseRunnable run!");
				// A failed request skips copying and goes straight to the handler; a false result
				// from checkAndCopyResponse also reaches the handler when one is set.
				if (cacheFailed) {
					cacheFailedHandler.handle();
				} else {
					result = ServiceDispatcherHandler.checkAndCopyResponse(cachedResponse, response, cacheKey, tempObjRepository);
					if(!result && cacheFailedHandler != null){
						cacheFailedHandler.handle();
					}
				}
			} catch (ServletException | IOException e) {
				logger.debug(e.getMessage(), e);
			}
			finally {
				try {
					//当结果成功或者没有失败处理器时才应complete()
					if(result || cacheFailedHandler == null){
						request.getAsyncContext().complete();
					}
				} catch (Exception e) {
					logger.debug(e.getMessage(), e);
				}
			}
		}

	}
}
