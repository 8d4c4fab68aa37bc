package com.torrerio.iobjects.processes.imagemanagement.mosaic;

import com.alibaba.fastjson.JSON;
import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetMosaic;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.EngineType;
import com.torrerio.data.ErrorInfo;
import com.torrerio.data.MosaicToolkit;
import com.torrerio.data.Recordset;
import com.torrerio.data.Toolkit;
import com.torrerio.iobjects.processes.stepprovider.DefaultEventSender;
import com.torrerio.iobjects.processes.utils.CustomLog2GPAUtils;
import com.torrerio.iobjects.processes.utils.DatasourceUtils;
import com.torrerio.iobjects.processes.utils.FileUtils;
import com.torrerio.iobjects.processes.utils.InternalResource;
import com.torrerio.sps.impl.annotated.AnnotatedStaticMethodProcessContext;
import com.torrerio.sps.impl.annotated.annotation.InputDef;
import com.torrerio.sps.impl.annotated.annotation.NamespaceDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDef;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static processes exposed through the annotations on each method. Each one reports progress
 * through an event sender built from the process context. Several return null instead of a result
 * when input is missing or empty.
 */
class MosaicDatasetProcesses {
	private static final Logger logger = LoggerFactory.getLogger(MosaicDatasetProcesses.class);
	private static final String resultDatasetName = "resultDatasetMosaic";

	/**
	 * 批量检查文件是否为有效的 COG 文件
	 */
	@NamespaceDef(namespace = "com.torrerio.mosaic.check", title = "Title_CheckMosaicDataset", description = "Description_CheckMosaicDataset")
	@ProcessDef(name = "mosaicBatchIsValidCOG", caption = "mosaic_BatchIsValidCOG_cap", description = "mosaic_BatchIsValidCOG_des")
	@OutputDef(name = "mosaic_BatchIsValidCOG_result", caption = "mosaic_BatchIsValidCOG_result_cap", description = "mosaic_BatchIsValidCOG_result_des", dataType = Boolean.class)
	public static List<Boolean> batchIsValidCOG(@InputDef(name = "srcFiles", caption = "mosaic_batchIsValidCOG_p_srcFiles_cap", description = "mosaic_batchIsValidCOG_p_srcFiles_des", dataType = String.class, meta = {"supportFileSystem=local", "supportDataType=mosaic"}) List<String> srcFiles,
												AnnotatedStaticMethodProcessContext context) {
		DefaultEventSender sender = new DefaultEventSender(context);
		// A null or empty list returns null rather than an empty list.
		if (srcFiles == null || srcFiles.size() < 1) {
			return null;
		}
		List<Boolean> checkResult = new ArrayList<>();
		int count = 0;
		for (String srcFile : srcFiles) {
			count++;
			checkResult.add(Boolean.valueOf(MosaicToolkit.isValidCOG(srcFile)));
			// The message gets the 1-based position and the total. For example, the third of ten
			// files gives (3, 10).
			String msg = String.format(InternalResource.loadString("sender_BatchIsValidCOG", "processes_imagemanagement_resources"), Integer.valueOf(count), Integer.valueOf(srcFiles.size()));
			sender.fire(srcFiles.size(), count, msg);
			// On cancel the list holds only the files checked so far. Index i still matches
			// srcFiles[i], so callers must not assume both lists have the same length.
			if (sender.isCancel()) {
				break;
			}
		}
		return checkResult;
	}
	
	/**
	 * 分析镶嵌数据集内所有文件的分析结果,返回相应的分析结果内容
	 */
	@NamespaceDef(namespace = "com.torrerio.mosaic.check", title = "Title_CheckMosaicDataset", description = "Description_CheckMosaicDataset")
	@ProcessDef(name = "checkDatasetMosaic", caption = "mosaic_checkDatasetMosaic_cap", description = "mosaic_checkDatasetMosaic_des")
	@OutputDef(name = "analystResult", caption = "Caption_AnalystResult", description = "Caption_AnalystResult", dataType = String.class)
	public static List<String> checkDatasetMosaic(@InputDef(name = "sourceDataset", caption = "Caption_DatasetMosaic", description = "Caption_DatasetMosaic") DatasetMosaic sourceDataset, AnnotatedStaticMethodProcessContext context) {
		List<String> checkResult = null;
		int count = 0;
		int size = 0;
		DefaultEventSender sender = new DefaultEventSender(context);
		// The false flag is the same argument that exportFileList passes as containsOverviews.
		// Results follow the map's value order, which HashMap does not fix, and each result
		// carries no file key of its own.
		HashMap<String, String> files = MosaicToolkit.getAllFiles(sourceDataset, false);
		checkResult = new ArrayList<String>();
		size = files.size();
		for (String fileName : files.values()) {
			count++;
			String result = MosaicToolkit.checkMosaicFile(fileName, true);
			checkResult.add(result);

			String msg = InternalResource.loadString("sender_checkDatasetMosaic", "processes_imagemanagement_resources");
			sender.fire(size, count, msg + ":" + count + "/" + size);
			// On cancel the partial list is returned; it is not discarded.
			if (sender.isCancel()) {
				break;
			}
		}
		return checkResult;
	}

