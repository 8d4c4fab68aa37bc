package com.torrerio.iportal.structureddata.component;

import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.structureddata.commontypes.FeatureFilterParameter;
import com.torrerio.iportal.structureddata.commontypes.InsertRowResult;
import com.torrerio.iportal.structureddata.commontypes.LinkedTableDataParameter;
import com.torrerio.iportal.structureddata.commontypes.OGCFeatureCollection;
import com.torrerio.iportal.structureddata.commontypes.Page;
import com.torrerio.iportal.structureddata.commontypes.RangeItem;
import com.torrerio.iportal.structureddata.commontypes.RangeMode;
import com.torrerio.iportal.structureddata.commontypes.RecordSearchParameter;
import com.torrerio.iportal.structureddata.commontypes.SpatializeParameter;
import com.torrerio.iportal.structureddata.commontypes.TileAggregationQueryParameter;
import com.torrerio.iportal.structureddata.commontypes.TileQueryParameter;
import com.torrerio.iportal.structureddata.commontypes.UniqueItem;
import com.torrerio.iportal.web.commontypes.CommonDataMetaInfo;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.FieldType;
import com.torrerio.services.ietf.geojson.Feature;

import java.io.IOException;
import java.util.List;

import org.locationtech.jts.geom.Geometry;

/**
 * Operations on structured data: metadata records, portal data items, the tables behind them, and
 * statistics, tiles, records and features read from those tables. Data ids are passed as String or
 * Integer, depending on the method.
 */
public interface StructureddataComponent {
    /**
     * @Title: 新建结构化数据的模板语句<br/>
     * @Description: 新建结构化数据的模板语句<br/>
     */
    void addDataMetaInfo(CommonDataMetaInfo dataMetaInfo);
    /**
     * @Title: 删除结构化数据模板数据信息<br/>
     * @Description: 删除结构化数据模板数据信息<br/>
     */
    boolean deleteDataMeta(List<String> idList);

    /**
     * @Title: 根据dataid 刷新dataMetaInfo中<br/>
     * @param dataId
     * @Description: 根据dataid 刷新dataMetaInfo中的名称<br/>
     */
    void refreshDataMetaInfo(Integer dataId);

    /**
     * @Title: 删除数据库中的表<br/>
     * @param tableName
     * @Description: 删除数据库中的表<br/>
     */
    void dropTable(String tableName);

    boolean renameTable(String tableName, String newTableName);
    /**
     * @Title: 添加记录<br/>
     * @Description: 添加记录<br/>
     */
    String addDataItemInPortalStorage(CommonDataMetaInfo dataMetaInfo);

    /**
     * The returned item must carry its id and fileName, because copying derives the new table name
     * from both and deletes the item by id if that table name is already taken.
     */
    DataItem createDataItemRecodeInPortalStorage(CommonDataMetaInfo dataMetaInfo);

    /**
     * @Title: 查询记录<br/>
     * @param dataId 数据Id
     * @Description: 根据dataId查询记录<br/>
     */
    DataItem getDataItemInPortalStorage(Integer dataId);
    /**
     * @Title: 删除记录<br/>
     * @param dataIds 数据Id数组
     * @Description: 根据dataId删除记录<br/>
     */
    boolean deleteDataItemInPortalStorage(List<String> dataIds);

    /**
     * @Title: 修改表名<br/>
     * @param oldTableName 原表名
     * @param newTableName 新表名
     * @Description: 修改表名<br/>
     */
    void updateDataTableName(String oldTableName, String newTableName);

    /**
     * @Title: 修改数据的字段名字<br/>
     * @param dataId 数据Id
     * @param fieldName 字段名字
     * @Description: 修改数据的字段名字<br/>
     */
    void updateDataFieldNames(String dataId, List<String> fieldName);

    /**
     * @Title: 修改数据表的字段名字<br/>
     * @param tableName 数据表名
     * @param fieldNames 字段名字
     * @Description: 修改数据表的字段名字<br/>
     */
    void updateDataTableFieldNames(String tableName, List<String> fieldNames);

    /**
     * @Title: 修改数据的字段类型<br/>
     * @param dataId 数据Id
     * @param fieldType 字段类型
     * @Description: 修改数据的字段类型<br/>
     */
    void updateDataFieldTypes(String dataId, List<FieldType> fieldType);

    /**
     * @Title: 通过dataId获取数据表名<br/>
     * @param dataId 数据Id
     * @Description: 通过dataId获取数据表名<br/>
     */
    String getDataTableName(String dataId);
    

    /**
     * @Title: 通过dataId获取数据表元数据信息<br/>
     * @param dataId 数据Id
     * @Description: 通过dataId获取数据表元数据信息<br/>
     */
    CommonDataMetaInfo getDataMetaInfo(String dataId);

