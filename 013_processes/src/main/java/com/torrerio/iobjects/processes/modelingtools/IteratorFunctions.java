/*
 * Provides processing-framework steps, each declared by the annotations on a static method, that
 * turn an input into a list the framework can iterate over. The lists hold matching file paths,
 * matching directory paths, the datasets of an opened datasource, or one dataset per feature or
 * record of a vector dataset. The file steps run every existing input path through wildcard checks
 * from FileMatchUtils and gather results in a HashSet, so duplicates collapse and the returned
 * order is not fixed. The directory step walks directories depth first with an explicit stack and
 * a depth map. Several failure paths are logged and answered with null or a partial list instead
 * of an exception.
 */
package com.torrerio.iobjects.processes.modelingtools;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.ArrayUtil;

import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;
import com.torrerio.data.Recordset;
import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.processes.stepprovider.DefaultEventSender;
import com.torrerio.iobjects.processes.utils.CustomLog2GPAUtils;
import com.torrerio.iobjects.processes.utils.DatasourceUtils;
import com.torrerio.iobjects.processes.utils.FileMatchUtils;
import com.torrerio.iobjects.processes.utils.InternalResource;
import com.torrerio.iobjects.processes.utils.ProcessesProperties;
import com.torrerio.iobjects.processes.utils.RecordsetUtilities;
import com.torrerio.iobjects.processes.utils.StringUtils;
import com.torrerio.iobjects.processes.imagemanagement.mosaic.TimeUtils;
import com.torrerio.iobjects.processes.variablecontext.DatasetIteratorHandler;
import com.torrerio.sps.core.filters.StringMatchMode;
import com.torrerio.sps.core.utils.FileNameUtils;
import com.torrerio.sps.impl.annotated.AnnotatedStaticMethodProcessContext;
import com.torrerio.sps.impl.annotated.annotation.InputDef;
import com.torrerio.sps.impl.annotated.annotation.NamespaceDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDef;
import com.torrerio.sps.impl.annotated.annotation.OutputMode;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;

import java.io.File;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static members; each annotated method is a separate process that the framework
 * invokes with its declared inputs, and the private helpers serve those processes.
 */
