package com.torrerio.server.master;

import com.google.common.collect.Maps;
import com.torrerio.server.api.AsyncRequestGenerator;
import com.torrerio.server.api.HttpService;
import com.torrerio.server.api.WorkerServiceDistributor;
import com.torrerio.server.api.WorkerServicesCollection;
import com.torrerio.server.api.WorkersInfoContainer;
import com.torrerio.server.common.BeanNameUtils;
import com.torrerio.server.commontypes.Sequence;
import com.torrerio.server.commontypes.WorkerId;
import com.torrerio.server.commontypes.WorkerInfo;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;

/**
 * Told by the workers which services they published or withdrew, it puts each under its path in
 * the master's service distributor as a {@link WorkerHttpService} that hands the requests on to
 * that worker, and takes it out again.
 */
public class WorkerServicesDistributor implements WorkerServicesCollection {
    private WorkerServiceDistributor serviceDistributor;
    private WorkersInfoContainer workersInfoContainer;
    private AsyncRequestGenerator requestGenerator = new DefaultAsyncRequestGenerator();
    private CloseableHttpAsyncClient httpClient;
    private RequestCounterManager requestCounterManager = new RequestCounterManager();
    private long timeout;
    private final Map<WorkerId, Map<String, HttpService>> published = Maps.newHashMap();

    @Override
    public synchronized void addService(WorkerId workerID, String serviceName, Sequence serviceSequence) {
        Map<String, HttpService> services = published.computeIfAbsent(workerID, id -> Maps.newHashMap());
        // A worker started again on the same port publishes its services anew; they are served already.
        if (services.containsKey(serviceName)) {
            return;
        }
        WorkerInfo worker = findWorker(workerID);
        if (worker == null) {
            return;
        }
        HttpService service = new WorkerHttpService(worker.getIp(), worker.getPort(), requestGenerator, httpClient,
                requestCounterManager.getCounter(workerID), timeout);
        services.put(serviceName, service);
        serviceDistributor.add(BeanNameUtils.getDistributionPath(serviceName), workerID, service);
    }

    @Override
    public synchronized void removeService(WorkerId workerID, String serviceName, Sequence sequence) {
        Map<String, HttpService> services = published.get(workerID);
        HttpService service = services == null ? null : services.remove(serviceName);
        if (service != null) {
            serviceDistributor.remove(BeanNameUtils.getDistributionPath(serviceName), workerID, service);
        }
    }

    /**
     * Withdraws the services of every worker not among the given ones (stopped or replaced).
     */
    public synchronized void retainWorkers(Collection<WorkerId> workerIds) {
        for (Iterator<Map.Entry<WorkerId, Map<String, HttpService>>> it = published.entrySet().iterator(); it.hasNext();) {
            Map.Entry<WorkerId, Map<String, HttpService>> entry = it.next();
            if (!workerIds.contains(entry.getKey())) {
                it.remove();
                for (Map.Entry<String, HttpService> service : entry.getValue().entrySet()) {
                    serviceDistributor.remove(BeanNameUtils.getDistributionPath(service.getKey()), entry.getKey(), service.getValue());
                }
            }
        }
    }

    private WorkerInfo findWorker(WorkerId workerID) {
        for (WorkerInfo worker : workersInfoContainer.getWorkers()) {
            if (workerID.toExternalForm().equals(worker.getId())) {
                return worker;
            }
        }
        return null;
    }

    public void setServiceDistributor(WorkerServiceDistributor value) {
        this.serviceDistributor = value;
    }

    public void setWorkersInfoContainer(WorkersInfoContainer value) {
        this.workersInfoContainer = value;
    }

    public void setHttpClient(CloseableHttpAsyncClient value) {
        this.httpClient = value;
    }

    public void setRequestCounterManager(RequestCounterManager value) {
        this.requestCounterManager = value;
    }

    /**
     * The workers' answer timeout in milliseconds (the multi-worker setting's timeout); 0 keeps the
     * default.
     */
    public void setTimeout(long value) {
        this.timeout = value;
    }
}
