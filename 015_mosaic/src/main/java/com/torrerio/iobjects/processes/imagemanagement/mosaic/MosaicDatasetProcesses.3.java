package com.torrerio.iobjects.processes.imagemanagement.mosaic;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.data.DatasetMosaic;
import com.torrerio.data.Environment;
import com.torrerio.data.MosaicToolkit;
import com.torrerio.data.PixelFormat;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.iobjects.processes.utils.CustomLog2GPAUtils;
import com.torrerio.iobjects.processes.utils.InternalResource;
import com.torrerio.sps.impl.annotated.AnnotatedStaticMethodProcessContext;
import com.torrerio.sps.impl.annotated.annotation.InputDef;
import com.torrerio.sps.impl.annotated.annotation.NamespaceDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDefs;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 镶嵌数据集相关的算法操作类
 * @see DatasetMosaic
 */
class MosaicDatasetProcesses {

	private static final Logger logger = LoggerFactory.getLogger(MosaicDatasetProcesses.class);
	private static final String resultDatasetMosaicKey = "resultDatasetMosaic";
	private static final String byteOrderMark = "\uFEFF";

	/**
	 * 镶嵌数据集拼接影像方法
	 * @param imageFile         输入影像文件
	 * @param datasourceFilePath 镶嵌数据集所在的数据源
	 * @param mosaicDatasetName  镶嵌数据集名称
	 * @param prjCoordSys 镶嵌数据集目标投影坐标系
	 * @param bandCount 颜色波段数
	 * @param pixelFormat 像素类型
	 * @param productDefinition 产品定义
	 * @param rasterType 传感器类型
	 * @param rasterParameters 遥感参数
	 * @param context  算法类自带上下文参数，可获取输出日志
	 * @return 返回DatasetMosaic
	 */
	@NamespaceDef(namespace = "com.torrerio.mosaic.build", title = "Title_CreateMosaicDataset", description = "Description_CreateMosaicDataset")
	@ProcessDef(name = "simpleCreateDatasetMosaicByFile",
			caption = "mosaic_simpleCreateDatasetMosaicByFile_cap",
			description = "mosaic_simpleCreateDatasetMosaicByFile_des",
			version = 1.1)
	@OutputDef(name = "buildResult", caption = "public_p_resultDataset_cap", description = "mosaic_p_resultDataset_des")
	public static DatasetMosaic createMosaicByImageFile(
			@InputDef(name = "imageFile", caption = "mosaic_simpleCreateDatasetMosaicByFile_p_imageFile_cap", dataType = String.class,
					description = "mosaic_simpleCreateDatasetMosaicByFile_p_imageFile_des", meta = {"supportFileSystem=local", "supportDataType=mosaic"}) String imageFile,
			@InputDef(name = "datasourceFilePath", caption = "mosaic_p_datasourceFilePath_cap",
					description = "mosaic_p_datasourceFilePath_des", meta = { "stringType=connection", "connection.mode=select", "target=datasource", "supportDataType=sdx" }) String datasourceFilePath,
			@InputDef(name = "mosaicDatasetName", caption = "mosaic_p_name_cap",
					description = "mosaic_simpleCreateDatasetMosaicByFiles_p_mosaicDatasetName_des") String mosaicDatasetName,
			@InputDef(name = "prjCoordSys", caption = "mosaic_p_prjcoordsys_cap",
					description = "mosaic_simpleCreateDatasetMosaicByFiles_p_prjCoordSys_des") PrjCoordSys prjCoordSys,
			@InputDef(name = "bandCount", caption = "mosaic_bandCount_cap", description = "mosaic_bandCount_des", defaultValue = "1") int bandCount,
			@InputDef(name = "pixelFormat", caption = "mosaic_pixelFormat_cap", description = "mosaic_pixelFormat_des", defaultValue = "UBIT1") PixelFormat pixelFormat,
			@InputDef(name = "productDefinition", caption = "mosaic_productDefinition_cap", description = "mosaic_productDefinition_des", isRequired = false) String productDefinition,
			@InputDef(name = "rasterType", caption = "mosaic_rasterType_cap", description = "mosaic_rasterType_des", isRequired = false) String rasterType,
			@InputDef(name = "rasterParameter", caption = "mosaic_rasterParameter_cap", description = "mosaic_rasterParameter_des", isRequired = false) String[] rasterParameters,
			AnnotatedStaticMethodProcessContext context) {

		// The start time is taken before any logging. The time reported at the end therefore
		// covers the whole run, including the open and the add.
		long startTime = System.currentTimeMillis();

		CustomLog2GPAUtils.INFO(context, InternalResource.loadString("Log_StartTime", "processes_imagemanagement_resources") + MosaicCreationHelper.currentTime());
		CustomLog2GPAUtils.INFO(context,MosaicCreationHelper.currentTime() + " [0%] " + InternalResource.loadString("Log_StartFileNumber", "processes_imagemanagement_resources"));
		// The file count is fixed at 1, since this process adds exactly one image.
		CustomLog2GPAUtils.INFO(context,MosaicCreationHelper.currentTime() + " [" + 1 + "%] " + InternalResource.loadString("Log_AddFileNumber", "processes_imagemanagement_resources") + 1);

		// A missing image path is rejected before the mosaic is created or opened, so nothing in
		// the datasource changes on this path.
		if (imageFile == null || imageFile.isEmpty()) {
			CustomLog2GPAUtils.WARN(context,MosaicCreationHelper.currentTime() + " [2%] " + InternalResource.loadString("Log_ImageFileIsEmpty", "processes_imagemanagement_resources"));
			return null;
		}

		// This returns null when the mosaic cannot be created or opened. productDefinition is
		// optional and may be null.
		DatasetMosaic datasetMosaic = MosaicCreationHelper.createOrOpenMosaic(datasourceFilePath, mosaicDatasetName, prjCoordSys, productDefinition);
		if (datasetMosaic == null) {
			CustomLog2GPAUtils.WARN(context,MosaicCreationHelper.currentTime() + " [10%] " + InternalResource.loadString("Log_CreateOrOpenMosaicFailed", "processes_imagemanagement_resources"));
			return null;
		}
		// Pixel format and band count are set before any file is added, so the add runs with these
		// settings rather than whatever the opened mosaic held.
		datasetMosaic.setPixelFormat(pixelFormat);
		datasetMosaic.setBandCount(bandCount);

		StringBuilder resultJson = new StringBuilder();
		MosaicEventSender mosaicEventSender = new MosaicEventSender(context);

		// A single image is wrapped in a one-element array. rasterType and rasterParameters are
		// optional inputs, so they may arrive null here. A false return ends the method with null,
		// but the mosaic has already been opened or created and its settings changed.
		boolean addResult = datasetMosaic.addFilesWithReport(new String[] {imageFile}, "", rasterType, parseKeyValuePairs(rasterParameters), resultJson,mosaicEventSender);
		if (!addResult) {
			CustomLog2GPAUtils.WARN(context,MosaicCreationHelper.currentTime() + " [90%] " + InternalResource.loadString("Log_AddImagefilesFailed", "processes_imagemanagement_resources"));
			return null;
		}

		// The report filled by addFilesWithReport is parsed as a JSON object that is expected to
		// hold a failureFiles array. Failed files do not make the method return null; the dataset
		// is still returned below.
		JSONObject resultJsonObject = JSONObject.parseObject(resultJson.toString());
		JSONArray failureFiles = resultJsonObject.getJSONArray("failureFiles");
		// Only the first entry of failureFiles is logged. It is written at error level, although
		// its text starts with WARNING. Further failures appear only in the report itself.
		if (failureFiles.size() > 0) {
			JSONObject resultObject = (JSONObject) failureFiles.get(0);
			String szReason = resultObject.getString("reason");
			String szFile = resultObject.getString("file");
			CustomLog2GPAUtils.ERROR(context,MosaicCreationHelper.currentTime() + " WARNING: " + szReason + "(" + szFile + ")");
		}

		// The elapsed time is end minus start in milliseconds. For example, 12:00:00.000 to
		// 12:00:02.500 gives 2500, which TimeUtils turns into display text.
		long endTime = System.currentTimeMillis();
		CustomLog2GPAUtils.INFO(context,InternalResource.loadString("Log_AddEnd", "processes_imagemanagement_resources") + MosaicCreationHelper.currentTime() + " " + TimeUtils.getTimeString(endTime - startTime));

		return datasetMosaic;

	}

