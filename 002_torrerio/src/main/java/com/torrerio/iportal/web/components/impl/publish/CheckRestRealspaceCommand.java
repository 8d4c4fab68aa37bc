/*
 * Checks a published 3D realspace service in two stages: it requests the service's datas list and
 * then its scenes list, recording failures in the shared checkInfo. excute uses only the first
 * RESTREALSPACE entry in services and runs the scenes stage only if the datas stage left the check
 * unfailed. Each stage picks the cloud-native or classic URL from the server flag in arg. Each
 * fails on a non-OK status or on a body that cannot be parsed as a list of child resources. Only
 * the scenes stage also requires a non-empty list.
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
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.cal10n.LocLogger;

@Constructure(constructiveClass = ServiceCommandArgument.class)
public class CheckRestRealspaceCommand extends ServiceCommandBase {

    private static final ResourceManager resourceManager = new ResourceManager(PublisherResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(CheckRestRealspaceCommand.class, resourceManager);
    private final RemoteIserverMessenger messenger;
    /**
     * Result of this run; excute creates it and both check stages update it in place.
     */
    private DataItemServiceCheckInfo checkInfo;

    public CheckRestRealspaceCommand(ServiceCommandArgument arg) {
        super(arg);
        this.messenger = arg.getComponent(RemoteIserverMessenger.class);
    }

    @Override
    public void excute() {
        checkInfo = initServiceCheckInfoByServicType(DataServiceType.RESTREALSPACE);
        for (PublishService publishService : services) {
            if (!publishService.serviceType.equals(DataServiceType.RESTREALSPACE)) {
                continue;
            }

            // An unpublished service ends the run before any request is sent.
            if (!publishService.published || isCheckStatusFailed(checkInfo)) {
                return;
            }

            checkRealspaceDatas(publishService);
            if (isCheckStatusFailed(checkInfo)) {
                return;
            }

            checkRealspaceScenes(publishService);
            break;
        }
    }

    /**
     * The datas list is checked only for being a parseable JSON array, so an empty or null result
     * still passes.
     */
    private void checkRealspaceDatas(PublishService service) {
        String serviceId = service.serviceId;
        Object queryParam = null;
        String requestUrl = null;
        if (arg.getServerSupportCloudNative()) {
            requestUrl = cloudUrlManager.getRealspaceDatasUrl(serviceId);
        } else {
            requestUrl = urlManager.getRealspaceDatasUrl(serviceId);
        }
        RemoteIserverResponseInfo info = messenger.execute(requestUrl, queryParam, "GET");
        if (!info.isStatusOK()) {
            updateCheckInfo(checkInfo, DataCheckStatus.FAILED, DataItemServiceCheckMsgType.CHECK_RESTREALSPACE_FAILED_WITH_REQUEST_DATAS_ERROR.name());
            wrapCheckInfoWithAbnormalStatusCode(checkInfo, info);
            return;
        }

        try {
            // The parsed list is not kept; only a JSONException from a malformed body changes the
            // outcome.
            JSON.parseArray(info.getResponseEntity(), ChildResourceInfo.class);
        } catch (JSONException e) {
            logger.warn(e.getMessage(), e);
            checkInfo.checkStatus = DataCheckStatus.FAILED;
            checkInfo.checkMsg = DataItemServiceCheckMsgType.CHECK_RESTREALSPACE_FAILED_WITH_REQUEST_DATAS_ERROR.name();
            return;
        }
    }

    /**
     * The scenes list must parse and hold at least one entry, otherwise the check fails with a
     * scene-specific message.
     */
    private void checkRealspaceScenes(PublishService service) {
        String serviceId = service.serviceId;
        Object queryParam = null;
        String requestUrl = null;
        if (arg.getServerSupportCloudNative()) {
            requestUrl = cloudUrlManager.getRealspaceScenes(serviceId);
        } else {
            requestUrl = urlManager.getRealspaceScenes(serviceId);
        }
        RemoteIserverResponseInfo info = messenger.execute(requestUrl, queryParam, "GET");
        if (!info.isStatusOK()) {
            updateCheckInfo(checkInfo, DataCheckStatus.FAILED, DataItemServiceCheckMsgType.CHECK_RESTREALSPACE_FAILED_WITH_REQUEST_SCENE_ERROR.name());
            wrapCheckInfoWithAbnormalStatusCode(checkInfo, info);
            return;
        }

        List<ChildResourceInfo> scenes = null;
        try {
            scenes = JSON.parseArray(info.getResponseEntity(), ChildResourceInfo.class);
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
            updateCheckInfo(checkInfo, DataCheckStatus.FAILED, DataItemServiceCheckMsgType.CHECK_RESTREALSPACE_FAILED_WITH_REQUEST_SCENE_ERROR.name());
            return;
        }

        // This runs only after a successful parse, when the list may still be null or empty.
        if (CollectionUtils.isEmpty(scenes)) {
            updateCheckInfo(checkInfo, DataCheckStatus.FAILED, DataItemServiceCheckMsgType.CHECK_RESTREALSPACE_FAILED_WITH_NO_SCENE_DETECTED.name());
        }
    }

    /**
     * Nothing to roll back: the stages only read remote resources and update checkInfo.
     */
    @Override
    public void undo() {
        // do nothing
    }
}
