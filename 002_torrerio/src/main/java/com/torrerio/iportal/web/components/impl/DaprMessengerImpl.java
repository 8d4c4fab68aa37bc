/*
 * Implements DaprMessenger with a publishEvent that reacts only to the "reindexImageXById" topic,
 * by logging a warning. It also owns a bounded thread pool that stop shuts down.
 */
package com.torrerio.iportal.web.components.impl;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.torrerio.iportal.web.components.DaprMessenger;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.cal10n.LocLogger;

public class DaprMessengerImpl implements DaprMessenger {
    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    private final static LocLogger logger = LogUtil.getLocLogger(DaprMessenger.class, resourceManager);

    /**
     * The pool grows from 4 toward 8 threads only after the 2000-slot queue is full, and extra
     * threads idle for 10 seconds are released.
     */
    private static final int corePoolSize = 4;
    private static final int maxPoolSize = 8;
    private static final int keepAliveSeconds = 10;
    private static final int queueCapacity = 2000;
    /**
     * Threads are named DaprMessenger-0, DaprMessenger-1 and so on; AbortPolicy makes a submission
     * throw RejectedExecutionException when all 8 threads are busy and the queue is full.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            corePoolSize, maxPoolSize,
            keepAliveSeconds, TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(queueCapacity),
            new ThreadFactoryBuilder().setNameFormat("DaprMessenger-%d").build(),
            new ThreadPoolExecutor.AbortPolicy()
    );

    @Override
    public void publishEvent(String pubsubName, String topicName, Object data) {
        // The topic match ignores case, and any other topic returns without doing anything.
        if("reindexImageXById".equalsIgnoreCase(topicName)){
            logger.warn("reindex imagex resource is not available");
            //此处直接记录日志，不反馈给调用层。
        }
    }

    @Override
    public void stop(){
        // shutdown lets queued tasks finish but accepts no new ones.
        if(executor != null){
            executor.shutdown();
        }
    }
}
