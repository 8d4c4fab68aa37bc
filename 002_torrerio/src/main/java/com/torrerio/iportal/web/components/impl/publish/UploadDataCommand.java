/*
 * Copies a stored publish file to the server, using one of three strategies picked at run time. It
 * skips the copy when the item is in a data store and binary storage is not needed, uses an
 * upload-task flow for a server that is not cloud native, and uses a file-manager flow for a
 * cloud-native one. Both upload strategies write the stored item to a temp file, push it, set
 * hasFileUploaded and then delete the temp folder. hasFileUploaded is both input and output, so a
 * command that receives true does nothing. Undo runs a data-used check and then a delete on the
 * same argument.
 */
package com.torrerio.iportal.web.components.impl.publish;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.torrerio.iportal.web.commontypes.NFSExtractContent;
import com.torrerio.iportal.web.commontypes.NFSListContent;
import com.torrerio.iportal.web.commontypes.RemoteIserverResponseInfo;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.iportal.web.components.DataCommandArgumentCheck;
import com.torrerio.iportal.web.components.impl.RemoteIserverMessenger;
import com.torrerio.iportal.web.rest.resources.PublisherResource;
import com.torrerio.iportal.web.utils.commandset.argument.Constructure;
import com.torrerio.iportal.web.utils.commandset.command.Command;
import com.torrerio.iportal.web.utils.commandset.exception.ExecuteFailedException;
import com.torrerio.iportal.web.utils.commandset.executor.CommandExecutor;
import com.torrerio.iportal.web.utils.commandset.executor.Input;
import com.torrerio.iportal.web.utils.commandset.executor.Output;
import com.torrerio.services.components.commontypes.FileInfoItem;
import com.torrerio.services.rest.commontypes.FileUploadInfo;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

@Constructure(constructiveClass = DataCommandArgument.class)
public class UploadDataCommand extends DataCommandBase implements DataCommandArgumentCheck {

    private static final ResourceManager resourceManager = new ResourceManager(PublisherResource.class);
    private static final String NEW_RESOURCE_LOCATION_KEY = "newResourceLocation";
    private static final String TEMP_PATH_KEY = "tempPath";
    private final RemoteIserverMessenger messenger;
    /**
     * Resolved once per instance from the application's "tempPath" setting; both upload strategies
     * place each file at <storageId>/<fileName> below it.
     */
    protected File tempStorePath = new File(Tool.getApplicationPath(TEMP_PATH_KEY));

    /**
     * 是否进行了文件上传。
     */
    @Input("hasFileUploaded")
    @Output("hasFileUploaded")
    public boolean hasFileUploaded;

    public UploadDataCommand(DataCommandArgument arg) {
        super(arg);
        this.messenger = arg.getComponent(RemoteIserverMessenger.class);
    }

    @Override
    public void excute() {
        // True only after an upload strategy finished or when passed in as input; in either case
        // no strategy is chosen.
        if (hasFileUploaded) {
            return;
        }
        UploadDataStrategy suitableStrategy = chooseUploadStrategy();
        suitableStrategy.execute();
    }

    @Override
    public void undo() {
        // Both commands share this command's argument, and the check sits before the delete in the
        // list handed to the executor.
        CheckDataUsedCommand checkDataUsedCommand = new CheckDataUsedCommand(arg);
        DeleteDataCommand deleteDataCommand = new DeleteDataCommand(arg);

        ArrayList<Command> commandList = Lists.newArrayList(checkDataUsedCommand, deleteDataCommand);
        CommandExecutor executor = new CommandExecutor(commandList);

        executor.executeWithouUndo();
    }

    /**
     * The data-store test comes first, so a data-store item skips upload even on a cloud-native
     * server. Example: supportDataStore true and binary storage not needed gives DoNothing;
     * supportDataStore true, binary storage needed and not cloud native gives Default; the same
     * with cloud native gives Nfs.
     */
    private UploadDataStrategy chooseUploadStrategy() {
        boolean cloudRunning = arg.getServerSupportCloudNative();
        if (supportDataStore(arg) && !needPublishServiceUsingBinaryStorage(arg)) {
            return new DoNothingUDStrategy();
        }
        if (!cloudRunning) {
            return new DefaultUDStrategy();
        }

        return new NfsUDStrategy();
    }

    public interface UploadDataStrategy {
        void execute();
    }

    public class DoNothingUDStrategy implements UploadDataStrategy {

        @Override
        public void execute() {
            // do nothing
        }
    }

    public class DefaultUDStrategy implements UploadDataStrategy {

