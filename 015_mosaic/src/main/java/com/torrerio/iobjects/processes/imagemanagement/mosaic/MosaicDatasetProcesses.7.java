package com.torrerio.iobjects.processes.imagemanagement.mosaic;

import cn.hutool.core.collection.ListUtil;
import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetMosaic;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.EngineType;
import com.torrerio.data.Environment;
import com.torrerio.data.ErrorInfo;
import com.torrerio.data.Feature;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.MosaicCreateOverviewMain;
import com.torrerio.data.MosaicRebuildClipMain;
import com.torrerio.data.MosaicToolkit;
import com.torrerio.data.QueryMode;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.Recordset;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.Toolkit;
import com.torrerio.data.VirtualFile;
import com.torrerio.data.processing.cache.MultiProcessManager;
import com.torrerio.data.processing.cache.ProcessBuildEvent;
import com.torrerio.data.processing.cache.ProcessBuildingListener;
import com.torrerio.data.processing.cache.ProcessFinishedListener;
import com.torrerio.iobjects.processes.stepprovider.DefaultEventSender;
import com.torrerio.iobjects.processes.utils.CustomLog2GPAUtils;
import com.torrerio.iobjects.processes.utils.InternalResource;
import com.torrerio.iobjects.processes.utils.StringUtils;
import com.torrerio.sps.impl.annotated.AnnotatedStaticMethodProcessContext;
import com.torrerio.sps.impl.annotated.annotation.InputDef;
import com.torrerio.sps.impl.annotated.annotation.NamespaceDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDefs;
import com.torrerio.sps.impl.annotated.annotation.OutputMode;
import com.torrerio.sps.impl.annotated.annotation.OutputSourceType;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Geoprocessing entries for mosaic datasets: overview creation and rebuilding of boundary and clip
 * ranges, some run across worker processes.
 */
