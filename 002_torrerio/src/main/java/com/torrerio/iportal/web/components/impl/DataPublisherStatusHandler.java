/*
 * Applies publish, update, republish and pre-check events to stored state through a
 * DataItemComponent. Service records get PUBLISHING, PUBLISHED or PUBLISH_FAILED, and item and
 * per-service check rows, keyed by MD5 and data type, get CHECKING, UNCHECKED or the results
 * carried in a PublishServiceParameter. Start handlers take the DataItem and its
 * DataServiceParameter list; most completion handlers take the PublishServiceParameter and first
 * call saveCheckInfos, which writes check rows only where none is stored. setDataItemComponent
 * must run before any handler, since every handler goes through that field.
 */
package com.torrerio.iportal.web.components.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.torrerio.iportal.web.commontypes.DataCheckResult;
import com.torrerio.iportal.web.commontypes.DataCheckStatus;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataItemCheckInfo;
import com.torrerio.iportal.web.commontypes.DataItemCheckMsgType;
import com.torrerio.iportal.web.commontypes.DataItemServiceCheckInfo;
import com.torrerio.iportal.web.commontypes.DataItemServiceCheckMsgType;
import com.torrerio.iportal.web.commontypes.DataServiceInfo;
import com.torrerio.iportal.web.commontypes.DataServiceParameter;
import com.torrerio.iportal.web.commontypes.DataServiceType;
import com.torrerio.iportal.web.commontypes.PublishData;
import com.torrerio.iportal.web.commontypes.PublishService;
import com.torrerio.iportal.web.commontypes.PublishServiceParameter;
import com.torrerio.iportal.web.components.DataItemComponent;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.datapublishment.DataServiceTypeConfiguration;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TypedResourceManager;

