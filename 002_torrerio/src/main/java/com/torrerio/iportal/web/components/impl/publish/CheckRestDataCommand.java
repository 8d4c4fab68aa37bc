/*
 * Checks that a published REST data service really serves data: it fetches the service's
 * datasource list, then the datasets under each datasource, and records the outcome in a
 * DataItemServiceCheckInfo. excute picks the first RESTDATA entry in services and runs
 * checkDatasources. Only when that step leaves the check unfailed does it run checkDatasets. The
 * two steps share state through the childUris field, which checkDatasources fills and
 * checkDatasets reads, and through checkInfo, which any step may mark FAILED. Each request goes to
 * the cloud-native or the classic URL, as chosen by the server flag in arg.
 */
package com.torrerio.iportal.web.components.impl.publish;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.torrerio.iportal.web.commontypes.DataCheckStatus;
import com.torrerio.iportal.web.commontypes.DataItemServiceCheckInfo;
import com.torrerio.iportal.web.commontypes.DataItemServiceCheckMsgType;
import com.torrerio.iportal.web.commontypes.DataServiceType;
import com.torrerio.iportal.web.commontypes.PublishService;
import com.torrerio.iportal.web.commontypes.RemoteIserverResponseInfo;
import com.torrerio.iportal.web.components.impl.RemoteIserverMessenger;
import com.torrerio.iportal.web.rest.resources.PublisherResource;
import com.torrerio.iportal.web.utils.commandset.argument.Constructure;
import com.torrerio.services.rest.commontypes.DatasetsContent;
import com.torrerio.services.rest.commontypes.DatasourcesContent;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * The annotation names ServiceCommandArgument as the argument class, which matches the single
 * constructor's parameter.
 */
@Constructure(constructiveClass = ServiceCommandArgument.class)
public class CheckRestDataCommand extends ServiceCommandBase {

