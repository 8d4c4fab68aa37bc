/*
 * Hands a list of services to a background thread that synchronizes their subresources, so callers
 * return without waiting.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.services.util.NamedThreadFactory;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 同步服务子资源工具
 *
 * 通过线程池来异步执行子资源的同步
 */
public class SynchronizeSubresourceTool {

    private SubresourceExecutorFactory executorFactory = new SubresourceExecutorFactory();

    /**
     * Creates a fresh cached thread pool per call, submits one task for the whole list and calls
     * shutdown at once. The submitted task still runs, no further tasks are accepted, and this
     * method returns without waiting for it.
     */
    public void synchronizeSubresource(List<ServiceInfo> serviceInfos) {
        ServiceSubresourceSynchronizeTask task = new ServiceSubresourceSynchronizeTask(serviceInfos);
        ExecutorService executor = executorFactory.createExecutor();
        executor.submit(task);
        executor.shutdown();
    }

    static class SubresourceExecutorFactory {
        ExecutorService createExecutor() {
            NamedThreadFactory namedThreadFactory = new NamedThreadFactory("doSynchronizeSubresourceTaskExecutor");
            return Executors.newCachedThreadPool(namedThreadFactory);
        }
    }
}
