package com.torrerio.iobjects.processes.imagemanagement.mosaic;

import com.torrerio.data.DatasetMosaic;
import com.torrerio.data.PixelFormat;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.iobjects.processes.utils.CustomLog2GPAUtils;
import com.torrerio.iobjects.processes.utils.InternalResource;
import com.torrerio.sps.impl.annotated.AnnotatedStaticMethodProcessContext;
import com.torrerio.sps.impl.annotated.annotation.InputDef;
import com.torrerio.sps.impl.annotated.annotation.NamespaceDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDefs;
import com.torrerio.sps.impl.annotated.annotation.OutputMode;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Geoprocessing entry points exposed through annotations. Several methods share one ProcessDef
 * name and differ only by version: unversioned, 1.1 and 1.2. The older ones are deprecated and
 * delegate to the newest.
 */
class MosaicDatasetProcesses {
	
	/**
	 * This name is used both as an OutputDef name and as a result map key. Both uses must keep the
	 * same value, or the framework will not find the output.
	 */
	private static final String resultDatasetName = "resultDatasetMosaic";

	// Byte order mark
	private static final String BOM = "\ufeff";


	/**
	 * 向镶嵌数据集中添加文件
	 */
	@Deprecated
	@NamespaceDef(namespace = "com.torrerio.mosaic.build",
			title = "Title_CreateMosaicDataset",
			description = "Description_CreateMosaicDataset")
	@ProcessDef(name = "addFileToDatasetMosaicMultiProcess",
			caption = "mosaic_addFileToDatasetMosaicMultiProcess_cap",
			description = "mosaic_addFileToDatasetMosaicMultiProcess_des")
	@OutputDef(name = resultDatasetName,
			caption = "public_p_resultDataset_cap",
			description = "public_p_resultDataset_cap")
	public static DatasetMosaic addFilesToMosaicDataset(
			@InputDef(name = "sourceDataset",
					caption = "Caption_DatasetMosaic",
					description = "Caption_DatasetMosaic") DatasetMosaic mosaic,
			@InputDef(name = "filePath",
					caption = "mosaic_addFileToDatasetMosaic_p_filePath_cap",
					description = "mosaic_addFileToDatasetMosaic_p_filePath_des",
					meta = {"supportFileSystem=local", "supportDataType=txt"}) String filePath,
			@InputDef(name = "clipFileType",
					caption = "mosaic_addFileToDatasetMosaic_p_clipFileType_cap",
					description = "mosaic_addFileToDatasetMosaic_p_clipFileType_des",
					defaultValue = ".shp",
					isRequired = false) String clipFileType,
			@InputDef(name = "processCount",
					caption = "mosaic_addFileToDatasetMosaicMultiProcess_p_processCount_cap",
					description = "mosaic_addFileToDatasetMosaicMultiProcess_p_processCount_des",
					defaultValue = "2") int processCount,
			AnnotatedStaticMethodProcessContext context
	) {
		// A null mosaic is logged as a warning and yields null. No list file is read.
		if (mosaic == null) {
			//WARN - log Dataset is null
			CustomLog2GPAUtils.WARN(context, InternalResource.loadString("Log_DatasetIsNull", "processes_imagemanagement_resources"));
			return null;
		}

		List<String> lineList = readFileList(filePath, context);
		// Every line goes through stripBom before being used as a path. A UTF-8 list file that
		// starts with a byte order mark would otherwise carry it on the first path.
		List<String> mosaicFileList = lineList.stream().map(MosaicDatasetProcesses::stripBom).collect(Collectors.toList());

		addImagesToMosaic(processCount, mosaic, mosaicFileList, context);
		return mosaic;
	}

