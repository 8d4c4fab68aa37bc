/*
 * Checks a published REST map service by fetching its list of maps and, unless the published data
 * is of type SVTILES, requesting the entire image of each map. excute uses only the first RESTMAP
 * entry in services. checkMaps fills the childResources field, which checkEntireImages then walks,
 * and both record problems in the shared checkInfo. Each image request goes through
 * requestWithRetry, which repeats the call while the response body is null.
 */
package com.torrerio.iportal.web.components.impl.publish;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.torrerio.iportal.web.commontypes.DataCheckStatus;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataItemServiceCheckInfo;
import com.torrerio.iportal.web.commontypes.DataItemServiceCheckMsgType;
import com.torrerio.iportal.web.commontypes.DataServiceType;
import com.torrerio.iportal.web.commontypes.PublishService;
import com.torrerio.iportal.web.commontypes.RemoteIserverResponseInfo;
import com.torrerio.iportal.web.components.impl.RemoteIserverMessenger;
import com.torrerio.iportal.web.rest.resources.PublisherResource;
import com.torrerio.iportal.web.utils.commandset.argument.Constructure;
import com.torrerio.iportal.web.utils.commandset.exception.ExecuteFailedException;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.List;
import java.util.function.Supplier;

import org.slf4j.cal10n.LocLogger;

@Constructure(constructiveClass = ServiceCommandArgument.class)
public class CheckRestMapCommand extends ServiceCommandBase {

    private static final ResourceManager resourceManager = new ResourceManager(PublisherResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(CheckRestMapCommand.class, resourceManager);
    private final RemoteIserverMessenger messenger;
    private DataItemServiceCheckInfo checkInfo;
    /**
     * Map entries from the maps response; checkMaps sets it and checkEntireImages reads it.
     * checkEntireImages runs only when checkMaps left the check unfailed, so the list is non-null
     * there.
     */
    private List<ChildResourceInfo> childResources;

    public CheckRestMapCommand(ServiceCommandArgument arg) {
        super(arg);
        this.messenger = arg.getComponent(RemoteIserverMessenger.class);
    }

    @Override
    public void excute() throws ExecuteFailedException {
        checkInfo = initServiceCheckInfoByServicType(DataServiceType.RESTMAP);
        for (PublishService publishService : services) {
            if (!publishService.serviceType.equals(DataServiceType.RESTMAP)) {
                continue;
            }

            if (!publishService.published || isCheckStatusFailed(checkInfo)) {
                return;
            }
            checkMaps(publishService);
            if (isCheckStatusFailed(checkInfo)) {
                return;
            }
            // SVTILES data skips the image step, so for that type the check rests on the maps list
            // alone.
            if (!publishData.dataType.equals(DataItem.DataItemType.SVTILES)) {
                checkEntireImages();
            }
            break;
        }
    }

    private void checkMaps(PublishService service) {
        String requestUrl = "";
        if (arg.getServerSupportCloudNative()) {
            requestUrl = cloudUrlManager.getRestMapsUrl(service.serviceId);
        } else {
            requestUrl = urlManager.getMapsUrl(service.serviceId);
        }
        RemoteIserverResponseInfo info = messenger.execute(requestUrl, null, "GET");
        if (!info.isStatusOK()) {
            updateCheckInfo(checkInfo, DataCheckStatus.FAILED, DataItemServiceCheckMsgType.CHECK_RESTMAP_SERVICE_FAILED_WITH_REQUESTING_MAPS_ERROR.name());
            wrapCheckInfoWithAbnormalStatusCode(checkInfo, info);
            return;
        }
        try {
            // A null parse result and a JSON error both fail the check with the same
            // requesting-maps message; an empty array passes and leaves no images to request.
            childResources = JSON.parseArray(info.getResponseEntity(), ChildResourceInfo.class);
            if (childResources == null) {
                updateCheckInfo(checkInfo, DataCheckStatus.FAILED, DataItemServiceCheckMsgType.CHECK_RESTMAP_SERVICE_FAILED_WITH_REQUESTING_MAPS_ERROR.name());
            }
        } catch (JSONException e) {
            logger.warn(e.getMessage(), e);
            updateCheckInfo(checkInfo, DataCheckStatus.FAILED, DataItemServiceCheckMsgType.CHECK_RESTMAP_SERVICE_FAILED_WITH_REQUESTING_MAPS_ERROR.name());
        }
    }

    /**
     * Requests the entire image for each map path. A non-OK status only records the status code
     * through wrapCheckInfoWithAbnormalStatusCode; unlike checkMaps, this step does not set the
     * status to FAILED itself, and the loop goes on to the next map.
     */
    private void checkEntireImages() {
        for (ChildResourceInfo mapInfo : childResources) {
            RemoteIserverResponseInfo imageInfo;
            String requestUrl;
            if (arg.getServerSupportCloudNative()) {
                requestUrl = cloudUrlManager.getEntireImageUrl(mapInfo.path);
            } else {
                requestUrl = urlManager.getEntireImageUrl(mapInfo.path);
            }
            // requestUrl is assigned exactly once in each iteration, so it is effectively final
            // and the lambda can capture it.
            imageInfo = requestWithRetry(() -> messenger.execute(requestUrl, null, "GET"), 10);
            // 仅判断返回结果状态码是否正确
            if (!imageInfo.isStatusOK()) {
                wrapCheckInfoWithAbnormalStatusCode(checkInfo, imageInfo);
            }
        }
    }

    /**
     * Calls func at least once and repeats it at once, with no delay, while the response body is
     * null, up to count calls in all. With count 10, --count reaches 0 after the tenth call and
     * the loop stops; with count 1 or less there is exactly one call. The last response is
     * returned even if its body is still null.
     */
    private RemoteIserverResponseInfo requestWithRetry(Supplier<RemoteIserverResponseInfo> func, int count) {
        RemoteIserverResponseInfo info = null;
        do {
            info = func.get();
        } while (info.getResponseEntity() == null && --count > 0);
        return info;
    }

    /**
     * Only GET requests are made, so there is nothing to undo.
     */
    @Override
    public void undo() {
        // do nothing
    }
}
