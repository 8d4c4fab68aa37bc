/*
 * Publishes each service in a publish request on the server, and can roll back the ones that did
 * not end up published and verified. For every service, excute skips it when its check status
 * counts as failed. Otherwise it picks a provider/component strategy (relationship, tile storage
 * or default) to build the two settings. It then hands them to a publish strategy chosen by the
 * cloud-native flag, which sets published on success. The command fails only when a non-empty list
 * ends with nothing published, and undo deletes the failed or unverified services and clears their
 * flags.
 */
package com.torrerio.iportal.web.components.impl.publish;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.torrerio.iportal.web.commontypes.DataCheckStatus;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataServiceType;
import com.torrerio.iportal.web.commontypes.PublishService;
import com.torrerio.iportal.web.commontypes.RemoteIserverResponseInfo;
import com.torrerio.iportal.web.components.impl.DataStatusChecker;
import com.torrerio.iportal.web.components.impl.RemoteIserverMessenger;
import com.torrerio.iportal.web.rest.resources.PublisherResource;
import com.torrerio.iportal.web.utils.commandset.argument.Constructure;
import com.torrerio.iportal.web.utils.commandset.exception.ExecuteFailedException;
import com.torrerio.iportal.web.utils.commandset.executor.Input;
import com.torrerio.iportal.web.utils.datapublishment.BeanSettingFactory;
import com.torrerio.iportal.web.utils.datapublishment.CloudInstanceXmlTool;
import com.torrerio.iportal.web.utils.datapublishment.MonitorNodesInfoUtils;
import com.torrerio.iportal.web.utils.filestorage.StorageManager;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.IportalTileStorageSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

@Constructure(constructiveClass = ServiceCommandArgument.class)
public class PublishServiceCommand extends ServiceCommandBase {

    private final static ResourceManager resourceManager = new ResourceManager(PublisherResource.class);

    private final static LocLogger logger = LogUtil.getLocLogger(PublishServiceCommand.class, resourceManager);

    private final RemoteIserverMessenger messenger;

    /**
     * Preconditions.checkNotNull makes construction throw NullPointerException when the argument
     * does not supply this factory.
     */
    private final BeanSettingFactory beanSettingFactory;

    /**
     * Passed as the file path to the provider factory by the relationship and default strategies;
     * the tile strategy does not use it.
     */
    @Input("toPublishedFilePath")
    public String toPublishedFilePath;

    public PublishServiceCommand(ServiceCommandArgument arg) {
        super(arg);
        beanSettingFactory = Preconditions.checkNotNull(arg.getComponent(BeanSettingFactory.class));
        messenger = arg.getComponent(RemoteIserverMessenger.class);
    }

    @Override
    public void excute() {
        // A failure in one service does not stop the loop, because publishService and the
        // strategies log and return instead of throwing.
        for (PublishService service : services) {
            publishService(service);
        }
        checkAnyPublished();
    }

    /**
     * An empty or null list passes silently. Otherwise, a single published service is enough; for
     * example, three services with one published pass, and three with none throw
     * ExecuteFailedException naming publishData.storageId.
     */
    private void checkAnyPublished() {
        if (CollectionUtils.isEmpty(services)) {
            return;
        }
        for (PublishService publishService : services) {
            if (publishService.published) {
                return;
            }
        }
        throw new ExecuteFailedException(resourceManager.getMessage(PublisherResource.PUBLISHER_ALL_SERVICES_STATUS_IS_NOT_OK, publishData.storageId));
    }

    private void publishService(PublishService service) {
        // The check runs first, so a service whose check info for its type counts as failed gets
        // no settings built and no request sent.
        if(isCheckStatusFailed(initServiceCheckInfoByServicType(service.serviceType))){
            return;
        }
        ProviderComponentStrategy providerComponentStrategy = selectProviderStrategy(service);
        ProviderSetting providerSetting = providerComponentStrategy.createProvider(service, publishData.dataType);
        ComponentSetting componentSetting = providerComponentStrategy.createComponent(service);
        // Either factory can return null after logging an IllegalStateException; the service is
        // then skipped and keeps its current published flag.
        if (null == providerSetting || null == componentSetting) {
            logger.warn(resourceManager.getMessage(PublisherResource.PUBLISHER_CREATE_SETTING_FAILED));
            return;
        }
        selectStrategy().execute(service, providerSetting, componentSetting);
    }

