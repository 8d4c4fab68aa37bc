/*
 * Publishes, republishes, unpublishes and inspects the services built from a data item, and
 * changes the editable flag of a published service on the node that hosts it. Most public entry
 * points first pass the item through checkDataItem and checkNotPublishing. They then resolve the
 * requested service types, build DataServiceParameter lists and hand them to the DataPublisher,
 * turning its boolean answer into a MethodResult success flag. Service records are read through
 * DataItemComponent and proxied addresses through ServiceInfoComponent. Remote configuration edits
 * go through a RemoteIserverMessenger that the constructor creates and setMessenger can replace.
 * Invalid input is mostly reported by throwing HttpException with a bad-request status, while
 * publisher failures only set the result to failed.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataServiceInfo;
import com.torrerio.iportal.web.commontypes.DataServiceParameter;
import com.torrerio.iportal.web.commontypes.DataServiceType;
import com.torrerio.iportal.web.commontypes.PublisherStatus;
import com.torrerio.iportal.web.commontypes.RemoteIserverResponseInfo;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.components.DataItemComponent;
import com.torrerio.iportal.web.components.DataPublishPrechecker;
import com.torrerio.iportal.web.components.DataPublisher;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.components.impl.RemoteIserverMessenger;
import com.torrerio.iportal.web.components.impl.publish.DetectTypesCanBePublishedHelper;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.web.utils.ServiceProxiedUrlUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.iportal.web.utils.datapublishment.CloudInstanceXmlTool;
import com.torrerio.iportal.web.utils.datapublishment.CloudUrlManager;
import com.torrerio.iportal.web.utils.datapublishment.DataServiceTypeConfiguration;
import com.torrerio.iportal.web.utils.datapublishment.MonitorNodesInfoUtils;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.IportalServiceProxy;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.services.components.DataConfig;
import com.torrerio.services.components.commontypes.ValidateResult;
import com.torrerio.services.components.commontypes.WeightFieldInfo;
import com.torrerio.services.components.commontypes.WeightFieldInfo3D;
import com.torrerio.services.providers.TransportationAnalystSetting;
import com.torrerio.services.providers.UGCNetworkAnalyst3DSetting;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TypedResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * Its only instance state is the three injected components and the messenger; every operation
 * receives the data item or service ID it works on as an argument.
 */
public class DataServicesResource {

