/*
 * Finds the data file a publish run should use and emits its path as the toPublishedFilePath
 * output. excute first rejects a run that has no uploaded file and is neither relationship data
 * nor tile data. chooseSearchStrategy then picks one of three strategies. The first is a no-op for
 * data-store publishing without binary storage. The second searches the remote server's file
 * listing for ordinary nodes, and the third searches through the cloud file-manager endpoint for
 * cloud-native nodes. Each strategy writes the enclosing command's publishFilePath field, and the
 * two searching strategies mark publishData.dataCheckInfo as FAILED before throwing when nothing
 * is found.
 */
package com.torrerio.iportal.web.components.impl.publish;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.DataCheckStatus;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataItemCheckMsgType;
import com.torrerio.iportal.web.commontypes.NFSFileInfo;
import com.torrerio.iportal.web.commontypes.NFSListContent;
import com.torrerio.iportal.web.commontypes.NFSListResult;
import com.torrerio.iportal.web.commontypes.RemoteIserverResponseInfo;
import com.torrerio.iportal.web.components.DataCommandArgumentCheck;
import com.torrerio.iportal.web.components.impl.RemoteIserverMessenger;
import com.torrerio.iportal.web.rest.resources.PublisherResource;
import com.torrerio.iportal.web.utils.commandset.argument.Constructure;
import com.torrerio.iportal.web.utils.commandset.exception.ExecuteFailedException;
import com.torrerio.iportal.web.utils.commandset.executor.Input;
import com.torrerio.iportal.web.utils.commandset.executor.Output;
import com.torrerio.services.components.commontypes.FileInfoItem;
import com.torrerio.services.util.ResourceManager;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

@Constructure(constructiveClass = DataCommandArgument.class)
public class SearchDataCommand extends DataCommandBase implements DataCommandArgumentCheck {

	private static final ResourceManager resourceManager = new ResourceManager(
			PublisherResource.class);
	/**
	 * Listing paths that start with this placeholder are kept verbatim; every other path is sent
	 * back to the server to be made absolute.
	 */
	private static final String fileManagerWorkDirPlaceholder = "${fileManagerWorkDir}";

	private final RemoteIserverMessenger iserverMessenger;

	/**
	 * Set by an earlier step; together with the relationship and tile tests in excute it decides
	 * whether any search may run.
	 */
	@Input("hasFileUploaded")
	public boolean fileUploaded;

	@Output("toPublishedFilePath")
	public String publishFilePath;

	/**
	 * Written by SharedStoragePreprocessCommand under the same key; when it is blank,
	 * DefaultSDStrategy falls back to ./publishPath/ followed by storageId.
	 */
	@Input("dataSharedStoragePath")
	public String dataSharedStoragePath;

	/**
	 * Implementations throw ExecuteFailedException from execute without declaring it, which the
	 * compiler allows only because that exception is unchecked.
	 */
	public interface SearchDataStrategy {
		void execute();
	}

	@Override
	public void excute() throws ExecuteFailedException {
		// storageId must be non-null here. Example: storageId "tile_7" with no upload passes,
		// while "abc" with a blank relationshipId and no upload throws.
		boolean procRelationshipType = (
				publishData.storageId.startsWith("relationship_") || StringUtils.isNotBlank(publishData.relationshipId));
		boolean procTileType = publishData.storageId.startsWith("tile_");

		if(!fileUploaded && !procRelationshipType && !procTileType){
			throw new ExecuteFailedException(resourceManager.getMessage(PublisherResource.PUBLISHER_UPLOAD_DATA_FAILED));
		}
		chooseSearchStrategy().execute();
	}

	@Override
	public void undo() {
		// empty
	}

	public SearchDataCommand(DataCommandArgument arg) {
		super(arg);
		this.iserverMessenger = arg.getComponent(RemoteIserverMessenger.class);
	}

	/**
	 * The data-store test comes first, so a cloud-native node still gets DoNothingSDStrategy when
	 * no service needs binary storage.
	 */
	private SearchDataStrategy chooseSearchStrategy() {
		boolean serverSupportCloudNative = arg.getServerSupportCloudNative();
		if(supportDataStore(arg) && !needPublishServiceUsingBinaryStorage(arg)){
			// 支持数据存储且不需要二进制存储发布时，不需要查找发布文件路径
			return new DoNothingSDStrategy();
		}
		if (!serverSupportCloudNative) {
			return new DefaultSDStrategy();
		}
		return new NfsSDStrategy();
	}

	public class DoNothingSDStrategy implements SearchDataStrategy {

		@Override
		public void execute() {
			// A fixed non-empty marker, so the output is set even though no file is searched.
			publishFilePath = "no_use_path";
		}
	}

	public class DefaultSDStrategy implements SearchDataStrategy {

		@Override
		public void execute() {
			String validFileTypes = DataItem.getFileExtensionByType(publishData.dataType);
			String publishPath = StringUtils.isNotBlank(dataSharedStoragePath) ?
					dataSharedStoragePath : "./publishPath/" +publishData.storageId;

			// initDataItemCheckInfo runs before the lookup, and the failure branch below writes
			// into publishData.dataCheckInfo.
			initDataItemCheckInfo();

			FileInfoItem validFileItem = findValidFileItem(publishPath, validFileTypes);
			if (validFileItem == null) {
				publishData.dataCheckInfo.checkStatus = DataCheckStatus.FAILED;
				publishData.dataCheckInfo.checkMsg = DataItemCheckMsgType.DATA_CHECK_FAILED_WITH_NO_VALID_DATA_DETECTED.name();
				throw new ExecuteFailedException(resourceManager.getMessage(
						PublisherResource.PUBLISHER_NOT_FOUND_VALID_DATA));
			}
			publishFilePath = validFileItem.filePath;
			if (!StringUtils.startsWith(publishFilePath, fileManagerWorkDirPlaceholder)){
				resolveAbsolutePublishPath();
			}
		}