class IteratorFunctions {
    /**
     * Used by recordsToDatasets to log an exception that ends its record loop early.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(IteratorFunctions.class);
    public static final String AND_SEPARATOR = " and ";
    /**
     * Joins the source dataset name and the record ID when naming each dataset built per record,
     * e.g. Roads with record 7 becomes Roads_7.
     */
    public static final String UNDERSCORE = "_";
    /**
     * 收集满足条件的文件列表
     *
     * @param recursion  是否递归 子目录
     * @param pattern    通配符
     */
    @NamespaceDef(namespace = "com.torrerio.modelingtools.iterator", title = "Title_Iterator", description="Title_Iterator")
    @ProcessDef(name = "fileIterator", caption = "iterator_fileIterator_cap", description="iterator_fileIterator_des", version = 2.0d)
    @OutputDef(
            name = "iteratorResult",
            dataType = String.class,
            meta = {"stringType=filePath", "supportFileSystem=local", "supportFileType=file"},
            caption = "iterator_iteratorFileResult_cap",
            description="iterator_iteratorFileResult_des",
            outputMode = OutputMode.OPEN
    )
    static List<String> iterateFiles(@InputDef(name = "inputPaths",
            dataType = String.class,
            caption = "iterator_inputPaths_cap",
            description="iterator_inputPaths_des",
            meta = {"supportFileSystem=local", "supportFileType=directory"}) List<String> inputPaths,
                                     @InputDef(name = "recursion",
                                             defaultValue = "false",
                                             isRequired = false,
                                             caption = "iterator_recursion_cap",
                                             description="iterator_recursion_des") boolean recursion,
                                     @InputDef(name = "pattern",
                                             isRequired = false,
                                             caption = "iterator_wildcardPattern_cap",
                                             description="iterator_wildcardPattern_des") String[] pattern,
                                     @InputDef(name = "ignoreCase",
                                             defaultValue = "true",
                                             isRequired = false,
                                             caption = "iterator_ignoreCase_cap",
                                             description="iterator_ignoreCase_des") boolean ignoreCase,
                                     AnnotatedStaticMethodProcessContext context) {
        // Version 2.0 of the fileIterator process: gathers absolute paths of files that match the
        // wildcard patterns under each input path. With recursion, FileMatchUtils.match walks the
        // whole tree; without it, a directory contributes only its direct children that pass
        // FileMatchUtils.validate, and a plain file contributes itself if it passes. Both helpers
        // receive the negation of ignoreCase. startTimes feeds the elapsed time printed on
        // failure.
        long startTimes = System.currentTimeMillis();
        // Patterns are always read as wildcards; no input selects another mode.
        StringMatchMode mode = StringMatchMode.WILDCARD;
        // A set, so a file reached from two overlapping inputs, such as a directory and one of its
        // own files, is listed once.
        Set<String> result = new HashSet<>();
        // 开始时间
        CustomLog2GPAUtils.INFO(context,
                InternalResource.loadString("Log_StartTime", "processes_imagemanagement_resources")
                        + (currentTimestamp()));
        // The [0%] marker is fixed text in the log line; this method reports no later progress
        // values.
        CustomLog2GPAUtils.INFO(context,
                currentTimestamp()
                        + " " + "[0%]" + " "
                        + InternalResource.loadString("Log_StartFileNumber", "processes_imagemanagement_resources"));
        // Only the first path decides success: inputPaths must hold at least one element, and if
        // that first path is missing the method returns null even when later paths existed and
        // matched.
        boolean isExist = new File(inputPaths.get(0)).exists();  // 第一个输入路径是否存在
        // Null and duplicate path strings are dropped, and non-existent paths are skipped without
        // logging before matching.
        inputPaths
                .stream()
                .filter(Objects::nonNull)
                .distinct()
                .map(File::new)
                .filter(File::exists)
                .collect(Collectors.toList())
                .forEach(file -> {
                    if (recursion) {
                        result.addAll(FileMatchUtils.match(file, mode, pattern, !ignoreCase));
                    } else {
                        if (file.isDirectory()) {
                            File[] files = file.listFiles();
                            // listFiles returns null when the directory cannot be read;
                            // ArrayUtil.isNotEmpty rejects null and empty arrays alike, so such a
                            // directory adds nothing.
                            if (ArrayUtil.isNotEmpty(files)) {
                                Arrays.stream(files)
                                        .filter(file1 -> FileMatchUtils.validate(file1, mode, pattern, !ignoreCase))
                                        .map(File::getAbsolutePath)
                                        .forEach(result::add);
                            }
                        } else {
                            // A file given directly as an input path is kept only if it passes the
                            // same pattern check.
                            if (FileMatchUtils.validate(file, mode, pattern, !ignoreCase)) {
                                result.add(file.getAbsolutePath());
                            }
                        }
                    }
                });
        // On success the count of collected paths is logged; the list is built from the set, so
        // its order can differ between runs.
        if (isExist) {
            CustomLog2GPAUtils.INFO(context,
                    currentTimestamp()
                            + " " + "[0%]" + " "
                            + InternalResource.loadString("Log_AddFileNumber", "processes_imagemanagement_resources")
                            + result.size());
            return new ArrayList<>(result);
        } else {
            // The error names only the first input path, since that is the one whose absence was
            // detected.
            CustomLog2GPAUtils.INFO(context, currentTimestamp()
                    + " " + "ERROR: " + String.format(InternalResource.loadString("Log_pathNotExist", "processes_imagemanagement_resources"), inputPaths.get(0)));
            CustomLog2GPAUtils.ERROR(context, InternalResource.loadString("Log_ExecutionFailure", "processes_imagemanagement_resources")
                    + currentTimestamp() + " "
                    + TimeUtils.getTimeString(System.currentTimeMillis() - startTimes));
            // Callers get null here, not an empty list, and must handle that case.
            return null;
        }

    }