	/**
	 * 镶嵌数据集拼接影像列表文件
	 * @param listFile         文件列表
	 * @param datasourceFilePath 镶嵌数据集的数据源
	 * @param mosaicDatasetName  镶嵌数据集名称
	 * @param prjCoordSys 镶嵌数据集目标投影坐标系
	 * @param context  算法类自带上下文参数，可获取输出日志
	 * @return 返回DatasetMosaic
	 */

	//region 基础的镶嵌数据集生产接口
	@Deprecated
	@NamespaceDef( namespace = "com.torrerio.mosaic.build", title = "Title_CreateMosaicDataset", description = "Description_CreateMosaicDataset")
	@ProcessDef(
			name = "simpleCreateDatasetMosaicByListFile",
			caption = "mosaic_simpleCreateDatasetMosaicByListFile_cap",
			description = "mosaic_simpleCreateDatasetMosaicByListFile_des")
	@OutputDef(name = "buildResult", caption = "public_p_resultDataset_cap", description = "mosaic_p_resultDataset_des")
	public static DatasetMosaic createMosaicByListFile(
			@InputDef(name = "listFile", caption = "mosaic_simpleCreateDatasetMosaicByFiles_p_listFile_cap", dataType = String.class,
					description = "mosaic_simpleCreateDatasetMosaicByFiles_p_listFile_des", meta = {"supportFileSystem=local", "supportDataType=txt"}) String listFile,
			@InputDef(name = "datasourceFilePath", caption = "mosaic_p_datasourceFilePath_cap",
					description = "mosaic_p_datasourceFilePath_des", meta = { "stringType=connection", "connection.mode=select", "target=datasource", "supportDataType=sdx" }) String datasourceFilePath,
			@InputDef(name = "mosaicDatasetName", caption = "mosaic_p_name_cap",
					description = "mosaic_simpleCreateDatasetMosaicByFiles_p_mosaicDatasetName_des") String mosaicDatasetName,
			@InputDef(name = "prjCoordSys", caption = "mosaic_p_prjcoordsys_cap",
					description = "mosaic_simpleCreateDatasetMosaicByFiles_p_prjCoordSys_des") PrjCoordSys prjCoordSys, AnnotatedStaticMethodProcessContext context) {
		// This process passes an empty satellite type and config file, so the shared path runs
		// without satellite settings.
		return getResultMosaic(listFile, datasourceFilePath, mosaicDatasetName, prjCoordSys, "", "", context);

	}

