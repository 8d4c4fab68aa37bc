/*
 * Registers mosaic-dataset operations as annotated static processes: creating mosaics and adding
 * images, building pyramids, overviews, statistics and histograms, rebuilding footprints,
 * boundaries and clip lines, checking and exporting files, and preparing image-service tile
 * caches. Processes call DatasetMosaic or MosaicToolkit with a MosaicEventSender or
 * DefaultEventSender bound to the context, and signal failure by returning null, a null map value
 * or a log entry. Multi-process variants push work items onto a Stack, hand one to each child
 * through a ProcessBuildingListener, report progress from a ProcessFinishedListener, and merge
 * child outputs after Run returns. Many deprecated versions delegate to a newer one, some filling
 * in one band and PixelFormat.UBIT1.
 */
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
import java.util.stream.Collectors;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.data.Environment;
import com.torrerio.data.MosaicToolkit;
import java.io.File;
import cn.hutool.core.collection.ListUtil;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.EngineType;
import com.torrerio.data.ErrorInfo;
import com.torrerio.data.MosaicAddImageDataMain;
import com.torrerio.data.Toolkit;
import com.torrerio.data.processing.cache.MultiProcessManager;
import com.torrerio.data.processing.cache.ProcessBuildEvent;
import com.torrerio.data.processing.cache.ProcessBuildingListener;
import com.torrerio.data.processing.cache.ProcessFinishedListener;
import com.torrerio.iobjects.processes.stepprovider.DefaultEventSender;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Stack;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;
import com.torrerio.data.CursorType;
import com.torrerio.data.MosaicAddImageDataGetReportMain;
import com.torrerio.data.MosaicBuildPyramidMain;
import com.torrerio.data.PyramidResampleType;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.Recordset;
import com.torrerio.data.TiffCompressType;
import java.nio.charset.Charset;
import java.nio.file.Paths;
import com.torrerio.data.MosaicRebuildPyramidMain;
import com.torrerio.sps.impl.annotated.annotation.OutputSourceType;
import java.nio.file.StandardCopyOption;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Feature;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.MosaicCreateOverviewMain;
import com.torrerio.data.MosaicRebuildClipMain;
import com.torrerio.data.QueryMode;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.VirtualFile;
import java.util.Arrays;
import java.util.Comparator;
import com.torrerio.data.MosaicBuildHistogramsMain;
import com.torrerio.data.MosaicBuildStatisticMain;
import com.torrerio.iobjects.processes.stepprovider.ObjectsEventSender;
import com.torrerio.iobjects.processes.utils.FileUtils;
import com.alibaba.fastjson.JSON;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.iobjects.processes.utils.DatasourceUtils;
import java.util.Collection;
import java.util.HashSet;
import com.torrerio.data.Datasets;
import com.torrerio.data.GeoRectangle;
import com.torrerio.data.Geometrist;
import com.torrerio.data.LockStateType;
import com.torrerio.data.Workspace;
import com.torrerio.iobjects.common.inputparams.InputParamsTools;
import java.util.Iterator;
import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.URLUtil;
import cn.hutool.core.util.XmlUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.json.JSONUtil;
import com.torrerio.data.GeoRegion3D;
import com.torrerio.data.Geometry;
import com.torrerio.data.WorkspaceConnectionInfo;
import com.torrerio.data.WorkspaceType;
import com.torrerio.data.processing.MapCacheBuilder;
import com.torrerio.data.processing.MapTilingMode;
import com.torrerio.data.processing.TileFormat;
import com.torrerio.data.processing.TileSize;
import com.torrerio.iobjects.processes.convertor.DatasetMosaicStringConvertor;
import com.torrerio.iobjects.processes.convertor.DatasetVectorStringConvertor;
import com.torrerio.mapping.Layer;
import com.torrerio.mapping.LayerMosaic;
import com.torrerio.mapping.LayerMosaicGroup;
import com.torrerio.mapping.LayerType;
import com.torrerio.mapping.Layers;
import java.net.URL;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.IntStream;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@SuppressWarnings(value = {"squid:S1167","rawtypes","unchecked"})
class MosaicDatasetProcesses {
	private static final Logger logger = LoggerFactory.getLogger(MosaicDatasetProcesses.class);
	private static final String RESULT_DATASET_MOSAIC = "resultDatasetMosaic";
	// stripBom compares the first character of each list-file line against this mark. The fields
	// BOM and bomCharacter further down hold the same one-character string.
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
		// The deprecated registration forwards to version 1.1 with one band, PixelFormat.UBIT1,
		// empty product definition and raster type, and no raster parameters, so both versions
		// share one implementation.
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

		// The result stays null unless a dataset is created; a null datasource returns here
		// without any log entry, unlike the later failure paths.
		DatasetMosaic resultDatasetMosaic = null;
		if (null == datasource) {
			return resultDatasetMosaic;
		}
		// A missing projection is taken from the target datasource, so the new mosaic always gets
		// a coordinate system.
		if (null == prjCoordSys) {
			prjCoordSys = datasource.getPrjCoordSys();
		}
		// The requested name is replaced by one the datasource does not yet use, so an existing
		// dataset is never overwritten; the returned dataset may therefore carry a different name
		// than the one passed in.
		mosaicDatasetName = datasource.getDatasets().getAvailableDatasetName(mosaicDatasetName);
		// productDefinition is passed through as given and may be null when the optional input is
		// left empty.
		resultDatasetMosaic = datasource.getDatasets().createDatasetMosaic(mosaicDatasetName, prjCoordSys,productDefinition);

		if (resultDatasetMosaic == null) {
			CustomLog2GPAUtils.WARN(context, InternalResource.loadString("Log_CreateMosaicFailed", "processes_imagemanagement_resources"));
			return null;
		}
		// Band count and pixel format are set on the new dataset before any file is added to it.
		resultDatasetMosaic.setBandCount(bandCount);
		resultDatasetMosaic.setPixelFormat(pixelFormat);