	/**
	 * 向镶嵌数据集中添加文件
	 */
	@Deprecated
	@NamespaceDef(namespace = "com.torrerio.mosaic.build",
			title = "Title_CreateMosaicDataset",
			description = "Description_CreateMosaicDataset")
	@ProcessDef(name = "addFileToDatasetMosaicMultiProcess",
			caption = "mosaic_addFileToDatasetMosaicMultiProcess_cap",
			description = "mosaic_addFileToDatasetMosaicMultiProcess_des",
			version = 1.1)
	@OutputDefs({
			@OutputDef(name = resultDatasetName,
					caption = "public_p_resultDataset_cap",
					description = "public_p_resultDataset_cap",
					dataType = DatasetMosaic.class,
					outputMode = OutputMode.CHANGE),
			@OutputDef(name = "report",
					caption = "mosaic_resultDatasetReport_cap",
					description = "mosaic_resultDatasetReport_des",
					dataType = String.class)
	})
	public static Map<String, Object> addFilesToMosaicDatasetWithReport(
			@InputDef(name = "sourceDataset",
					caption = "Caption_DatasetMosaic",
					description = "Caption_DatasetMosaic") DatasetMosaic mosaic,
			@InputDef(name = "filePath",
					caption = "mosaic_addFileToDatasetMosaic_p_filePath_cap",
					description = "mosaic_addFileToDatasetMosaic_p_filePath_des",
					meta = {"supportFileSystem=local", "supportDataType=txt"}) String filePath,
			@InputDef(name = "clipFileType",
					caption = "mosaic_addFileToDatasetMosaic_p_clipFileType_cap",
					description = "mosaic_addFileToDatasetMosaic_p_clipFileType_des",
					defaultValue = ".shp",
					isRequired = false) String clipFileType,
			@InputDef(name = "processCount",
					caption = "mosaic_addFileToDatasetMosaicMultiProcess_p_processCount_cap",
					description = "mosaic_addFileToDatasetMosaicMultiProcess_p_processCount_des",
					defaultValue = "2") int processCount,
			AnnotatedStaticMethodProcessContext context
	) {
		// This delegates with bandCount 1, UBIT1, empty product definition and raster type, and
		// null raster parameters. These match the defaultValue settings of version 1.2.
		return addFilesToMosaicDatasetDetailed(mosaic, filePath, clipFileType, processCount, 1, PixelFormat.UBIT1, "", "", null, context);
	}

