package com.torrerio.iobjects.processes.imagemanagement.mosaic;

import cn.hutool.core.collection.ListUtil;
import com.torrerio.data.DatasetMosaic;
import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.EngineType;
import com.torrerio.data.Environment;
import com.torrerio.data.ErrorInfo;
import com.torrerio.data.MosaicAddImageDataMain;
import com.torrerio.data.PixelFormat;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.Toolkit;
import com.torrerio.data.processing.cache.MultiProcessManager;
import com.torrerio.data.processing.cache.ProcessBuildEvent;
import com.torrerio.data.processing.cache.ProcessBuildingListener;
import com.torrerio.data.processing.cache.ProcessFinishedListener;
import com.torrerio.iobjects.processes.stepprovider.DefaultEventSender;
import com.torrerio.iobjects.processes.utils.CustomLog2GPAUtils;
import com.torrerio.iobjects.processes.utils.InternalResource;
import com.torrerio.sps.impl.annotated.AnnotatedStaticMethodProcessContext;
import com.torrerio.sps.impl.annotated.annotation.InputDef;
import com.torrerio.sps.impl.annotated.annotation.NamespaceDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDefs;
import com.torrerio.sps.impl.annotated.annotation.OutputMode;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

class MosaicDatasetProcesses {

	/**
	 * This is used both as the output name and as the result map key, so the two must match.
	 */
	private static final String resultDatasetName = "resultDatasetMosaic";

	/**
	 * The three processes share one name and are told apart by version: none, 1.1 and 1.2.
	 */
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

		// Empty input is rejected here because addImagesToMosaic reads the first chunk and divides
		// by the chunk count.
		if (imageFiles.isEmpty()) {
			CustomLog2GPAUtils.WARN(context, InternalResource.loadString("Log_FilesIsNoEmpty", "processes_imagemanagement_resources"));
			return null;
		}
		
		DatasetMosaic mosaic = MosaicHelper.openOrCreateMosaic(datasourceFilePath, mosaicDatasetName, prjCoordSys, "","");
		if (mosaic == null) {
			CustomLog2GPAUtils.WARN(context, InternalResource.loadString("Log_CreateOrOpenMosaicFailed", "processes_imagemanagement_resources"));
			return null;
		}
		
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

		// Version 1.1 runs the 1.2 process with one band, UBIT1 pixels, no product definition or
		// raster type, and no raster parameters.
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

		long time = System.currentTimeMillis();
		// Null optional text inputs become empty strings before they reach the helpers.
		if(productDefinition == null){
			productDefinition = "";
		}
		if(rasterType == null){
			rasterType = "";
		}
		// A null list only warns. The mosaic is still opened or created, given the band count and
		// pixel format, and returned with an empty report.
		if (imageFiles == null) {
			CustomLog2GPAUtils.WARN(context, MosaicHelper.logPrefix() + " WARNING: " + InternalResource.loadString("Log_NoNewDataIsAdded", "processes_imagemanagement_resources"));
		}

		DatasetMosaic mosaic = MosaicHelper.openOrCreateMosaicByProduct(datasourceFilePath, mosaicDatasetName, prjCoordSys, productDefinition);
		if (mosaic == null) {
			CustomLog2GPAUtils.WARN(context, InternalResource.loadString("Log_CreateOrOpenMosaicFailed", "processes_imagemanagement_resources"));
			// On failure this returns null rather than a map, so neither output is set.
			return null;
		}
		mosaic.setBandCount(bandCount);
		mosaic.setPixelFormat(pixelFormat);

		Map<String, Object> resultMap =  new HashMap<>();
		String report = "";
		if(imageFiles != null) {
			report = addImageFilesMultiProcess(processCount, mosaic, imageFiles,bandCount,pixelFormat,productDefinition,
					rasterType, parseKeyValuePairs(rasterParameters),context);
		}
		resultMap.put("report", report);
		resultMap.put(resultDatasetName, mosaic);

		CustomLog2GPAUtils.INFO(context, InternalResource.loadString("Log_AddEnd", "processes_imagemanagement_resources")
				+ MosaicHelper.logPrefix() + " " + TimeUtils.getTimeString(System.currentTimeMillis() - time));

