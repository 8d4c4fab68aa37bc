/*
 * Static helpers for workspaces and mosaic datasets: adding a datasource, saving a map as XML,
 * copying, appending or clearing mosaic datasets, deleting a footprint with its clip records,
 * syncing resolution fields, and building a connection string. copyDataset, updateDatasetOverview
 * and updateDataset all hold one shared static lock, so only one of them runs at a time; the other
 * helpers run without it. Methods that take a Datasource return early on null (false, null or
 * nothing) instead of throwing.
 */
package com.torrerio.imageservice.providers;

import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetMosaic;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.EncodeType;
import com.torrerio.data.EngineType;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.Recordset;
import com.torrerio.data.Workspace;
import com.torrerio.mapping.Map;

import java.util.concurrent.locks.ReentrantLock;

public class ImageServiceWorkspaceFactory {

    // 数据集锁
    private static final ReentrantLock datasetLock = new ReentrantLock();

    private ImageServiceWorkspaceFactory() {
    }

    /**
     * The datasource is added only when none with its alias is already present, so a second call
     * with the same alias has no effect.
     */
    public static void addResource(Workspace workspace, Datasource resource) {
        if (resource == null) {
            return;
        }
        // 添加数据源到工作空间
        if (!workspace.getDatasources().contains(resource.getAlias())) {
            workspace.getDatasources().add(resource);
        }
    }


    /**
     * The map is zoomed to its full extent and refreshed before being serialized, an existing map
     * of the same name is removed so the name is replaced rather than duplicated, and the map is
     * disposed at the end, so the caller must not use it afterwards.
     */
    public static void saveMap(Workspace workspace, Map map) {
        // 设置视图范围为全幅
        map.viewEntire();
        // 刷新地图
        map.refresh();
        // 移除已添加的地图
        if (workspace.getMaps().indexOf(map.getName()) >= 0) {
            workspace.getMaps().remove(map.getName());
        }
        // 将新地图添加到工作空间
        workspace.getMaps().add(map.getName(), map.toXML());
        map.dispose();
    }

    /**
     * Returns true on a successful copy, and also when an IllegalArgumentException is thrown but,
     * after a refresh, a dataset named datasetName exists in the source; a null copy result
     * returns false. Other exceptions propagate once the lock is released.
     */
    public static boolean copyDataset(Datasource sourceDatasource, DatasetMosaic targetDataset, String datasetName) {
        if (sourceDatasource == null) {
            return false;
        }
        // 锁定
        datasetLock.lock();
        try {
            Dataset ds = sourceDatasource.copyDataset(targetDataset, datasetName, EncodeType.NONE);
            if (ds == null) {
                return false;
            }
            // Flushes the newly written dataset by name while the lock is still held.
            sourceDatasource.flush(datasetName);
        } catch (IllegalArgumentException e) {
            // 复制失败时刷新数据源，确认数据集是否已存在
            sourceDatasource.refresh();
            if (!sourceDatasource.getDatasets().contains(datasetName)) {
                return false;
            }
        } finally {
            datasetLock.unlock();
        }
        return true;
    }


    public static boolean addFileToDatasetMosaic(Datasource resource, String datasetMosaicName, String fileName, String importMode, java.util.Map imageInfo) {
        if (resource == null) {
            return false;
        }
        // The cast assumes the named dataset is a mosaic; a missing name gives null and so false.
        // The file is passed as a one-element array.
        DatasetMosaic datasetMosaic = (DatasetMosaic) resource.getDatasets().get(datasetMosaicName);
        return datasetMosaic != null && datasetMosaic.addFiles(new String[]{fileName}, "", importMode, imageInfo, null);
    }

    /**
     * featureID must parse as an int, or Integer.parseInt throws NumberFormatException. The
     * footprint record is deleted first; only when that succeeds are clip records queried by the
     * same id on FootprintId, deleted and committed with update. A missing footprint dataset or
     * failed delete returns false.
     */
    public static boolean deleteFeature(Datasource resource, String datasetMosaicName, String featureID) {
        if (resource == null) {
            return false;
        }
        if (!resource.getDatasets().contains(datasetMosaicName)) {
            return false;
        }
        DatasetMosaic datasetMosaic = (DatasetMosaic) resource.getDatasets().get(datasetMosaicName);
        if (datasetMosaic != null && datasetMosaic.getFootprintDataset() != null &&
                datasetMosaic.getFootprintDataset().deleteRecords(new int[]{Integer.parseInt(featureID)})) {
            Recordset recordset = datasetMosaic.getClipDataset().query(new int[]{Integer.parseInt(featureID)}, "FootprintId", CursorType.DYNAMIC);
            recordset.deleteAll();
            recordset.update();
            recordset.dispose();
            return true;
        }
        return false;
    }