    /**
     * Rolls back only services that are unpublished or whose check status is not SUCCESS; if every
     * service passed, nothing is deleted.
     */
    @Override
    public void undo() {

        DeleteServiceCommand deleteCommand;
        ServiceCommandArgument commandArgument = new ServiceCommandArgument(arg);
        List<DataServiceType> serviceTypes = collectUnpublishedServiceTypes();
        if (CollectionUtils.isEmpty(serviceTypes)) {
            return;
        }
        List<PublishService> unpublishedServices = Lists.newArrayList();
        for (PublishService service : services) {
            // Matching is by service type, so every service sharing a collected type is included,
            // even one that was published.
            if (serviceTypes.contains(service.serviceType)) {
                unpublishedServices.add(service);
            }
        }
        // The delete command gets a fresh argument built from arg, with its service list replaced
        // by the selected services.
        commandArgument.getPublishServiceParameter().services = unpublishedServices;
        deleteCommand = new DeleteServiceCommand(commandArgument);
        try {
            deleteCommand.excute();
        } catch (ExecuteFailedException e) {
            logger.warn(resourceManager.getMessage(PublisherResource.PUBLISHER_DELETE_ALL_SERVICES_FAILED_WHEN_REVERTING), e);
            // If the delete fails, the published flags are left untouched, so they still reflect
            // what the server may hold.
            return;
        }

        for (PublishService service : services) {
            if (serviceTypes.contains(service.serviceType)) {
                service.published = false;
            }
        }
    }

    /**
     * A type is added once per matching service, so duplicates can occur; callers only use
     * contains, so they do no harm.
     */
    private List<DataServiceType> collectUnpublishedServiceTypes() {
        List<DataServiceType> serviceTypes = Lists.newArrayList();
        for (PublishService service : services) {
            if (!service.published || !DataStatusChecker.isServiceCheckStatusExpected(publishData.dataCheckInfo, service
                .serviceCheckInfo, Lists.newArrayList(DataCheckStatus.SUCCESS))) {
                serviceTypes.add(service.serviceType);
            }
        }
        return serviceTypes;
    }

    /**
     * instanceCount is included only when positive, so zero or a negative count leaves it unset.
     * componentConfig is always put, even when null.
     */
    private Map<String, Object> buildComponentConfig(PublishService service) {
        Map<String, Object> componentConfigParams = new HashMap<>();
        if (service.instanceCount > 0) {
            componentConfigParams.put("instanceCount", service.instanceCount);
        }
        componentConfigParams.put("componentConfig", service.componentConfig);
        return componentConfigParams;
    }

    private PublishServiceStrategy selectStrategy(){
        if(arg.getServerSupportCloudNative()){
            return new CloudPSStrategy();
        }
        return new DefaultPSStrategy();
    }

    /**
     * needPublishServiceUsingBinaryStorage overrides the other checks. After it, a relationship id
     * takes precedence over a tile storage id; when both are blank, the default strategy is used.
     */
    private ProviderComponentStrategy selectProviderStrategy(PublishService service){
        if(needPublishServiceUsingBinaryStorage(service)){
            return new DefaultPCSStrategy();
        }
        if(StringUtils.isNotBlank(publishData.relationshipId)){
            return new RelationshipPCSStrategy();
        } else if(StringUtils.isNotBlank(publishData.tileStorageId)) {
            return new TilePCSStrategy();
        } else {
            return new DefaultPCSStrategy();
        }
    }

    /**
     * Implementations return null instead of throwing when the factory raises
     * IllegalStateException, and publishService treats null as a failed build.
     */
    public interface ProviderComponentStrategy {
        ProviderSetting createProvider(PublishService service, DataItem.DataItemType dataType);
        ComponentSetting createComponent(PublishService service);
    }

    public class RelationshipPCSStrategy implements ProviderComponentStrategy {

        @Override
        public ProviderSetting createProvider(PublishService service, DataItem.DataItemType dataType){
            return createProviderSetting(dataType, service, buildProviderParams());
        }

        @Override
        public ComponentSetting createComponent(PublishService service) {
            return createComponentSetting(service, buildComponentConfig(service));
        }

        /**
         * Each optional field is added only when non-null, so the factory sees only keys that were
         * supplied; the default strategy builds the same map.
         */
        private Map<String, Object> buildProviderParams() {
            Map<String, Object> providerParams = new HashMap<>();
            if (null != publishData.coordType) {
                providerParams.put("dataPrjCoordSysType", publishData.coordType.getPrjCoordSysType());
            }
            if (null != publishData.fileEncoding) {
                providerParams.put("fileEncoding", publishData.fileEncoding);
            }
            if (null != publishData.xField) {
                providerParams.put("xField", publishData.xField);
            }
            if (null != publishData.yField) {
                providerParams.put("yField", publishData.yField);
            }
            return providerParams;
        }

