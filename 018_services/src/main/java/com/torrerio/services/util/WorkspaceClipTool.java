/*
 * Clips the datasources of a workspace file to a rectangle and writes each result as a new
 * workspace in a chosen directory. Both clipWorkspace methods take the source workspace from
 * WorkspaceContainer with a private caller object and release it in a finally block. The array
 * form runs one ClipWorkspaceTask per parameter on a thread pool, and all tasks share the one
 * source workspace; the single form clips directly. clipWorkspaceToDirectory creates the new
 * workspace file, clipDatasources clips or reopens each datasource, copyMaps copies the maps, and
 * the new workspace is saved last.
 */
package com.torrerio.services.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.analyst.spatialanalyst.RasterClip;
import com.torrerio.analyst.spatialanalyst.VectorClip;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetImage;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.Datasources;
import com.torrerio.data.EngineType;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Maps;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.Workspace;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.providers.WorkspaceConnectionInfo;
import com.torrerio.services.providers.WorkspaceContainer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 工作空间裁切工具类。可以按指定区域裁切工作空间中的所有可以裁切的数据源数据集，并将结果输出到指定的目录。
 *
 */
public class WorkspaceClipTool {
    /**
     * Messages are localised with the JVM default locale captured when the class loads.
     */
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = loggerFactory.getLocLogger(WorkspaceClipTool.class);

    /**
     * 工作空间裁切参数。
     */
    public static class WorkspaceClipParameter {
        /**
         * 裁切范围。
         */
        public Rectangle2D bounds;
        /**
         * 裁切结果保存路径。
         */
        public String directory;

        /**
         * 构造函数。
         * 
         * @param bounds
         *            裁切范围。
         * @param directory
         *            裁切结果保存路径。
         */
        public WorkspaceClipParameter(Rectangle2D bounds, String directory) {
            // The field holds a new Rectangle2D built from the argument, not the caller's own
            // object.
            this.bounds = new Rectangle2D(bounds);
            this.directory = directory;
        }

        @Override
        public String toString() {
            // Lists the bounds and directory fields. The array form of clipWorkspace uses this
            // text as the ClipWorkspaceException message, which identifies the parameter that
            // failed.
            return ReflectionToStringBuilder.toString(this, ToStringStyle.SHORT_PREFIX_STYLE);
        }
    }

    /**
     * Carries an IOException out of Runnable.run, which cannot throw checked exceptions.
     * Future.get reports it as the cause of an ExecutionException.
     */
    private static class WrapException extends RuntimeException {
        private static final long serialVersionUID = 2267557696936664115L;

