package com.torrerio.iobjects.processes.imagemanagement.mosaic;
import com.torrerio.data.DatasetMosaic;
import com.torrerio.data.Datasource;
import com.torrerio.data.PixelFormat;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.iobjects.processes.utils.CustomLog2GPAUtils;
import com.torrerio.iobjects.processes.utils.InternalResource;
import com.torrerio.iobjects.processes.utils.StringUtils;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class MosaicDatasetProcesses {
	private static final Logger logger = LoggerFactory.getLogger(MosaicDatasetProcesses.class);
	/**
	 * This matches the output name "resultDatasetMosaic" declared in the annotations and used as a
	 * map key below.
	 */
	private static final String RESULT_DATASET_MOSAIC = "resultDatasetMosaic";
	/**
	 * This is the Unicode byte order mark character U+FEFF, as it appears at the start of decoded
	 * text.
	 */
	private static final String byteOrderMark = "\uFEFF";

	/**
	 * 创建镶嵌数据集
	 * 
	 * @param imageFiles 影像文件路径
	 * @param clipFileType 裁切文件类型
	 * @param prjCoordSys 镶嵌数据集的默认投影坐标系统
	 * @param datasource  目标数据源
	 * @param mosaicDatasetName  创建的镶嵌图像数据集名
	 * @return 镶嵌图像数据集对象
	 */
	@Deprecated
	@NamespaceDef(namespace = "com.torrerio.mosaic.build", title = "Title_CreateMosaicDataset", description = "Description_CreateMosaicDataset")
	@ProcessDef(name = "createDatasetMosaic", caption = "Caption_CreateDatasetMosaic", description = "Description_CreateDatasetMosaicByNameAndPrjCoordSys")
	@OutputDef(name = "resultDatasetMosaic", caption = "public_p_resultDataset_cap", description = "mosaic_p_resultDataset_des")
	public static DatasetMosaic createDatasetMosaic(

			@InputDef(name = "imageFiles", caption = "mosaic_addDataToDatasetMosaic_p_imageFiles_cap", description = "mosaic_addDataToDatasetMosaic_p_imageFiles_des", dataType = String.class, isRequired = false) List<String> imageFiles,
			@InputDef(name = "clipFileType", caption = "mosaic_addDataToDatasetMosaic_p_clipFileType_cap", description = "mosaic_addDataToDatasetMosaic_p_clipFileType_des", defaultValue = ".shp", isRequired = false) String clipFileType,
			@InputDef(name = "prjCoordSys", caption = "mosaic_p_prjcoordsys_cap", description = "mosaic_simpleCreateDatasetMosaicByFiles_p_prjCoordSys_des", isRequired = false) PrjCoordSys prjCoordSys,
			@InputDef(name = "datasource", caption = "Caption_Datasource", description = "Description_CreateDatasetMosaicTargetDatasource") Datasource datasource,
			@InputDef(name = "mosaicDatasetName", caption = "mosaic_p_name_cap", description = "mosaic_simpleCreateDatasetMosaicByFiles_p_mosaicDatasetName_des", defaultValue = "New_DatasetMosaic") String mosaicDatasetName,

			AnnotatedStaticMethodProcessContext context) {
		// Older version of the create process. It creates a 1-band UBIT1 mosaic with an empty
		// product definition and raster type and no raster parameters.
		return createDatasetMosaic2(imageFiles,clipFileType,prjCoordSys,datasource,mosaicDatasetName,
				1,PixelFormat.UBIT1,"","",null,context);
	}

	/**
	 * 创建镶嵌数据集
	 *
	 * @param imageFiles 影像文件路径
	 * @param clipFileType 裁切文件类型
	 * @param prjCoordSys 生成的镶嵌数据的投影坐标系统
	 * @param datasource  目标数据源
	 * @param mosaicDatasetName  创建的镶嵌图像数据集名
	 * @param bandCount 镶嵌数据集的波段数
	 * @param pixelFormat 镶嵌数据集的像素格式
	 * @param productDefinition 产品名称
	 * @param rasterType  影像数据约束条件类型
	 * @param rasterParameter  影像数据约束条件参数
	 *
	 * @return 镶嵌图像数据集对象
	 */
	@NamespaceDef(namespace = "com.torrerio.mosaic.build", title = "Title_CreateMosaicDataset", description = "Description_CreateMosaicDataset")
	@ProcessDef(name = "createDatasetMosaic", caption = "Caption_CreateDatasetMosaic", description = "Description_CreateDatasetMosaicByNameAndPrjCoordSys",version = 1.1)
	@OutputDef(name = "resultDatasetMosaic", caption = "public_p_resultDataset_cap", description = "mosaic_p_resultDataset_des")
	public static DatasetMosaic createDatasetMosaic2(

			@InputDef(name = "imageFiles", caption = "mosaic_addDataToDatasetMosaic_p_imageFiles_cap", description = "mosaic_addDataToDatasetMosaic_p_imageFiles_des", dataType = String.class, isRequired = false) List<String> imageFiles,
			@InputDef(name = "clipFileType", caption = "mosaic_addDataToDatasetMosaic_p_clipFileType_cap", description = "mosaic_addDataToDatasetMosaic_p_clipFileType_des", defaultValue = ".shp", isRequired = false) String clipFileType,
			@InputDef(name = "prjCoordSys", caption = "mosaic_p_prjcoordsys_cap", description = "mosaic_simpleCreateDatasetMosaicByFiles_p_prjCoordSys_des", isRequired = false) PrjCoordSys prjCoordSys,
			@InputDef(name = "datasource", caption = "Caption_Datasource", description = "Description_CreateDatasetMosaicTargetDatasource") Datasource datasource,
			@InputDef(name = "mosaicDatasetName", caption = "mosaic_p_name_cap", description = "mosaic_simpleCreateDatasetMosaicByFiles_p_mosaicDatasetName_des", defaultValue = "New_DatasetMosaic") String mosaicDatasetName,
										 @InputDef(name = "bandCount", caption = "mosaic_bandCount_cap", description = "mosaic_bandCount_des", defaultValue = "1") int bandCount,
										 @InputDef(name = "pixelFormat", caption = "mosaic_pixelFormat_cap", description = "mosaic_pixelFormat_des", defaultValue = "UBIT1")
											 PixelFormat pixelFormat,
										 @InputDef(name = "productDefinition", caption = "mosaic_productDefinition_cap", description = "mosaic_productDefinition_des", isRequired = false) String productDefinition,
										 @InputDef(name = "rasterType", caption = "mosaic_rasterType_cap", description = "mosaic_rasterType_des", isRequired = false) String rasterType,
										 @InputDef(name = "rasterParameter", caption = "mosaic_rasterParameter_cap", description = "mosaic_rasterParameter_des", isRequired = false) String[] rasterParameter,


			AnnotatedStaticMethodProcessContext context) {

		DatasetMosaic resultDatasetMosaic = null;
		// A null datasource returns null without logging a warning.
		if (null == datasource) {
			return resultDatasetMosaic;
		}
		// Without an explicit projection, the mosaic takes the target datasource's projection.
		if (null == prjCoordSys) {
			prjCoordSys = datasource.getPrjCoordSys();
		}
		// getAvailableDatasetName replaces a name already taken in the datasource with an unused
		// one, so an existing dataset is never overwritten and creation does not fail on a clash.
		// The name actually used is read back from the dataset at deletion time.
		mosaicDatasetName = datasource.getDatasets().getAvailableDatasetName(mosaicDatasetName);
		resultDatasetMosaic = datasource.getDatasets().createDatasetMosaic(mosaicDatasetName, prjCoordSys,productDefinition);

		// Creation failure is reported through the process log, and no dataset is left to clean
		// up.
		if (resultDatasetMosaic == null) {
			CustomLog2GPAUtils.WARN(context, InternalResource.loadString("Log_CreateMosaicFailed", "processes_imagemanagement_resources"));
			return null;
		}
		// Band count and pixel format are set after creation and before any files are added.
		resultDatasetMosaic.setBandCount(bandCount);
		resultDatasetMosaic.setPixelFormat(pixelFormat);

		// The sender is bound to this process context and receives the events raised while files
		// are added.
		MosaicEventSender mosaicEventSender = new MosaicEventSender(context);
		StringBuilder strResult = new StringBuilder();
		// An empty or null file list is not an error when creating. The new, empty mosaic is
		// returned with the requested band count and pixel format.
		if (null != imageFiles && !imageFiles.isEmpty()) {
			// A null or empty clip file type becomes "". The list keeps its order, so three paths
			// become a String[3] in the same order. The text report gathered in strResult is not
			// part of this process's output.
			if(!resultDatasetMosaic.addFilesWithReport(imageFiles.toArray(new String[imageFiles.size()]),
					StringUtils.isNullOrEmpty(clipFileType)?"":clipFileType, rasterType, parseKeyValuePairs(rasterParameter), strResult,mosaicEventSender)) {
				CustomLog2GPAUtils.WARN(context, InternalResource.loadString("Log_AddImagefilesFailed", "processes_imagemanagement_resources"));
				// The mosaic was created by this call, so it is deleted again when adding files
				// fails. The process then leaves no half-filled dataset behind and returns null.
				// Deletion goes by the dataset's own name, which may differ from the requested
				// one.
				datasource.getDatasets().delete(resultDatasetMosaic.getName());
				resultDatasetMosaic = null;
			}
		}
		return resultDatasetMosaic;
	}

	/**
	 * Returns only the dataset from the versioned add. Both a null map (empty file list) and a
	 * null entry (failed add) yield null.
	 */
	@Deprecated
	@NamespaceDef(namespace = "com.torrerio.mosaic.build", title = "Title_CreateMosaicDataset", description = "Description_CreateMosaicDataset")
	@ProcessDef(name = "addDataToDatasetMosaic", caption = "Caption_AddImageData", description = "Caption_AddImageData")
	@OutputDef(name = "resultDatasetMosaic", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
	public static DatasetMosaic addDataToDatasetMosaic(@InputDef(name = "sourceDataset", caption = "Caption_DatasetMosaic", description = "Caption_DatasetMosaic") DatasetMosaic sourceDataset,
													   @InputDef(name = "imageFiles", caption = "mosaic_addDataToDatasetMosaic_p_imageFiles_cap", description = "mosaic_addDataToDatasetMosaic_p_imageFiles_des", dataType = String.class) List<String> imageFiles,
													   @InputDef(name = "clipFileType", caption = "mosaic_addDataToDatasetMosaic_p_clipFileType_cap", description = "mosaic_addDataToDatasetMosaic_p_clipFileType_des", defaultValue = ".shp", isRequired = false) String clipFileType,
			AnnotatedStaticMethodProcessContext context) {

		// A null result means the file list was empty. A null entry means the add failed or the
		// dataset was null.
		Map<String, Object> resultMap = addDataToDatasetMosaic2(sourceDataset, imageFiles, clipFileType, context);

		if (resultMap == null) {
			return null;
		} else {
			if (resultMap.containsKey("resultDatasetMosaic")) {
				if (resultMap.get("resultDatasetMosaic") == null) {
					return null;
				} else {
					return (DatasetMosaic) resultMap.get("resultDatasetMosaic");
				}
			} else {
				return null;
			}
		}
	}

	/**
	 * This is version 1.1 of addDataToDatasetMosaic. It has no raster constraint inputs.
	 */
	@Deprecated
	@NamespaceDef(namespace = "com.torrerio.mosaic.build", title = "Title_CreateMosaicDataset", description = "Description_CreateMosaicDataset")
	@ProcessDef(name = "addDataToDatasetMosaic", caption = "Caption_AddImageData", description = "Caption_AddImageData", version = 1.1)
	@OutputDefs(value = {

			@OutputDef(name = "resultDatasetMosaic", caption = "public_p_resultDataset_cap", description = "mosaic_p_resultDataset_des", dataType = DatasetMosaic.class, outputMode = OutputMode.CHANGE),

			@OutputDef(name = "resultJson", caption = "public_p_resultJson_cap", description = "public_p_resultJson_des", dataType = String.class)

	})
	public static Map<String, Object> addDataToDatasetMosaic2(@InputDef(name = "sourceDataset", caption = "Caption_DatasetMosaic", description = "Caption_DatasetMosaic") DatasetMosaic sourceDataset,
															  @InputDef(name = "imageFiles", caption = "mosaic_addDataToDatasetMosaic_p_imageFiles_cap", description = "mosaic_addDataToDatasetMosaic_p_imageFiles_des", dataType = String.class) List<String> imageFiles,
															  @InputDef(name = "clipFileType", caption = "mosaic_addDataToDatasetMosaic_p_clipFileType_cap", description = "mosaic_addDataToDatasetMosaic_p_clipFileType_des", defaultValue = ".shp", isRequired = false) String clipFileType,
			AnnotatedStaticMethodProcessContext context) {
		// Delegates with an empty raster type and no raster parameters.
		return addDataToDatasetMosaic(sourceDataset, imageFiles, clipFileType, "", null, context);

	}

	/**
	 * 添加文件到镶嵌图像数据集
	 *
	 * @param sourceDataset 镶嵌图像数据集对象
	 * @param imageFiles  文件路径集合
	 * @param clipFileType  裁切文件类型
	 * @param rasterType  影像数据约束条件类型
	 * @param rasterParameter  影像数据约束条件参数
	 * @return 返回map类型结果，key=resultDatasetMosaic 添加数据的镶嵌图像数据集，key=resultJson 添加数据结果报告.
	 */
	@NamespaceDef(namespace = "com.torrerio.mosaic.build", title = "Title_CreateMosaicDataset", description = "Description_CreateMosaicDataset")
	@ProcessDef(name = "addDataToDatasetMosaic", caption = "Caption_AddImageData", description = "Caption_AddImageData", version = 1.2)
	@OutputDefs(value = {

			@OutputDef(name = "resultDatasetMosaic", caption = "public_p_resultDataset_cap", description = "mosaic_p_resultDataset_des", dataType = DatasetMosaic.class, outputMode = OutputMode.CHANGE),

			@OutputDef(name = "resultJson", caption = "public_p_resultJson_cap", description = "public_p_resultJson_des", dataType = String.class)

	})
	public static Map<String, Object> addDataToDatasetMosaic(@InputDef(name = "sourceDataset", caption = "Caption_DatasetMosaic", description = "Caption_DatasetMosaic") DatasetMosaic sourceDataset,
			@InputDef(name = "imageFiles", caption = "mosaic_addDataToDatasetMosaic_p_imageFiles_cap", description = "mosaic_addDataToDatasetMosaic_p_imageFiles_des", dataType = String.class) List<String> imageFiles,
			@InputDef(name = "clipFileType", caption = "mosaic_addDataToDatasetMosaic_p_clipFileType_cap", description = "mosaic_addDataToDatasetMosaic_p_clipFileType_des", defaultValue = ".shp", isRequired = false) String clipFileType,
			@InputDef(name = "rasterType", caption = "mosaic_rasterType_cap", description = "mosaic_rasterType_des", isRequired = false) String rasterType,
			@InputDef(name = "rasterParameter", caption = "mosaic_rasterParameter_cap", description = "mosaic_rasterParameter_des", isRequired = false) String[] rasterParameter,
			AnnotatedStaticMethodProcessContext context) {
		// An empty or null file list ends the call before the dataset is touched. Callers then get
		// a null map rather than a map with a null entry.
		if (null == imageFiles || imageFiles.isEmpty()) {
			CustomLog2GPAUtils.WARN(context, InternalResource.loadString("Log_ImageFilesIsEmpty", "processes_imagemanagement_resources"));
			return null;
		}

		boolean addResult = false;
		StringBuilder strResult = new StringBuilder();
		// A null dataset is not warned about here. The result is a map with a null dataset and an
		// empty report, not a null map.
		if (sourceDataset != null) {
			MosaicEventSender mosaicEventSender = new MosaicEventSender(context);
			addResult = sourceDataset.addFilesWithReport(imageFiles.toArray(new String[imageFiles.size()]),(null==clipFileType)?"":clipFileType,
					rasterType, parseKeyValuePairs(rasterParameter), strResult,mosaicEventSender);
		}

		// Each call builds a new map, so results of separate runs do not share state.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		// The key is always present and holds null unless the add succeeded. This lets callers
		// tell failure by a null value while still reading the report, which is stored whatever
		// the outcome.
		resultMap.put("resultDatasetMosaic", null);
		if (addResult) {
			resultMap.put("resultDatasetMosaic", sourceDataset);
		}
		resultMap.put("resultJson", strResult.toString());

		return resultMap;
	}

	/**
	 * 添加文件到镶嵌图像数据集(多进程)
	 *
	 * @param sourceDataset 镶嵌图像数据集对象
	 * @param imageFiles 文件路径集合
	 * @param processCount 进程数
	 * @param clipFileType 裁切文件类型
	 * @param rasterType  影像数据约束条件类型
	 * @param rasterParameter  影像数据约束条件参数
	 * @return 返回map类型结果，key=resultDatasetMosaic 镶嵌影像数据集，key=report 添加数据结果报告.
	 */
	@NamespaceDef(namespace = "com.torrerio.mosaic.build", title = "Title_CreateMosaicDataset", description = "Description_CreateMosaicDataset")
	@ProcessDef(name = "addDataToDatasetMosaicMultiProcess", caption = "Caption_AddImageData_MultiProcess", description = "Caption_AddImageData_MultiProcess",version = 1.2)
	@OutputDefs(value = {

			@OutputDef(name = "resultDatasetMosaic", caption = "public_p_resultDataset_cap", description = "mosaic_p_resultDataset_des", dataType = DatasetMosaic.class, outputMode = OutputMode.CHANGE),
			@OutputDef(
					name = "report",
					caption = "public_p_resultJson_cap",
					description = "public_p_resultJson_des",
					dataType = String.class
			)

	})
	public static Map<String,Object> addDataToDatasetMosaicMultiProcess(
										@InputDef(name = "sourceDataset", caption = "Caption_DatasetMosaic", description = "Caption_DatasetMosaic")
												DatasetMosaic sourceDataset,
										@InputDef(name = "imageFiles", caption = "mosaic_addDataToDatasetMosaic_p_imageFiles_cap", description = "mosaic_addDataToDatasetMosaic_p_imageFiles_des", dataType = String.class)
												List<String> imageFiles,
										@InputDef(name = "processCount", caption = "mosaic_addFileToDatasetMosaicMultiProcess_p_processCount_cap", description = "mosaic_addFileToDatasetMosaicMultiProcess_p_processCount_des", defaultValue = "2") int processCount,
										@InputDef(name = "clipFileType", caption = "mosaic_addDataToDatasetMosaic_p_clipFileType_cap", description = "mosaic_addDataToDatasetMosaic_p_clipFileType_des", defaultValue = ".shp", isRequired = false)
											 String clipFileType,
										@InputDef(name = "rasterType", caption = "mosaic_rasterType_cap", description = "mosaic_rasterType_des", isRequired = false)
											 String rasterType,
										@InputDef(name = "rasterParameter", caption = "mosaic_rasterParameter_cap", description = "mosaic_rasterParameter_des", isRequired = false)
											 String[] rasterParameter,
		AnnotatedStaticMethodProcessContext context) {


		long startTime = System.currentTimeMillis();
		// A null raster type is replaced by "" before it is handed to the multi-process helper. A
		// null raster parameter array is still passed through parseKeyValuePairs.
		if(rasterType==null) {
			rasterType = "";
		}

		// Files are checked before the dataset. An empty list with a null dataset therefore logs
		// the empty-files warning, not the dataset warning.
		if(null == imageFiles || imageFiles.isEmpty()){
			CustomLog2GPAUtils.WARN(context, InternalResource.loadString("Log_ImageFilesIsEmpty", "processes_imagemanagement_resources"));
			return null;
		}

		if(sourceDataset == null) {
			CustomLog2GPAUtils.WARN(context, InternalResource.loadString("Log_CreateOrOpenMosaicFailed", "processes_imagemanagement_resources"));
			return null;
		}

		// Band count, pixel format and product name come from the existing dataset, not from
		// process inputs.
		String report = addImageFilesMultiProcess(processCount,sourceDataset,imageFiles,sourceDataset.getBandCount(),sourceDataset.getPixelFormat(),sourceDataset.getProductName(),
				rasterType, parseKeyValuePairs(rasterParameter),context);

		Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("report", report);
		// The dataset is returned whenever the multi-process add ran, whatever the report says.
		// The report key is "report", not "resultJson", to match the output name declared above.
		resultMap.put("resultDatasetMosaic", sourceDataset);
		// The elapsed time runs from the start of the call, so it includes validation as well as
		// the add.
		CustomLog2GPAUtils.INFO(context, InternalResource.loadString("Log_AddEnd", "processes_imagemanagement_resources") + MosaicCreationHelper.getLogSuffix() + " " + TimeUtils.getTimeString(System.currentTimeMillis() - startTime));
		return resultMap;
	}


	/**
	 * Returns only the dataset from the list-file add. Both a null map (null dataset) and a null
	 * entry (failed add) yield null.
	 */
	@Deprecated
	@NamespaceDef(namespace = "com.torrerio.mosaic.build", title = "Title_CreateMosaicDataset", description = "Description_CreateMosaicDataset")
	@ProcessDef(name = "addFileToDatasetMosaic", caption = "mosaic_addFileToDatasetMosaic_cap", description = "mosaic_addFileToDatasetMosaic_des")
	@OutputDef(name = "resultDatasetMosaic", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
	public static DatasetMosaic addFileToDatasetMosaic(
			@InputDef(name = "sourceDataset", caption = "Caption_DatasetMosaic", description = "Caption_DatasetMosaic") DatasetMosaic sourceDataset,
			@InputDef(name = "filePath", caption = "mosaic_addFileToDatasetMosaic_p_filePath_cap", description = "mosaic_addFileToDatasetMosaic_p_filePath_des", meta = {
					"supportFileSystem=local", "supportDataType=txt" }) String filePath,
			@InputDef(name = "clipFileType", caption = "mosaic_addFileToDatasetMosaic_p_clipFileType_cap", description = "mosaic_addFileToDatasetMosaic_p_clipFileType_des", defaultValue = ".shp", isRequired = false) String clipFileType,
			AnnotatedStaticMethodProcessContext context) {

		Map<String, Object> resultMap = addFileToDatasetMosaic2(sourceDataset, filePath,clipFileType, context);

		if (resultMap == null) {
			return null;
		} else {
			if (resultMap.containsKey("resultDatasetMosaic")) {
				if (resultMap.get("resultDatasetMosaic") == null) {
					return null;
				} else {
					return (DatasetMosaic) resultMap.get("resultDatasetMosaic");
				}
			} else {
				return null;
			}
		}
	}

	/**
	 * This is version 1.1 of addFileToDatasetMosaic. It has no raster constraint inputs.
	 */
	@Deprecated
	@NamespaceDef(namespace = "com.torrerio.mosaic.build", title = "Title_CreateMosaicDataset", description = "Description_CreateMosaicDataset")
	@ProcessDef(name = "addFileToDatasetMosaic", caption = "mosaic_addFileToDatasetMosaic_cap", description = "mosaic_addFileToDatasetMosaic_des",version = 1.1)
		 @OutputDefs(value = {

				@OutputDef(name = "resultDatasetMosaic", caption = "public_p_resultDataset_cap", description = "mosaic_p_resultDataset_des", dataType = DatasetMosaic.class, outputMode = OutputMode.CHANGE),

				@OutputDef(name = "resultJson", caption = "public_p_resultJson_cap", description = "public_p_resultJson_des", dataType = String.class)

		})
	public static Map<String, Object> addFileToDatasetMosaic2(@InputDef(name = "sourceDataset", caption = "Caption_DatasetMosaic", description = "Caption_DatasetMosaic") DatasetMosaic sourceDataset,
			@InputDef(name = "filePath", caption = "mosaic_addFileToDatasetMosaic_p_filePath_cap", description = "mosaic_addFileToDatasetMosaic_p_filePath_des", meta = { "supportFileSystem=local", "supportDataType=txt" }) String filePath,
															  @InputDef(name = "clipFileType", caption = "mosaic_addFileToDatasetMosaic_p_clipFileType_cap", description = "mosaic_addFileToDatasetMosaic_p_clipFileType_des", defaultValue = ".shp", isRequired = false) String clipFileType,
		AnnotatedStaticMethodProcessContext context) {
		// Delegates with an empty raster type and no raster parameters.
		return addFileToDatasetMosaic(sourceDataset, filePath,clipFileType,"", null, context);
	}

	/**
	 * 添加文件到镶嵌图像数据集
	 *
	 * @param sourceDataset 镶嵌图像数据集对象
	 * @param filePath  文件路径
	 * @param clipFileType 裁切文件类型
	 * @param rasterType 影像数据约束条件类型
	 * @param rasterParameter 影像数据约束条件参数
	 * @return 返回map类型结果，key=resultDatasetMosaic 镶嵌影像数据集，key=resultJson 添加数据结果报告.
	 */
	@NamespaceDef(namespace = "com.torrerio.mosaic.build", title = "Title_CreateMosaicDataset", description = "Description_CreateMosaicDataset")
	@ProcessDef(name = "addFileToDatasetMosaic", caption = "mosaic_addFileToDatasetMosaic_cap", description = "mosaic_addFileToDatasetMosaic_des",version = 1.2)
	@OutputDefs(value = {

			@OutputDef(name = "resultDatasetMosaic", caption = "public_p_resultDataset_cap", description = "mosaic_p_resultDataset_des", dataType = DatasetMosaic.class, outputMode = OutputMode.CHANGE),

			@OutputDef(name = "resultJson", caption = "public_p_resultJson_cap", description = "public_p_resultJson_des", dataType = String.class)

	})
	public static Map<String, Object> addFileToDatasetMosaic(
			@InputDef(name = "sourceDataset", caption = "Caption_DatasetMosaic", description = "Caption_DatasetMosaic") DatasetMosaic sourceDataset,
			@InputDef(name = "filePath", caption = "mosaic_addFileToDatasetMosaic_p_filePath_cap", description = "mosaic_addFileToDatasetMosaic_p_filePath_des", meta = { "supportFileSystem=local", "supportDataType=txt" }) String filePath,
			@InputDef(name = "clipFileType", caption = "mosaic_addFileToDatasetMosaic_p_clipFileType_cap", description = "mosaic_addFileToDatasetMosaic_p_clipFileType_des", defaultValue = ".shp", isRequired = false) String clipFileType,
			@InputDef(name = "rasterType", caption = "mosaic_rasterType_cap", description = "mosaic_rasterType_des", isRequired = false) String rasterType,
			@InputDef(name = "rasterParameter", caption = "mosaic_rasterParameter_cap", description = "mosaic_rasterParameter_des", isRequired = false) String[] rasterParameter,
			AnnotatedStaticMethodProcessContext context) {
		// A null dataset returns null before the list file is read.
		if (null == sourceDataset) {
			CustomLog2GPAUtils.WARN(context, InternalResource.loadString("Log_DatasetIsNull", "processes_imagemanagement_resources"));
			return null;
		}

		boolean addResult = false;
		StringBuilder strResult = new StringBuilder();

		MosaicEventSender mosaicEventSender = new MosaicEventSender(context);
		// The paths are read from the text file named by filePath. An empty list is not rejected
		// here and is passed straight to addFilesWithReport.
		List<String> fileNames = readFileList(filePath, context);

		addResult = sourceDataset.addFilesWithReport(fileNames.toArray(new String[0]),(null==clipFileType)?"":clipFileType,
				rasterType, parseKeyValuePairs(rasterParameter), strResult,mosaicEventSender);

		Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("resultDatasetMosaic", null);
		if (addResult) {
			resultMap.put("resultDatasetMosaic", sourceDataset);
		}
		resultMap.put("resultJson", strResult.toString());

		return resultMap;

	}

	/**
	 * This removes a single leading U+FEFF so that text decoded with a byte order mark does not
	 * carry it into the first entry. Only one mark is stripped, and a null argument throws
	 * NullPointerException.
	 */
	private static String stripBom(String str){
		if (str.startsWith(byteOrderMark)) {
			return str.substring(1);
		}
		return str;
	}

}