	/**
	 * 镶嵌数据集方法
	 * @param listFile           输入文件列表
	 * @param datasourceFilePath 镶嵌数据集所在的数据源
	 * @param mosaicDatasetName  镶嵌数据集名称
	 * @param prjCoordSys 镶嵌数据集目标投影坐标系
	 * @param satelliteType 卫星类型
	 * @param context  算法类自带上下文参数，可获取输出日志
	 * @return 返回DatasetMosaic
	 */
	@Deprecated
	@NamespaceDef( namespace = "com.torrerio.mosaic.build", title = "Title_CreateMosaicDataset", description = "Description_CreateMosaicDataset")
	@ProcessDef(
			name = "simpleCreateSatelliteMosaicByListFile",
			caption = "mosaic_simpleCreateSatelliteMosaicByListFile_cap",
			description = "mosaic_simpleCreateDatasetMosaicByListFile_des")
	@OutputDef(name = "buildResult", caption = "public_p_resultDataset_cap", description = "mosaic_p_resultDataset_des")
	public static DatasetMosaic createSatelliteMosaicByListFile(
			@InputDef(name = "listFile", caption = "mosaic_simpleCreateSatelliteMosaicByListFile_p_listFile_cap", dataType = String.class,
					description = "mosaic_simpleCreateSatelliteMosaicByListFile_p_listFile_des",
					meta = {"supportFileSystem=local", "supportDataType=csv"}) String listFile,
			@InputDef(name = "datasourceFilePath", caption = "mosaic_p_datasourceFilePath_cap",
					description = "mosaic_p_datasourceFilePath_des", meta = { "stringType=connection", "connection.mode=select", "target=datasource", "supportDataType=sdx" }) String datasourceFilePath,
			@InputDef(name = "mosaicDatasetName", caption = "mosaic_p_name_cap",
					description = "mosaic_simpleCreateDatasetMosaicByFiles_p_mosaicDatasetName_des") String mosaicDatasetName,
			@InputDef(name = "prjCoordSys", caption = "mosaic_p_prjcoordsys_cap",
					description = "mosaic_simpleCreateDatasetMosaicByFiles_p_prjCoordSys_des", isRequired = false) PrjCoordSys prjCoordSys,
			@InputDef(name = "satelliteType", meta = "supportValuesProvider=" + "com.torrerio.iobjects.processes.imagemanagement.mosaic.SatelliteTypeValuesProvider",
					caption = "mosaic_simpleCreateSatelliteMosaicByListFile_p_satelliteType_cap", description = "mosaic_simpleCreateSatelliteMosaicByListFile_p_satelliteType_des") String satelliteType,
			AnnotatedStaticMethodProcessContext context) {
		// The satellite type names both a directory under Resource/Satellite in the UGO base path
		// and an XML file of the same name inside it. For type T, the file is
		// <base>/Resource/Satellite/T/T.xml. A null type formats as the text null.
		String satelliteFilePath = String.format("%s/Resource/Satellite", Environment.getUGOBasePath());
		String satelliteTypePath = String.format("%s/%s", satelliteFilePath, satelliteType);
		if (!new File(satelliteTypePath).exists()) {
			// The missing-resource warnings go to the class logger rather than to the context log
			// used by the other processes.
			logger.warn("satelliteType:{} is not in ugo bin/Resource/Satellite", satelliteType);
			return null;
		}

		String satelliteConfigFile = String.format("%s/%s.xml", satelliteTypePath, satelliteType);

		// The directory can exist without its config file, so the file is checked on its own. Both
		// checks return null before any datasource is touched.
		if (!new File(satelliteConfigFile).exists()) {
			logger.warn("satelliteType:{}.xml is not in ugo bin/Resource/Satellite", satelliteType);
			return null;
		}

		// The resolved config file path is passed along with the type name.
		return getResultMosaic(listFile, datasourceFilePath, mosaicDatasetName, prjCoordSys, satelliteType, satelliteConfigFile, context);
	}