	/**
	 * 根据检查类型及检查结果，过滤指定文件集合
	 */
	@NamespaceDef(namespace = "com.torrerio.mosaic.check", title = "Title_CheckMosaicDataset", description = "Description_CheckMosaicDataset")
	@ProcessDef(name = "filterFilesByCheck", caption = "mosaic_filterFilesByCheck_cap", description = "mosaic_filterFilesByCheck_des")
	@OutputDef(name = "filterResult", caption = "Caption_FilterResult", description = "Caption_FilterResult", dataType = String.class)
	public static List<String> filterFilesByCheck(@InputDef(name = "checkedFileList", caption = "mosaic_checkedFileList_cap", dataType = String.class, description = "mosaic_checkedFileList_des") List<String> checkedFileList,
												  @InputDef(name = "mosaicCheckType", caption = "mosaic_mosaicCheckType_cap", description = "mosaic_mosaicCheckType_des") MosaicCheckType mosaicCheckType,
												  AnnotatedStaticMethodProcessContext context) {
		List<String> filterResult = null;
		DefaultEventSender sender = new DefaultEventSender(context);
		String msg = InternalResource.loadString("sender_start_filterFilesByCheck", "processes_imagemanagement_resources");
		sender.fire(1, msg);
		// The start event has already fired, so an empty list ends with only that event. The
		// finish event is never sent in this case.
		if (checkedFileList == null || checkedFileList.size() < 1) {
			return null;
		}
		// For "notExist" only, files flagged as missing are kept. For any other check type,
		// existing files that fail that check are kept first, and every missing file is appended
		// after them. Missing files are therefore always part of the output, whatever check is
		// chosen.
		if (mosaicCheckType.getName().equals("notExist")) {
			// Each entry must be a JSON object carrying "file" and the key being tested. Entries
			// that parse to anything other than an object are dropped silently.
			filterResult = checkedFileList.parallelStream()
					.map(checkResult -> JSON.parse(checkResult))
					.filter(checkResultObj -> checkResultObj instanceof Map)
					.map(checkResultObj -> (Map) checkResultObj)
					.filter(checkResultMap -> checkResultMap.get(mosaicCheckType.getName()).equals(true))
					.map(checkResultMap -> checkResultMap.get("file").toString())
					.collect(Collectors.toList());
		} else {
			// Only existing files are tested here. The "notExist" key must be present on every
			// object, because equals is called on its value.
			filterResult = checkedFileList.parallelStream()
					.map(checkResult -> (JSON.parse(checkResult)))
					.filter(checkResultObj -> checkResultObj instanceof Map)
					.map(checkResultObj -> (Map) checkResultObj)
					.filter(checkResultMap -> checkResultMap.get("notExist").equals(false))
					.filter(checkResultMap -> checkResultMap.get(mosaicCheckType.getName()).equals(true))
					.map(checkResultMap -> (checkResultMap.get("file").toString()))
					.collect(Collectors.toList());
			// The list is parsed a second time to collect the missing files. collect keeps
			// encounter order even on a parallel stream, so both parts keep the input order.
			List<String> notExistFiles = checkedFileList.parallelStream()
					.map(checkResult -> JSON.parse(checkResult))
					.filter(checkResultObj -> checkResultObj instanceof Map)
					.map(checkResultObj -> (Map) checkResultObj)
					.filter(checkResultMap -> checkResultMap.get("notExist").equals(true))
					.map(checkResultMap -> (checkResultMap.get("file").toString()))
					.collect(Collectors.toList());
			// The matching existing files come first and the missing files follow. For example,
			// input [a ok, b missing, c failed] with check "failed" gives [c, b].
			filterResult.addAll(notExistFiles);
		}
		msg = InternalResource.loadString("sender_filterFilesByCheck_finish", "processes_imagemanagement_resources");
		sender.fire(100, msg);
		return filterResult;
	}