        private ProviderSetting createProviderSetting(DataItem.DataItemType dataType, PublishService service, Map<String, Object> providerParams) {
            String relationshipId = publishData.relationshipId;
            String endpointAddress = StorageManager.getInstance().getRSUrl();
            // The provider reads its data description from the relationship store; for
            // relationshipId "r1" the file is <RS url>/datas/r1.json.
            String dataJsonFile = endpointAddress + "/datas/" + relationshipId + ".json";
            try {
                return beanSettingFactory.createRelationshipProviderSetting(service.serviceType, service.serviceId, toPublishedFilePath, dataType, providerParams, dataJsonFile, messenger);
            } catch (IllegalStateException e) {
                logger.warn(resourceManager.getMessage(PublisherResource.PUBLISHER_NEW_PROVIDERSETTING_FAILED), e);
                return null;
            }
        }

        private ComponentSetting createComponentSetting(PublishService service, Map<String, Object> componentConfigParams) {
            try {
                return beanSettingFactory.createComponentSetting(service.serviceType, service.serviceId, service.serviceId, componentConfigParams);
            } catch (IllegalStateException e) {
                logger.warn(resourceManager.getMessage(PublisherResource.PUBLISHER_NEW_COMPONENTSETTING_FAILED), e);
                return null;
            }
        }
    }

    public class TilePCSStrategy implements ProviderComponentStrategy {

        @Override
        public ProviderSetting createProvider(PublishService service, DataItem.DataItemType dataType){
            // Unlike the other strategies, the tile storage id is read through
            // arg.getPublishServiceParameter().data, and no provider parameters or file path are
            // passed.
            IportalTileStorageSetting tileStorageSetting = StorageManager.getInstance().getTileStorage();
            String tileStorageId = arg.getPublishServiceParameter().data.tileStorageId;
            // For tile storage id "t1" the URL is the tile storage address followed by
            // /services/datacatalog/rest/datacatalog/tiles/datas/t1.json.
            String url = tileStorageSetting.address + "/services/datacatalog/rest/datacatalog/tiles/datas/" + tileStorageId + ".json";
            try {
                return beanSettingFactory.createTileProviderSetting(service.serviceType, dataType, service.serviceId, url, messenger);
            } catch (IllegalStateException e) {
                logger.warn(resourceManager.getMessage(PublisherResource.PUBLISHER_NEW_PROVIDERSETTING_FAILED), e);
                return null;
            }
        }

        @Override
        public ComponentSetting createComponent(PublishService service) {
            try {
                // The tile component is built with null config parameters, so neither
                // instanceCount nor componentConfig is applied.
                return beanSettingFactory.createComponentSetting(service.serviceType, service.serviceId, service.serviceId, null);
            } catch (IllegalStateException e) {
                logger.warn(resourceManager.getMessage(PublisherResource.PUBLISHER_NEW_COMPONENTSETTING_FAILED), e);
                return null;
            }
        }
    }

    public class DefaultPCSStrategy implements ProviderComponentStrategy {

        @Override
        public ProviderSetting createProvider(PublishService service, DataItem.DataItemType dataType){
            Map<String, Object> providerParams =  buildProviderParams();
            // Only this strategy forwards the raw service setting, stored under "setting" even
            // when it is null.
            providerParams.put("setting", service.setting);
            return createProviderSetting(dataType, service, providerParams);
        }

        @Override
        public ComponentSetting createComponent(PublishService service) {
            return createComponentSetting(service, buildComponentConfig(service));
        }

        private Map<String, Object> buildProviderParams() {
            Map<String, Object> providerParams = new HashMap<>();
            if (null != publishData.coordType) {
                providerParams.put("dataPrjCoordSysType", publishData.coordType.getPrjCoordSysType());
            }
            if (null != publishData.fileEncoding) {
                providerParams.put("fileEncoding", publishData.fileEncoding);
            }
            if (null != publishData.xField) {
                providerParams.put("xField", publishData.xField);
            }
            if (null != publishData.yField) {
                providerParams.put("yField", publishData.yField);
            }
            return providerParams;
        }