    private static final ResourceManager resourceManager = new ResourceManager(PublisherResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(CheckRestDataCommand.class, resourceManager);
    /**
     * Result of this run; it is null until excute creates it, and each check step then updates it
     * in place.
     */
    private DataItemServiceCheckInfo checkInfo;
    /**
     * Datasource URIs taken from the datasources response; it stays null when that response parses
     * to null.
     */
    private List<String> childUris;
    private final RemoteIserverMessenger messenger;

    public CheckRestDataCommand(ServiceCommandArgument arg) {
        super(arg);
        // The messenger is looked up once from the argument's components and sends every GET
        // request this command makes.
        this.messenger = arg.getComponent(RemoteIserverMessenger.class);
    }

    @Override
    public void excute() {
        checkInfo = initServiceCheckInfoByServicType(DataServiceType.RESTDATA);
        // Only the first RESTDATA service is examined: an unpublished one ends the run before any
        // request, and the break below stops the loop after a full check.
        for (PublishService publishService : services) {
            if (!publishService.serviceType.equals(DataServiceType.RESTDATA)) {
                continue;
            }

            if (!publishService.published || isCheckStatusFailed(checkInfo)) {
                return;
            }

            // 如果判断restdata资源有效，则继续访问datasources下所有数据源资源（单击model）/datasets 资源(iportal)
            checkDatasources(publishService);
            // Dataset checks depend on childUris, so they are skipped once the datasource step has
            // failed, including when its list came back empty.
            if (isCheckStatusFailed(checkInfo)) {
                return;
            }

            checkDatasets(childUris);
            break;
        }
    }

    private void checkDatasources(PublishService service) {
        String serviceId = service.serviceId;
        String requestUrl = "";
        if (arg.getServerSupportCloudNative()) {
            requestUrl = cloudUrlManager.getDatasourcesUrl(service.serviceId);
        } else {
            requestUrl = urlManager.getDatasourcesUrl(serviceId);
        }
        // A non-OK status fails the check and also records the returned status code through
        // wrapCheckInfoWithAbnormalStatusCode.
        RemoteIserverResponseInfo info = messenger.execute(requestUrl, null, "GET");
        if (!info.isStatusOK()) {
            updateCheckInfo(checkInfo, DataCheckStatus.FAILED, DataItemServiceCheckMsgType.CHECK_RESTDATA_SERVICE_FAILED_WITH_REQUESTING_DATA_FAILED.name());
            wrapCheckInfoWithAbnormalStatusCode(checkInfo, info);
            return;
        }
        try {
            // A null parse result leaves childUris unchanged, so with no earlier value the
            // empty-list test below fails the check.
            DatasourcesContent datasourcesContent = JSON.parseObject(info.getResponseEntity(), DatasourcesContent.class);
            if (datasourcesContent != null) {
                childUris = datasourcesContent.childUriList;
            }
        } catch (JSONException e) {
            logger.warn(e.getMessage(), e);
            updateCheckInfo(checkInfo, DataCheckStatus.FAILED, DataItemServiceCheckMsgType.CHECK_RESTDATA_SERVICE_FAILED_WITH_REQUESTING_DATA_FAILED.name());
            return;
        }
        // CollectionUtils.isEmpty covers both null and an empty list; for example, a response with
        // an empty childUriList ends as NO_VALIDE_DATA.
        if (CollectionUtils.isEmpty(childUris)) {
            updateCheckInfo(checkInfo, DataCheckStatus.FAILED, DataItemServiceCheckMsgType.CHECK_RESTDATA_SERVICE_FAILED_WITH_NO_VALIDE_DATA.name());
        }
    }

    /**
     * Sums datasetCount over every datasource in childUris. Any non-OK response or unparsable body
     * fails the whole check at once, and a total of zero fails it as having no valid data. For
     * example, counts of 0 and 3 give 3 and pass, while 0 and 0 fail. A null list skips the loop
     * and also ends at zero.
     */
    private void checkDatasets(List<String> childUris) {
        int datasetCount = 0;
        if (childUris != null) {
            for (String childUri : childUris) {
                // Joining a one-element array returns that URI as it is; a null element becomes an
                // empty string.
                String datasourceName = StringUtils.join(new String[]{childUri});
                Object queryParam = null;
                String requestUrl;
                if (arg.getServerSupportCloudNative()) {
                    requestUrl = cloudUrlManager.getDatasetUrl(datasourceName);
                } else {
                    requestUrl = urlManager.getDatasetUrl(datasourceName);
                }
                RemoteIserverResponseInfo info = messenger.execute(requestUrl, queryParam, "GET");
                if (!info.isStatusOK()) {
                    updateCheckInfo(checkInfo, DataCheckStatus.FAILED, DataItemServiceCheckMsgType.CHECK_RESTDATA_SERVICE_FAILED_WITH_REQUESTING_DATA_FAILED.name());
                    wrapCheckInfoWithAbnormalStatusCode(checkInfo, info);
                    return;
                }
                DatasetsContent datasetsContent = null;
                try {
                    datasetsContent = JSON.parseObject(info.getResponseEntity(), DatasetsContent.class);
                } catch (JSONException e) {
                    logger.warn(e.getMessage(), e);
                    checkInfo.checkStatus = DataCheckStatus.FAILED;
                    checkInfo.checkMsg = DataItemServiceCheckMsgType.CHECK_RESTDATA_SERVICE_FAILED_WITH_REQUESTING_DATA_FAILED.name();
                    return;
                }
                // A body that parses to null adds nothing instead of failing, so it only matters
                // when every datasource adds zero.
                if (datasetsContent != null) {
                    datasetCount += datasetsContent.datasetCount;
                }
            }
        }
        if (datasetCount == 0) {
            checkInfo.checkStatus = DataCheckStatus.FAILED;
            checkInfo.checkMsg = DataItemServiceCheckMsgType.CHECK_RESTDATA_SERVICE_FAILED_WITH_NO_VALIDE_DATA.name();
            return;
        }
    }

    /**
     * The checks only send GET requests and update checkInfo, so there is nothing to roll back.
     */
    @Override
    public void undo() {
        // do nothing
    }

}
