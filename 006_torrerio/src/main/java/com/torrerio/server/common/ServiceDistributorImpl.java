/*
 * Routes each request path to one of the HTTP services registered under it. add and remove
 * maintain a concurrent map from path to a copy-on-write list of worker and service pairs.
 * getHttpService hands the current list for a path to an HttpServicePicker, which chooses the
 * target. Removing a path or a single service also passes the affected services to dispose
 * handling for the Disposable interface.
 */
package com.torrerio.server.common;

import com.google.common.collect.Maps;
import com.torrerio.server.api.HttpService;
import com.torrerio.server.api.WorkerServiceDistributor;
import com.torrerio.server.commontypes.WorkerId;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.util.ClassUtils;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.MethodInvokingHelper;
import com.torrerio.services.util.ResourceManager;

import java.util.List;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.cal10n.LocLogger;

/**
 * 服务请求的派发器。
 * <p>getHttpService 用于转发请求，add / remove 用于注册 / 取消注册服务。</p>
 */
public class ServiceDistributorImpl extends AbstractServiceDistributor implements HttpService, WorkerServiceDistributor {


    /**
     * CopyOnWriteArrayList lets a picker iterate a list while other threads add or remove entries.
     */
    private ConcurrentMap<String, List<HttpServiceWithWorkerId>> servicesByPath = Maps.newConcurrentMap();

    private HttpServicePicker picker;

    /**
     * Must be set before createHttpServicePicker, which calls create() on it without a null check.
     */
    private HttpservicePickerFactory factoty;


    public void setServicesPath(String clusterPath) {
        this.servicesPath = clusterPath;
    }


    public HttpservicePickerFactory getFactoty() {
        return factoty;
    }

    public void setFactoty(HttpservicePickerFactory factoty) {
        this.factoty = factoty;
    }

    public void createHttpServicePicker() {
        this.picker = factoty.create();
    }

    @Override
    protected HttpService getHttpService(String requestPath) {
        List<HttpServiceWithWorkerId> httpServiceWithWorkerIds = servicesByPath.get(requestPath);
        // Without an earlier createHttpServicePicker call, a picker from a default factory is
        // created lazily; this is not synchronized, so concurrent first requests may each create
        // one.
        if (picker == null) {
            picker = new HttpservicePickerFactory().create();
        }
        // For an unregistered path the list passed is null, and the picker decides the outcome.
        return picker.pickHttpservice(httpServiceWithWorkerIds);
    }

    private static final String ADD_PATH_LOG_MESSAGE = "ServiceDistributorImpl.add path: {} ; service: {}";
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder");
    private static LocLogger logger = LogUtil.getLocLogger(ServiceDistributorImpl.class, resourceManager);

    @Override
    public void add(String requestPath, WorkerId workerId, HttpService httpService) {

        logger.debug(ADD_PATH_LOG_MESSAGE, requestPath, httpService);
        // An existing list is kept, so repeated adds append to it. The same worker and
        // service added twice appear twice.
        servicesByPath.compute(requestPath, (path, services) -> {
            List<HttpServiceWithWorkerId> list = services != null ? services : new CopyOnWriteArrayList<HttpServiceWithWorkerId>();
            list.add(new HttpServiceWithWorkerId(workerId, httpService));
            return list;
        });
    }

    @Override
    public void remove(String[] requestPath) {
        // Paths are removed, and their services disposed, in array order.
        for (String s : requestPath) {
            this.remove(s);
        }
    }

    private static final String REMOVE_PATH_LOG_MESSAGE = "ServiceDistributorImpl.remove path: {}";

    public void remove(String path) {
        logger.debug(REMOVE_PATH_LOG_MESSAGE, path);
        // The whole list leaves the map first, so new requests no longer find these services while
        // they are being disposed.
        List<HttpServiceWithWorkerId> httpServiceWithWorkerIds = servicesByPath.remove(path);
        if (httpServiceWithWorkerIds != null && httpServiceWithWorkerIds.size() > 0) {
            // 释放该路径下所有服务的资源
            httpServiceWithWorkerIds.forEach(httpServiceWithWorkerId -> MethodInvokingHelper.ignoreException(ClassUtils.tryCast(httpServiceWithWorkerId.b, Disposable.class), Disposable.class).dispose());
        }
    }

    private static final String REMOVE_PATH_SERVICE_LOG_MESSAGE = "ServiceDistributorImpl.remove path: {} ; service: {} ;removeSuccess: {}";

    @Override
    public void remove(String requestPath, WorkerId workerId, HttpService httpService) {
        List<HttpServiceWithWorkerId> httpServiceWithWorkerIds = servicesByPath.get(requestPath);
        // Nothing is disposed when the path has no list or an empty one.
        if (httpServiceWithWorkerIds != null && httpServiceWithWorkerIds.size() > 0) {
            // Matching relies on HttpServiceWithWorkerId equality; CopyOnWriteArrayList removes
            // only the first equal entry, so one copy of a pair added twice remains, and a list
            // emptied here stays mapped to its path.
            boolean removeSuccess = httpServiceWithWorkerIds.remove(new HttpServiceWithWorkerId(workerId, httpService));
            logger.debug(REMOVE_PATH_SERVICE_LOG_MESSAGE, requestPath, httpService, removeSuccess);
            // 无论是否移除成功，都释放该服务的资源
            MethodInvokingHelper.ignoreException(ClassUtils.tryCast(httpService, Disposable.class), Disposable.class).dispose();
        }
    }





}
