/*
 * Default checks that read the publish parameters inside a DataCommandArgument to decide how a
 * publish request is handled. They cover three questions: whether the data can be synced to the
 * data store, whether a real-space service is requested, and whether some or all requested
 * services use binary storage. Each check returns false when the argument, its publish parameters,
 * or the field it reads is null. The two binary-storage checks read the isSuperMapOL setting once,
 * then stream the services through isUseBinaryStorage.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataServiceType;
import com.torrerio.iportal.web.commontypes.PublishData;
import com.torrerio.iportal.web.commontypes.PublishService;
import com.torrerio.iportal.web.components.impl.publish.DataCommandArgument;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.web.utils.SupermapOnlineUtil;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 接受消息参数检验
 */
public interface DataCommandArgumentCheck {

    /**
     * 支持同步数据仓库服务, 设置了relationship或tile存储时支持同步到数据仓库服务
     * 
     * @param argument publish-MQ发消息参数
     * @return boolean
     */
    default boolean supportDataStore(DataCommandArgument argument) {
        // The && chain runs left to right, so getPublishServiceParameter() is only called once
        // argument is known to be non-null.
        if (argument != null && argument.getPublishServiceParameter() != null
                && argument.getPublishServiceParameter().data != null) {
            PublishData data = argument.getPublishServiceParameter().data;
            // An explicit relationship id or tile storage id is enough on its own. Blank strings
            // count as absent.
            if (StringUtils.isNotBlank(data.relationshipId) || StringUtils.isNotBlank(data.tileStorageId)) {
                return true;
            }

            // Falls back to the storageId prefix: "tile_abc" gives true, "abc" gives false.
            // StringUtils.startsWith returns false for a null storageId.
            if (StringUtils.startsWith(data.storageId, "relationship_") || StringUtils.startsWith(data.storageId, "tile_")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 发布真三维服务数据
     * 
     * @param argument publish-MQ发消息参数
     * @return boolean
     */
    default boolean needPublishRestRealSpaceService(DataCommandArgument argument) {
        if (argument != null && argument.getPublishServiceParameter() != null
                && argument.getPublishServiceParameter().services != null) {
            // Calling equals on the constant means a service with a null serviceType is just
            // skipped, not a NullPointerException. An empty list gives false.
            return argument.getPublishServiceParameter().services.stream()
                    .anyMatch((s) -> DataServiceType.RESTREALSPACE.equals(s.serviceType));
        }
        return false;
    }

    /**
     * 判断是否需要发布使用二进制存储的服务
     *
     * @param argument publish-MQ发消息参数
     * @return boolean
     */
    default boolean needPublishServiceUsingBinaryStorage(DataCommandArgument argument) {
        // Needs data plus a non-empty services list, otherwise it returns false.
        if (argument != null && argument.getPublishServiceParameter() != null
                && argument.getPublishServiceParameter().data != null
                && !CollectionUtils.isEmpty(argument.getPublishServiceParameter().services)) {

            List<PublishService> services = argument.getPublishServiceParameter().services;
            DataItem.DataItemType dataType = argument.getPublishServiceParameter().data.dataType;
            // With no settings manager instance the flag stays false. Then only the listed service
            // types count as binary storage.
            IportalSettingManager instance = IportalSettingManager.getInstance();
            boolean isSuperMapOl = instance != null ?
                    SupermapOnlineUtil.isSuperMapOL(instance.getIportalSetting()) : false;

            // True as soon as one service qualifies, for example a WMS130 service next to any
            // unlisted type.
            return services.stream()
                    .anyMatch((service) -> isUseBinaryStorage(service, dataType, isSuperMapOl));
        }
        return false;
    }

    /**
     * 是否全部服务需要发布使用二进制存储的服务，参见 {@link #needPublishServiceUsingBinaryStorage(DataCommandArgument)}
     *
     * @param argument publish-MQ发消息参数
     * @return boolean
     */
    default boolean allNeedPublishServiceUsingBinaryStorage(DataCommandArgument argument) {
        // Same guards as the any-match variant. The non-empty check matters here because allMatch
        // on an empty stream would return true.
        if (argument != null && argument.getPublishServiceParameter() != null
                && argument.getPublishServiceParameter().data != null
                && !CollectionUtils.isEmpty(argument.getPublishServiceParameter().services)) {

            List<PublishService> services = argument.getPublishServiceParameter().services;
            DataItem.DataItemType dataType = argument.getPublishServiceParameter().data.dataType;
            IportalSettingManager instance = IportalSettingManager.getInstance();
            boolean isSuperMapOl = instance != null ?
                    SupermapOnlineUtil.isSuperMapOL(instance.getIportalSetting()) : false;

            // Every service must qualify: a WMS130 plus an unlisted type gives false unless the
            // workspace rule below applies.
            return services.stream()
                    .allMatch((service) -> isUseBinaryStorage(service, dataType, isSuperMapOl));
        }
        return false;
    }

    /**
     * 是否使用二进制存储
     *
     * @param service    服务
     * @param dataType   数据类型
     * @param isSuperMapOL 是否为SuperMap Online
     * @return boolean
     */
    default boolean isUseBinaryStorage(PublishService service, DataItem.DataItemType dataType, boolean isSuperMapOL) {
        // Ten service types qualify by type alone. Any other type qualifies only when isSuperMapOL
        // is true and the data type is WORKSPACE, so in that case every service of workspace data
        // counts. Comparing on the constants keeps a null serviceType or dataType from throwing.
        return DataServiceType.RESTREALSPACE.equals(service.serviceType)
                || DataServiceType.WMS111.equals(service.serviceType)
                || DataServiceType.WMS130.equals(service.serviceType)
                || DataServiceType.WMTS100.equals(service.serviceType)
                || DataServiceType.WMTSCHINA.equals(service.serviceType)
                || DataServiceType.WFS100.equals(service.serviceType)
                || DataServiceType.WFS200.equals(service.serviceType)
                || DataServiceType.RESTJSR_VECTORTILE.equals(service.serviceType)
                || DataServiceType.RESTTRANSPORTATIONANALYST.equals(service.serviceType)
                || DataServiceType.REST_NETWORKANALYST3D.equals(service.serviceType)
                || (isSuperMapOL && DataItem.DataItemType.WORKSPACE.equals(dataType)) ;
    }
}
