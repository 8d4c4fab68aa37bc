package com.torrerio.iobjects.processes.imagemanagement.mosaic;

import cn.hutool.core.util.StrUtil;
import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetMosaic;
import com.torrerio.data.Environment;
import com.torrerio.data.MosaicRebuildPyramidMain;
import com.torrerio.data.MosaicToolkit;
import com.torrerio.data.PyramidResampleType;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.Recordset;
import com.torrerio.data.TiffCompressType;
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
import com.torrerio.sps.impl.annotated.annotation.OutputSourceType;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Stack;

class MosaicDatasetProcesses {

    private static final String resultDatasetName = "resultDatasetMosaic";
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
        // With a null mosaic the whole multi-process build and its progress events are skipped,
        // and execution falls through to the pyramid refresh.
        if (null != mosaic) {
            String factoryLibrary = Environment.getUGOBasePath() + "com.torrerio.data.jar";
            // Each child process runs MosaicRebuildPyramidMain from the data library jar under the
            // UGO base path; processCount caps how many run at once.
            MultiProcessManager multiProcessManager = new MultiProcessManager(new MosaicRebuildPyramidMain(), processCount, factoryLibrary);
            // Cancelling the process only raises the manager's cancel flag, so children already
            // started are not interrupted here.
            DefaultEventSender defaultEventSender = new DefaultEventSender(context, () -> multiProcessManager.setCancel(true));
            defaultEventSender.fire(1, InternalResource.loadString("sender_start_mosaicRebuildPyramidMultiProcess", "processes_imagemanagement_resources"));
            // The three stacks are pushed together per footprint record and popped together per
            // child process, so index k in each refers to the same record. They pop in reverse
            // query order.
            Stack<String> paths = new Stack<>();
            Stack<String> rasterTypes = new Stack<>();
            Stack<String> rasterParamss = new Stack<>();

            QueryParameter queryParameter = new QueryParameter();
            //只查询footprint对象 抽取所有的数据库作为多线程构建的参数
            queryParameter.setAttributeFilter("SmCategory = 1");
            queryParameter.setCursorType(CursorType.STATIC);
            // STATIC cursor, so the record set is read to the end and disposed before any child
            // process starts.
            Recordset recordset = mosaic.getFootprintDataset().query(queryParameter);
            while (!recordset.isEOF()) {
                String smPath = recordset.getString("smpath");
                String rasterType = recordset.getString("rasterType");
                String rasterParams = recordset.getString("rasterParams");
                paths.push(smPath);
                // Empty values become "None" so every child gets all eight positional arguments
                // with none left blank.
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
            recordset.dispose();
            // Formats the no-data values as a bracketed list, e.g. {0, 255} gives "[0.0,255.0]"
            // and an empty array gives "[]".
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
            // With no footprint records the manager is never run, which also keeps the finished
            // listener from dividing by a zero size.
            if (size > 0) {
                multiProcessManager.addProcessBuildingListener(new ProcessBuildingListener() {
                    // Called once per child to be started. After the stacks are empty it leaves
                    // the event inactive, so no further children get arguments.
                    public void ProcessBuilding(ProcessBuildEvent event) {
                        if (!paths.empty()) {
                            // The argument order is fixed: path, no-data list, no-data enabled,
                            // replace file no-data, resample value, compress value, raster type,
                            // raster params.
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
                        // Counts items already handed out, not items finished, because it is
                        // derived from what remains on the stack.
                        int remain = size - paths.size();
                        //[1,99]
                        int currentIndex = 1 + remain * 98 / size;
                        defaultEventSender.fire(currentIndex, String.format(InternalResource.loadString("sender_MultiProcessTip", "processes_imagemanagement_resources"), remain > size ? size : remain, size));
                    }
                });

                multiProcessManager.Run();

            }
            // Sent after Run returns, and also when there was nothing to build.
            defaultEventSender.fire(100, InternalResource.loadString("sender_mosaicRebuildPyramidMultiProcess_finish", "processes_imagemanagement_resources"));

        }

        // Refreshes the mosaic's pyramid view after the children have written their files.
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
        // Converting a file onto itself is rejected by returning null with no progress events.
        if (srcFile.equals(destFile)) {
            srcFile = null;
            return srcFile;
        }
        boolean suc = false;
        // Progress runs 1 at start, 5 after the copy, 5 to 99 inside the conversion, then 100.
        DefaultEventSender sender = new DefaultEventSender(context);
        MosaicEventSender mosaicEventSender = new MosaicEventSender(context);
        try {
            sender.fire(1, InternalResource.loadString("sender_start_createCOG", "processes_imagemanagement_resources"));
            //建立临时文件
            Path tempFile = Files.createTempFile("mosaicCreateCOG_", ".tif");
            //源文件备份至临时文件
            java.nio.file.Files.copy(Paths.get(srcFile), tempFile, java.nio.file.StandardCopyOption.REPLACE_EXISTING);

            sender.fire(5, InternalResource.loadString("sender_start_createCOGEnd", "processes_imagemanagement_resources"));
            mosaicEventSender.setBaseRange(5, 99);
            // suc stays false if anything before it throws, so an I/O failure ends in a null
            // result.
            suc = MosaicToolkit.createCOGCopy(tempFile.toString(), destFile, resampleType.value(), compressType.value(),  mosaicEventSender);
            // The temporary copy is deleted only after the conversion returns, because the toolkit
            // reads from it.
            Files.delete(tempFile);
            //删除.xml文件
            java.nio.file.Files.deleteIfExists(Paths.get(tempFile.toString() + ".xml"));
        } catch (IOException e) {
            // I/O errors are logged and not rethrown. The method still sends 100 and returns null.
            CustomLog2GPAUtils.ERROR(context, InternalResource.loadString("Log_CreateOrDeleteTempPathFailed", "processes_imagemanagement_resources"), e);
        }
        // Sent in every outcome past the same-file check, including failure.
        sender.fire(100, InternalResource.loadString("sender_createCOG_finish", "processes_imagemanagement_resources"));
        if (suc) {

            // Returns the destination as parsed by Paths rather than the raw input string.
            return Paths.get(destFile).toString();
        } else {
            srcFile = null;
            return srcFile;
        }
    }
    /**
     * Batch form of createCOG. Returns null for a null or empty list.
     */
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


        if (null != srcFiles && srcFiles.size() >= 1 ) {
            // createDirectory makes only the last level, so the parent of destPath must exist. A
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
            for (String file : srcFiles) {
                i++;
                // Each output is named after the source file name inside destPath. Two sources
                // with the same name in different folders map to the same output.
                results.add(MosaicCreationHelper.createCOG(
                        file,
                        Paths.get(
                                destPath,
                                Paths.get(file).getFileName().toString()
                        ).toString(),
                        resampleType,
                        compressType
                ));
                // Cancellation is checked only after each file completes, so the file in progress
                // always finishes. The list then holds only the results produced so far.
                sender.fire(srcFiles.size(), i, String.format(InternalResource.loadString("sender_batchCreateCOG", "processes_imagemanagement_resources"), i, srcFiles.size()));
                if (sender.isCancel()) {
                    break;
                }
            }
            return results;
        }
        return null;
    }


    /**
     * Kept for version 1.1. hasNoValue and noValue are accepted but not passed on.
     */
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
        // Forwards to the version 1.2 overload, which always builds without a no-data value.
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
        boolean suc = false;
        if (null != mosaic) {
            MosaicEventSender sender = new MosaicEventSender(context);
            // The no-data flag is fixed to false with a value of 0.0.
            suc = mosaic.buildOverview(path, maxWidth, maxHeight, ratio, false, 0.0, sender);
        }
        // Both a null mosaic and a failed build give a null result.
        if (suc) {
            return mosaic;
        }
        return null;
    }


    /**
     * Kept for version 1.1 of the multi-process overview. hasNoValue and noValue are accepted but
     * not passed on.
     */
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
        return createOverview(mosaic, path, maxWidth, maxHeight, ratio, processCount, context);

    }

}