	/**
	 * 获取镶嵌数据集内所有文件的分析结果，返回结果报表
	 */
	@NamespaceDef(namespace = "com.torrerio.mosaic.check", title = "Title_CheckMosaicDataset", description = "Description_CheckMosaicDataset")
	@ProcessDef(name = "datasetMosaicReport", caption = "mosaic_datasetMosaicReport_cap", description = "mosaic_datasetMosaicReport_des")
	@OutputDef(name = "reportResult", caption = "Caption_ReportResult", description = "Caption_ReportResult", dataType = String.class)
	public static String datasetMosaicReport(@InputDef(name = "sourceDataset", caption = "Caption_DatasetMosaic", description = "Caption_DatasetMosaic") DatasetMosaic sourceDataset, AnnotatedStaticMethodProcessContext context) {
		// Passes false for the same flag as checkDatasetMosaic, so both report on the same file
		// set.
		HashMap<String, String> fileMaps = MosaicToolkit.getAllFiles(sourceDataset, Boolean.valueOf(false));
		Collection<String> files = fileMaps.values();

		return MosaicCreationHelper.buildReport(files, context);
	}
	
	/**
	 * 获取镶嵌数据集List内所有文件的分析结果，返回结果报表
	 */
	@NamespaceDef(namespace = "com.torrerio.mosaic.check", title = "Title_CheckMosaicDataset", description = "Description_CheckMosaicDataset")
	@ProcessDef(name = "datasetMosaicListReport", caption = "mosaic_datasetMosaicListReport_cap", description = "mosaic_datasetMosaicListReport_des")
	@OutputDef(name = "reportResult", caption = "Caption_ReportResult", description = "Caption_ReportResult", dataType = String.class)
	public static String datasetMosaicListReport(@InputDef(name = "sourceDatasets", caption = "Caption_DatasetMosaicList", description = "Caption_DatasetMosaicList") List<DatasetMosaic> sourceDatasets, AnnotatedStaticMethodProcessContext context) {
		MosaicEventSender sender = new MosaicEventSender(context);
		// One step per dataset. An empty list sets zero steps and builds a report from no files.
		sender.setStepCount(sourceDatasets.size());
		// A set, so a file shared by several mosaic datasets is reported once.
		HashSet<String> files = new HashSet<>();
		for (DatasetMosaic sourceDataset : sourceDatasets) {
			HashMap<String, String> fileMaps = MosaicToolkit.getAllFiles(sourceDataset, false);
			files.addAll(fileMaps.values());
			sender.step();
			// Cancelling stops the collection but still builds the report from the files gathered
			// so far.
			if (sender.isCancel()){
				break;
			}

		}

		return MosaicCreationHelper.buildReport(files, context);
	}
	
	/**
	 * 测试镶嵌数据集的读取效率
	 */
	@NamespaceDef(namespace = "com.torrerio.mosaic.check", title = "Title_CheckMosaicDataset", description = "Title_CheckMosaicDataset")
	@ProcessDef(name = "testAccessSpeed", caption = "mosaic_testAccessSpeed_cap", description = "mosaic_testAccessSpeed_des")
	@OutputDef(name = "resultSpeedInfo", caption = "public_p_resultSpeedInfo_cap", description = "mosaic_p_resultSpeedInfo_des")
	public static String testAccessSpeed(@InputDef(name = "dataset", caption = "Caption_TargetDataset", description = "Caption_TargetDataset") DatasetMosaic dataset
			, @InputDef(name = "testCount", caption = "mosaic_p_testCount_cap", description = "mosaic_p_testCount_des", defaultValue = "3") int testCount
			, @InputDef(name = "pyramidLevel", caption = "mosaic_p_pyramidLevel_cap", description = "mosaic_p_pyramidLevel_des", defaultValue = "-1") int pyramidLevel
			, AnnotatedStaticMethodProcessContext context) {
		DefaultEventSender sender = new DefaultEventSender(context);
		String msg = InternalResource.loadString("sender_start_mosaic_testAccessSpeed", "processes_imagemanagement_resources");
		sender.fire(1, msg);
		String speedInfo = null;
		// testCount and pyramidLevel are passed through unchanged. Their defaults are 3 and -1.
		speedInfo = MosaicToolkit.testDataAccessSpeed(dataset, testCount, pyramidLevel);
		msg = InternalResource.loadString("sender_mosaic_testAccessSpeed_finish", "processes_imagemanagement_resources");
		sender.fire(100, msg);
		return speedInfo;
	}
	