		/**
		 * When the absolute-path request is not OK, publishFilePath keeps the relative path from
		 * the listing; on success it becomes the "result" field of the JSON reply.
		 */
		private void resolveAbsolutePublishPath() {

			String getPathUrl = urlManager.getAbsolutePathUrl(publishFilePath);
			RemoteIserverResponseInfo responseInfo = iserverMessenger.execute(getPathUrl, null, "GET");
			if (responseInfo.isStatusOK()) {
				JSONObject obj = JSON.parseObject(responseInfo.getResponseEntity());
				publishFilePath = obj.getString("result");
			}
		}

		/**
		 * Depth-first search. The listing URL carries validFileTypes, and the first non-directory
		 * entry returned is taken without any further extension check. Only when a level holds no
		 * files does the search descend, and then only into the first directory not named _temp.
		 * That subtree's result, null included, is returned without trying sibling directories. A
		 * non-OK response gives null.
		 */
		private FileInfoItem findValidFileItem(String path, String validFileTypes) {

			String getFileListUrl = urlManager.getFileListUrl(path, validFileTypes);
			RemoteIserverResponseInfo responseInfo = iserverMessenger.execute(getFileListUrl, null, "GET");
			if (responseInfo.isStatusOK()) {
				List<FileInfoItem> itemList = JSONObject.parseArray(responseInfo.getResponseEntity(), FileInfoItem.class);
				for (FileInfoItem item : itemList) {
					if (!item.isDirectory) {
						return item;
					}
				}
				for (FileInfoItem item : itemList) {
					if (item.isDirectory && isNotTempDirectory(item.fileName)) {
						return findValidFileItem(item.filePath, validFileTypes);
					}
				}
			}
			return null;
		}

		private boolean isNotTempDirectory(String directoryName) {
			return !StringUtils.equals(directoryName, "_temp");
		}
	}

	public class NfsSDStrategy implements SearchDataStrategy {

		public NfsSDStrategy() {
		}

		@Override
		public void execute() {
			String validFileTypes = DataItem.getFileExtensionByType(publishData.dataType);
			// Unlike DefaultSDStrategy, this strategy ignores dataSharedStoragePath.
			String sourcePath = "/publishPath/" + publishData.storageId;

			initDataItemCheckInfo();

			String filePath = findValidFilePath(sourcePath, validFileTypes);
			if (StringUtils.isBlank(filePath)) {
				publishData.dataCheckInfo.checkStatus = DataCheckStatus.FAILED;
				publishData.dataCheckInfo.checkMsg = DataItemCheckMsgType.DATA_CHECK_FAILED_WITH_NO_VALID_DATA_DETECTED.name();
				throw new ExecuteFailedException(resourceManager.getMessage(
						PublisherResource.PUBLISHER_NOT_FOUND_VALID_DATA));
			}
			// Example: storageId "s1" and a match a.shp give /publishPath/s1/a.shp, which is
			// emitted as /data/publishPath/s1/a.shp.
			publishFilePath = "/data" + filePath;
		}

		/**
		 * Lists a directory by POSTing an NFSListContent to the cloud file-manager URL. It returns
		 * an empty string, never null, for a non-OK response, a missing result or no match.
		 */
		private String findValidFilePath(String path, String validFileTypes) {
			NFSListContent listContent = new NFSListContent();
			listContent.path = path;
			RemoteIserverResponseInfo responseInfo = iserverMessenger.execute(cloudUrlManager.getFileMgrUrl(), listContent, "POST");
			if (!responseInfo.isStatusOK()) {
				return "";
			}
			NFSListResult nfsListResult = JSONObject.parseObject(responseInfo.getResponseEntity(), NFSListResult.class);
			if (nfsListResult == null || nfsListResult.result == null) {
				return "";
			}
			// Turns the pattern list into bare extensions, so "*.shp;*.zip" becomes ["shp","zip"].
			// These are compared case-sensitively with the text after a name's last dot, so a.SHP
			// does not match shp.
			String[] typeArr = validFileTypes.split(";");
			for(int i = 0; i < typeArr.length; i++){
				typeArr[i] = typeArr[i].replace("*.","");
			}

			// Matching files at this level win over anything in subdirectories.
			for (NFSFileInfo item : nfsListResult.result) {
				if("file".equals(item.type)){
					if(ArrayUtils.contains(typeArr, StringUtils.substringAfterLast(item.name, "."))){
						return path + "/" + item.name;
					}
				}
			}
			// Unlike DefaultSDStrategy, every dir entry is tried in listed order until one subtree
			// returns a non-blank path.
			for (NFSFileInfo item : nfsListResult.result) {
				if("dir".equals(item.type)){
					String subPath = findValidFilePath(path + "/" + item.name, validFileTypes);
					if(!StringUtils.isBlank(subPath)){
						return subPath;
					}
				}
			}
			return "";
		}
	}
}