    /**
     * One shared message source serves the localized log lines and the texts of the HttpExceptions
     * thrown below.
     */
    private static final TypedResourceManager<IPortalResource> resourceManager = new TypedResourceManager<>(IPortalResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(DataServicesResource.class, resourceManager);

    /**
     * Loaded once when the class loads; checkDataItem rejects any item whose type is not in this
     * set.
     */
    private static Set<DataItem.DataItemType> supportedDataTypes = DataServiceTypeConfiguration.getSupportedDataTypes();

    private DataPublisher publisher;

    private DataItemComponent dataItemComponent;

    private ServiceInfoComponent serviceInfoComponent;

    /**
     * Sends the GET and PUT requests made by the two editable-flag helpers at the end of the
     * class.
     */
    private RemoteIserverMessenger messenger;

    /**
     * JSON key holding the instance XML, used both when reading a cloud instance and when writing
     * it back.
     */
    public final static String KEY_INSTANCE_XML = "serviceXml";

    public DataServicesResource(DataItemComponent dataItemComponent, ServiceInfoComponent serviceInfoComponent, DataPublisher publisher) {
        this.dataItemComponent = dataItemComponent;
        this.serviceInfoComponent = serviceInfoComponent;
        this.publisher = publisher;
        // The messenger is created here instead of being injected; tests or callers can swap it
        // later through setMessenger.
        this.messenger = new RemoteIserverMessenger();
    }

    /**
     * Publishes a data item from caller-supplied parameter objects. Checks run in a fixed order:
     * item validity, no publish in progress, types parsed from the parameters, none of them
     * already on the item, and analyst settings valid. Any failure throws before the publisher is
     * called, so nothing is created. The caller's parameter objects are changed in place, and the
     * result's custom value is the comma-joined list of their service IDs.
     */
    public MethodResult publishDataService(DataItem dataItem, DataServiceParameter[] parameters) {
        checkDataItem(dataItem);

        checkNotPublishing(dataItem);

        List<DataServiceType> serviceTypes = getServiceTypes(dataItem.storageId, parameters);

        checkServiceTypesNotPublished(dataItem, serviceTypes);

        validateServiceSettings(parameters);

        MethodResult methodResult = new MethodResult();
        methodResult.setSucceed(true);
        // The default name is the file name up to its first dot. For example "roads.v2.zip"
        // becomes "roads", and a name without a dot is used whole.
        String serviceName = dataItem.fileName;
        if (serviceName.indexOf('.') != -1) {
            serviceName = serviceName.substring(0, serviceName.indexOf('.'));
        }
        List<String> serviceIDs = new ArrayList();
        List<DataServiceParameter> serviceParameters = new ArrayList();
        // Keeps the parameters whose type is in the parsed list and gives each one a service ID
        // and a register type before it goes to the publisher.
        for (DataServiceParameter parameter : parameters) {
            if(serviceTypes.contains(parameter.serviceType)) {
                // Database-type items get the fixed ID "data_" plus the item id, so item 42 gives
                // "data_42". Other items get a unique randomized ID built from the parameter's own
                // service name when set, else from the name taken from the file.
                if (dataItemComponent.isDBDataItemType(dataItem.type)) {
                    parameter.serviceID = "data_" + dataItem.id;
                } else {
                    parameter.serviceID = dataItemComponent.createUniqueServiceIdWithRandomText(
                            StringUtils.isNotEmpty(parameter.serviceName) ? parameter.serviceName : serviceName, parameter.serviceType);
                }
                // A register type the caller left null defaults to REST.
                parameter.registerServiceType = parameter.registerServiceType != null ? parameter.registerServiceType :
                        DataServiceParameter.RegisterServiceType.REST;
                serviceParameters.add(parameter);
            }
        }

        // A publisher failure is logged with the item id and only clears the success flag; it does
        // not throw.
        if (!this.publisher.publish(dataItem, serviceParameters))
        {
            logger.warn("{}{}", resourceManager.getMessage(IPortalResource.DATAPUBLISHMANAGERRESOURCE_PUBLISH_FAILED), dataItem.id);
            methodResult.setSucceed(false);
        }
        // The IDs are collected even when publishing failed, so the caller still learns which IDs
        // were attempted.
        for (DataServiceParameter parameter : serviceParameters) {
            serviceIDs.add(parameter.serviceID);
        }
        methodResult.setCustomResult(StringUtils.join(serviceIDs, ","));

        return methodResult;

    }

    /**
     * Only transportation analyst and 3D network analyst parameters carry a setting that needs
     * checking. Null entries and every other type pass without inspection.
     */
    private void validateServiceSettings(DataServiceParameter[] parameters) {
        for (DataServiceParameter parameter : parameters) {
            if(null != parameter) {
                if(DataServiceType.RESTTRANSPORTATIONANALYST.equals(parameter.serviceType)
                        || DataServiceType.REST_NETWORKANALYST3D.equals(parameter.serviceType)) {
                    validateServiceSetting(parameter.serviceSetting, parameter.serviceType);
                }
            }
        }
    }

    /**
     * Joins the parameters' types with commas so the same parser as the request-string path can
     * check them. For example RESTMAP and RESTTRANSPORTATIONANALYST become
     * "RESTMAP,RESTTRANSPORTATIONANALYST".
     */
    private List<DataServiceType> getServiceTypes(String storageId, DataServiceParameter[] parameters) {
        String serviceTypeStr = StringUtils.join(Arrays.stream(parameters).map(parameter->parameter.serviceType).collect(Collectors.toList()), ",");
        return parseServiceTypes(storageId, serviceTypeStr);
    }

    /**
     * Request-driven variant. The types come from the "serviceType" request parameter, and the
     * register type, map names and analyst settings come from other request parameters. Unlike the
     * array variant, it builds a new parameter object for each requested type. The success flag
     * and the custom result of joined IDs follow the same rules.
     */
    public MethodResult publishDataService(HttpServletRequest request, DataItem dataItem, String serviceName)
    {
        checkDataItem(dataItem);

        checkNotPublishing(dataItem);

        // A blank or missing serviceType parameter yields a single RESTMAP service, as decided in
        // parseServiceTypes.
        List<DataServiceType> serviceTypes = parseServiceTypes(dataItem.storageId, request.getParameter("serviceType"));

        checkServiceTypesNotPublished(dataItem, serviceTypes);

        Map<String, String> parameterMap = UrlTool.buildUrlParameter(request);

        // Settings are validated against the raw request values before any ID is generated, so
        // invalid input creates no services.
        validateSettingParams(parameterMap, serviceTypes);

        MethodResult methodResult = new MethodResult();
        methodResult.setSucceed(true);

        if (StringUtils.isNotEmpty(serviceName))
            serviceName = serviceName;
        else
        {
            // Without an explicit name, the file name up to its first dot is used, as in the array
            // variant.
            serviceName = dataItem.fileName;
            if (serviceName.indexOf('.') != -1) {
                serviceName = serviceName.substring(0, serviceName.indexOf('.'));
            }
        }

        List<String> serviceIDs = new ArrayList();
        List<DataServiceParameter> serviceParameters = new ArrayList();
        // The register type and the map names apply to the whole request and are copied onto each
        // service built below.
        DataServiceParameter.RegisterServiceType serviceType = getRegisterServiceType(request);
        List<String> mapNames = getRegisterMapNames(request);
        for (DataServiceType dataServiceType : serviceTypes) {
            DataServiceParameter parameter = new DataServiceParameter();
            // Every service on this path gets a randomized unique ID, including services for
            // database items; the "data_" rule of the array variant is not applied here.
            parameter.serviceID = this.dataItemComponent.createUniqueServiceIdWithRandomText(serviceName, dataServiceType);
            parameter.serviceType = dataServiceType;
            parameter.registerServiceType = serviceType;
            // Map names attach only to RESTMAP services, and each parameter gets its own copy of
            // the list. A null list from a failed parse is treated like an empty one by
            // isNotEmpty.
            if (DataServiceType.RESTMAP.equals(dataServiceType) && CollectionUtils.isNotEmpty(mapNames)) {
                parameter.registerMapNames = new ArrayList<>(mapNames);
            }

            if(DataServiceType.RESTTRANSPORTATIONANALYST.equals(dataServiceType)) {
                // The setting string is passed through unparsed; validateSettingParams has already
                // checked that it holds every required field.
                parameter.serviceSetting = parameterMap.get("transportationAnalystSetting");
            }

            if(DataServiceType.REST_NETWORKANALYST3D.equals(dataServiceType)) {
                parameter.serviceSetting = parameterMap.get("networkAnalyst3DSetting");
            }

            serviceParameters.add(parameter);


        }

        if (!this.publisher.publish(dataItem, serviceParameters))
        {
            logger.warn("{}{}", resourceManager.getMessage(IPortalResource.DATAPUBLISHMANAGERRESOURCE_PUBLISH_FAILED), dataItem.id);
            methodResult.setSucceed(false);
        }
        for (DataServiceParameter parameter : serviceParameters) {
            serviceIDs.add(parameter.serviceID);
        }
        methodResult.setCustomResult(StringUtils.join(serviceIDs, ","));

        return methodResult;
    }


    /**
     * Parses the analyst settings from the request parameters, and only for the types actually
     * requested. It throws a bad request unless the setting exists, has at least one weight field
     * entry, and has non-empty datasource, dataset, edge ID, node ID, from-node and to-node
     * fields. A missing parameter parses to the null default and fails the same way.
     */
    private void validateSettingParams(Map<String, String> params, List<DataServiceType> serviceTypes) {

        if(serviceTypes.contains(DataServiceType.RESTTRANSPORTATIONANALYST)) {
            TransportationAnalystSetting transportationAnalystSetting = UrlTool.parseParamValue("transportationAnalystSetting", params, TransportationAnalystSetting.class, null);
            if(transportationAnalystSetting == null || ArrayUtils.isEmpty(transportationAnalystSetting.weightFieldInfos)
                    || StringUtils.isAnyEmpty(transportationAnalystSetting.datasourceName, transportationAnalystSetting.datasetName, transportationAnalystSetting.edgeIDField,
                    transportationAnalystSetting.nodeIDField, transportationAnalystSetting.fromNodeIDField, transportationAnalystSetting.toNodeIDField)) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "Illegal parameter required for publishing Transportation Analysis service.");
            } else {
                // Every weight field entry must be non-null and carry a forward field, a back
                // field and a name. One bad entry rejects the whole request.
                for(WeightFieldInfo weightFieldInfo: transportationAnalystSetting.weightFieldInfos) {
                    if(null == weightFieldInfo || StringUtils.isAnyEmpty(weightFieldInfo.forwardWeightField, weightFieldInfo.backWeightField, weightFieldInfo.name)) {
                        throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "Illegal parameter required for publishing Transportation Analysis service.");
                    }
                }
            }
        }
        // The same rule for the 3D network analyst setting, using its from-to and to-from weight
        // fields and its fNodeIDfield and tNodeIDField names.
        if(serviceTypes.contains(DataServiceType.REST_NETWORKANALYST3D)) {
            UGCNetworkAnalyst3DSetting networkAnalyst3DSetting = UrlTool.parseParamValue("networkAnalyst3DSetting", params, UGCNetworkAnalyst3DSetting.class, null);
            if(networkAnalyst3DSetting == null || ArrayUtils.isEmpty(networkAnalyst3DSetting.weightFieldInfo3Ds)
                    ||  StringUtils.isAnyEmpty(networkAnalyst3DSetting.datasourceName, networkAnalyst3DSetting.datasetName, networkAnalyst3DSetting.edgeIDField,
                    networkAnalyst3DSetting.nodeIDField, networkAnalyst3DSetting.fNodeIDfield, networkAnalyst3DSetting.tNodeIDField)) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "Illegal parameter required for publishing 3D Network Analysis service.");
            } else {
                for(WeightFieldInfo3D weightFieldInfo3D: networkAnalyst3DSetting.weightFieldInfo3Ds) {
                    if(null == weightFieldInfo3D || StringUtils.isAnyEmpty(weightFieldInfo3D.ftWeightField, weightFieldInfo3D.tfWeightField, weightFieldInfo3D.name)) {
                        throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "Illegal parameter required for publishing 3D Network Analysis service.");
                    }
                }
            }
        }
    }

    /**
     * Reads registerServiceType as a JSON value. A blank or unparsable value falls back to REST,
     * so a bad value is only logged and never rejected.
     */
    private DataServiceParameter.RegisterServiceType getRegisterServiceType(HttpServletRequest request) {
        String registerServiceTypeStr = request.getParameter("registerServiceType");
        if (StringUtils.isBlank(registerServiceTypeStr)) {
            return DataServiceParameter.RegisterServiceType.REST;
        }
        try {
            return JsonConverter.parseJson(registerServiceTypeStr, DataServiceParameter.RegisterServiceType.class);
        } catch (Exception e) {
            logger.warn("parse registerServiceType failed.");
            return DataServiceParameter.RegisterServiceType.REST;
        }
    }

    /**
     * Reads registerMapNames as a JSON list of strings. A blank value gives an empty list, while a
     * parse failure is logged and gives null, which the caller treats as no names.
     */
    private List<String> getRegisterMapNames(HttpServletRequest request) {
        String mapNamesStr = request.getParameter("registerMapNames");
        if (StringUtils.isBlank(mapNamesStr)) {
            return Collections.emptyList();
        }
        try {
            return JsonConverter.parseJsonToList(mapNamesStr, String.class);
        } catch (Exception e) {
            logger.warn("parse registerMapNames failed.");
            return null;
        }
    }

    /**
     * Republishes existing services named by the serviceID of each parameter. Each one must exist
     * and be in PUBLISH_FAILED or DISENGAGED status, or the call throws before anything is
     * republished. The stored type and setting are reused, and a non-empty setting from the caller
     * replaces the stored one after validation. All collected services go to the publisher in one
     * call.
     */
    public MethodResult rePublishDataService(DataItem dataItem, DataServiceParameter[] parameters)
    {
        checkDataItem(dataItem);

        checkNotPublishing(dataItem);

        List<DataServiceParameter> serviceParameters = new ArrayList();
        for (DataServiceParameter parameter : parameters)
        {
            DataServiceInfo service = this.dataItemComponent.getDataServiceInfoByServiceId(parameter.serviceID);
            if (service == null)
            {
                logger.warn(resourceManager.getMessage(IPortalResource.DATAPUBLISHER_SERVICEID_NOT_EXIST, parameter.serviceID));
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.DATAPUBLISHMANAGERRESOURCE_SERVICE_NOTFOUND, parameter.serviceID));
            }
            // Only failed or disengaged services may be republished. A PUBLISHED or PUBLISHING
            // service triggers the SERVICEID_PUBLISHED error.
            if ((!DataItem.ServiceStatus.PUBLISH_FAILED.equals(service.serviceStatus)) && (!DataItem.ServiceStatus.DISENGAGED.equals(service.serviceStatus)))
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.DATAPUBLISHMANAGERRESOURCE_SERVICEID_PUBLISHED, parameter.serviceID));

            DataServiceParameter serviceParameter = toServiceParameter(service);

            // An empty setting keeps the stored one. A supplied setting is validated against the
            // stored service type, not any type the caller sent.
            if(StringUtils.isNotEmpty(parameter.serviceSetting)) {
                validateServiceSetting(parameter.serviceSetting, serviceParameter.serviceType);
                serviceParameter.serviceSetting = parameter.serviceSetting;
            }
            serviceParameters.add(serviceParameter);
        }

        MethodResult methodResult = new MethodResult();
        // A single publisher call covers every service, so one failure marks the whole result as
        // failed.
        if (!this.publisher.rePublish(dataItem, serviceParameters, true))
        {
            logger.warn(resourceManager.getMessage(IPortalResource.DATAPUBLISHMANAGERRESOURCE_PUBLISH_FAILED));
            methodResult.setSucceed(false);
        }
        else
        {
            methodResult.setSucceed(true);
        }

        return methodResult;
    }

    /**
     * Parses a JSON setting string for the two analyst types and applies the same required-field
     * rules as validateSettingParams. A parse exception becomes the same bad-request error as a
     * missing field. Any other service type is accepted without looking at the setting.
     */
    private void validateServiceSetting(String serviceSetting, DataServiceType serviceType) {
        switch (serviceType) {
            case RESTTRANSPORTATIONANALYST:
                TransportationAnalystSetting transportationAnalystSetting = null;
                try {
                    transportationAnalystSetting = JsonConverter.parseJson(serviceSetting, TransportationAnalystSetting.class);
                } catch (Exception e) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "Illegal parameter required for publishing Transportation Analysis service.");
                }
                if(transportationAnalystSetting == null || ArrayUtils.isEmpty(transportationAnalystSetting.weightFieldInfos)
                        || StringUtils.isAnyEmpty(transportationAnalystSetting.datasourceName, transportationAnalystSetting.datasetName, transportationAnalystSetting.edgeIDField,
                        transportationAnalystSetting.nodeIDField, transportationAnalystSetting.fromNodeIDField, transportationAnalystSetting.toNodeIDField)) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "Illegal parameter required for publishing Transportation Analysis service.");
                } else {
                    // Each weight entry needs forward, back and name fields, so a setting whose
                    // entries lack the back field is rejected even when the top-level fields are
                    // complete.
                    for(WeightFieldInfo weightFieldInfo: transportationAnalystSetting.weightFieldInfos) {
                        if(null == weightFieldInfo || StringUtils.isAnyEmpty(weightFieldInfo.forwardWeightField, weightFieldInfo.backWeightField, weightFieldInfo.name)) {
                            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "Illegal parameter required for publishing Transportation Analysis service.");
                        }
                    }
                }
                break;
            case REST_NETWORKANALYST3D:
                UGCNetworkAnalyst3DSetting networkAnalyst3DSetting = null;
                try {
                    networkAnalyst3DSetting = JsonConverter.parseJson(serviceSetting, UGCNetworkAnalyst3DSetting.class);
                } catch (Exception e) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "Illegal parameter required for publishing 3D Network Analysis service.");
                }
                if(networkAnalyst3DSetting == null || ArrayUtils.isEmpty(networkAnalyst3DSetting.weightFieldInfo3Ds)
                        || StringUtils.isAnyEmpty(networkAnalyst3DSetting.datasourceName, networkAnalyst3DSetting.datasetName, networkAnalyst3DSetting.edgeIDField,
                        networkAnalyst3DSetting.nodeIDField, networkAnalyst3DSetting.fNodeIDfield, networkAnalyst3DSetting.tNodeIDField)) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "Illegal parameter required for publishing 3D Network Analysis service.");
                } else {
                    // The 3D entries are checked on their from-to, to-from and name fields.
                    for(WeightFieldInfo3D weightFieldInfo3D: networkAnalyst3DSetting.weightFieldInfo3Ds) {
                        if(null == weightFieldInfo3D || StringUtils.isAnyEmpty(weightFieldInfo3D.ftWeightField, weightFieldInfo3D.tfWeightField, weightFieldInfo3D.name)) {
                            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "Illegal parameter required for publishing 3D Network Analysis service.");
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Single-service republish by ID. It applies the same existence and status checks as the array
     * variant but always reuses the stored setting unchanged.
     */
    public MethodResult rePublishDataService(DataItem dataItem, String id)
    {
        checkDataItem(dataItem);

        checkNotPublishing(dataItem);

        DataServiceInfo service = this.dataItemComponent.getDataServiceInfoByServiceId(id);
        if (service == null)
        {
            logger.warn(resourceManager.getMessage(IPortalResource.DATAPUBLISHER_SERVICEID_NOT_EXIST, id));

            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.DATAPUBLISHMANAGERRESOURCE_SERVICE_NOTFOUND, id));
        }
        // The status rule matches the array variant: only PUBLISH_FAILED or DISENGAGED services
        // may go on.
        if ((!DataItem.ServiceStatus.PUBLISH_FAILED.equals(service.serviceStatus)) && (!DataItem.ServiceStatus.DISENGAGED.equals(service.serviceStatus)))
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.DATAPUBLISHMANAGERRESOURCE_SERVICEID_PUBLISHED, id));


        MethodResult methodResult = new MethodResult();
        DataServiceParameter serviceParameter = toServiceParameter(service);
        if (!this.publisher.rePublish(dataItem, serviceParameter, true))
        {
            logger.warn(resourceManager.getMessage(IPortalResource.DATAPUBLISHMANAGERRESOURCE_PUBLISH_FAILED));
            methodResult.setSucceed(false);
        }
        else
        {
            methodResult.setSucceed(true);
        }

        return methodResult;
    }


    /**
     * Bulk unpublish driven by service link pages. Map REST links are skipped, a service ID is cut
     * out of each remaining link, and each ID is unpublished separately so one failure does not
     * stop the rest. The result succeeds only when no ID failed. An empty or null list returns a
     * fresh MethodResult without setting the flag.
     */
    public MethodResult deletePublishDataServices(List<ServiceInfo> services) {
        MethodResult methodResult = new MethodResult();
        if (CollectionUtils.isEmpty(services)) {
            return methodResult;
        }
        List<String> failedIds = new ArrayList<>();
        for (ServiceInfo serviceInfo : services) {
            // Links containing "/rest/maps/" are left untouched and are not counted as failures.
            if (serviceInfo.linkPage.contains("/rest/maps/")) {
                continue;
            }
            // Takes the text after the first "/services/" up to the first "/rest". For example
            // ".../services/roads_abc/rest/data" yields "roads_abc".
            String serviceId = serviceInfo.linkPage.split("/services/")[1].split("/rest")[0];

            DataItem dataItem = dataItemComponent.getDataItemByServiceId(serviceId);
            // IDs with no owning data item are skipped silently and do not count as failures.
            if (dataItem == null) {
                continue;
            }

            // 构造unpublish前所需的数据信息
            dataItem.dataItemServices = new ArrayList<>();
            // The item's service list is replaced by this one service so unPublishDataServices
            // sees it as published. If the lookup returns null, the list stays empty,
            // unPublishDataServices throws, and the catch below records the ID as failed.
            DataServiceInfo serviceInfoFromDataItem = dataItemComponent.getDataServiceInfoByServiceId(serviceId);
            if (serviceInfoFromDataItem != null) {
                dataItem.dataItemServices.add(serviceInfoFromDataItem);
            }

            // 基础服务注销
            try {
                if (!this.unPublishDataService(dataItem, serviceId).isSucceed()) {
                    failedIds.add(serviceId);
                }
            } catch (Exception e) {
                // Any exception, including the HttpExceptions thrown by validation, is logged and
                // recorded as a failure so the loop goes on with the next link.
                logger.warn(e.getMessage(), e);
                failedIds.add(serviceId);
            }
        }

        // Success means no ID was recorded as failed; skipped links and items do not lower it.
        if (CollectionUtils.isEmpty(failedIds)) {
            methodResult.setSucceed(true);
        } else {
            methodResult.setSucceed(false);
        }

        return methodResult;
    }

    /**
     * A blank ID yields an empty list, which unPublishDataServices treats as a request to
     * unpublish every service on the item.
     */
    public MethodResult unPublishDataService(DataItem dataItem, String pdsID)
    {
        List<String> serviceIds = new ArrayList<>();
        if (StringUtils.isNotBlank(pdsID)) {
            serviceIds.add(pdsID);
        }

        return unPublishDataServices(dataItem, serviceIds);
    }

    /**
     * Unpublishes the listed services, or every service on the item when the list is null or
     * empty. It throws when the item has no services at all. Listed IDs that are not on the item
     * are skipped, but an ID that is on the item and no longer found by the component throws. Each
     * service is attempted even after an earlier one fails.
     */
    public MethodResult unPublishDataServices(DataItem dataItem, List<String> serviceIds) {
        // 参数校验
        checkDataItem(dataItem);

        checkNotPublishing(dataItem);

        List<DataServiceInfo> pubishedDataServiceInfos = dataItem.dataItemServices;
        if (CollectionUtils.isEmpty(pubishedDataServiceInfos)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.DATAPUBLISHMANAGERRESOURCE_SERVICE_NOTFOUND, ""));
        }

        // 取消服务
        boolean isAllSuccess = true;
        if (CollectionUtils.isNotEmpty(serviceIds)) {  // 注销指定的服务
            for (String serviceId : serviceIds) {
                // The membership test is against the item's own list, so IDs belonging to other
                // items are ignored rather than unpublished.
                if (dataItem.dataItemServices.stream().noneMatch(info -> serviceId.equals(info.serviceID))) {
                    continue;
                }
                DataServiceInfo publishedDataServiceInfo = dataItemComponent.getDataServiceInfoByServiceId(serviceId);
                if (publishedDataServiceInfo == null) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.DATAPUBLISHMANAGERRESOURCE_SERVICE_NOTFOUND, serviceId));
                }
                // The call is placed before && so an earlier false cannot short-circuit it; the
                // flag ends as the AND of all outcomes.
                isAllSuccess = doUnPublishDataService(dataItem, publishedDataServiceInfo) && isAllSuccess;
            }
        } else {  // 注销所有服务
            for (DataServiceInfo publishedDataServiceInfo : pubishedDataServiceInfos) {
                isAllSuccess = doUnPublishDataService(dataItem, publishedDataServiceInfo) && isAllSuccess;
            }
        }


        MethodResult result = new MethodResult();
        result.setSucceed(isAllSuccess);
        return result;
    }


    /**
     * Services whose publication failed have only a local record, so that record is deleted and
     * its result returned. Any other status goes through publisher.unPublish, and a false answer
     * is logged with the service ID. A null info throws instead of returning false.
     */
    public boolean doUnPublishDataService(DataItem dataItem, DataServiceInfo publishedDataServiceInfo)
    {
        if (publishedDataServiceInfo == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.DATAPUBLISHMANAGERRESOURCE_SERVICE_NOTFOUND));
        }

        if (DataItem.ServiceStatus.PUBLISH_FAILED.equals(publishedDataServiceInfo.serviceStatus))
        {
            return dataItemComponent.deleteServiceByServiceID(publishedDataServiceInfo.serviceID);
        }

        DataServiceParameter serviceParameter = toServiceParameter(publishedDataServiceInfo);
        if (! publisher.unPublish(dataItem, serviceParameter, false)) {
            logger.warn(resourceManager.getMessage(IPortalResource.DATAPUBLISHER_SERVICEID_UNPUBLISH_FAILED, publishedDataServiceInfo.serviceID));
            return false;
        }

        return true;
    }


    /**
     * Database-type items report publish capability straight away without asking the publisher.
     * For other items the publisher runs first and the outcome is then read from
     * DetectTypesCanBePublishedHelper by storage ID, so the two steps must stay in this order. A
     * non-null error half is thrown as a bad request carrying its message; otherwise the
     * validation half is returned.
     */
    public ValidateResult detectTypesCanBePublished(DataItem dataItem) {
        checkDataItem(dataItem);
        if(dataItemComponent.isDBDataItemType(dataItem.type)) {
            ValidateResult result = new ValidateResult();
            result.hasDataPublishCapability = true;
            return result;
        }
        this.publisher.detectTypesCanBePublished(dataItem);
        Pair<ValidateResult, MethodResult> pair = DetectTypesCanBePublishedHelper.get(dataItem.storageId);
        Optional.ofNullable(pair.getRight()).ifPresent(error-> {throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, error.getError().getErrorMsg());});
        return pair.getLeft();
    }

    /**
     * Only validates the item; unlike the mutating entry points it does not reject an item that is
     * being published.
     */
    public List<Object> getWorkspaceInfo(DataItem dataItem, String contentType)
    {
        checkDataItem(dataItem);

        return this.publisher.getWorkspaceInfo(dataItem, contentType);
    }

    /**
     * Applies a new coordinate type to each RESTMAP service of the item and leaves the other types
     * alone. An item without services reports success. A failed modification is logged and lowers
     * the result, but the remaining map services are still attempted.
     */
    protected boolean modifyDataService(DataItem dataItem, DataItem.DataCoordType coordType) {
        checkDataItem(dataItem);

        checkNotPublishing(dataItem);

        List<DataServiceInfo> pubishedDataServiceInfos = dataItem.dataItemServices;
        if (CollectionUtils.isEmpty(pubishedDataServiceInfos)) {
            return true;
        }
        boolean isSpatialSucceed = true;
        for (DataServiceInfo publishedDataServiceInfo : pubishedDataServiceInfos) {
            if (publishedDataServiceInfo.serviceType.equals(DataServiceType.RESTMAP) ) {
                DataServiceParameter dataServiceParameter = toServiceParameter(publishedDataServiceInfo);
                // 修改坐标
                dataItem.coordType = coordType;
                // coordType is written onto the item only when a map service exists, so the item
                // is unchanged when there is none.
                if (!publisher.modifyCoordType(dataItem, dataServiceParameter)) {
                    logger.warn("{}{}", resourceManager.getMessage(IPortalResource.DATAPUBLISHER_UPDATEDATACOORDINATE_FAILED), publishedDataServiceInfo.serviceID);
                    isSpatialSucceed = false;
                }
            }
        }
        return isSpatialSucceed;
    }

    /**
     * Skips checkDataItem and checks only that no publish is running. An item without services
     * returns true without contacting the publisher.
     */
    protected boolean updateRemoteData(DataItem dataItem) {
        checkNotPublishing(dataItem);
        List<DataServiceInfo> pubishedDataServiceInfos = dataItem.dataItemServices;
        if (CollectionUtils.isEmpty(pubishedDataServiceInfos)) {
            return true;
        }
        if (!publisher.updateRemoteData(dataItem)) {
            logger.warn(resourceManager.getMessage(IPortalResource.DATAPUBLISHER_UPDATEDATA_FAILED));
            return false;
        }
        return true;
    }

    /**
     * Walks the list in order and returns false at the first failure, so services handled earlier
     * stay removed. Failed records are deleted locally, published ones are unpublished, and a
     * service still publishing returns false. Other statuses, such as disengaged, are passed over.
     */
    protected boolean deleteDataService(DataItem dataItem, List<DataServiceInfo> dataServiceInfoList)
    {
        for (DataServiceInfo dataServiceInfo : dataServiceInfoList) {

            if (DataItem.ServiceStatus.PUBLISH_FAILED.equals(dataServiceInfo.serviceStatus))
            {
                if (! this.dataItemComponent.deleteServiceByServiceID(dataServiceInfo.serviceID)) {
                    return false;
                }
            }
            else if (DataItem.ServiceStatus.PUBLISHED.equals(dataServiceInfo.serviceStatus))
            {
                DataServiceParameter serviceParameter = toServiceParameter(dataServiceInfo);
                if (!publisher.unPublish(dataItem, serviceParameter, false)) {
                    return false;
                }
            }
            else if (DataItem.ServiceStatus.PUBLISHING.equals(dataServiceInfo.serviceStatus))
                return false;
        }
        return true;
    }

    /**
     * Returns false both when the publisher has no precheck capability and when its check fails;
     * isDataPreCheckAvailable tells the two apart.
     */
    protected boolean preCheckDataServices(DataItem dataItem) {
        if(publisher instanceof DataPublishPrechecker) {
            return ((DataPublishPrechecker)publisher).checkData(dataItem);
        }
        return false;
    }

    public boolean isDataPreCheckAvailable() {
        return publisher instanceof DataPublishPrechecker;
    }

    /**
     * Returns one status per service in list order, or an empty list when the item has none.
     * Failed services are answered locally as existing with progress 0, and published ones as
     * existing with progress 100. Only services in any other status are queried from the
     * publisher.
     */
    protected List<PublisherStatus> getDataServicesStatus(DataItem dataItem)
    {
        checkDataItem(dataItem);

        List<PublisherStatus> publisherStatusList = new ArrayList<>();
        List<DataServiceInfo> pubishedDataServiceInfos = dataItem.dataItemServices;
        if (CollectionUtils.isEmpty(pubishedDataServiceInfos)) {
            return publisherStatusList;
        }

        for (DataServiceInfo publishedDataServiceInfo : pubishedDataServiceInfos) {
            PublisherStatus reply = new PublisherStatus();
            if (DataItem.ServiceStatus.PUBLISH_FAILED.equals(publishedDataServiceInfo.serviceStatus))
            {
                reply.exist = true;
                reply.progress = 0;
            }
            else if (DataItem.ServiceStatus.PUBLISHED.equals(publishedDataServiceInfo.serviceStatus))
            {
                reply.exist = true;
                reply.progress = 100;
            }
            else
            {
                DataServiceParameter serviceParameter = toServiceParameter(publishedDataServiceInfo);
                reply = this.publisher.searchServicesStatus(dataItem, serviceParameter);
            }
            publisherStatusList.add(reply);
        }

        return publisherStatusList;
    }




    /**
     * Copies only the ID, type and setting. Register type and map names are left at their
     * defaults, so republish and unpublish never resend them.
     */
    private static DataServiceParameter toServiceParameter(DataServiceInfo service)
    {
        DataServiceParameter serviceParameter = new DataServiceParameter();
        serviceParameter.serviceID = service.serviceID;
        serviceParameter.serviceType = service.serviceType;
        serviceParameter.serviceSetting = service.serviceSetting;
        return serviceParameter;
    }

    /**
     * A null item or blank storageId fails with DATA_NOTFOUND, and a type outside
     * supportedDataTypes fails with DATA_TYPE_NOT_SUPPORT_PUBLISH.
     */
    private static void checkDataItem(DataItem dataItem)
    {
        if ((dataItem == null) || (StringUtils.isBlank(dataItem.storageId))) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.DATAPUBLISHMANAGERRESOURCE_DATA_NOTFOUND));
        }

        if (!supportedDataTypes.contains(dataItem.type)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.DATA_TYPE_NOT_SUPPORT_PUBLISH));
        }
    }

    /**
     * A PUBLISHING status on the item itself blocks every entry point that calls this, so
     * operations on one item cannot overlap.
     */
    private static void checkNotPublishing(DataItem dataItem) {
        if (DataItem.ServiceStatus.PUBLISHING.equals(dataItem.serviceStatus))
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.DATAPUBLISHMANAGERRESOURCE_OPERATING));
    }

    /**
     * Splits a comma-separated list of enum names. Storage IDs starting with "relationship_" are
     * checked against the relationship type set, and all others against the general set. Unknown
     * names, which make valueOf throw, and unsupported names both fail with
     * NOT_SUPPORTED_SERVICETYPE. Duplicates are rejected after parsing, so "RESTMAP,RESTMAP" fails
     * with the duplicate error.
     */
    private static List<DataServiceType> parseServiceTypes(String storageId, String serviceTypeStr)
    {
        List<DataServiceType> serviceTypes = new ArrayList();
        if (StringUtils.isBlank(serviceTypeStr)) {
            serviceTypes.add(DataServiceType.RESTMAP);
            return serviceTypes;
        }
        String[] serviceTypeStrs = serviceTypeStr.split(",");
        Set<DataServiceType> supportedServiceTypes = null;
        if (storageId.startsWith("relationship_")) {
            supportedServiceTypes = DataServiceTypeConfiguration.getRelationshipSupportedServiceTypes();
        } else {
            supportedServiceTypes = DataServiceTypeConfiguration.getSupportedServiceTypes();
        }
        for (String name : serviceTypeStrs) {
            try {
                DataServiceType dataServiceType = DataServiceType.valueOf(name);
                if (!supportedServiceTypes.contains(dataServiceType)) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                            resourceManager.getMessage(IPortalResource.DATAPUBLISHMANAGERRESOURCE_NOT_SUPPORTED_SERVICETYPE, name));
                }

                serviceTypes.add(dataServiceType);
            } catch (IllegalArgumentException e) {
                logger.warn(e.getMessage(), e);
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.DATAPUBLISHMANAGERRESOURCE_NOT_SUPPORTED_SERVICETYPE, name));
            }
        }
        // Comparing the set size with the list size detects a repeated type: two entries that
        // collapse to one set member give 1 against 2.
        Set<DataServiceType> noDuplicateSset = Sets.newHashSet(serviceTypes);
        if (noDuplicateSset.size() != serviceTypes.size()) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "Contains duplicate service types.");
        }

        return serviceTypes;
    }

    /**
     * Throws on the first existing service whose type is requested again. For example, an item
     * that already has RESTMAP cannot publish RESTMAP a second time.
     */
    private static void checkServiceTypesNotPublished(DataItem dataItem, List<DataServiceType> dataServiceTypes)
    {
        if (CollectionUtils.isNotEmpty(dataItem.dataItemServices)) {
            for (DataServiceInfo dataService : dataItem.dataItemServices) {
                if (dataServiceTypes.contains(dataService.serviceType)) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.DATAPUBLISHMANAGERRESOURCE_SERVICETYPE_PUBLISHED, new Object[] { dataService.serviceType }));
                }
            }
        }
    }

    /**
     * Looks up one data item's services and rewrites their addresses in place before returning
     * them.
     */
    public List<DataServiceInfo> getDataServicesInfo(HttpServletRequest request, Integer dataId, User user) {
        List<DataServiceInfo> dataServiceInfos = dataItemComponent.getDataServiceInfosByDataId(dataId);
        fillProxiedAddresses(dataServiceInfos, user, request);
        return dataServiceInfos;
    }

    /**
     * Gathers the services of all IDs into one list so the proxy lookup runs as a single batch.
     * The map holds the same objects, so the rewritten addresses show through it.
     */
    public Map<Integer, List<DataServiceInfo>> getDatasServicesInfo(HttpServletRequest request, List<Integer> dataIds, User user) {
        Map<Integer, List<DataServiceInfo>> dataServiceInfosGroupByDataId = Maps.newHashMap();
        List<DataServiceInfo> result = Lists.newArrayList();
        for (Integer dataId : dataIds) {
            List<DataServiceInfo> dataServiceInfos = dataItemComponent.getDataServiceInfosByDataId(dataId);
            dataServiceInfosGroupByDataId.put(dataId, dataServiceInfos);
            result.addAll(dataServiceInfos);
        }
        fillProxiedAddresses(result, user, request);
        return dataServiceInfosGroupByDataId;
    }

    /**
     * Addresses are left as stored when the proxy is absent or disabled. Otherwise unpublished
     * services get an empty address, and published addresses are resolved in one batch for the
     * user. The "${iportalProxyServiceRoot}" placeholder is then filled with a root derived from
     * the request's host, and a published service with no proxied URL also ends with an empty
     * address.
     */
    private void fillProxiedAddresses(List<DataServiceInfo> dataServiceInfos, User user, HttpServletRequest request) {
        if (CollectionUtils.isEmpty(dataServiceInfos)) {
            return;
        }
        IportalServiceProxy iportalServiceProxy = IportalSettingManager.getInstance().getIportalSetting().serviceProxy;
        if (iportalServiceProxy == null || !iportalServiceProxy.enable) {
            return;
        }
        List<String> addressesGroupByOrganization = new ArrayList<>();
        for (DataServiceInfo dataServiceInfo : dataServiceInfos) {
            if (!DataItem.ServiceStatus.PUBLISHED.equals(dataServiceInfo.serviceStatus)) {
                dataServiceInfo.address = "";
            } else {
                addressesGroupByOrganization.add(dataServiceInfo.address);
            }
        }

        // The user's name scopes the lookup, so a user must be supplied whenever the proxy is
        // enabled and services exist.
        Map<String, String> proxiedUrls = serviceInfoComponent.getProxiedUrl(user.name, addressesGroupByOrganization, true);
        String requestHost = request.getServerName();
        String fixHost = ServiceProxiedUrlUtils.getRealProxyServiceRoot(requestHost, null);
        for (DataServiceInfo dataServiceInfo : dataServiceInfos) {
            if (!DataItem.ServiceStatus.PUBLISHED.equals(dataServiceInfo.serviceStatus)) {
                dataServiceInfo.address = "";
                continue;
            }
            String proxiedUrl = proxiedUrls.get(dataServiceInfo.address);
            if (proxiedUrl != null) {
                // Only the first occurrence of the placeholder is replaced.
                proxiedUrl = StringUtils.replaceOnce(
                        proxiedUrl, "${iportalProxyServiceRoot}", fixHost);
                dataServiceInfo.address = proxiedUrl;
            } else {
                dataServiceInfo.address = "";
            }
        }
    }

    /**
     * Finds the node hosting the service, pushes the new editable flag there, and updates the
     * local record only when the remote change succeeded. A missing service, service ID or node ID
     * is answered with not found. An unknown node, a node without address, or a non-cloud node
     * without manager token returns a failed result without throwing.
     */
    public MethodResult updateDataServicesInfo(String serviceId, DataServiceInfo dataServiceInfo) {
        DataServiceInfo dataServiceInfoOld = dataItemComponent.getDataServiceInfoByServiceId(serviceId);
        if (null == dataServiceInfoOld || StringUtils.isEmpty(dataServiceInfoOld.serviceID)
                || StringUtils.isEmpty(dataServiceInfoOld.serviceNode)) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
        MethodResult methodResult = new MethodResult();
        methodResult.setSucceed(false);
        MonitorNodesInfoUtils monitorNodesInfoUtil = MonitorNodesInfoUtils.getInstance();
        MonitorNodeInfo nodeInfo = monitorNodesInfoUtil.getMonitorNodeInfoById(dataServiceInfoOld.serviceNode);
        if ((null == nodeInfo) || StringUtils.isBlank(nodeInfo.address) || (!nodeInfo.supportCloudNative && StringUtils.isBlank(nodeInfo.managerToken))) {
            return methodResult;
        }

        boolean succeed = false;
        // Cloud-native nodes are updated through the instance XML endpoints; other nodes go
        // through the component manager JSON API with a token.
        if(nodeInfo.supportCloudNative) {
            succeed = updateEditableOnCloud(nodeInfo, dataServiceInfoOld, dataServiceInfo);
        } else {  // 传统网络环境
            succeed = updateEditableOnNode(nodeInfo, dataServiceInfoOld, dataServiceInfo);
        }

        if(succeed) {
            dataItemComponent.updateServiceEditableByServiceId(serviceId, dataServiceInfo.editable);
        }

        methodResult.setSucceed(succeed);
        return methodResult;
    }

    /**
     * Reads the component setting JSON from the manager endpoint, with the token in the query
     * string, and converts its config to DataConfig by serializing it and parsing it again. The
     * whole setting is written back with PUT only when the flag differs. XOR is true exactly when
     * the two values differ, for example stored true and requested false. An unchanged flag
     * returns true without a write, and a non-OK read or a missing config returns false.
     */
    private boolean updateEditableOnNode(MonitorNodeInfo nodeInfo, DataServiceInfo dataServiceInfoOld,
                                         DataServiceInfo dataServiceInfo) {
        String url = nodeInfo.address + "/manager/components/" + dataServiceInfoOld.serviceID + ".json?token=" + nodeInfo.managerToken;
        RemoteIserverResponseInfo reponseInfo = messenger.execute(url, null, "GET");
        if (reponseInfo.isStatusOK()) {
            ComponentSetting componentSetting = JSON.parseObject(reponseInfo.getResponseEntity(), ComponentSetting.class);
            if (null != componentSetting && null != componentSetting.config) {
                DataConfig dataConfig = JSON.parseObject(componentSetting.config.toString(), DataConfig.class);
                if (dataConfig.isEditable() ^ dataServiceInfo.editable) {
                    dataConfig.setEditable(dataServiceInfo.editable);
                    componentSetting.config = dataConfig;
                    RemoteIserverResponseInfo updateReponse = messenger.execute(url, componentSetting, "PUT");
                    return updateReponse.isStatusOK();
                }
                return true;
            }
        }
        return false;
    }

    private boolean updateEditableOnCloud(MonitorNodeInfo nodeInfo, DataServiceInfo dataServiceInfoOld,
                                          DataServiceInfo dataServiceInfo) {
        // Reads the instance through the cloud URL manager, takes the XML stored under serviceXml,
        // and extracts the component setting. It changes the editable flag and writes the updated
        // XML back together with the component name and the "rest" interface. A missing key or a
        // config that is not a DataConfig returns false, and an unchanged flag returns true
        // without a write.
        CloudUrlManager urlManager = new CloudUrlManager(nodeInfo);
        // 获取 serviceXml
        String urlGetServiceXml = urlManager.getInstanceGetUrl(dataServiceInfoOld.serviceID, "rest");
        RemoteIserverResponseInfo reponseInfo = messenger.execute(urlGetServiceXml, null, "GET");
        if (reponseInfo.isStatusOK()) {
            JSONObject jsonResponse = JSON.parseObject(reponseInfo.getResponseEntity());
            if(!jsonResponse.containsKey(KEY_INSTANCE_XML)) {
                return false;
            }
            String serviceXml = jsonResponse.getString(KEY_INSTANCE_XML);
            // 读取当前配置信息
            CloudInstanceXmlTool instanceTool = new CloudInstanceXmlTool();
            ComponentSetting componentSeting = instanceTool.getComponentSetting(serviceXml);
            if(!(componentSeting.config instanceof DataConfig)) {
                return false;
            }
            // The cast gives the same object held by the setting, so setting the flag below also
            // changes the setting passed to updateComponentSetting.
            DataConfig dataConfig = (DataConfig) componentSeting.config;
            if (dataServiceInfo.editable == dataConfig.isEditable()) {
                // 无需更新
                return true;
            }
            // 修改后保存服务配置
            dataConfig.setEditable(dataServiceInfo.editable);
            String urlInstanceUpdate = urlManager.getInstanceUpdateUrl();
            JSONObject updatedData = new JSONObject();
            updatedData.put("componentName", dataServiceInfoOld.serviceID);
            updatedData.put("interfaceName", "rest");
            // The original XML is combined with the changed setting to produce the text that is
            // sent back.
            updatedData.put(KEY_INSTANCE_XML, instanceTool.updateComponentSetting(serviceXml, componentSeting));
            RemoteIserverResponseInfo updateReponse = messenger.execute(urlInstanceUpdate, JSON.toJSONString(updatedData), "PUT");
            return updateReponse.isStatusOK();
        }
        return false;
    }

    /**
     * Replaces the messenger used by both editable-flag helpers for later calls.
     */
    protected void setMessenger(RemoteIserverMessenger messenger) {
        this.messenger = messenger;
    }
}