	/**
	 * 测试镶嵌数据集中单一影像文件的读取效率
	 */
	@NamespaceDef(namespace = "com.torrerio.mosaic.check", title = "Title_CheckMosaicDataset", description = "Title_CheckMosaicDataset")
	@ProcessDef(name = "testSingleFileAccessSpeed", caption = "mosaic_testSingleFileAccessSpeed_cap", description = "mosaic_testSingleFileAccessSpeed_des")
	@OutputDef(name = "resultSpeedInfo", caption = "public_p_resultSpeedInfo_cap", description = "mosaic_p_resultSpeedInfo_des")
	public static String testSingleFileAccessSpeed(@InputDef(name = "srcFile", caption = "mosaic_p_srcFile_cap", description = "mosaic_p_srcFile_des", meta = {"supportFileSystem=local", "supportDataType=mosaic"}) String srcFile
			, @InputDef(name = "testCount", caption = "mosaic_p_testCount_cap", description = "mosaic_p_testCount_des", defaultValue = "3") int testCount
			, @InputDef(name = "pyramidLevel", caption = "mosaic_p_pyramidLevel_cap", description = "mosaic_p_pyramidLevel_des", defaultValue = "-1") int pyramidLevel
			, AnnotatedStaticMethodProcessContext context) {
		DefaultEventSender sender = new DefaultEventSender(context);
		String msg = InternalResource.loadString("sender_start_testSingleFileAccessSpeed", "processes_imagemanagement_resources");
		sender.fire(1, msg);
		String speedInfo = null;

		// The same defaults as testAccessSpeed apply, but this test reads one file instead of the
		// whole dataset.
		speedInfo = MosaicToolkit.testSingleFileAccessSpeed(srcFile, testCount, pyramidLevel);

		msg = InternalResource.loadString("sender_testSingleFileAccessSpeed_finish", "processes_imagemanagement_resources");
		sender.fire(100, msg);
		return speedInfo;
	}
	
	/**
	 * 提取镶嵌数据集内所有文件列表
	 */
	@NamespaceDef(namespace = "com.torrerio.mosaic.export", title = "Title_ExportData", description = "Description_ExportData")
	@ProcessDef(name = "MosaicExportFileList", caption = "mosaic_exportFileList_cap", description = "mosaic_exportFileList_des")
	@OutputDef(name = "fileList", caption = "mosaic_exportFileList_result_cap", description = "mosaic_exportFileList_result_des", dataType = String.class)
	public static List<String> exportFileList(@InputDef(name = "sourceDataset", caption = "Caption_DatasetMosaic", description = "Caption_DatasetMosaic") DatasetMosaic sourceDataset,
											  @InputDef(name = "containsOverviews", caption = "mosaic_exportFileList_p_containsOverviews_cap", description = "mosaic_exportFileList_p_containsOverviews_des") Boolean containsOverviews, AnnotatedStaticMethodProcessContext context) {
		List<String> result = null;
		DefaultEventSender sender = new DefaultEventSender(context);
		String msg = InternalResource.loadString("sender_start_exportFileList", "processes_imagemanagement_resources");
		sender.fire(1, msg);

		// A null containsOverviews is passed straight through to MosaicToolkit.
		HashMap<String, String> fileMaps = MosaicToolkit.getAllFiles(sourceDataset, containsOverviews);
		// An empty dataset logs a warning and returns null without sending the finish event.
		if (fileMaps.isEmpty()){
			String errMsg = InternalResource.loadString("Log_GetAllFilesReturnsEmpty", "processes_imagemanagement_resources");
			CustomLog2GPAUtils.WARN(context, errMsg);
			return null;
		}
		result = new ArrayList<>(fileMaps.values());
		msg = InternalResource.loadString("sender_exportFileList_finish", "processes_imagemanagement_resources");
		sender.fire(100, msg);
		return result;
	}
	
