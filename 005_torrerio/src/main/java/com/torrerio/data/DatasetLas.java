/*
 * Wraps a native LAS point-cloud dataset handle: every public method first calls checkHandle, and
 * most then pass the handle straight to a static DatasetLasNative call. The footprint and
 * surface-constraint vector datasets are fetched lazily, cached in fields, and cleared by
 * clearHandle before this dataset's own handle is zeroed. Adding and removing files or constraints
 * all follow one pattern: reject a null or empty array, wrap the optional listener in a
 * SteppedListenerHandle, and report success only when the native count equals the input length.
 * File metadata and constraint infos are built by walking the records of those cached vector
 * datasets.
 */
package com.torrerio.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * <p>LAS 点云数据集对象。</p>
 * <p>该类除了有普通数据集提供的功能外，还有LAS专属的接口。这些专属接口包括LAS数据集文件的添加、删除和数据的获取等操作。</p>
 * @see Datasource#getDatasets()
 * @see Dataset#close()
 * @see Dataset#getDatasource()
 */
public class DatasetLas extends Dataset {
    /**
     * Null until getFootprintDataset first gets a non-zero native handle; after that the same
     * wrapper is returned on every call until clearHandle drops it.
     */
    private DatasetVector footprintDataset;      // 用来进行缓存的足迹数据集
    /**
     * Filled the same way by getSurfaceConstraintsDataset; getSurfaceConstraintsInfos reads its
     * records through that getter.
     */
    private DatasetVector surfaceConstraintsDataset; // 用来进行缓存的表面约束数据集

    /**
     * Assigns no handle, datasource or raw pointer of its own here, unlike the package-private
     * constructor below.
     */
    protected DatasetLas(){
        super();
    }