	@NamespaceDef(namespace = "com.torrerio.mosaic.build",
			title = "Title_CreateMosaicDataset",
			description = "Description_CreateMosaicDataset")
	@ProcessDef(name = "addFileToDatasetMosaicMultiProcess",
			caption = "mosaic_addFileToDatasetMosaicMultiProcess_cap",
			description = "mosaic_addFileToDatasetMosaicMultiProcess_des",
			version = 1.2)
	@OutputDefs({
			@OutputDef(name = resultDatasetName,
					caption = "public_p_resultDataset_cap",
					description = "public_p_resultDataset_cap",
					dataType = DatasetMosaic.class,
					outputMode = OutputMode.CHANGE),
			@OutputDef(name = "report",
					caption = "mosaic_resultDatasetReport_cap",
					description = "mosaic_resultDatasetReport_des",
					dataType = String.class)
	})
	public static Map<String, Object> addFilesToMosaicDatasetDetailed(
			@InputDef(name = "sourceDataset",
					caption = "Caption_DatasetMosaic",
					description = "Caption_DatasetMosaic") DatasetMosaic mosaic,
			@InputDef(name = "filePath",
					caption = "mosaic_addFileToDatasetMosaic_p_filePath_cap",
					description = "mosaic_addFileToDatasetMosaic_p_filePath_des",
					meta = {"supportFileSystem=local", "supportDataType=txt"}) String filePath,
			@InputDef(name = "clipFileType",
					caption = "mosaic_addFileToDatasetMosaic_p_clipFileType_cap",
					description = "mosaic_addFileToDatasetMosaic_p_clipFileType_des",
					defaultValue = ".shp",
					isRequired = false) String clipFileType,
			@InputDef(name = "processCount",
					caption = "mosaic_addFileToDatasetMosaicMultiProcess_p_processCount_cap",
					description = "mosaic_addFileToDatasetMosaicMultiProcess_p_processCount_des",
					defaultValue = "2") int processCount,
			@InputDef(name = "bandCount",
					caption = "mosaic_bandCount_cap",
					description = "mosaic_bandCount_des",
					defaultValue = "1") int bandCount,
			@InputDef(name = "pixelFormat",
					caption = "mosaic_pixelFormat_cap",
					description = "mosaic_pixelFormat_des",
					defaultValue = "UBIT1") PixelFormat pixelFormat,
			@InputDef(name = "productDefinition",
					caption = "mosaic_productDefinition_cap",
					description = "mosaic_productDefinition_des",
					isRequired = false) String productDefinition,
			@InputDef(name = "rasterType",
					caption = "mosaic_rasterType_cap",
					description = "mosaic_rasterType_des",
					isRequired = false) String rasterType,
			@InputDef(name = "rasterParameter",
					caption = "mosaic_rasterParameter_cap",
					description = "mosaic_rasterParameter_des",
					isRequired = false) String[] rasterParameters,
			AnnotatedStaticMethodProcessContext context
	) {
		// Taken before any check so that the failure log and the completion log both report
		// elapsed time from the same start.
		long start = System.currentTimeMillis();

		// Optional inputs that arrive as null are normalized to empty strings before they reach
		// addImageFilesMultiProcess.
		productDefinition = (productDefinition == null) ? "" : productDefinition;
		rasterType = (rasterType == null) ? "" : rasterType;

		//INFO - log 开始时间
		CustomLog2GPAUtils.INFO(context, InternalResource.loadString("Log_StartTime", "processes_imagemanagement_resources")
				+ MosaicCreationHelper.getCurrentTimeString());

		// The mosaic is checked before the list file is read. A null mosaic yields null and no
		// report map.
		if (mosaic == null) {
			//WARN - log Dataset is null
			CustomLog2GPAUtils.WARN(context, InternalResource.loadString("Log_DatasetIsNull", "processes_imagemanagement_resources"));
			return null;
		}

		List<String> lineList = readFileList(filePath, context);
		// Null from readFileList and an empty list are reported with different messages. Only the
		// null case logs elapsed time. Both return null with no report.
		if (lineList == null) {
			CustomLog2GPAUtils.WARN(context,
					InternalResource.loadString("Log_ExecutionFailure", "processes_imagemanagement_resources")
							+ MosaicCreationHelper.getCurrentTimeString() + " " + TimeUtils.getTimeString(System.currentTimeMillis() - start));
			return null;
		} else if (lineList != null && lineList.size() == 0) {
			//WARN - log 文件内容为空
			CustomLog2GPAUtils.WARN(context, InternalResource.loadString("Log_LinesSizeIsZero", "processes_imagemanagement_resources"));
			return null;
		}

		Map<String, Object> resultInfos = new HashMap<>();
		// Lines get the same byte order mark stripping as in the deprecated variant, so the first
		// path of a list file that starts with a mark still resolves.
		List<String> mosaicFileList = lineList.stream().map(MosaicDatasetProcesses::stripBom).collect(Collectors.toList());

		// Progress is logged at 0% along with the number of paths to add, taken after byte order
		// mark stripping.
		CustomLog2GPAUtils.INFO(context, MosaicCreationHelper.getCurrentTimeString()
				+ " [0%] " + InternalResource.loadString("Log_StartFileNumber", "processes_imagemanagement_resources"));
		CustomLog2GPAUtils.INFO(context, MosaicCreationHelper.getCurrentTimeString()
				+ " [0%] " + InternalResource.loadString("Log_AddFileNumber", "processes_imagemanagement_resources") + mosaicFileList.size());

		// rasterParameters is converted from an array of strings to key/value pairs before the
		// multi-process add. The returned string becomes the report output.
		String resultJson = addImageFilesMultiProcess(processCount, mosaic, mosaicFileList, bandCount, pixelFormat, productDefinition, rasterType, parseKeyValuePairs(rasterParameters), context);

		// These keys must match the OutputDef names "report" and resultDatasetName, because the
		// framework reads outputs from the map by name. The mosaic is declared with
		// OutputMode.CHANGE, so the same dataset that came in goes back out, modified in place.
		resultInfos.put("report", resultJson);
		resultInfos.put(resultDatasetName, mosaic);

		CustomLog2GPAUtils.INFO(context, InternalResource.loadString("Log_AddEnd", "processes_imagemanagement_resources")
				+ MosaicCreationHelper.getCurrentTimeString() + " " + TimeUtils.getTimeString(System.currentTimeMillis() - start));

		return resultInfos;
	}