	/**
	 * 提取镶嵌数据集内所有文件列表，模板支持文件路径指定
	 */
	@NamespaceDef(namespace = "com.torrerio.mosaic.export", title = "Title_ExportData", description = "Description_ExportData")
	@ProcessDef(name = "MosaicExportFileListToFile", caption = "mosaic_ExportFileListToFile_cap", description = "mosaic_ExportFileListToFile_des")
	@OutputDef(name = "resultPath", caption = "Caption_FileListPath", description = "Caption_FileListPath")
	public static String exportFileListToFile(@InputDef(name = "sourceDataset", caption = "Caption_DatasetMosaic", description = "Caption_DatasetMosaic") DatasetMosaic sourceDataset,
											  @InputDef(name = "containsOverviews", caption = "mosaic_exportFileList_p_containsOverviews_cap", description = "mosaic_exportFileList_p_containsOverviews_des") Boolean containsOverviews,
											  @InputDef(name = "targetPath", caption = "Caption_FileListPath", description = "Caption_FileListPath", meta = {"connection.mode=create", "supportFileSystem=local", "supportDataType=txt"}) String targetPath
			, AnnotatedStaticMethodProcessContext context) {
		String resultPath = null;
		DefaultEventSender sender = new DefaultEventSender(context);
		String msg = InternalResource.loadString("sender_start_ExportFileListToFile", "processes_imagemanagement_resources");
		sender.fire(1, msg);
		HashMap<String, String> fileMaps = MosaicToolkit.getAllFiles(sourceDataset, containsOverviews);
		if (fileMaps.isEmpty()){
			String errMsg = InternalResource.loadString("Log_GetAllFilesReturnsEmpty", "processes_imagemanagement_resources");
			CustomLog2GPAUtils.WARN(context, errMsg);
			return null;
		}
		// Nothing is written when the parent folder does not exist. The result is then null, but
		// the finish event still fires.
		if (FileUtils.exists(FileUtils.getParentFilePath(targetPath))){
			List<String> fileList = new ArrayList<>(fileMaps.values());
			if (!fileList.isEmpty()) {
				try {
					FileUtils.outPutToFile(fileList, targetPath);
					resultPath = targetPath;
				} catch (IOException e) {
					e.printStackTrace();
					resultPath = null;
				}
			}
		}
		msg = InternalResource.loadString("sender_ExportFileListToFile_finish", "processes_imagemanagement_resources");
		sender.fire(100, msg);
		return resultPath;
	}
	