	/**
	 * 镶嵌数据集拼接影像列表文件
	 * @param listFile         文件列表
	 * @param datasourceFilePath 镶嵌数据集的数据源
	 * @param mosaicDatasetName  镶嵌数据集名称
	 * @param prjCoordSys 镶嵌数据集目标投影坐标系
	 * @param context  算法类自带上下文参数，可获取输出日志
	 * @return 返回包含结果数据集与结果json的Map
	 */
	@Deprecated
	@NamespaceDef( namespace = "com.torrerio.mosaic.build", title = "Title_CreateMosaicDataset", description = "Description_CreateMosaicDataset")
	@ProcessDef(
			name = "simpleCreateDatasetMosaicByListFile",
			caption = "mosaic_simpleCreateDatasetMosaicByListFile_cap",
			description = "mosaic_simpleCreateDatasetMosaicByListFile_des",
			version=1.1)
	@OutputDefs(value = {@OutputDef(name = "buildResult", caption = "public_p_resultDataset_cap", description = "mosaic_p_resultDataset_des", dataType = DatasetMosaic.class),
			@OutputDef(name = "resultJson", caption = "public_p_resultJson_cap", description = "public_p_resultJson_des", dataType = String.class)})
	public static Map<String, Object> createMosaicByListFileWithDefaults(
			@InputDef(name = "listFile", caption = "mosaic_simpleCreateDatasetMosaicByFiles_p_listFile_cap", dataType = String.class,
					description = "mosaic_simpleCreateDatasetMosaicByFiles_p_listFile_des", meta = {"supportFileSystem=local", "supportDataType=txt"}) String listFile,
			@InputDef(name = "datasourceFilePath", caption = "mosaic_p_datasourceFilePath_cap",
					description = "mosaic_p_datasourceFilePath_des", meta = { "stringType=connection", "connection.mode=select", "target=datasource", "supportDataType=sdx" }) String datasourceFilePath,
			@InputDef(name = "mosaicDatasetName", caption = "mosaic_p_name_cap",
					description = "mosaic_simpleCreateDatasetMosaicByFiles_p_mosaicDatasetName_des") String mosaicDatasetName,
			@InputDef(name = "prjCoordSys", caption = "mosaic_p_prjcoordsys_cap",
					description = "mosaic_simpleCreateDatasetMosaicByFiles_p_prjCoordSys_des") PrjCoordSys prjCoordSys, AnnotatedStaticMethodProcessContext context) {

		// These defaults match the defaultValue entries on the options process: 1 band, UBIT1, and
		// empty product definition and raster type. No raster parameters are passed.
		return createMosaicByListFileWithOptions(listFile,datasourceFilePath,mosaicDatasetName,prjCoordSys,1,PixelFormat.UBIT1,"","",null,context);

	}

