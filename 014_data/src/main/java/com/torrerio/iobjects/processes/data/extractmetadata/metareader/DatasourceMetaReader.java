/*
 * Builds a DatasourceMetadata record for one datasource and passes it to the store. It then reads
 * every dataset of that datasource on a thread pool and passes each vector or raster record to the
 * same store. The datasource's generated ID is handed to every dataset reader as its datasourceID,
 * which is how dataset records point back to their datasource. Because the readers run on pool
 * threads, idGenerate and store are called concurrently. The datasource record is stored before
 * any dataset task starts.
 */
package com.torrerio.iobjects.processes.data.extractmetadata.metareader;

import com.torrerio.data.Dataset;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.EngineType;
import com.torrerio.iobjects.processes.data.extractmetadata.metatype.DatasourceMetadata;
import com.torrerio.iobjects.processes.data.extractmetadata.metautils.ConnectionUtils;
import com.torrerio.iobjects.processes.data.extractmetadata.metautils.IDGenerate;
import com.torrerio.iobjects.processes.data.extractmetadata.type.IMetadata;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;

public class DatasourceMetaReader {
        /**
     * 读取Datasource的元数据
     * @param datasource 读取的数据源
     * @param idGenerate ID 生成器
     * @param workspaceID 数据源所在工作空间ID
     * @param store 元数据存储器,为多线程环境设计
     * @return 返回值为是否执行成功,多线程情况下只能返回true
     */
    public static boolean readMetadata(Datasource datasource, IDGenerate idGenerate, Long workspaceID, Consumer<IMetadata> store) {

        DatasourceMetadata datasourceMetadata = new DatasourceMetadata();
        datasourceMetadata.setMetaVersion("1.0");
        // The ID is kept in a local variable because it is passed on to scrapMultiThread as the
        // datasource ID.
        Long id = idGenerate.nextId();
        datasourceMetadata.setID(id);
        datasourceMetadata.setDescription(datasource.getDescription());
        DatasourceConnectionInfo connectionInfo = datasource.getConnectionInfo();
        // The connection's server string is treated as a file path. If it names no existing file,
        // File.length returns 0, so a database connection records a size of 0.
        File sourceFile = new File(connectionInfo.getServer());
        Long fileSize = 0L;
        if(sourceFile.isDirectory()){
            // For a directory, the stored size is the total size of the files under it, not the
            // size of the directory entry.
            fileSize = FileUtils.sizeOfDirectory(sourceFile);
        }else{
            fileSize = sourceFile.length();
        }
        datasourceMetadata.setFileSize(fileSize);
        datasourceMetadata.setProjection(datasource.getPrjCoordSys().toXML());
        datasourceMetadata.setEpsg(datasource.getPrjCoordSys().getEPSGCode());
        datasourceMetadata.setLastModifiedTime(datasource.getDateLastUpdated());
        // For file-based engines the file name serves as the name; for every other engine the
        // database name from the connection is used.
        if ((connectionInfo.getEngineType() == EngineType.UDBX) || (connectionInfo.getEngineType() == EngineType.UDB) ||
                (connectionInfo.getEngineType() == EngineType.VECTORFILE) ||
                (connectionInfo.getEngineType() == EngineType.IMAGEPLUGINS)) {
            datasourceMetadata.setName(sourceFile.getName());
        } else {
            datasourceMetadata.setName(connectionInfo.getDatabase());
        }

        datasourceMetadata.setEngineType(datasource.getEngineType().name());
        datasourceMetadata.setConnection(ConnectionUtils.getDatasourceConnection(datasource));
        datasourceMetadata.setWorkspaceID(workspaceID);
        datasourceMetadata.setAlias(connectionInfo.getAlias());
        store.accept(datasourceMetadata);
        Datasets datasets = datasource.getDatasets();
        try {
            // Runs only after the datasource record has been stored, so consumers see the
            // datasource before any of its datasets.
            scrapMultiThread(datasets, id, idGenerate, store);
        } catch (SQLException throwables) {
            // The SQLException is only printed, so the method still returns true.
            throwables.printStackTrace();
        }
        return true;
    }

    /**
     * 采用多线程抓取数据集属性动作
     *
     * @param datasets 读取的datasets集合
     * @param store    元数据存储器,为多线程环境设计
     * @return 返回值为是否执行成功,多线程情况下只能返回true
     */
    public static boolean scrapMultiThread(Datasets datasets, Long datasourceID,
                                           IDGenerate idGenerate, Consumer<IMetadata> store) throws SQLException {

        LinkedBlockingQueue blockingQueue = new LinkedBlockingQueue();
        // With an unbounded queue the pool never grows past its 10 core threads, and extra tasks
        // wait in the queue. The 50 ms keep-alive applies only to threads above the core count.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(10, 100, 50, TimeUnit.MILLISECONDS, blockingQueue);
        List<CompletableFuture> futures = new ArrayList<>();
        try {
            // Datasets are fetched and opened one by one on the calling thread; only the metadata
            // reading runs on the pool.
            for (int i = 0; i < datasets.getCount(); i++) {
                Dataset dataset = datasets.get(i);
                if (!dataset.isOpen()) {
                    dataset.open();
                }
                futures.add(CompletableFuture.runAsync(() -> {
                    //Datasets除了矢量、栅格、其他类型Dataset暂不处理
                    if (DatasetVectorMetaReader.canProcess(dataset.getType())) {
                        // The two type checks are independent, but their type lists do not
                        // overlap, so at most one reader runs per dataset. Any other type yields
                        // no record.
                        DatasetVectorMetaReader.readMetadata(dataset, idGenerate, datasourceID, store);
                    }
                    if (DatasetRasterMetaReader.canProcess(dataset.getType())) {
                        DatasetRasterMetaReader.readMetadata(dataset, idGenerate, datasourceID, store);
                    }
                }, threadPoolExecutor));
            }

            Stream<CompletableFuture> completableFutureStream = futures.stream();
            // Each future is awaited in submission order. A task's exception is printed and
            // waiting continues, so one failing dataset does not stop the others from being
            // awaited.
            completableFutureStream.forEach(future -> {
                try {
                    future.get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } finally {
            // Normally shutdown happens only after all tasks have finished, so no dataset is still
            // being read when this returns.
            threadPoolExecutor.shutdown();
        }
        // Returns true once all tasks have been awaited. An exception thrown while submitting
        // tasks escapes after shutdown, without waiting.
        return true;
    }
}