import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class DataPublisherStatusHandler {

    private static final TypedResourceManager<IPortalResource> resourceManager =
            new TypedResourceManager<>(IPortalResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(DataPublisherStatusHandler.class, resourceManager);

    private DataItemComponent dataItemComponent;

    public void setDataItemComponent(DataItemComponent dataItemComponent) {
        this.dataItemComponent = dataItemComponent;
    }

    /**
     * Records one new service per parameter, stamped with the current time, the monitor node id
     * and PUBLISHING status. A blank serviceName falls back to serviceID, so name " " with id
     * "svc1" is stored as "svc1". Only RESTDATA services on items that isDBDataItemType rejects
     * are marked editable.
     */
    public void handlePublishStarted(DataItem dataItem, List<DataServiceParameter> toPublishedParams, MonitorNodeInfo monitorNodeInfo) {
        for (DataServiceParameter param : toPublishedParams) {
            DataServiceInfo publishedService = new DataServiceInfo();
            publishedService.dataID = dataItem.id;
            publishedService.serviceID = param.serviceID;
            publishedService.serviceName = StringUtils.isNotBlank(param.serviceName)
                    ? param.serviceName
                    : param.serviceID;
            publishedService.serviceType = param.serviceType;
            publishedService.createTime = System.currentTimeMillis();
            publishedService.serviceNode = monitorNodeInfo.id;
            publishedService.serviceStatus = DataItem.ServiceStatus.PUBLISHING;
            publishedService.serviceSetting = param.serviceSetting;
            if (DataServiceType.RESTDATA.equals(publishedService.serviceType) &&
                    !dataItemComponent.isDBDataItemType(dataItem.type)) {
                publishedService.editable = true;
            }
            this.dataItemComponent.addService(publishedService);
        }
    }

    /**
     * Check rows are saved before any status changes; every service in the parameter is then set
     * to PUBLISHED by its id.
     */
    public void handlePublishSuccessed(PublishServiceParameter publishParameter) {
        saveCheckInfos(publishParameter);
        for (PublishService service : publishParameter.services) {
            this.dataItemComponent.updateServiceStatusByServiceID(service.serviceId, DataItem.ServiceStatus.PUBLISHED);
        }
    }

    /**
     * On failure, each service's published flag decides the outcome: if it is set, the service
     * goes back to PUBLISHED, and if it is clear, the service becomes PUBLISH_FAILED. Rows are
     * addressed by data id, the service type's string form and service id, so a null serviceType
     * throws here.
     */
    public void handlePublishFailed(PublishServiceParameter publishParameter) {
        saveCheckInfos(publishParameter);
        for (PublishService service : publishParameter.services) {
            String serviceId = service.serviceId;
            if (!service.published) {
                this.dataItemComponent.updateServiceIdAndStatus(publishParameter.data.dataId, service.serviceType.toString(), serviceId, DataItem.ServiceStatus.PUBLISH_FAILED);
            } else {
                this.dataItemComponent.updateServiceIdAndStatus(publishParameter.data.dataId, service.serviceType.toString(), serviceId, DataItem.ServiceStatus.PUBLISHED);
            }

        }

    }

    /**
     * Only moves each listed service to PUBLISHING; unlike the update-start path, no check rows
     * are touched.
     */
    public void handleRepublishStarted(DataItem dataItem, List<DataServiceParameter> toPublishedParams) {
        for (DataServiceParameter param : toPublishedParams) {
            this.dataItemComponent.updateServiceStatusByServiceID(param.serviceID, DataItem.ServiceStatus.PUBLISHING);
        }
    }

    /**
     * Same as the three-argument form with isDataInRelationshipStore false.
     */
    public void handleUpdateRemoteDataStarted(DataItem dataItem, List<DataServiceParameter> toPublishedParams) {
        this.handleUpdateRemoteDataStarted(dataItem, toPublishedParams, false);
    }

    /**
     * Check rows are touched only if the data type has supported service types for this
     * isDataInRelationshipStore value; service statuses become PUBLISHING either way.
     */
    public void handleUpdateRemoteDataStarted(DataItem dataItem, List<DataServiceParameter> toPublishedParams, boolean isDataInRelationshipStore) {
        // 设置检查中
        if (!CollectionUtils.isEmpty(DataServiceTypeConfiguration.getSupportedServiceTypes(dataItem.type, isDataInRelationshipStore))) {
            // checkingToo is false here, so an item row already CHECKING, or holding any result,
            // keeps its status; only a missing or UNCHECKED row becomes CHECKING.
            if (isCheckable(dataItem, false)) {
                dataItemComponent.insertDataItemCheckInfoOnDuplicateUpdate(
                        createCheckInfo(
                                dataItem.MD5,
                                dataItem.type,
                                DataCheckStatus.CHECKING,
                                null));
            }

            // Requested types are deduplicated, then any type whose stored row is anything but
            // UNCHECKED is dropped. Only new or unchecked types are written as CHECKING.
            for (DataItemServiceCheckInfo serviceCheckInfo : createServiceCheckInfos(
                    dataItem.MD5,
                    dataItem.type,
                    filterUncheckedServiceTypes(dataItem, collectServiceTypes(toPublishedParams), false),
                    DataCheckStatus.CHECKING,
                    null
            )) {
                dataItemComponent.insertDataItemServiceCheckInfoOnDuplicateUpdate(serviceCheckInfo);
            }
        }

        // 设置服务状态PUBLISHING
        for (DataServiceParameter param : toPublishedParams) {
            this.dataItemComponent.updateServiceStatusByServiceID(param.serviceID, DataItem.ServiceStatus.PUBLISHING);
        }
    }

    public void handleUpdateRemoteDataCancelled(DataItem dataItem, List<DataServiceParameter> toUpdateParams) {
        this.handleUpdateRemoteDataCancelled(dataItem, toUpdateParams, false);
    }

    /**
     * Reverses the update start. checkingToo is true in both checks, so rows left CHECKING by the
     * start call go back to UNCHECKED, and missing rows are written as UNCHECKED. Rows with any
     * other non-UNCHECKED status stay as they are.
     */
    public void handleUpdateRemoteDataCancelled(DataItem dataItem, List<DataServiceParameter> toUpdateParams, boolean isDataInRelationshipStore) {
        Set<DataServiceType> updatedServiceType = collectServiceTypes(toUpdateParams);
        // 设置未检查
        if (!CollectionUtils.isEmpty(DataServiceTypeConfiguration.getSupportedServiceTypes(dataItem.type, isDataInRelationshipStore))) {
            if (isCheckable(dataItem, true)) {
                dataItemComponent.insertDataItemCheckInfoOnDuplicateUpdate(
                        createCheckInfo(
                                dataItem.MD5,
                                dataItem.type,
                                DataCheckStatus.UNCHECKED,
                                null));
            }

            for (DataItemServiceCheckInfo serviceCheckInfo : createServiceCheckInfos(
                    dataItem.MD5,
                    dataItem.type,
                    filterUncheckedServiceTypes(dataItem, collectServiceTypes(toUpdateParams), true),
                    DataCheckStatus.UNCHECKED,
                    null
            )) {
                dataItemComponent.insertDataItemServiceCheckInfoOnDuplicateUpdate(serviceCheckInfo);
            }
        }

        // 设置服务状态
        for (DataServiceParameter param : toUpdateParams) {
            // updatedServiceType was collected from these same parameters, so this test holds for
            // each of them and every listed service becomes PUBLISH_FAILED.
            if (updatedServiceType.contains(param.serviceType)) {
                this.dataItemComponent.updateServiceStatusByServiceID(param.serviceID, DataItem.ServiceStatus.PUBLISH_FAILED);
            }
        }
    }

    /**
     * Saves any missing check rows, then marks every service in the parameter PUBLISHED by id.
     */
    public void handleUpdateRemoteDataSuccessed(PublishServiceParameter publishParameter) {
        saveCheckInfos(publishParameter);
        for (PublishService service : publishParameter.services) {
            String serviceID = service.serviceId;
            this.dataItemComponent.updateServiceStatusByServiceID(serviceID, DataItem.ServiceStatus.PUBLISHED);
        }
    }

    /**
     * Like handlePublishFailed but addressed by service id alone: a set published flag restores
     * PUBLISHED, otherwise the service becomes PUBLISH_FAILED.
     */
    public void handleUpdateRemoteDataFailed(PublishServiceParameter publishParameter) {
        saveCheckInfos(publishParameter);
        for (PublishService service : publishParameter.services) {
            String serviceID = service.serviceId;
            if (service.published) {
                this.dataItemComponent.updateServiceStatusByServiceID(serviceID, DataItem.ServiceStatus.PUBLISHED);
            } else {
                this.dataItemComponent.updateServiceStatusByServiceID(serviceID, DataItem.ServiceStatus.PUBLISH_FAILED);
            }

        }
    }

    /**
     * Reverses an interrupted pre-check for the item with this id; the item must exist, or reading
     * its MD5 throws. Only rows currently CHECKING go back to UNCHECKED and rows holding a result
     * are left alone. If no service row is CHECKING, the set stays empty and no service row is
     * written.
     */
    public void handlePreCheckCancelled(int itemID) {
        DataItem dataItem = this.dataItemComponent.getDataItemByDataId(itemID);
        DataItemCheckInfo dataCheckInfo = this.dataItemComponent.getDataItemCheckInfo(dataItem.MD5, dataItem.type);
        List<DataItemServiceCheckInfo> dataServiceCheckInfos = this.dataItemComponent.getDataItemServiceCheckInfosByDataItem(dataItem.MD5, dataItem.type);
        Set<DataServiceType> checkingServiceTypes = Sets.newHashSet();
        if (CollectionUtils.isNotEmpty(dataServiceCheckInfos)) {
            for (DataItemServiceCheckInfo checkInfo : dataServiceCheckInfos) {
                if (checkInfo.checkStatus.equals(DataCheckStatus.CHECKING)) {
                    checkingServiceTypes.add(checkInfo.serviceType);
                }
            }
        }
        if (dataCheckInfo != null && dataCheckInfo.checkStatus == DataCheckStatus.CHECKING) {
            dataItemComponent.insertDataItemCheckInfoOnDuplicateUpdate(createCheckInfo(
                    dataItem.MD5,
                    dataItem.type,
                    DataCheckStatus.UNCHECKED,
                    null
            ));
        }
        List<DataItemServiceCheckInfo> serviceCheckInfos = createServiceCheckInfos(
                dataItem.MD5,
                dataItem.type, checkingServiceTypes,
                DataCheckStatus.UNCHECKED,
                null
        );
        for (DataItemServiceCheckInfo serviceCheckInfo : serviceCheckInfos) {
            dataItemComponent.insertDataItemServiceCheckInfoOnDuplicateUpdate(serviceCheckInfo);
        }
    }

    /**
     * Passes the check results carried in the parameter to the OnDuplicateUpdate calls for the
     * item row and every service row, without reading what is stored, unlike saveCheckInfos.
     * handlePreCheckFailed takes the same steps.
     */
    public void handlePreCheckSuccessed(PublishServiceParameter publishParameter) {
        DataCheckResult dataCheckResult = buildCheckResult(publishParameter);
        dataItemComponent.insertDataItemCheckInfoOnDuplicateUpdate(dataCheckResult.dataCheckInfo);
        for (DataItemServiceCheckInfo serviceCheckInfo : dataCheckResult.serviceCheckInfos) {
            dataItemComponent.insertDataItemServiceCheckInfoOnDuplicateUpdate(serviceCheckInfo);
        }
    }


    public void handlePreCheckFailed(PublishServiceParameter publishParameter) {
        DataCheckResult dataCheckResult = buildCheckResult(publishParameter);
        this.dataItemComponent.insertDataItemCheckInfoOnDuplicateUpdate(dataCheckResult.dataCheckInfo);
        for (DataItemServiceCheckInfo serviceCheckInfo : dataCheckResult.serviceCheckInfos) {
            dataItemComponent.insertDataItemServiceCheckInfoOnDuplicateUpdate(serviceCheckInfo);
        }
    }

    /**
     * Gathers the parameter's item check info and each service's check info into one
     * DataCheckResult, keeping the same object references. A null or empty services list gives an
     * empty list, and the item info is passed on even if null.
     */
    private DataCheckResult buildCheckResult(PublishServiceParameter publishParameter) {
        DataItemCheckInfo dataCheckInfo = publishParameter.data.dataCheckInfo;
        List<DataItemServiceCheckInfo> serviceCheckInfos = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(publishParameter.services)) {
            for (PublishService service : publishParameter.services) {
                serviceCheckInfos.add(service.serviceCheckInfo);
            }
        }
        DataCheckResult dataCheckResult = new DataCheckResult();
        dataCheckResult.dataCheckInfo = dataCheckInfo;
        dataCheckResult.serviceCheckInfos = serviceCheckInfos;
        return dataCheckResult;
    }

    /**
     * Returns null instead of an info when MD5 or type is null. A null status defaults to
     * UNCHECKED, and the message is stored as the enum constant's name, or null.
     */
    private DataItemCheckInfo createCheckInfo(String md5,
                                              DataItem.DataItemType dataType,
                                              DataCheckStatus checkStatus,
                                              DataItemCheckMsgType checkMsgType) {

        if (md5 == null || dataType == null) {
            return null;
        }
        DataItemCheckInfo info = new DataItemCheckInfo();
        info.MD5 = md5;
        info.dataType = dataType;
        info.checkStatus = checkStatus == null ? DataCheckStatus.UNCHECKED : checkStatus;
        info.checkMsg = checkMsgType == null ? null : checkMsgType.name();
        return info;
    }

    /**
     * Makes one info per service type, all sharing MD5, type, status and message. Unlike
     * createCheckInfo, a null status stays null. A null MD5 or type, or a null or empty type set,
     * gives an empty list, so callers can loop over the result directly.
     */
    private List<DataItemServiceCheckInfo> createServiceCheckInfos(String md5,
                                                                   DataItem.DataItemType dataType,
                                                                   Set<DataServiceType> serviceTypes,
                                                                   DataCheckStatus checkStatus,
                                                                   DataItemServiceCheckMsgType checkMsgType) {
        if (md5 == null || dataType == null) {
            return Lists.newArrayList();
        }
        List<DataItemServiceCheckInfo> serviceCheckInfos = Lists.newArrayList();
        if (serviceTypes == null || CollectionUtils.isEmpty(serviceTypes)) {
            return serviceCheckInfos;
        }
        for (DataServiceType serviceType : serviceTypes) {
            DataItemServiceCheckInfo info = new DataItemServiceCheckInfo();
            info.MD5 = md5;
            info.dataType = dataType;
            info.checkStatus = checkStatus;
            info.checkMsg = checkMsgType == null ? null : checkMsgType.name();
            info.serviceType = serviceType;

            serviceCheckInfos.add(info);
        }
        return serviceCheckInfos;
    }

    /**
     * The set removes duplicates, so two parameters of the same service type give one entry.
     */
    private Set<DataServiceType> collectServiceTypes(List<DataServiceParameter> toUpdateParams) {
        Set<DataServiceType> serviceTypes = Sets.newHashSet();
        for (DataServiceParameter param : toUpdateParams) {
            serviceTypes.add(param.serviceType);
        }
        return serviceTypes;
    }

    /**
     * Drops every type whose stored row has any status other than UNCHECKED (or CHECKING, when
     * checkingToo is set, as for a cancelled update). For example, requesting A and B with A stored
     * as CHECKING leaves only B when checkingToo is not set.
     */
    private Set<DataServiceType> filterUncheckedServiceTypes(DataItem dataItem, Set<DataServiceType> serviceTypes, boolean checkingToo) {
        List<DataItemServiceCheckInfo> dataServiceCheckInfoList = this.dataItemComponent.getDataItemServiceCheckInfosByDataItem(dataItem.MD5, dataItem.type);
        Set<DataServiceType> checkedServiceTypes = Sets.newHashSet();
        for (DataItemServiceCheckInfo checkInfo : dataServiceCheckInfoList) {
            if (checkInfo.checkStatus != DataCheckStatus.UNCHECKED && !(checkingToo && checkInfo.checkStatus == DataCheckStatus.CHECKING)) {
                checkedServiceTypes.add(checkInfo.serviceType);
            }
        }
        // Types with no stored row never enter the excluded set, so they always pass through.
        Set<DataServiceType> serviceTypes2Update = Sets.newHashSet();
        for (DataServiceType serviceType : serviceTypes) {
            if (checkedServiceTypes.contains(serviceType)) {
                continue;
            }
            serviceTypes2Update.add(serviceType);
        }
        return serviceTypes2Update;
    }

    /**
     * An item is checkable when it has no data check row or its row is UNCHECKED (or CHECKING, when
     * checkingToo is set). Any other status blocks resetting it.
     */
    private boolean isCheckable(DataItem dataItem, boolean checkingToo) {
        DataItemCheckInfo checkInfo = this.dataItemComponent.getDataItemCheckInfo(dataItem.MD5, dataItem.type);
        // Any stored row must have a non-null checkStatus, since equals is called on it.
        if (checkInfo != null && !checkInfo.checkStatus.equals(DataCheckStatus.UNCHECKED)
                && !(checkingToo && checkInfo.checkStatus.equals(DataCheckStatus.CHECKING)))
            return false;
        return true;
    }

    /**
     * Writes check rows carried in the parameter only where none exists. The item row is written
     * when nothing is stored for the data's MD5 and type, and a service's row when no stored row
     * has its service type. Existing rows are left untouched. For example, with stored rows for
     * types A and B and services A and C, only C's row is inserted.
     */
    private void saveCheckInfos(PublishServiceParameter publishParameter) {
        PublishData data = publishParameter.data;
        DataItemCheckInfo dataCheckInfo = this.dataItemComponent.getDataItemCheckInfo(data.md5, data.dataType);
        List<DataItemServiceCheckInfo> dataServiceCheckInfos = this.dataItemComponent.getDataItemServiceCheckInfosByDataItem(data.md5, data.dataType);
        DataItemCheckInfo dataDataCheckInfo = publishParameter.data.dataCheckInfo;
        if (dataDataCheckInfo != null && dataCheckInfo == null) {
            this.dataItemComponent.insertDataItemCheckInfoOnDuplicateUpdate(dataDataCheckInfo);
        }
        // With no services, only the item row may have been written.
        if (CollectionUtils.isEmpty(publishParameter.services))
            return;
        // Stored rows are read once before this loop, so two services of the same new type are
        // both sent to the insert call.
        for (PublishService service : publishParameter.services) {
            boolean insert = true;
            for (DataItemServiceCheckInfo serviceCheckInfo : dataServiceCheckInfos) {
                if (serviceCheckInfo.serviceType == service.serviceType) {
                    insert = false;
                    break;
                }
            }
            if (insert)
                this.dataItemComponent.insertDataItemServiceCheckInfoOnDuplicateUpdate(service.serviceCheckInfo);
        }
    }
}
