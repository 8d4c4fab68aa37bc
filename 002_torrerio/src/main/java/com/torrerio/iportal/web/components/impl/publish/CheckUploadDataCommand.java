/*
 * Finds out whether the file being published is already in server storage and exposes the answer
 * as the hasFileUploaded output. A non-blank dataSharedStoragePath input counts as already
 * uploaded. Otherwise excute picks a strategy from the argument: none when a data store is
 * supported without binary storage, a file-list GET on classic servers, or an NFS listing POST on
 * cloud-native servers. The strategies are inner classes that read publishData and write the
 * enclosing fileUploadedBefore flag.
 */
package com.torrerio.iportal.web.components.impl.publish;

import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.NFSFileInfo;
import com.torrerio.iportal.web.commontypes.NFSListContent;
import com.torrerio.iportal.web.commontypes.NFSListResult;
import com.torrerio.iportal.web.commontypes.RemoteIserverResponseInfo;
import com.torrerio.iportal.web.components.DataCommandArgumentCheck;
import com.torrerio.iportal.web.components.impl.RemoteIserverMessenger;
import com.torrerio.iportal.web.utils.commandset.argument.Constructure;
import com.torrerio.iportal.web.utils.commandset.executor.Input;
import com.torrerio.iportal.web.utils.commandset.executor.Output;
import com.torrerio.services.components.commontypes.FileInfoItem;

import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

@Constructure(constructiveClass = DataCommandArgument.class)
public class CheckUploadDataCommand extends DataCommandBase implements DataCommandArgumentCheck {
    private final RemoteIserverMessenger messenger;

    /**
     * Passed through unchanged as both input and output; a blank value starts the storage lookup.
     */
    @Input("dataSharedStoragePath")
    @Output("dataSharedStoragePath")
    public String dataSharedStoragePath;

    @Output("hasFileUploaded")
    public boolean fileUploadedBefore = false;

    public CheckUploadDataCommand(DataCommandArgument arg) {
        super(arg);
        this.messenger = arg.getComponent(RemoteIserverMessenger.class);
    }

    @Override
    public void excute() {
        if (StringUtils.isBlank(dataSharedStoragePath)) {
            selectStrategy().check();
        } else {
            fileUploadedBefore = true;
        }
    }

    @Override
    public void undo() {
        // do nothing
    }

    private CheckUploadDataStrategy selectStrategy() {
        boolean serverSupportCloudNative = arg.getServerSupportCloudNative();
        // The data-store test comes first, so on a server with data-store support the cloud-native
        // flag is consulted only when binary storage is required.
        if (supportDataStore(arg) && !needPublishServiceUsingBinaryStorage(arg)) {
            return new DoNothingCUDStrategy();
        } else if (!serverSupportCloudNative) {
            return new DefaultCUDStrategy();
        } else {
            return new NfsCUDStrategy();
        }
    }

    public interface CheckUploadDataStrategy {
        public void check();
    }

    public class DoNothingCUDStrategy implements CheckUploadDataStrategy {
        @Override
        public void check() {
            // do nothing
        }
    }

    public class DefaultCUDStrategy implements CheckUploadDataStrategy {
        @Override
        public void check() {
            // getExtension returns the suffix without its dot, so roads.udbx gives udbx and the
            // filter becomes *udbx; the returned names are still compared in full below.
            String fileSuffix = FilenameUtils.getExtension(publishData.fileName);
            String requestUrl = urlManager.getFileListUrl("./publishPath/" + publishData.storageId, "*" + fileSuffix);
            RemoteIserverResponseInfo info1 = messenger.execute(requestUrl, null, "GET");

            // A non-OK status leaves fileUploadedBefore false, so a failed lookup counts as not
            // uploaded.
            if (info1.isStatusOK()) {
                List<FileInfoItem> fileItems = JSONObject.parseArray(info1.getResponseEntity(), FileInfoItem.class);
                for (FileInfoItem item : fileItems) {
                    if (item.fileName.equals(publishData.fileName)) {
                        fileUploadedBefore = true;
                        return;
                    }
                }
            }
        }
    }

    public class NfsCUDStrategy implements CheckUploadDataStrategy {
        @Override
        public void check() {
            // Unlike the default strategy, this lists the whole directory with no suffix filter
            // and uses a path without the leading dot.
            String requestUrl = cloudUrlManager.getFileMgrUrl();
            NFSListContent nfsListEntity = new NFSListContent();
            nfsListEntity.path = "/publishPath/" + publishData.storageId;
            RemoteIserverResponseInfo info1 = messenger.execute(requestUrl, nfsListEntity, "POST");
            if (info1.isStatusOK()) {
                NFSListResult result = JSONObject.parseObject(info1.getResponseEntity(), NFSListResult.class);
                // The first exact name match sets the flag and ends the scan.
                for (NFSFileInfo infoItem : result.result) {
                    if (infoItem.name.equals(publishData.fileName)) {
                        fileUploadedBefore = true;
                        return;
                    }
                }
            }
        }
    }
}