	/**
	 * 以镶嵌数据集的数据添加另一个镶嵌数据集的数据。
	 */
	@NamespaceDef(namespace = "com.torrerio.mosaic.build",
			title = "Title_CreateMosaicDataset",
			description = "Description_CreateMosaicDataset")
	@ProcessDef(name = "appendToDatasetMosaic",
			caption = "mosaic_appendToDatasetMosaic_cap",
			description = "mosaic_appendToDatasetMosaic_des")
	@OutputDef(name = "resultDatasetMosaic",
			caption = "public_p_resultDataset_cap",
			description = "public_p_resultDataset_cap")
	public static DatasetMosaic appendToMosaicDataset(
			@InputDef(name = "sourceDataset",
					caption = "mosaic_appendToDatasetMosaic_p_sourceDataset_cap",
					description = "mosaic_appendToDatasetMosaic_p_sourceDataset_des") DatasetMosaic source,
			@InputDef(name = "targetDataset",
					caption = "mosaic_appendToDatasetMosaic_p_targetDataset_cap",
					description = "mosaic_appendToDatasetMosaic_p_targetDataset_des") DatasetMosaic target,
			@InputDef(name = "filterSql",
					caption = "mosaic_appendToDatasetMosaic_p_filterSql_cap",
					description = "mosaic_appendToDatasetMosaic_p_filterSql_des",
					isRequired = false) String filterSql,
			@InputDef(name = "appendOverview",
					caption = "mosaic_appendToDatasetMosaic_p_appendOverview_cap",
					description = "mosaic_appendToDatasetMosaic_p_appendOverview_des",
					defaultValue = "false",
					isRequired = false) boolean appendOverview,
			AnnotatedStaticMethodProcessContext context
	) {
		// If either dataset is null, the method returns null without logging.
		if (source == null || target == null) {
			return null;
		}

		// A source whose footprint dataset holds no records has nothing to append, so target is
		// returned unchanged and append is never called.
		if (source.getFootprintDataset().getRecordCount() == 0) {
			return target;
		}

		// If append returns false, the result is null rather than target, even though target is
		// not null.
		if (!target.append(source, filterSql, appendOverview, new MosaicEventSender(context))) {
			return null;
		}
		return target;
	}

	@Deprecated
	@NamespaceDef(namespace = "com.torrerio.mosaic.build",
			title = "Title_CreateMosaicDataset",
			description = "Description_CreateMosaicDataset")
	@ProcessDef(name = "simpleCreateDatasetMosaicByFiles",
			caption = "mosaic_simpleCreateDatasetMosaicByFiles_cap",
			description = "mosaic_simpleCreateDatasetMosaicByFiles_des")
	@OutputDef(name = "buildResult",
			caption = "public_p_resultDataset_cap",
			description = "mosaic_p_resultDataset_des")
	public static DatasetMosaic createMosaicDatasetFromFiles(
			@InputDef(name = "imageFiles",
					caption = "mosaic_simpleCreateDatasetMosaicByFiles_p_imageFiles_cap",
					dataType = String.class,
					description = "mosaic_simpleCreateDatasetMosaicByFiles_p_imageFiles_des",
					meta = {"supportFileSystem=local", "supportDataType=mosaic"}) List<String> imageFiles,
			@InputDef(name = "datasourceFilePath",
					caption = "mosaic_p_datasourceFilePath_cap",
					description = "mosaic_p_datasourceFilePath_des",
					meta = {"stringType=connection", "connection.mode=select", "target=datasource", "supportDataType=sdx"}) String datasourceFilePath,
			@InputDef(name = "mosaicDatasetName",
					caption = "mosaic_p_name_cap",
					description = "mosaic_simpleCreateDatasetMosaicByFiles_p_mosaicDatasetName_des") String mosaicDatasetName,
			@InputDef(name = "prjCoordSys",
					caption = "mosaic_p_prjcoordsys_cap",
					description = "mosaic_simpleCreateDatasetMosaicByFiles_p_prjCoordSys_des",
					isRequired = false) PrjCoordSys prjCoordSys,
			AnnotatedStaticMethodProcessContext context
	) {
		// Unwraps buildResult from the report variant. The result is null when the map is null,
		// when the key is absent, or when the stored value is null. The resultJson report is
		// dropped.
		Map<String, Object> resultInfo = createMosaicDatasetFromFilesWithReport(imageFiles, datasourceFilePath, mosaicDatasetName, prjCoordSys, context);
		if (resultInfo == null) {
			return null;
		}
		if (resultInfo.containsKey("buildResult")) {
			if (resultInfo.get("buildResult") == null) {
				return null;
			}
			return (DatasetMosaic) resultInfo.get("buildResult");
		}
		return null;
	}

