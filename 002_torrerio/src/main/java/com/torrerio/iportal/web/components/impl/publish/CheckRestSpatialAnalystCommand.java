/*
 * Checks that a published REST spatial analysis service is reachable. It sends one GET to the
 * service's endpoint and records a failure in checkInfo when the status is not OK. excute uses
 * only the first RESTSPATIALANALYST entry in services and stops early if that entry is
 * unpublished. The response body is not examined, so any OK reply passes.
 */
package com.torrerio.iportal.web.components.impl.publish;

import com.torrerio.iportal.web.commontypes.DataCheckStatus;
import com.torrerio.iportal.web.commontypes.DataItemServiceCheckInfo;
import com.torrerio.iportal.web.commontypes.DataItemServiceCheckMsgType;
import com.torrerio.iportal.web.commontypes.DataServiceType;
import com.torrerio.iportal.web.commontypes.PublishService;
import com.torrerio.iportal.web.commontypes.RemoteIserverResponseInfo;
import com.torrerio.iportal.web.components.impl.RemoteIserverMessenger;
import com.torrerio.iportal.web.rest.resources.PublisherResource;
import com.torrerio.iportal.web.utils.commandset.argument.Constructure;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import org.slf4j.cal10n.LocLogger;

@Constructure(constructiveClass = ServiceCommandArgument.class)
public class CheckRestSpatialAnalystCommand extends ServiceCommandBase {

    private static final ResourceManager resourceManager = new ResourceManager(PublisherResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(CheckRestSpatialAnalystCommand.class, resourceManager);
    private final RemoteIserverMessenger messenger;
    /**
     * Created in excute; checkSpatialAnalyst marks it FAILED on a non-OK response.
     */
    private DataItemServiceCheckInfo checkInfo;

    public CheckRestSpatialAnalystCommand(ServiceCommandArgument arg) {
        super(arg);
        this.messenger = arg.getComponent(RemoteIserverMessenger.class);
    }

    @Override
    public void excute() {
        checkInfo = initServiceCheckInfoByServicType(DataServiceType.RESTSPATIALANALYST);
        for (PublishService publishService : services) {
            if (!publishService.serviceType.equals(DataServiceType.RESTSPATIALANALYST)) {
                continue;
            }

            if (!publishService.published || isCheckStatusFailed(checkInfo)) {
                return;
            }

            checkSpatialAnalyst(publishService);
            if (isCheckStatusFailed(checkInfo)) {
                return;
            }

            break;
        }
    }

    private void checkSpatialAnalyst(PublishService service) {
        String serviceId = service.serviceId;
        String requestUrl = null;
        Object queryParam = null;
        // The cloud-native flag in arg decides whether the cloud or the classic URL manager builds
        // the endpoint address.
        if (arg.getServerSupportCloudNative()) {
            requestUrl = cloudUrlManager.getSpatialAnalystUrl(serviceId);
        } else {
            requestUrl = urlManager.getSpatialAnalystUrl(serviceId);
        }
        RemoteIserverResponseInfo info = messenger.execute(requestUrl, queryParam, "GET");
        // A non-OK status fails the check as SERVICE_NOT_ACTIVE and records the returned status
        // code.
        if (!info.isStatusOK()) {
            updateCheckInfo(checkInfo, DataCheckStatus.FAILED, DataItemServiceCheckMsgType.CHECK_RESTSPATIALANALYST_FAILED_WITH_SERVICE_NOT_ACTIVE.name());
            wrapCheckInfoWithAbnormalStatusCode(checkInfo, info);
            return;
        }
    }

    /**
     * The check only reads the remote service, so there is nothing to undo.
     */
    @Override
    public void undo() {
        // do nothing
    }
}