	/**
	 * 镶嵌数据集方法
	 * @param listFile           输入文件列表
	 * @param datasourceFilePath 镶嵌数据集所在的数据源
	 * @param mosaicDatasetName  镶嵌数据集名称
	 * @param prjCoordSys 镶嵌数据集目标投影坐标系
	 * @param context  算法类自带上下文参数，可获取输出日志
	 * @return 返回包含结果数据集与结果json的Map
	 */
	@NamespaceDef( namespace = "com.torrerio.mosaic.build", title = "Title_CreateMosaicDataset", description = "Description_CreateMosaicDataset")
	@ProcessDef(
			name = "simpleCreateDatasetMosaicByListFile",
			caption = "mosaic_simpleCreateDatasetMosaicByListFile_cap",
			description = "mosaic_simpleCreateDatasetMosaicByListFile_des",
			version=1.2)
	@OutputDefs(value = {@OutputDef(name = "buildResult", caption = "public_p_resultDataset_cap", description = "mosaic_p_resultDataset_des", dataType = DatasetMosaic.class),
			@OutputDef(name = "resultJson", caption = "public_p_resultJson_cap", description = "public_p_resultJson_des", dataType = String.class)})
	public static Map<String, Object> createMosaicByListFileWithOptions(
			@InputDef(name = "listFile", caption = "mosaic_simpleCreateDatasetMosaicByFiles_p_listFile_cap", dataType = String.class,
					description = "mosaic_simpleCreateDatasetMosaicByFiles_p_listFile_des", meta = {"supportFileSystem=local", "supportDataType=txt"}) String listFile,
			@InputDef(name = "datasourceFilePath", caption = "mosaic_p_datasourceFilePath_cap",
					description = "mosaic_p_datasourceFilePath_des", meta = { "stringType=connection", "connection.mode=select", "target=datasource", "supportDataType=sdx" }) String datasourceFilePath,
			@InputDef(name = "mosaicDatasetName", caption = "mosaic_p_name_cap",
					description = "mosaic_simpleCreateDatasetMosaicByFiles_p_mosaicDatasetName_des") String mosaicDatasetName,
			@InputDef(name = "prjCoordSys", caption = "mosaic_p_prjcoordsys_cap",
					description = "mosaic_simpleCreateDatasetMosaicByFiles_p_prjCoordSys_des") PrjCoordSys prjCoordSys,
			@InputDef(name = "bandCount", caption = "mosaic_bandCount_cap", description = "mosaic_bandCount_des", defaultValue = "1") int bandCount,
			@InputDef(name = "pixelFormat", caption = "mosaic_pixelFormat_cap", description = "mosaic_pixelFormat_des", defaultValue = "UBIT1") PixelFormat pixelFormat,
			@InputDef(name = "productDefinition", caption = "mosaic_productDefinition_cap", description = "mosaic_productDefinition_des", isRequired = false) String productDefinition,
			@InputDef(name = "rasterType", caption = "mosaic_rasterType_cap", description = "mosaic_rasterType_des", isRequired = false) String rasterType,
			@InputDef(name = "rasterParameter", caption = "mosaic_rasterParameter_cap", description = "mosaic_rasterParameter_des", isRequired = false) String[] rasterParameters, AnnotatedStaticMethodProcessContext context) {

		// The list file is read before the mosaic is opened, so reading the list never depends on
		// the datasource.
		List<String> fileList = readFileList(listFile, context);

		Map<String, Object> result = new HashMap<>();
		// On failure this method returns null rather than a map, so callers cannot rely on the
		// output keys being present in that case.
		DatasetMosaic resource = MosaicCreationHelper.createOrOpenMosaic(datasourceFilePath, mosaicDatasetName, prjCoordSys, productDefinition);
		if (resource == null) {
			CustomLog2GPAUtils.WARN(context,InternalResource.loadString("Log_CreateOrOpenMosaicFailed", "processes_imagemanagement_resources"));
			return null;
		}
		resource.setBandCount(bandCount);
		resource.setPixelFormat(pixelFormat);
		MosaicEventSender mosaicEventSender = new MosaicEventSender(context);
		StringBuilder resultJson = new StringBuilder();
		// An empty list becomes a zero-length array. The call is made either way, and its boolean
		// result decides the output keys below.
		boolean addFile = resource.addFilesWithReport(fileList.toArray(new String[0]),"",rasterType,parseKeyValuePairs(rasterParameters),resultJson,mosaicEventSender);

		// Both output keys are always present, null by default and replaced only when the add
		// succeeds. The same dataset goes under two names because process versions declare
		// different output names: this one declares buildResult, and the satellite version
		// declares resultDatasetMosaic.
		result.put("resultDatasetMosaic",null);
		result.put("buildResult",null);
		if(addFile){
			result.put("resultDatasetMosaic",resource);
			result.put("buildResult",resource);
		}

		// The datasource is closed on both paths, after the add and before the map is returned, so
		// a returned DatasetMosaic belongs to a datasource this method has already closed. The
		// JSON report is a plain string and is still read after the close.
		resource.getDatasource().close();
		result.put("resultJson", resultJson.toString());
		return result;

	}