    /**
     * Checks run in a fixed order: a zero handle throws IllegalArgumentException, a null
     * datasource throws NullPointerException, and a datasource whose handle is already 0 throws
     * IllegalArgumentException. Fields are assigned only after all three pass.
     */
    DatasetLas(long handle, Datasource datasource) {

        if (handle == 0) {
            String errorMsg = InternalResource.loadString("handle", "Global_InvalidConstructorArgument", "data_resources");
            throw new IllegalArgumentException(errorMsg);
        }
        if (datasource == null) {
            String errorMsg = InternalResource.loadString("datasource", "Global_ArgumentNull", "data_resources");
            throw new NullPointerException(errorMsg);
        }
        if (datasource.getHandle() == 0) {
            String errorMsg = InternalResource.loadString("datasource", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalArgumentException(errorMsg);
        }
        this.setHandle(handle);
        m_datasource = datasource;
        // The raw pointer handle is read once, from the handle just stored, and is not refreshed
        // later.
        m_ugcRawPointerHandle = DatasetNative.jni_GetRawPointerHandle(handle);
        InternalHandleDisposable.makeSureNativeObjectLive(datasource);
    }


    /**
     * Clears the cached child datasets before zeroing this handle, so no child wrapper is left
     * holding a native handle after its parent is cleared; nulling the fields also means a later
     * getter would build a new wrapper instead of reusing a cleared one.
     */
    @Override
    protected void clearHandle() {

        if (this.footprintDataset != null) {
            this.footprintDataset.clearHandle();
            this.footprintDataset = null;
        }

        if (this.surfaceConstraintsDataset != null) {
            this.surfaceConstraintsDataset.clearHandle();
            this.surfaceConstraintsDataset = null;
        }

        this.setHandle(0L);

    }

    /**
     * 获取足迹数据集.
     *
     * @return DatasetVector
     */
    public DatasetVector getFootprintDataset() {
        this.checkHandle("getFootprintDataset()");
        long nativeHandle = 0;
        // Only this branch reaches native code; once the field is set, later calls skip it.
        if (this.footprintDataset == null) {
            nativeHandle = DatasetLasNative.jni_GetFootprintDataset(this.getHandle());
            // A zero native handle means no footprint dataset: null is returned and nothing is
            // cached, so the next call asks native code again.
            if (nativeHandle == 0) {
                return null;
            }
            // The wrapper is tied to this dataset's datasource.
            this.footprintDataset = new DatasetVector(nativeHandle, this.getDatasource());
        }
        return this.footprintDataset;

    }

    /**
     * 获取表面约束数据集.
     *
     * @return DatasetVector 表面约束数据集
     */
    public DatasetVector getSurfaceConstraintsDataset() {
        this.checkHandle("getSurfaceConstraintsDataset()");
        long nativeHandle = 0;
        if (this.surfaceConstraintsDataset == null) {
            nativeHandle = DatasetLasNative.jni_GetSurfaceConstraintsDataset(this.getHandle());
            // As in getFootprintDataset, a zero handle returns null without caching.
            if (nativeHandle == 0) {
                return null;
            }
            this.surfaceConstraintsDataset = new DatasetVector(nativeHandle, this.getDatasource());
        }
        return this.surfaceConstraintsDataset;
    }

    /**
     * 获取文件数量.
     *
     * @return 文件数量
     */
    public int getFilesCount() {

        this.checkHandle("getFilesCount()");
        // Read from native code on each call; unlike the two vector datasets, nothing is cached.
        return DatasetLasNative.jni_GetFilesCount(this.getHandle());
    }

    /**
     * 获取点数目.
     *
     * @return 点数目
     */
    public long getPointsNumber() {
        this.checkHandle("getPointsNumber()");
        return DatasetLasNative.jni_GetPointsNumber(this.getHandle());
    }

    /**
     * 获取表面约束数量.
     *
     * @return 表面约束数量
     */
    public int getSurfaceConstraintsNumber() {
        this.checkHandle("getSurfaceConstraintsNumber()");
        return DatasetLasNative.jni_GetSurfaceConstraintsNumber(this.getHandle());
    }


    /**
     * 获取最大Z值。
     *
     * @return 最大Z值
     */
    public double getMaxZ() {
        this.checkHandle("getMaxZ()");
        return DatasetLasNative.jni_GetMaxZ(this.getHandle());
    }

    /**
     * 获取最小Z。
     *
     * @return 最小Z值
     */
    public double getMinZ() {
        this.checkHandle("getMinZ()");
        return DatasetLasNative.jni_GetMinZ(this.getHandle());
    }


    /**
     * 添加点云文件（支持多文件同时添加）。
     *
     * @param files    要添加的点云文件路径。
     * @param listener 进度条事件侦听器，用于记录添加的进度
     * @return 是否添加点云文件成功
     */
    public boolean addFiles(String[] files, LasSteppedListener listener) {

        this.checkHandle("addFiles()");
        // A null or zero-length array is rejected with IllegalArgumentException before any native
        // call is made.
        if ((null != files) && (files.length >= 1)) {
            // A listener handle is always created and passed, so native code always receives one;
            // the Java listener is attached only when the caller supplies it.
            SteppedListenerHandle listenerHandle = new SteppedListenerHandle();
            if (null != listener) {
                listenerHandle.setListener(listener);
            }
            // Native code returns how many files it added. With 3 paths and 2 added, 2 != 3 gives
            // false, and nothing here undoes the two that were added.
            return DatasetLasNative.jni_AddFiles(this.getHandle(), listenerHandle.getHandle(), files) == files.length;
        } else {
            String errorMsg = InternalResource.loadString("datasetLas", "Global_FileNotExists", "data_resources");
            throw new IllegalArgumentException(errorMsg);
        }
    }


    /**
     * 添加点云文件（支持多文件同时添加），并返回添加失败的信息。
     *
     * @param files    要添加的点云文件路径。
     * @param fails    添加失败的信息
     * @param listener 进度条事件侦听器，用于记录添加的进度
     * @return 是否添加点云文件成功
     */
    public boolean addFilesWithReport(String[] files, StringBuilder fails, LasSteppedListener listener) {

        this.checkHandle("addFiles()");
        if ((null != files) && (files.length >= 1)) {
            SteppedListenerHandle listenerHandle = new SteppedListenerHandle();
            if (null != listener) {
                listenerHandle.setListener(listener);
            }
            // A one-element array serves as an out-parameter so native code can hand back a new
            // report string; it is seeded with the caller's current text, so fails must not be
            // null or toString throws.
            String[] failsArr = new String[1];
            failsArr[0] = fails.toString();
            int succeed = DatasetLasNative.jni_AddFilesWithReport(this.getHandle(), listenerHandle.getHandle(), files, failsArr);
            // The caller's builder is emptied and refilled with whatever native code left in slot
            // 0, so its old content is replaced rather than added to.
            fails.delete(0, fails.length());
            fails.append(failsArr[0]);
            // Uses the same count rule as addFiles: success only when every path was counted.
            return succeed == files.length;
        } else {
            String errorMsg = InternalResource.loadString("datasetLas", "Global_FileNotExists", "data_resources");
            throw new IllegalArgumentException(errorMsg);
        }
    }

    /**
     * 移除点云文件。
     *
     * @param files    移除文件全名。
     * @param listener 进度条事件侦听器，用于记录移除的进度。
     * @return 是否移除点云文件成功
     */
    public boolean removeFiles(String[] files, LasSteppedListener listener) {
        this.checkHandle("removeFiles()");
        if ((null != files) && (files.length >= 1)) {
            SteppedListenerHandle listenerHandle = new SteppedListenerHandle();
            if (null != listener) {
                listenerHandle.setListener(listener);
            }
            // True only when the removed count equals the number of names passed, e.g. 1 of 2
            // removed gives false.
            return DatasetLasNative.jni_RemoveFiles(this.getHandle(), listenerHandle.getHandle(), files) == files.length;
        } else {
            String errorMsg = InternalResource.loadString("datasetLas", "Global_FileNotExists", "data_resources");
            throw new IllegalArgumentException(errorMsg);
        }
    }

    /**
     * 移除点云文件，并返回移除失败的信息。
     *
     * @param files    移除文件全名。
     * @param fails    移除失败的信息
     * @param listener 进度条事件侦听器，用于记录移除的进度。
     * @return 是否移除点云文件成功
     */
    public boolean removeFilesWithReport(String[] files, StringBuilder fails, LasSteppedListener listener) {
        this.checkHandle("removeFiles()");
        if ((null != files) && (files.length >= 1)) {
            SteppedListenerHandle listenerHandle = new SteppedListenerHandle();
            if (null != listener) {
                listenerHandle.setListener(listener);
            }
            // Uses the same one-element out-parameter as addFilesWithReport, seeded with the
            // builder's current text.
            String[] failsArr = new String[1];
            failsArr[0] = fails.toString();
            int succeed = DatasetLasNative.jni_RemoveFilesWithReport(this.getHandle(), listenerHandle.getHandle(), files, failsArr);
            fails.delete(0, fails.length());
            fails.append(failsArr[0]);
            return succeed == files.length;
        } else {
            String errorMsg = InternalResource.loadString("datasetLas", "Global_FileNotExists", "data_resources");
            throw new IllegalArgumentException(errorMsg);
        }
    }

    /**
     * 添加表面约束.
     *
     * @param infos    表面约束信息。
     * @param listener 进度条事件侦听器,用于让用户了解进度
     * @return 是否添加表面约束成功
     */
    public boolean addSurfaceConstraints(LasSurfaceConstraintsInfo[] infos, LasSteppedListener listener) {
        this.checkHandle("addSurfaceConstraints()");
        if ((null != infos) && (infos.length >= 1)) {
            SteppedListenerHandle listenerHandle = new SteppedListenerHandle();
            if (null != listener) {
                listenerHandle.setListener(listener);
            }
            // Success means one constraint counted per info passed in.
            return DatasetLasNative.jni_AddSurfaceConstraints(this.getHandle(), listenerHandle.getHandle(), infos) == infos.length;
        } else {
            String errorMsg = InternalResource.loadString("datasetLas", "Global_FileNotExists", "data_resources");
            throw new IllegalArgumentException(errorMsg);
        }
    }

    /**
     * 移除表面约束。
     *
     * @param names    移除的表面约束名字。
     * @param listener 侦听器，用于让用户了解进度。
     * @return 是否移除表面约束成功
     */
    public boolean removeSurfaceConstraints(String[] names, LasSteppedListener listener) {
        this.checkHandle("removeSurfaceConstraints()");
        if ((null != names) && (names.length >= 1)) {
            SteppedListenerHandle listenerHandle = new SteppedListenerHandle();
            if (null != listener) {
                listenerHandle.setListener(listener);
            }
            // Native code returns how many named constraints it removed; any shortfall gives
            // false.
            return DatasetLasNative.jni_RemoveSurfaceConstraints(this.getHandle(), listenerHandle.getHandle(), names) == names.length;
        } else {
            String errorMsg = InternalResource.loadString("datasetLas", "Global_FileNotExists", "data_resources");
            throw new IllegalArgumentException(errorMsg);
        }
    }

    /**
     * 获取数据集所有文件的路径。
     *
     * @return 文件路径集合
     */
    public String[] getAllFilesPath() {
        this.checkHandle("getAllFilesPath()");
        return DatasetLasNative.jni_GetAllFilesPath(this.getHandle());
    }

    /**
     * 获取表面约束信息数据。
     *
     * @return 所有表面约束信息数据
     */
    public ArrayList<LasSurfaceConstraintsInfo> getSurfaceConstraintsInfos() {
        // Returns an empty list, never null, when there is no surface-constraint dataset.
        this.checkHandle("getSurfaceConstraintsInfos()");
        ArrayList<LasSurfaceConstraintsInfo> results = new ArrayList<LasSurfaceConstraintsInfo>();
        DatasetVector surfaceConstraints = this.getSurfaceConstraintsDataset();
        if (surfaceConstraints == null) {
            return results;
        }
        // The whole loop reads one static-cursor recordset, which is disposed only after the last
        // record.
        Recordset rs = surfaceConstraints.getRecordset(false, CursorType.STATIC);
        rs.moveFirst();
        while (!rs.isEOF()) {
            LasSurfaceConstraintsInfo info = new LasSurfaceConstraintsInfo();
            // One info per record, filled from four fixed field names that must exist in the
            // constraint dataset's table.
            info.setName(rs.getString("SurfaceConstraintsName"));
            info.setOriginFilePath(rs.getString("SurfaceConstraintsSource"));
            info.setType(rs.getString("SurfaceConstraintsType"));
            info.setZFieldName(rs.getString("SurfaceConstraintsZField"));
            results.add(info);
            rs.moveNext();
        }
        rs.dispose();
        return results;
    }

    /**
     * 获取指定文件的元数据信息。
     *
     * @param files 若为 null 或空数组，则返回所有文件的元数据信息。
     * @return 文件路径与元数据信息的对应集合
     */
    public HashMap<String, LasFileMetaData> getFilesMetaData(String... files) {
        // Looks up metadata in the footprint dataset's records rather than through a dedicated
        // native call.
        this.checkHandle("getFilesMetaData()");

        HashMap<String, LasFileMetaData> result = new HashMap<>();

        // With no paths given, the request is widened to every path native code reports for this
        // dataset.
        if (files == null || files.length == 0) {
            files = this.getAllFilesPath();
        }
        // Matching uses List.contains, so each record is compared to every requested path by exact
        // string equality; with 1,000 records and 10 paths that is up to 10,000 comparisons, and a
        // path spelled differently from the stored FilePath never matches.
        List<String> filesList = Arrays.asList(files);
        Recordset recordset = this.getFootprintDataset().getRecordset(false, CursorType.STATIC);
        recordset.moveFirst();
        while (!recordset.isEOF()) {
            LasFileMetaData info = new LasFileMetaData();
            // Only the path is read before the filter test, so unrequested records cost one field
            // read.
            info.setFilePath(recordset.getString("FilePath"));

            if (filesList.contains(info.getFilePath())) {
                info.setGenerateSoftware(recordset.getString("GenerateSoftware"));
                info.setCreateTime(recordset.getString("CreateTime"));
                info.setVersion(recordset.getString("LasVersion"));
                info.setPointFormat(recordset.getInt16("PointFormat"));
                info.setPointRecordLength(recordset.getInt64("PointRecordLength"));

                info.setPointsNumber(recordset.getInt64("PointNumber"));
                // Bounds come from the record's geometry, cast to a region.
                info.setBounds(((GeoRegion) recordset.getGeometry()).getBounds());
                info.setMaxZ(recordset.getDouble("MaxZ"));
                info.setMinZ(recordset.getDouble("MinZ"));
                // The projection is stored as XML text; null or empty text leaves the metadata
                // without a projection.
                String prj = recordset.getString("PrjCoordSys");
                if (prj != null && !prj.isEmpty()) {
                    PrjCoordSys prjCoordSys = new PrjCoordSys();
                    boolean fromXmlSucceed = prjCoordSys.fromXML(prj);

                    // A failed parse disposes the new object instead of attaching it, so the
                    // metadata keeps no projection.
                    if (fromXmlSucceed) {
                        info.setPrjCoordSys(prjCoordSys);
                    } else {
                        prjCoordSys.dispose();
                    }
                }
                // Keyed by file path: a requested path with no record is absent from the map, and
                // if two records share a path the later one overwrites the earlier.
                result.put(info.getFilePath(), info);
            }
            recordset.moveNext();
        }
        recordset.dispose();
        return result;
    }

    /**
     * 构建金字塔。
     *
     * @return 是否构建金字塔成功
     */
    public boolean buildPyramid() {
        this.checkHandle("buildPyramid()");
        return DatasetLasNative.jni_BuildPyramid(this.getHandle());
    }

    /**
     * 清除金字塔
     *
     * @return 是否清除金字塔成功
     */
    public boolean removePyramid() {
        this.checkHandle("removePyramid()");
        return DatasetLasNative.jni_RemovePyramid(this.getHandle());
    }

    /**
     * 获取金字塔存储的路径
     *
     * @return 金字塔相关文件存储路径
     */
    public String getPyramidPath() {
        this.checkHandle("getPyramidPath");
        return DatasetLasNative.jni_GetPyramidPath(this.getHandle());
    }


    /**
     * 计算统计信息文件。
     *
     * @param filePath         生成统计文件的路径
     * @param statisticsType   统计方式
     * @param decimalSeparator 十进制数的分隔符
     * @param fieldSeparator   字段之间的分割符号
     * @param listener         侦听器
     * @return 是否计算成功
     */
    public boolean computeStatisticInfo(String filePath, LasStatisticsType statisticsType, LasStatisticsSeparator decimalSeparator, LasStatisticsSeparator fieldSeparator, LasSteppedListener listener) {
        this.checkHandle("computeStatisticInfo");
        SteppedListenerHandle listenerHandle = new SteppedListenerHandle();
        if (null != listener) {
            listenerHandle.setListener(listener);
        }
        // Each enum argument is converted with getValue, so all three must be non-null; a null one
        // throws NullPointerException before native code runs.
        return DatasetLasNative.jni_ComputeStatisticInfo(this.getHandle(), filePath, statisticsType.getValue(), decimalSeparator.getValue(), fieldSeparator.getValue(), listenerHandle.getHandle());
    }


    /**
     * 对当前数据集全部文件计算一次统计信息。
     *
     * @param listener 侦听器
     * @return 是否计算成功
     */
    public boolean computeAllFileStatisticsDirectly(LasSteppedListener listener) {
        this.checkHandle("computeAllFileStatisticsDirectly");
        SteppedListenerHandle listenerHandle = new SteppedListenerHandle();
        if (null != listener) {
            listenerHandle.setListener(listener);
        }
        // Covers all files in one native call; the listener handle is built the same way as in
        // addFiles.
        return DatasetLasNative.jni_ComputeAllFileStatisticsDirectly(this.getHandle(), listenerHandle.getHandle());
    }

    /**
     * 对当前数据集中的指定文件计算一次统计信息。
     *
     * @param fileName 所要计算的文件名字
     * @param listener 侦听器
     * @return 是否计算成功
     */
    public boolean computeSingleFileStatisticsDirectly(String fileName, LasSteppedListener listener) {
        this.checkHandle("computeAllFileStatisticsDirectly");
        SteppedListenerHandle listenerHandle = new SteppedListenerHandle();
        if (null != listener) {
            listenerHandle.setListener(listener);
        }
        // Same as the all-files variant, but limited to the one file name passed to native code.
        return DatasetLasNative.jni_ComputeSingleFileStatisticsDirectly(this.getHandle(), fileName, listenerHandle.getHandle());
    }


    /**
     * 获取所有结果集
     *
     * @return LAS的统计信息集合
     */
    public LasStatisticsEntry[] getAllStatisticsInfo() {
        this.checkHandle("getAllStatisticsInfo");
        // Native code returns one handle per statistics entry; an empty array makes this method
        // return null rather than an empty array, so callers must check for null.
        long[] handles = DatasetLasNative.jni_getGetAllStatisticsInfo(this.getHandle());
        if (handles.length == 0) {
            return null;
        }
        LasStatisticsEntry[] results = new LasStatisticsEntry[handles.length];
        for (int i = 0; i < handles.length; i++) {
            // Each native handle gets its own wrapper, kept in the order native code returned.
            results[i] = new LasStatisticsEntry(handles[i]);
        }
        return results;
    }

    /**
     * 获取指定文件结果集
     *
     * @param fileName 文件名
     * @return LAS的统计信息集合
     */
    public LasStatisticsEntry[] getSingleStatisticsInfo(String fileName) {
        this.checkHandle("getSingleStatisticsInfo");
        // Same handle-to-entry conversion as getAllStatisticsInfo, limited to one file, and also
        // null when no handles come back.
        long[] handles = DatasetLasNative.jni_getGetSingleStatisticsInfo(this.getHandle(), fileName);
        if (handles.length == 0) {
            return null;
        }
        LasStatisticsEntry[] results = new LasStatisticsEntry[handles.length];
        for (int i = 0; i < handles.length; i++) {
            results[i] = new LasStatisticsEntry(handles[i]);
        }
        return results;
    }

}
