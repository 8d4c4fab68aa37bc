/*
 * Publishes every non-3D service of one data item whose data the remote server reads from a
 * relationship JSON document on the storage REST server. The constructor drops RESTREALSPACE
 * services from the inherited services list. excute then runs publishService on each service,
 * which checks the service's status, builds a ProviderSetting and a ComponentSetting through
 * BeanSettingFactory, and hands both to a strategy chosen by whether the server supports cloud
 * native. A strategy marks a service published only when its remote calls succeed, and after the
 * loop the command fails if the list is non-empty but nothing got published. undo deletes the
 * services of every type that is not both published and check-successful, then clears their
 * published flags.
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
import com.torrerio.iportal.web.utils.datapublishment.BeanSettingFactory;
import com.torrerio.iportal.web.utils.datapublishment.CloudInstanceXmlTool;
import com.torrerio.iportal.web.utils.filestorage.StorageManager;
import com.torrerio.server.config.ComponentSetting;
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
public class PublishServiceFromRelationshipCommand extends ServiceCommandBase {

    private static final ResourceManager resourceManager = new ResourceManager(PublisherResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(PublishServiceFromRelationshipCommand.class,
            resourceManager);

    /**
     * Sends provider, component and cloud-instance requests in both strategies and is also handed
     * to the provider-setting factory; unlike beanSettingFactory it is taken from the argument
     * without a null check.
     */
    private final RemoteIserverMessenger iserverMessenger;
    private final BeanSettingFactory beanSettingFactory;

    public PublishServiceFromRelationshipCommand(ServiceCommandArgument arg) {
        super(arg);
        beanSettingFactory = Preconditions.checkNotNull(arg.getComponent(BeanSettingFactory.class));
        iserverMessenger = arg.getComponent(RemoteIserverMessenger.class);

        // 排除三维服务类型
        List<PublishService> tmpServices = Lists.newArrayList(services);
        // Filtering a fresh copy and then reassigning services leaves the list it was copied from
        // untouched; for example, a list of one RESTREALSPACE service and two others keeps only
        // the two others.
        tmpServices.removeIf(t -> t.serviceType == DataServiceType.RESTREALSPACE);
        this.services = tmpServices;
    }

    /**
     * A single service that fails is only logged inside publishService and does not stop the loop;
     * the command as a whole fails only through checkAnyServicePublished, once every service has
     * been tried.
     */
    @Override
    public void excute() {
        for (PublishService ps : services) {
            publishService(ps);
        }
        checkAnyServicePublished();
    }

    /**
     * An empty list returns quietly, so a request holding only 3D services, all removed by the
     * constructor, succeeds here without publishing anything; otherwise one published service is
     * enough: three services with one published pass, three with none throw.
     */
    private void checkAnyServicePublished() {
        if(CollectionUtils.isEmpty(services)){
            return ;
        }
        for (PublishService ps : services) {
            if(ps.published){
                return ;
            }
        }
        throw new ExecuteFailedException(resourceManager.getMessage(PublisherResource
                .PUBLISHER_ALL_SERVICES_STATUS_IS_NOT_OK, publishData.storageId));
    }

    private void publishService(PublishService ps) {
       // The status check runs first so that no settings are built for a service whose type failed
       // the inherited check.
       if(isCheckStatusFailed(initServiceCheckInfoByServicType(ps.serviceType))){
           return;
       }
        ProviderSetting pSetting = createProvider(ps, publishData.dataType);
        ComponentSetting cSetting = createComponent(ps);
        // Either factory call returns null after logging when it throws IllegalStateException, and
        // a service needs both settings before anything is sent.
        if (pSetting == null || cSetting == null) {
            logger.warn(resourceManager.getMessage(PublisherResource.PUBLISHER_CREATE_SETTING_FAILED));
            return;
        }
        getPublishStrategy()
         .execute(ps, pSetting, cSetting);
    }

    /**
     * A new strategy is made on every call; both are inner classes, so they read this command's
     * fields such as publishServiceParam and the URL managers directly.
     */
    private PublishServiceStrategy getPublishStrategy() {
        if(arg.getServerSupportCloudNative()){
            return new CloudPSStrategy();
        }
        return new DefaultPSStrategy();
    }

    @Override
    public void undo() {
        // A separate argument object carries the reduced service list to the delete command.
        ServiceCommandArgument undoCA = new ServiceCommandArgument(arg);

        // An empty result means every service is published with a SUCCESS check, so there is
        // nothing to remove.
        List<DataServiceType> tmpTypes_undo = collectRevertServiceTypes();
        if(CollectionUtils.isEmpty(tmpTypes_undo)){
            return ;
        }

        List<PublishService> uServices = Lists.newArrayList();
        for (PublishService ps : services) {
            // Selection is by type, so any service whose type was collected is deleted, even one
            // that is itself published and check-successful but shares its type with a failed one.
            if (tmpTypes_undo.contains(ps.serviceType)) {
                uServices.add(ps);
            }
        }
        undoCA.getPublishServiceParameter().services = uServices;

        DeleteServiceCommand command = new DeleteServiceCommand(undoCA);
        try {
            command.excute();
        } catch (ExecuteFailedException e) {
            logger.warn(resourceManager.getMessage(PublisherResource
                    .PUBLISHER_DELETE_ALL_SERVICES_FAILED_WHEN_REVERTING), e);
            return;
        }

        // Flags are cleared only after the delete has succeeded.
        for (PublishService ps : services) {
            if (tmpTypes_undo.contains(ps.serviceType)) {
                ps.published = false;
            }
        }
    }

    /**
     * A service stays out of the list only if it is published and its check status, judged against
     * the data's check info, is SUCCESS. With A published and SUCCESS, B unpublished, and C
     * published but not SUCCESS, the list holds B's and C's types; a type can appear more than
     * once, which the contains checks in undo tolerate.
     */
    private List<DataServiceType> collectRevertServiceTypes() {
        List<DataServiceType> tmpTypes_undo = Lists.newArrayList();
        for (PublishService ps : services) {
            if (ps.published && DataStatusChecker.isServiceCheckStatusExpected(publishData.dataCheckInfo, ps
                    .serviceCheckInfo, Lists.newArrayList(DataCheckStatus.SUCCESS))) {
                continue;
            }

            tmpTypes_undo.add(ps.serviceType);
        }
        return tmpTypes_undo;
    }

    private Map<String, Object> buildComponentConfig(PublishService ps) {
        Map<String, Object> map = new HashMap<>();
        // instanceCount is sent only when positive, so a zero or negative count leaves it out;
        // componentConfig is always put, even when null.
        if (ps.instanceCount > 0) {
            map.put("instanceCount", ps.instanceCount);
        }
        map.put("componentConfig", ps.componentConfig);
        return map;
    }

    public ProviderSetting createProvider(PublishService ps, DataItem.DataItemType dataType) {
        Map<String, Object> map = buildProviderParams();
        return createProviderSetting(dataType, ps, map);
    }

    public ComponentSetting createComponent(PublishService ps) {
        Map<String, Object> paramMap = buildComponentConfig(ps);
        return createComponentSetting(ps, paramMap);
    }

    private Map<String, Object> buildProviderParams() {
        Map<String, Object> paramMap = new HashMap<>();
        // Only fields that are set are added, so with no coordinate type, encoding or x/y fields
        // the map stays empty.
        if (publishData.coordType != null) {
            paramMap.put("dataPrjCoordSysType", publishData.coordType.getPrjCoordSysType());
        }
        if (publishData.fileEncoding != null) {
            paramMap.put("fileEncoding", publishData.fileEncoding);
        }
        if (publishData.xField != null) {
            paramMap.put("xField", publishData.xField);
        }
        if (publishData.yField != null) {
            paramMap.put("yField", publishData.yField);
        }
        return paramMap;
    }

    private ProviderSetting createProviderSetting(DataItem.DataItemType type, PublishService ps,
                                                  Map<String, Object> paramMap) {
        String rsUrl = StorageManager.getInstance().getRSUrl();
        // For an RS URL R and relationshipId 7 this yields R/datas/7.json, the document the
        // provider setting is pointed at.
        String url = rsUrl + "/datas/" + publishData.relationshipId + ".json";
        ProviderSetting pSetting;
        try {
            pSetting = beanSettingFactory.createRelationshipProviderSetting(
                    ps.serviceType, ps.serviceId, null, type, paramMap, url, iserverMessenger);
        } catch (IllegalStateException e) {
            logger.warn(resourceManager.getMessage(PublisherResource.PUBLISHER_NEW_PROVIDERSETTING_FAILED), e);
            return null;
        }
        return pSetting;
    }

    private ComponentSetting createComponentSetting(PublishService ps, Map<String, Object> paramMap) {
        ComponentSetting cSetting;
        try {
            cSetting = beanSettingFactory.createComponentSetting(ps.serviceType, ps.serviceId, ps.serviceId, paramMap);
        } catch (IllegalStateException e) {
            logger.warn(resourceManager.getMessage(PublisherResource.PUBLISHER_NEW_COMPONENTSETTING_FAILED), e);
            return null;
        }
        return cSetting;
    }

    /**
     * Implemented by DefaultPSStrategy and CloudPSStrategy; an implementation sets ps.published to
     * true on success and otherwise leaves it as it was.
     */
    public interface PublishServiceStrategy {
        void execute(PublishService ps, ProviderSetting pSetting, ComponentSetting cSetting);
    }

    public class DefaultPSStrategy implements PublishServiceStrategy {
        @Override
        public void execute(PublishService ps, ProviderSetting pSetting, ComponentSetting cSetting) {
            // The provider is created first; if that fails, the component request is never sent,
            // and ps.published is set only after both responses are OK.
            RemoteIserverResponseInfo remoteResponse = requestProviderCreation(pSetting);
            if (!remoteResponse.isStatusOK()) {
                logger.warn(resourceManager.getMessage(PublisherResource.PUBLISHER_CREATE_PROVIDER_FAILED) +
                        ".response from iserver:" + remoteResponse.getResponseEntity());
                return;
            }

            remoteResponse = requestComponentCreation(cSetting);
            if (!remoteResponse.isStatusOK()) {
                logger.warn(resourceManager.getMessage(PublisherResource.PUBLISHER_CREATE_COMPONENT_FAILED) +
                        ".response from iserver:" + remoteResponse.getResponseEntity());
                return;
            }

            ps.published = true;
        }

        private RemoteIserverResponseInfo requestProviderCreation(ProviderSetting pSetting) {
            String url = urlManager.getProvidersManagerUrl();
            return iserverMessenger.execute(url, pSetting, "POST");
        }

        private RemoteIserverResponseInfo requestComponentCreation(ComponentSetting cSetting) {
            String url = urlManager.getComponentManagerUrl();
            return iserverMessenger.execute(url, cSetting, "POST");
        }
    }

    public class CloudPSStrategy implements PublishServiceStrategy{

        @Override
        public void execute(PublishService ps, ProviderSetting pSetting, ComponentSetting cSetting) {
            // Without a node selector the service is skipped silently and stays unpublished.
            if(publishServiceParam.cloudNodeSelector == null){
                return;
            }

            // The node is chosen by the service type's string form; a blank name makes the service
            // be skipped with a warning.
            String nodeName = publishServiceParam.cloudNodeSelector.selectNode(ps.serviceType.toString());
            if(StringUtils.isBlank(nodeName)){
                logger.warn("fetch micro service node failed. serviceid is {}", ps.serviceId);
                return ;
            }

            CloudInstanceXmlTool instanceXmlTool = new CloudInstanceXmlTool();
            String serviceXml = instanceXmlTool.buildInstanceXml(pSetting, cSetting);

            String url = cloudUrlManager.getInstanceCreateUrl();
            // The request body has the form {"serviceXml": xml, "nodeNames": [nodeName],
            // "isCreateNode": false}, with exactly one node in the array.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("serviceXml",serviceXml);
            JSONArray nodes = new JSONArray();
            nodes.add(nodeName);
            jsonObject.put("nodeNames",nodes);
            jsonObject.put("isCreateNode",false); // 使用已选定的节点
            String param = JSON.toJSONString(jsonObject);
            RemoteIserverResponseInfo remoteResponse = iserverMessenger.execute(url, param, "POST");
            if (!remoteResponse.isStatusOK()) {
                logger.warn("publish service failed. serviceid is {}", ps.serviceId);
                return;
            }

            ps.published = true;
        }
    }
}