    /**
     * @param recursion  是否递归 子目录
     * @param pattern    通配符
     * @deprecated
     */
    @Deprecated
    @NamespaceDef(namespace = "com.torrerio.modelingtools.iterator", title = "Title_Iterator", description="Title_Iterator")
    @ProcessDef(name = "fileIterator", caption = "iterator_fileIterator_cap", description="iterator_fileIterator_des")
    @OutputDef(
            name = "iteratorResult",
            dataType = String.class,
            meta = {"stringType=filePath", "supportFileSystem=local", "supportFileType=file"},
            caption = "iterator_iteratorFileResult_cap",
            description="iterator_iteratorFileResult_des"
    )
    static List<String> collectFiles(@InputDef(name = "inputPaths",
            dataType = String.class,
            caption = "iterator_inputPaths_cap",
            description="iterator_inputPaths_des",
            meta = {"supportFileSystem=local", "supportFileType=directory"}) List<String> inputPaths,
                                     @InputDef(name = "recursion",
                                             defaultValue = "false",
                                             isRequired = false,
                                             caption = "iterator_recursion_cap",
                                             description="iterator_recursion_des") boolean recursion,
                                     @InputDef(name = "pattern",
                                             isRequired = false,
                                             caption = "iterator_wildcardPattern_cap",
                                             description="iterator_wildcardPattern_des") String pattern,
                                     @InputDef(name = "ignoreCase",
                                             defaultValue = "true",
                                             isRequired = false,
                                             caption = "iterator_ignoreCase_cap",
                                             description="iterator_ignoreCase_des") boolean ignoreCase) {
        // Deprecated first version of the fileIterator process, taking a single pattern string and
        // no context, so it logs nothing. It applies the same non-null, distinct, existing-path
        // filtering as iterateFiles and hands each path to addMatchingFiles. Unlike iterateFiles
        // it never returns null and yields an empty list when no input path exists.
        Set<String> result = new HashSet<>();
        inputPaths
                .stream()
                .filter(Objects::nonNull)
                .distinct()
                .map(File::new)
                .filter(File::exists)
                .forEach(file -> {
                    // The negated ignoreCase goes into the helper parameter named ignoreCase, so
                    // inside addMatchingFiles that value is forwarded unchanged to FileMatchUtils.
                    addMatchingFiles(result, file, recursion, pattern, !ignoreCase, StringMatchMode.WILDCARD);
                });
        return new ArrayList<>(result);
    }