        @Override
        public void execute() {
            File dataFolderPath = null;
            try {
                // For storageId "abc" and fileName "data.zip" this is "abc/data.zip", so the temp
                // file is tempStorePath/abc/data.zip inside a folder used only for this storage
                // id.
                String relativePath = publishData.storageId + "/" + publishData.fileName;
                dataFolderPath = new File(tempStorePath, relativePath);
                if (!dataFolderPath.exists()) {
                    dataFolderPath.getParentFile().mkdirs();
                    dataFolderPath.createNewFile();
                }
                try (FileOutputStream fileOutputStream = new FileOutputStream(dataFolderPath)) {
                    // A write failure becomes the download-failed message; the outer catch below
                    // wraps that exception once more, so the localized message arrives as its
                    // cause.
                    dataStorage.output(publishData.storageId, fileOutputStream, 0L, -1L, null);
                } catch (IOException e) {
                    throw new ExecuteFailedException(resourceManager.getMessage(PublisherResource.PUBLISHER_DOWNLOAD_DATA_FAILED, new Object[0]), e);
                }

                // The same relative URI, e.g. "./publishPath/abc/data.zip", goes into the
                // upload-task request and into the upload URL, so both calls refer to one target
                // path.
                String uri = "./publishPath/" + relativePath;

                StoredItemInfo storedItemInfo = dataStorage.getStoredItemInfo(publishData.storageId);
                String md5 = storedItemInfo.digest;
                // The size and digest come from the storage record rather than from the temp file;
                // a null or empty location means the task could not be created.
                String url = requestFileUploadTask(storedItemInfo.size, uri, md5);

                if (StringUtils.isEmpty(url)) {
                    throw new ExecuteFailedException(resourceManager.getMessage(PublisherResource.PUBLISHER_CREATE_FILE_TASK_FAILED, new Object[0]));
                }
                FileInfoItem fileInfoItem = uploadData(url, dataFolderPath, publishData.fileName, uri, true, true);
                if (null == fileInfoItem) {
                    throw new ExecuteFailedException(resourceManager.getMessage(PublisherResource.PUBLISHER_UPLOAD_DATA_FAILED, new Object[0]));
                }
                // Set only after the upload returned a parsed FileInfoItem, so every earlier
                // failure leaves it false.
                hasFileUploaded = true;
            } catch (Exception e) {
                throw new ExecuteFailedException(e);
            } finally {
                // Deletes the whole per-storage-id folder, not just the file, on success and on
                // failure alike.
                if (dataFolderPath != null && dataFolderPath.exists()) {
                    FileUtils.deleteQuietly(dataFolderPath.getParentFile());
                }
            }
        }

        /**
         * POSTs size, path and md5 to the file-upload-tasks URL and returns the
         * "newResourceLocation" value from the JSON body; a non-OK status or empty body yields
         * null, and so does a body without that key.
         */
        private String requestFileUploadTask(long fileSize, String uri, String md5) {
            FileUploadInfo fileUploadInfo = new FileUploadInfo();
            fileUploadInfo.fileSize = fileSize;
            fileUploadInfo.path = uri;
            fileUploadInfo.md5 = md5;
            String url = urlManager.getFileUploadTasksUrl();
            RemoteIserverResponseInfo responseInfo = messenger.execute(url, fileUploadInfo, "POST");
            if (!responseInfo.isStatusOK()) {
                return null;
            }
            String responseEntity = responseInfo.getResponseEntity();
            if (StringUtils.isEmpty(responseEntity)) {
                return null;
            }
            return JSONObject.parseObject(responseEntity).getString(NEW_RESOURCE_LOCATION_KEY);

        }

        /**
         * Returns null on a non-OK status or when the response has no entity.
         */
        private FileInfoItem uploadData(String url, File path, String datasetName, String uri, boolean fileOverwrite, boolean hasZipFile) throws IOException {
            // The returned task location is combined with the relative URI and the overwrite and
            // zip flags into the upload URL; the caller passes true for both flags.
            HttpEntity requestEntity = buildMultipartEntity(path, datasetName);

            String uploadDataUrl = urlManager.getUploadDataUrl(url, uri, fileOverwrite, hasZipFile);
            RemoteIserverResponseInfo responseInfo = messenger.execute(uploadDataUrl, requestEntity, "POST");
            if (!responseInfo.isStatusOK()) {
                return null;
            }
            if (responseInfo.getResponseEntity() != null) {
                return JSONObject.parseObject(responseInfo.getResponseEntity(), FileInfoItem.class);
            }
            return null;
        }

        private HttpEntity buildMultipartEntity(File zipFile, String zipFileName) {
            MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create().setCharset(StandardCharsets.UTF_8);
            // The temp file is the only part, under the field name "file".
            entityBuilder.addBinaryBody("file", zipFile);
            return entityBuilder.build();
        }
    }

