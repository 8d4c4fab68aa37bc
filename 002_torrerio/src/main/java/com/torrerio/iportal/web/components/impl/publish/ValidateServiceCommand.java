/*
 * Before workspace or DB-workspace data is published, checks which service types the server can
 * actually provide and fails when none of the requested services is still usable. It first fills a
 * map of fresh check infos, one per service type, for services whose check info is absent or in
 * the SUCCESS or UNCHECKED state as judged by DataStatusChecker. Capabilities then come from one
 * of three sources: data-store validation, the workspace validation endpoint or the cloud
 * supported-types list. Each missing capability marks the matching map entry FAILED. Finally it
 * throws if every service's effective status is FAILED or FATALERROR; tiled data and other data
 * types skip all of this, and undo does nothing.
 */
package com.torrerio.iportal.web.components.impl.publish;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.iportal.web.commontypes.DataCheckStatus;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataItemServiceCheckInfo;
import com.torrerio.iportal.web.commontypes.DataItemServiceCheckMsgType;
import com.torrerio.iportal.web.commontypes.DataServiceType;
import com.torrerio.iportal.web.commontypes.PublishService;
import com.torrerio.iportal.web.commontypes.RemoteIserverResponseInfo;
import com.torrerio.iportal.web.components.impl.DataStatusChecker;
import com.torrerio.iportal.web.components.impl.RemoteIserverMessenger;
import com.torrerio.iportal.web.rest.resources.PublisherResource;
import com.torrerio.iportal.web.utils.commandset.argument.Constructure;
import com.torrerio.iportal.web.utils.commandset.exception.ExecuteFailedException;
import com.torrerio.iportal.web.utils.commandset.executor.Input;
import com.torrerio.iportal.web.utils.filestorage.StorageManager;
import com.torrerio.services.components.commontypes.ValidateInfo;
import com.torrerio.services.components.commontypes.ValidateResult;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

@Constructure(constructiveClass = ServiceCommandArgument.class)
public class ValidateServiceCommand extends ServiceCommandBase {

    /**
     * Keyed by service type, so services of the same type share one entry; only types held here
     * can be marked failed by capability checks.
     */
    private Map<DataServiceType, DataItemServiceCheckInfo> checkInfoMap = Maps.newHashMap();