	/**
	 * 镶嵌数据集方法
	 * @param listFile           输入文件列表
	 * @param datasourceFilePath 镶嵌数据集所在的数据源
	 * @param mosaicDatasetName  镶嵌数据集名称
	 * @param prjCoordSys 镶嵌数据集目标投影坐标系
	 * @param satelliteType 卫星类型
	 * @param context  算法类自带上下文参数，可获取输出日志
	 * @return 返回包含结果数据集与结果json的Map
	 */
	@Deprecated
	@NamespaceDef( namespace = "com.torrerio.mosaic.build", title = "Title_CreateMosaicDataset", description = "Description_CreateMosaicDataset")
	@ProcessDef(
			name = "simpleCreateSatelliteMosaicByListFile",
			caption = "mosaic_simpleCreateSatelliteMosaicByListFile_cap",
			description = "mosaic_simpleCreateDatasetMosaicByListFile_des",
			version=1.1)
	@OutputDefs(value = {@OutputDef(name = "resultDatasetMosaic", caption = "public_p_resultDataset_cap", description = "mosaic_p_resultDataset_des", dataType = DatasetMosaic.class),
			@OutputDef(name = "resultJson", caption = "public_p_resultJson_cap", description = "public_p_resultJson_des", dataType = String.class)})
	public static Map<String, Object> createSatelliteMosaicResultByListFile(
			@InputDef(name = "listFile", caption = "mosaic_simpleCreateSatelliteMosaicByListFile_p_listFile_cap", dataType = String.class,
					description = "mosaic_simpleCreateSatelliteMosaicByListFile_p_listFile_des",
					meta = {"supportFileSystem=local", "supportDataType=csv"}) String listFile,
			@InputDef(name = "datasourceFilePath", caption = "mosaic_p_datasourceFilePath_cap",
					description = "mosaic_p_datasourceFilePath_des", meta = { "stringType=connection", "connection.mode=select", "target=datasource", "supportDataType=sdx" }) String datasourceFilePath,
			@InputDef(name = "mosaicDatasetName", caption = "mosaic_p_name_cap",
					description = "mosaic_simpleCreateDatasetMosaicByFiles_p_mosaicDatasetName_des") String mosaicDatasetName,
			@InputDef(name = "prjCoordSys", caption = "mosaic_p_prjcoordsys_cap",
					description = "mosaic_simpleCreateDatasetMosaicByFiles_p_prjCoordSys_des", isRequired = false) PrjCoordSys prjCoordSys,
			@InputDef(name = "satelliteType", meta = "supportValuesProvider=" + "com.torrerio.iobjects.processes.imagemanagement.mosaic.SatelliteTypeValuesProvider",
					caption = "mosaic_simpleCreateSatelliteMosaicByListFile_p_satelliteType_cap", description = "mosaic_simpleCreateSatelliteMosaicByListFile_p_satelliteType_des") String satelliteType,
			AnnotatedStaticMethodProcessContext context) {
		// These are the same two resource checks as in createSatelliteMosaicByListFile: the type
		// directory first, then the type's XML file. Both return null before anything is opened.
		String satelliteFilePath = String.format("%s/Resource/Satellite", Environment.getUGOBasePath());
		String satelliteTypePath = String.format("%s/%s", satelliteFilePath, satelliteType);
		if (!new File(satelliteTypePath).exists()) {
			logger.warn("satelliteType:{} is not in ugo bin/Resource/Satellite", satelliteType);
			return null;
		}

		String satelliteConfigFile = String.format("%s/%s.xml", satelliteTypePath, satelliteType);

		if (!new File(satelliteConfigFile).exists()) {
			logger.warn("satelliteType:{}.xml is not in ugo bin/Resource/Satellite", satelliteType);
			return null;
		}

		// Unlike the non-satellite version, this one delegates to addFilesToMosaic with the
		// resolved satellite config file.
		return addFilesToMosaic(listFile, datasourceFilePath, mosaicDatasetName, prjCoordSys, satelliteType, satelliteConfigFile, context);
	}

