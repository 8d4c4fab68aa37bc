/*
 * Timer job that synchronises sub-resources of registered services whose type is REALSPACE_SCENE.
 * Built with no arguments, it loads the non-batch services from the service component on every
 * run; built with a list, it works only on that list. For each matching service it first replaces
 * the directory-services root placeholder with the local URL, then asks the component to sync,
 * then logs the service id.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;

import java.util.Collections;
import java.util.List;
import java.util.TimerTask;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.springframework.context.ApplicationContext;

public class ServiceSubresourceSynchronizeTask extends TimerTask {
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.iportal.web.rest.resources.IPortalResource");
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(resourceManager);
    private static LocLogger logger = locLoggerFactory.getLocLogger(ServiceSubresourceSynchronizeTask.class);
    private static final OperationResourceManager operationResourceManager = new OperationResourceManager("com.torrerio.iportal.web.rest.resources.IPortalResource");
    private static LocLogger operationLogger = LogUtil.getOperationLocLogger(ServiceSubresourceSynchronizeTask.class, operationResourceManager);

    /**
     * These three fields are resolved from the portal database context's bean factory when the
     * task object is created, so that context must be ready before construction.
     */
    private IportalDatabaseContextBuilder databaseContextBuilder = IportalDatabaseContextBuilder.getInstance();
    private ApplicationContext beanFactory = databaseContextBuilder.getIportalDatabaseContext().getBeanFactory();
    private ServiceInfoComponent serviceInfoComponent = (ServiceInfoComponent) beanFactory.getBean("serviceInfoComponent");
    private List<ServiceInfo> serviceInfos = null;
    private boolean listProvided = false;

    /**
     * Package-private setter that replaces the component looked up at construction.
     */
    void setServiceInfoComponent(ServiceInfoComponent serviceVerifyComp) {
        this.serviceInfoComponent = serviceVerifyComp;
    }

    public ServiceSubresourceSynchronizeTask() {
    }

    public ServiceSubresourceSynchronizeTask(List<ServiceInfo> serviceInfos) {
        this.listProvided = true;
        // A null or empty list becomes an empty list while listProvided stays true, so run()
        // returns at once instead of querying the component.
        this.serviceInfos = CollectionUtils.isEmpty(serviceInfos) ? Collections.emptyList() : serviceInfos;
    }

    @Override
    public void run() {
        if (!listProvided) {
            // The list is refetched on each run, so every timer tick works on the current set of
            // non-batch services.
            serviceInfos = serviceInfoComponent.getServiceInfosByIsBatch(false);

        }
        if (CollectionUtils.isEmpty(serviceInfos)) {
            return;
        }
        // The start message is logged only when there is at least one service to examine.
        operationLogger.info(operationResourceManager.getMessage(IPortalResource.CHECKSERVICEOFFLINETASK_EXECUTE));
        for (ServiceInfo serviceInfo1 : serviceInfos) {

            if (SourceType.REALSPACE_SCENE.equals(serviceInfo1.type)) {
                PlaceholderUtils placeholderUtils = new PlaceholderUtils();
                // The placeholder is replaced before syncSubresource is called, so the component
                // receives the service with the local directory URL filled in.
                placeholderUtils.replaceServiceInfoPlaceholder(serviceInfo1, "${iportalDirectoryServicesRootUrl}",
                        LocalServicesRegister.getInstance().getLocalDirectoryServicesURL());
                // 同步服务场景/符号库信息
                serviceInfoComponent.syncSubresource(serviceInfo1);
                logger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_SERVICES_SUB_RESOURCE_SYNCHRONIZE_PUT, serviceInfo1.id));
            }
        }
    }

    @Override
    public boolean cancel() {
        // Only delegates to TimerTask.cancel, which stops future runs without interrupting one in
        // progress.
        return super.cancel();
    }

}