    private static final ResourceManager resourceManager = new ResourceManager(PublisherResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(ValidateServiceCommand.class, resourceManager);
    private final RemoteIserverMessenger messenger;

    /**
     * 需要发布的文件的路径。
     */
    @Input("toPublishedFilePath")
    public String publishFilePath;


    public ValidateServiceCommand(ServiceCommandArgument arg) {
        super(arg);
        this.messenger = arg.getComponent(RemoteIserverMessenger.class);
    }

    @Override
    public void excute() {

        if (!Arrays.asList(DataItem.DataItemType.WORKSPACE, DataItem.DataItemType.DB_WORKSPACE).contains(publishData.dataType)) {
            return;
        }
        initServiceCheckInfos();
        // An empty map means no service needs checking, so neither the capability lookup nor the
        // all-failed check runs.
        if (checkInfoMap.size() == 0) {
            return;
        }

        ValidateResult result = null;
        boolean isTiledData = StringUtils.isNotBlank(publishData.tileStorageId);
        // This test comes after the map is filled, so tiled data leaves those fresh entries
        // unused.
        if (isTiledData) { // 发布切图数据时，不校验工作空间
            return;
        }

        boolean hasDatastoreData = StringUtils.isNotBlank(publishData.relationshipId);
        // Data-store items use data-store validation unless binary storage is required; all others
        // go to the workspace endpoint or, on a cloud-native server, to the supported-types list.
        if (hasDatastoreData && !needPublishServiceUsingBinaryStorage()) {
            result = checkDataStoreCapabilities();
            result = syncRealspaceCapability(result);
        } else {
            boolean cloudRunning = arg.getServerSupportCloudNative();
            if (!cloudRunning) {
                result = checkWorkspaceCapabilities();
            } else {
                result = fetchCloudCapabilities();
            }
        }

        applyCapabilityFailures(result);
        // Runs after the failures are applied, so newly failed types count toward the all-failed
        // test.
        checkAllServicesStatus();
    }

    private boolean hasRealspaceService(List<PublishService> services) {
        return services.stream().anyMatch(service -> DataServiceType.RESTREALSPACE.equals(service.serviceType));
    }

    /**
     * Data-store validation sets no realspace flag, so when a realspace service is requested this
     * flag alone is taken from workspace or cloud validation and copied into the data-store
     * result.
     */
    private ValidateResult syncRealspaceCapability(ValidateResult result) {
        if (!hasRealspaceService(services)) {
            return result;
        }
        boolean cloudRunning = arg.getServerSupportCloudNative();
        if (!cloudRunning) {
            ValidateResult realspaceResult = checkWorkspaceCapabilities();
            result.hasRealspaceCapability = realspaceResult.hasRealspaceCapability;
        } else {
            ValidateResult realspaceResult = fetchCloudCapabilities();
            result.hasRealspaceCapability = realspaceResult.hasRealspaceCapability;
        }
        return result;
    }

    @Override
    public void undo() {
        // do nothing
    }


    /**
     * GETs the supported service types for the publish file path as a JSON array of objects with a
     * "type" field; a failed call, blank body or malformed JSON yields a fresh ValidateResult.
     */
    private ValidateResult fetchCloudCapabilities() {
        String url = cloudUrlManager.getSupportedServiceTypesUrl(publishFilePath);
        RemoteIserverResponseInfo responseInfo = messenger.execute(url, null, "GET");
        ValidateResult result = new ValidateResult();
        try {
            if (responseInfo == null || !responseInfo.isStatusOK()
                    || StringUtils.isBlank(responseInfo.getResponseEntity())) {
                return result;
            }

            JSONArray jsonArray = JSONArray.parseArray(responseInfo.getResponseEntity());
            List<String> serviceTypes = new ArrayList<>();
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                serviceTypes.add(jsonObject.getString("type"));
            }
            // Example: a reply of [{"type":"map-rest"},{"type":"3D-rest"}] sets the map and
            // realspace flags and leaves the data and spatial-analysis flags as the new result
            // holds them.
            if (serviceTypes.contains("map-rest")) {
                result.hasMapPublishCapability = true;
            }
            if (serviceTypes.contains("data-rest")) {
                result.hasDataPublishCapability = true;
            }
            if (serviceTypes.contains("3D-rest")) {
                result.hasRealspaceCapability = true;
            }
            if (serviceTypes.contains("spatialAnalysis-restjsr")) {
                result.hasSpatialAnalystCapability = true;
            }
        } catch (JSONException exception) {
            logger.warn(exception.getMessage(), exception);
            result = new ValidateResult();
        }
        return result;
    }

    private ValidateResult checkDataStoreCapabilities() {
        ValidateResult result = new ValidateResult();
        boolean cloudRunning = arg.getServerSupportCloudNative();
        // On a cloud-native server the three capabilities are granted without any request.
        if (cloudRunning) { // 云原生工作空间分流
            result.hasMapPublishCapability = true;
            result.hasDataPublishCapability = true;
            result.hasSpatialAnalystCapability = true;
            return result;
        }
        String url = urlManager.getValidationUrl();
        ValidateInfo validateInfo = new ValidateInfo();
        validateInfo.type = "DATASTOREDATA";
        String relationshipId = publishData.relationshipId;
        // 没有关联 ID 时，从存储 ID 中取出
        if (StringUtils.isBlank(relationshipId)) {
            // Strips the prefix from the storage id, e.g. "relationship_42" becomes "42".
            relationshipId = publishData.storageId.replace("relationship_", "");
        }
        validateInfo.value = StorageManager.getInstance().getRSUrl() + "/datas/" + relationshipId;
        RemoteIserverResponseInfo responseInfo = messenger.execute(url, validateInfo, "POST");

        try {
            // Any OK status grants all three capabilities; the response body is not read.
            if (responseInfo == null || !responseInfo.isStatusOK()) {
                return result;
            }
            result.hasMapPublishCapability = true;
            result.hasDataPublishCapability = true;
            result.hasSpatialAnalystCapability = true;
        } catch (JSONException exception) {
            logger.warn(exception.getMessage(), exception);
            result = new ValidateResult();
        }
        return result;
    }

