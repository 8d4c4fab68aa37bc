/*
 * Batches service visit counts. Request threads enqueue one service id per visit, and a background
 * task drains the queue every two seconds, counts how often each id occurs, and passes the counts
 * to ServiceInfoComponent.updateServicesVisitCount. The queue is the only state shared between
 * callers and the scheduled task. destroy runs one more flush on the calling thread before
 * stopping the executor, so ids queued since the last periodic run are still reported.
 */
package com.torrerio.iportal.web.proxy;

import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.services.util.NamedThreadFactory;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * 更新服务访问量内部助手类
 **/
public class ServiceVisitCountUpdateHelper {
    private  ScheduledExecutorService executor;
    private static final long refreshIntervalMillis = 2000;
    private ServiceInfoComponent serviceInfoComponent;
    private LinkedBlockingQueue<Integer> accessedServiceIds = new LinkedBlockingQueue<Integer>();


    public ServiceVisitCountUpdateHelper(ServiceInfoComponent serviceInfoComponent){
        this.serviceInfoComponent=serviceInfoComponent;
        executor = Executors.newScheduledThreadPool(10,new NamedThreadFactory("updateServicesVisitCountExecutor", true));
        // With a fixed delay, the first run starts 2000 ms after construction and each later run
        // starts 2000 ms after the previous one ends. The catch matters because a scheduled
        // executor cancels all further runs once a run throws.
        executor.scheduleWithFixedDelay(() -> {
            try {
                flushVisitCounts();
            } catch (RuntimeException e) {
                // Keep the periodic task scheduled; later runs flush ids recorded afterwards.
                e.printStackTrace();
            }
        }, refreshIntervalMillis, refreshIntervalMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * 记录一次服务访问
     */
    public void recordAccessedServiceId(Integer accessedServiceId) {
        // Null ids are dropped. The queue is unbounded, so add never blocks the request thread.
        if (accessedServiceId != null) {
            accessedServiceIds.add(accessedServiceId);
        }
    }
    private void flushVisitCounts() {
        if (!accessedServiceIds.isEmpty()) {
            CopyOnWriteArrayList<Integer> serviceIds = new CopyOnWriteArrayList<>();
            // drainTo moves only the elements present at this moment; ids added during the flush
            // stay queued for the next run.
            accessedServiceIds.drainTo(serviceIds);
            // id:访问次数
            Map<Integer, Long> aggregateVisitCountMap = serviceIds.stream()
                    .collect(Collectors.groupingBy(Integer::intValue, Collectors.counting()));
            // For example, drained ids [7, 3, 7] group to {7=2, 3=1}, and each count is then
            // wrapped in an AtomicInteger.
            Map<Integer, AtomicInteger> idVisitCountMap = new ConcurrentHashMap<Integer, AtomicInteger>();
            for (Map.Entry<Integer, Long> entry : aggregateVisitCountMap.entrySet()) {
                idVisitCountMap.put(entry.getKey(), new AtomicInteger(entry.getValue().intValue()));
            }
            serviceInfoComponent.updateServicesVisitCount(idVisitCountMap);
        }
    }

    /**
     * The flush runs before shutdown. Calling shutdown first would let a pending scheduled run be
     * dropped, and the ids queued since the last run would be left unreported.
     */
    public void destroy() {
        flushVisitCounts();
        executor.shutdown();
    }

}