	@Deprecated
	@NamespaceDef(namespace = "com.torrerio.mosaic.build",
			title = "Title_CreateMosaicDataset",
			description = "Description_CreateMosaicDataset")
	@ProcessDef(name = "simpleCreateDatasetMosaicByFiles",
			caption = "mosaic_simpleCreateDatasetMosaicByFiles_cap",
			description = "mosaic_simpleCreateDatasetMosaicByFiles_des",
			version = 1.1)
	@OutputDefs({
			@OutputDef(name = "buildResult",
					caption = "public_p_resultDataset_cap",
					description = "mosaic_p_resultDataset_des",
					dataType = DatasetMosaic.class),
			@OutputDef(name = "resultJson",
					caption = "public_p_resultJson_cap",
					description = "public_p_resultJson_des",
					dataType = String.class)
	})
	public static Map<String, Object> createMosaicDatasetFromFilesWithReport(
			@InputDef(name = "imageFiles",
					caption = "mosaic_simpleCreateDatasetMosaicByFiles_p_imageFiles_cap",
					dataType = String.class,
					description = "mosaic_simpleCreateDatasetMosaicByFiles_p_imageFiles_des",
					meta = {"supportFileSystem=local", "supportDataType=mosaic"}) List<String> imageFiles,
			@InputDef(name = "datasourceFilePath",
					caption = "mosaic_p_datasourceFilePath_cap",
					description = "mosaic_p_datasourceFilePath_des",
					meta = {"stringType=connection", "connection.mode=select", "target=datasource", "supportDataType=sdx"}) String datasourceFilePath,
			@InputDef(name = "mosaicDatasetName",
					caption = "mosaic_p_name_cap",
					description = "mosaic_simpleCreateDatasetMosaicByFiles_p_mosaicDatasetName_des") String mosaicDatasetName,
			@InputDef(name = "prjCoordSys",
					caption = "mosaic_p_prjcoordsys_cap",
					description = "mosaic_simpleCreateDatasetMosaicByFiles_p_prjCoordSys_des",
					isRequired = false) PrjCoordSys prjCoordSys,
			AnnotatedStaticMethodProcessContext context) {
		// This delegates with the same defaults as version 1.2 declares: bandCount 1, UBIT1, empty
		// product definition and raster type, and null raster parameters.
		return createMosaicDatasetFromFilesDetailed(imageFiles, datasourceFilePath, mosaicDatasetName, prjCoordSys, 1, PixelFormat.UBIT1, "", "", null, context);
	}

	@NamespaceDef(namespace = "com.torrerio.mosaic.build",
			title = "Title_CreateMosaicDataset",
			description = "Description_CreateMosaicDataset")
	@ProcessDef(name = "simpleCreateDatasetMosaicByFiles",
			caption = "mosaic_simpleCreateDatasetMosaicByFiles_cap",
			description = "mosaic_simpleCreateDatasetMosaicByFiles_des",
			version = 1.2)
	@OutputDefs({
			@OutputDef(name = "buildResult",
					caption = "public_p_resultDataset_cap",
					description = "mosaic_p_resultDataset_des",
					dataType = DatasetMosaic.class),
			@OutputDef(name = "resultJson",
					caption = "public_p_resultJson_cap",
					description = "public_p_resultJson_des",
					dataType = String.class)
	})
	public static Map<String, Object> createMosaicDatasetFromFilesDetailed(
			@InputDef(name = "imageFiles",
					caption = "mosaic_simpleCreateDatasetMosaicByFiles_p_imageFiles_cap",
					dataType = String.class,
					description = "mosaic_simpleCreateDatasetMosaicByFiles_p_imageFiles_des",
					meta = {"supportFileSystem=local", "supportDataType=mosaic"}) List<String> imageFiles,
			@InputDef(name = "datasourceFilePath",
					caption = "mosaic_p_datasourceFilePath_cap",
					description = "mosaic_p_datasourceFilePath_des",
					meta = {"stringType=connection", "connection.mode=select", "target=datasource", "supportDataType=sdx"}) String datasourceFilePath,
			@InputDef(name = "mosaicDatasetName",
					caption = "mosaic_p_name_cap",
					description = "mosaic_simpleCreateDatasetMosaicByFiles_p_mosaicDatasetName_des") String mosaicDatasetName,
			@InputDef(name = "prjCoordSys",
					caption = "mosaic_p_prjcoordsys_cap",
					description = "mosaic_simpleCreateDatasetMosaicByFiles_p_prjCoordSys_des",
					isRequired = false) PrjCoordSys prjCoordSys,
			@InputDef(name = "bandCount",
					caption = "mosaic_bandCount_cap",
					description = "mosaic_bandCount_des",
					defaultValue = "1") int bandCount,
			@InputDef(name = "pixelFormat",
					caption = "mosaic_pixelFormat_cap",
					description = "mosaic_pixelFormat_des",
					defaultValue = "UBIT1") PixelFormat pixelFormat,
			@InputDef(name = "productDefinition",
					caption = "mosaic_productDefinition_cap",
					description = "mosaic_productDefinition_des",
					isRequired = false) String productDefinition,
			@InputDef(name = "rasterType",
					caption = "mosaic_rasterType_cap",
					description = "mosaic_rasterType_des",
					isRequired = false) String rasterType,
			@InputDef(name = "rasterParameter",
					caption = "mosaic_rasterParameter_cap",
					description = "mosaic_rasterParameter_des",
					isRequired = false) String[] rasterParameters,
			AnnotatedStaticMethodProcessContext context) {
		// A null or empty list is rejected before createDatasetMosaic runs, so no dataset is
		// created for an empty input.
		if (imageFiles == null || imageFiles.isEmpty()) {
			CustomLog2GPAUtils.WARN(context, InternalResource.loadString("Log_ImageFilesIsEmpty", "processes_imagemanagement_resources"));
			return null;
		}
		// productDefinition is passed to dataset creation. When called through the 1.1 variant it
		// is an empty string.
		DatasetMosaic datasetMosaic = MosaicCreationHelper.createDatasetMosaic(datasourceFilePath, mosaicDatasetName, prjCoordSys, productDefinition);
		if (datasetMosaic == null) {
			CustomLog2GPAUtils.WARN(context, InternalResource.loadString("Log_CreateMosaicFailed", "processes_imagemanagement_resources"));
			return null;
		}
		// Band count and pixel format are set on the new dataset before any file is added.
		datasetMosaic.setBandCount(bandCount);
		datasetMosaic.setPixelFormat(pixelFormat);

		StringBuilder sb = new StringBuilder();
		MosaicEventSender eventSender = new MosaicEventSender(context);
		// The report text is written into sb, and progress events go to the context through
		// eventSender.
		boolean result = datasetMosaic.addFilesWithReport(imageFiles.toArray(new String[0]), "", rasterType, parseKeyValuePairs(rasterParameters), sb, eventSender);
		Map<String, Object> resultMap = new HashMap<>();
		// The buildResult key is always present and stays null unless addFilesWithReport succeeds.
		// resultJson is filled even on failure, so callers still receive the report text.
		resultMap.put("buildResult", null);
		if (result) {
			resultMap.put("buildResult", datasetMosaic);
		}
		resultMap.put("resultJson", sb.toString());
		return resultMap;
	}