    /**
     * @Title: 获取简单的数据表名元数据信息（不包括字段的描述信息和是否存在NULL值）<br/>
     * @param dataId 数据Id
     * @Description: 获取简单的数据表名元数据信息（不包括字段的描述信息和是否存在NULL值）<br/>
     */
    CommonDataMetaInfo getSimpleDataMetaInfo(String dataId);

    /** 
     * @Title: 修改数据的字段名和字段类型 <br/>
     * @param newDataMeta 新的元数据信息
     * @Description: 修改数据的字段名和字段类型 <br/>
     */
    void updateDataFieldNamesAndType(CommonDataMetaInfo newDataMeta);

    /** 
     * @Title: 创建一个无表字段无类型的表<br/>
     * @param dataMetaInfo CommonDataMetaInfo
     */
    void createTable(CommonDataMetaInfo dataMetaInfo);
    
    boolean spatialize(CommonDataMetaInfo dataMetaInfo,SpatializeParameter spatializeParameter);

    InsertRowResult insertRows(CommonDataMetaInfo dataMetaInfo, List<Object> insertDatas);

    /**
     * @Title: 多线程插入数据，不进行检查数据正确性<br/>
     * @param tableName 数据表名
     * @param fieldNames 字段名字
     * @param rows 插入数据
     */
    void insertRowsWithoutCheck(String tableName, List<String> fieldNames,List<List<Object>> rows) throws InterruptedException;

    List<UniqueItem> statisticDistinctValues(String tablename, String fieldName, int maxUniqueCount);

    /**
     * The minimum and maximum come back as Object, so callers must cast according to the field's
     * type.
     */
    Object statisticMinValue(String tableName, String fieldName);

    Object statisticMaxValue(String tableName, String fieldName);

    List<RangeItem> range(String datasetName, String fieldName, int rangeCount, RangeMode rangeMode);

    byte[] getDatasetTile(TileQueryParameter parameter);

    byte[] getPointOnSurfaceTile(TileQueryParameter parameter);

    byte[] getAggregationDatasetTile(TileAggregationQueryParameter parameter);

    Page<Object> getDatasetRecords(RecordSearchParameter parameter);

    /**
     * Takes the filter together with the metadata of the data being queried, so it works on data
     * already resolved to its metadata.
     */
    OGCFeatureCollection queryFeatureCollection(FeatureFilterParameter filter, CommonDataMetaInfo dataMetaInfo);

    public Integer getDataRecordTotalCount(String dataId);

    /**
     * The geometry arrives as a parsed JTS Geometry, not as text. The table name is passed
     * separately from the metadata.
     */
    boolean updateFeature(Feature featureInfo, CommonDataMetaInfo dataMetaInfo, String tableName, Geometry wktGeometry);

    /**
     * Takes the same arguments as updateFeature; the geometry is already a JTS Geometry.
     */
    boolean createFeature(Feature featureInfo, CommonDataMetaInfo dataMetaInfo, String tableName, Geometry wktGeometry);

    /**
     * The feature id is untyped because its type follows the id field of the data.
     */
    boolean deleteFeature(Object featureId, CommonDataMetaInfo dataMetaInfo);

    boolean checkFeatureIdExist(CommonDataMetaInfo dataMetaInfo, String featureIdName);

    boolean checkPostgisConnect();

    String outputToPng(String storageType) throws IOException;

    public void createThumbnail(List<String> ids);

    void insertDataMetaInfo(CommonDataMetaInfo dataMetaInfo);
    /**
     * <p>
     * Description:获取以json字符串返回的带所有(包含系统字段)字段信息的元数据信息
     *
     * @param dataId 数据id
     * @return 带所有(包含系统字段)字段信息的元数据信息写成json
     */
    JSONObject getDataMetaInfoWithAllFields(String dataId);

    /**
     * <p>
     * Description:获取以json字符串返回的数据记录
     *
     * @param parameter 空间查询参数
     * @return 数据记录列表
     */
    List<JSONObject> getDataRecordsWithAllFields(RecordSearchParameter parameter);

    /** 
     * <p>Description: 创建只读用户 </p>  
     *
     * @param database 数据库连接名称
     * @param userName 用户名
     * @param password 密码
     * @param dataIds 数据Id列表
     * @return 创建只读用户是否成功
     */
    boolean createReadOnlyUser(String database,String userName,String password, List<Integer> dataIds);

    /** 
     * <p>Description: 删除只读用户 </p>  
     *
     * @param database 数据库连接名称
     * @param userName 用户名
     * @param password 密码
     * @return 删除只读用户是否成功
    */
    boolean deleteReadOnlyUser(String database,String userName,String password);

    /**
     * Takes only a type string; pair it with linkedTable, which does the linking for one data id.
     */
    boolean canLinkedTable(String type);

    boolean linkedTable(Integer dataId, LinkedTableDataParameter inputParam);
}
