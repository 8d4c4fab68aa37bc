/*
 * Caches providers by workspace name and builds missing ones in the background on the supplied
 * executor. A lookup returns a cached provider at once; on a miss it starts at most one creation
 * per name at a time, tracked in pendingCreations, and returns null, so callers must ask again
 * later. Creation errors are logged, and the pending mark is cleared in every case so a later call
 * can retry.
 */
package com.torrerio.imageservice.providers;

import com.torrerio.imageservice.resource.ImageServiceResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;

import org.slf4j.cal10n.LocLogger;

public class InnerImageProviderPool {
    private static final ResourceManager resourceManager = new ResourceManager(ImageServiceResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(InnerUGCImageServiceProvider.class, resourceManager);
    private InnerImageProviderFactory providerFactory;
    // 创建 provider 的线程池
    private ExecutorService providerExecutor;
    // 名称到 provider 的映射
    private Map<String, InnerUGCImageServiceProvider> providers = new ConcurrentHashMap<>();
    /**
     * Names whose creation task is queued or running; the Boolean value is only a marker.
     */
    private ConcurrentMap<String, Boolean> pendingCreations = new ConcurrentHashMap<>();


    public InnerImageProviderPool(InnerImageProviderFactory providerFactory, ExecutorService providerExecutor) {
        this.providerFactory = providerFactory;
        this.providerExecutor = providerExecutor;
    }

    /**
     * 返回已有的 Provider，否则异步创建新的 provider
     *
     * @param workspaceName provider 名称
     * @return 已有的 provider，尚未创建完成时返回 null
     */
    InnerUGCImageServiceProvider getOrCreateProvider(String workspaceName) {
        InnerUGCImageServiceProvider result = providers.get(workspaceName);
        if (result != null) {
            return result;
        }
        // 提交多线程创建provider
        Boolean canceled = pendingCreations.putIfAbsent(workspaceName, Boolean.TRUE);
        if (canceled == null) {
            CompletableFuture.runAsync(() -> {
                try {
                    // A null from the factory makes the default ConcurrentHashMap throw
                    // NullPointerException, which reaches the exceptionally handler and is logged.
                    providers.put(workspaceName, providerFactory.newInnerImageServiceProvider(workspaceName));
                } finally {
                    pendingCreations.remove(workspaceName);
                }
            }, providerExecutor).exceptionally(x -> {
                logger.error(resourceManager.getMessage(ImageServiceResource.EXECUTION_TASK_FAIL, workspaceName), x);
                return null;
            });
        }
        return null;
    }

    public Map<String, InnerUGCImageServiceProvider> getProviders() {
        return providers;
    }

    /**
     * Replaces the whole map; getOrCreateProvider uses whichever map is current, and getProviders
     * hands out the live map, not a copy.
     */
    public void setProviders(Map<String, InnerUGCImageServiceProvider> providers) {
        this.providers = providers;
    }
}