        public WrapException(Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * 裁切多个工作空间异常。
     */
    public static class ClipWorkspaceException extends RuntimeException {
        private static final long serialVersionUID = 2134697761903849246L;

        public ClipWorkspaceException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Clips the shared source workspace into one result directory. mapName is stored but not
     * passed on to the clip.
     */
    private static class ClipWorkspaceTask implements Runnable {
        private Workspace srcWorkspace;
        private Rectangle2D bounds;
        private File resultDirectory;
        private String mapName;
        private CountDownLatch countDown;

        public ClipWorkspaceTask(Workspace srcWorkspace, Rectangle2D bounds, File resultDirectory,
                String mapName, CountDownLatch countDown) {
            this.srcWorkspace = srcWorkspace;
            this.bounds = bounds;
            this.resultDirectory = resultDirectory;
            this.mapName = mapName;
            this.countDown = countDown;
        }

        @Override
        public void run() {
            try {
                clipWorkspaceToDirectory(srcWorkspace, resultDirectory, bounds);
            } catch (IOException e) {
                throw new WrapException(e);
            } finally {
                // Counts down in finally, so the latch reaches zero and the waiting thread wakes
                // even when a clip throws.
                countDown.countDown();
            }
        }
    }

    /**
     * 裁切工作空间，并将结果根据裁切参数保存到不同路径下。
     * 
     * @param srcWorkspaceFile
     *            待裁切工作空间。
     * @param resultDirectory
     *            裁切结果保存路径。
     * @param mapName
     *            需要裁切的地图名称。
     * @param parameters
     *            裁切参数数组。
     * @throws IOException
     * 
     */
    public static void clipWorkspace(File srcWorkspaceFile, File resultDirectory, String mapName,
            WorkspaceClipParameter[] parameters) throws IOException {
        // The canonical path names the pool's threads and also opens the source workspace.
        String srcWorkspacePath = srcWorkspaceFile.getCanonicalPath();
        File[] directories = new File[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            File f = new File(parameters[i].directory);
            // Relative directories are resolved against resultDirectory: with resultDirectory
            // /out, "east" becomes /out/east, while an absolute /tmp/east is kept as it is.
            if (!f.isAbsolute()) {
                // 相对路径的就认为是相对 resultDirectory
                f = new File(resultDirectory, parameters[i].directory);
            }
            // Every directory is created and checked before any task starts. A directory that
            // cannot be created raises FileNotFoundException, and an existing non-directory raises
            // IllegalArgumentException, so nothing is clipped when one entry is bad.
            if (!f.exists() && !f.mkdirs())
                throw new FileNotFoundException(f.getAbsolutePath());
            if (!f.isDirectory())
                throw new IllegalArgumentException(parameters[i].directory);
            directories[i] = f;
        }
        // One thread per parameter, capped at the processor count: 8 processors and 3 parameters
        // give 3 threads. An empty array gives 0, which ThreadPoolExecutor rejects with
        // IllegalArgumentException.
        int poolNum = Math.min(Runtime.getRuntime().availableProcessors(), parameters.length);
        NamedThreadFactory factory = new NamedThreadFactory("clip_workspace_" + srcWorkspacePath);
        // The queue capacity equals the number of tasks, so every submission fits even when tasks
        // outnumber threads.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(poolNum, poolNum, 1, TimeUnit.MINUTES,
                new LinkedBlockingQueue<Runnable>(parameters.length), factory);
        // Lets idle threads end after one minute, even though shutdownNow also runs in finally.
        pool.allowCoreThreadTimeOut(true);
        WorkspaceConnectionInfo connectionInfo = WorkspaceConnectionInfo.parse(srcWorkspacePath);
        // A fresh object is used as the token for the WorkspaceContainer get and remove pair, so
        // this call releases only what it acquired.
        Object caller = new Object();
        Workspace srcWorkspace = WorkspaceContainer.get(connectionInfo, caller);
        try {
            Future<?>[] results = new Future<?>[parameters.length];
            CountDownLatch countDown = new CountDownLatch(parameters.length);
            for (int i = 0; i < parameters.length; i++) {
                // 裁切工作空间
                results[i] = pool.submit(new ClipWorkspaceTask(srcWorkspace, parameters[i].bounds,
                        directories[i], mapName, countDown));
            }
            // Waits for all tasks. After that every get returns at once, and results are checked
            // in parameter order: the first failure raises ClipWorkspaceException, and the
            // remaining results are not examined.
            countDown.await();

            for (int i = 0; i < results.length; i++) {
                try {
                    results[i].get();
                } catch (ExecutionException e) {
                    throw new ClipWorkspaceException(parameters[i].toString(), e);
                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag before rethrowing, so callers further up can still see
            // the interruption.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } finally {
            try {
                // The nested finally releases the source workspace even if shutting down the pool
                // throws.
                pool.shutdownNow();
            } finally {
                WorkspaceContainer.remove(srcWorkspace, caller);
            }
        }
    }

    /**
     * 裁切工作空间。
     * 
     * @param srcWorkspacePath
     *            原始工作空间文件路径。
     * @param bounds
     *            裁切范围。
     * @param clipWorkspaceParentPath
     *            裁切结果生成工作空间文件存放路径。
     * @param mapName
     *            需要裁切的地图名称。
     * @throws IOException
     */
    public static void clipWorkspace(String srcWorkspacePath, Rectangle2D bounds, String clipWorkspaceParentPath,
            String mapName) throws IOException {
        File clipWorkspaceParent = new File(clipWorkspaceParentPath);
        // The target directory is created when missing; a failure to create it raises
        // IllegalArgumentException before the workspace is acquired.
        if (!clipWorkspaceParent.exists() && !clipWorkspaceParent.mkdirs()) {
            throw new IllegalArgumentException("WorkspaceClipTool.clipWorkspace: clipWorkspaceParentPath is invalid.");
        }

        WorkspaceConnectionInfo connectionInfo = WorkspaceConnectionInfo.parse(srcWorkspacePath);
        Object caller = new Object();
        Workspace srcWorkspace = WorkspaceContainer.get(connectionInfo, caller);
        try {
            // Unlike the array form, this writes straight into the parent directory on the calling
            // thread.
            clipWorkspaceToDirectory(srcWorkspace, clipWorkspaceParent, bounds);
        } finally {
            WorkspaceContainer.remove(srcWorkspace, caller);
        }
    }

    private static void clipWorkspaceToDirectory(Workspace srcWorkspace, File clipWorkspaceParent,
            Rectangle2D bounds) throws IOException {
        GeoRegion geoRegion = toGeoRegion(bounds);
        // The source workspace file gives two things: its parent directory, which is the base used
        // to relocate file datasources, and its name, which the new workspace reuses.
        com.torrerio.data.WorkspaceConnectionInfo connectionInfo = srcWorkspace.getConnectionInfo();
        // 原始工作空间文件
        File srcUdbFile = new File(connectionInfo.getServer());
        // 原始文件上一层目录
        String srcFilePaent = srcUdbFile.getParentFile().getCanonicalPath();

        // The new workspace is closed and disposed in the outer finally whether or not creation
        // succeeds.
        Workspace clipWorkspace = new Workspace();
        try {
            // 裁切工作空间的结果路径
            String clipWorkspacePath = clipWorkspaceParent.getCanonicalPath();
            // 裁切工作空间文件信息
            com.torrerio.data.WorkspaceConnectionInfo clipWorkspaceConnectionInfo = new com.torrerio.data.WorkspaceConnectionInfo();
            try {
                clipWorkspaceConnectionInfo.setType(connectionInfo.getType());
                clipWorkspaceConnectionInfo.setVersion(connectionInfo.getVersion());
                // Keeps the source file name in the target directory; for example /data/world.smwu
                // clipped into /out/east becomes /out/east/world.smwu.
                clipWorkspaceConnectionInfo.setServer(clipWorkspacePath + File.separator + srcUdbFile.getName());
                // A false result from create stops the clip with IllegalStateException before any
                // datasource is touched.
                if (!clipWorkspace.create(clipWorkspaceConnectionInfo)) {
                    throw new IllegalStateException("WorkspaceClipTool.clipWorkspace: create clipped Workspace failed.");
                }

                clipWorkspace.setCaption(srcWorkspace.getCaption());
                clipWorkspace.setDescription(srcWorkspace.getDescription());

                // 裁切数据源
                clipDatasources(srcWorkspace.getDatasources(), clipWorkspace.getDatasources(), srcFilePaent,
                        clipWorkspacePath, geoRegion);
                // 拷贝地图
                copyMaps(srcWorkspace, clipWorkspace);

                // Saved only after datasources and maps have been added, so an exception in either
                // leaves the workspace unsaved.
                clipWorkspace.save();
            } finally {
                // The connection info is disposed in its own finally, before the new workspace is
                // closed.
                clipWorkspaceConnectionInfo.dispose();
            }
        } finally {
            clipWorkspace.close();
            clipWorkspace.dispose();
        }
    }

    private static void clipDatasources(Datasources srcDatasources, Datasources clipDatasources, String srcFilePath,
            String clipFilePath, GeoRegion geoRegion) throws IOException {
        for (int j = 0; j < srcDatasources.getCount(); j++) {
            Datasource srcDatasource = srcDatasources.get(j);
            DatasourceConnectionInfo srcConnectionInfo = srcDatasource.getConnectionInfo();
            DatasourceConnectionInfo clipConnectionInfo = new DatasourceConnectionInfo();
            // Only UDB datasources are clipped into new files. Any other engine is opened again in
            // the new workspace with the source's server.
            if (EngineType.UDB.equals(srcConnectionInfo.getEngineType())) {
                File srcFile = new File(srcConnectionInfo.getServer());
                // Moves the datasource path from the source directory to the clip directory. With
                // source directory /data, target /out/east and datasource /data/sub/a.udb, the
                // result is /out/east/sub/a.udb.
                String clipServer = clipFilePath + srcFile.getCanonicalPath().replace(srcFilePath, "");
                File clipFile = new File(clipServer);
                // An existing target file stops the clip rather than being overwritten.
                if (clipFile.exists()) {
                    throw new IllegalStateException("WorkspaceClipTool.clipWorkspace: datasource "
                            + clipFile.getCanonicalPath() + " already exist.");
                }

                File clipFileFolder = new File(clipFile.getParent());
                if (!clipFileFolder.exists()) {
                    clipFileFolder.mkdirs();
                }

                clipConnectionInfo.setServer(clipServer);
                // Applied after setServer; copyConnectionInfo leaves the server unset, so the new
                // path is kept.
                copyConnectionInfo(clipConnectionInfo, srcConnectionInfo);

                Datasource clipDatasource = clipDatasources.create(clipConnectionInfo);
                // Copies the coordinate unit, description, distance unit and projection from the
                // source datasource.
                clipDatasource.setCoordUnit(srcDatasource.getCoordUnit());
                clipDatasource.setDescription(srcDatasource.getDescription());
                clipDatasource.setDistanceUnit(srcDatasource.getDistanceUnit());
                clipDatasource.setPrjCoordSys(srcDatasource.getPrjCoordSys());

                Datasets datasets = srcDatasource.getDatasets();
                for (int k = 0; k < datasets.getCount(); k++) {
                    Dataset srcDataset = datasets.get(k);
                    // Null entries are skipped.
                    if (srcDataset != null) {
                        String clipDatasetName = srcDataset.getName();
                        if (srcDataset instanceof DatasetVector) {
                            DatasetVector srcDatasetVector = (DatasetVector)srcDataset;
                            DatasetType datasetType = srcDatasetVector.getType();
                            // NETWORK and LINEM vector datasets are skipped with a warning. Point,
                            // line, region, text and CAD datasets are clipped. Any other vector
                            // type is copied whole, images and grids are clipped as rasters, and
                            // datasets of other kinds are not carried over.
                            if (DatasetType.NETWORK.equals(datasetType)) {
                                logger.warn("NETWORK Dataset cannot be clipped.");
                                continue;
                            }
                            if (DatasetType.LINEM.equals(datasetType)) {
                                logger.warn("LINEM Dataset cannot be clipped.");
                                continue;
                            }
                            if (DatasetType.POINT.equals(datasetType) || DatasetType.LINE.equals(datasetType)
                                    || DatasetType.REGION.equals(datasetType) || DatasetType.TEXT.equals(datasetType)
                                    || DatasetType.CAD.equals(datasetType)) {
                                DatasetVector clipDatasetVector = VectorClip.clipDatasetVector(srcDatasetVector,
                                        geoRegion, true, false, clipDatasource, clipDatasetName);
                                if (clipDatasetVector != null) {
                                    // Bounds are recomputed only when the clip returns a dataset.
                                    clipDatasetVector.computeBounds();
                                }
                                continue;
                            }
                            // Reached only by vector types not listed above; the dataset is copied
                            // unclipped, under the same name and encoding.
                            clipDatasource.copyDataset(srcDataset, srcDataset.getName(), srcDataset.getEncodeType());
                        } else if (srcDataset instanceof DatasetImage || srcDataset instanceof DatasetGrid) {
                            RasterClip.clip(srcDataset, geoRegion, true, false, clipDatasource, clipDatasetName);
                        }
                    }
                }
            } else {
                // The server is not relocated, so the new workspace opens the same data as the
                // source.
                clipConnectionInfo.setServer(srcConnectionInfo.getServer());
                copyConnectionInfo(clipConnectionInfo, srcConnectionInfo);
                clipDatasources.open(clipConnectionInfo);
            }
        }
    }

    private static void copyMaps(Workspace srcWorkspace, Workspace clipWorkspace) {
        Maps clipMaps = clipWorkspace.getMaps();
        Maps srcMaps = srcWorkspace.getMaps();
        for (int i = 0; i < srcMaps.getCount(); i++) {
            // Each map is added with the XML from the same index, so the maps keep their order.
            clipMaps.add(srcMaps.get(i), srcMaps.getMapXML(i));
        }
    }

    private static void copyConnectionInfo(DatasourceConnectionInfo target, DatasourceConnectionInfo source) {
        // Copies everything except the server, which each caller sets itself.
        target.setEngineType(source.getEngineType());
        target.setAlias(source.getAlias());
        target.setUser(source.getUser());
        target.setPassword(source.getPassword());
        target.setDatabase(source.getDatabase());
        target.setDriver(source.getDriver());
        target.setReadOnly(source.isReadOnly());
    }

    // 将地图四至范围转换为数据集区域对象
    private static GeoRegion toGeoRegion(Rectangle2D bounds) {
        // Builds a closed ring: left-bottom, right-bottom, right-top, left-top, and back to
        // left-bottom. Bounds from (0,0) to (10,5) give (0,0), (10,0), (10,5), (0,5), (0,0).
        GeoRegion geoRegion = new GeoRegion();
        Point2Ds point2Ds = new Point2Ds();
        point2Ds.add(new Point2D(bounds.leftBottom.x, bounds.leftBottom.y));
        point2Ds.add(new Point2D(bounds.rightTop.x, bounds.leftBottom.y));
        point2Ds.add(new Point2D(bounds.rightTop.x, bounds.rightTop.y));
        point2Ds.add(new Point2D(bounds.leftBottom.x, bounds.rightTop.y));
        point2Ds.add(new Point2D(bounds.leftBottom.x, bounds.leftBottom.y));
        geoRegion.addPart(point2Ds);
        return geoRegion;
    }
}