		MosaicEventSender mosaicEventSender = new MosaicEventSender(context);
		StringBuilder strResult = new StringBuilder();
		// With no image files the empty but configured mosaic is returned as the result.
		if (null != imageFiles && !imageFiles.isEmpty()) {
			// A null or empty clip file type becomes "", and the raster parameters go through
			// parseKeyValuePairs, e.g. ["a=1","b=2"] becomes {a=1, b=2}. The JSON report collected
			// in strResult is not part of this process's output.
			if(!resultDatasetMosaic.addFilesWithReport(imageFiles.toArray(new String[imageFiles.size()]),
					StringUtils.isNullOrEmpty(clipFileType)?"":clipFileType, rasterType, parseKeyValuePairs(rasterParameter), strResult,mosaicEventSender)) {
				CustomLog2GPAUtils.WARN(context, InternalResource.loadString("Log_AddImagefilesFailed", "processes_imagemanagement_resources"));
				// On a failed add the freshly created dataset is deleted again, so a failed call
				// leaves no half-filled mosaic in the datasource and returns null.
				datasource.getDatasets().delete(resultDatasetMosaic.getName());
				resultDatasetMosaic = null;
			}
		}
		return resultDatasetMosaic;
	}

	@Deprecated
	@NamespaceDef(namespace = "com.torrerio.mosaic.build", title = "Title_CreateMosaicDataset", description = "Description_CreateMosaicDataset")
	@ProcessDef(name = "addDataToDatasetMosaic", caption = "Caption_AddImageData", description = "Caption_AddImageData")
	@OutputDef(name = "resultDatasetMosaic", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
	public static DatasetMosaic addDataToDatasetMosaic(@InputDef(name = "sourceDataset", caption = "Caption_DatasetMosaic", description = "Caption_DatasetMosaic") DatasetMosaic sourceDataset,
													   @InputDef(name = "imageFiles", caption = "mosaic_addDataToDatasetMosaic_p_imageFiles_cap", description = "mosaic_addDataToDatasetMosaic_p_imageFiles_des", dataType = String.class) List<String> imageFiles,
													   @InputDef(name = "clipFileType", caption = "mosaic_addDataToDatasetMosaic_p_clipFileType_cap", description = "mosaic_addDataToDatasetMosaic_p_clipFileType_des", defaultValue = ".shp", isRequired = false) String clipFileType,
			AnnotatedStaticMethodProcessContext context) {

		// The deprecated version reuses version 1.1 and unwraps its map.
		Map<String, Object> resultMap = addDataToDatasetMosaic2(sourceDataset, imageFiles, clipFileType, context);

		if (resultMap == null) {
			return null;
		} else {
			// The dataset is returned only when version 1.1 put a non-null value under
			// resultDatasetMosaic, which happens only after a successful add; a null map or a
			// missing or null entry all map to null.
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
		// Version 1.1 is version 1.2 with an empty raster type and no raster parameters.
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
		// An empty or null list returns null instead of a map, so callers see no resultJson in
		// that case.
		if (null == imageFiles || imageFiles.isEmpty()) {
			CustomLog2GPAUtils.WARN(context, InternalResource.loadString("Log_ImageFilesIsEmpty", "processes_imagemanagement_resources"));
			return null;
		}

		boolean addResult = false;
		StringBuilder strResult = new StringBuilder();
		// A null dataset skips the add: addResult stays false, and the method still returns a map
		// with a null dataset and an empty resultJson.
		if (sourceDataset != null) {
			MosaicEventSender mosaicEventSender = new MosaicEventSender(context);
			// Only a null clip type is replaced with ""; an empty string is passed on unchanged.
			addResult = sourceDataset.addFilesWithReport(imageFiles.toArray(new String[imageFiles.size()]),(null==clipFileType)?"":clipFileType,
					rasterType, parseKeyValuePairs(rasterParameter), strResult,mosaicEventSender);
		}

		Map<String, Object> resultMap = new HashMap<String, Object>();
		// The resultDatasetMosaic key is always present and holds null unless the add succeeded;
		// resultJson holds whatever report the toolkit wrote, even after a failure.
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


		// Start time for the elapsed-time figure in the closing log line.
		long startTime = System.currentTimeMillis();
		// addImageFilesMultiProcess calls equals("") on this value when it builds the child
		// arguments, so null is turned into "" first.
		if(rasterType==null) {
			rasterType = "";
		}

		if(null == imageFiles || imageFiles.isEmpty()){
			CustomLog2GPAUtils.WARN(context, InternalResource.loadString("Log_ImageFilesIsEmpty", "processes_imagemanagement_resources"));
			return null;
		}

		if(sourceDataset == null) {
			CustomLog2GPAUtils.WARN(context, InternalResource.loadString("Log_CreateOrOpenMosaicFailed", "processes_imagemanagement_resources"));
			return null;
		}

		// The dataset's own band count, pixel format and product name are used.
		// addImageFilesMultiProcess receives them in its crsCode, pixelFormat and backgroundColor
		// parameters, with the raster type in transparentColor and the parsed raster parameters in
		// statisticsReader, and forwards them to each child in that order.
		String report = addImageFilesMultiProcess(processCount,sourceDataset,imageFiles,sourceDataset.getBandCount(),sourceDataset.getPixelFormat(),sourceDataset.getProductName(),
				rasterType, parseKeyValuePairs(rasterParameter),context);

		// The dataset is returned under resultDatasetMosaic whatever the report says; success and
		// failure counts are only in the report string.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("report", report);
		resultMap.put("resultDatasetMosaic", sourceDataset);
		// The closing log line carries a timestamp and the elapsed time since startTime, formatted
		// by TimeUtils.
		CustomLog2GPAUtils.INFO(context, InternalResource.loadString("Log_AddEnd", "processes_imagemanagement_resources") + MosaicHelper.currentTimestamp() + " " + TimeUtils.getTimeString(System.currentTimeMillis() - startTime));
		return resultMap;
	}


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

		// Unwraps version 1.1 in the same way as the deprecated addDataToDatasetMosaic: a dataset
		// only after a successful add, otherwise null.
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
		// Version 1.1 is version 1.2 with an empty raster type and no raster parameters.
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
		// A null dataset is logged and returns null before the list file is read.
		if (null == sourceDataset) {
			CustomLog2GPAUtils.WARN(context, InternalResource.loadString("Log_DatasetIsNull", "processes_imagemanagement_resources"));
			return null;
		}

		boolean addResult = false;
		StringBuilder strResult = new StringBuilder();

		MosaicEventSender mosaicEventSender = new MosaicEventSender(context);
		// readFileList returns null only for an empty path or a missing file, both already logged;
		// an unreadable file gives an empty list. Lines are used as read here, without stripBom.
		List<String> fileNames = readFileList(filePath, context);
		if (fileNames == null) {
			return null;
		}

		// Every line of the list file becomes one path in the array, including blank lines.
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

	// Only a single leading U+FEFF is removed; lines without it are returned unchanged. A byte
	// order mark can stay on the first line read from the list file, and without this step the
	// first path would not match any file.
	private static String stripBom(String str){
		if (str.startsWith(byteOrderMark)) {
			return str.substring(1);
		}
		return str;
	}
	
	// Annotation attributes need compile-time constants, so @OutputDef(name = resultDatasetName)
	// depends on this being a static final String literal; it is also the map key used for the
	// result dataset in the multi-process add and create methods.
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
		// A missing dataset is logged and returns null before the list file is read.
		if (mosaic == null) {
			//WARN - log Dataset is null
			CustomLog2GPAUtils.WARN(context, InternalResource.loadString("Log_DatasetIsNull", "processes_imagemanagement_resources"));
			return null;
		}

		// Null here means the list path was empty or the file missing; readFileList has already
		// logged the reason.
		List<String> lineList = readFileList(filePath, context);
		if (lineList == null) {
			return null;
		}
		// Leading byte order marks are stripped so the first path in the list names a real file.
		List<String> mosaicFileList = lineList.stream().map(MosaicDatasetProcesses::stripBom).collect(Collectors.toList());

		// addImagesToMosaic logs its own errors and returns nothing, so the dataset is returned
		// even when some or all children fail.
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
		// Version 1.1 is version 1.2 with one band, PixelFormat.UBIT1, empty product definition
		// and raster type, and no raster parameters.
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
		// Start time for the elapsed-time figures in the failure and closing log lines.
		long start = System.currentTimeMillis();

		// Both strings reach addImageFilesMultiProcess, which calls equals("") on them, so null
		// becomes "" here.
		productDefinition = (productDefinition == null) ? "" : productDefinition;
		rasterType = (rasterType == null) ? "" : rasterType;

		//INFO - log 开始时间
		CustomLog2GPAUtils.INFO(context, InternalResource.loadString("Log_StartTime", "processes_imagemanagement_resources")
				+ MosaicHelper.currentTimestamp());

		// The dataset check comes after the start log, so even a rejected call leaves a start
		// timestamp in the log.
		if (mosaic == null) {
			//WARN - log Dataset is null
			CustomLog2GPAUtils.WARN(context, InternalResource.loadString("Log_DatasetIsNull", "processes_imagemanagement_resources"));
			return null;
		}

		// A null list (empty path or missing file) and an empty list are logged differently; both
		// return null before any child process starts.
		List<String> lineList = readFileList(filePath, context);
		if (lineList == null) {
			CustomLog2GPAUtils.WARN(context,
					InternalResource.loadString("Log_ExecutionFailure", "processes_imagemanagement_resources")
							+ MosaicHelper.currentTimestamp() + " " + TimeUtils.getTimeString(System.currentTimeMillis() - start));
			return null;
		} else if (lineList != null && lineList.size() == 0) {
			//WARN - log 文件内容为空
			CustomLog2GPAUtils.WARN(context, InternalResource.loadString("Log_LinesSizeIsZero", "processes_imagemanagement_resources"));
			return null;
		}

		Map<String, Object> resultInfos = new HashMap<>();
		// Each line goes through stripBom, so a list file saved with a byte order mark does not
		// give a first path that starts with the mark.
		List<String> mosaicFileList = lineList.stream().map(MosaicDatasetProcesses::stripBom).collect(Collectors.toList());

		// These two log lines mark the 0% point and record how many files will be added.
		CustomLog2GPAUtils.INFO(context, MosaicHelper.currentTimestamp()
				+ " [0%] " + InternalResource.loadString("Log_StartFileNumber", "processes_imagemanagement_resources"));
		CustomLog2GPAUtils.INFO(context, MosaicHelper.currentTimestamp()
				+ " [0%] " + InternalResource.loadString("Log_AddFileNumber", "processes_imagemanagement_resources") + mosaicFileList.size());

		// The whole add runs in child processes; the returned string is the merged JSON report, or
		// "" after a cancel or an IOException.
		String resultJson = addImageFilesMultiProcess(processCount, mosaic, mosaicFileList, bandCount, pixelFormat, productDefinition, rasterType, parseKeyValuePairs(rasterParameters), context);

		// The dataset goes under resultDatasetName and the report under report, matching the two
		// @OutputDef names.
		resultInfos.put("report", resultJson);
		resultInfos.put(resultDatasetName, mosaic);

		CustomLog2GPAUtils.INFO(context, InternalResource.loadString("Log_AddEnd", "processes_imagemanagement_resources")
				+ MosaicHelper.currentTimestamp() + " " + TimeUtils.getTimeString(System.currentTimeMillis() - start));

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
		// Both datasets are required; either one missing returns null without a log entry.
		if (source == null || target == null) {
			return null;
		}

		// A source whose footprint dataset has no records has nothing to append, so the target is
		// returned unchanged and append is never called.
		if (source.getFootprintDataset().getRecordCount() == 0) {
			return target;
		}

		// append takes the optional SQL filter on the source records and the flag for copying
		// overviews; a false result turns into null, otherwise the modified target is returned.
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
		// The deprecated version unwraps version 1.1: the dataset under buildResult, or null when
		// the map, the key or its value is missing.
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
		// Version 1.1 is version 1.2 with one band, PixelFormat.UBIT1, empty product definition
		// and raster type, and no raster parameters.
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
		// An empty list returns null before any dataset is created.
		if (imageFiles == null || imageFiles.isEmpty()) {
			CustomLog2GPAUtils.WARN(context, InternalResource.loadString("Log_ImageFilesIsEmpty", "processes_imagemanagement_resources"));
			return null;
		}
		// MosaicHelper.createDatasetMosaic works from the datasource path and name; a null result
		// is logged as a creation failure.
		DatasetMosaic datasetMosaic = MosaicHelper.createDatasetMosaic(datasourceFilePath, mosaicDatasetName, prjCoordSys, productDefinition);
		if (datasetMosaic == null) {
			CustomLog2GPAUtils.WARN(context, InternalResource.loadString("Log_CreateMosaicFailed", "processes_imagemanagement_resources"));
			return null;
		}
		// Band count and pixel format are set before the files are added.
		datasetMosaic.setBandCount(bandCount);
		datasetMosaic.setPixelFormat(pixelFormat);

		StringBuilder sb = new StringBuilder();
		MosaicEventSender eventSender = new MosaicEventSender(context);
		// No clip file type is used when creating from a list: the clip type argument is always
		// "".
		boolean result = datasetMosaic.addFilesWithReport(imageFiles.toArray(new String[0]), "", rasterType, parseKeyValuePairs(rasterParameters), sb, eventSender);
		Map<String, Object> resultMap = new HashMap<>();
		// buildResult is always present and stays null unless the add succeeded; resultJson is
		// filled in both cases.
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
		// The deprecated version is version 1.1 with one band, PixelFormat.UBIT1, empty product
		// definition and raster type, and no raster parameters.
		return createMosaicByImageFile(imageFile, datasourceFilePath, mosaicDatasetName, prjCoordSys, 1, PixelFormat.UBIT1, "", "", null, context);
	}
	private static final String resultDatasetMosaicKey = "resultDatasetMosaic";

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

		// Start time for the elapsed-time figure in the closing log line.
		long startTime = System.currentTimeMillis();

		// The percentages in these log lines are fixed markers written into the message text, not
		// progress events; a run always logs 0% and 1% before any work is done.
		CustomLog2GPAUtils.INFO(context, InternalResource.loadString("Log_StartTime", "processes_imagemanagement_resources") + MosaicHelper.currentTimestamp());
		CustomLog2GPAUtils.INFO(context,MosaicHelper.currentTimestamp() + " [0%] " + InternalResource.loadString("Log_StartFileNumber", "processes_imagemanagement_resources"));
		CustomLog2GPAUtils.INFO(context,MosaicHelper.currentTimestamp() + " [" + 1 + "%] " + InternalResource.loadString("Log_AddFileNumber", "processes_imagemanagement_resources") + 1);

		// A null or empty path is logged with the 2% marker and returns null before any dataset is
		// created.
		if (imageFile == null || imageFile.isEmpty()) {
			CustomLog2GPAUtils.WARN(context,MosaicHelper.currentTimestamp() + " [2%] " + InternalResource.loadString("Log_ImageFileIsEmpty", "processes_imagemanagement_resources"));
			return null;
		}

		// The mosaic is created or opened from the datasource path; a null result is logged with
		// the 10% marker.
		DatasetMosaic datasetMosaic = MosaicHelper.createDatasetMosaic(datasourceFilePath, mosaicDatasetName, prjCoordSys, productDefinition);
		if (datasetMosaic == null) {
			CustomLog2GPAUtils.WARN(context,MosaicHelper.currentTimestamp() + " [10%] " + InternalResource.loadString("Log_CreateOrOpenMosaicFailed", "processes_imagemanagement_resources"));
			return null;
		}
		// Pixel format and band count are set before the single file is added.
		datasetMosaic.setPixelFormat(pixelFormat);
		datasetMosaic.setBandCount(bandCount);

		StringBuilder resultJson = new StringBuilder();
		MosaicEventSender mosaicEventSender = new MosaicEventSender(context);

		// The single file is wrapped in a one-element array with no clip file type, so it takes
		// the same add path as the list-based processes.
		boolean addResult = datasetMosaic.addFilesWithReport(new String[] {imageFile}, "", rasterType, parseKeyValuePairs(rasterParameters), resultJson,mosaicEventSender);
		// A false result from the add is logged with the 90% marker and returns null, so the
		// created mosaic is not returned even though it remains in the datasource.
		if (!addResult) {
			CustomLog2GPAUtils.WARN(context,MosaicHelper.currentTimestamp() + " [90%] " + InternalResource.loadString("Log_AddImagefilesFailed", "processes_imagemanagement_resources"));
			return null;
		}

		// The report is parsed as JSON and must contain a failureFiles array; only its first entry
		// is logged, with its reason and file, at error level behind a " WARNING: " prefix.
		JSONObject resultJsonObject = JSONObject.parseObject(resultJson.toString());
		JSONArray failureFiles = resultJsonObject.getJSONArray("failureFiles");
		if (failureFiles.size() > 0) {
			JSONObject resultObject = (JSONObject) failureFiles.get(0);
			String szReason = resultObject.getString("reason");
			String szFile = resultObject.getString("file");
			CustomLog2GPAUtils.ERROR(context,MosaicHelper.currentTimestamp() + " WARNING: " + szReason + "(" + szFile + ")");
		}

		// The closing log line carries a timestamp and the elapsed time since startTime.
		long endTime = System.currentTimeMillis();
		CustomLog2GPAUtils.INFO(context,InternalResource.loadString("Log_AddEnd", "processes_imagemanagement_resources") + MosaicHelper.currentTimestamp() + " " + TimeUtils.getTimeString(endTime - startTime));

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
		// The deprecated list-file process passes two empty strings where the satellite process
		// passes its type and configuration path, and takes only the dataset out of the result
		// map.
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
		// The satellite type names a folder under Resource/Satellite below
		// Environment.getUGOBasePath(); for a type "X" the code expects the folder
		// .../Resource/Satellite/X.
		String satelliteFilePath = String.format("%s/Resource/Satellite", Environment.getUGOBasePath());
		String satelliteTypePath = String.format("%s/%s", satelliteFilePath, satelliteType);
		// A type without its folder is logged through the class logger, not the context, and
		// returns null.
		if (!new File(satelliteTypePath).exists()) {
			logger.warn("satelliteType:{} is not in ugo bin/Resource/Satellite", satelliteType);
			return null;
		}

		// Inside that folder the configuration file must be named after the type, e.g.
		// .../Resource/Satellite/X/X.xml.
		String satelliteConfigFile = String.format("%s/%s.xml", satelliteTypePath, satelliteType);

		if (!new File(satelliteConfigFile).exists()) {
			logger.warn("satelliteType:{}.xml is not in ugo bin/Resource/Satellite", satelliteType);
			return null;
		}

		// The type and the configuration file path go into the two extra arguments that
		// addFilesToMosaic passes on to MosaicHelper.createDatasetMosaic.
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

		// Version 1.1 is version 1.2 with one band, PixelFormat.UBIT1, empty product definition
		// and raster type, and no raster parameters.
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

		// A null list means the path was empty or the file missing, already logged; an empty list
		// still goes on to create the mosaic.
		List<String> fileList = readFileList(listFile, context);
		if (fileList == null) {
			return null;
		}

		Map<String, Object> result = new HashMap<>();
		// The mosaic is created or opened before any file is read into it; a null result is logged
		// and returns null.
		DatasetMosaic resource = MosaicHelper.createDatasetMosaic(datasourceFilePath, mosaicDatasetName, prjCoordSys, productDefinition);
		if (resource == null) {
			CustomLog2GPAUtils.WARN(context,InternalResource.loadString("Log_CreateOrOpenMosaicFailed", "processes_imagemanagement_resources"));
			return null;
		}
		// Band count and pixel format are set before the files are added.
		resource.setBandCount(bandCount);
		resource.setPixelFormat(pixelFormat);
		MosaicEventSender mosaicEventSender = new MosaicEventSender(context);
		StringBuilder resultJson = new StringBuilder();
		// Every line of the list file is passed as one path, with no clip file type and the parsed
		// raster parameters.
		boolean addFile = resource.addFilesWithReport(fileList.toArray(new String[0]),"",rasterType,parseKeyValuePairs(rasterParameters),resultJson,mosaicEventSender);

		// The dataset is put under both resultDatasetMosaic and buildResult, so either output name
		// finds it; both stay null after a failed add.
		result.put("resultDatasetMosaic",null);
		result.put("buildResult",null);
		if(addFile){
			result.put("resultDatasetMosaic",resource);
			result.put("buildResult",resource);
		}

		// The datasource holding the new mosaic is closed here whether or not the add succeeded,
		// before the map is returned.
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
		// Same folder and configuration-file checks as createSatelliteMosaicByListFile, logged
		// through the class logger; for a type "X" the file is .../Resource/Satellite/X/X.xml.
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

		// The whole result map of addFilesToMosaic is returned, with the dataset under
		// resultDatasetMosaic and buildResult and the report under resultJson.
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

		// MosaicToolkit reads the list file itself here, with no clip file type and no event
		// sender, so this process fires no progress; the dataset and list path are not checked
		// before the call.
		StringBuilder stringBuilder = new StringBuilder();
		boolean addFile = MosaicToolkit.addMosaicFilesWithFile(datasetMosaic,listFile,"",stringBuilder);


		Map<String, Object> result = new HashMap<>();

		// The dataset goes under both keys on success, and both keys hold null otherwise;
		// resultJson is always set.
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

	@Deprecated
	@NamespaceDef(namespace = "com.torrerio.mosaic.build", title = "Title_CreateMosaicDataset", description = "Description_CreateMosaicDataset")
	@ProcessDef(name = "simpleCreateMosaicByFilesMultiProcess", caption = "mosaic_simpleCreateMosaicByFilesMultiProcess_cap", description = "mosaic_simpleCreateMosaicByFilesMultiProcess_des")
	@OutputDef(name = resultDatasetName, caption = "public_p_resultDataset_cap", description = "mosaic_p_resultDataset_des", dataType = DatasetMosaic.class)
	public static DatasetMosaic createMosaicDataset(
			@InputDef(name = "imageFiles", caption = "mosaic_simpleCreateMosaicByFilesMultiProcess_p_imageFiles_cap",
			dataType = String.class, description = "mosaic_simpleCreateMosaicByFilesMultiProcess_p_imageFiles_des",meta = "supportFileSystem=local")List<String> imageFiles,
			@InputDef(name = "datasourceConnInfo", caption = "mosaic_p_datasourceFilePath_cap", description = "mosaic_p_datasourceFilePath_des"
					,meta = {"stringType=connection","connection.mode=select","target=datasource","supportDataType=sdx"})String datasourceFilePath,
			@InputDef(name = "mosaicDatasetName", caption = "mosaic_simpleCreateMosaicByFilesMultiProcess_p_mosaicDatasetName_cap",
			description = "mosaic_simpleCreateMosaicByFilesMultiProcess_p_mosaicDatasetName_des")String mosaicDatasetName,
			@InputDef(name = "prjCoordSys", caption = "mosaic_p_prjcoordsys_cap"
			,description = "mosaic_p_prjcoordsys_des",isRequired = false)PrjCoordSys prjCoordSys,
			@InputDef(name = "processCount", caption = "mosaic_simpleCreateMosaicByFilesMultiProcess_p_processCount_cap",
			description = "mosaic_simpleCreateMosaicByFilesMultiProcess_p_processCount_des",defaultValue = "2",isRequired = false)   int processCount,
			AnnotatedStaticMethodProcessContext context) {

		// The list must not be null; an empty list is logged and returns null before a datasource
		// is touched.
		if (imageFiles.isEmpty()) {
			CustomLog2GPAUtils.WARN(context, InternalResource.loadString("Log_FilesIsNoEmpty", "processes_imagemanagement_resources"));
			return null;
		}
		
		// The five-argument MosaicHelper.createDatasetMosaic is called with two empty extra
		// arguments, as the plain list-file processes do.
		DatasetMosaic mosaic = MosaicHelper.createDatasetMosaic(datasourceFilePath, mosaicDatasetName, prjCoordSys, "","");
		if (mosaic == null) {
			CustomLog2GPAUtils.WARN(context, InternalResource.loadString("Log_CreateOrOpenMosaicFailed", "processes_imagemanagement_resources"));
			return null;
		}
		
		// Children and merging run in addImagesToMosaic; its errors are only logged, and the
		// dataset is returned in any case.
		addImagesToMosaic(processCount, mosaic, imageFiles, context);
		
		return mosaic;
	}

	@Deprecated
	@NamespaceDef(namespace = "com.torrerio.mosaic.build", title = "Title_CreateMosaicDataset", description = "Description_CreateMosaicDataset")
	@ProcessDef(name = "simpleCreateMosaicByFilesMultiProcess", caption = "mosaic_simpleCreateMosaicByFilesMultiProcess_cap",
			description = "mosaic_simpleCreateMosaicByFilesMultiProcess_des",
	version = 1.1)
	@OutputDefs({
			@OutputDef(name = resultDatasetName, caption = "public_p_resultDataset_cap", description = "mosaic_p_resultDataset_des",
					dataType = DatasetMosaic.class, outputMode = OutputMode.CHANGE),
			@OutputDef(name = "report", caption = "mosaic_resultDatasetReport_cap", description = "mosaic_resultDatasetReport_des",
					dataType = java.lang.String.class)})
	public static Map<String, Object> createMosaicDatasetLegacy(
			@InputDef(name = "imageFiles", caption = "mosaic_simpleCreateMosaicByFilesMultiProcess_p_imageFiles_cap",
			dataType = String.class, description = "mosaic_simpleCreateMosaicByFilesMultiProcess_p_imageFiles_des",
			meta = {"supportFileSystem=local","supportDataType=mosaic"})List<String> imageFiles,
			@InputDef(name = "datasourceConnInfo", caption = "mosaic_p_datasourceFilePath_cap", description = "mosaic_p_datasourceFilePath_des"
					,meta = {"stringType=connection","connection.mode=select","target=datasource","supportDataType=sdx"})String datasourceFilePath,
			@InputDef(name = "mosaicDatasetName", caption = "mosaic_simpleCreateMosaicByFilesMultiProcess_p_mosaicDatasetName_cap",
			description = "mosaic_simpleCreateMosaicByFilesMultiProcess_p_mosaicDatasetName_des")String mosaicDatasetName,
			@InputDef(name = "prjCoordSys", caption = "mosaic_p_prjcoordsys_cap"
			,description = "mosaic_p_prjcoordsys_des",isRequired = false)PrjCoordSys prjCoordSys,
			@InputDef(name = "processCount", caption = "mosaic_simpleCreateMosaicByFilesMultiProcess_p_processCount_cap",
			description = "mosaic_simpleCreateMosaicByFilesMultiProcess_p_processCount_des",defaultValue = "2",isRequired = false)   int processCount,
			AnnotatedStaticMethodProcessContext context) {

		// Version 1.1 is version 1.2 with one band, PixelFormat.UBIT1, empty product definition
		// and raster type, and no raster parameters.
		return createMosaicDatasetWithBands(imageFiles, datasourceFilePath, mosaicDatasetName, prjCoordSys, processCount,
				1, PixelFormat.UBIT1, "","",null,context);
	}

	@NamespaceDef(namespace = "com.torrerio.mosaic.build", title = "Title_CreateMosaicDataset", description = "Description_CreateMosaicDataset")
	@ProcessDef(name = "simpleCreateMosaicByFilesMultiProcess", caption = "mosaic_simpleCreateMosaicByFilesMultiProcess_cap",
			description = "mosaic_simpleCreateMosaicByFilesMultiProcess_des",
	version = 1.2)
	@OutputDefs({
			@OutputDef(name = resultDatasetName, caption = "public_p_resultDataset_cap", description = "mosaic_p_resultDataset_des",
					dataType = DatasetMosaic.class, outputMode = OutputMode.CHANGE),
			@OutputDef(name = "report", caption = "mosaic_resultDatasetReport_cap", description = "mosaic_resultDatasetReport_des",
					dataType = java.lang.String.class)})
	public static Map<String, Object> createMosaicDatasetWithBands(
			@InputDef(name = "imageFiles", caption = "mosaic_simpleCreateMosaicByFilesMultiProcess_p_imageFiles_cap",
			dataType = String.class, description = "mosaic_simpleCreateMosaicByFilesMultiProcess_p_imageFiles_des",
			meta = {"supportFileSystem=local","supportDataType=mosaic"},isRequired = false)List<String> imageFiles,
			@InputDef(name = "datasourceConnInfo", caption = "mosaic_p_datasourceFilePath_cap", description = "mosaic_p_datasourceFilePath_des"
					,meta = {"stringType=connection","connection.mode=select","target=datasource","supportDataType=sdx"})String datasourceFilePath,
			@InputDef(name = "mosaicDatasetName", caption = "mosaic_simpleCreateMosaicByFilesMultiProcess_p_mosaicDatasetName_cap",
			description = "mosaic_simpleCreateMosaicByFilesMultiProcess_p_mosaicDatasetName_des")String mosaicDatasetName,
			@InputDef(name = "prjCoordSys", caption = "mosaic_p_prjcoordsys_cap"
			,description = "mosaic_p_prjcoordsys_des",isRequired = false)PrjCoordSys prjCoordSys,
			@InputDef(name = "processCount", caption = "mosaic_simpleCreateMosaicByFilesMultiProcess_p_processCount_cap",
			description = "mosaic_simpleCreateMosaicByFilesMultiProcess_p_processCount_des",defaultValue = "2",isRequired = false)   int processCount,
			@InputDef(name = "bandCount", caption = "mosaic_bandCount_cap",
					description = "mosaic_bandCount_des",defaultValue = "1")   int bandCount,
			@InputDef(name = "pixelFormat", caption = "mosaic_pixelFormat_cap",
					description = "mosaic_pixelFormat_des",defaultValue = "UBIT1")   PixelFormat pixelFormat,
			@InputDef(name = "productDefinition", caption = "mosaic_productDefinition_cap",
					description = "mosaic_productDefinition_des",isRequired = false)   String productDefinition,
			@InputDef(name = "rasterType", caption = "mosaic_rasterType_cap",
					description = "mosaic_rasterType_des",isRequired = false)   String rasterType,
			@InputDef(name = "rasterParameter", caption = "mosaic_rasterParameter_cap",
					description = "mosaic_rasterParameter_des",isRequired = false)   String[] rasterParameters,
			AnnotatedStaticMethodProcessContext context) {

		// Start time for the elapsed-time figure in the closing log line.
		long time = System.currentTimeMillis();
		// Both strings reach addImageFilesMultiProcess, which calls equals("") on them, so null
		// becomes "".
		if(productDefinition == null){
			productDefinition = "";
		}
		if(rasterType == null){
			rasterType = "";
		}
		// A null list is only a warning: the mosaic is still created, configured and returned
		// empty with an empty report.
		if (imageFiles == null) {
			CustomLog2GPAUtils.WARN(context, MosaicHelper.currentTimestamp() + " WARNING: " + InternalResource.loadString("Log_NoNewDataIsAdded", "processes_imagemanagement_resources"));
		}

		// A null result from MosaicHelper is logged and returns null, so no band settings are
		// applied.
		DatasetMosaic mosaic = MosaicHelper.createDatasetMosaic(datasourceFilePath, mosaicDatasetName, prjCoordSys, productDefinition);
		if (mosaic == null) {
			CustomLog2GPAUtils.WARN(context, InternalResource.loadString("Log_CreateOrOpenMosaicFailed", "processes_imagemanagement_resources"));
			return null;
		}
		// Band count and pixel format are set on the dataset and also passed to the children, so
		// the parent and every child use the same values.
		mosaic.setBandCount(bandCount);
		mosaic.setPixelFormat(pixelFormat);

		Map<String, Object> resultMap =  new HashMap<>();
		String report = "";
		// Children start only for a non-null list; otherwise the report stays "".
		if(imageFiles != null) {
			report = addImageFilesMultiProcess(processCount, mosaic, imageFiles,bandCount,pixelFormat,productDefinition,
					rasterType, parseKeyValuePairs(rasterParameters),context);
		}
		resultMap.put("report", report);
		// The dataset is returned under resultDatasetName whatever the report says; per-file
		// failures are only in the report.
		resultMap.put(resultDatasetName, mosaic);

		CustomLog2GPAUtils.INFO(context, InternalResource.loadString("Log_AddEnd", "processes_imagemanagement_resources")
				+ MosaicHelper.currentTimestamp() + " " + TimeUtils.getTimeString(System.currentTimeMillis() - time));

		return resultMap;
	}

	// Splits the image list into chunk files, builds one UDBX per worker process and appends the results to the mosaic
	private static void addImagesToMosaic(int processCount, DatasetMosaic mosaic, List<String> imageFiles, AnnotatedStaticMethodProcessContext context) {
		try {
			// The child entry point is MosaicAddImageDataMain, loaded from com.torrerio.data.jar
			// under Environment.getUGOBasePath(); processCount sets how many children the manager
			// runs.
			MultiProcessManager manager = new MultiProcessManager(new MosaicAddImageDataMain(), processCount,
					Environment.getUGOBasePath() + "com.torrerio.data.jar");
			// Cancelling through this sender calls manager.setCancel(true), so a cancel in the
			// host reaches the running children.
			DefaultEventSender sender = new DefaultEventSender(context, () -> manager.setCancel(true));
			sender.fire(0, InternalResource.loadString("sender_start_addImageToDatasetMosaicMultiProcess",
					"processes_imagemanagement_resources"));
			// Chunk size is the image count divided by processCount, rounded up. For example 10
			// images and 3 processes give ceil(10/3.0) = 4, so chunks of 4, 4 and 2 and three
			// child tasks; with fewer images than processes some children get no chunk.
			List<List<String>> childrenList = ListUtil.partition(imageFiles, (int) Math.ceil(imageFiles.size() * 1.0 / processCount));
			// All chunk lists and child UDBX outputs go into one temporary folder so they can be
			// removed together.
			Path tempFiles = Files.createTempDirectory("mosaic_add_temp_");
			// The first chunk is the largest, so its size is the step used to count finished
			// images in the progress messages.
			int progressLimit = childrenList.get(0).size();
			// The chunk file paths are handed out from a stack, so the last chunk written is the
			// first one given to a child.
			Stack<String> fileListStack = new Stack<>();
			// Each chunk is written as a text file with one image path per line, and its index is
			// part of the file name.
			for(int i=0; i<childrenList.size(); i++) {
				Path fileTxt = Files.createTempFile(tempFiles, "mosaic_addFile_chunk_", "_"+ i +".txt");
				Files.write(fileTxt, childrenList.get(i));
				fileListStack.push(fileTxt.toString());
			}
			// Progress per finished child is 100 divided by the number of chunks with integer
			// division; with 3 chunks each child adds 33, so the last child reports 99 and the
			// closing fire sends 100.
			int onceProcessImageCount = 100 / fileListStack.size();
			// Output paths are recorded as children are built so they can be merged after Run
			// returns.
			List<String> resultUDBXList = new ArrayList<>();
			// The manager asks this listener each time it builds a child; while chunks remain it
			// hands out one and marks the event active, and once the stack is empty it sets
			// nothing on the event.
			manager.addProcessBuildingListener(new ProcessBuildingListener() {
				@Override
				public void ProcessBuilding(ProcessBuildEvent event) {
					if (!fileListStack.empty()) {
						ArrayList<String> args = new ArrayList<>();
						String resultUDBX = fileListStack.pop();
						// Each child writes its UDBX next to its chunk file, with the same name
						// and the .txt suffix replaced by .udbx.
						String udbxPath = resultUDBX.replace(".txt",".udbx");
						resultUDBXList.add(udbxPath);
						// Child arguments, in order: output UDBX path, EPSG code of the target
						// mosaic's projection, chunk list path.
						args.add(udbxPath);
						args.add(String.valueOf(mosaic.getPrjCoordSys().getEPSGCode()));
						args.add(resultUDBX);
						event.setActive(true);
						event.setArgs(args);
					}
				}
			});
			// The counters are fields of the anonymous listener, so they keep their values from
			// one finished child to the next.
			manager.addProcessFinishedListener(new ProcessFinishedListener() {

				int startProgress = onceProcessImageCount;

				int fileCount = progressLimit;

				@Override
				public void ProcessFinished(EventObject arg0) {
					// Each finished child advances the progress by one step and reports images
					// done as a multiple of the first chunk size, capped at the total. With 10
					// images in chunks of 4: 33% "4/10", 66% "8/10", then 99% "10/10" instead of
					// 12.
					sender.fire(startProgress, String.format(InternalResource.loadString("sender_MultiProcessTip",
							"processes_imagemanagement_resources"),
							fileCount > imageFiles.size() ? imageFiles.size() : fileCount, imageFiles.size()));
					startProgress += onceProcessImageCount;
					fileCount += progressLimit;
				}
			});
			// Run returns once the children have finished or been cancelled; merging only starts
			// after that.
			manager.Run();

			// After a cancel the temporary folder is emptied and removed without merging, so the
			// mosaic gains none of the children's images.
			if(sender.isCancel()){
				Files.walk(tempFiles).map(Path::toFile).forEach(File::delete);
				Files.deleteIfExists(tempFiles);
				return;
			}

			// The UDBX outputs are merged in the order the children were built.
			for (String udbxName : resultUDBXList) {
				Datasource resultDatasource = new Datasource(EngineType.UDBX);
				DatasourceConnectionInfo connectionInfo = new DatasourceConnectionInfo();
				connectionInfo.setServer(udbxName);
				// A UDBX that cannot be opened is logged with the toolkit's last error when there
				// is one, otherwise with a generic message, and the loop goes on.
				if (!resultDatasource.open(connectionInfo)) {
					ErrorInfo errorInfo =  Toolkit.getLastError2();
					if(errorInfo != null) {
						CustomLog2GPAUtils.ERROR(context,  errorInfo.getMarker() + " : " +errorInfo.getMessage());
					}else{
						CustomLog2GPAUtils.ERROR(context, InternalResource.loadString("Log_datasourceOpenError",
								"processes_imagemanagement_resources"));
					}
				}
				// Children write their result into a dataset named "mosaic"; it is appended with
				// an empty filter and without overviews, like appendToMosaicDataset with no
				// filterSql and appendOverview false.
				if(resultDatasource.getDatasets().contains("mosaic")){
					mosaic.append((DatasetMosaic) resultDatasource.getDatasets().get("mosaic"),"",false);
				}
				// Each child datasource is closed before the next one is opened, so only one child
				// output is open at a time.
				resultDatasource.close();
			}
			// The temporary folder is cleared only after every output has been merged, since the
			// merge reads from those files.
			Files.walk(tempFiles).map(Path::toFile).forEach(File::delete);
			Files.deleteIfExists(tempFiles);

			// The closing 100% event is sent only on this path, not after a cancel or an
			// IOException.
			sender.fire(100, InternalResource.loadString("sender_addImageToDatasetMosaicMultiProcess_finish",
					"processes_imagemanagement_resources"));
		} catch (IOException e) {
			// An IOException from creating or writing the temporary files is logged with its stack
			// trace, and the method returns without merging.
			CustomLog2GPAUtils.ERROR(context, InternalResource.loadString("Log_AddImagefilesFailed",
							"processes_imagemanagement_resources"), e);
		}
	}


    /**** 多进程实现数据追加方法 **/
    private static String addImageFilesMultiProcess(int processCount, DatasetMosaic resultMosaic, List<String> filePaths, int crsCode,
                                                    PixelFormat pixelFormat, String backgroundColor, String transparentColor,
                                                    Map statisticsReader, AnnotatedStaticMethodProcessContext context) {

        // The JSON report string; it stays "" unless the report step finishes, so a cancel or an
        // IOException gives an empty report.
        String resultJSONObjAsStringDomain = "";
        File tempFolder = null;

        try {
            // The child entry point here is MosaicAddImageDataGetReportMain, which is given a
            // folder for the JSON reports that are merged below.
            MultiProcessManager manager = new MultiProcessManager(new MosaicAddImageDataGetReportMain(), processCount,
                    Environment.getUGOBasePath() + "com.torrerio.data.jar");

            // Cancelling through this sender calls manager.setCancel(true), so a cancel in the
            // host reaches the running children.
            DefaultEventSender sender = new DefaultEventSender(context, () -> manager.setCancel(true));
            sender.fire(0, InternalResource.loadString(
                    "sender_start_addImageToDatasetMosaicMultiProcess",
                    "processes_imagemanagement_resources"));

            // Chunk size is the file count divided by processCount, rounded up. For example 10
            // files and 4 processes give ceil(2.5) = 3, so chunks of 3, 3, 3 and 1.
            List<List<String>> sublistUnits = ListUtil.partition(filePaths, (int) Math.ceil((filePaths.size() * 1.0) / processCount));

            // One folder holds the chunk lists, the child UDBX outputs and the child JSON reports.
            // It is deleted in the finally block, also on cancel or an IOException.
            Path tempMultiProcessFolder = Files.createTempDirectory("mosaic_add_temp_");
            // Kept in a variable declared outside the try so the finally block can delete the
            // folder on every path.
            tempFolder = tempMultiProcessFolder.toFile();

            // 分批写入子进程任务的源文件
            Stack<String> TaskPathSubProcess = new Stack<String>();
            // Each chunk becomes a text file with one path per line; its index is part of the name
            // so the files stay distinct.
            for (int i = 0; i < sublistUnits.size(); i++) {
                Path tempSrcPaths = Files.createTempFile(tempMultiProcessFolder, "mosaic_addFile_chunk_", "_" + i + ".txt");
                Files.write(tempSrcPaths, sublistUnits.get(i));
                TaskPathSubProcess.push(tempSrcPaths.toString());
            }

            List<String> udbxMosaicResultNames=new ArrayList<>();
            // 为每个子进程分配一个任务分批文件
            manager.addProcessBuildingListener(new ProcessBuildingListener() {
                @Override
                public void ProcessBuilding(ProcessBuildEvent processBuildEvent) {
                    // One chunk per child: while the stack holds chunk files the event is filled
                    // in and marked active, after that it is left unchanged.
                    if (!TaskPathSubProcess.empty()) {
                        // 生成参数
                        ArrayList<String> args = new ArrayList<>();
                        String subProcessTaskFile = TaskPathSubProcess.pop();
                        // 根据子进程生成的任务分批文件，生成子任务输出产物路径
                        String subProcessOutPutMosaicUDBX = subProcessTaskFile.replace(".txt", ".udbx");
                        udbxMosaicResultNames.add(subProcessOutPutMosaicUDBX);
                        // 参数集
                        args.add(subProcessOutPutMosaicUDBX);
                        // The remaining arguments are, in order: the target projection's EPSG
                        // code, the chunk list, the report folder, the band count (passed in as
                        // crsCode by every caller), the pixel format name, the product definition
                        // and raster type (passed in as backgroundColor and transparentColor, with
                        // "" sent as the text "null"), and the raster parameter map as JSON.
                        args.add(String.valueOf(resultMosaic.getPrjCoordSys().getEPSGCode()));
                        args.add(subProcessTaskFile);
                        args.add(tempMultiProcessFolder.toString());
                        args.add(String.valueOf(crsCode));
                        args.add(pixelFormat.name());
                        args.add(backgroundColor.equals("") ? "null" : backgroundColor);
                        args.add(transparentColor.equals("") ? "null" : transparentColor);
                        // The parameter map is sent as JSON text, e.g. {a=1} becomes {"a":"1"};
                        // with no map the child receives the text "null".
                        args.add(statisticsReader == null ? "null" : JSONObject.toJSON(statisticsReader).toString());

                        processBuildEvent.setActive(true);
                        processBuildEvent.setArgs(args);
                    }
                }
            });

            // Latest progress value per child key, filled from child messages in getMessage and
            // read when progress is sent.
            HashMap<String, Double> progress = new HashMap<>();
            // The callback passed to send adds up the latest values of all keys and divides by
            // processCount, so the figure is the mean over the planned children.
            manager.send(() -> {

                double sumProcess = 0;

                for (String key : progress.keySet()) {
                    sumProcess += progress.get(key);
                }

                // Example: processCount 2 with values 50 and 100 gives 75; of 10 files,
                // Math.round(10 * 75 / 100) = 8 are reported as done.
                double realProcess = sumProcess / (double) processCount;
                System.out.println(realProcess);
                // 接收子进程传来的执行进度值,避免超过99
                sender.fire((int) realProcess == 100 ? 99 : (int) realProcess,
                        String.format(InternalResource.loadString("sender_MultiProcessTip", "processes_imagemanagement_resources"),
                                Math.round(filePaths.size() * realProcess/100), filePaths.size()));
            });

            // Child messages of the form key::value update the progress map; for "a::40" the key
            // "a" gets 40.0. Other messages are written to standard output.
            manager.getMessage(mess -> {
                if (mess.contains("::")) {
                    String split[] = mess.split("::");
                    try {
                        // A value that is not a number throws NumberFormatException, which the
                        // empty catch swallows, so the previous value for that key stays.
                        double process = Double.parseDouble(split[1]);
                        progress.put(split[0], process);
                    } catch (Exception ex) {}
                } else {
                    System.out.println(mess);
                }
            });

            // 多进程 执行 镶嵌数据添加
            manager.Run();


            // 将多子进程产生的结果镶嵌数据集合并
            for(String udbMosaicPath : udbxMosaicResultNames){
                // Every child output is merged, even after a cancel, because the cancel check
                // comes only after this loop.
                Datasource datasource = new Datasource(EngineType.UDBX);
                DatasourceConnectionInfo connectionInfo = new DatasourceConnectionInfo();
                connectionInfo.setServer(udbMosaicPath);
                // A file that cannot be opened is logged, with the toolkit's last error when
                // available, and the loop goes on to check its datasets.
                if (!datasource.open(connectionInfo)) {
                    ErrorInfo errorInfo = null;
                    if ((errorInfo = Toolkit.getLastError2()) != null) {
                        CustomLog2GPAUtils.ERROR(
                                context,
                                errorInfo.getMarker() + " : " +
                                        errorInfo.getMessage());
                    } else {
                        CustomLog2GPAUtils.ERROR(
                                context,
                                InternalResource.loadString("Log_datasourceOpenError",
                                        "processes_imagemanagement_resources"));
                    }
                }
                // The child's result dataset is named "mosaic" and is appended with an empty
                // filter and without overviews.
                if (datasource.getDatasets().contains("mosaic")) {
                    DatasetMosaic mosaicDataset = (DatasetMosaic) datasource.getDatasets().get("mosaic");
                    resultMosaic.append(mosaicDataset, "", false);
                }
                // Each child datasource is closed before the next is opened.
                datasource.close();
            }


            // 读取子进程生成的 镶嵌数据构建json报告信息，处理取消或者未处理的文件
            File file_temp = new File(tempMultiProcessFolder.toString());
            JSONObject jsonObj = null;

            // A cancel returns "" here; the folder is still removed by the finally block, and the
            // images already merged stay in the mosaic.
            if (sender.isCancel()) {
                return resultJSONObjAsStringDomain;
            }


            // The temporary folder holds chunk lists, UDBX outputs and reports; only files whose
            // path ends with "json" are read as reports.
            for (File report : file_temp.listFiles()) {
                if (report.toString().endsWith("json")) {
                    JSONObject temp = JSONObject.parseObject(
                            FileUtil.readString(report, Charset.forName("UTF-8")));
                    // The first report becomes the base object and later ones are added into it.
                    if (jsonObj == null) {
                        jsonObj = temp;
                    } else {
                        // Counts are summed and the file lists concatenated: {total 5, success 4,
                        // failure 1} plus {total 5, success 3, failure 2} gives total 10, success
                        // 7, failure 3.
                        int total = jsonObj.getInteger("total") + temp.getInteger("total");
                        int success = jsonObj.getInteger("success") + temp.getInteger("success");
                        int failure = jsonObj.getInteger("failure") + temp.getInteger("failure");

                        jsonObj.put("total", total);
                        jsonObj.put("success", success);
                        jsonObj.put("failure", failure);

                        jsonObj.getJSONArray("successFiles").addAll(temp.getJSONArray("successFiles"));
                        jsonObj.getJSONArray("failureFiles").addAll(temp.getJSONArray("failureFiles"));
                    }
                }
                // Cancel is checked after each report file, so a cancel during merging returns ""
                // without a partial report.
                if (sender.isCancel()) {
                    return resultJSONObjAsStringDomain;
                }
            }
            int successCount = 0;
            int failureCount = 0;
            // With no report at all, both counts stay 0 and an empty object stands in for the
            // report.
            if (jsonObj != null) {
                successCount = jsonObj.getInteger("success");
                failureCount = jsonObj.getInteger("failure");
            } else {
                jsonObj = new JSONObject();
            }

            // The expected total is the number of input paths, not the sum of the child totals.
            int totalCount = filePaths.size();

            //如果有未处理的图像，则加到failure中
            if (totalCount != successCount + failureCount) {
                // Files that appear in no report count as failures. Example: 10 inputs with
                // success 6 and failure 2 give failure 4 and total 10, and the two unlisted paths
                // are added below.
                failureCount = totalCount - successCount;
                jsonObj.put("total", totalCount);
                jsonObj.put("failure", failureCount);
                // Every path named in the successFiles or failureFiles arrays is collected here; a
                // missing array adds nothing.
                List<String> havedoFiles = new ArrayList<>();
                //获取已处理的文件路径
                JSONArray successFiles = jsonObj.getJSONArray("successFiles");
                if (successFiles != null) {
                    for (int i = 0; i < successFiles.size(); i++) {
                        havedoFiles.add(successFiles.getJSONObject(i).getString("file"));
                    }
                }
                JSONArray failureFiles = jsonObj.getJSONArray("failureFiles");
                if (failureFiles != null) {
                    for (int i = 0; i < failureFiles.size(); i++) {
                        havedoFiles.add(failureFiles.getJSONObject(i).getString("file"));
                    }
                }
                //取出在filePaths中存在但是havedoFiles中不存在的文件路径，即为未处理文件
                List<String> nohandlerFiles = filePaths.stream().filter(path -> !havedoFiles.contains(path)).collect(Collectors.toList());

                // Each path with no report entry gets a failure entry with the Log_UnknownError
                // reason; when the report has no failureFiles array the counts are still changed
                // but no entries are added.
                for (int i = 0; i < nohandlerFiles.size(); i++) {
                    JSONObject failureFile = new JSONObject();
                    failureFile.put("reason", InternalResource.loadString("Log_UnknownError", "processes_imagemanagement_resources"));
                    failureFile.put("file", nohandlerFiles.get(i));
                    JSONArray failureFiles2 = jsonObj.getJSONArray("failureFiles");
                    if (failureFiles2 != null) {
                        failureFiles2.add(failureFile);
                    }
                }
            }

            // jsonObj is non-null at this point, since an empty object was created above when no
            // report was found.
            resultJSONObjAsStringDomain = jsonObj == null ? "" : jsonObj.toJSONString();

            // The closing message is formatted with the success count, and a failure sentence with
            // the failure count is appended only when it is above 0.
            sender.fire(100, String.format(InternalResource.loadString(
                    "sender_addImageToDatasetMosaicMultiProcess_finish",
                    "processes_imagemanagement_resources"), successCount)
                    + (failureCount > 0 ?
                    String.format(InternalResource.loadString("sender_addImageToDatasetMosaicMultiProcess_finish_failure", "processes_imagemanagement_resources"), failureCount)
                    : ""));
        } catch (IOException e) {
            // An IOException from creating or writing the temporary files is logged with its stack
            // trace; the result stays "".
            CustomLog2GPAUtils.ERROR(context, InternalResource.loadString("Log_AddImagefilesFailed", "processes_imagemanagement_resources"), e);
        } finally {
            // 清空文件夹中的镶嵌数据子集
            if (tempFolder != null) {
                // The temporary folder with chunk lists, child outputs and reports is removed on
                // every exit, including the cancel returns.
                FileUtils.delete(tempFolder);
            }
        }
        return resultJSONObjAsStringDomain;
    }

    /**
     * 获取结果镶嵌数据集
     *
     * @param listFilePath         : 存储镶嵌数据源的列表文件地址
     * @param resultMosaicFilePath : 镶嵌数据集路径
     * @param resultMosaicName     : 镶嵌数据集名称
     * @param prjCoordSys          : 镶嵌数据集投影坐标系
     * @param normal1_resampleType : 创建镶嵌数据集时传入的附加参数
     * @param normal2_nodata       : 创建镶嵌数据集时传入的附加参数
     * @param context              : 处理过程上下文
     * @return 镶嵌数据集
     */
    private static DatasetMosaic getResultMosaic(String listFilePath,
                                                 String resultMosaicFilePath,
                                                 String resultMosaicName,
                                                 PrjCoordSys prjCoordSys,
                                                 String normal1_resampleType,
                                                 String normal2_nodata,
                                                 AnnotatedStaticMethodProcessContext context) {
        // The two extra strings are passed through unchanged to MosaicHelper.createDatasetMosaic:
        // empty strings from createMosaicByListFile, and satellite type and configuration file
        // path from createSatelliteMosaicByListFile.
        Map resultMap = addFilesToMosaic(listFilePath, resultMosaicFilePath, resultMosaicName, prjCoordSys, normal1_resampleType,
                normal2_nodata, context);
        if (resultMap == null) {
            return null;
        }
        DatasetMosaic resultDatasetMosaic = null;
        // Only a non-null dataset under resultDatasetName is returned; a null map, a missing key
        // or a null value all give null.
        if (resultMap.containsKey(resultDatasetName)) {
            if (resultMap.get(resultDatasetName) == null) {
                return null;
            }
            resultDatasetMosaic = (DatasetMosaic) resultMap.get(resultDatasetName);
        }
        return resultDatasetMosaic;
    }

    private static Map<String, Object> addFilesToMosaic(String srcFileListPath,
                                                        String resultMosaicFilePath,
                                                        String resultMosaicName,
                                                        PrjCoordSys prjCoordSys,
                                                        String normal1,
                                                        String normal2,
                                                        AnnotatedStaticMethodProcessContext context) {

        // The list path is checked before any dataset is created, so a missing list creates
        // nothing.
        if (srcFileListPath == null || srcFileListPath.isEmpty()) {
            CustomLog2GPAUtils.WARN(context,
                    InternalResource.loadString(
                            "Log_ListFileIsEmpty",
                            "processes_imagemanagement_resources"));
            return null;
        }
        // The list file must exist; a missing file is logged with an ERROR prefix and a timestamp
        // and returns null.
        File file = new File(srcFileListPath);
        if (!file.exists()) {
            CustomLog2GPAUtils.WARN(context,
                    MosaicHelper.currentTimestamp() + " ERROR: " + InternalResource.loadString
                            (
                                    "Log_ListFileIsNotExist",
                                    "processes_imagemanagement_resources")
            );
            return null;
        }


        /**
         * 生成 结果镶嵌数据集
         */
        DatasetMosaic resultDatasetMosaic = MosaicHelper.createDatasetMosaic(
                resultMosaicFilePath, resultMosaicName,
                prjCoordSys, normal1, normal2);
        // A null mosaic from MosaicHelper is logged and returns null before any file is added.
        if (resultDatasetMosaic == null) {
            CustomLog2GPAUtils.WARN(context,
                    InternalResource.loadString(
                            "Log_CreateOrOpenMosaicFailed",
                            "processes_imagemanagement_resources"));
            return null;
        }

        Map<String, Object> resultMap = new HashMap<>();
        MosaicEventSender addImageFilesEventSender = new MosaicEventSender(context);
        StringBuilder resultJsonStringAsBuilder = new StringBuilder();
        // 执行添加图像的动作
        boolean isAddedToDatasetMosaicAgain = MosaicToolkit.addMosaicFilesWithFile(
                resultDatasetMosaic, srcFileListPath, "",
                resultJsonStringAsBuilder, addImageFilesEventSender);
        // 处理添加结果
        resultMap.put(resultDatasetName, null);
        // The dataset is put under both resultDatasetName and buildResult, so either output name
        // finds it; both hold null after a failed add.
        resultMap.put("buildResult", null);
        if (isAddedToDatasetMosaicAgain) {
            resultMap.put(resultDatasetName, resultDatasetMosaic);
            resultMap.put("buildResult", resultDatasetMosaic);
        }
        // The datasource holding the mosaic is closed here whether or not the add succeeded,
        // before the map is returned.
        resultDatasetMosaic.getDatasource().close();

        // resultJson holds the toolkit's report in both cases.
        resultMap.put("resultJson", resultJsonStringAsBuilder.toString());
        return resultMap;
    }

    /**
     * 读取像数据列表文件，返回其中包含的路径信息
     *
     * @param srcFileListPath : 列表文件路径
     * @param context         ：处理过程上下文
     * @return 文件列表字符串
     */
    private static List<String> readFileList(String srcFileListPath, AnnotatedStaticMethodProcessContext context) {
        // Null here, instead of an empty list, tells callers that the path was missing; they then
        // return null without a log entry of their own.
        if (srcFileListPath == null || srcFileListPath.isEmpty()) {
            CustomLog2GPAUtils.WARN(context,
                    MosaicHelper.currentTimestamp() + " ERROR: " + InternalResource.loadString(
                            "Log_ListFileIsEmpty",
                            "processes_imagemanagement_resources"));
            return null;
        }
        // A path that names no file is logged with an ERROR prefix and a timestamp and returns
        // null.
        File file = new File(srcFileListPath);
        if (!file.exists()) {
            CustomLog2GPAUtils.WARN(context,
                    MosaicHelper.currentTimestamp() + " ERROR: " + InternalResource.loadString(
                            "Log_ListFileIsNotExist",
                            "processes_imagemanagement_resources"));
            return null;
        }
        // 依据文件得到其字符串编码
        String encode = MosaicToolkit.getFileEncode(file);
        // The list starts empty, so a read that fails with an IOException is logged and returns an
        // empty list, not null.
        List<String> fileAbsolutePaths = new ArrayList<>();
        try {
            // 依据列表文件路径以及所得编码逐行读取，每行一个文件路径
            fileAbsolutePaths = Files.readAllLines(Paths.get(srcFileListPath), Charset.forName(encode));
        } catch (IOException e) {
            CustomLog2GPAUtils.ERROR(context, InternalResource.loadString("Log_ReadFilesFromListFilePathFailed", "processes_imagemanagement_resources"), e);
        }
        return fileAbsolutePaths;
    }

    /**
     * 将字符串的key value 以map的形式返回
     *
     * @param keyValuesPairs : 形如 key=value 的字符串数组
     * @return 存储 key value 的map
     */
    private static Map<String, String> parseKeyValuePairs(String[] keyValuesPairs) {
        // A new map is returned on every call, so callers get an empty map, never null, when there
        // are no pairs.
        Map<String, String> keyValues = new HashMap<>();
        if (keyValuesPairs == null || keyValuesPairs.length <= 0) {
            return keyValues;
        }
        for (String keyValue : keyValuesPairs) {
            // Null and empty entries are skipped without error.
            if (StringUtils.isNullOrEmpty(keyValue)) {
                continue;
            }
            // Every remaining entry must contain "=": the text before the first "=" is the key and
            // the text up to the second "=" is the value, so "a=b=c" gives a to b. A repeated key
            // keeps the value of its last entry.
            String[] keyAndValue = keyValue.split("=");
            keyValues.put(keyAndValue[0], keyAndValue[1]);
        }
        return keyValues;
    }


    /**
     * 生成镶嵌数据集金字塔
     */
    @NamespaceDef(namespace = "com.torrerio.mosaic.optimize",
            title = "Title_OptimizedMosaicDataset",
            description = "Description_OptimizedMosaicDataset")
    @ProcessDef(name = "MosaicBuildPyramid",
            caption = "Caption_BuildPyramid",
            description = "Caption_BuildPyramid")
    @OutputDef(name = resultDatasetName, caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
    public static DatasetMosaic buildMosaicPyramid(
            @InputDef(name = "sourceDataset",
                    caption = "Caption_DatasetMosaic",
                    description = "Caption_DatasetMosaic")
                    DatasetMosaic sourceDataset,
            @InputDef(name = "resampleType",
                    caption = "Caption_PyramidResampleType",
                    description = "Caption_PyramidResampleType")
                    PyramidResampleType resampleType,
            @InputDef(name = "compressType",
                    caption = "Caption_TiffCompressType",
                    description = "Caption_TiffCompressType")
                    TiffCompressType compressType,
            AnnotatedStaticMethodProcessContext context) {
        // Stays false for a null dataset or one without files, so both cases return null.
        boolean buildResult = false;
        if (sourceDataset != null) {
            // MosaicToolkit.getFilesCount must be above 0; an empty mosaic returns null without
            // building.
            if (MosaicToolkit.getFilesCount(sourceDataset) > 0) {
                MosaicEventSender eventSender = new MosaicEventSender(context);
                // The third argument is true here, whereas rebuildMosaicPyramid passes false after
                // removing the old pyramids.
                buildResult = sourceDataset.buildPyramid(resampleType, compressType, true, eventSender);
            }
        }
        if (buildResult) {
            return sourceDataset;
        }
        return null;
    }

    /**
     * 多进程生成镶嵌数据集金字塔
     */
    @NamespaceDef(namespace = "com.torrerio.mosaic.optimize",
            title = "Title_OptimizedMosaicDataset",
            description = "Description_OptimizedMosaicDataset")
    @ProcessDef(name = "mosaicBuildPyramidMultiProcess",
            caption = "mosaic_mosaicBuildPyramidMultiProcess_cap",
            description = "mosaic_mosaicBuildPyramidMultiProcess_des")
    @OutputDef(name = resultDatasetName, caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
    public static DatasetMosaic buildPyramidMultiProcess(
            @InputDef(name = "sourceDataset",
                    caption = "Caption_DatasetMosaic",
                    description = "Caption_DatasetMosaic")
                    DatasetMosaic sourceDataset,
            @InputDef(name = "resampleType",
                    caption = "mosaic_mosaicBuildPyramidMultiProcess_p_pyramidResampleType_cap",
                    description = "mosaic_mosaicBuildPyramidMultiProcess_p_pyramidResampleType_des",
                    defaultValue = "BILINEAR")
                    PyramidResampleType resampleType,
            @InputDef(name = "compressType",
                    caption = "mosaic_mosaicBuildPyramidMultiProcess_p_compressType_cap",
                    description = "mosaic_mosaicBuildPyramidMultiProcess_p_compressType_des",
                    defaultValue = "LZW")
                    TiffCompressType compressType,
            @InputDef(name = "processCount",
                    caption = "mosaic_mosaicBuildPyramidMultiProcess_p_processCount_cap",
                    description = "mosaic_mosaicBuildPyramidMultiProcess_p_processCount_des",
                    defaultValue = "4")
                    int processCount,
            AnnotatedStaticMethodProcessContext context) {

        // A null dataset skips all child work; RefreshPyramid below is still called with it.
        if (sourceDataset != null) {
            // The child entry point is MosaicBuildPyramidMain from com.torrerio.data.jar under
            // Environment.getUGOBasePath(); each child handles one image file.
            MultiProcessManager manager = new MultiProcessManager(new MosaicBuildPyramidMain(), processCount,
                    Environment.getUGOBasePath() + "com.torrerio.data.jar");

            // Cancelling through this sender calls manager.setCancel(true), which stops the
            // children.
            DefaultEventSender sender = new DefaultEventSender(context, () -> manager.setCancel(true));
            sender.fire(1, InternalResource.loadString("sender_start_mosaicBuildPyramidMultiProcess", "processes_imagemanagement_resources"));

            // Three parallel stacks: entry n of each belongs to the same footprint record, and
            // they are always popped together so path, raster type and raster parameters stay
            // matched.
            Stack<String> sourceImagePaths = new Stack<String>();
            Stack<String> rasterTypeInfos = new Stack<String>();
            Stack<String> rasterParamsInfos = new Stack<String>();

            QueryParameter queryParameter = new QueryParameter();
            // Only footprint records with SmCategory = 1 give image paths; other records are
            // skipped.
            queryParameter.setAttributeFilter("SmCategory = 1");
            // A static cursor gives a read-only snapshot, so the loop reads the records without
            // locking them for editing.
            queryParameter.setCursorType(CursorType.STATIC);

            Recordset recordset = sourceDataset.getFootprintDataset().query(queryParameter);

            while (!recordset.isEOF()) {
                String sourceImagePath = recordset.getString("smpath");
                String rasterType = recordset.getString("rasterType");
                String rasterParams = recordset.getString("rasterParams");

                sourceImagePaths.push(sourceImagePath);

                // Empty raster type and parameters are sent as the text "None", so every child
                // receives the same number of arguments.
                if (StrUtil.isEmpty(rasterType)) {
                    rasterTypeInfos.push("None");
                } else {
                    rasterTypeInfos.push(rasterType);
                }

                if (StrUtil.isEmpty(rasterParams)) {
                    rasterParamsInfos.push("None");
                } else {
                    rasterParamsInfos.push(rasterParams);
                }

                recordset.moveNext();
            }

            // The recordset is disposed as soon as the paths are collected, before the children
            // start.
            recordset.dispose();

            // The mosaic's no-data values are formatted as a bracketed list, e.g. {0.0, 255.0}
            // becomes "[0.0,255.0]" and an empty array "[]".
            double[] noDataValues = sourceDataset.getNoDataValues();

            StringBuilder noDataBuilder = new StringBuilder();
            noDataBuilder.append("[");

            for (int i = 0; i < noDataValues.length; i++) {
                noDataBuilder.append(noDataValues[i]);

                if (i < noDataValues.length - 1) {
                    noDataBuilder.append(",");
                }
            }
            noDataBuilder.append("]");

            String noDataInfo = noDataBuilder.toString();

            // NoData透明
            boolean isNodataTransparent = sourceDataset.isNoDataValuesEnabled();
            // 替换原始信息
            boolean isNodataReplace = sourceDataset.isReplaceFileNoDataValues();

            // Records whose image path is null still count, since the path is pushed as read.
            int fileCount = sourceImagePaths.size();

            // With no image files no child is started, and the method only fires 100 and
            // refreshes.
            if (fileCount > 0) {
                manager.addProcessBuildingListener(new ProcessBuildingListener() {
                    @Override
                    public void ProcessBuilding(ProcessBuildEvent processBuildEvent) {
                        // Each call hands out one image file; an empty stack leaves the event
                        // unchanged.
                        if (!sourceImagePaths.empty()) {
                            ArrayList<String> args = new ArrayList<String>();

                            // Child arguments, in order: image path, no-data list, no-data
                            // transparency flag, replace flag, resample type value, compression
                            // value, raster type, raster parameters.
                            args.add(sourceImagePaths.pop());
                            args.add(noDataInfo);
                            args.add(String.valueOf(isNodataTransparent));
                            args.add(String.valueOf(isNodataReplace));
                            args.add(String.valueOf(resampleType.value()));
                            args.add(String.valueOf(compressType.value()));
                            args.add(rasterTypeInfos.pop());
                            args.add(rasterParamsInfos.pop());

                            processBuildEvent.setActive(true);
                            processBuildEvent.setArgs(args);
                        }
                    }
                });

                manager.addProcessFinishedListener(new ProcessFinishedListener() {
                    @Override
                    public void ProcessFinished(EventObject eventObject) {
                        // Counts files already handed to children, not files finished, and maps
                        // them onto 1 to 99. Example: 10 files with 6 still stacked give 4
                        // dispatched, 1 + 4 * 98 / 10 = 40 with integer division.
                        int sourceImageCount = sourceImagePaths.size();
                        int finishCount = fileCount - sourceImageCount;
                        int percentage = 1 + (finishCount * 98 / fileCount);
                        sender.fire(percentage, String.format(InternalResource.loadString("sender_MultiProcessTip", "processes_imagemanagement_resources"), finishCount > fileCount ? fileCount : finishCount, fileCount));
                    }
                });

                // Runs until the stack is drained and all children have finished or been
                // cancelled.
                manager.Run();
            }

            // 100% is fired once the children are done, also after a cancel.
            sender.fire(100, InternalResource.loadString("sender_mosaicBuildPyramidMultiProcess_finish", "processes_imagemanagement_resources"));
        }

        // RefreshPyramid runs after all child runs, on the same dataset that is then returned.
        MosaicToolkit.RefreshPyramid(sourceDataset);

        return sourceDataset;
    }

    /**
     * 重建镶嵌数据集金字塔
     */
    @NamespaceDef(namespace = "com.torrerio.mosaic.optimize",
            title = "Title_OptimizedMosaicDataset",
            description = "Description_OptimizedMosaicDataset")
    @ProcessDef(name = "MosaicRebuildPyramid",
            caption = "Caption_MosaicRebuildPyramid",
            description = "Caption_MosaicRebuildPyramid")
    @OutputDef(name = resultDatasetName, caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
    public static DatasetMosaic rebuildMosaicPyramid(
            @InputDef(name = "sourceDataset",
                    caption = "Caption_DatasetMosaic",
                    description = "Caption_DatasetMosaic")
                    DatasetMosaic sourceDataset,
            @InputDef(name = "resampleType",
                    caption = "Caption_PyramidResampleType",
                    description = "Caption_PyramidResampleType",
                    defaultValue = "BILINEAR")
                    PyramidResampleType resampleType,
            @InputDef(name = "compressType",
                    caption = "Caption_TiffCompressType",
                    description = "Caption_TiffCompressType",
                    defaultValue = "LZW")
                    TiffCompressType compressType,
            AnnotatedStaticMethodProcessContext context) {
        // Stays false for a null dataset or one without files, so both cases return null.
        boolean buildResult = false;
        if (sourceDataset != null) {
            if (MosaicToolkit.getFilesCount(sourceDataset) > 0) {
                MosaicEventSender eventSender = new MosaicEventSender(context);
                // Progress is split into two ranges: removal reports 0 to 20 and the new build 21
                // to 100 on the same sender.
                eventSender.setBaseRange(0, 20);
                // The old pyramids and their side files are removed first; the result of this call
                // is not used to decide whether to build.
                removePyramidInternal(sourceDataset, eventSender, null);

                eventSender.setBaseRange(21, 100);
                // 构建镶嵌数据集金字塔，传false
                buildResult = sourceDataset.buildPyramid(resampleType, compressType, false, eventSender);
            }
        }
        // Only a successful build returns the dataset; every other case returns null.
        if (buildResult) {
            return sourceDataset;
        }
        return null;
    }
    // UTF-8 byte order mark
    private static final String bomCharacter = "\ufeff";

    @NamespaceDef(namespace = "com.torrerio.mosaic.optimize",
                  title = "Title_OptimizedMosaicDataset",
                  description = "Description_OptimizedMosaicDataset")
    @ProcessDef(name = "mosaicRebuildPyramidMultiProcess", caption = "mosaic_mosaicRebuildPyramidMultiProcess_cap", description = "mosaic_mosaicRebuildPyramidMultiProcess_des")
    @OutputDef(name = resultDatasetName, caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
    public static DatasetMosaic rebuildPyramidMultiProcess(
            @InputDef(name = "sourceDataset", caption = "Caption_DatasetMosaic", description = "Caption_DatasetMosaic") DatasetMosaic mosaic,
            @InputDef(name = "resampleType", caption = "mosaic_mosaicRebuildPyramidMultiProcess_p_pyramidResampleType_cap", description = "mosaic_mosaicRebuildPyramidMultiProcess_p_pyramidResampleType_des", defaultValue = "BILINEAR") PyramidResampleType resampleType,
            @InputDef(name = "compressType", caption = "mosaic_mosaicRebuildPyramidMultiProcess_p_compressType_cap", description = "mosaic_mosaicRebuildPyramidMultiProcess_p_compressType_des", defaultValue = "LZW") TiffCompressType compressType,
            @InputDef(name = "processCount", caption = "mosaic_mosaicRebuildPyramidMultiProcess_p_processCount_cap", description = "mosaic_mosaicRebuildPyramidMultiProcess_p_processCount_des", defaultValue = "4") int processCount,
            AnnotatedStaticMethodProcessContext context) {
        // A null dataset skips the children, and RefreshPyramid below is still called with it.
        if (null != mosaic) {
            // Child processes load MosaicRebuildPyramidMain from com.torrerio.data.jar under
            // Environment.getUGOBasePath().
            String factoryLibrary = Environment.getUGOBasePath() + "com.torrerio.data.jar";
            MultiProcessManager multiProcessManager = new MultiProcessManager(new MosaicRebuildPyramidMain(), processCount, factoryLibrary);
            // Cancelling through this sender calls multiProcessManager.setCancel(true).
            DefaultEventSender defaultEventSender = new DefaultEventSender(context, () -> multiProcessManager.setCancel(true));
            defaultEventSender.fire(1, InternalResource.loadString("sender_start_mosaicRebuildPyramidMultiProcess", "processes_imagemanagement_resources"));
            // Parallel stacks per footprint record; they are popped together so path, raster type
            // and raster parameters stay matched for each child.
            Stack<String> paths = new Stack<>();
            Stack<String> rasterTypes = new Stack<>();
            Stack<String> rasterParamss = new Stack<>();

            QueryParameter queryParameter = new QueryParameter();
            //只查询footprint对象 抽取所有的数据库作为多线程构建的参数
            queryParameter.setAttributeFilter("SmCategory = 1");
            // A static cursor gives a snapshot of the matching footprints for reading.
            queryParameter.setCursorType(CursorType.STATIC);
            Recordset recordset = mosaic.getFootprintDataset().query(queryParameter);
            while (!recordset.isEOF()) {
                String smPath = recordset.getString("smpath");
                String rasterType = recordset.getString("rasterType");
                String rasterParams = recordset.getString("rasterParams");
                paths.push(smPath);
                // Empty raster type and parameters are sent as the text "None" so every child gets
                // eight arguments.
                if (StrUtil.isEmpty(rasterType)) {
                    rasterTypes.push("None");
                } else {
                    rasterTypes.push(rasterType);
                }
                if (StrUtil.isEmpty(rasterParams)) {
                    rasterParamss.push("None");
                } else {
                    rasterParamss.push(rasterParams);
                }
                recordset.moveNext();
            }
            // The recordset is released before the children start.
            recordset.dispose();
            // Formatted as a bracketed comma list, e.g. {0.0, 255.0} gives "[0.0,255.0]".
            double[] noDataValue = mosaic.getNoDataValues();
            StringBuilder noDataValueBuilder = new StringBuilder();
            noDataValueBuilder.append("[");
            for (int i = 0; i < noDataValue.length; i++) {
                noDataValueBuilder.append(noDataValue[i]);
                if (i < noDataValue.length - 1) {
                    noDataValueBuilder.append(",");
                }
            }
            noDataValueBuilder.append("]");
            String noDataValuesText = noDataValueBuilder.toString();
            boolean noDataValuesEnabled = mosaic.isNoDataValuesEnabled();
            boolean replaceFileNoDataValues = mosaic.isReplaceFileNoDataValues();
            int size = paths.size();
            // With no footprint paths no child is started, and only the 100% fire and the refresh
            // follow.
            if (size > 0) {
                multiProcessManager.addProcessBuildingListener(new ProcessBuildingListener() {
                    // One image per child, with the same eight arguments in the same order as
                    // buildPyramidMultiProcess.
                    public void ProcessBuilding(ProcessBuildEvent event) {
                        if (!paths.empty()) {
                            ArrayList<String> arg = new ArrayList<>();
                            arg.add(paths.pop());
                            arg.add(noDataValuesText);
                            arg.add(String.valueOf(noDataValuesEnabled));
                            arg.add(String.valueOf(replaceFileNoDataValues));
                            arg.add(String.valueOf(resampleType.value()));
                            arg.add(String.valueOf(compressType.value()));
                            arg.add(rasterTypes.pop());
                            arg.add(rasterParamss.pop());
                            event.setActive(true);
                            event.setArgs(arg);
                        }

                    }
                });
                multiProcessManager.addProcessFinishedListener(new ProcessFinishedListener() {

                    @Override
                    public void ProcessFinished(EventObject arg0) {
                        // remain counts images already handed out; with size 3 and all dispatched
                        // the value is 1 + 3 * 98 / 3 = 99.
                        int remain = size - paths.size();
                        //[1,99]
                        int currentIndex = 1 + remain * 98 / size;
                        defaultEventSender.fire(currentIndex, String.format(InternalResource.loadString("sender_MultiProcessTip", "processes_imagemanagement_resources"), remain > size ? size : remain, size));
                    }
                });

                multiProcessManager.Run();

            }
            // 100% is fired once the children are done, also after a cancel.
            defaultEventSender.fire(100, InternalResource.loadString("sender_mosaicRebuildPyramidMultiProcess_finish", "processes_imagemanagement_resources"));

        }

        // RefreshPyramid runs after the children, on the same dataset that is returned.
        MosaicToolkit.RefreshPyramid(mosaic);
        return mosaic;
    }

    /**
     * 将本地源文件复制到临时文件后生成COG文件
     * @param srcFile 本地源文件
     * @return 成功时返回目标文件路径，否则返回null
     */
    @NamespaceDef(namespace = "com.torrerio.mosaic.optimize",
                  title = "Title_OptimizedMosaicDataset",
                  description = "Description_OptimizedMosaicDataset")
    @ProcessDef(name = "mosaicCreateCOG", caption = "mosaic_createCOG_cap", description = "mosaic_createCOG_des")
    @OutputDef(name = "resultPath", caption = "Caption_ResultPath", description = "Caption_ResultPath")
    public static String createCOG(
            @InputDef(name = "srcFile", caption = "mosaic_createCOG_p_srcFile_cap", description = "mosaic_createCOG_p_srcFile_des", meta = {"supportFileSystem=local", "supportDataType=mosaic"}
            ) String srcFile,
            @InputDef(name = "destFile", caption = "mosaic_createCOG_p_destFile_cap", description = "mosaic_createCOG_p_destFile_des", meta = {"connection.mode=create", "supportFileSystem=local", "supportDataType=mosaic"}
            ) String destFile,
            @InputDef(name = "resampleType", caption = "mosaic_createCOG_p_resampleType_cap", description = "mosaic_createCOG_p_resampleType_des", defaultValue = "AVERAGE", isRequired = false
            ) PyramidResampleType resampleType,
            @InputDef(name = "nCompressType", caption = "mosaic_createCOG_p_nCompressType_cap", description = "mosaic_createCOG_p_nCompressType_des", defaultValue = "NONE", isRequired = false
            ) TiffCompressType compressType,
            AnnotatedStaticMethodProcessContext context

            ) {
        // Converting a file onto itself is refused: identical source and target paths return null
        // before anything is copied.
        if (srcFile.equals(destFile)) {
            srcFile = null;
            return srcFile;
        }
        boolean suc = false;
        // Two senders: the DefaultEventSender fires the fixed 1, 5 and 100 points, and the
        // MosaicEventSender carries the conversion's own progress.
        DefaultEventSender sender = new DefaultEventSender(context);
        MosaicEventSender mosaicEventSender = new MosaicEventSender(context);
        Path tempFile = null;
        try {
            sender.fire(1, InternalResource.loadString("sender_start_createCOG", "processes_imagemanagement_resources"));
            //建立临时文件
            tempFile = Files.createTempFile("mosaicCreateCOG_", ".tif");
            //源文件备份至临时文件
            java.nio.file.Files.copy(Paths.get(srcFile), tempFile, java.nio.file.StandardCopyOption.REPLACE_EXISTING);

            // The copy step ends at 5%.
            sender.fire(5, InternalResource.loadString("sender_start_createCOGEnd", "processes_imagemanagement_resources"));
            // The conversion reports into the range 5 to 99, leaving 100 for the closing fire.
            mosaicEventSender.setBaseRange(5, 99);
            // The conversion reads from the temporary copy, not from srcFile, and writes destFile.
            suc = MosaicToolkit.createCOGCopy(tempFile.toString(), destFile, resampleType.value(), compressType.value(),  mosaicEventSender);
        } catch (IOException e) {
            // An IOException while creating or copying the temporary file is logged; suc stays
            // false, so the method returns null.
            CustomLog2GPAUtils.ERROR(context, InternalResource.loadString("Log_CreateOrDeleteTempPathFailed", "processes_imagemanagement_resources"), e);
        } finally {
            // The temporary copy is deleted only after the conversion returns, because the toolkit
            // reads from it; it is deleted on failure too.
            if (tempFile != null) {
                FileUtils.delete(tempFile.toFile());
                //删除.xml文件
                FileUtils.delete(tempFile.toString() + ".xml");
            }
        }
        // 100% is fired after both a successful and a failed conversion.
        sender.fire(100, InternalResource.loadString("sender_createCOG_finish", "processes_imagemanagement_resources"));
        if (suc) {

            // The target path is returned only after a successful conversion, in Paths form;
            // otherwise null.
            return Paths.get(destFile).toString();
        } else {
            srcFile = null;
            return srcFile;
        }
    }
    @Deprecated
    @NamespaceDef(namespace = "com.torrerio.mosaic.optimize",
                  title = "Title_OptimizedMosaicDataset",
                  description = "Description_OptimizedMosaicDataset")
    @ProcessDef(name = "mosaicBatchCreateCOG", caption = "mosaic_batchCreateCOG_cap", description = "mosaic_batchCreateCOG_des")
    @OutputDef(name = "resultPath", caption = "Caption_ResultPath", description = "Caption_ResultPath", dataType = String.class)
    public static List<String> batchCreateCOG(
            @InputDef(name = "srcFiles", caption = "mosaic_batchCreateCOG_p_srcFiles_cap", description = "mosaic_batchCreateCOG_p_srcFiles_des", dataType = String.class, meta = {"supportFileSystem=local", "supportDataType=mosaic"})
            List<String> srcFiles,
            @InputDef(name = "destPath", caption = "mosaic_batchCreateCOG_p_destPath_cap", description = "mosaic_batchCreateCOG_p_destPath_des", meta = {"connection.mode=create", "supportFileSystem=local", "supportFileType=directory"})
            String destPath,
            @InputDef(name = "resampleType", caption = "mosaic_createCOG_p_resampleType_cap", description = "mosaic_createCOG_p_resampleType_des", defaultValue = "AVERAGE", isRequired = false
            ) PyramidResampleType resampleType,
            @InputDef(name = "nCompressType", caption = "mosaic_createCOG_p_nCompressType_cap", description = "mosaic_createCOG_p_nCompressType_des", defaultValue = "NONE", isRequired = false
            ) TiffCompressType compressType,
            AnnotatedStaticMethodProcessContext context) {


        // A null or empty list returns null with no progress events.
        if (null != srcFiles && srcFiles.size() >= 1 ) {
            // A missing target folder is created with createDirectory, so its parent must exist; a
            // failure is logged and the loop still runs.
            if(!java.nio.file.Files.exists(Paths.get(destPath))){

                try {
                    java.nio.file.Files.createDirectory(Paths.get(destPath));
                } catch (IOException e) {
                    CustomLog2GPAUtils.ERROR(context,InternalResource.loadString("Log_CreateDestDirectoryFailed","processes_imagemanagement_resources") , e);
                }
            }
            DefaultEventSender sender = new DefaultEventSender(context);
            List<String> results = new ArrayList<String>();
            int i = 0;
            // Each result is written into destPath under the source's file name, e.g. /in/a.tif
            // goes to destPath/a.tif.
            for (String file : srcFiles) {
                i++;
                // One result per processed file, in input order, as returned by
                // MosaicHelper.createCOG.
                results.add(MosaicHelper.createCOG(
                        file,
                        Paths.get(
                                destPath,
                                Paths.get(file).getFileName().toString()
                        ).toString(),
                        resampleType,
                        compressType
                ));
                // Progress is reported as i of the list size after each file.
                sender.fire(srcFiles.size(), i, String.format(InternalResource.loadString("sender_batchCreateCOG", "processes_imagemanagement_resources"), i, srcFiles.size()));
                // A cancel stops the loop, so the returned list can be shorter than srcFiles.
                if (sender.isCancel()) {
                    break;
                }
            }
            return results;
        }
        return null;
    }


    @Deprecated
    @NamespaceDef(namespace = "com.torrerio.mosaic.optimize",
                  title = "Title_OptimizedMosaicDataset",
                  description = "Description_OptimizedMosaicDataset")
    @ProcessDef(name = "mosaicCreateOverview", caption = "Caption_BuildOverview", description = "Caption_BuildOverview", version = 1.1)
    @OutputDefs(value = {
            @OutputDef(name = "resultDatasetMosaic", outputMode = OutputMode.CHANGE, caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap"),
            @OutputDef(name = "resultPath", caption = "Caption_ResultPath", description = "Caption_ResultPath", outputSourceType = OutputSourceType.PARAMETER, outputSource = 1)
    })
    public static DatasetMosaic createOverview(
            @InputDef(name = "sourceDataset", caption = "Caption_DatasetMosaic", description = "Caption_DatasetMosaic") DatasetMosaic mosaic,
            @InputDef(name = "path", caption = "public_p_path_cap", description = "public_p_path_des", meta = {"stringType=filePath", "supportFileSystem=local", "supportFileType=directory"
            }) String path,
            @InputDef(name = "maxWidth", caption = "public_p_maxwidth_cap", description = "public_p_maxwidth_des", defaultValue = "5120") int maxWidth,
            @InputDef(name = "maxHeight", caption = "public_p_maxheight_cap", description = "public_p_maxheight_des", defaultValue = "5120") int maxHeight,
            @InputDef(name = "ratio", caption = "Caption_OverviewRatio", description = "Description_OverviewRatio", defaultValue = "3") int ratio,
            @InputDef(name = "hasNoValue", caption = "Caption_OverviewHasNoValue", description = "Description_OverviewHasNoValue", defaultValue = "false", isRequired = false) boolean hasNoValue,
            @InputDef(name = "noValue", caption = "Caption_OverviewNoValue", description = "Description_OverviewNoValue", defaultValue = "0", isRequired = false) double noValue,
            AnnotatedStaticMethodProcessContext context) {
        // The deprecated version calls version 1.2, whose signature has no no-value arguments;
        // version 1.2 passes false and 0.0 to buildOverview itself.
        return createOverview(mosaic, path, maxWidth, maxHeight, ratio, context);
    }

    @NamespaceDef(namespace = "com.torrerio.mosaic.optimize",
                  title = "Title_OptimizedMosaicDataset",
                  description = "Description_OptimizedMosaicDataset")
    @ProcessDef(name = "mosaicCreateOverview", caption = "Caption_BuildOverview", description = "Caption_BuildOverview", version = 1.2)
    @OutputDefs(value = {
            @OutputDef(name = "resultDatasetMosaic", outputMode = OutputMode.CHANGE, caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap"),
            @OutputDef(name = "resultPath", caption = "Caption_ResultPath", description = "Caption_ResultPath", outputSourceType = OutputSourceType.PARAMETER, outputSource = 1)
    })
    public static DatasetMosaic createOverview(
            @InputDef(name = "sourceDataset", caption = "Caption_DatasetMosaic", description = "Caption_DatasetMosaic") DatasetMosaic mosaic,
            @InputDef(name = "path", caption = "public_p_path_cap", description = "public_p_path_des", meta = {"stringType=filePath", "supportFileSystem=local", "supportFileType=directory"
            }) String path,
            @InputDef(name = "maxWidth", caption = "public_p_maxwidth_cap", description = "public_p_maxwidth_des", defaultValue = "5120") int maxWidth,
            @InputDef(name = "maxHeight", caption = "public_p_maxheight_cap", description = "public_p_maxheight_des", defaultValue = "5120") int maxHeight,
            @InputDef(name = "ratio", caption = "Caption_OverviewRatio", description = "Description_OverviewRatio", defaultValue = "3") int ratio,
            AnnotatedStaticMethodProcessContext context) {
        // Stays false for a null dataset, so that case returns null.
        boolean suc = false;
        if (null != mosaic) {
            MosaicEventSender sender = new MosaicEventSender(context);
            // Overviews are written under path with the given maximum size and ratio; no-value
            // handling is switched off with false and 0.0.
            suc = mosaic.buildOverview(path, maxWidth, maxHeight, ratio, false, 0.0, sender);
        }
        if (suc) {
            return mosaic;
        }
        return null;
    }


    @Deprecated
    @NamespaceDef(namespace = "com.torrerio.mosaic.optimize",
                  title = "Title_OptimizedMosaicDataset",
                  description = "Description_OptimizedMosaicDataset")
    @ProcessDef(name = "mosaicCreateOverviewMultiProcess", caption = "mosaic_mosaicCreateOverviewMultiProcess_cap", description = "mosaic_mosaicCreateOverviewMultiProcess_des", version = 1.1)
    @OutputDefs(value = {
            @OutputDef(name = "resultDatasetMosaic", outputMode = OutputMode.CHANGE, caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap"),
            @OutputDef(name = "resultPath", caption = "Caption_ResultPath", description = "Caption_ResultPath", outputSourceType = OutputSourceType.PARAMETER, outputSource = 1)
    })
    public static DatasetMosaic createOverviewMultiProcess(
            @InputDef(name = "sourceDataset", caption = "Caption_DatasetMosaic", description = "Caption_DatasetMosaic") DatasetMosaic mosaic,
            @InputDef(name = "path", caption = "public_p_path_cap", description = "public_p_path_des", meta = {"stringType=filePath", "supportFileSystem=local", "supportFileType=directory"
            }) String path,
            @InputDef(name = "maxWidth", caption = "public_p_maxwidth_cap", description = "public_p_maxwidth_des", defaultValue = "5120") int maxWidth,
            @InputDef(name = "maxHeight", caption = "public_p_maxheight_cap", description = "public_p_maxheight_des", defaultValue = "5120") int maxHeight,
            @InputDef(name = "ratio", caption = "Caption_OverviewRatio", description = "Description_OverviewRatio", defaultValue = "3") int ratio,
            @InputDef(name = "hasNoValue", caption = "Caption_OverviewHasNoValue", description = "Description_OverviewHasNoValue", defaultValue = "false", isRequired = false) boolean hasNoValue,
            @InputDef(name = "noValue", caption = "Caption_OverviewNoValue", description = "Description_OverviewNoValue", defaultValue = "0", isRequired = false) double noValue,
            @InputDef(name = "processCount", caption = "Caption_OverviewProcessCount", description = "Description_OverviewProcessCount", defaultValue = "4") int processCount,
            AnnotatedStaticMethodProcessContext context) {
        // The deprecated version calls the version 1.2 multi-process overload, whose signature has
        // no no-value arguments.
        return createOverview(mosaic, path, maxWidth, maxHeight, ratio, processCount, context);

    }
	@NamespaceDef(namespace = "com.torrerio.mosaic.optimize", title = "Title_OptimizedMosaicDataset", description = "Description_OptimizedMosaicDataset")
	@ProcessDef(name = "mosaicCreateOverviewMultiProcess", caption = "mosaic_mosaicCreateOverviewMultiProcess_cap", description = "mosaic_mosaicCreateOverviewMultiProcess_des", version = 1.2)
	@OutputDefs({
		@OutputDef(name = "resultDatasetMosaic", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap", outputMode = OutputMode.CHANGE),
		@OutputDef(name = "resultPath", caption = "Caption_ResultPath", description = "Caption_ResultPath", outputSourceType = OutputSourceType.PARAMETER, outputSource = 1) })
	public static DatasetMosaic createOverview(
			@InputDef(name = "sourceDataset", caption = "Caption_DatasetMosaic", description = "Caption_DatasetMosaic") DatasetMosaic sourceMosaic,
			@InputDef(name = "path", caption = "public_p_path_cap", description = "public_p_path_des",
			meta = { "stringType=filePath", "supportFileSystem=local", "supportFileType=directory" }) String path,
			@InputDef(name = "maxWidth", caption = "public_p_maxwidth_cap", description = "public_p_maxwidth_des", defaultValue = "5120") int maxWidth,
			@InputDef(name = "maxHeight", caption = "public_p_maxheight_cap", description = "public_p_maxheight_des", defaultValue = "5120") int maxHeight,
			@InputDef(name = "ratio", caption = "Caption_OverviewRatio", description = "Description_OverviewRatio", defaultValue = "3") int ratio,
			@InputDef(name = "processCount", caption = "Caption_OverviewProcessCount", description = "Description_OverviewProcessCount", defaultValue = "4") int processCount,
			AnnotatedStaticMethodProcessContext context) {
		// The manager and sender are created before the null check, so a null dataset still fires
		// the 1% start event.
		MultiProcessManager processManager = new MultiProcessManager(new MosaicCreateOverviewMain(), processCount,
		Environment.getUGOBasePath() + "com.torrerio.data.jar");
		// Cancelling through this sender calls processManager.setCancel(true).
		DefaultEventSender sender = new DefaultEventSender(context, () -> processManager.setCancel(true));
		MosaicEventSender mosaicSender = new MosaicEventSender(context);
		sender.fire(1, InternalResource.loadString("sender_start_mosaicCreateOverviewMultiProcess", "processes_imagemanagement_resources"));
		if (null == sourceMosaic) {
			CustomLog2GPAUtils.WARN(context, InternalResource.loadString("Log_DatasetIsNull", "processes_imagemanagement_resources"));
			return null;
		}
		// The define step reports into 0 to 20; the children report from 20 upward.
		mosaicSender.setBaseRange(0, 20);
		// defineOverview writes the child tasks into an OverviewDefine folder under path, with
		// no-value handling off.
		MosaicToolkit.defineOverview(sourceMosaic, path, maxWidth, maxHeight, ratio, false,0, "defineFolder", mosaicSender);
		// Backslashes become slashes and a trailing slash is added, so "D:\ov" and "D:/ov/" both
		// give "D:/ov/" before OverviewDefine is appended.
		String sourcePath = path.replace('\\', '/');
		if (!sourcePath.endsWith("/")) {
			sourcePath += "/";
		}
		// VirtualFile.list returns nested arrays; the code takes element 0 as the sub-folders and,
		// further down, element 1 as the files.
		String[][] determineOverviewInfo = VirtualFile.list(sourcePath.concat("OverviewDefine"));
		if (determineOverviewInfo == null || determineOverviewInfo.length == 0) {
			CustomLog2GPAUtils.WARN(context, InternalResource.loadString("Log_DefineFolderIsEmpty", "processes_imagemanagement_resources"));
			return null;
		}
		String[] folders = determineOverviewInfo[0];
		if (null == folders){
			CustomLog2GPAUtils.WARN(context, InternalResource.loadString("Log_DefineFolderIsEmpty", "processes_imagemanagement_resources"));
			return null;
		}
		// Folders are ordered by the number in their last path element, so "10" comes after "9"; a
		// folder name that is not an integer throws NumberFormatException.
		Arrays.sort(folders, Comparator.comparingInt(t -> Integer.parseInt(new File(t).getName())));
		// Cancel is checked once here, after the define step; later cancels reach the children
		// through processManager.setCancel.
		if(sender.isCancel()){
			return sourceMosaic;
		}
		// The first pass only counts the task files of all folders, so progress can use one total
		// across every run.
		int sumSize = 0;
		for (String folderPath : folders) {
			String[][] action = VirtualFile.list(folderPath);
			if (action != null && action.length == 2) {
				sumSize += action[1].length;
			}
		}
		// start is the number of task files in the folders already run; it carries the progress
		// count across folders.
		int start = 0;
		// A one-element array so the listeners below can read the folder being run, which a plain
		// local variable could not give them since it changes.
		final String[] currentFolder = new String[1];
		for (String folderPath : folders) {
			String[][] action = VirtualFile.list(folderPath);
			if (action != null && action.length == 2) {
				// Element 1 of the listing holds the task files of this folder.
				String[] df = VirtualFile.list(folderPath)[1];
				if (df != null) {
					// Each folder gets its own stack of task files, one task per child.
					Stack<String> execurlStack = new Stack<>();
					for (String execurl : df) {
						execurlStack.add(execurl);
					}
					// Listeners are added to the same manager for every folder; those of earlier
					// folders stay registered, but their stacks are already empty, so only the
					// current folder's stack feeds children.
					processManager.addProcessBuildingListener(new ProcessBuildingListener() {
						public void ProcessBuilding(ProcessBuildEvent event) {
							if (!execurlStack.empty()) {
								event.setActive(true);
								// Each child receives one argument, the path of one task file.
								event.setArgs(new ArrayList<>(Arrays.asList(execurlStack.pop())));
							}
						}
					});
					final int totalSize = sumSize;
					final int startBase = start;
					processManager.addProcessFinishedListener(new ProcessFinishedListener() {
						// Numbering continues from the earlier folders: with 10 tasks done before
						// this folder, its first finished child counts as 11.
						int calIndex = startBase + 1;
						public void ProcessFinished(EventObject arg0) {
							// Finished events reach the listeners of all folders; only the
							// listener of the folder being run reports.
							if (!folderPath.equals(currentFolder[0])) {
								return;
							}
							// Children take 20 to 95: with 30 tasks in total, the 12th finished
							// child gives 20 + 12 * 75 / 30 = 50.
							int calProcess = 20 + calIndex * 75 / totalSize;
							sender.fire(calProcess, String.format(InternalResource.loadString("sender_MultiProcessOverViewTip", "processes_imagemanagement_resources"), calIndex, totalSize));
							calIndex++;
						}
					});
					// Set before Run so the guard above matches this folder's listener during the
					// run.
					currentFolder[0] = folderPath;
					// Folders run one after another in sorted order, each in its own Run, so a
					// folder's tasks start only after the previous folder's tasks are done.
					processManager.Run();
					start += df.length;
				}
			}
		}
		// 100% is fired after all folders, and the input dataset is returned.
		sender.fire(100, InternalResource.loadString("sender_mosaicCreateOverviewMultiProcess_finish", "processes_imagemanagement_resources"));
		return sourceMosaic;
	}
	

	@NamespaceDef(namespace = "com.torrerio.mosaic.modify", title = "Title_AlterMosaicDataset", description = "Description_AlterMosaicDataset")
	@ProcessDef(name = "RebuildBoundary", caption = "Caption_RebuildBoundary", description = "Caption_RebuildBoundary")
	@OutputDef(name = "resultDatasetMosaic", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
	public static DatasetMosaic rebuildBoundary(
			@InputDef(name = "sourceDataset", caption = "Caption_DatasetMosaic", description = "Caption_DatasetMosaic") DatasetMosaic sourceMosaic,
			@InputDef(name = "exRegion", caption = "Caption_BoundaryBounds", description = "Caption_BoundaryBounds", isRequired = false) com.torrerio.data.GeoRegion exRegion,
			AnnotatedStaticMethodProcessContext context) {
		// -1 stands for "nothing done", so a null dataset returns null.
		int identification = -1;
		if (null != sourceMosaic) {
			MosaicEventSender sender = new MosaicEventSender(context);
			// The boundary rebuild sets the second flag, with the optional exRegion; the footprint
			// and clip rebuilds below use other flag positions.
			identification = sourceMosaic.rebuild(false, true, exRegion, false, "", false, false, false, 0, 0, sender);
		}
		// rebuild returns a negative number on failure; 0 and above return the dataset.
		if (identification >= 0) {
			return sourceMosaic;
		} else {
			return null;
		}
	}

	
	@NamespaceDef(namespace = "com.torrerio.mosaic.modify", title = "Title_AlterMosaicDataset", description = "Description_AlterMosaicDataset")
	@ProcessDef(name = "RebuildClip", caption = "Caption_RebuildClipBounds", description = "Caption_RebuildClipBounds")
	@OutputDef(name = "resultDatasetMosaic", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
	public static DatasetMosaic rebuildClip(
			@InputDef(name = "sourceDataset", caption = "Caption_DatasetMosaic", description = "Caption_DatasetMosaic") DatasetMosaic sourceMosaic,
			@InputDef(name = "postfix", caption = "Caption_Postfix", description = "Description_Postfix", isRequired = false, defaultValue = ".shp") String postfix,
			@InputDef(name = "isAutoContour", caption = "Caption_AutoCalculatorClip", description = "Description_isAutoContour", isRequired = false) boolean isAutoContour,
			@InputDef(name = "isExactClip", caption = "Caption_isExactClip", description = "Description_isExactClip", isRequired = false) boolean isExactClip,
			@InputDef(name = "isComplexShape", caption = "Caption_IsComplexSharp", description = "Caption_IsComplexSharp", isRequired = false) boolean isComplexShape,
			@InputDef(name = "tolerance", caption = "public_p_tolerance_cap", description = "public_p_tolerance_des", isRequired = false, defaultValue = "0") int tolerance,
			@InputDef(name = "clipPixelLength", caption = "Caption_Pixlength", description = "Caption_Pixlength", isRequired = false, defaultValue = "0") int clipPixelLength,
			AnnotatedStaticMethodProcessContext context) {
		// -1 stands for "nothing done", so a null dataset returns null.
		int identification = -1;
		if (null != sourceMosaic) {
			MosaicEventSender sender = new MosaicEventSender(context);
			// The fourth flag selects the clip rebuild; a null or empty postfix is passed as null,
			// others are trimmed, so " .shp " becomes ".shp".
			identification = sourceMosaic.rebuild(false, false, null, true, StringUtils.isNullOrEmpty(postfix) ? null : postfix.trim(), isAutoContour, isExactClip,
			isComplexShape, tolerance, clipPixelLength, sender);
		}
		if (identification >= 0) {
			return sourceMosaic;
		} else {
			return null;
		}
	}

	@NamespaceDef(namespace = "com.torrerio.mosaic.modify", title = "Title_AlterMosaicDataset", description = "Description_AlterMosaicDataset")
	@ProcessDef(name = "rebuildClipMultiprocess", caption = "Caption_RebuildClipBoundsMultiProcess", description = "Caption_RebuildClipBoundsMultiProcess")
	@OutputDef(name = "resultDatasetMosaic", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
	public static DatasetMosaic rebuildClipMultiProcess(
			@InputDef(name = "sourceDataset", caption = "Caption_DatasetMosaic", description = "Caption_DatasetMosaic") DatasetMosaic sourceMosaic,
			@InputDef(name = "postfix", caption = "Caption_Postfix", description = "Description_Postfix", isRequired = false, defaultValue = ".shp") String postfix,
			@InputDef(name = "isAutoContour", caption = "Caption_AutoCalculatorClip", description = "Description_isAutoContour", isRequired = false) boolean isAutoContour,
			@InputDef(name = "isExactClip", caption = "Caption_isExactClip", description = "Description_isExactClip", isRequired = false) boolean isExactClip,
			@InputDef(name = "isComplexShape", caption = "Caption_IsComplexSharp", description = "Caption_IsComplexSharp", isRequired = false) boolean isComplexShape,
			@InputDef(name = "tolerance", caption = "public_p_tolerance_cap", description = "public_p_tolerance_des", isRequired = false, defaultValue = "0") int tolerance,
			@InputDef(name = "clipPixelLength", caption = "Caption_Pixlength", description = "Caption_Pixlength", isRequired = false, defaultValue = "0") int clipPixelLength,
			@InputDef(name = "processCount", caption = "public_p_processCount_cap", description = "public_p_processCount_des", defaultValue = "4") int processCount,
			AnnotatedStaticMethodProcessContext context) {
		// A null dataset skips all work and returns null at the end of the method.
		if (null != sourceMosaic) {
			Recordset footprintRecset = null;
			Recordset clipRecset = null;
			try {
				// Missing footprint or clip datasets return null; the finally block disposes any
				// recordset opened by then.
				DatasetVector footprint = sourceMosaic.getFootprintDataset();
				if (null == footprint) {
					return null;
				}
				// Both vector datasets are opened before they are queried.
				footprint.open();
				DatasetVector clipDataset = sourceMosaic.getClipDataset();
				if (null == clipDataset) {
					return null;
				}
				clipDataset.open();
				QueryParameter queryParam = new QueryParameter();
				queryParam.setQueryMode(QueryMode.GeneralQuery);
				queryParam.setCursorType(CursorType.STATIC);
				// The footprint recordset uses a static cursor: it is only read, later by ID
				// through seekID.
				footprintRecset = footprint.query(queryParam);
				if (null == footprintRecset) {
					return null;
				}
				// The clip recordset uses a dynamic cursor because clip records are added and
				// deleted through it.
				queryParam.setCursorType(CursorType.DYNAMIC);
				clipRecset = clipDataset.query(queryParam);
				if (null == clipRecset) {
					return null;
				}
				MultiProcessManager processManager = new MultiProcessManager(new MosaicRebuildClipMain(), processCount,
				Environment.getUGOBasePath() + "com.torrerio.data.jar");
				DefaultEventSender sender = new DefaultEventSender(context, () -> processManager.setCancel(true));
				sender.fire(0, InternalResource.loadString("sender_start_rebuildClipMultiprocess", "processes_imagemanagement_resources"));
				// 获取所有的文件
				HashMap<Integer, String> mapAllImageFile = MosaicToolkit.getAllFiles(sourceMosaic, false);
				// The ClipBuilt field marks clip records that are already done; its absence means
				// no earlier run of this process has written to the clip dataset.
				FieldInfos fieldInfos = clipDataset.getFieldInfos();
				if (fieldInfos.indexOf("ClipBuilt") < 0) {
					// ClipBuilt and IsEmptyGeom are added as boolean fields that default to false.
					FieldInfo fieldInfo = new FieldInfo();
					fieldInfo.setName("ClipBuilt");
					fieldInfo.setType(FieldType.BOOLEAN);
					fieldInfo.setDefaultValue("false");
					fieldInfos.add(fieldInfo);
					FieldInfo fieldInfo1 = new FieldInfo();
					fieldInfo1.setName("IsEmptyGeom");
					fieldInfo1.setType(FieldType.BOOLEAN);
					fieldInfo1.setDefaultValue("false");
					fieldInfos.add(fieldInfo1);
					// 删除所有要素，然后再更新
					clipRecset.deleteAll();
					// With the fields just added, every old clip record is deleted and committed,
					// and the recordset is queried again so it reflects the emptied dataset.
					clipRecset.update();
					clipRecset.dispose();
					clipRecset = clipDataset.query(queryParam);
				} else {
					// 如果字段存在，则要建筑裁切的文件不要包含已经构建过裁切的文件
					queryParam.setCursorType(CursorType.STATIC);
					// With the field present, images whose clip record has ClipBuilt = true are
					// removed from the work map, so only unfinished images are handed to children.
					queryParam.setAttributeFilter(clipDataset.getName() + ".ClipBuilt = true");
					Recordset tempRecordset = clipDataset.query(queryParam);
					Map<Integer, Feature> clientfid2FeatureMap = tempRecordset.getAllFeatures();
					for (Map.Entry<Integer, Feature> entry : clientfid2FeatureMap.entrySet()) {
						// Each clip record names its image through FootprintID, which is the key
						// removed from the work map.
						int footId = entry.getValue().getInt32("FootprintID");
						mapAllImageFile.remove(footId);
					}
					tempRecordset.dispose();
					queryParam.setCursorType(CursorType.DYNAMIC);
					// Clip records with ClipBuilt = false are deleted, so those images are rebuilt
					// from scratch together with the ones that had no record.
					queryParam.setAttributeFilter(clipDataset.getName() + ".ClipBuilt = false");
					Recordset tempRecordset1 = clipDataset.query(queryParam);
					tempRecordset1.deleteAll();
					tempRecordset1.update();
					tempRecordset1.dispose();
					clipRecset.update();
				}
				// When every image already has a finished clip, 100% is fired and the dataset
				// returned without starting a child.
				if(mapAllImageFile.isEmpty()){
					sender.fire(100, InternalResource.loadString("sender_addImageToDatasetMosaicMultiProcess_finish", "processes_imagemanagement_resources"));
					return sourceMosaic;
				}
				List<Integer> allFiles = new ArrayList<>(mapAllImageFile.keySet());
				// The remaining footprint IDs are split into chunks of size count / processCount
				// rounded up, e.g. 9 IDs and 4 processes give chunks of 3, 3 and 3.
				List<List<Integer>> splitList = ListUtil.partition(allFiles, (int) Math.ceil(allFiles.size() * 1.0 / (double) processCount));
				Path tempDir = null;
				tempDir = Files.createTempDirectory("mosaic_Clip_temp_");
				// The first chunk is the largest, so its size is the step for the image count in
				// the progress messages.
				int sumSize = splitList.get(0).size();
				// Buffer per footprint ID, kept for shrinking the fallback footprints below.
				Map<Integer, Double> tempPixBufferMap = new HashMap<>();
				Stack<String> execurlStack = new Stack<>();
				for (int i = 0; i < splitList.size(); i++) {
					Path tempFile = Files.createTempFile(tempDir, "mosaic_rebuildClip_chunk_", "_" + i + ".txt");
					List<String> contents = new ArrayList<>();
					List<Integer> imageNames = splitList.get(i);
					for (int j = 0; j < imageNames.size(); j++) {
						// The ID is turned into an int through its text form, which also works
						// when the key is not a boxed Integer.
						int fId = Integer.parseInt(String.valueOf(imageNames.get(j)));
						// seekID moves the static footprint recordset to this image's record so
						// its SmLowPS value can be read.
						footprintRecset.seekID(fId);
						// The buffer is clipPixelLength times the record's SmLowPS value: 2 pixels
						// with SmLowPS 0.5 give 1.0.
						double tempPixBuffer = clipPixelLength * footprintRecset.getDouble("SmLowPS");
						// Each line has the form id_buffer_path, e.g. "17_1.0_/data/a.tif".
						contents.add(fId + "_" + tempPixBuffer + "_" + mapAllImageFile.get(fId));
						tempPixBufferMap.put(fId, tempPixBuffer);
					}
					Files.write(tempFile, contents);
					execurlStack.push(tempFile.toString());
				}
				// 其他参数
				double[] noDataValues = sourceMosaic.getNoDataValues();
				// The no-data values are formatted as a bracketed list, e.g. "[0.0,255.0]".
				StringBuilder sb = new StringBuilder();
				sb.append("[");
				for (int i = 0; i < noDataValues.length; i++) {
					sb.append(noDataValues[i]);
					if (i < noDataValues.length - 1) {
						sb.append(",");
					}
				}
				sb.append("]");
				String noDData = sb.toString();
				String noDataValueEnable = String.valueOf(sourceMosaic.isNoDataValuesEnabled());
				String isReplaceFileNoDataValues = String.valueOf(sourceMosaic.isReplaceFileNoDataValues());
				// Progress step per finished child, 100 divided by the number of chunks with
				// integer division; 3 chunks give 33.
				int startProgress = 100 / execurlStack.size();
				List<String> resultPaths = new ArrayList<>();
				processManager.addProcessBuildingListener(new ProcessBuildingListener() {
					public void ProcessBuilding(ProcessBuildEvent event) {
						if (!execurlStack.empty()) {
							ArrayList<String> paramList = new ArrayList<>();
							String dealFile = execurlStack.pop();
							// Each child writes its clip result next to its chunk file, with .txt
							// replaced by .udbx.
							String resultPath = dealFile.replace(".txt", ".udbx");
							resultPaths.add(resultPath);
							// 参数1：结果数据源路径，2：无值，3：切边文件后缀名，4：投影EPSG编码，5：是否自动生成切边，6：是否精准切边，7：复杂图形切割，8：容差，9：自定义像素，10：是否启用无值，11：是否替换文件无值
							paramList.add(resultPath);
							paramList.add(noDData);
							paramList.add(postfix);
							paramList.add(String.valueOf(sourceMosaic.getPrjCoordSys().getEPSGCode()));
							paramList.add(String.valueOf(isAutoContour));
							paramList.add(String.valueOf(isExactClip));
							paramList.add(String.valueOf(isComplexShape));
							paramList.add(String.valueOf(tolerance));
							paramList.add(String.valueOf(clipPixelLength));
							paramList.add(String.valueOf(noDataValueEnable));
							paramList.add(String.valueOf(isReplaceFileNoDataValues));
							event.setActive(true);
							event.setArgs(paramList);
						}
					}
				});
				processManager.addProcessFinishedListener(new ProcessFinishedListener() {
					// The counters are listener fields, so they keep growing across finished
					// children; the image count is capped at the number of images in the work map.
					int start = startProgress;
					int index = sumSize;
					public void ProcessFinished(EventObject arg0) {
						sender.fire(start, String.format(InternalResource.loadString("sender_MultiProcessTip", "processes_imagemanagement_resources"),
						index > mapAllImageFile.size() ? mapAllImageFile.size() : index, mapAllImageFile.size()));
						start = start + startProgress;
						index = index + sumSize;
					}
				});
				// Runs until every chunk has been handed out and its child has ended or been
				// cancelled.
				processManager.Run();
				// After a cancel the temporary folder is removed and the dataset returned without
				// reading any child result, so the clip dataset keeps only what was written before
				// the run.
				if(sender.isCancel()){
					// 删除中间结果文件
					Files.walk(tempDir).map(Path::toFile).forEach(File::delete);
					Files.deleteIfExists(tempDir);
					return sourceMosaic;
				}

				// Footprint IDs whose child result carries an IsEmptyGeom code other than 1 or 3;
				// these images get their footprint as clip below.
				Map<Integer, Integer> clientfid2ClipFlag = new HashMap<>();
				for (String result : resultPaths) {
					// Child results are read one datasource at a time; an open failure is logged
					// and the file is then checked for mosaicClip like the others.
					Datasource dt = new Datasource(EngineType.UDBX);
					DatasourceConnectionInfo dci = new DatasourceConnectionInfo();
					dci.setServer(result);
					if (!dt.open(dci)) {
						ErrorInfo error = Toolkit.getLastError2();
						if (error != null) {
							CustomLog2GPAUtils.ERROR(context, error.getMarker() + " : " + error.getMessage());
						} else {
							CustomLog2GPAUtils.ERROR(context, InternalResource.loadString("Log_datasourceOpenError", "processes_imagemanagement_resources"));
						}
					}
					// Children write their clip polygons into a vector dataset named "mosaicClip".
					if (dt.getDatasets().contains("mosaicClip")) {
						DatasetVector footPrint = (DatasetVector) dt.getDatasets().get("mosaicClip");
						Map<Integer, Feature> clientfid2FeatureMap = footPrint.getAllFeatures();
						for (Map.Entry<Integer, Feature> entry : clientfid2FeatureMap.entrySet()) {
							Feature tempFeature = entry.getValue();
							// SmUserID carries the footprint ID the clip belongs to.
							int fId = tempFeature.getInt32("SmUserID");
							int isEmptyGeom = tempFeature.getInt32("IsEmptyGeom");
							// Only codes 1 and 3 keep the child's geometry; any other code is
							// recorded for the footprint fallback and the feature is skipped.
							if (isEmptyGeom != 1 && isEmptyGeom != 3) {
								clientfid2ClipFlag.put(fId, isEmptyGeom);
								continue;
							}
							// The clip geometry is added with its footprint ID and ClipBuilt true,
							// so a later run skips this image.
							clipRecset.addNew(tempFeature.getGeometry());
							clipRecset.setFieldValue("FootprintID", fId);
							clipRecset.setFieldValue("ClipBuilt", true);
							// Code 3 is also stored as IsEmptyGeom true on the new record.
							if (isEmptyGeom == 3) {
								clipRecset.setFieldValue("IsEmptyGeom", true);
							}
							clipRecset.update();
						}
					}
					dt.close();
				}
				// 添加所有的原始的范围
				footprintRecset.moveFirst();
				// The fallback pass walks every footprint record and adds a clip only for IDs
				// recorded by the loop above.
				for (int i = 0; i < footprintRecset.getRecordCount(); i++) {
					int footId = footprintRecset.getID();
					if (clientfid2ClipFlag.containsKey(footId)) {
						GeoRegion geo = (GeoRegion) footprintRecset.getGeometry();
						boolean isDeal = true;
						// Without automatic contours, clip files or a stored buffer, the footprint
						// is shrunk by the buffer on each axis before it is used, e.g. a buffer of
						// 1.0 moves every edge of the bounds inward by 1.0.
						if (!isAutoContour && postfix.isEmpty() && tempPixBufferMap.containsKey(footId)) {
							double pixelLength = tempPixBufferMap.get(footId);
							Rectangle2D rec2d = geo.getBounds();
							rec2d.inflate(-pixelLength, -pixelLength);
							geo.resize(rec2d);
							// A shrunk footprint is marked ClipBuilt false, so the next run
							// deletes its record and rebuilds it; an unchanged footprint is marked
							// true.
							isDeal = false;
						}
						clipRecset.addNew(geo);
						clipRecset.setFieldValue("FootprintID", footId);
						clipRecset.setFieldValue("ClipBuilt", isDeal);
						clipRecset.update();
					}
					footprintRecset.moveNext();
				}
				// 删除中间结果文件
				Files.walk(tempDir).map(Path::toFile).forEach(File::delete);
				// The temporary chunk lists and child outputs are removed only after all results
				// have been copied into the clip dataset.
				Files.deleteIfExists(tempDir);
				sender.fire(100, InternalResource.loadString("sender_addImageToDatasetMosaicMultiProcess_finish", "processes_imagemanagement_resources"));
				return sourceMosaic;
			} catch (IOException e) {
				CustomLog2GPAUtils.ERROR(context, InternalResource.loadString("Log_AddImagefilesFailed", "processes_imagemanagement_resources"), e);
			} finally {
				// Both recordsets are released on every path out of the try, including the early
				// null returns and the IOException catch.
				if (footprintRecset != null) {
					footprintRecset.dispose();
				}
				if (clipRecset != null) {
					clipRecset.dispose();
				}
			}
		}
		// Reached for a null dataset or after an IOException, which has already been logged; the
		// dataset passed in is returned unchanged.
		return sourceMosaic;
	}

	@NamespaceDef(namespace = "com.torrerio.mosaic.modify", title = "Title_AlterMosaicDataset", description = "Description_AlterMosaicDataset")
	@ProcessDef(name = "RebuildFootprint", caption = "Caption_RebuildFootprint", description = "Caption_RebuildFootprint")
	@OutputDef(name = "resultDatasetMosaic", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
	public static DatasetMosaic rebuildFootprint(@InputDef(name = "sourceDataset", caption = "Caption_DatasetMosaic", description = "Caption_DatasetMosaic") DatasetMosaic mosaic,
            AnnotatedStaticMethodProcessContext contxt) {
		// -1 stands for "nothing done", so a null dataset returns null.
		int result = -1;
		if (mosaic != null) {
			// The footprint rebuild sets only the first flag; no region, clip postfix or tolerance
			// is used.
			result = mosaic.rebuild(true, false, null, false, "", false, false, false, 0, 0, new MosaicEventSender(contxt));
		}
		if (result >= 0) {
			return mosaic;
		}
		return null;
	}

	@NamespaceDef(namespace = "com.torrerio.mosaic.modify", title = "Title_AlterMosaicDataset", description = "Description_AlterMosaicDataset")
	@ProcessDef(name = "MosaicResetPath", caption = "Caption_ResetPath", description = "Caption_ResetPath")
	@OutputDef(name = "resultResetPath", caption = "Caption_ResultResetPath", description = "Caption_ResultResetPath")
	public static boolean resetMosaicPath(@InputDef(name = "sourceDataset", caption = "Caption_DatasetMosaic", description = "Caption_DatasetMosaic", asynchronizable = false) DatasetMosaic mosaic,
			@InputDef(name = "originPaths", caption = "Caption_OriginPaths", description = "Caption_OriginPaths") String[] originPaths,
			@InputDef(name = "newPaths", caption = "Caption_NewPaths", description = "Caption_NewPaths") String[] newPaths,
            AnnotatedStaticMethodProcessContext contxt) {
		// Empty path arrays or a null dataset return false before any record is touched.
		if (originPaths.length == 0 || newPaths.length == 0 || mosaic == null) {
			return false;
		}
		// The two arrays are matched by index, so they must have the same length; otherwise false
		// is returned.
		if (originPaths.length != newPaths.length) {
			return false;
		}
		MosaicEventSender sender = new MosaicEventSender(contxt);
		// A dynamic cursor is needed because SmPath is written back into the footprint records.
		Recordset recordset = mosaic.getFootprintDataset().getRecordset(false, CursorType.DYNAMIC);
		// Each record moves progress by 100 divided by the record count; with 400 records each
		// step adds 0.25, starting at 1, and the int cast reports whole percent.
		double baseValue = 1, value = 100.0 / recordset.getRecordCount();
		recordset.moveFirst();
		// Edits are collected in batches of at most 2000 records instead of being written one by
		// one.
		recordset.getBatch().setMaxRecordCount(2000);
		recordset.getBatch().begin();
		while (!recordset.isEOF()) {
			String fileName = recordset.getFieldValue("SmFileName").toString();
			// The origin paths are compared with the folder of the stored SmPath, not with the
			// full file path.
			String smpath = FileUtils.getParentDirectory(recordset.getFieldValue("SmPath").toString());
			int resetPathIndex = -1;
			// "..." as the first origin path means every record is moved to newPaths[0]; the new
			// SmPath is that folder, made absolute, plus "/" plus SmFileName.
			if (originPaths[0].equals("...")) {
				String path = FileUtils.getAbsolutePath(newPaths[0]) + "/" + fileName;
				recordset.setFieldValue("SmPath", path);
				recordset.moveNext();
				sender.fire((int) baseValue, InternalResource.loadString("sender_resetPath", "processes_imagemanagement_resources"));
				if (sender.isCancel()) {
					break;
				} else {
					baseValue += value;
					continue;
				}
			}

			// MosaicHelper.indexOfPath finds the origin folder that matches this record, and the
			// same index selects the new folder.
			if ((resetPathIndex = MosaicHelper.indexOfPath(originPaths, smpath)) > -1) {
				// An empty new path leaves the record unchanged; this branch moves on without a
				// progress event or cancel check.
				if ("".equals(newPaths[resetPathIndex])) {
					recordset.moveNext();
					continue;
				}
				// The file keeps its SmFileName; only the folder part is replaced, e.g. origin
				// /old with new /new turns /old/a.tif into /new/a.tif.
				String path = FileUtils.getAbsolutePath(newPaths[resetPathIndex]) + "/" + fileName;
				recordset.setFieldValue("SmPath", path);
			}

			recordset.moveNext();
			sender.fire((int) baseValue, InternalResource.loadString("sender_resetPath", "processes_imagemanagement_resources"));
			if (sender.isCancel()) {
				break;
			} else {
				baseValue += value;
			}
		}
		// The pending batch is committed only when the loop was not cancelled.
		if (!sender.isCancel()) {
			recordset.getBatch().update();
		}
		recordset.close();
		recordset.dispose();
		// When the mosaic is not open, its datasource is closed before returning.
		if (!mosaic.isOpen()) {
			mosaic.getDatasource().close();
		}
		// true means the run finished without a cancel; it does not report how many records
		// changed.
		return !sender.isCancel();
	}

	@NamespaceDef(namespace = "com.torrerio.mosaic.modify", title = "Title_AlterMosaicDataset", description = "Description_AlterMosaicDataset")
	@ProcessDef(name = "MosaicStatistic", caption = "Caption_MosaicStatistic", description = "Caption_MosaicStatistic")
	@OutputDef(name = "resultDatasetMosaic", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
	public static DatasetMosaic buildMosaicStatistics(@InputDef(name = "sourceDataset", caption = "Caption_DatasetMosaic", description = "Caption_DatasetMosaic") DatasetMosaic mosaic,
            AnnotatedStaticMethodProcessContext contxt) {
		// result starts true, so a null dataset reaches the return unchanged and the method
		// returns null.
		boolean result = true;
		try {
			if (mosaic != null) {
				MosaicEventSender sender = new MosaicEventSender(contxt);
				result = mosaic.buildStatistics(sender);
			}
		} catch (Exception e) {
			// Any exception from buildStatistics is logged and counted as failure.
			CustomLog2GPAUtils.ERROR(contxt, InternalResource.loadString("Log_MosaicBuildStatisticsFailed", "processes_imagemanagement_resources"), e);
			result = false;
		} finally {
			// On failure the local reference is cleared so the method returns null instead of the
			// dataset.
			if (!result) {
				mosaic = null;
			}
		}
		return mosaic;
	}

	@NamespaceDef(namespace = "com.torrerio.mosaic.optimize", title = "Title_OptimizedMosaicDataset", description = "Description_OptimizedMosaicDataset")
	@ProcessDef(name = "mosaicStatisticMultiProcess", caption = "mosaic_mosaicStatisticMultiProcess_cap", description = "mosaic_mosaicStatisticMultiProcess_des")
	@OutputDef(name = "resultDatasetMosaic", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
	public static DatasetMosaic buildStatisticsMultiProcess(@InputDef(name = "sourceDataset", caption = "Caption_DatasetMosaic", description = "Caption_DatasetMosaic") DatasetMosaic mosaic,
    		@InputDef(name = "processCount", caption = "public_p_processCount_cap", description = "public_p_processCount_des", defaultValue = "4") int processCount,
            AnnotatedStaticMethodProcessContext contxt) {
		// A null dataset skips everything and returns null.
		if (mosaic != null) {
			// 多进程
			MultiProcessManager processManager = new MultiProcessManager(new MosaicBuildStatisticMain(), processCount, com.torrerio.data.Environment.getUGOBasePath() + "com.torrerio.data.jar");
			// Cancelling through this sender calls processManager.setCancel(true).
			DefaultEventSender sender = new DefaultEventSender(contxt, () -> processManager.setCancel(true));
			sender.fire(1, InternalResource.loadString("sender_start_mosaicStatisticMultiProcess", "processes_imagemanagement_resources"));

			// A second sender for the final buildStatistics call, so its progress can be placed in
			// its own range.
			MosaicEventSender mosaicSender = new MosaicEventSender(contxt);

			// Every image file of the mosaic, overviews left out, becomes one child task.
			HashMap<String, String> allFiles = com.torrerio.data.MosaicToolkit.getAllFiles(mosaic, false);
			Stack<String> fileStack = new Stack<>();
			fileStack.addAll(allFiles.values());
			final int size = fileStack.size();
			// 无效值
			double[] noDataValues = mosaic.getNoDataValues();
			StringBuilder noDataValueBuilder = new StringBuilder();
			noDataValueBuilder.append("[");
			for (int i = 0; i < noDataValues.length; i++) {
				noDataValueBuilder.append(noDataValues[i]);
				if (i < noDataValues.length - 1) {
					noDataValueBuilder.append(",");
				}
			}
			noDataValueBuilder.append("]");
			final String noDataText = noDataValueBuilder.toString();
			final boolean noDataEnabled = mosaic.isNoDataValuesEnabled();
			final boolean replaceNoData = mosaic.isReplaceFileNoDataValues();

			// With no files no child is started, and the final buildStatistics call still runs.
			if (!allFiles.isEmpty()) {
				processManager.addProcessBuildingListener(new ProcessBuildingListener() {
					@Override
					public void ProcessBuilding(ProcessBuildEvent event) {
						if (!fileStack.empty()) {
							ArrayList<String> arrayList = new ArrayList<>();
							// Child arguments: image path, no-data list, no-data enabled flag,
							// replace flag.
							arrayList.add(fileStack.pop());
							arrayList.add(noDataText);
							arrayList.add(String.valueOf(noDataEnabled));
							arrayList.add(String.valueOf(replaceNoData));
							event.setActive(true);
							event.setArgs(arrayList);
						}
					}
				});
				processManager.addProcessFinishedListener(new ProcessFinishedListener() {
					@Override
					public void ProcessFinished(EventObject event) {
						// remain counts files handed out; children take 1 to 91, e.g. 20 files
						// with 10 dispatched give 1 + 10 * 90 / 20 = 46.
						int remain = size - fileStack.size();
						int progressValue = 1 + remain * 90 / size;
						sender.fire(progressValue, String.format(InternalResource.loadString("sender_MultiProcessTip", "processes_imagemanagement_resources"), remain > size ? size : remain, size));
					}
				});
				processManager.Run();
			}
			// A cancel returns the dataset without the final statistics step.
			if (sender.isCancel()) {
				return mosaic;
			}
			// The final step reports into 91 to 99, after the children's range.
			mosaicSender.setBaseRange(91, 99);
			// The per-file work of the children is followed by buildStatistics on the mosaic
			// itself; if it fails the method returns null.
			if (mosaic.buildStatistics(mosaicSender)) {
				sender.fire(100, InternalResource.loadString("sender_mosaicStatisticMultiProcess_finish", "processes_imagemanagement_resources"));
				return mosaic;
			}
		}
		return null;
	}

	@NamespaceDef(namespace = "com.torrerio.mosaic.optimize", title = "Title_OptimizedMosaicDataset", description = "Description_OptimizedMosaicDataset")
	@ProcessDef(name = "MosaicHistograms", caption = "mosaic_mosaicHistograms_cap", description = "mosaic_mosaicHistograms_des")
	@OutputDef(name = "resultDatasetMosaic", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
	public static DatasetMosaic buildMosaicHistograms(@InputDef(name = "sourceDataset", caption = "Caption_DatasetMosaic", description = "Caption_DatasetMosaic") DatasetMosaic mosaic,
			@InputDef(name = "rebuild", caption = "mosaic_mosaicHistograms_p_rebuild_cap", description = "mosaic_mosaicHistograms_p_rebuild_des") boolean rebuild,
            AnnotatedStaticMethodProcessContext contxt) {
		// result starts true, so a null dataset returns null through the untouched reference.
		boolean result = true;
		try {
			if (mosaic != null) {
				MosaicEventSender sender = new MosaicEventSender(contxt);
				// rebuild is passed through to buildHistograms.
				result = mosaic.buildHistograms(rebuild, sender);
			}
		} catch (Exception e) {
			// Any exception is logged and counted as failure.
			CustomLog2GPAUtils.ERROR(contxt, InternalResource.loadString("Log_MosaicBuildHistogramsFailed", "processes_imagemanagement_resources"), e);
			result = false;
		} finally {
			// On failure the reference is cleared so null is returned.
			if (!result) {
				mosaic = null;
			}
		}
		return mosaic;
	}

	@NamespaceDef(namespace = "com.torrerio.mosaic.optimize", title = "Title_OptimizedMosaicDataset", description = "Description_OptimizedMosaicDataset")
	@ProcessDef(name = "mosaicHistogramsMultiProcess", caption = "mosaic_mosaicHistogramsMultiProcess_cap", description = "mosaic_mosaicHistogramsMultiProcess_des")
	@OutputDef(name = "resultDatasetMosaic", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
	public static DatasetMosaic buildHistogramsMultiProcess(@InputDef(name = "sourceDataset", caption = "Caption_DatasetMosaic", description = "Caption_DatasetMosaic") DatasetMosaic mosaic,
			@InputDef(name = "rebuild", caption = "mosaic_mosaicHistograms_p_rebuild_cap", description = "mosaic_mosaicHistograms_p_rebuild_des") boolean rebuild,
			@InputDef(name = "processCount", caption = "public_p_processCount_cap", description = "public_p_processCount_des", defaultValue = "4") int processCount,
			AnnotatedStaticMethodProcessContext context) {

		ObjectsEventSender instance = null;
		if (context != null) {
			instance = new ObjectsEventSender(context.getAnnotatedRunningListener());
		}
		// A null dataset skips everything and returns null.
		if (mosaic != null) {
			// 多进程
			MultiProcessManager processManager = new MultiProcessManager(new MosaicBuildHistogramsMain(), processCount, com.torrerio.data.Environment.getUGOBasePath() + "com.torrerio.data.jar");
			// Cancelling through this sender calls processManager.setCancel(true).
			DefaultEventSender sender = new DefaultEventSender(context, () -> processManager.setCancel(true));
			MosaicEventSender mosaicSender = new MosaicEventSender(context);
			sender.fire(1, InternalResource.loadString("sender_start_mosaicHistogramsMultiProcess", "processes_imagemanagement_resources"));
			// Every image file of the mosaic, overviews left out, becomes one child task.
			HashMap<String, String> allFiles = com.torrerio.data.MosaicToolkit.getAllFiles(mosaic, false);
			Stack<String> fileStack = new Stack<>();
			fileStack.addAll(allFiles.values());
			final int size = fileStack.size();
			// 无效值
			double[] noDataValues = mosaic.getNoDataValues();
			StringBuilder noDataValueBuilder = new StringBuilder();
			noDataValueBuilder.append("[");
			for (int i = 0; i < noDataValues.length; i++) {
				noDataValueBuilder.append(noDataValues[i]);
				if (i < noDataValues.length - 1) {
					noDataValueBuilder.append(",");
				}
			}
			noDataValueBuilder.append("]");
			final String noDataText = noDataValueBuilder.toString();
			final boolean noDataEnabled = mosaic.isNoDataValuesEnabled();
			final boolean replaceNoData = mosaic.isReplaceFileNoDataValues();

			// With no files no child is started; the final buildHistograms call still runs.
			if (!allFiles.isEmpty()) {
				processManager.addProcessBuildingListener(new ProcessBuildingListener() {
					@Override
					public void ProcessBuilding(ProcessBuildEvent event) {
						if (!fileStack.empty()) {
							ArrayList<String> arrayList = new ArrayList<>();
							arrayList.add(fileStack.pop());
							arrayList.add(noDataText);
							arrayList.add(String.valueOf(noDataEnabled));
							arrayList.add(String.valueOf(replaceNoData));
							// Compared with the statistics children, the rebuild flag is added as
							// a fifth argument.
							arrayList.add(Boolean.toString(rebuild));
							event.setActive(true);
							event.setArgs(arrayList);
						}
					}
				});
				processManager.addProcessFinishedListener(new ProcessFinishedListener() {
					@Override
					public void ProcessFinished(EventObject event) {
						int remain = size - fileStack.size();
						// Children take 1 to 80: 20 files with 10 dispatched give 1 + 10 * 79 / 20
						// = 40.
						int progressValue = 1 + remain * 79 / size;
						sender.fire(progressValue, String.format(InternalResource.loadString("sender_MultiProcessTip", "processes_imagemanagement_resources"), remain > size ? size : remain, size));
					}
				});
				processManager.Run();
			}
			// The final step reports into 80 to 99 and is called with false, since the rebuild
			// flag went to the children.
			mosaicSender.setBaseRange(80, 99);
			if (mosaic.buildHistograms(false, mosaicSender)) {
				sender.fire(100, InternalResource.loadString("sender_mosaicHistogramsMultiProcess_finish", "processes_imagemanagement_resources"));
				return mosaic;
			}
		}
		return null;
	}

	@NamespaceDef(namespace = "com.torrerio.mosaic.modify", title = "Title_AlterMosaicDataset", description = "Description_AlterMosaicDataset")
	@ProcessDef(name = "MosaicRemovePyramid", caption = "Caption_RemovePyramid", description = "Caption_RemovePyramid")
	@OutputDef(name = "resultDatasetMosaic", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
	public static DatasetMosaic removePyramid(@InputDef(name = "sourceDataset", caption = "Caption_DatasetMosaic", description = "Caption_DatasetMosaic") DatasetMosaic mosaic,
            AnnotatedStaticMethodProcessContext contxt) {
		// A null sender makes removePyramidInternal create one from the context.
		return removePyramidInternal(mosaic, null, contxt);
	}

	// Deletes the side files next to every source file of the mosaic, then removes the mosaic
	// pyramid; returns the dataset on success and null on failure. A caller may pass its own
	// sender so the removal reports into a range it has set.
	private static DatasetMosaic removePyramidInternal(DatasetMosaic mosaic, MosaicEventSender sender, AnnotatedStaticMethodProcessContext contxt) {
		boolean result = true;
		if (sender == null) {
			sender = new MosaicEventSender(contxt);
		}
		try {
			if (mosaic != null) {
				boolean isCancel = false;
				// getAllFiles is called with true here, where the statistics and histogram
				// processes pass false.
				HashMap<String, String> originFiles = MosaicToolkit.getAllFiles(mosaic, true);
				for (String filePath : originFiles.values()) {
					// 移除rrd
					String rrdPath = filePath.substring(0, filePath.lastIndexOf(".")) + ".rrd";
					// A side file that exists but cannot be deleted stops the loop and makes the
					// method return null; missing side files are skipped.
					if (VirtualFile.exists(rrdPath) && !VirtualFile.delete(rrdPath)) {
                        result = false;
                        break;
                    }
					// 移除rde
					String rdePath = filePath.substring(0, filePath.lastIndexOf(".")) + ".rde";
					if (VirtualFile.exists(rdePath) && !VirtualFile.delete(rdePath)) {
                        result = false;
                        break;
                    }
					// 移除影像金字塔
					String ovrPath = filePath + ".ovr";
					if (VirtualFile.exists(ovrPath) && !VirtualFile.delete(ovrPath)) {
                        result = false;
                        break;
                    }
					// 移除元数据
					String metaXmlPath = filePath + ".meta.xml";
					if (VirtualFile.exists(metaXmlPath) && !VirtualFile.delete(metaXmlPath)) {
                        result = false;
                        break;
                    }
					// Cancel is checked after each file's side files are handled.
					if (sender.isCancel()) {
                        isCancel = true;
                        break;
                    }
				}

				// The mosaic pyramid is removed only when the loop was not cancelled; a cancelled
				// run still returns the dataset.
				if (!isCancel) {
					result = mosaic.removePyramid(sender);
				}
			}
		} catch (Exception e) {
			// Any exception is printed to standard error and counted as failure.
			e.printStackTrace();
			result = false;
		} finally {
			// On failure the reference is cleared so null is returned.
			if (!result) {
				mosaic = null;
			}
		}
		return mosaic;
	}

	@NamespaceDef(namespace = "com.torrerio.mosaic.modify", title = "Title_AlterMosaicDataset", description = "Description_AlterMosaicDataset")
	@ProcessDef(name = "MosaicClearData", caption = "Caption_MosaicClearImage", description = "Caption_MosaicClearImage")
	@OutputDef(name = "resultDatasetMosaic", outputMode = OutputMode.CHANGE, caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
	public static DatasetMosaic clearMosaicData(@InputDef(name = "sourceDataset", caption = "Caption_DatasetMosaic", description = "Caption_DatasetMosaic") DatasetMosaic mosaic,
			@InputDef(name = "isOnlyRemoveOverview", caption = "Caption_isOnlyRemoveOverview", description = "Caption_isOnlyRemoveOverview", defaultValue = "false") Boolean isOnlyRemoveOverview,
            AnnotatedStaticMethodProcessContext contxt) {
		// A null dataset returns null with no log entry.
		if (null == mosaic) {
			return null;
		} else {
			// A closed dataset is opened first; an open failure is logged, and the method
			// continues with the call below.
			if (!mosaic.isOpen()) {
				if (!mosaic.open()) {
					ErrorInfo lastError = Toolkit.getLastError2();
					if (lastError != null) {
						CustomLog2GPAUtils.ERROR(contxt, lastError.getMarker() + " : " + lastError.getMessage());
					} else {
						CustomLog2GPAUtils.ERROR(contxt, InternalResource.loadString("Log_datasourceOpenError", "processes_imagemanagement_resources"));
					}
				}
			}
			MosaicEventSender sender = new MosaicEventSender(contxt);
			// true only removes the overviews; false clears all images of the mosaic. A negative
			// result from either call returns null.
			if (isOnlyRemoveOverview) {
				int result = mosaic.removeOverview(sender);
				if (result < 0) {
					return null;
				}
			} else {
				// Clearing needs at least one file in the mosaic: an empty one is logged and
				// returns null without calling clear.
				if (MosaicToolkit.getAllFiles(mosaic, true).isEmpty()) {
					CustomLog2GPAUtils.WARN(contxt, InternalResource.loadString("Log_GetAllFilesReturnsEmpty", "processes_imagemanagement_resources"));
					return null;
				} else {
					int result = mosaic.clear(sender);
					if (result < 0) {
						return null;
					}
				}
			}

			return mosaic;
		}
	}

	@NamespaceDef(namespace = "com.torrerio.mosaic.check", title = "Title_CheckMosaicDataset", description = "Description_CheckMosaicDataset")
	@ProcessDef(name = "mosaicIsValidCOG", caption = "mosaic_isValidCOG_cap", description = "mosaic_isValidCOG_des")
	@OutputDef(name = "mosaic_isValidCOG_result", caption = "mosaic_isValidCOG_result_cap", description = "mosaic_isValidCOG_result_des")
	public static boolean isValidCOG(@InputDef(name = "srcFile", caption = "mosaic_isValidCOG_p_srcFile_cap", description = "mosaic_isValidCOG_p_srcFile_des", meta = { "supportFileSystem=local", "supportDataType=mosaic" }) String mosaicFile,
            AnnotatedStaticMethodProcessContext context) {
		// The check itself reports no progress; the sender only marks start and end.
		DefaultEventSender sender = new DefaultEventSender(context);
		sender.fire(1, InternalResource.loadString("sender_start_isValidCOG", "processes_imagemanagement_resources"));
		boolean result = MosaicToolkit.isValidCOG(mosaicFile);
		sender.fire(100, InternalResource.loadString("sender_isValidCOG_finish", "processes_imagemanagement_resources"));
		return result;
	}

	/**
	 * 批量检查文件是否为有效的 COG 文件
	 */
	@NamespaceDef(namespace = "com.torrerio.mosaic.check", title = "Title_CheckMosaicDataset", description = "Description_CheckMosaicDataset")
	@ProcessDef(name = "mosaicBatchIsValidCOG", caption = "mosaic_BatchIsValidCOG_cap", description = "mosaic_BatchIsValidCOG_des")
	@OutputDef(name = "mosaic_BatchIsValidCOG_result", caption = "mosaic_BatchIsValidCOG_result_cap", description = "mosaic_BatchIsValidCOG_result_des", dataType = Boolean.class)
	public static List<Boolean> batchIsValidCOG(@InputDef(name = "srcFiles", caption = "mosaic_batchIsValidCOG_p_srcFiles_cap", description = "mosaic_batchIsValidCOG_p_srcFiles_des", dataType = String.class, meta = {"supportFileSystem=local", "supportDataType=mosaic"}) List<String> srcFiles,
												AnnotatedStaticMethodProcessContext context) {
		// A null or empty list returns null.
		DefaultEventSender sender = new DefaultEventSender(context);
		if (srcFiles == null || srcFiles.size() < 1) {
			return null;
		}
		List<Boolean> checkResult = new ArrayList<>();
		int count = 0;
		for (String srcFile : srcFiles) {
			count++;
			// One Boolean per file, in input order.
			checkResult.add(Boolean.valueOf(MosaicToolkit.isValidCOG(srcFile)));
			String msg = String.format(InternalResource.loadString("sender_BatchIsValidCOG", "processes_imagemanagement_resources"), Integer.valueOf(count), Integer.valueOf(srcFiles.size()));
			sender.fire(srcFiles.size(), count, msg);
			// A cancel stops the loop, so the list can be shorter than srcFiles.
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
		// Image files of the mosaic, overviews left out.
		HashMap<String, String> files = MosaicToolkit.getAllFiles(sourceDataset, false);
		checkResult = new ArrayList<String>();
		size = files.size();
		// One check result string per file, in the map's iteration order; filterFilesByCheck reads
		// these entries as JSON objects.
		for (String fileName : files.values()) {
			count++;
			String result = MosaicToolkit.checkMosaicFile(fileName, true);
			checkResult.add(result);

			String msg = InternalResource.loadString("sender_checkDatasetMosaic", "processes_imagemanagement_resources");
			sender.fire(size, count, msg + ":" + count + "/" + size);
			// A cancel stops the loop and returns the results gathered so far.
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
		// The 1% event is fired before the input check, so a null or empty list returns null
		// without the 100% event.
		sender.fire(1, msg);
		if (checkedFileList == null || checkedFileList.size() < 1) {
			return null;
		}
		// For "notExist" the result is simply every entry whose notExist flag is true.
		if (mosaicCheckType.getName().equals("notExist")) {
			// Entries are parsed as JSON; anything that does not parse to a JSON object is
			// dropped, and the file path is taken from the "file" key.
			filterResult = checkedFileList.parallelStream()
					.map(checkResult -> JSON.parse(checkResult))
					.filter(checkResultObj -> checkResultObj instanceof Map)
					.map(checkResultObj -> (Map) checkResultObj)
					.filter(checkResultMap -> checkResultMap.get(mosaicCheckType.getName()).equals(true))
					.map(checkResultMap -> checkResultMap.get("file").toString())
					.collect(Collectors.toList());
		} else {
			// For other check types the result is the files that exist and have the requested flag
			// set to true.
			filterResult = checkedFileList.parallelStream()
					.map(checkResult -> (JSON.parse(checkResult)))
					.filter(checkResultObj -> checkResultObj instanceof Map)
					.map(checkResultObj -> (Map) checkResultObj)
					.filter(checkResultMap -> checkResultMap.get("notExist").equals(false))
					.filter(checkResultMap -> checkResultMap.get(mosaicCheckType.getName()).equals(true))
					.map(checkResultMap -> (checkResultMap.get("file").toString()))
					.collect(Collectors.toList());
			// Missing files are appended after the matching ones. Example for type X:
			// A{notExist:false, X:true}, B{notExist:true} and C{notExist:false, X:false} give [A,
			// B].
			List<String> notExistFiles = checkedFileList.parallelStream()
					.map(checkResult -> JSON.parse(checkResult))
					.filter(checkResultObj -> checkResultObj instanceof Map)
					.map(checkResultObj -> (Map) checkResultObj)
					.filter(checkResultMap -> checkResultMap.get("notExist").equals(true))
					.map(checkResultMap -> (checkResultMap.get("file").toString()))
					.collect(Collectors.toList());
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
		// Image files of the mosaic, overviews left out; the report text comes from
		// MosaicHelper.buildFilesStatistics.
		HashMap<String, String> fileMaps = MosaicToolkit.getAllFiles(sourceDataset, Boolean.valueOf(false));
		Collection<String> files = fileMaps.values();

		return MosaicHelper.buildFilesStatistics(files, context);
	}
	
	/**
	 * 获取镶嵌数据集List内所有文件的分析结果，返回结果报表
	 */
	@NamespaceDef(namespace = "com.torrerio.mosaic.check", title = "Title_CheckMosaicDataset", description = "Description_CheckMosaicDataset")
	@ProcessDef(name = "datasetMosaicListReport", caption = "mosaic_datasetMosaicListReport_cap", description = "mosaic_datasetMosaicListReport_des")
	@OutputDef(name = "reportResult", caption = "Caption_ReportResult", description = "Caption_ReportResult", dataType = String.class)
	public static String datasetMosaicListReport(@InputDef(name = "sourceDatasets", caption = "Caption_DatasetMosaicList", description = "Caption_DatasetMosaicList") List<DatasetMosaic> sourceDatasets, AnnotatedStaticMethodProcessContext context) {
		MosaicEventSender sender = new MosaicEventSender(context);
		// One step per input dataset.
		sender.setStepCount(sourceDatasets.size());
		// A set, so a file that belongs to several mosaics enters the report once.
		HashSet<String> files = new HashSet<>();
		for (DatasetMosaic sourceDataset : sourceDatasets) {
			HashMap<String, String> fileMaps = MosaicToolkit.getAllFiles(sourceDataset, false);
			files.addAll(fileMaps.values());
			sender.step();
			// A cancel stops collecting, and the report is built from the files gathered so far.
			if (sender.isCancel()){
				break;
			}

		}

		return MosaicHelper.buildFilesStatistics(files, context);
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
		// testCount and pyramidLevel are passed through unchanged; the result text comes from
		// MosaicToolkit.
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

		// testCount and pyramidLevel are passed through unchanged; the result text comes from
		// MosaicToolkit.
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

		// containsOverviews decides whether overview files are part of the list.
		HashMap<String, String> fileMaps = MosaicToolkit.getAllFiles(sourceDataset, containsOverviews);
		// An empty file map is logged and returns null, with no 100% event.
		if (fileMaps.isEmpty()){
			String errMsg = InternalResource.loadString("Log_GetAllFilesReturnsEmpty", "processes_imagemanagement_resources");
			CustomLog2GPAUtils.WARN(context, errMsg);
			return null;
		}
		// Only the file paths, the map values, are returned.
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
		// containsOverviews decides whether overview files are part of the list.
		HashMap<String, String> fileMaps = MosaicToolkit.getAllFiles(sourceDataset, containsOverviews);
		if (fileMaps.isEmpty()){
			String errMsg = InternalResource.loadString("Log_GetAllFilesReturnsEmpty", "processes_imagemanagement_resources");
			CustomLog2GPAUtils.WARN(context, errMsg);
			return null;
		}
		// The target's parent folder must already exist; otherwise nothing is written, nothing is
		// logged and null is returned after the 100% event.
		if (FileUtils.exists(FileUtils.getParentFilePath(targetPath))){
			List<String> fileList = new ArrayList<>(fileMaps.values());
			if (!fileList.isEmpty()) {
				try {
					// An IOException while writing is printed to standard error and gives a null
					// result.
					FileUtils.outPutToFile(new ArrayList<>(fileList), targetPath);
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
		// Both the mosaic and the target datasource are required; otherwise null is returned
		// before any progress event.
		if (mosaicDataset == null || resultDatasource == null) {
			return null;
		}
		String msg = InternalResource.loadString("sender_start_ExportMosaicGeometric", "processes_imagemanagement_resources");
		sender.fire(1, msg);
		DatasetVector saveGeometricDataset = null;
		// BOUNDARY and CLIP select those sub-datasets; every other subtype exports the footprints.
		if (mosaicSubType == MosaicSubType.BOUNDARY) {
			saveGeometricDataset = mosaicDataset.getBoundaryDataset();
		} else if (mosaicSubType == MosaicSubType.CLIP) {
			saveGeometricDataset = mosaicDataset.getClipDataset();
		} else {
			saveGeometricDataset = mosaicDataset.getFootprintDataset();
		}
		// The requested name is replaced by a free one, so an existing dataset is never
		// overwritten and the result may carry a different name.
		String datasetName = resultDatasource.getDatasets().getAvailableDatasetName(resultDatasetName);
		// The result is always a region dataset, with the mosaic's encode type.
		DatasetVectorInfo vectorInfo = new DatasetVectorInfo(datasetName, DatasetType.REGION);
		vectorInfo.setEncodeType(mosaicDataset.getEncodeType());
		DatasetVector resultDatasetRegion = resultDatasource.getDatasets().create(vectorInfo);
		// Every record of the chosen sub-dataset is read and appended in one call.
		Recordset sourceRecordset = saveGeometricDataset.getRecordset(false, CursorType.DYNAMIC);
		msg = InternalResource.loadString("sender_ExportMosaicGeometric", "processes_imagemanagement_resources");
		sender.fire(15, msg);
		resultDatasetRegion.append(sourceRecordset);
		sourceRecordset.dispose();
		// The projection is copied from the mosaic after the records are appended.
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
		// A missing file is logged through the class logger and returns null.
		File dataSourceFile = new File(datasourceFilePath);
		if (!dataSourceFile.exists()) {
			logger.error("file not exists");
			return null;
		}
		DatasourceConnectionInfo connectionInfo = new DatasourceConnectionInfo(datasourceFilePath, dataSourceFile.getName(), "");
		// The engine follows the extension, case-insensitive: .udbx and .udb are set explicitly;
		// any other extension keeps the connection info's own engine type.
		if (datasourceFilePath.toLowerCase().endsWith(".udbx")) {
			connectionInfo.setEngineType(EngineType.UDBX);
		} else if (datasourceFilePath.toLowerCase().endsWith(".udb")) {
			connectionInfo.setEngineType(EngineType.UDB);
		}

		Datasource datasource = new Datasource(connectionInfo.getEngineType());
		if (!datasource.open(connectionInfo)) {
			ErrorInfo errorInfo = Toolkit.getLastError2();
			if (errorInfo != null) {
				logger.error(errorInfo.getMarker() + " : " + errorInfo.getMessage());
			} else {
				logger.error(InternalResource.loadString("Log_datasourceOpenError", "processes_imagemanagement_resources"));
			}
			return null;
		}
		// A datasource without a dataset of that name is closed again before returning null.
		if (!datasource.getDatasets().contains(mosaicDatasetName)) {
			logger.error("datasource not contains dataset:{}", mosaicDatasetName);
			datasource.close();
			return null;
		}
		// 获取镶嵌数据集
		Dataset dataset = DatasourceUtils.cacheDatasource(datasource).getDatasets().get(mosaicDatasetName);
		// The class must be exactly DatasetMosaic; any other type is logged and returns null.
		if (!((Object) dataset).getClass().equals(DatasetMosaic.class)) {
			logger.error("dataset:{} is not DatasetMosaic type", mosaicDatasetName);
			return null;
		}
		return (DatasetMosaic) (Object) dataset;
	}

	@NamespaceDef(namespace = "com.torrerio.mosaic.export", title="Title_ExportData",description="Description_ExportData")
	@ProcessDef(name = "openDatasetMosaic", caption = "mosaic_openDatasetMosaic_cap", description = "mosaic_openDatasetMosaic_des", version = 1.1)
	@OutputDef(name = resultDatasetName, outputMode = OutputMode.OPEN, caption = "public_p_resultDataset_cap", description = "mosaic_p_resultDataset_des")
	public static DatasetMosaic openDatasetMosaic(
			@InputDef(name = "dataConnInfo", meta = { "stringType=connection",
					"connection.mode=select", "target=dataset",
					"supportDataType=sdx", "supportDatasetType=mosaic" }, caption = "mosaic_p_dataConnInfo_cap", description = "mosaic_p_dataConnInfo_des") String dataConnInfo,
			AnnotatedStaticMethodProcessContext context) {
		DefaultEventSender defaultEventSender = new DefaultEventSender(context);
		defaultEventSender.fire(0, InternalResource.loadString(
				"sender_start_openDatasetMosaic", "processes_imagemanagement_resources"));
		// A null or empty connection string is logged and returns null.
		if (StringUtils.isNullOrEmpty(dataConnInfo)) {
			CustomLog2GPAUtils.WARN(context, InternalResource.loadString(
					"Log_DataConnInfoIsNull", "processes_imagemanagement_resources"));
			return null;
		}
		// DatasourceUtils turns the connection string into connection info, whose engine type
		// selects the Datasource implementation.
		DatasourceConnectionInfo connectionInfo = DatasourceUtils
				.getDatasourceConnectionInfo(dataConnInfo);
		Datasource datasource = new Datasource(
				connectionInfo.getEngineType());
		boolean isOPen = datasource.open(connectionInfo);
		if (!isOPen) {
			ErrorInfo errorInfo = Toolkit.getLastError2();
			if (errorInfo != null) {
				CustomLog2GPAUtils.ERROR(context, errorInfo.getMarker() + " : "
						+ errorInfo.getMessage());
			} else {
				CustomLog2GPAUtils
						.ERROR(context, InternalResource.loadString(
								"Log_datasourceOpenError", "processes_imagemanagement_resources"));
			}
			return null;
		}
		DatasetMosaic resultDataset = null;
		// The same string is also parsed as parameters; its "dataset" entry names the dataset to
		// open.
		Map<?, ?> pamaraMap = InputParamsTools
				.convertParamsCommand(dataConnInfo);
		String datasetName = (String) pamaraMap
				.get("dataset");

		// The lookup goes through the datasource returned by DatasourceUtils.cacheDatasource.
		Datasource inputResDatasource = DatasourceUtils.cacheDatasource(datasource);

		if (inputResDatasource.getDatasets().contains(datasetName)) {
			Dataset dataset = inputResDatasource.getDatasets().get(datasetName);
			// A dataset that is null or not exactly of class DatasetMosaic is logged with its name
			// and returns null.
			if (dataset != null && dataset.getClass().equals(DatasetMosaic.class)) {
				resultDataset = (DatasetMosaic) (Object) dataset;
			} else {
				CustomLog2GPAUtils.WARN(context, datasetName + InternalResource
						.loadString("Log_IsNotDatasetMosaicType", "processes_imagemanagement_resources"));
				return null;
			}
		} else {
			CustomLog2GPAUtils.WARN(context,
					InternalResource.loadString("Log_DatasourceIsNotContains", "processes_imagemanagement_resources")
							+ datasetName);
			return null;
		}
		defaultEventSender.fire(100, InternalResource.loadString(
				"sender_openDatasetMosaic_finish", "processes_imagemanagement_resources"));
		return resultDataset;
	}


	@NamespaceDef(namespace = "com.torrerio.mosaic.export", title="Title_ExportData",description="Description_ExportData")
	@ProcessDef(name = "reopenDatasource", caption = "mosaic_reopenDatasource_cap", description = "mosaic_reopenDatasource_des")
	@OutputDef(name = "resultDatasource",  caption = "public_p_resultDatasource_cap", description = "mosaic_p_resultDatasource_des")
	public static Datasource reopenDatasource(
			@InputDef(name = "dataset", caption = "mosaic_p_dataset_cap", description = "mosaic_p_dataset_des") Dataset dataset,
			@InputDef(name = "isReadOnly", caption = "mosaic_p_isReadOnly_cap", description = "mosaic_p_isReadOnly_des") boolean isReadOnly,
			AnnotatedStaticMethodProcessContext context) {
		DefaultEventSender defaultEventSender = new DefaultEventSender(context);
		try {
			defaultEventSender.fire(0, InternalResource.loadString(
					"sender_start_reopenDatasource", "processes_imagemanagement_resources"));
			// The connection info is copied through its XML form before anything is closed, so the
			// reopen does not depend on the closed datasource's own object.
			DatasourceConnectionInfo con = dataset.getDatasource()
					.getConnectionInfo();
			DatasourceConnectionInfo castConn = new DatasourceConnectionInfo();
			castConn.fromXML(con.toXML());
			Datasource selectDatasource = dataset.getDatasource();
			Workspace workspace = selectDatasource.getWorkspace();
			// Only an open datasource is closed; a closed one is simply reopened with the copied
			// connection.
			if (selectDatasource.isOpened()) {
				if (selectDatasource.getLockState() == LockStateType.LOCKNONE) { //数据处于未锁定 或者不是待释放。就关闭源数据集。
					Datasets datasets = selectDatasource.getDatasets();
					for (int i = 0; i < datasets.getCount(); i++) {
						// Closing happens only while neither the datasource nor the dataset is
						// locked.
						if (dataset.getLockState() == LockStateType.LOCKNONE) {
							// A vector dataset's child dataset is closed first, when it exists and
							// is not disposed.
							if (dataset instanceof DatasetVector) {
								if (null != ((DatasetVector) dataset).getChildDataset() && !((DatasetVector) dataset).getChildDataset().isDisposed()) {  //校正数据集存在子数据集，关闭子数据集。
									((DatasetVector) dataset).getChildDataset().close();
								}
							}
							// For a mosaic, the boundary, footprint and clip sub-datasets are
							// closed before the mosaic itself.
							if ((Object) dataset instanceof DatasetMosaic) {
								DatasetMosaic datasetMosaic = ((DatasetMosaic) (Object) dataset);
								DatasetVector boundary = datasetMosaic.getBoundaryDataset();
								if (null != boundary && !boundary.isDisposed()) {
									boundary.close();
								}
								DatasetVector footPrint = datasetMosaic.getFootprintDataset();
								if (null != footPrint && !footPrint.isDisposed()) {
									footPrint.close();
								}
								DatasetVector clip = datasetMosaic.getClipDataset();
								if (null != clip && !clip.isDisposed()) {
									clip.close();
								}
							}
							if (!dataset.isDisposed()) {
								dataset.close();
							}
						}
					}
				}
				// A datasource that belongs to a workspace is closed through the workspace's
				// datasource list by its alias, otherwise directly.
				if (workspace != null) {
					workspace.getDatasources().close(
							selectDatasource.getAlias());
				} else {
					selectDatasource.close();
				}
			}
			// The copy carries the requested read-only flag.
			castConn.setReadOnly(isReadOnly);
			// With a workspace the datasource is reopened through it, so it joins the same
			// workspace again; without one a standalone Datasource is opened, and its open result
			// is not checked.
			if (workspace != null) {
				return workspace.getDatasources().open(castConn);
			}
			Datasource reopenedDatasource = new Datasource(castConn.getEngineType());
			reopenedDatasource.open(castConn);
			return reopenedDatasource;
		} finally {
			// 100% is fired in the finally block, so it also follows an exception.
			defaultEventSender.fire(100, InternalResource.loadString(
					"sender_reopenDatasource_finish", "processes_imagemanagement_resources"));
		}
	}

	@NamespaceDef(namespace = "com.torrerio.mosaic.export", title="Title_ExportData",description="Description_ExportData")
	@ProcessDef(name = "filePath", caption = "imageService_getFilePathList_cap", description = "imageService_getFilePathList_des")
	@OutputDefs({ @OutputDef(name = "imageserviceFilePath", caption = "imageService_getFilePathList_result_cap", description = "imageService_getFilePathList_result_des", meta = {
			"stringType=filePath", "supportFileSystem=local",
			"supportFileType=file" }, dataType = String[].class),
			@OutputDef(name = "Bounds", caption = "Caption_Bounds", description = "Caption_Bounds", dataType = GeoRegion[].class)})
	static Map<String,Object> getFilePathList(
			@InputDef(name = "imageserviceURL", caption = "imageServiceUrl_cap", description = "imageServiceUrl_des") String imageserviceURL,
			@InputDef(name = "token", caption = "imageService_token_cap", description = "imageService_token_des") String token,
			@InputDef(name = "Bounds", caption = "Caption_Bounds", description = "Caption_Bounds", isRequired = false) Rectangle2D bounds,
			AnnotatedStaticMethodProcessContext context) {
		DefaultEventSender defaultEventSender = new DefaultEventSender(context);
		Map<String,Object> result = new HashMap<>();
		List<String> filePathList = new ArrayList<>();
		List<GeoRegion> boundsList = new ArrayList<>();
		// One HTTP client serves the request and is closed in the finally block.
		CloseableHttpClient httpClient = HttpClients.createDefault();
		try {
			defaultEventSender.fire(0, InternalResource.loadString(
					"sender_start_getFilePathList", "processes_imagemanagement_resources"));
			// The search URL is everything up to and including "/restjsr/" plus search.json with
			// the token, e.g. .../restjsr/collections/c1 gives .../restjsr/search.json?token=T.
			String url = imageserviceURL.substring(0,imageserviceURL.indexOf("/restjsr/")+9);
			url += "search.json?token="+token+"";
			HttpPost httpPost = new HttpPost(url);
			// The collection ID is everything after "/collections/", e.g. "c1" for
			// .../restjsr/collections/c1.
			String collectionID = imageserviceURL.substring(imageserviceURL.indexOf("/collections/")+13);
			// The connection timeout is 300 * 1000 ms, i.e. 300 seconds.
			httpPost.setConfig(RequestConfig.custom().setConnectTimeout(300 * 1000).build());
			JSONObject para = new JSONObject();
			JSONArray colectionIDJsonArray  = new JSONArray();
			colectionIDJsonArray.add(collectionID);
			// The request asks for the collection and for real hrefs; a bbox is added only for
			// non-null, non-empty bounds.
			para.put("collections",colectionIDJsonArray);
			para.put("realHref",true);
			JSONArray bboxJsonArray  = new JSONArray();
			GeoRegion clipBounds = null;
			if (bounds != null) {
				if (!bounds.isEmpty()) {
					// The bbox order is left, bottom, right, top.
					bboxJsonArray.add(bounds.getLeft());
					bboxJsonArray.add(bounds.getBottom());
					bboxJsonArray.add(bounds.getRight());
					bboxJsonArray.add(bounds.getTop());
					para.put("bbox",bboxJsonArray);
					GeoRectangle clip = new GeoRectangle(bounds, 0);
					// The request bounds are also kept as a region, so each result footprint can
					// be clipped to them.
					clipBounds = clip.convertToRegion();
				}
			}
			StringEntity stringEntity = new StringEntity(para.toString(), ContentType.APPLICATION_JSON);
			httpPost.setEntity(stringEntity);
			try (CloseableHttpResponse response = httpClient.execute(httpPost)) {
				// Only status 200 is read; any other status is logged and gives empty arrays.
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity resultEntity = response.getEntity();
					if (resultEntity != null) {
						JSONObject resultJson = JSONObject.parseObject(EntityUtils.toString(resultEntity));
						JSONArray featuresArray = (JSONArray)resultJson.get("features");
						Iterator<Object> it = featuresArray.iterator();
						while (it.hasNext()) {
							JSONObject featuresObj = (JSONObject) it.next();
							JSONObject assets = (JSONObject)featuresObj.get("assets");
							JSONArray assetsByJsonArray = featuresObj.getJSONArray("bbox");
							JSONObject dataJsonObj = (JSONObject) assets.get("data");
							// Features are read from assets.data.href; a feature without an href
							// adds neither a path nor a bound, so both arrays stay the same
							// length.
							Object filePath = dataJsonObj.get("href");
							if (filePath != null) {
								filePathList.add(filePath.toString());
								// The feature bbox is read as left, bottom, right, top and turned
								// into a region.
								Rectangle2D rectangle2D = new Rectangle2D(assetsByJsonArray.getDouble(0),assetsByJsonArray.getDouble(1),assetsByJsonArray.getDouble(2),assetsByJsonArray.getDouble(3));
								GeoRectangle selectArea = new GeoRectangle(rectangle2D, 0);
								GeoRegion geoRegion = selectArea.convertToRegion();
								// With request bounds, each footprint is clipped to them by
								// Geometrist.clip; without, it is kept whole.
								if (clipBounds != null){
									GeoRegion clipResultbounds = (GeoRegion) Geometrist.clip(geoRegion, clipBounds);
									boundsList.add(clipResultbounds);
								}else{
									boundsList.add(geoRegion);
								}
							}
						}
					}
				} else {
					CustomLog2GPAUtils.WARN(context, InternalResource.loadString("Log_ResponseBodyIsEmpty",
							"processes_imagemanagement_resources"));
				}
			}
			// Both outputs are arrays, empty when nothing matched or the status was not 200.
			result.put("imageserviceFilePath",filePathList.toArray(new String[0]));
			result.put("Bounds",boundsList.toArray(new GeoRegion[0]));
		} catch (IOException e) {
			// An IOException is logged and the map is returned without either key.
			CustomLog2GPAUtils.ERROR(context, e.getMessage(), e);
        } finally {
			try {
				// The client is closed on every path; a close failure is only logged.
				httpClient.close();
			} catch (IOException e) {
				CustomLog2GPAUtils.ERROR(context, e.getMessage(), e);
			}
			defaultEventSender.fire(100, InternalResource.loadString(
					"sender_getFilePathList_finish", "processes_imagemanagement_resources"));
        }
		return result;
	}

	@NamespaceDef(namespace = "com.torrerio.mosaic.export", title="Title_ExportData",description="Description_ExportData")
	@ProcessDef(name = "getDataset", caption = "mosaic_getDataset_cap", description = "mosaic_getDataset_des")
	@OutputDefs({ @OutputDef(name = "resultDatasetMosaic", caption = "public_p_resultDataset_cap", description = "mosaic_p_resultDataset_des", dataType = DatasetMosaic.class),
			@OutputDef(name = "footprintDataset", caption = "mosaic_footprintDataset_cap", description = "mosaic_footprintDataset_des", dataType = DatasetVector.class),
			@OutputDef(name = "boundaryDataset", caption = "mosaic_boundaryDataset_cap", description = "mosaic_boundaryDataset_des", dataType = DatasetVector.class),
			@OutputDef(name = "clipDataset", caption = "mosaic_clipDataset_cap", description = "mosaic_clipDataset_des", dataType = DatasetVector.class)})
	static Map<String, Object> getDataset(
			@InputDef(name = "imageserviceUrl", caption = "imageServiceUrl_cap", description = "imageServiceUrl_des") String imageserviceUrl,
			@InputDef(name = "token", caption = "imageService_token_cap", description = "imageService_token_des") String token,
			AnnotatedStaticMethodProcessContext context) {
		DefaultEventSender defaultEventSender = new DefaultEventSender(context);
		Map<String, Object> resultMap = new HashMap<>();
		CloseableHttpClient httpClient = HttpClients.createDefault();
		try {
			defaultEventSender.fire(0, InternalResource.loadString(
					"sender_start_getDataset", "processes_imagemanagement_resources"));
			String datasetConnectionInfo = "";
			// The collection is fetched from the given URL with .json and the token appended.
			HttpGet httpGet = new HttpGet(imageserviceUrl + ".json?token="+token+"");
			// The connection timeout is 300 seconds.
			httpGet.setConfig(RequestConfig.custom().setConnectTimeout(300 * 1000).build());
			try (CloseableHttpResponse response = httpClient.execute(httpGet)) {
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity resultEntity = response.getEntity();
					if (resultEntity != null) {
                        JSONObject collectionInfo = JSON.parseObject(EntityUtils.toString(resultEntity));
                        datasetConnectionInfo = collectionInfo.getString("datasetConnection");
                        // The connection string must contain " --readonly=true"; only the part
                        // before it is kept, so the datasource opens with the remaining options.
                        datasetConnectionInfo = datasetConnectionInfo.substring(0, datasetConnectionInfo.indexOf(" --readonly=true"));
                    }
				} else {
					// A non-200 status is logged and leaves the connection string empty, which
					// ends the method with null below.
					CustomLog2GPAUtils.WARN(context, InternalResource.loadString("Log_ResponseUnsuccessful",
							"processes_imagemanagement_resources"));
				}
			}catch (IOException e){
				CustomLog2GPAUtils.ERROR(context, e.getMessage(), e);
			} finally {
                try {
                    // The client is closed right after the request, before the datasource is
                    // opened.
                    httpClient.close();
                } catch (IOException e) {
                    CustomLog2GPAUtils.ERROR(context, e.getMessage(), e);
                }
            }
			 // An empty connection string, from a failed request or a missing value, is logged and
			 // returns null.
			 if (StringUtils.isNullOrEmpty(datasetConnectionInfo)) {
			 	CustomLog2GPAUtils.WARN(context, InternalResource.loadString(
                            "Log_DataConnInfoIsNull", "processes_imagemanagement_resources"));
			        return null;
                 }
                 DatasourceConnectionInfo connectionInfo = DatasourceUtils
                     .getDatasourceConnectionInfo(datasetConnectionInfo);
                 EngineType engineType = connectionInfo.getEngineType();
                 // Only the POSTGRESQL and PGGIS engines are accepted; any other engine is logged
                 // with its name and returns null.
                 if (!EngineType.POSTGRESQL.equals(engineType) && !EngineType.PGGIS.equals(engineType)){
                     CustomLog2GPAUtils.WARN(context, InternalResource.loadString("Log_NotSupportEngineType",
                         "processes_imagemanagement_resources")+engineType);
                     return null;
                 }
                 Datasource datasource = new Datasource(connectionInfo.getEngineType());
                 boolean isOPen = datasource.open(connectionInfo);
                 if (!isOPen) {
                     ErrorInfo errorInfo = Toolkit.getLastError2();
                     if (errorInfo != null) {
                         CustomLog2GPAUtils.ERROR(context, errorInfo.getMarker() + " : "
                             + errorInfo.getMessage());
                     } else {
                         CustomLog2GPAUtils
                             .ERROR(context, InternalResource.loadString("Log_datasourceOpenError",
                                 "processes_imagemanagement_resources"));
                     }
                     return null;
                 }
                 DatasetMosaic dataset = null ;
                Map<?, ?> pamaraMap = InputParamsTools
                     .convertParamsCommand(datasetConnectionInfo);
                 // The dataset name is the "dataset" entry of the connection string.
                 String datasetName = (String) pamaraMap
                     .get("dataset");
                 Datasource inputResDatasource = DatasourceUtils.cacheDatasource(datasource);
                 if (inputResDatasource.getDatasets().contains(datasetName)) {
                     // The mosaic and its three sub-datasets are returned together, keyed by their
                     // output names.
                     dataset = (DatasetMosaic) (Object) inputResDatasource.getDatasets().get(datasetName);
                     DatasetVector boundary = dataset.getBoundaryDataset();
                     DatasetVector footPrint = dataset.getFootprintDataset();
                     DatasetVector clip = dataset.getClipDataset();
                      resultMap.put("resultDatasetMosaic", dataset);
                      resultMap.put("footprintDataset", footPrint);
                      resultMap.put("boundaryDataset", boundary);
                      resultMap.put("clipDataset", clip);
                  }else {
                      CustomLog2GPAUtils.WARN(context,
                          InternalResource.loadString("Log_DatasourceIsNotContains", "processes_imagemanagement_resources")
                              + datasetName);
                      return null;
                  }
		}
		catch (Exception e){
			// Any exception in the block is logged, and the map is returned with whatever keys
			// were set before it.
			CustomLog2GPAUtils.ERROR(context, e.getMessage(), e);
		} finally {
		// 100% is fired in the finally block, on every path including the null returns.
		defaultEventSender.fire(100, InternalResource.loadString(
				"sender_getDataset_finish", "processes_imagemanagement_resources"));
		}
		return resultMap;
	}


    /**
     * @Title 导出数据
     */
    @NamespaceDef(namespace = "com.torrerio.mosaic.export", title = "Title_ExportData", description = "Description_ExportData")
    @ProcessDef(name = "exportCollectionVRT", caption = "Caption_ExportCollectionVRT", description = "Description_ExportCollectionVRT")
    @OutputDefs({@OutputDef(name = "server", dataType = String.class, meta = "stringType=filePath", caption ="Caption_Output_VRTFilePath", description = "Description_Output_VRTFilePath"),
	    @OutputDef(name = "dataset", dataType = Dataset.class, caption = "Caption_Output_VRTDataset", description = "Description_Output_VRTDataset")})
    static Map<String,Object> exportCollectionVRT(@InputDef(name="url", caption = "caption_url", description = "description_url")String url,
						  @InputDef(name="token", caption = "caption_token", description = "description_token")String token,
						  @InputDef(name="bbox", caption = "caption_bbox", description = "description_bbox")String bbox,
						  @InputDef(name="tempDir", caption = "caption_tempDir", description = "description_tempDir", meta = {"stringType=filePath", "supportFileSystem=local", "supportFileType=directory"}) String tempDir) throws Exception {
	Map<String,Object>resultMap = new HashMap<>();
	// bbox and token are inserted into the query text unchanged.
	String exportCollectionVRTUrl =String.format("%s/exportvrt.json?bbox=%s&token=%s", url, bbox, token);
	cn.hutool.json.JSONObject jsonObject = JSONUtil.parseObj(HttpRequest.get(exportCollectionVRTUrl).execute().body());
	// A response object with exactly two top-level keys is treated as an error: its error.errorMsg
	// becomes the message of a RuntimeException.
	if (jsonObject.size() == 2) {
	    cn.hutool.json.JSONObject error = jsonObject.getJSONObject("error");
	    String errorMsg = error.getStr("errorMsg");
	    throw new RuntimeException(errorMsg);
	}
	String content = jsonObject.getStr("content");
	boolean origin = jsonObject.getBool("origin");
	boolean localFile = jsonObject.getBool("localFile");
	// hrefList pairs local paths with hrefs; it may be absent, which leaves the map empty.
	cn.hutool.json.JSONArray hrefList = jsonObject.getJSONArray("hrefList");
	Map<String,String> hrefMap = new HashMap<>();
	Dataset dataset = null;
	String server = "";
	if (Objects.nonNull(hrefList)) {
	    for (int i = 0; i < hrefList.size(); i++) {
		cn.hutool.json.JSONObject obj = hrefList.getJSONObject(i);
		// Backslashes in local paths become slashes before they are used as keys, e.g.
		// C:\data\a.tif becomes C:/data/a.tif, so replaceSourcePaths sees one form.
		hrefMap.put(obj.getStr("localPath").replaceAll("\\\\", "/"), obj.getStr("href"));
	    }
	}
	//文件转VRT单文件返回
	if (content.startsWith("<VRTDataset")) {
	    Path vrtFile = Paths.get(tempDir, UUID.randomUUID().toString(), "main.vrt");
	    //先创建目录
	    File parentFile = vrtFile.toFile().getParentFile();
	    parentFile.mkdirs();
	    // Source paths in the document are replaced from hrefMap only when
	    // MosaicHelper.shouldRebuild says so for the origin and localFile flags.
	    if (MosaicHelper.shouldRebuild(origin, localFile, hrefMap)) {
		content = MosaicHelper.replaceSourcePaths(content, hrefMap);
	    }
	    MosaicHelper.writeBytesToFile(vrtFile.toFile(), content.getBytes());
	    // The VRT is opened in a new Workspace with the IMAGEPLUGINS engine, and the first dataset
	    // of that datasource is returned.
	    Workspace workspace = new Workspace();
	    DatasourceConnectionInfo connectionInfo = new DatasourceConnectionInfo();
	    connectionInfo.setServer(vrtFile.toString());
	    connectionInfo.setEngineType(EngineType.IMAGEPLUGINS);
	    Datasource datasource = workspace.getDatasources().open(connectionInfo);
	    dataset = datasource.getDatasets().get(0);
	    server = vrtFile.toString();
	}else if(content.startsWith("<SuperMapVRTDataset>")){//一个SuperMapVRTDataset及N个InnerVRTFile
	    Path supermapVRTDir = Paths.get(tempDir, UUID.randomUUID().toString());
	    supermapVRTDir.toFile().mkdirs();
	    // The first VRTFile element's DataBytes is decoded by MosaicHelper.decompressBase64 and
	    // written as main.vrt, the entry point for opening the dataset.
	    Document document = XmlUtil.readXML(content);
	    Element fileElement = (Element)document.getElementsByTagName("VRTFile").item(0);
	    Element dataElement = (Element)fileElement.getElementsByTagName("DataBytes").item(0);
	    String xmlDta = dataElement.getTextContent();
	    //main.vrt作为数据集入口用
	    File mainFile = new File(supermapVRTDir.toString(), "main.vrt");
	    String mainContent = new String(MosaicHelper.decompressBase64(xmlDta));
	    if (MosaicHelper.shouldRebuild(origin, localFile, hrefMap)) {
		mainContent = MosaicHelper.replaceSourcePaths(mainContent, hrefMap);
	    }
	    MosaicHelper.writeBytesToFile(mainFile, mainContent.getBytes());
	    // Each InnerVRTFile is decoded the same way and written under its name attribute inside
	    // the same folder, so relative references from main.vrt resolve there.
	    NodeList innerFiles = document.getElementsByTagName("InnerVRTFile");
	    for (int i = 0; i < innerFiles.getLength(); i++) {
		Element innerFile = (Element) innerFiles.item(i);
		String name = innerFile.getAttribute("name");
		Element dataBytes = (Element) innerFile.getElementsByTagName("DataBytes").item(0);
		String innerXmlData = dataBytes.getTextContent();
		String innerContent = new String(MosaicHelper.decompressBase64(innerXmlData));
		if (MosaicHelper.shouldRebuild(origin, localFile, hrefMap)) {
		    innerContent = MosaicHelper.replaceSourcePaths(innerContent, hrefMap);
		}
		Path baseDir = supermapVRTDir.toAbsolutePath().normalize();
		Path innerPath = baseDir.resolve(name).normalize();
		// The normalised target must stay inside the export folder and must not be the folder
		// itself: "sub/a.vrt" is written, "../a.vrt" and "." throw IllegalArgumentException.
		if (!innerPath.startsWith(baseDir) || innerPath.equals(baseDir)) {
		    throw new IllegalArgumentException("InnerVRTFile name is outside the output directory: " + name);
		}
		File innerFile1 = innerPath.toFile();
		MosaicHelper.writeBytesToFile(innerFile1, innerContent.getBytes());
	    }
	    Workspace workspace = new Workspace();
	    DatasourceConnectionInfo connectionInfo = new DatasourceConnectionInfo();
	    connectionInfo.setServer(mainFile.getAbsolutePath());
	    connectionInfo.setEngineType(EngineType.IMAGEPLUGINS);
	    // The main file is opened with the IMAGEPLUGINS engine in a new Workspace, and its first
	    // dataset is returned.
	    Datasource datasource = workspace.getDatasources().open(connectionInfo);
	    dataset = datasource.getDatasets().get(0);
	    server = mainFile.getAbsolutePath();
	}
	// Content that matches neither form returns an empty server path and a null dataset.
	resultMap.put("server",server);
	resultMap.put("dataset",dataset);
	return resultMap;
    }

    /**
     * 	 * @Title 拼接影像集瓦片更新
     */
    @NamespaceDef(namespace = "com.torrerio.mosaic.export", title = "Title_ExportData", description = "Description_ExportData")
    @ProcessDef(name = "tileUpdate", caption = "Caption_TileUpdate", description = "Description_TileUpdate")
    @OutputDefs({@OutputDef(name = "workspaceFile", dataType = String.class, caption = "Caption_Output_WorkspaceFile", description = "Description_Output_WorkspaceFile"),
	    @OutputDef(name = "mapName", dataType = String.class, caption = "Caption_Output_MapName", description = "Description_Output_MapName"),
	    @OutputDef(name = "sciFileList", dataType = String.class, caption = "Caption_Output_SciFileList", description = "Description_Output_SciFileList"),
    	    @OutputDef(name = "output", dataType = String.class, caption = "Caption_Output_Output", description = "Description_Output_Output"),
    	    @OutputDef(name = "sciFile", dataType = String.class, caption = "Caption_Output_SciFile", description = "Description_Output_SciFile")})
    public static Map<String,String> tileUpdate(
	    @InputDef(name = "url", caption = "caption_url", description = "description_url") String url,
	    @InputDef(name = "token", caption = "caption_token", description = "description_token") String token,
			  @InputDef(name = "region", caption="caption_region", description = "description_region",
			   meta ={"supportType={REGION,REGION3D}",
					"stringType=connection","connection.mode=select","target=dataset","supportDataType=sdx"},
			   isRequired = false)  String regionDataset,
			  @InputDef(name = "boundList", caption="caption_boundList", description = "description_boundList", isRequired = false)  Rectangle2D[] boundList
) {

	//解析url结构
	URL mainImageUrl = URLUtil.url(URLUtil.decode(url));
	String host = mainImageUrl.getAuthority();
	String protocol = mainImageUrl.getProtocol();
	String server = String.format("%s://%s", protocol, host);
	// The URL path is split on "/"; the leading slash yields an empty first element. Example:
	// /a/b/svc-inst/d/e/c1 gives 7 parts, collection ID "c1" from index 6 and instance "inst" from
	// the text after the first "-" in index 3.
	String[] srcspit = mainImageUrl.getPath().split("/");
	//imageService URL合法性检查
	if(srcspit.length<7){
		// Fewer than 7 path parts cannot hold a collection ID at index 6.
		throw new IllegalArgumentException("imageService URL is error!");
	}
	String collectionId = srcspit[6];
	String instanceName = srcspit[3].split("-")[1];
	//workspace初始化
	Workspace workspace = new Workspace();
	DatasetMosaicStringConvertor datasetMosaicStringConvertor = new DatasetMosaicStringConvertor();
	//获取拼接数据集
	cn.hutool.json.JSONObject iManagerDataObj = JSONUtil.parseObj(HttpRequest.get(String.format("%s/iserver/services/imageservice-%s/restjsr/collections/%s.json?token=%s", server,instanceName,collectionId,token)).execute().body());
	// The collection description supplies the tile storage root and the mosaic's connection
	// string.
	String tileStoragePath = iManagerDataObj.getStr("tileStoragePath");
	DatasetMosaic datasetMosaic = datasetMosaicStringConvertor.valueOf(iManagerDataObj.getStr("datasetConnection"));
	// The mosaic's datasource is reopened in the new workspace so the map built below can use it.
	Datasource datasource = workspace.getDatasources().open(datasetMosaic.getDatasource().getConnectionInfo());
	//初始化待切图地图
	com.torrerio.mapping.Map newMap = new com.torrerio.mapping.Map(workspace);
	// The map is named instance_collection, e.g. "inst_c1"; the same name is returned as mapName.
	newMap.setName( instanceName + "_" + collectionId);
	Layers layers = newMap.getLayers();
	LayerMosaicGroup layerMosaicGroup = layers.insertMosaicGroup(0,(DatasetMosaic) datasource.getDatasets().get(datasetMosaic.getName()));
	// Inside the mosaic layer group only the mosaic sublayer stays visible, so boundaries and
	// footprints do not end up in the tiles.
	for (int i = 0; i < layerMosaicGroup.getCount(); i++) {
		Layer layer = layerMosaicGroup.get(i);
		if (!layer.getSubLayerType().equals(LayerType.SUBLAYER_MOSAIC)) {
			layer.setVisible(false);
		}
	}
	//获取拼接影像集对应渲染规则
	String renderingRuleJson = HttpRequest.get(String.format("%s/iserver/services/imageservice-%s/restjsr/collections/%s/renderingRule.json", server,instanceName,collectionId)).execute().body();
	// The rendering rule is turned into a layer in a throwaway map, only to copy its image
	// settings onto the mosaic layer of the tiled map.
	Layer layer = new com.torrerio.mapping.Map(workspace).getLayers().insertLayer(0, renderingRuleJson);
	LayerMosaic layerMosaic = (LayerMosaic) layer;

	layerMosaicGroup.getMosaicLayer().setLayerSettingImage(layerMosaic.getLayerSettingImage());
	// The map takes the mosaic's projection and its full extent before it is stored.
	newMap.setPrjCoordSys(datasetMosaic.getPrjCoordSys());
	newMap.viewEntire();
	newMap.refresh();
	// A map of the same name is removed before the new one is added, so repeated runs replace it.
	if(workspace.getMaps().indexOf(newMap.getName())>=0){
		workspace.getMaps().remove(newMap.getName());
	}
	workspace.getMaps().add(newMap.getName(),newMap.toXML());
	workspace.save();
	//获取拼接影像集切图参数
	cn.hutool.json.JSONArray settingsArray = JSONUtil.parseArray(HttpRequest.get(String.format("%s/iserver/services/imageservice-%s/restjsr/collections/settings.json", server,instanceName)).execute().body());;
	// Defaults when no setting entry matches the collection: PNG, not transparent, levels 0 to 25.
	String tileFormat = "PNG";
	Boolean transparent = false;
	Integer startLevel =0, endLevel = 25;
	for (int i=0;i<settingsArray.size();i++){
		cn.hutool.json.JSONObject singleSettingObject = (cn.hutool.json.JSONObject) settingsArray.get(i);
		// The first entry whose id equals the collection ID supplies tile format, transparency and
		// the level range.
		if(singleSettingObject.getStr("id").equals(collectionId)){
			cn.hutool.json.JSONObject tileSchema = singleSettingObject.getJSONObject("tileSchema");
			tileFormat = tileSchema.getStr("tileFormat");
			transparent = tileSchema.getBool("transparent");
			cn.hutool.json.JSONObject tilingTaskSetting = singleSettingObject.getJSONObject("tilingTaskSetting");
			startLevel = tilingTaskSetting.getInt("startLevel");
			endLevel = tilingTaskSetting.getInt("endLevel");
			break;
		}
	}

	//获取切图服务器连接信息
	cn.hutool.json.JSONArray providerArray = JSONUtil.parseArray(HttpRequest.get(String.format("%s/iserver/manager/providers.rjson?token=%s", server,token)).execute().body());;
	cn.hutool.json.JSONObject tileStoreConnectInfo = null;
	for (int i=0;i<providerArray.size();i++){
		cn.hutool.json.JSONObject provider  = (cn.hutool.json.JSONObject)providerArray.get(i);
		// The tile store connection comes from the first provider named after the instance; none
		// found throws IllegalArgumentException.
		if(provider.getStr("name").equals(String.format("imageservice-%s", instanceName))){
			cn.hutool.json.JSONObject config =  provider.getJSONObject("config");
			tileStoreConnectInfo =  config.getJSONObject("tileStoreConnectInfo");
			break;
		}
	}
	if(tileStoreConnectInfo == null) throw new IllegalArgumentException("tileStoreConnectInfo is null");

	String serverDatabase = tileStoreConnectInfo.getStr("server");
	String database = tileStoreConnectInfo.getStr("database");
	String user = tileStoreConnectInfo.getStr("user");
	String password = tileStoreConnectInfo.getStr("password");
	String connectionInfo = tileStoreConnectInfo.getStr("connectionInfo");
	String cacheType = tileStoreConnectInfo.getStr("cacheType");

	//设置切图配置参数
	Path outputFolder = Paths.get(tileStoragePath, instanceName, cacheType.toLowerCase(), collectionId);
	//临时目录
	String outDir = outputFolder.toString().concat("/").concat("updateTask");
	// A new output folder is created; for an existing one only updateTask is deleted, so results
	// of earlier updates are cleared while the tiles stay.
	if(!outputFolder.toFile().exists()){
		outputFolder.toFile().mkdirs();
	}
	else {
		FileUtil.del(new File(outDir));
	}
	// The workspace with the map is saved as imageservice.smwu in the output folder; its path is
	// returned as workspaceFile.
	String savePath = outputFolder.toString().concat("/").concat("imageservice.smwu");
	WorkspaceConnectionInfo connInfo = new WorkspaceConnectionInfo();
	connInfo.setType(WorkspaceType.SMWU);
	connInfo.setServer(savePath);
	workspace.saveAs(connInfo);
	newMap.setVisibleScalesEnabled(false);
	double top,left,right,bottom;
	// The tile extent, not the mosaic bounds, gives the index bounds for the builder.
	cn.hutool.json.JSONObject tilejson =JSONUtil.parseObj( HttpRequest.get(String.format("%s/iserver/services/imageservice-%s/restjsr/collections/%s/tileInfo.json", server,instanceName,collectionId)).execute().body()) ;
	cn.hutool.json.JSONObject extentjson = tilejson.getJSONObject("extent");
	top= extentjson.getDouble("top");
	left = extentjson.getDouble("left");
	right = extentjson.getDouble("right");
	bottom = extentjson.getDouble("bottom");
		//开始切图，将待切图片按照比例尺切图
	MapCacheBuilder mapCacheBuilder = MosaicHelper.createMapCacheBuilder(instanceName, collectionId,newMap, outputFolder.getParent().toString(),
			cacheType, false, new Rectangle2D(left,bottom,right,top), null,
			MosaicHelper.buildConnectionString(serverDatabase, database, user, password, connectionInfo, cacheType));

		// Fixed settings: 256-pixel tiles, invalid drawing ignored, margins filled, local tiling
		// mode; the tile format name from the settings is parsed into TileFormat.
		mapCacheBuilder.setTransparent(transparent);
		mapCacheBuilder.setTileFormat((TileFormat) TileFormat.parse(TileFormat.class, tileFormat));
		mapCacheBuilder.setTileSize(TileSize.SIZE256);
		mapCacheBuilder.setIgnoreInvalidDrawing(true);
		mapCacheBuilder.setFillMargin(true);
		mapCacheBuilder.setMongoHighResolution(false);
		mapCacheBuilder.setMVTSimplifyGeometry(false);//设置切块间进行几何对象简化
		mapCacheBuilder.setTilingMode(MapTilingMode.LOCAL);
		boolean buildFromOriginalResolution = false;
		//填充mapCacheBuilder相关参数
		mapCacheBuilder.setBuildFromOriginalResolution(buildFromOriginalResolution);
		int start = startLevel;
		int end = endLevel;
		// Levels from start to end inclusive, e.g. 10 to 12 gives [10, 11, 12]; the list is empty
		// when startLevel is above endLevel.
		List<Integer> levels = IntStream.range(start, end+1).boxed().collect(Collectors.toList());
		String[] finalLevels = levels.stream().map(String::valueOf).toArray(String[]::new);
		List<LevelInfo> webMercatorLODs = LevelUtils.getWebMercatorLODs(0, 23);
		// Each level's scale is taken by index from the list LevelUtils.getWebMercatorLODs(0, 23)
		// returns, and written as text for setScaleCaptions.
		String[] finalScales = levels.stream().map(level -> String.valueOf(webMercatorLODs.get(level).scale)).toArray(String[]::new);

		if(ArrayUtil.isNotEmpty(finalScales) && finalScales.length>0){
			// buildFromOriginalResolution is false, so no original-resolution level is passed;
			// malformed scales release the builder, map and workspace and return null.
			if (!setScaleCaptions(mapCacheBuilder, finalScales, finalLevels, buildFromOriginalResolution ? endLevel : null)) {
				//释放资源
				mapCacheBuilder.dispose();
				newMap.close();
				workspace.dispose();
				return null;
			}

			// A first full build covers the whole extent; on failure with a toolkit error the
			// error text is thrown as IllegalArgumentException.
			if (!mapCacheBuilder.build(false)) {
				ErrorInfo errorInfo = Toolkit.getLastError2();
				if(errorInfo!= null){
					String msg = String.format(InternalResource.loadString("Log_ThreadErrMsg", "processes_imagemanagement_resources"), errorInfo.getMarker(), errorInfo.getMessage());
					throw new IllegalArgumentException(msg);
				}
			}
			boolean saveClipSci = false;
			//裁剪面切图
			if(StrUtil.isNotEmpty(regionDataset)){
				DatasetVectorStringConvertor datasetVectorStringConvertor = new DatasetVectorStringConvertor();
				DatasetVector datasetVector = datasetVectorStringConvertor.valueOf(regionDataset);
					if(Objects.nonNull(datasetVector)){
					int sourceCode= datasetVector.getPrjCoordSys().getEPSGCode();
					int targetCode = datasetMosaic.getPrjCoordSys().getEPSGCode();

					if (sourceCode != targetCode) {
						throw new IllegalArgumentException(InternalResource.loadString("Log_EPSGCode_NEQ", "processes_imagemanagement_resources"));
					}

					Map<Integer, Feature> regionRecordsetMap = datasetVector.getAllFeatures();
					// Once a region dataset is used, the bounds list below is skipped.
					saveClipSci = true;
					for (Integer index : regionRecordsetMap.keySet()) {
						Feature feature = regionRecordsetMap.get(index);
						Geometry geometry = feature.getGeometry();
						GeoRegion region = null;
						// 3D regions are converted to 2D regions before they are used as clip
						// areas.
						if (geometry instanceof GeoRegion3D) {
							region = ((GeoRegion3D) geometry).convertToRegion();
						} else {
							region = (GeoRegion) geometry;
						}
						//裁剪之后将最后生成的extent的数值作为参数传递给builder
						mapCacheBuilder.setClipRegion(region);
						mapCacheBuilder.setCacheName(collectionId);
						mapCacheBuilder.setBounds(region.getBounds());

						//设置不同输出路径，方便输出不同的sci文件
						mapCacheBuilder.setOutputFolder(outDir);
						if(mapCacheBuilder.build(false)){
							String sciFile = outDir.concat("/").concat(collectionId).concat("/").concat(collectionId).concat(".sci");
							if(new File(sciFile).exists()) {
								FileUtil.copy(sciFile, outDir.concat("/").concat(collectionId).concat("_clipRegion_").concat(index.toString()).concat(".sci"), true);
								FileUtil.del(outDir.concat("/").concat(collectionId));
							}
						}
					}
				}
			}
			// The global index bounds decide which listed bounds can be built.
			Rectangle2D extent = mapCacheBuilder.getGlobalIndexBounds();
			for (int i=0;!saveClipSci && boundList != null && i<boundList.length;i++) {
				// Each bound must lie inside the index bounds; the first one outside is logged and
				// stops the loop, so later bounds are not built.
				if (extent.contains(boundList[i])) {
					GeoRegion region = new GeoRectangle(boundList[i], 0).convertToRegion();
					mapCacheBuilder.setClipRegion(region);
					mapCacheBuilder.setCacheName(collectionId);
					mapCacheBuilder.setBounds(region.getBounds());
					//设置不同输出路径，方便输出不同的sci文件
					mapCacheBuilder.setOutputFolder(outDir);
					if(mapCacheBuilder.build(false)){
						String sciFile = outDir.concat("/").concat(collectionId).concat("/").concat(collectionId).concat(".sci");
						if(new File(sciFile).exists()) {
							// Copies carry the bound's index, e.g. c1_bounds_0.sci, and the build
							// folder is removed after each copy.
							FileUtil.copy(sciFile, outDir.concat("/").concat(collectionId).concat("_bounds_").concat(String.valueOf(i)).concat(".sci"), true);
							FileUtil.del(outDir.concat("/").concat(collectionId));
						}
					}
				} else {
					logger.warn(InternalResource.loadString("Log_OutOfRange", "processes_imagemanagement_resources"), boundList[i].getLeft(), boundList[i].getBottom(), boundList[i].getRight(), boundList[i].getTop());
					break;
				}
			}

		}
		else {
			// Reached only when no scales were produced; resources are released and null returned.
			logger.error("has not scales");
			//释放资源
			mapCacheBuilder.dispose();
			newMap.close();
			workspace.dispose();
			return null;
		}
	//释放资源
	mapCacheBuilder.dispose();
	newMap.close();
	workspace.dispose();
	Map<String,String> returnOutput = new HashMap<>();
	returnOutput.put("workspaceFile",savePath);
	returnOutput.put("mapName",instanceName + "_" + collectionId);
	returnOutput.put("output",outputFolder.getParent().toString());
	// sciFile points at collection.sci inside the output folder, and sciFileList at the updateTask
	// folder with a trailing slash.
	returnOutput.put("sciFile",outputFolder.toString().concat("/").concat(collectionId).concat(".sci"));
	returnOutput.put("sciFileList",outDir.concat("/"));
	return returnOutput;
	}

    /**
     * Captions each scale with the level at the same index, or with its denominator, and gives the
     * captions to the builder; the scale captioned by originalLevel, when given, becomes the
     * builder's original-resolution scale. Returns false when a scale is malformed.
     */
    private static boolean setScaleCaptions(MapCacheBuilder mapCacheBuilder, String[] finalScales, String[] finalLevels, Integer originalLevel) {
		// Keyed by scale, so two strings that give the same scale keep the caption of the later
		// one.
		Map<Double, String> scaleCaptionsMap = new HashMap<>();
		for (int i=0;i<finalScales.length;i++){
			String strScale = finalScales[i];
			double scale = 0;
			String levelName = "";
			// Thousands separators are removed first, so "1:5,000" is read as "1:5000".
			if (strScale.contains(",")) {
				//如果是'1:5,000',则去掉比例尺分母的千位','
				strScale = strScale.replaceAll(",", "");
			}
			try {
				if (strScale.contains(":")) {
					// "a:b" gives a / b, e.g. "1:5000" gives 0.0002; a string with more than one
					// ":" is logged and leaves the scale at 0.
					String[] scaleArray = strScale.split(":");
					if (scaleArray.length != 2) {
						logger.error("scales incorrect input format!");
					}else {
						scale = Double.valueOf(scaleArray[0])/Double.valueOf(scaleArray[1]);
					}
				}else{
					// A plain number above 1 is taken as a denominator: "5000" gives 0.0002, while
					// "0.0002" is used as it is.
					scale = Double.valueOf(strScale);
					if (scale > 1) {
						scale = 1 / scale;
					}
				}
				// This check also catches NaN and the 0 left by a malformed "a:b" string, so
				// both end in the catch below, which returns false.
				if (!(scale > 0)) {
					throw new NumberFormatException("scale value must be > 0!");
				}
				// The caption is the level at the same index; without one it is the floored
				// denominator, e.g. 0.0002 gives "5000".
				if(!ArrayUtil.isEmpty(finalLevels) && finalLevels.length >i){
					levelName = finalLevels[i];
				}
				else {
					levelName =  String.valueOf((int) Math.floor(1/scale) );
				}
			} catch (NumberFormatException e) {
				logger.error("scales incorrect input format!");
				e.printStackTrace();
				return false;
			}
			// An empty caption from the level array skips that scale.
			if (scale == 0 || levelName.equals("")) {
				continue;
			}
			scaleCaptionsMap.put(scale, levelName);

		}

		// Captions are set only when at least one scale is valid.
		if (scaleCaptionsMap.size() > 0) {
			mapCacheBuilder.setOutputScaleCaptions(scaleCaptionsMap);
			//如果是构建原始分辨率的切片，则需要获取最大比例尺所对应的
			if (originalLevel != null) {
				// Every entry whose caption equals originalLevel is set as the original-resolution
				// scale, so with duplicates the last one set wins.
				Set<Map.Entry<Double, String>> entrySet = scaleCaptionsMap.entrySet();
				for (Map.Entry<Double, String> entry : entrySet) {
					if (entry.getValue().equals(String.valueOf(originalLevel))) {
						mapCacheBuilder.setScaleOriginalResolution(entry.getKey());
					}
				}
			}
		}
		return true;
    }

    /**
     * Builds the map cache of a workspace map, as the image service's cache job (BuildCache.xml) asks
     * for it. The result is the cache directory, or null when the cache is not built.
     */
    @NamespaceDef(namespace = "com.torrerio.mosaic.export", title = "Title_ExportData", description = "Description_ExportData")
    @ProcessDef(name = "buildMapCache", caption = "mosaic_buildMapCache_cap", description = "mosaic_buildMapCache_des")
    @OutputDef(name = "cacheDir", dataType = String.class, caption = "mosaic_buildMapCache_p_cacheDir_cap", description = "mosaic_buildMapCache_p_cacheDir_cap")
    public static String buildMapCache(
	    @InputDef(name = "workspaceFilePath", caption = "mosaic_buildMapCache_p_workspaceFilePath_cap", description = "mosaic_buildMapCache_p_workspaceFilePath_cap") String workspaceFilePath,
	    @InputDef(name = "mapName", caption = "mosaic_buildMapCache_p_mapName_cap", description = "mosaic_buildMapCache_p_mapName_cap") String mapName,
	    @InputDef(name = "cacheName", caption = "mosaic_buildMapCache_p_cacheName_cap", description = "mosaic_buildMapCache_p_cacheName_cap") String cacheName,
	    @InputDef(name = "cacheType", caption = "mosaic_buildMapCache_p_cacheType_cap", description = "mosaic_buildMapCache_p_cacheType_cap") String cacheType,
	    @InputDef(name = "mongoDBinfo", caption = "mosaic_buildMapCache_p_mongoDBinfo_cap", description = "mosaic_buildMapCache_p_mongoDBinfo_cap", isRequired = false) String mongoDBinfo,
	    @InputDef(name = "tileFormat", caption = "mosaic_buildMapCache_p_tileFormat_cap", description = "mosaic_buildMapCache_p_tileFormat_cap") String tileFormat,
	    @InputDef(name = "transparent", caption = "mosaic_buildMapCache_p_transparent_cap", description = "mosaic_buildMapCache_p_transparent_cap") boolean transparent,
	    @InputDef(name = "scales", caption = "mosaic_buildMapCache_p_scales_cap", description = "mosaic_buildMapCache_p_scales_cap") String[] scales,
	    @InputDef(name = "scaleTitles", caption = "mosaic_buildMapCache_p_scaleTitles_cap", description = "mosaic_buildMapCache_p_scaleTitles_cap") String[] scaleTitles,
	    @InputDef(name = "cacheDir", caption = "mosaic_buildMapCache_p_cacheDir_cap", description = "mosaic_buildMapCache_p_cacheDir_cap") String cacheDir,
	    @InputDef(name = "indexBounds", caption = "mosaic_buildMapCache_p_indexBounds_cap", description = "mosaic_buildMapCache_p_indexBounds_cap") String indexBounds,
	    @InputDef(name = "taskDir", caption = "mosaic_buildMapCache_p_taskDir_cap", description = "mosaic_buildMapCache_p_taskDir_cap") String taskDir,
	    @InputDef(name = "cpuUserPercent", caption = "mosaic_buildMapCache_p_cpuUserPercent_cap", description = "mosaic_buildMapCache_p_cpuUserPercent_cap") int cpuUserPercent,
	    @InputDef(name = "level", caption = "mosaic_buildMapCache_p_level_cap", description = "mosaic_buildMapCache_p_level_cap") int level) {
	// The workspace file is opened as SMWU; the map is opened from it by name.
	Workspace workspace = new Workspace();
	WorkspaceConnectionInfo connInfo = new WorkspaceConnectionInfo();
	connInfo.setType(WorkspaceType.SMWU);
	connInfo.setServer(workspaceFilePath);
	workspace.open(connInfo);
	com.torrerio.mapping.Map map = new com.torrerio.mapping.Map(workspace);
	// A missing map releases the workspace and throws IllegalArgumentException naming the map and
	// file.
	if (!map.open(mapName)) {
		workspace.dispose();
		throw new IllegalArgumentException("no map " + mapName + " in " + workspaceFilePath);
	}
	// The index bounds come as "left,bottom,right,top".
	double[] bounds = Arrays.stream(indexBounds.split(",")).mapToDouble(Double::parseDouble).toArray();
	// The cache builder is created for the map with the index bounds and mongoDBinfo as its
	// connection string.
	MapCacheBuilder mapCacheBuilder = MosaicHelper.createMapCacheBuilder(mapName, cacheName, map, cacheDir, cacheType, null,
			new Rectangle2D(bounds[0], bounds[1], bounds[2], bounds[3]), null, mongoDBinfo);
	mapCacheBuilder.setTransparent(transparent);
	mapCacheBuilder.setTileFormat((TileFormat) TileFormat.parse(TileFormat.class, tileFormat));
	// The build always starts from the original resolution, and level chooses which scale caption
	// marks it.
	mapCacheBuilder.setBuildFromOriginalResolution(true);
	// The build runs only when setScaleCaptions accepts every scale; it uses taskDir and the CPU
	// percentage.
	boolean built = setScaleCaptions(mapCacheBuilder, scales, scaleTitles, level) && mapCacheBuilder.build(taskDir, cpuUserPercent);
	// Builder, map and workspace are released whether or not the build succeeded.
	mapCacheBuilder.dispose();
	map.close();
	workspace.dispose();
	// The cache folder is returned after a successful build and null otherwise.
	return built ? cacheDir : null;
    }

}