	//endregion

	//region 基础的镶嵌数据集接口
	/**
	 * 镶嵌数据集方法
	 * @param listFile           输入文件列表
	 * @param datasetMosaic      镶嵌数据集
	 * @param satelliteType      卫星类型
	 * @return 返回包含结果数据集与结果json的Map
	 */
	@Deprecated
	@NamespaceDef( namespace = "com.torrerio.mosaic.build", title = "Title_CreateMosaicDataset", description = "Description_CreateMosaicDataset")
	@ProcessDef(
			name = "simpleAddSatelliteMosaicByListFile",
			caption = "mosaic_simpleAddSatelliteMosaicByListFile_cap",
			description = "mosaic_simpleAddSatelliteMosaicByListFile_dsc")
	@OutputDefs(value = {@OutputDef(name = "resultDatasetMosaic", caption = "public_p_resultDataset_cap", description = "mosaic_p_resultDataset_des", dataType = DatasetMosaic.class),
			@OutputDef(name = "resultJson", caption = "public_p_resultJson_cap", description = "public_p_resultJson_des", dataType = String.class)})
	public static Map<String, Object> addSatelliteMosaicByListFile(
			@InputDef(name = "listFile", caption = "mosaic_simpleCreateSatelliteMosaicByListFile_p_listFile_cap", dataType = String.class,
					description = "mosaic_simpleCreateSatelliteMosaicByListFile_p_listFile_des",
					meta = {"supportFileSystem=local", "supportDataType=csv"}) String listFile,
			@InputDef(name = "sourceDataset", caption = "Caption_DatasetMosaic",
					description = "Caption_DatasetMosaic") DatasetMosaic datasetMosaic,
			@InputDef(name = "satelliteType", meta = "supportValuesProvider=" + "com.torrerio.iobjects.processes.imagemanagement.mosaic.SatelliteTypeValuesProvider",
					caption = "mosaic_simpleCreateSatelliteMosaicByListFile_p_satelliteType_cap", description = "mosaic_simpleCreateSatelliteMosaicByListFile_p_satelliteType_des") String satelliteType) {

		StringBuilder stringBuilder = new StringBuilder();
		// The list file path goes directly to the toolkit; it is not read into a list first, as
		// the list-file create process does. This process opens and closes nothing, and the caller
		// keeps ownership of the given dataset and its datasource.
		boolean addFile = MosaicToolkit.addMosaicFilesWithFile(datasetMosaic,listFile,"",stringBuilder);


		Map<String, Object> result = new HashMap<>();

		// Both keys are set on every path, so downstream steps can read either output name and
		// find null on failure.
		if(addFile) {
			result.put("resultDatasetMosaic", datasetMosaic);
			result.put("buildResult", datasetMosaic);
		}else{
			result.put("resultDatasetMosaic", null);
			result.put("buildResult", null);
		}

		// 结果json
		result.put("resultJson", stringBuilder.toString());

		return result;

	}

	}