	@Deprecated
	@NamespaceDef(namespace = "com.torrerio.mosaic.build",
			title = "Title_CreateMosaicDataset",
			description = "Description_CreateMosaicDataset")
	@ProcessDef(name = "simpleCreateDatasetMosaicByFile",
			caption = "mosaic_simpleCreateDatasetMosaicByFile_cap",
			description = "mosaic_simpleCreateDatasetMosaicByFile_des")
	@OutputDef(name = "buildResult",
			caption = "public_p_resultDataset_cap",
			description = "mosaic_p_resultDataset_des")
	public static DatasetMosaic createMosaicDatasetFromFile(
			@InputDef(name = "imageFile",
					caption = "mosaic_simpleCreateDatasetMosaicByFile_p_imageFile_cap",
					dataType = String.class,
					description = "mosaic_simpleCreateDatasetMosaicByFile_p_imageFile_des",
					meta = {"supportFileSystem=local", "supportDataType=mosaic"}) String imageFile,
			@InputDef(name = "datasourceFilePath",
					caption = "mosaic_p_datasourceFilePath_cap",
					description = "mosaic_p_datasourceFilePath_des",
					meta = {"stringType=connection", "connection.mode=select", "target=datasource", "supportDataType=sdx"}) String datasourceFilePath,
			@InputDef(name = "mosaicDatasetName",
					caption = "mosaic_p_name_cap",
					description = "mosaic_simpleCreateDatasetMosaicByFiles_p_mosaicDatasetName_des") String mosaicDatasetName,
			@InputDef(name = "prjCoordSys",
					caption = "mosaic_p_prjcoordsys_cap",
					description = "mosaic_simpleCreateDatasetMosaicByFiles_p_prjCoordSys_des") PrjCoordSys prjCoordSys,
			AnnotatedStaticMethodProcessContext context
	) {
		// This delegates with bandCount 1, UBIT1, empty product definition and raster type, and
		// null raster parameters, the same defaults the list-based variants use.
		return createMosaicByImageFile(imageFile, datasourceFilePath, mosaicDatasetName, prjCoordSys, 1, PixelFormat.UBIT1, "", "", null, context);
	}

}