	/**
	 * 导出镶嵌数据集边界，轮廓，裁剪线
	 */
	@NamespaceDef(namespace = "com.torrerio.mosaic.export", title = "Title_ExportData", description = "Description_ExportData")
	@ProcessDef(name = "exportMosaicGeometric", caption = "Caption_ExportMosaicGeometric", description = "Description_CreateDatasetMosaicByNameAndPrjCoordSys")
	@OutputDef(name = "resultDatasetRegion", caption = "public_p_resultDataset_cap", description = "Description_DatasetMosaicAfterExport")
	public static Dataset exportMosaicGeometric(@InputDef(name = "dataset", caption = "Caption_TargetDataset", description = "Caption_TargetDataset") DatasetMosaic mosaicDataset,
												@InputDef(name = "resultDatasetName", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap") String resultDatasetName,
												@InputDef(name = "resultDatasource", caption = "public_p_targetdatasource_cap", description = "public_p_targetdatasource_des") Datasource resultDatasource,
												@InputDef(name = "mosaicSubType", caption = "Caption_MosaicSubType", description = "Caption_MosaicSubType") MosaicSubType mosaicSubType,
												AnnotatedStaticMethodProcessContext context) {
		DefaultEventSender sender = new DefaultEventSender(context);
		// The start event is not sent when required inputs are missing.
		if (mosaicDataset == null || resultDatasource == null) {
			return null;
		}
		String msg = InternalResource.loadString("sender_start_ExportMosaicGeometric", "processes_imagemanagement_resources");
		sender.fire(1, msg);
		DatasetVector saveGeometricDataset = null;
		// Any value other than BOUNDARY or CLIP, including null, exports the footprint dataset.
		if (mosaicSubType == MosaicSubType.BOUNDARY) {
			saveGeometricDataset = mosaicDataset.getBoundaryDataset();
		} else if (mosaicSubType == MosaicSubType.CLIP) {
			saveGeometricDataset = mosaicDataset.getClipDataset();
		} else {
			saveGeometricDataset = mosaicDataset.getFootprintDataset();
		}
		// The requested name is adjusted so that it does not collide with an existing dataset in
		// the target datasource. The returned dataset may therefore have a different name. This
		// parameter hides the static field of the same name.
		String datasetName = resultDatasource.getDatasets().getAvailableDatasetName(resultDatasetName);
		DatasetVectorInfo vectorInfo = new DatasetVectorInfo(datasetName, DatasetType.REGION);
		// The encoding has to be set on the info before create, because the new dataset takes its
		// settings from the info.
		vectorInfo.setEncodeType(mosaicDataset.getEncodeType());
		DatasetVector resultDatasetRegion = resultDatasource.getDatasets().create(vectorInfo);
		Recordset sourceRecordset = saveGeometricDataset.getRecordset(false, CursorType.DYNAMIC);
		msg = InternalResource.loadString("sender_ExportMosaicGeometric", "processes_imagemanagement_resources");
		sender.fire(15, msg);
		// The source geometries are region features appended into a REGION dataset. The recordset
		// is disposed right after, once its records have been copied.
		resultDatasetRegion.append(sourceRecordset);
		sourceRecordset.dispose();
		// The projection is copied from the mosaic dataset and not from the exported sub-dataset.
		resultDatasetRegion.setPrjCoordSys(mosaicDataset.getPrjCoordSys());
		msg = InternalResource.loadString("sender_ExportMosaicGeometric_finish", "processes_imagemanagement_resources");
		sender.fire(100, msg);
		return resultDatasetRegion;
	}

	@Deprecated
	@NamespaceDef(namespace = "com.torrerio.mosaic.export", title = "Title_ExportData", description = "Description_ExportData")
	@ProcessDef(name = "openDatasetMosaic", caption = "mosaic_openDatasetMosaic_cap", description = "mosaic_openDatasetMosaic_des")
	@OutputDef(name = "resultDatasetMosaic", caption = "public_p_resultDataset_cap", description = "mosaic_p_resultDataset_des")
	public static DatasetMosaic openDatasetMosaic(@InputDef(name = "datasourceFilePath", caption = "mosaic_p_datasourceFilePath_cap", description = "mosaic_p_datasourceFilePath_des", meta = {"supportFileSystem=local", "supportDataType=sdx"}) String datasourceFilePath
			, @InputDef(name = "mosaicDatasetName", caption = "mosaic_p_name_cap", description = "mosaic_openDatasetMosaic_p_mosaicDatasetName_des") String mosaicDatasetName) {
		File dataSourceFile = new File(datasourceFilePath);
		if (!dataSourceFile.exists()) {
			logger.error("file not exists");
			return null;
		}
		// The file name serves as the datasource alias, and the password is empty.
		DatasourceConnectionInfo connectionInfo = new DatasourceConnectionInfo(datasourceFilePath, dataSourceFile.getName(), "");
		// The extension check ignores case. Any other extension keeps the engine type that the
		// connection info already has.
		if (datasourceFilePath.toLowerCase().endsWith(".udbx")) {
			connectionInfo.setEngineType(EngineType.UDBX);
		} else if (datasourceFilePath.toLowerCase().endsWith(".udb")) {
			connectionInfo.setEngineType(EngineType.UDB);
		}

		Datasource datasource = new Datasource(connectionInfo.getEngineType());
		if (!datasource.open(connectionInfo)) {
			// The native layer's last error is preferred. The generic message is used only when no
			// error is recorded.
			ErrorInfo errorInfo = Toolkit.getLastError2();
			if (errorInfo != null) {
				logger.error(errorInfo.getMarker() + " : " + errorInfo.getMessage());
			} else {
				logger.error(InternalResource.loadString("Log_datasourceOpenError", "processes_imagemanagement_resources"));
			}
			return null;
		}
		// The name is checked before get, so a missing dataset logs its name and returns null.
		if (!datasource.getDatasets().contains(mosaicDatasetName)) {
			logger.error("datasource not contains dataset:{}", mosaicDatasetName);
			return null;
		}
		// 获取镶嵌数据集
		Dataset dataset = DatasourceUtils.cacheDatasource(datasource).getDatasets().get(mosaicDatasetName);
		// An exact class match is required, so any other dataset type, including a subclass, is
		// rejected.
		if (!((Object) dataset).getClass().equals(DatasetMosaic.class)) {
			logger.error("dataset:{} is not DatasetMosaic type", mosaicDatasetName);
			return null;
		}
		DatasetMosaic resultDatasetMosaic = (DatasetMosaic) (Object) dataset;
		
		return resultDatasetMosaic;
	}
	
}
