package com.torrerio.iobjects.processes.imagemanagement.mosaic;

import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetMosaic;
import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.EngineType;
import com.torrerio.data.Environment;
import com.torrerio.data.ErrorInfo;
import com.torrerio.data.MosaicAddImageDataGetReportMain;
import com.torrerio.data.MosaicBuildPyramidMain;
import com.torrerio.data.MosaicToolkit;
import com.torrerio.data.PixelFormat;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.PyramidResampleType;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.Recordset;
import com.torrerio.data.TiffCompressType;
import com.torrerio.data.Toolkit;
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
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.stream.Collectors;

/**
 * Static process entries exposed through the annotations, with private helpers for adding images
 * and building pyramids.
 */
class MosaicDatasetProcesses {

    /**
     * This name is both the process output name and the key in the map built by addFilesToMosaic.
     * Renaming it changes both.
     */
    private static final String resultDatasetName = "resultDatasetMosaic";

    private static final String byteOrderMark = "\uFEFF";


    /**** 多进程实现数据追加方法 **/
    private static String addImageFilesMultiProcess(int processCount, DatasetMosaic resultMosaic, List<String> filePaths, int crsCode,
                                                    PixelFormat pixelFormat, String backgroundColor, String transparentColor,
                                                    Map statisticsReader, AnnotatedStaticMethodProcessContext context) {

        // Stays "" on cancel or on an IOException. Otherwise it holds the merged report JSON.
        String resultJSONObjAsStringDomain = "";

        try {
            // The jar path is the UGO base path plus the jar name, so the jar must sit directly in
            // that folder.
            MultiProcessManager manager = new MultiProcessManager(new MosaicAddImageDataGetReportMain(), processCount,
                    Environment.getUGOBasePath() + "com.torrerio.data.jar");

            // Cancelling through the context stops the manager's children.
            DefaultEventSender sender = new DefaultEventSender(context, () -> manager.setCancel(true));
            sender.fire(0, InternalResource.loadString(
                    "sender_start_addImageToDatasetMosaicMultiProcess",
                    "processes_imagemanagement_resources"));

            // Chunk size is ceil(n / processCount), so there are never more chunks than processes.
            // For 10 files and 4 processes the size is 3, giving chunks of 3, 3, 3 and 1.
            List<List<String>> sublistUnits = ListUtil.partition(filePaths, (int) Math.ceil((filePaths.size() * 1.0) / processCount));

            // One folder holds the chunk lists, the child UDBX outputs and the child JSON reports.
            // It is deleted at the end.
            Path tempMultiProcessFolder = Files.createTempDirectory("mosaic_add_temp_");

            // 分批写入子进程任务的源文件
            Stack<String> TaskPathSubProcess = new Stack<String>();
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
                    // The stack is popped once per child build. Once it is empty, further builds
                    // stay inactive, so each chunk file goes to exactly one child, last chunk
                    // first.
                    if (!TaskPathSubProcess.empty()) {
                        // 生成参数
                        ArrayList<String> args = new ArrayList<>();
                        String subProcessTaskFile = TaskPathSubProcess.pop();
                        // 根据子进程生成的任务分批文件，生成子任务输出产物路径
                        String subProcessOutPutMosaicUDBX = subProcessTaskFile.replace(".txt", ".udbx");
                        udbxMosaicResultNames.add(subProcessOutPutMosaicUDBX);
                        // 参数集
                        args.add(subProcessOutPutMosaicUDBX);
                        // These values are passed by position only, so their order must not
                        // change. Empty colours and a missing statistics map go as the text
                        // "null", so every slot still holds a token.
                        args.add(String.valueOf(resultMosaic.getPrjCoordSys().getEPSGCode()));
                        args.add(subProcessTaskFile);
                        args.add(tempMultiProcessFolder.toString());
                        args.add(String.valueOf(crsCode));
                        args.add(pixelFormat.name());
                        args.add(backgroundColor.equals("") ? "null" : backgroundColor);
                        args.add(transparentColor.equals("") ? "null" : transparentColor);
                        args.add(statisticsReader == null ? "null" : JSONObject.toJSON(statisticsReader).toString());

                        processBuildEvent.setActive(true);
                        processBuildEvent.setArgs(args);
                    }
                }
            });

            HashMap<String, Double> progress = new HashMap<>();
            manager.send(() -> {

                double sumProcess = 0;

                for (String key : progress.keySet()) {
                    sumProcess += progress.get(key);
                }

                // The sum is divided by processCount, not by the number of chunks. With 4
                // processes reporting 100, 50, 0 and 0 this gives 37.5, shown as 37. A full 100 is
                // capped to 99 so that 100 comes only from the final event, after merging and
                // reporting.
                double realProcess = sumProcess / (double) processCount;
                System.out.println(realProcess);
                // 接收子进程传来的执行进度值,避免超过99
                sender.fire((int) realProcess == 100 ? 99 : (int) realProcess,
                        String.format(InternalResource.loadString("sender_MultiProcessTip", "processes_imagemanagement_resources"),
                                Math.round(filePaths.size() * realProcess/100), filePaths.size()));
            });

            manager.getMessage(mess -> {
                // Messages shaped "key::value" update that key's progress. A message with a
                // non-numeric value, or with nothing after "::", is dropped by the empty catch.
                // All other messages are printed.
                if (mess.contains("::")) {
                    String split[] = mess.split("::");
                    try {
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
                // Each child's UDBX is opened, and a dataset named "mosaic" in it is appended to
                // resultMosaic. The datasource is closed after its append.
                Datasource datasource = new Datasource(EngineType.UDBX);
                DatasourceConnectionInfo connectionInfo = new DatasourceConnectionInfo();
                connectionInfo.setServer(udbMosaicPath);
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
                if (datasource.getDatasets().contains("mosaic")) {
                    DatasetMosaic mosaicDataset = (DatasetMosaic) datasource.getDatasets().get("mosaic");
                    resultMosaic.append(mosaicDataset, "", false);
                }
                datasource.close();
            }


            // 读取子进程生成的 镶嵌数据构建json报告信息，处理取消或者未处理的文件
            File file_temp = new File(tempMultiProcessFolder.toString());
            JSONObject jsonObj = null;

            // On cancel the method returns "" with no report and never sends the 100 event.
            if (sender.isCancel()) {
                return resultJSONObjAsStringDomain;
            }


            // Every file in the temp folder whose name ends in "json" counts as a child report.
            // The first one becomes the base object, and later ones add their counts and file
            // arrays to it.
            for (File report : file_temp.listFiles()) {
                if (report.toString().endsWith("json")) {
                    JSONObject temp = JSONObject.parseObject(
                            FileUtil.readString(report, Charset.forName("UTF-8")));
                    if (jsonObj == null) {
                        jsonObj = temp;
                    } else {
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
                if (sender.isCancel()) {
                    return resultJSONObjAsStringDomain;
                }
            }
            int successCount = 0;
            int failureCount = 0;
            if (jsonObj != null) {
                successCount = jsonObj.getInteger("success");
                failureCount = jsonObj.getInteger("failure");
            } else {
                jsonObj = new JSONObject();
            }

            // Any input path that is in neither successFiles nor failureFiles is appended to
            // failureFiles with the unknown-error reason. Paths are compared as exact strings.
            // With 10 files, 6 successes and 2 failures, failure becomes 4 and the 2 missing paths
            // are added. If no report was read, jsonObj has no arrays, so only total and failure
            // are set.
            int totalCount = filePaths.size();

            //如果有未处理的图像，则加到failure中
            if (totalCount != successCount + failureCount) {
                failureCount = totalCount - successCount;
                jsonObj.put("total", totalCount);
                jsonObj.put("failure", failureCount);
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

            resultJSONObjAsStringDomain = jsonObj == null ? "" : jsonObj.toJSONString();

            // 清空文件夹中的镶嵌数据子集
            Files.walk(tempMultiProcessFolder)
                    .map(Path::toFile)
                    .forEach(File::delete);
            // Files.walk lists the folder before its contents, so deleting the folder inside the
            // walk fails while files remain. This call removes it once it is empty.
            Files.deleteIfExists(tempMultiProcessFolder);
            sender.fire(100, String.format(InternalResource.loadString(
                    "sender_addImageToDatasetMosaicMultiProcess_finish",
                    "processes_imagemanagement_resources"), successCount)
                    + (failureCount > 0 ?
                    String.format(InternalResource.loadString("sender_addImageToDatasetMosaicMultiProcess_finish_failure", "processes_imagemanagement_resources"), failureCount)
                    : ""));
        } catch (IOException e) {
            CustomLog2GPAUtils.ERROR(context, InternalResource.loadString("Log_AddImagefilesFailed", "processes_imagemanagement_resources"), e);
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
        // Null means the list file was missing, the mosaic could not be created or opened, or
        // adding the files failed.
        Map resultMap = addFilesToMosaic(listFilePath, resultMosaicFilePath, resultMosaicName, prjCoordSys, normal1_resampleType,
                normal2_nodata, context);
        if (resultMap == null) {
            return null;
        }
        DatasetMosaic resultDatasetMosaic = null;
        if (resultMap.containsKey(resultDatasetName)) {
            if (resultMap.get(resultDatasetName) == null) {
                return null;
            }
            resultDatasetMosaic = (DatasetMosaic) resultMap.get(resultDatasetName);
        }
        return resultDatasetMosaic;
    }

    /**
     * Returns null if the list path is empty, the list file is missing, or the mosaic cannot be
     * created or opened. Otherwise the map holds the dataset (or null), "buildResult" and
     * "resultJson".
     */
    private static Map<String, Object> addFilesToMosaic(String srcFileListPath,
                                                        String resultMosaicFilePath,
                                                        String resultMosaicName,
                                                        PrjCoordSys prjCoordSys,
                                                        String normal1,
                                                        String normal2,
                                                        AnnotatedStaticMethodProcessContext context) {

        if (srcFileListPath == null || srcFileListPath.isEmpty()) {
            CustomLog2GPAUtils.WARN(context,
                    InternalResource.loadString(
                            "Log_ListFileIsEmpty",
                            "processes_imagemanagement_resources"));
            return null;
        }
        File file = new File(srcFileListPath);
        if (!file.exists()) {
            CustomLog2GPAUtils.WARN(context,
                    MosaicCreationHelper.getLogPrefix() + " ERROR: " + InternalResource.loadString
                            (
                                    "Log_ListFileIsNotExist",
                                    "processes_imagemanagement_resources")
            );
            return null;
        }


        /**
         * 生成 结果镶嵌数据集
         */
        DatasetMosaic resultDatasetMosaic = MosaicCreationHelper.createOrOpenMosaic(
                resultMosaicFilePath, resultMosaicName,
                prjCoordSys, normal1, normal2);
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
        resultMap.put("buildResult", null);
        // Both keys are always present. They stay null unless adding succeeded, so
        // getResultMosaic's containsKey check passes and its null check returns null.
        if (isAddedToDatasetMosaicAgain) {
            resultMap.put(resultDatasetName, resultDatasetMosaic);
            resultMap.put("buildResult", resultDatasetMosaic);
        }
        // The datasource is closed here whether or not the add succeeded.
        resultDatasetMosaic.getDatasource().close();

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
        if (srcFileListPath == null || srcFileListPath.isEmpty()) {
            CustomLog2GPAUtils.WARN(context,
                    MosaicCreationHelper.getLogPrefix() + " ERROR: " + InternalResource.loadString(
                            "Log_ListFileIsEmpty",
                            "processes_imagemanagement_resources"));
            return null;
        }
        File file = new File(srcFileListPath);
        if (!file.exists()) {
            CustomLog2GPAUtils.WARN(context,
                    MosaicCreationHelper.getLogPrefix() + " ERROR: " + InternalResource.loadString(
                            "Log_ListFileIsNotExist",
                            "processes_imagemanagement_resources"));
            return null;
        }
        // 依据文件得到其字符串编码
        String encode = MosaicToolkit.getFileEncode(file);
        // Returns null for an empty or missing list path, and an empty list if reading fails. Each
        // line, blank ones included, is one entry; the file is decoded with the encoding detected
        // above.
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
        Map<String, String> keyValues = new HashMap<>();
        if (keyValuesPairs == null || keyValuesPairs.length <= 0) {
            return keyValues;
        }
        for (String keyValue : keyValuesPairs) {
            if (StringUtils.isNullOrEmpty(keyValue)) {
                continue;
            }
            // Only the text before the first "=" and the part up to the next "=" are kept, so
            // "a=b=c" stores "b". An entry with no value after "=" throws. For a repeated key, the
            // later entry wins.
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
        // Returns null when the dataset is null, holds no files, or the build fails.
        boolean buildResult = false;
        if (sourceDataset != null) {
            if (MosaicToolkit.getFilesCount(sourceDataset) > 0) {
                MosaicEventSender eventSender = new MosaicEventSender(context);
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

        if (sourceDataset != null) {
            MultiProcessManager manager = new MultiProcessManager(new MosaicBuildPyramidMain(), processCount,
                    Environment.getUGOBasePath() + "com.torrerio.data.jar");

            DefaultEventSender sender = new DefaultEventSender(context, () -> manager.setCancel(true));
            sender.fire(1, InternalResource.loadString("sender_start_mosaicBuildPyramidMultiProcess", "processes_imagemanagement_resources"));

            Stack<String> sourceImagePaths = new Stack<String>();
            Stack<String> rasterTypeInfos = new Stack<String>();
            Stack<String> rasterParamsInfos = new Stack<String>();

            QueryParameter queryParameter = new QueryParameter();
            queryParameter.setAttributeFilter("SmCategory = 1");
            queryParameter.setCursorType(CursorType.STATIC);

            Recordset recordset = sourceDataset.getFootprintDataset().query(queryParameter);

            // The three stacks are pushed together and popped together at 565-572. This keeps one
            // record's path, raster type and raster params in the same child's arguments. Each
            // child gets exactly one image.
            while (!recordset.isEOF()) {
                String sourceImagePath = recordset.getString("smpath");
                String rasterType = recordset.getString("rasterType");
                String rasterParams = recordset.getString("rasterParams");

                sourceImagePaths.push(sourceImagePath);

                // Empty raster type or params are sent as "None", so no argument slot is blank.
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

            recordset.dispose();

            double[] noDataValues = sourceDataset.getNoDataValues();

            // NoData values are sent as one argument, such as "[0.0,255.0]". An empty array gives
            // "[]".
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

            int fileCount = sourceImagePaths.size();

            if (fileCount > 0) {
                manager.addProcessBuildingListener(new ProcessBuildingListener() {
                    @Override
                    public void ProcessBuilding(ProcessBuildEvent processBuildEvent) {
                        if (!sourceImagePaths.empty()) {
                            ArrayList<String> args = new ArrayList<String>();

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
                        int sourceImageCount = sourceImagePaths.size();
                        int finishCount = fileCount - sourceImageCount;
                        // Progress runs from 1 to 99 so that 100 is only sent after Run returns.
                        // finishCount counts images already handed to a child, not images
                        // finished. Integer division: 10 files with 4 still queued gives 1 +
                        // 6*98/10 = 59. The check at 558 keeps fileCount above zero here.
                        int percentage = 1 + (finishCount * 98 / fileCount);
                        sender.fire(percentage, String.format(InternalResource.loadString("sender_MultiProcessTip", "processes_imagemanagement_resources"), finishCount > fileCount ? fileCount : finishCount, fileCount));
                    }
                });

                manager.Run();
            }

            sender.fire(100, InternalResource.loadString("sender_mosaicBuildPyramidMultiProcess_finish", "processes_imagemanagement_resources"));
        }

        // The input dataset is returned without checking what the children did, unlike
        // buildMosaicPyramid.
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
        // Returns null when the dataset is null, holds no files, or the rebuild fails.
        boolean buildResult = false;
        if (sourceDataset != null) {
            if (MosaicToolkit.getFilesCount(sourceDataset) > 0) {
                MosaicEventSender eventSender = new MosaicEventSender(context);
                // Removing the old pyramid reports progress in 0-20, and the new build reports in
                // 21-100.
                eventSender.setBaseRange(0, 20);
                removePyramidInternal(sourceDataset, eventSender, null);

                eventSender.setBaseRange(21, 100);
                // 构建镶嵌数据集金字塔，传false
                buildResult = sourceDataset.buildPyramid(resampleType, compressType, false, eventSender);
            }
        }
        if (buildResult) {
            return sourceDataset;
        }
        return null;
    }

}