		return resultMap;
	}

	// Splits the image list into chunk files, builds one UDBX per worker process and appends the results to the mosaic
	private static void addImagesToMosaic(int processCount, DatasetMosaic mosaic, List<String> imageFiles, AnnotatedStaticMethodProcessContext context) {
		try {
			MultiProcessManager manager = new MultiProcessManager(new MosaicAddImageDataMain(), processCount,
					Environment.getUGOBasePath() + "com.torrerio.data.jar");
			// Cancelling the process sets cancel on the process manager.
			DefaultEventSender sender = new DefaultEventSender(context, () -> manager.setCancel(true));
			sender.fire(0, InternalResource.loadString("sender_start_addImageToDatasetMosaicMultiProcess",
					"processes_imagemanagement_resources"));
			// Chunk size is rounded up, so there may be fewer chunks than processes: 5 files with
			// 2 processes gives chunks of 3 and 2, and 5 files with 4 processes gives 3 chunks of
			// 2, 2 and 1.
			List<List<String>> childrenList = ListUtil.partition(imageFiles, (int) Math.ceil(imageFiles.size() * 1.0 / processCount));
			Path tempFiles = Files.createTempDirectory("mosaic_add_temp_");
			// The first chunk is the largest, so its size is the per-process file step for
			// progress. This throws on an empty list, which the caller rules out.
			int progressLimit = childrenList.get(0).size();
			Stack<String> fileListStack = new Stack<>();
			for(int i=0; i<childrenList.size(); i++) {
				Path fileTxt = Files.createTempFile(tempFiles, "mosaic_addFile_chunk_", "_"+ i +".txt");
				Files.write(fileTxt, childrenList.get(i));
				fileListStack.push(fileTxt.toString());
			}
			// Each finished process advances progress by an equal integer share, e.g. 3 chunks
			// give 33, 66 and 99. The final 100 is sent after merging. This needs at least one
			// chunk.
			int onceProcessImageCount = 100 / fileListStack.size();
			List<String> resultUDBXList = new ArrayList<>();
			manager.addProcessBuildingListener(new ProcessBuildingListener() {
				@Override
				public void ProcessBuilding(ProcessBuildEvent event) {
					// Each worker start takes one chunk file, and chunks are handed out in reverse
					// order. Once the stack is empty the event is left inactive.
					if (!fileListStack.empty()) {
						ArrayList<String> args = new ArrayList<>();
						String resultUDBX = fileListStack.pop();
						// The worker writes its result next to its chunk list, under the same name
						// with .udbx in place of .txt. The path is recorded so the results can be
						// merged after Run.
						String udbxPath = resultUDBX.replace(".txt",".udbx");
						resultUDBXList.add(udbxPath);
						// The arguments are, in order, the output UDBX path, the EPSG code of the
						// mosaic's projection and the chunk list file.
						args.add(udbxPath);
						args.add(String.valueOf(mosaic.getPrjCoordSys().getEPSGCode()));
						args.add(resultUDBX);
						event.setActive(true);
						event.setArgs(args);
					}
				}
			});
			manager.addProcessFinishedListener(new ProcessFinishedListener() {

				int startProgress = onceProcessImageCount;

				int fileCount = progressLimit;

				@Override
				public void ProcessFinished(EventObject arg0) {
					sender.fire(startProgress, String.format(InternalResource.loadString("sender_MultiProcessTip",
							"processes_imagemanagement_resources"),
							fileCount > imageFiles.size() ? imageFiles.size() : fileCount, imageFiles.size()));
					startProgress += onceProcessImageCount;
					fileCount += progressLimit;
				}
			});
			manager.Run();

			// On cancel the temp files are removed and no worker result is appended to the mosaic.
			if(sender.isCancel()){
				// Files.walk lists the directory before its files, so deleting the directory here
				// fails while it still holds files; the next line removes it once it is empty.
				Files.walk(tempFiles).map(Path::toFile).forEach(File::delete);
				Files.deleteIfExists(tempFiles);
				return;
			}

			for (String udbxName : resultUDBXList) {
				Datasource resultDatasource = new Datasource(EngineType.UDBX);
				DatasourceConnectionInfo connectionInfo = new DatasourceConnectionInfo();
				connectionInfo.setServer(udbxName);
				if (!resultDatasource.open(connectionInfo)) {
					ErrorInfo errorInfo =  Toolkit.getLastError2();
					if(errorInfo != null) {
						CustomLog2GPAUtils.ERROR(context,  errorInfo.getMarker() + " : " +errorInfo.getMessage());
					}else{
						CustomLog2GPAUtils.ERROR(context, InternalResource.loadString("Log_datasourceOpenError",
								"processes_imagemanagement_resources"));
					}
				}
				// Only a dataset named "mosaic" is taken from a worker result; a result without it
				// adds nothing.
				if(resultDatasource.getDatasets().contains("mosaic")){
					mosaic.append((DatasetMosaic) resultDatasource.getDatasets().get("mosaic"),"",false);
				}
				resultDatasource.close();
			}
			Files.walk(tempFiles).map(Path::toFile).forEach(File::delete);
			Files.deleteIfExists(tempFiles);

			sender.fire(100, InternalResource.loadString("sender_addImageToDatasetMosaicMultiProcess_finish",
					"processes_imagemanagement_resources"));
		} catch (IOException e) {
			CustomLog2GPAUtils.ERROR(context, InternalResource.loadString("Log_AddImagefilesFailed",
							"processes_imagemanagement_resources"), e);
		}
	}

}
