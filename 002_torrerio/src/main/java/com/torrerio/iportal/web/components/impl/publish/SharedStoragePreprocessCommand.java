/*
 * Detects whether the local file storage and the remote server see the same directory and, if they
 * do, unpacks the stored upload where the server can read it, reporting that folder as
 * dataSharedStoragePath. excute writes an empty probe file under the storage temp directory and
 * lists Tool.DATA_DIR/temp on the server. syncSharedStorage runs only when the probe's name
 * appears in that listing. IO failures are logged rather than thrown, and the probe is deleted on
 * every path.
 */
package com.torrerio.iportal.web.components.impl.publish;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Sets;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.PublishData;
import com.torrerio.iportal.web.commontypes.RemoteIserverResponseInfo;
import com.torrerio.iportal.web.components.impl.RemoteIserverMessenger;
import com.torrerio.iportal.web.rest.resources.PublisherResource;
import com.torrerio.iportal.web.utils.JsonUtil;
import com.torrerio.iportal.web.utils.ZipFileUtil;
import com.torrerio.iportal.web.utils.commandset.argument.Constructure;
import com.torrerio.iportal.web.utils.commandset.exception.ExecuteFailedException;
import com.torrerio.iportal.web.utils.commandset.executor.Output;
import com.torrerio.iportal.web.utils.filestorage.IDParser;
import com.torrerio.iportal.web.utils.filestorage.StorageManager;
import com.torrerio.server.config.DataStorageSetting;
import com.torrerio.services.components.commontypes.FileInfoItem;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.UUID;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

@Constructure(constructiveClass = DataCommandArgument.class)
public class SharedStoragePreprocessCommand extends DataCommandBase {

	private static final ResourceManager resourceManager = new ResourceManager(PublisherResource.class);
	private static final LocLogger logger = LogUtil.getLocLogger(SharedStoragePreprocessCommand.class, resourceManager);

	private final RemoteIserverMessenger iserverMessenger;

	/**
	 * Only these data types are synced; any other type leaves dataSharedStoragePath empty.
	 */
	private static final Set<DataItem.DataItemType> validDataTypes = Sets.newHashSet(
			DataItem.DataItemType.WORKSPACE, DataItem.DataItemType.UDB, DataItem.DataItemType.SHP,
			DataItem.DataItemType.SMTILES, DataItem.DataItemType.SVTILES, DataItem.DataItemType.MBTILES,
			DataItem.DataItemType.TPK, DataItem.DataItemType.UGCV5, DataItem.DataItemType.UGCV5_MVT
	);

	/**
	 * Read by SearchDataCommand as an Input under the same key. It stays empty when no sync
	 * happens, which makes that command fall back to its default publish path.
	 */
	@Output("dataSharedStoragePath")
	public String dataSharedStoragePath = "";

	public SharedStoragePreprocessCommand(DataCommandArgument arg) {
		super(arg);
		this.iserverMessenger = arg.getComponent(RemoteIserverMessenger.class);
	}

	@Override
	public void excute() throws ExecuteFailedException {
		DataStorageSetting dataStorageSetting = StorageManager.getInstance().getStorage();
		// Storage classes other than FILE skip the whole check and leave the output empty.
		if (DataStorageSetting.FileType.FILE.equals(dataStorageSetting.fileClass)) {
			// 只有文件存储需要同步共享存储
			String basePath = Tool.getApplicationPath(dataStorageSetting.basePath);
			File tmpDir = new File(basePath, "temp");
			// A fresh UUID name means a match in the remote listing points to this probe and not
			// to an older file.
			String probeName = UUID.uuid();
			File probe = new File(tmpDir, probeName); // 不管数据多大，都只创建探针
			try {
				FileUtils.touch(probe);
				String url = urlManager.getFileListUrl(Tool.DATA_DIR + "/temp", "");
				RemoteIserverResponseInfo info = iserverMessenger.execute(url, null, "GET");
				// A non-OK or non-JSON reply skips the sync.
				if (info.isStatusOK() && JsonUtil.isJsonString(info.getResponseEntity())) {
					List<FileInfoItem> fileInfoItems = JSON.parseArray(info.getResponseEntity(), FileInfoItem.class);
					if (CollectionUtils.isNotEmpty(fileInfoItems) && fileInfoItems.stream().filter(e -> StringUtils.equals(probeName, e.fileName)).findAny().isPresent()) {
						syncSharedStorage(basePath, publishData);
					}
				}
			} catch (IOException e) {
				logger.warn(e.getMessage());
				logger.debug(e.getMessage(), e);
			} finally {
				FileUtils.deleteQuietly(probe);
			}
		}
	}

	/**
	 * 同步共享存储，若本地数据不存在，压缩后的文件解压到本地
	 * @param basePath 					共享目录
	 * @param publishData				发布数据
	 * @throws IOException 				错误处理
	 */
	private void syncSharedStorage(String basePath, PublishData publishData) throws IOException {
		if (!validDataTypes.contains(publishData.dataType)) {
			// 只遍历正确的数据类型
			return;
		}
		// For the path P that idToFilePath returns, P.data holds the upload, P.data.md5hex holds
		// its hash text, and P is the output directory. A file inside P named by that hash marks P
		// as already extracted for this content.
		String md5Id = new IDParser().idToFilePath(publishData.storageId);
		File md5File = new File(basePath, md5Id + ".data.md5hex");
		if (!md5File.exists()) {
			return;
		}
		String md5Data = FileUtils.readFileToString(md5File, StandardCharsets.UTF_8);

		File outDir = new File(basePath, md5Id);
		File md5Probe = new File(outDir, md5Data);
		// A missing marker means P is stale or absent, so P is deleted and rebuilt from P.data.
		// The marker is touched only after a successful unzip or copy, so a failed run is retried
		// next time.
		if (!md5Probe.exists()) {
			FileUtils.deleteDirectory(outDir);
			String outDirPath = outDir.getCanonicalPath();
			// 添加同步共享存储数据逻辑
			File dataFile = new File(basePath, md5Id + ".data");
			// When P.data is missing, the old P is already deleted and the output stays empty.
			if (dataFile.exists()) {
				boolean success = false;
				// Names ending in zip, in any case, are extracted into P; anything else is copied
				// into P under fileName.
				if (StringUtils.endsWithIgnoreCase(publishData.fileName, "zip")) {
					success = ZipFileUtil.decompress(dataFile, outDirPath, null);
				} else {
					File targetFile = new File(outDir, publishData.fileName);
					// Rejects a fileName that resolves outside P, such as one containing ../. The
					// IOException is caught and logged in excute.
					if (!targetFile.getCanonicalPath().startsWith(outDirPath + File.separator)) {
						throw new IOException("Invalid file name: " + publishData.fileName);
					}
					FileUtils.copyFile(dataFile, targetFile); // 文件拷贝
					success = true;
				}
				if (success) {
					FileUtils.touch(md5Probe);
					// Reported under Tool.DATA_DIR, the root the probe listing used, rather than
					// under the local basePath.
					dataSharedStoragePath = new File(Tool.DATA_DIR, md5Id).getPath();
				}
			}
		} else {
			dataSharedStoragePath = new File(Tool.DATA_DIR, md5Id).getPath();
		}
	}

	@Override
	public void undo() {
	}
}
