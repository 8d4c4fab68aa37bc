/*
 * Turns one vector dataset into a DatasetVectorMetadata record and hands it to the supplied
 * consumer. canProcess accepts eleven vector dataset types, and readMetadata casts to
 * DatasetVector, so callers must check that first. The record holds the dataset's description,
 * projection, record count, spatial index type, widened bounds, field indexes as JSON, and a JSON
 * list describing each field. Unlike the raster reader, this one leaves the dataset open.
 */
package com.torrerio.iobjects.processes.data.extractmetadata.metareader;

import cn.hutool.json.JSONUtil;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.Rectangle2D;
import com.torrerio.iobjects.processes.data.extractmetadata.metatype.DatasetVectorMetadata;
import com.torrerio.iobjects.processes.data.extractmetadata.metautils.ConnectionUtils;
import com.torrerio.iobjects.processes.data.extractmetadata.metautils.IDGenerate;
import com.torrerio.iobjects.processes.data.extractmetadata.type.IMetadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class DatasetVectorMetaReader {

    public static boolean canProcess(DatasetType datasetType) {
        return datasetType == DatasetType.POINT || datasetType == DatasetType.LINE ||
                datasetType == DatasetType.REGION || datasetType == DatasetType.TEXT ||
                datasetType == DatasetType.CAD || datasetType == DatasetType.MODEL ||
                datasetType == DatasetType.POINT3D || datasetType == DatasetType.LINE3D ||
                datasetType == DatasetType.REGION3D || datasetType == DatasetType.NETWORK ||
                datasetType == DatasetType.NETWORK3D;
    }

    /**
     * 读取数据集矢量的元数据
     *
     * @param dataset      读取的数据集
     * @param idGenerate   ID 生成器
     * @param datasourceID 数据集所在数据源ID
     * @param store        元数据存储器,为多线程环境设计
     * @return 是否执行成功
     */
    public static boolean readMetadata(Dataset dataset, IDGenerate idGenerate, Long datasourceID, Consumer<IMetadata> store) {

        DatasetVectorMetadata datasetVectorMetadata = new DatasetVectorMetadata();

        // The metadata version is fixed at "1.0", the same value the raster reader writes.
        datasetVectorMetadata.setMetaVersion("1.0");
        Rectangle2D bounds;
        Integer recordCount;
        String spatialIndexType;
        String datasetType;
        String fieldIndexesJson;
        String fieldInfosJson;
        bounds = dataset.getBounds();
        String description = dataset.getDescription();
        String name = dataset.getName();
        String projection = dataset.getPrjCoordSys().toXML();
        int epsg = dataset.getPrjCoordSys().getEPSGCode();
        datasetType = dataset.getType().name();
        // The cast assumes canProcess has already accepted the type; any other dataset fails here
        // with a ClassCastException.
        DatasetVector vectorDataset = (DatasetVector) dataset;
        recordCount = vectorDataset.getRecordCount();

        // 宽或高几乎为零的范围向两侧略微扩展
        if (bounds.getWidth() < 1.0E-10) {
            // A single point at x = 5 has width 0, so left becomes 5 − 0.000001 and right becomes
            // 5 + 0.000001, a width of 0.000002. The height check below widens y the same way.
            bounds.setRight(bounds.getRight() + 1.0E-6);
            bounds.setLeft(bounds.getLeft() - 1.0E-6);
        }
        if (bounds.getHeight() < 1.0E-10) {
            bounds.setTop(bounds.getTop() + 1.0E-6);
            bounds.setBottom(bounds.getBottom() - 1.0E-6);
        }
        spatialIndexType = vectorDataset.getSpatialIndexType().name();
        // A dataset with no field indexes stores null rather than an empty JSON object; otherwise
        // the whole map is serialised as it is.
        Map fieldIndexes = vectorDataset.getFieldIndexes();
        fieldIndexesJson = null;
        if (fieldIndexes.size() != 0) {
            fieldIndexesJson = JSONUtil.toJsonStr(fieldIndexes);
        }

        FieldInfos fieldInfos = vectorDataset.getFieldInfos();
        List jsonList = new ArrayList();
        // Each field becomes a map with the keys name, type, alias (taken from the caption),
        // system_field, required, length and default, in field order.
        for (int i = 0; i < fieldInfos.getCount(); i++) {
            FieldInfo field = fieldInfos.get(i);
            Map<String, Object> map = new HashMap<>();
            map.put("name", field.getName());
            map.put("type", field.getType().name());
            map.put("alias", field.getCaption());
            map.put("system_field", field.isSystemField());
            map.put("required", field.isRequired());
            map.put("length", field.getMaxLength());
            map.put("default", field.getDefaultValue());
            jsonList.add(map);
        }
        // This is always serialised, so a dataset with no fields yields an empty JSON array rather
        // than null.
        fieldInfosJson = JSONUtil.toJsonStr(jsonList);
        datasetVectorMetadata.setDescription(description);
        datasetVectorMetadata.setDatasourceID(datasourceID);
        datasetVectorMetadata.setThumbnail("");
        datasetVectorMetadata.setEpsg(epsg);
        // When called from DatasourceMetaReader, this runs on pool threads, so the generator may
        // be called by several threads at once.
        datasetVectorMetadata.setID(idGenerate.nextId());
        datasetVectorMetadata.setProjection(projection);
        datasetVectorMetadata.setName(name);
        datasetVectorMetadata.setTableName(dataset.getTableName());
        datasetVectorMetadata.setDatasetType(datasetType);
        datasetVectorMetadata.setRecordCount(Long.valueOf(recordCount));
        datasetVectorMetadata.setBoundsLeft(bounds.getLeft());
        datasetVectorMetadata.setBoundsRight(bounds.getRight());
        datasetVectorMetadata.setBoundsBottom(bounds.getBottom());
        datasetVectorMetadata.setBoundsTop(bounds.getTop());
        datasetVectorMetadata.setSpatialIndex(spatialIndexType);
        datasetVectorMetadata.setFieldIndexes(fieldIndexesJson);
        datasetVectorMetadata.setFieldInfos(fieldInfosJson);
        datasetVectorMetadata.setAlias("");
        datasetVectorMetadata.setConnection(ConnectionUtils.getDataseConnection(dataset));

        //存储元数据
        store.accept(datasetVectorMetadata);
        // Returns true whenever no exception escapes; a failure reaches the caller as an
        // exception.
        return true;
    }

}