    /**
     * Adds absolute paths to the caller's set using the same three cases as iterateFiles: a full
     * recursive match, the direct children of a directory, or the file itself.
     */
    private static void addMatchingFiles(Set<String> result, File file, boolean recursion, String pattern, boolean ignoreCase, StringMatchMode mode) {
        if (recursion) {
            result.addAll(FileMatchUtils.match(file, mode, pattern, ignoreCase));
        } else {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                // Same null-or-empty guard as in iterateFiles, covering unreadable and empty
                // directories.
                if (ArrayUtil.isNotEmpty(files)) {
                    Arrays.stream(files)
                            .filter(file1 -> FileMatchUtils.validate(file1, mode, pattern, ignoreCase))
                            .map(File::getAbsolutePath)
                            .forEach(result::add);
                }
            } else {
                if (FileMatchUtils.validate(file, mode, pattern, ignoreCase)) {
                    result.add(file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * 收集满足条件的文件夹列表
     */
    @NamespaceDef(namespace = "com.torrerio.modelingtools.iterator", title = "Title_Iterator", description="Title_Iterator")
    @ProcessDef(name = "directoryIterator",
            caption = "iterator_directoryIterator_cap", description="iterator_directoryIterator_cap")
    @OutputDef(
            name = "iteratorResult",
            dataType = String.class,
            meta = {"stringType=filePath", "supportFileSystem=local", "supportFileType=directory"},
            caption = "iterator_iteratorDirResult_cap",
            description="iterator_iteratorDirResult_cap",
            outputMode = OutputMode.OPEN
    )

    static List<String> iterateDirectories(@InputDef(name = "inputPaths",
            dataType = String.class,
            caption = "iterator_inputPaths_cap",
            description="iterator_inputPaths_des",
            meta = {"supportFileSystem=local", "supportFileType=directory"}) List<String> inputPaths,
                                        @InputDef(name = "pattern",
                                                isRequired = false,
                                                caption = "iterator_wildcardPattern_cap",
                                                description="iterator_wildcardPattern_des") String pattern,
                                        @InputDef(name = "recursion",
                                                isRequired = false,
                                                defaultValue = "true",
                                                caption = "iterator_recursion_cap",
                                                description="iterator_dir_recursion_des") boolean recursion,
                                        @InputDef(name = "ignoreEmptyDir",
                                                isRequired = false,
                                                defaultValue = "true",
                                                caption = "iterator_ignoreEmptyDir_cap",
                                                description="iterator_ignoreEmptyDir_des") boolean ignoreEmptyDir

    ) {
        // Lists directories selected by depth and contents, using the deque as a stack so the walk
        // is depth first. A directory is collected if it sits at the depth limit and is not empty,
        // if it has entries but no subdirectory, or, only with ignoreEmptyDir false, if it is
        // empty. In each case its name must match the pattern. Example: input a holds b (one
        // file), c (empty) and d, and d holds e (one file). With recursion the result is b and e;
        // without it, b and d. Either way c is added only when empty directories are kept.
        Map<File, Integer> depthMap = new HashMap<>();
        // The limit -1 is never reached, because depths are recorded only when the limit is not -1
        // and so stay 0 for every directory; with limit 1, roots are depth 0 and their
        // subdirectories depth 1.
        int maxDepth = recursion ? -1 : 1;
        Set<String> dirSet = new HashSet<>();
        Deque<File> deque = new LinkedList<>();
        // Only input paths that are existing directories seed the walk; files and missing paths
        // are ignored without logging.
        inputPaths.stream().filter(FileUtil::isDirectory).forEach(inputPath -> deque.offer(new File(inputPath)));
        while (!deque.isEmpty()) {
            final File rootFile = deque.removeFirst();
            final File[] subFiles = rootFile.listFiles();
            // A directory whose listing is null or empty goes to the empty-directory branch below.
            if (ArrayUtil.isNotEmpty(subFiles)) {
                // Input roots are never put in the map, so they default to depth 0.
                Integer rootFileDepth = depthMap.getOrDefault(rootFile, 0);
                // At the limit a non-empty directory is taken as a result, and its children are
                // not explored.
                if (rootFileDepth == maxDepth) {
                    if (matchesPattern(pattern, rootFile)) {

                        dirSet.add(rootFile.getAbsolutePath());
                    }
                    continue;
                }
                // Only subdirectories are pushed; plain files matter only in making the directory
                // count as non-empty.
                List<File> dirs = Arrays.stream(subFiles).filter(FileUtil::isDirectory).collect(Collectors.toList());
                if (CollUtil.isNotEmpty(dirs)) {
                    // addFirst keeps the deque working as a stack, so these subdirectories are
                    // handled before any directory already waiting.
                    dirs.forEach(deque::addFirst);
                    // Depths are tracked only in non-recursive mode, where each child is one level
                    // deeper than its parent.
                    if (maxDepth != -1) {
                        dirs.forEach(dir -> {
                            Integer depth = depthMap.put(dir, rootFileDepth + 1);
                        });
                    }
                } else {
                    // A directory with entries but no subdirectory is a leaf, so it is collected
                    // if its name matches.
                    if (matchesPattern(pattern, rootFile)) {

                        dirSet.add(rootFile.getAbsolutePath());
                    }
                }
            } else {
                // Empty directories, input roots included, are collected only when ignoreEmptyDir
                // is false, and at any depth.
                if (!ignoreEmptyDir) {
                    if (matchesPattern(pattern, rootFile)) {
                        dirSet.add(rootFile.getAbsolutePath());
                    }
                }
            }
        }
        // The set removes duplicates from overlapping inputs; the list order is not fixed.
        return new ArrayList<>(dirSet);
    }

    /**
     * An absent or empty pattern accepts every directory; otherwise only the directory's own name,
     * not its full path, is matched against the wildcard.
     */
    private static boolean matchesPattern(String pattern, File rootFile) {
        return StringUtils.isNullOrEmpty(pattern)
                || FileNameUtils.wildcardMatchOnSystem(rootFile.getName(), pattern);
    }

    /**
     * 记录集转矢量
     *
     * @deprecated
     */
    @Deprecated
    @NamespaceDef(namespace = "com.torrerio.modelingtools.iterator", title = "Title_Iterator", description="Title_Iterator")
    @ProcessDef(name = "iterateObject", caption = "String_IterateObject", description="Description_IterateObject")
    @OutputDef(
            name = "resultDataset",
            caption = "public_p_resultDataset_cap",
            description="public_p_resultDataset_cap"
    )
    static Collection<DatasetVector> recordsToDatasets(@InputDef(name = "sourceDataset",
            caption = "SourceDataset",
            description="SourceDataset") DatasetVector sourceDataset,
                                                @InputDef(name = "targetDatasource",
                                                        caption = "Caption_TargetDatasource",
                                                        description="Description_TargetDatasource") Datasource targetDatasource,
                                                AnnotatedStaticMethodProcessContext context) {
        // Deprecated variant of the iterateObject process. It copies each record of sourceDataset
        // into its own new dataset in targetDatasource, using the source type and projection. It
        // stops when the recordset ends or the sender reports a cancel. Any exception is logged,
        // and the datasets built so far are returned, so the result can be partial or empty.
        DefaultEventSender sender = new DefaultEventSender(context);
        Collection<DatasetVector> resultDatasetVectors = new ArrayList<>();
        Recordset recordset = null;
        try {
            String sourceDatasetName = sourceDataset.getName();
            recordset = sourceDataset.getRecordset(false, CursorType.STATIC);
            recordset.moveFirst();
            int progress = 0;
            while (!recordset.isEOF() && !sender.isCancel()) {
                int id = recordset.getID();
                // Each new dataset is named from the source name and the record ID, e.g. Parcels
                // with record 12 gives Parcels_12.
                DatasetVector resultDataset =
                        RecordsetUtilities.recordToDatasetVector(recordset, targetDatasource, sourceDataset.getType(),
                                sourceDatasetName + UNDERSCORE + id);
                resultDataset.setPrjCoordSys(sourceDataset.getPrjCoordSys());
                resultDatasetVectors.add(resultDataset);
                // The cursor must advance before the progress step, or the loop would keep
                // converting the same record.
                recordset.moveNext();
                progress++;
                // Percent uses integer division on the total count, e.g. 3 records report 33, 66
                // and 100.
                sender.fire(progress * 100 / recordset.getRecordCount(),
                        MessageFormat.format(ProcessesProperties.getString("Handling_Object"), progress));
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        } finally {
            // close and dispose run in finally, so the recordset is released after success, cancel
            // and exception alike.
            if (recordset != null) {
                recordset.close();
                recordset.dispose();
            }
        }

        return resultDatasetVectors;
    }

    /**
     * Opens the datasource named by datasourcePath and returns its datasets filtered by pattern
     * and dataset type through DatasourceUtils.datasetIterator. A path that exists on disk is
     * first turned into connection information; any other string goes to tryOpenDatasource
     * unchanged. Returns null when the datasource cannot be opened or any Throwable is raised,
     * logging the error only in the Throwable case.
     */
    @NamespaceDef(namespace = "com.torrerio.modelingtools.iterator", title = "Title_Iterator", description="Title_Iterator")
    @ProcessDef(name = "datasetIterator",
            variableHandler = DatasetIteratorHandler.class,
            caption = "iterator_datasetIterator_cap", description="iterator_datasetIterator_des")
    @OutputDef(
            name = "iteratorResult",
            dataType = Dataset.class,
            outputMode = OutputMode.OPEN,
            caption = "iterator_datasetIteratorResult_des", description="iterator_datasetIteratorResult_cap")
    static List<Dataset> iterateDatasets(@InputDef(name = "datasourcePath",
            caption = "iterator_openDatasource_cap",
            description="iterator_openDatasource_des",
            meta = {"stringType=connection", "connection.mode=select", "target=datasource", "supportDataType=sdx"}) String datasourcePath,
                                         @InputDef(name = "pattern",
                                                 isRequired = false,
                                                 caption = "iterator_wildcardPattern_cap",
                                                 description="iterator_wildcardPattern_des") String pattern,
                                         @InputDef(name = "supportTypes",
                                                 isRequired = false,
                                                 caption = "iterator_supportTypes_cap",
                                                 description="iterator_supportTypes_des",
                                                 meta = {"supportValue=POINT,LINE,REGION,TEXT,CAD,TABULAR,POINT3D,LINE3D,REGION3D,MODEL,IMAGE,GRID,MOSAIC,VIDEO,POINTEPS,LINEEPS,REGIONEPS,TEXTEPS"}) DatasetType[] supportTypes) {

        try {
            Datasource datasource;
            if (FileUtil.exist(datasourcePath)) {
                datasourcePath = DatasourceUtils.tryConvertPathToConnInfo(datasourcePath);
            }
            datasource = DatasourceUtils.tryOpenDatasource(datasourcePath, true);
            // A null from tryOpenDatasource is passed back as null without logging here.
            if (datasource == null){
                return null;
            }
            return DatasourceUtils.datasetIterator(datasource, pattern, supportTypes);
        } catch (Throwable throwable) {
            // The logged path may already be the converted connection string, since the parameter
            // was reassigned above.
            LoggerUtils.getLogger(DatasourceUtils.class).error(CharSequenceUtil.format(
                    ProcessesProperties.getString("open_datasource_error"), datasourcePath), throwable);
            return null;
        }
    }

    /**
     * A new SimpleDateFormat is built per call because an instance keeps mutable state and must
     * not be shared between threads. The pattern gives year-month-day and 24-hour time to the
     * second.
     */
    private static String currentTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
    }

    /**
     * 迭代矢量数据集中的对象
     */
    @NamespaceDef(namespace = "com.torrerio.modelingtools.iterator", title = "Title_Iterator", description="Title_Iterator")
    @ProcessDef(name = "iterateObject", caption = "String_IterateObject", description="Description_IterateObject")
    @OutputDef(
            name = "resultDataset",
            dataType = DatasetVector.class,
            outputMode = OutputMode.OPEN,
            caption = "Caption_iterateObjectResult", description="Description_IterateObjectResult"
    )
    static List<DatasetVector> iterateFeatures(@InputDef(name = "sourceDataset",
            caption = "SourceDataset",
            description="SourceDataset") DatasetVector sourceDataset,
                                            @InputDef(name = "fieldGroups",
                                                    dataType = String.class,
                                                    isRequired = false,
                                                    caption = "Caption_FieldGroups",
                                                    description="Description_FieldGroups") List<String> fieldGroups,
                                            @InputDef(name = "attributeFilters",
                                                    dataType = AttributeFilter.class,
                                                    isRequired = false,
                                                    caption = "Caption_AttributeFilter",
                                                    description="Description_AttributeFilter") List<AttributeFilter> attributeFilters,

                                            AnnotatedStaticMethodProcessContext context) {
        // Current iterateObject process, sharing that name with the deprecated recordsToDatasets.
        // Grouping, attribute filtering and dataset creation are all done by a new FeatureIterator
        // per call, which receives every input along with the context.
        return new FeatureIterator().iteratorFeatures(sourceDataset, fieldGroups, attributeFilters, context);
    }
}