    private ValidateResult checkWorkspaceCapabilities() {
        String url = urlManager.getValidationUrl();
        ValidateInfo validateInfo = new ValidateInfo();
        validateInfo.type = DataItem.DataItemType.WORKSPACE.name();
        validateInfo.value = publishFilePath;
        RemoteIserverResponseInfo responseInfo = messenger.execute(url, validateInfo, "POST");
        ValidateResult result = new ValidateResult();
        try {
            if (responseInfo == null || !responseInfo.isStatusOK()) {
                return result;
            }
            // The body is parsed twice: as a plain object, to see which keys exist, and into
            // ValidateResult for the values.
            JSONObject jsonObject = JSONObject.parseObject(responseInfo.getResponseEntity());
            result = JSON.parseObject(responseInfo.getResponseEntity(), ValidateResult.class);
            // 没有返回的能力字段默认为支持
            if (!jsonObject.containsKey("hasMapPublishCapability")) {
                result.hasMapPublishCapability = true;
            }
            if (!jsonObject.containsKey("hasDataPublishCapability")) {
                result.hasDataPublishCapability = true;
            }
            if (!jsonObject.containsKey("hasRealspaceCapability")) {
                result.hasRealspaceCapability = true;
            }
            // Map publishing is forced on when there are no web datasources; it stays false only
            // when the reply says false and hasWebDatasources is true. Spatial analysis is always
            // granted on this path.
            result.hasMapPublishCapability = result.hasMapPublishCapability || !result.hasWebDatasources;
            result.hasSpatialAnalystCapability = true;
        } catch (JSONException exception) {
            logger.warn(exception.getMessage(), exception);
            result = new ValidateResult();
        }
        return result;
    }

    /**
     * A later service of the same type replaces the earlier entry with a new check info.
     */
    private void initServiceCheckInfos() {


        for (PublishService ps : services) {
            if (ps.serviceCheckInfo == null
                    || DataStatusChecker
                    .isServiceCheckStatusExpected(publishData.dataCheckInfo, ps.serviceCheckInfo, Lists.newArrayList(DataCheckStatus.SUCCESS, DataCheckStatus.UNCHECKED))) {
                DataItemServiceCheckInfo serviceCheckInfo = initServiceCheckInfoByServicType(ps.serviceType);
                checkInfoMap.put(ps.serviceType, serviceCheckInfo);
            }
        }
    }

    private void checkAllServicesStatus() {
        for (PublishService service : services) {
            // The effective status is the fresh map entry when the type was re-checked, otherwise
            // the service's stored check info. The loop returns at the first service whose status
            // is neither FAILED nor FATALERROR, so one usable service is enough.
            DataItemServiceCheckInfo checkInfo = checkInfoMap.containsKey(service.serviceType) ? checkInfoMap.get(service.serviceType) : service.serviceCheckInfo;
            if (checkInfo.checkStatus == DataCheckStatus.FAILED || checkInfo.checkStatus == DataCheckStatus.FATALERROR) {
                continue;
            }
            return;
        }
        throw new ExecuteFailedException(resourceManager.getMessage(PublisherResource.PUBLISHER_ALL_SERVICES_STATUS_IS_NOT_OK, new Object[0]));
    }

    /**
     * Each missing capability fails exactly one service type; types that were not re-checked are
     * ignored.
     */
    private void applyCapabilityFailures(ValidateResult docsValidateResult) {
        if (!docsValidateResult.hasDataPublishCapability) {
            setServiceCheckStatus(DataServiceType.RESTDATA, DataCheckStatus.FAILED, DataItemServiceCheckMsgType.CHECK_RESTDATA_SERVICE_FAILED_WITH_NO_VALIDE_DATA);
        }
        if (!docsValidateResult.hasMapPublishCapability) {
            setServiceCheckStatus(DataServiceType.RESTMAP, DataCheckStatus.FAILED, DataItemServiceCheckMsgType.CHECK_RESTMAP_SERVICE_FAILED_WITH_NO_MAP_DETECTED);
        }

        if (!docsValidateResult.hasRealspaceCapability) {
            setServiceCheckStatus(DataServiceType.RESTREALSPACE, DataCheckStatus.FAILED, DataItemServiceCheckMsgType.CHECK_RESTREALSPACE_FAILED_WITH_NO_SCENE_DETECTED);
        }
        if (!docsValidateResult.hasSpatialAnalystCapability) {
            setServiceCheckStatus(DataServiceType.RESTSPATIALANALYST, DataCheckStatus.FAILED, DataItemServiceCheckMsgType.CHECK_RESTSPATIALANALYST_CAPABILITY_FAILED);
        }
    }

    private void setServiceCheckStatus(DataServiceType serviceType, DataCheckStatus status, DataItemServiceCheckMsgType checkMsg) {
        // Keeps failures away from services whose stored check info was not selected for
        // re-checking.
        if (!checkInfoMap.containsKey(serviceType)) {
            return;
        }
        checkInfoMap.get(serviceType).checkStatus = status;
        checkInfoMap.get(serviceType).checkMsg = checkMsg.name();
    }

}