    /**
     * 获取连接信息，host、UDBX 别名、数据集名称
     */
    public static String getConnInfo(Datasource resource, String datasetName, boolean readOnly) {
        if (resource == null) {
            return null;
        }
        DatasourceConnectionInfo info = resource.getConnectionInfo();
        String connInfo;
        // UDBX sources give the server value followed by dataset, readonly and alias options; any
        // other engine gives a jdbc option string with host, database, user, password and engine
        // type name. For example, dataset "d1" read-only adds " --dataset=d1 --readonly=true".
        if (EngineType.UDBX.equals(resource.getEngineType())) {
            connInfo = String.format("%s --dataset=%s --readonly=%s --alias=%s",
                    info.getServer(), datasetName, readOnly, info.getAlias());
        } else {
            connInfo = String.format("--providerType=jdbc --host=%s --database=%s --user=%s --passwd=%s --dbtype=%s --dataset=%s --readonly=%s --alias=%s",
                    info.getServer(), info.getDatabase(), info.getUser(), info.getPassword(), info.getEngineType().name(), datasetName, readOnly, info.getAlias());
        }
        return connInfo;
    }


    /**
     * 将临时数据集中 SmCategory = 2 的数据追加到目标数据集
     */
    public static boolean updateDatasetOverview(DatasetMosaic destDt, DatasetMosaic tempDt) {
        datasetLock.lock();
        try {
            // Appends only records matching SmCategory = 2 and returns the flush result, whereas
            // updateDataset always returns true.
            destDt.append(tempDt, "SmCategory = 2", true);
            return destDt.getDatasource().flush(destDt.getName());
        } finally {
            datasetLock.unlock();
        }
    }


    /**
     * 按 smpath 同步 SmCategory = 1 记录的分辨率字段
     */
    public static void updateDataFields(DatasetMosaic destDt, DatasetMosaic tempDt) {
        // Walks each SmCategory = 1 footprint record of the temporary dataset with a static cursor
        // and writes its three resolution values into destination footprint records with the same
        // smpath. Runs without the dataset lock.
        QueryParameter queryParameter = new QueryParameter();
        queryParameter.setAttributeFilter("SmCategory = 1");
        queryParameter.setCursorType(CursorType.STATIC);
        Recordset rs = tempDt.getFootprintDataset().query(queryParameter);
        DatasetVector footprintDataset = destDt.getFootprintDataset();
        while (!rs.isEOF()) {
            double maxPs = rs.getDouble("smMaxPS");
            double highPs = rs.getDouble("smHighPS");
            double lowPs = rs.getDouble("smLowPS");
            String path = rs.getString("smpath");
            // 转义单引号，避免路径破坏过滤条件
            String escapedPath = path == null ? null : path.replace("'", "''");
            footprintDataset.updateField("smmaxps",
                    maxPs, String.format("smpath='%s'", escapedPath));
            footprintDataset.updateField("smhighps",
                    highPs, String.format("smpath='%s'", escapedPath));
            footprintDataset.updateField("smlowps",
                    lowPs, String.format("smpath='%s'", escapedPath));

            rs.moveNext();
        }
        // Released after the loop has reached the end of the records.
        rs.dispose();
    }


    /**
     * 清空目标数据集并追加临时数据集的所有数据
     */
    public static boolean updateDataset(DatasetMosaic destDt, DatasetMosaic tempDt) {
        datasetLock.lock();
        try {
            // The destination is cleared and then all records are appended (empty filter) under
            // the lock, so no other locked method runs between the two steps.
            destDt.clear();
            destDt.append(tempDt, "", true);
            Datasource dataSource = destDt.getDatasource();
            dataSource.flush(destDt.getName());
            return true;
        } finally {
            datasetLock.unlock();
        }
    }
}