    public class NfsUDStrategy implements UploadDataStrategy {

        @Override
        public void execute() {
            // Writes the same temp file as the default flow, then makes sure "/publishPath"
            // exists, creates a folder for the storage id, uploads into it and extracts zip
            // archives there.
            File dataFolderPath = null;
            try {
                String relativePath = publishData.storageId + "/" + publishData.fileName;
                dataFolderPath = new File(tempStorePath, relativePath);
                if (!dataFolderPath.exists()) {
                    dataFolderPath.getParentFile().mkdirs();
                    dataFolderPath.createNewFile();
                }
                try (FileOutputStream fileOutputStream = new FileOutputStream(dataFolderPath)) {
                    dataStorage.output(publishData.storageId, fileOutputStream, 0L, -1L, null);
                } catch (IOException e) {
                    throw new ExecuteFailedException(resourceManager.getMessage(PublisherResource.PUBLISHER_DOWNLOAD_DATA_FAILED, new Object[0]), e);
                }
                ensurePublishFolder();
                // Unlike the default flow, this URI is absolute and names the folder, e.g.
                // "/publishPath/abc", not the file.
                String uri = "/publishPath/" + publishData.storageId;
                createFolder(uri);
                uploadAndExtract(dataFolderPath, publishData.fileName, uri);
                hasFileUploaded = true;
            } catch (Exception e) {
                throw new ExecuteFailedException(e);
            } finally {
                if (dataFolderPath != null && dataFolderPath.exists()) {
                    FileUtils.deleteQuietly(dataFolderPath.getParentFile());
                }
            }
        }

        /**
         * Lists "/publishPath" through the file manager; only a 500 reply is taken to mean the
         * folder is missing and leads to creating it, while other statuses go on unchanged.
         */
        private void ensurePublishFolder() {
            String publishFolder = "/publishPath";
            NFSListContent nfsListContent = new NFSListContent();
            nfsListContent.path = publishFolder;
            RemoteIserverResponseInfo responseInfo = messenger.execute(cloudUrlManager.getFileMgrUrl(), nfsListContent, "POST");
            if (responseInfo.getStatusCode() == 500) {
                createFolder(publishFolder);
            }
        }

        private void createFolder(String folderPath) {
            // The file manager takes a JSON action body; any status other than 200 stops the
            // upload with a plain, non-localized message.
            String action = "{\"action\":\"createFolder\",\"newPath\":\"" + folderPath + "\"}";
            RemoteIserverResponseInfo responseInfo = messenger.execute(cloudUrlManager.getFileMgrUrl(), action, "POST");
            if (responseInfo.getStatusCode() != 200) {
                throw new ExecuteFailedException("create folder failed.");
            }
        }

        /**
         * Uploads the file into the destination folder and, for names ending in ".zip", asks the
         * file manager to extract it; other files are left as uploaded.
         */
        private void uploadAndExtract(File zipFile, String zipFileName, String uri) throws IOException {
            HttpEntity requestEntity = buildUploadEntity(zipFile, zipFileName, uri);

            RemoteIserverResponseInfo responseInfo = messenger.execute(cloudUrlManager.getFileMgrUrl(), requestEntity, "POST");
            if (responseInfo.getStatusCode() != 200) {
                throw new ExecuteFailedException(resourceManager.getMessage(PublisherResource.PUBLISHER_UPLOAD_DATA_FAILED, new Object[0]));
            }
            if (!zipFileName.endsWith(".zip")) {
                return;
            }
            NFSExtractContent extractContent = new NFSExtractContent();
            extractContent.destination = uri;
            extractContent.item = uri + "/" + zipFileName;
            // Takes the text before the first dot: for "/publishPath/abc" and "roads.v2.zip", the
            // item is "/publishPath/abc/roads.v2.zip" and the folder name is "roads".
            extractContent.folderName = StringUtils.substringBefore(zipFileName, ".");
            responseInfo = messenger.execute(cloudUrlManager.getFileMgrUrl(), extractContent, "POST");
            if (responseInfo == null || responseInfo.getStatusCode() != 200) {
                throw new ExecuteFailedException("extract folder failed.");
            }
        }

        private HttpEntity buildUploadEntity(File zipFile, String zipFileName, String uri) {
            // The "destination" text field tells the file manager which folder receives the "file"
            // part.
            MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create().setCharset(StandardCharsets.UTF_8).setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            entityBuilder.addTextBody("destination", uri);
            entityBuilder.addBinaryBody("file", zipFile);
            return entityBuilder.build();
        }

    }
}