        private ProviderSetting createProviderSetting(DataItem.DataItemType dataType, PublishService service, Map<String, Object> providerParams) {
            try {
                return beanSettingFactory.createProviderSetting(service.serviceType, service.serviceId, toPublishedFilePath, dataType, providerParams);
            } catch (IllegalStateException e) {
                logger.warn(resourceManager.getMessage(PublisherResource.PUBLISHER_NEW_PROVIDERSETTING_FAILED), e);
                return null;
            }
        }

        private ComponentSetting createComponentSetting(PublishService service, Map<String, Object> componentConfigParams) {
            try {
                return beanSettingFactory.createComponentSetting(service.serviceType, service.serviceId, service.serviceId, componentConfigParams);
            } catch (IllegalStateException e) {
                logger.warn(resourceManager.getMessage(PublisherResource.PUBLISHER_NEW_COMPONENTSETTING_FAILED), e);
                return null;
            }
        }
    }



    public interface PublishServiceStrategy{
        void execute(PublishService service, ProviderSetting providerSetting, ComponentSetting componentSetting);
    }

    /**
     * Posts the provider first and then the component, each to its URL from urlManager, and stops
     * at the first response that is not OK. Only a service whose two requests both succeed is
     * marked published.
     */
    public class DefaultPSStrategy implements PublishServiceStrategy{
        @Override
        public void execute(PublishService service, ProviderSetting providerSetting, ComponentSetting componentSetting) {
            RemoteIserverResponseInfo providerResponse = postProviderSetting(providerSetting);
            if (!providerResponse.isStatusOK()) {
                logger.warn(resourceManager.getMessage(PublisherResource.PUBLISHER_CREATE_PROVIDER_FAILED) + ".response from iserver:" + providerResponse.getResponseEntity());
                return;
            }
            RemoteIserverResponseInfo componentResponse = postComponentSetting(componentSetting);
            if (!componentResponse.isStatusOK()) {
                logger.warn(resourceManager.getMessage(PublisherResource.PUBLISHER_CREATE_COMPONENT_FAILED) + ".response from iserver:" + componentResponse.getResponseEntity());
                return;
            }
            service.published = true;
        }

        private RemoteIserverResponseInfo postProviderSetting(final ProviderSetting providerSetting) {
            String providerManagerUrl = urlManager.getProvidersManagerUrl();
            return messenger.execute(providerManagerUrl, providerSetting, "POST");
        }

        private RemoteIserverResponseInfo postComponentSetting(final ComponentSetting componentSetting) {
            String componentManagerUrl = urlManager.getComponentManagerUrl();
            return messenger.execute(componentManagerUrl, componentSetting, "POST");
        }
    }

    /**
     * Skips the service when no cloudNodeSelector is present or it returns a blank node name.
     * Otherwise it posts one instance XML built from both settings to the single selected node,
     * with isCreateNode false, and marks the service published on an OK response.
     */
    public class CloudPSStrategy implements PublishServiceStrategy{
        @Override
        public void execute(PublishService service, ProviderSetting providerSetting, ComponentSetting componentSetting) {
            if(null == publishServiceParam.cloudNodeSelector){
                return;
            }

            publishServiceParam.cloudNodeSelector.setCloudUrlManager(cloudUrlManager);
            publishServiceParam.cloudNodeSelector.setIportalCloudNodeSelectStrategies(MonitorNodesInfoUtils.getInstance().getCloudNodeSelectStrategies());
            String nodeName = publishServiceParam.cloudNodeSelector.selectNode(service.serviceType.toString());

            if(StringUtils.isBlank(nodeName)){
                logger.warn("fetch micro service node failed. serviceid is {}",service.serviceId);
                return ;
            }

            CloudInstanceXmlTool cloudInstanceXmlTool = new CloudInstanceXmlTool();
            String serviceXml = cloudInstanceXmlTool.buildInstanceXml(providerSetting, componentSetting);
            String instanceCreateUrl = cloudUrlManager.getInstanceCreateUrl();
            JSONObject core = new JSONObject();
            core.put("serviceXml", serviceXml);
            JSONArray nodes = new JSONArray();
            nodes.add(nodeName);
            core.put("nodeNames",nodes);
            core.put("isCreateNode",false);
            RemoteIserverResponseInfo remoteIserverResponseInfo = messenger.execute(instanceCreateUrl, JSON.toJSONString(core), "POST");
            if (!remoteIserverResponseInfo.isStatusOK()) {
                logger.warn("publish service failed. serviceid is {}", service.serviceId);
                return;
            }
            service.published = true;
        }
    }

}