class MosaicDatasetProcesses {
	private final static String resultDatasetName = "resultDatasetMosaic";
	private final static String byteOrderMark =  "\uFEFF";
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
		MultiProcessManager processManager = new MultiProcessManager(new MosaicCreateOverviewMain(), processCount,
		Environment.getUGOBasePath() + "com.torrerio.data.jar");
		DefaultEventSender sender = new DefaultEventSender(context, () -> processManager.setCancel(true));
		MosaicEventSender mosaicSender = new MosaicEventSender(context);
		sender.fire(1, InternalResource.loadString("sender_start_mosaicCreateOverviewMultiProcess", "processes_imagemanagement_resources"));
		if (null == sourceMosaic) {
			CustomLog2GPAUtils.WARN(context, InternalResource.loadString("Log_DatasetIsNull", "processes_imagemanagement_resources"));
			return null;
		}
		// The define step reports into 0..20 of the overall progress.
		mosaicSender.setBaseRange(0, 20);
		MosaicToolkit.defineOverview(sourceMosaic, path, maxWidth, maxHeight, ratio, false,0, "defineFolder", mosaicSender);
		// Path is normalised to forward slashes with a trailing slash, so the concatenation below
		// names the OverviewDefine folder inside it.
		String sourcePath = path.replace('\\', '/');
		if (!sourcePath.endsWith("/")) {
			sourcePath += "/";
		}
		// Index 0 of the listing is used as the subfolders. In each subfolder, index 1 holds the
		// task entries counted and executed below.
		String[][] determineOverviewInfo = VirtualFile.list(sourcePath.concat("OverviewDefine"));
		if (determineOverviewInfo == null || determineOverviewInfo.length == 0) {
			CustomLog2GPAUtils.WARN(context, InternalResource.loadString("Log_DefineFolderIsEmpty", "processes_imagemanagement_resources"));
			return null;
		}
		String[] folders = determineOverviewInfo[0];
		// Overview define folders are named by integers and processed in ascending numeric order;
		// a folder name that is not an integer makes parseInt throw NumberFormatException here.
		Arrays.sort(folders, Comparator.comparingInt(t -> Integer.parseInt(new File(t).getName())));
		if (null == folders){
			CustomLog2GPAUtils.WARN(context, InternalResource.loadString("Log_DefineFolderIsEmpty", "processes_imagemanagement_resources"));
			return null;
		}
		// Cancelling after the define step returns the mosaic without building any overviews.
		if(sender.isCancel()){
			return sourceMosaic;
		}
		// First pass only counts tasks across all folders, so progress can be expressed against
		// the grand total.
		int sumSize = 0;
		for (String folderPath : folders) {
			String[][] action = VirtualFile.list(folderPath);
			if (action != null && action.length == 2) {
				sumSize += action[1].length;
			}
		}
		int start = 0;
		for (String folderPath : folders) {
			String[][] action = VirtualFile.list(folderPath);
			if (action != null && action.length == 2) {
				String[] df = VirtualFile.list(folderPath)[1];
				if (df != null) {
					// Tasks are popped from a stack, so each folder's entries are handed out
					// last-first. Once the stack is empty, building events are left inactive and
					// no further process starts.
					Stack<String> execurlStack = new Stack<>();
					for (String execurl : df) {
						execurlStack.add(execurl);
					}
					processManager.addProcessBuildingListener(new ProcessBuildingListener() {
						public void ProcessBuilding(ProcessBuildEvent event) {
							if (!execurlStack.empty()) {
								event.setActive(true);
								event.setArgs(new ArrayList<>(Arrays.asList(execurlStack.pop())));
							}
						}
					});
					final int totalSize = sumSize;
					// startBase carries the number of tasks in earlier folders, so the counter
					// keeps rising across folders rather than restarting.
					final int startBase = start;
					processManager.addProcessFinishedListener(new ProcessFinishedListener() {
						int calIndex = startBase + 1;
						public void ProcessFinished(EventObject arg0) {
							// Overview work maps onto 20..95: the define step took 0..20 and the
							// finish fires 100. calIndex counts across all folders, so with
							// totalSize 10 the fourth finished task reports 20 + 4*75/10 = 50.
							int calProcess = 20 + calIndex * 75 / totalSize;
							sender.fire(calProcess, String.format(InternalResource.loadString("sender_MultiProcessOverViewTip", "processes_imagemanagement_resources"), calIndex, totalSize));
							calIndex++;
						}
					});
					processManager.Run();
					start += df.length;
				}
			}
		}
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
		// Stays -1 for a null mosaic, so that case returns null like a failed rebuild. A negative
		// rebuild result also means failure.
		int identification = -1;
		if (null != sourceMosaic) {
			MosaicEventSender sender = new MosaicEventSender(context);
			identification = sourceMosaic.rebuild(false, true, exRegion, false, "", false, false, false, 0, 0, sender);
		}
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
		int identification = -1;
		if (null != sourceMosaic) {
			MosaicEventSender sender = new MosaicEventSender(context);
			// A null or empty postfix is passed as null; otherwise surrounding whitespace is
			// trimmed.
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
		if (null != sourceMosaic) {
			try {
				// Footprint and clip datasets must both exist and open; otherwise no result is
				// produced.
				DatasetVector footprint = sourceMosaic.getFootprintDataset();
				if (null == footprint) {
					return null;
				}
				footprint.open();
				DatasetVector clipDataset = sourceMosaic.getClipDataset();
				if (null == clipDataset) {
					return null;
				}
				clipDataset.open();
				QueryParameter queryParam = new QueryParameter();
				queryParam.setQueryMode(QueryMode.GeneralQuery);
				// The footprint cursor is static because it is only read and positioned by ID. The
				// clip cursor is dynamic because records are added and deleted through it.
				queryParam.setCursorType(CursorType.STATIC);
				Recordset footprintRecset = footprint.query(queryParam);
				if (null == footprintRecset) {
					return null;
				}
				queryParam.setCursorType(CursorType.DYNAMIC);
				Recordset clipRecset = clipDataset.query(queryParam);
				if (null == clipRecset) {
					return null;
				}
				MultiProcessManager processManager = new MultiProcessManager(new MosaicRebuildClipMain(), processCount,
				Environment.getUGOBasePath() + "com.torrerio.data.jar");
				DefaultEventSender sender = new DefaultEventSender(context, () -> processManager.setCancel(true));
				sender.fire(0, InternalResource.loadString("sender_start_rebuildClipMultiprocess", "processes_imagemanagement_resources"));
				// 获取所有的文件
				HashMap<Integer, String> mapAllImageFile = MosaicToolkit.getAllFiles(sourceMosaic, false);
				FieldInfos fieldInfos = clipDataset.getFieldInfos();
				// A missing ClipBuilt field means clipping was never tracked for this dataset.
				// Both flag fields are added and every existing clip record is removed, so all
				// images get rebuilt.
				if (fieldInfos.indexOf("ClipBuilt") < 0) {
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
					clipRecset.update();
					// Requeried so the cursor sees the new fields and the emptied table.
					clipRecset = clipDataset.query(queryParam);
				} else {
					// 如果字段存在，则要建筑裁切的文件不要包含已经构建过裁切的文件
					queryParam.setCursorType(CursorType.STATIC);
					queryParam.setAttributeFilter(clipDataset.getName() + ".ClipBuilt = true");
					Recordset tempRecordset = clipDataset.query(queryParam);
					Map<Integer, Feature> clientfid2FeatureMap = tempRecordset.getAllFeatures();
					for (Map.Entry<Integer, Feature> entry : clientfid2FeatureMap.entrySet()) {
						int footId = entry.getValue().getInt32("FootprintID");
						mapAllImageFile.remove(footId);
					}
					queryParam.setCursorType(CursorType.DYNAMIC);
					queryParam.setAttributeFilter(clipDataset.getName() + ".ClipBuilt = false");
					Recordset tempRecordset1 = clipDataset.query(queryParam);
					tempRecordset1.deleteAll();
					tempRecordset1.update();
					clipRecset.update();
				}
				if(mapAllImageFile.isEmpty()){
					sender.fire(100, InternalResource.loadString("sender_addImageToDatasetMosaicMultiProcess_finish", "processes_imagemanagement_resources"));
					return sourceMosaic;
				}
				List<Integer> allFiles = new ArrayList<>(mapAllImageFile.keySet());
				// Chunk size is ceil(files / processCount). For example, 10 files with 4 processes
				// gives a size of 3 and chunks of 3, 3, 3, 1. With processCount 0 the division
				// yields Infinity, which casts to Integer.MAX_VALUE, so everything lands in one
				// chunk.
				List<List<Integer>> splitList = ListUtil.partition(allFiles, (int) Math.ceil(allFiles.size() * 1.0 / (double) processCount));
				Path tempDir = null;
				tempDir = Files.createTempDirectory("mosaic_Clip_temp_");
				// Progress steps by the first (largest) chunk size per finished process. With 10
				// files in chunks of 3 it reports 3, 6, 9, then 12, which is capped to 10 below.
				int sumSize = splitList.get(0).size();
				Map<Integer, Double> tempPixBufferMap = new HashMap<>();
				Stack<String> execurlStack = new Stack<>();
				for (int i = 0; i < splitList.size(); i++) {
					Path tempFile = Files.createTempFile(tempDir, "mosaic_rebuildClip_chunk_", "_" + i + ".txt");
					List<String> contents = new ArrayList<>();
					List<Integer> imageNames = splitList.get(i);
					for (int j = 0; j < imageNames.size(); j++) {
						// Each chunk line is "id_buffer_path". The buffer is clipPixelLength times
						// the image's SmLowPS; for example, 10 pixels at 0.5 gives 5.0.
						int fId = Integer.parseInt(String.valueOf(imageNames.get(j)));
						// Positions the footprint cursor on this image so its SmLowPS is read.
						footprintRecset.seekID(fId);
						double tempPixBuffer = clipPixelLength * footprintRecset.getDouble("SmLowPS");
						contents.add(fId + "_" + tempPixBuffer + "_" + mapAllImageFile.get(fId));
						// Buffers are kept per ID for the footprint fallback after the workers
						// finish.
						tempPixBufferMap.put(fId, tempPixBuffer);
					}
					Files.write(tempFile, contents);
					execurlStack.push(tempFile.toString());
				}
				// 其他参数
				double[] noDataValues = sourceMosaic.getNoDataValues();
				StringBuilder sb = new StringBuilder();
				sb.append("[");
				// No-data values are passed to workers as one bracketed, comma-separated argument
				// such as "[0.0,255.0]".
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
				// Each finished chunk adds an equal share of 100. With 4 chunks that is 25, 50,
				// 75, 100; with 3 chunks it is 33, 66, 99.
				int startProgress = 100 / execurlStack.size();
				List<String> resultPaths = new ArrayList<>();
				processManager.addProcessBuildingListener(new ProcessBuildingListener() {
					public void ProcessBuilding(ProcessBuildEvent event) {
						if (!execurlStack.empty()) {
							ArrayList<String> paramList = new ArrayList<>();
							String dealFile = execurlStack.pop();
							// Each worker writes its result to a UDBX next to its chunk file, with
							// the same name and a .udbx extension. The paths are collected so
							// results can be merged afterwards.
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
					int start = startProgress;
					int index = sumSize;
					public void ProcessFinished(EventObject arg0) {
						sender.fire(start, String.format(InternalResource.loadString("sender_MultiProcessTip", "processes_imagemanagement_resources"),
						index > mapAllImageFile.size() ? mapAllImageFile.size() : index, mapAllImageFile.size()));
						start = start + startProgress;
						index = index + sumSize;
					}
				});
				processManager.Run();
				if(sender.isCancel()){
					// 删除中间结果文件
					Files.walk(tempDir).map(Path::toFile).forEach(File::delete);
					Files.deleteIfExists(tempDir);
				}

				Map<Integer, Integer> clientfid2ClipFlag = new HashMap<>();
				for (String result : resultPaths) {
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
					if (dt.getDatasets().contains("mosaicClip")) {
						DatasetVector footPrint = (DatasetVector) dt.getDatasets().get("mosaicClip");
						Map<Integer, Feature> clientfid2FeatureMap = footPrint.getAllFeatures();
						for (Map.Entry<Integer, Feature> entry : clientfid2FeatureMap.entrySet()) {
							Feature tempFeature = entry.getValue();
							// Workers store the footprint ID in SmUserID.
							int fId = tempFeature.getInt32("SmUserID");
							int isEmptyGeom = tempFeature.getInt32("IsEmptyGeom");
							// Only codes 1 and 3 carry a usable clip geometry. Any other code is
							// remembered so the footprint fallback below writes that image's
							// original footprint instead.
							if (isEmptyGeom != 1 && isEmptyGeom != 3) {
								clientfid2ClipFlag.put(fId, isEmptyGeom);
								continue;
							}
							clipRecset.addNew(tempFeature.getGeometry());
							clipRecset.setFieldValue("FootprintID", fId);
							clipRecset.setFieldValue("ClipBuilt", true);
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
				// Walks every footprint record but only writes those whose worker result had no
				// usable clip geometry.
				for (int i = 0; i < footprintRecset.getRecordCount(); i++) {
					int footId = footprintRecset.getID();
					if (clientfid2ClipFlag.containsKey(footId)) {
						GeoRegion geo = (GeoRegion) footprintRecset.getGeometry();
						boolean isDeal = true;
						// Without auto contours or a clip-file postfix, the footprint is shrunk by
						// the pixel buffer and stored with ClipBuilt false. A later run then
						// deletes and recomputes that record instead of keeping it.
						if (!isAutoContour && postfix.isEmpty() && tempPixBufferMap.containsKey(footId)) {
							double pixelLength = tempPixBufferMap.get(footId);
							Rectangle2D rec2d = geo.getBounds();
							rec2d.inflate(-pixelLength, -pixelLength);
							geo.resize(rec2d);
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
				Files.deleteIfExists(tempDir);
				sender.fire(100, InternalResource.loadString("sender_addImageToDatasetMosaicMultiProcess_finish", "processes_imagemanagement_resources"));
				return sourceMosaic;
			} catch (IOException e) {
				// An I/O failure on temp files is logged, and the mosaic is still returned as the
				// result.
				CustomLog2GPAUtils.ERROR(context, InternalResource.loadString("Log_AddImagefilesFailed", "processes_imagemanagement_resources"), e);
			}
		}
		return sourceMosaic;
	}
}
