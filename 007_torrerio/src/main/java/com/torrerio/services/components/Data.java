package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.AddFeatureParameter;
import com.torrerio.services.components.commontypes.DatasetGroupInfo;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.DeleteFeatureParameter;
import com.torrerio.services.components.commontypes.DomainInfo;
import com.torrerio.services.components.commontypes.EditResult;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GetFeatureParameters;
import com.torrerio.services.components.commontypes.GetFeatureResult;
import com.torrerio.services.components.commontypes.GridValue;
import com.torrerio.services.components.commontypes.GridValues;
import com.torrerio.services.components.commontypes.ImageValue;
import com.torrerio.services.components.commontypes.ImageValues;
import com.torrerio.services.components.commontypes.ModelingByRulesPostParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.StatisticMode;
import com.torrerio.services.components.commontypes.UpdateFeatureParameter;

import java.util.List;

/**
 * 数据服务组件
 *
 * 数据服务组件是提供对服务端数据集合（数据源）访问的接口集合，可以用来获取数据信息，查询服务端数据。
 */
public interface Data {

	// *****************************************数据集管理*********************************************
	
	/**
	 * 创建数据集。
	 * 
	 * @param datasourceName        数据源名称
	 * @param datasetInfo        数据集创建参数
	 * @return 是否创建成功
	 * @throws DataException DataException 数据服务异常类
	 */
	boolean createDataset(String datasourceName, DatasetInfo datasetInfo)throws DataException;
	
	/**
	 * 删除数据集。
	 * 
	 * @param datasourceName 数据源名称
	 * @param datasetName 数据集名称
	 * @return 是否删除成功
	 * @throws DataException DataException 数据服务异常类
	 */
	boolean deleteDataset(String datasourceName, String datasetName)throws DataException;
	
	/**
	 * 复制数据集。
	 *  
	 * @param sourceDsName    待复制数据集所属的源数据源名
	 * @param sourceDtName    待复制数据集名称
	 * @param targetDsName    目标数据源名
	 * @param targetDtName    目标数据集名
	 * @return 是否复制成功
	 * @throws DataException 
	 */
	boolean copyDataset(String sourceDsName, String sourceDtName, String targetDsName, String targetDtName)throws DataException;
	
	/**
	 * 重命名数据集
	 * 
	 * @param datasourceName 数据源名称
	 * @param oldName 旧数据集名称
	 * @param newName 新数据集名称
	 * @return 是否重命名成功
	 * @throws DataException DataException 数据服务异常类
	 */
	boolean renameDataset(String datasourceName,String oldName,String newName) throws DataException;

	/**
	 * 判断是否包含指定的数据集。
	 * 
	 * @param datasourceName 数据源名称
	 * @param datasetName 数据集名称
	 * @return 指定名称的数据集是否存在于数据源中。    
	 * @throws DataException DataException 数据服务异常类
	 */
	boolean containsDataset(String datasourceName, String datasetName) throws DataException;
	
	// *****************************************数据集编辑*********************************************
	
	/**
	 * 添加要素。
	 * 
     * @param datasourceName 数据源名称
     * @param datasetName 数据集名称
     * @param featureList 待添加的要素数组
     * @return 要素编辑结果
     * @throws DataException DataException 数据服务异常类
	 */
	EditResult addFeatures(String datasourceName, String datasetName, List<Feature> featureList) throws DataException;
	
	/**
	 * 批量添加要素。此方法支持批量上传大量数据（约几百M），但不返回每个添加的要素的 ID。
	 * 
	 * @param datasourceName 数据源名称
	 * @param datasetName 数据集名称
	 * @param featureList 待添加的要素数组
	 * @throws DataException DataException 数据服务异常类
	 */
	void batchAddFeatures(String datasourceName, String datasetName, List<Feature> featureList)throws DataException;
	
	
	/**
	 * 根据 ID 删除要素。
	 * 
     * @param datasourceName 数据源名称
     * @param datasetName 数据集名称
     * @param fids 待删除的要素 ID
     * @return 要素编辑结果。
     * @throws DataException DataException 数据服务异常类
	 */
	EditResult deleteFeatures(String datasourceName, String datasetName, int[] fids)throws DataException;
	
	/**
	 * 通过 SQL 语句删除要素。
	 * 
     * @param datasourceName 数据源名称
     * @param datasetName 数据集名称
     * @param sqls SQL 查询语句数组
     * @return 要素编辑结果。
     * @throws DataException DataException 数据服务异常类
	 */
	EditResult deleteFeatures(String datasourceName, String datasetName, String[] sqls)throws DataException;
	
	/**
	 * 通过查询接口条件删除要素
	 * @param datasetName  数据集名称(格式datasourceName:datasetName)
	 * @param param 查询接口参数
	 * @return   要素编辑结果
	 * @throws DataException  DataException 数据服务异常类
	 */
	EditResult deleteFeatures(String datasetName, QueryParameter param)throws DataException;
	
	/**
	 * 更新要素信息。
	 * 
     * @param datasourceName 数据源名称
     * @param datasetName 数据集名称
     * @param featureList 待更新的要素数组
     * @return 要素编辑结果。
     * @throws DataException DataException 数据服务异常类
	 */
	EditResult updateFeatures(String datasourceName,String datasetName, List<Feature> featureList)throws DataException;
	
	/**
     * 清空指定数据集中的要素。
     * 
     * @param datasourceName 数据源名称
     * @param datasetName 数据集名称
     * @return 指定数据集是否被清空。
     * @throws DataException DataException 数据服务异常类
	 */
	boolean clearFeatures(String datasourceName, String datasetName)throws DataException;
	
	// *****************************************要素查询*********************************************
	/**
	 * 根据指定的 ID 获取要素，也可以获取部分字段的信息。
	 * @param datasourceName 数据源名称
	 * @param datasetName 数据集名称
	 * @param fids 要素 ID 数组。
	 * @param fields 字段数组，表示要返回的字段。为 null 则返回所有字段。
	 * @return 要素信息
	 * @throws DataException DataException 数据服务异常类
	 */
	List<Feature> getFeature(String datasourceName, String datasetName, int[] fids, String[] fields)throws DataException;
	
	/**
	 * 根据指定的 ID 获取要素，也可以获取部分字段的信息。
	 * @param datasourceName 要查询数据集所属的数据源名称。
	 * @param datasetName 表名称。
	 * @param fids 要素 ID 数组。
	 * @param fields 要返回的字段数组，为 null 则返回所有字段。
	 * @param splitCount 一次获取要素 ID 的个数，
	 * @param threadCount 线程数
	 * @return 要素结果信息
	 * @throws DataException DataException 数据服务异常类
	 */
	List<Feature> getFeature(String datasourceName, String datasetName, int[] fids,String[] fields, int splitCount,int threadCount)throws DataException;
	
	/**
	 * 通过 SQL 查询语句查询要素。
	 * 
     * @param datasourceName 数据源名称
     * @param datasetName 数据集名称
     * @param sqls SQL 查询语句数组
     * @param fields 字段数组，表示要返回的字段。为 null 则返回所有字段。
     * @return 要素结果信息。  
     * @throws DataException DataException 数据服务异常类
	 */
	List<Feature> getFeature(String datasourceName, String datasetName, String[] sqls, String[] fields)throws DataException;
	
	/**
	 * 通过指定范围查询要素。
	 * 
     * @param datasourceName 数据源名称
     * @param datasetName 数据集名称
     * @param bounds 用于查询的范围对象
     * @param fields 字段数组，表示要返回的字段。为 null 则返回所有字段。
     * @return 要素结果信息  
     * @throws DataException DataException 数据服务异常类
	 */
	List<Feature> getFeature(String datasourceName, String datasetName, Rectangle2D bounds, String[] fields)throws DataException;
	
	/**
	 * 通过指定范围查询要素并可以设置返回部分字段的信息。
	 * 
	 * @param datasourceName 表示要查询的数据表所属的数据源名称。
	 * @param datasetName 表示要查询的数据集名称。
	 * @param bounds 用于指定查询的地理范围，它的投影信息必须和目标图层的坐标系统相同，否则查询的结果为空
	 * @param option 空间查询选项，可选组合为：
	 * <ul>
	 * <li>0x00000001 采用矩形相交</li>
	 * <li>0x00000002 采用矩形包含</li>
	 * <li>0x00000004 采用几何精确相交</li>
	 * <li>0x00000008 采用几何精确包含</li>
	 * <li>0x00000100 bounds 表示图例范围，相交使用此标志</li>
	 * </ul>
	 * 
	 * @param fields 字段数组，表示要返回的字段。为 null 则返回所有字段。
	 * @return 要素结果信息
	 * @throws DataException DataException 数据服务异常类
	 */
	List<Feature> getFeature(String datasourceName, String datasetName, Rectangle2D bounds,String option, String[] fields)throws DataException;
	
	/**
	 * 通过指定几何对象查询要素。
	 * 
     * @param datasourceName 数据源名称
     * @param datasetName 数据集名称
     * @param geometry 查询的几何范围
     * @param buffer 点对象的 Buffer 距离，即返回给定点 buffer 范围内的要素列表。在默认情况下，它的投影信息与数据源投影一致.仅对点对象有效。
     * @param fields 字段数组，表示要返回的字段。为 null 则返回所有字段。
     * @return 要素结果信息  
     * @throws DataException DataException 数据服务异常类
	 */
	List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry,double buffer, String[] fields)throws DataException;
	
	/**
	 * 通过指定几何对象查询要素。
	 * 
	 * @param datasourceName 数据源名称
	 * @param datasetName 数据集名称
	 * @param geometry 查询的几何范围。
	 * @param buffer 点对象的 Buffer 距离，即返回给定点 buffer 范围内的要素列表。在默认情况下，它的投影信息与数据源投影一致.仅对点对象有效。
	 * @param distanceUnit 缓冲区偏移距离单位，默认单位是米
	 * @param fields 字段数组，表示要返回的字段。为 null 则返回所有字段。
	 * @return 要素结果信息
	 * @throws DataException DataException 数据服务异常类
	 */
	List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry,double buffer, String distanceUnit, String[] fields)throws DataException;
	
	/**
	 * 通过指定几何对象查询要素。
	 * 
	 * @param datasourceName 数据源名称
	 * @param datasetName 数据集名称
	 * @param geometry 查询的几何范围。
	 * @param spatialQueryMode 空间查询模式，支持以下查询模式：
     * <ul>
     * <li>INTERSECT 两个对象几何要素相交</li>
     * <li>DISJOINT 两个对象几何要素相离</li>
     * <li>WITHIN 空间一个对象在另一个对象内部</li>
     * </ul>
	 * @param fields 字段数组，表示要返回的字段。为 null 则返回所有字段。
	 * @return 要素结果信息  默认其投影坐标系统与数据服务投影坐标系统
     * @throws DataException DataException 数据服务异常类
	 */
	List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry, SpatialQueryMode spatialQueryMode, String[] fields)throws DataException;
	
	/**
	 * 通过指定几何对象查询要素。
	 * 
	 * @param datasourceName 数据源名称
	 * @param datasetName 数据集名称
	 * @param geometry 查询的几何范围。
	 * @param spatialQueryMode 空间查询模式，支持以下查询模式：
     * <ul>
     * <li>INTERSECT 两个对象几何要素相交</li>
     * <li>DISJOINT 两个对象几何要素相离</li>
     * <li>WITHIN 空间一个对象在另一个对象内部</li>
     * </ul>
	 * @param distanceUnit 缓冲区偏移距离单位，默认单位是米
	 * @param fields 字段数组，表示要返回的字段。为 null 则返回所有字段。
	 * @return 要素结果信息
	 * @throws DataException DataException 数据服务异常类
	 */
	List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry, SpatialQueryMode spatialQueryMode,String distanceUnit, String[] fields)throws DataException;
	
	/**
	 * 通过指定几何对象查询要素并返回部分字段的值。
	 * 
     * @param datasourceName 数据源名称
     * @param datasetName 数据集名称
     * @param geometry 查询的几何范围
     * @param spatialQueryMode 空间查询模式
     * @param fields 字段名称数组。
     * @param offset 指定返回结果要素记录的起始位置，0 为首记录的位置。
     * @param limit 指定返回结果中要素记录的最大条数，默认为 20 条。
     * @return 要素结果信息  
     * @throws DataException DataException 数据服务异常类
	 */
	List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry,SpatialQueryMode spatialQueryMode, String[] fields, int offset, int limit)throws DataException;
	
	/**
	 * 通过指定几何对象查询要素并返回部分字段的值。
	 * 
     * @param datasourceName 数据源名称
     * @param datasetName 数据集名称
     * @param geometry 查询的几何范围
     * @param spatialQueryMode 空间查询模式，支持以下查询模式：
     * <ul>
     * <li>INTERSECT 两个对象几何要素相交</li>
     * <li>DISJOINT 两个对象几何要素相离</li>
     * <li>WITHIN 空间一个对象在另一个对象内部</li>
     * </ul>
	 * @param distanceUnit 缓冲区偏移距离单位，默认单位是米
	 * @param fields 字段数组，表示要返回的字段。为 null 则返回所有字段。
	 * @param offset 指定返回结果要素记录的起始位置，0 为首记录的位置。
	 * @param limit 指定返回结果中要素记录的最大条数，默认为 20 条。
	 * @return 要素结果信息  
	 * @throws DataException DataException 数据服务异常类
	 */
	List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry,SpatialQueryMode spatialQueryMode,String distanceUnit, String[] fields, int offset, int limit)throws DataException;
	
	/**
	 * 通过最完整的查询参数接口查询要素。<br/>
	 * 此接口可以设置查询条件，查询范围大小，以及是否返回数据集信息和返回的字段信息。<br/>
	 * 参见{@link QueryParameter}.
	 * 
	 * @param datasetName  要查询的数据集名称。该参数值的格式为“数据源名称:数据集名称”，例如 SampleData:RegionPolygon。
	 * @param parameter 查询服务参数类。
	 * @return       要素结果。
	 * @throws DataException  DataException 数据服务异常类
	 */
	List<Feature> getFeature(String datasetName, QueryParameter parameter)throws DataException;
	
	/**
	 * 通过最完整的查询参数接口查询要素。<br/>
	 * 此接口可以设置查询条件，查询范围大小，以及是否返回数据集信息和返回的字段信息。<br/>
	 * 参见{@link QueryParameter}.
	 * 
	 * @param datasetName  要查询的数据集名称。该参数值的格式为“数据源名称:数据集名称”，例如 SampleData:RegionPolygon。
	 * @param parameter 查询服务参数类。
	 * @param timeoutSeconds 该参数支持多种类型要素查询和类型内部的要素批量或多线程查询。
     * 该参数指定一种类型查询一批要素的超时时间；超过该时间本次请求结束，无论数据是否返回完整；单位：秒。
	 * @return       要素结果。
	 * @throws DataException  DataException 数据服务异常类
	 */
	List<Feature> getFeature(String datasetName, QueryParameter parameter,int timeoutSeconds)throws DataException;

	/**
	 * 通过最完整的查询参数接口查询要素。<br/>
	 * 此接口可以设置查询条件，查询范围大小，以及是否返回数据集信息和返回的字段信息。<br/>
	 * 参见{@link QueryParameter}.
	 * <p>GetFeatureParameters.getFeatureMode 支持 多种类型要素查询和类型内部要素的批量或多线程查询。</p>
	 * <p>多种类型要素查询：GetFeatureParameters.datasetNames 中同时指定了多个数据集。返回结果中，按照
	 * GetFeatureParameters.datasetNames 的顺序进行返回。</p>
	 * <p>类型内部的要素多线程或批量查询：GetFeatureParameters.datasetNames 中仅指定了单个数据集；
	 * GetFeatureParameters.queryParameters 为 QueryParameter 列表；查询参数为 ID 查询，
	 * 即 QueryParameter.ids 中包含要素记录 ID。
	 * 列表中各 QueryParameter 的所有参数中，除 ids 不同外其它均相同。
	 * 服务端按照 ids 将一次提交的参数拆分成多条子查询并发执行。每条子查询的查询结果作为返回结果 FeatureSets 的一个元素返回。</p>
	 * 
	 * @param parameter 查询服务参数类。
	 * @return       要素结果。
	 * @throws DataException  DataException 数据服务异常类
	 */
	GetFeatureResult getFeature(GetFeatureParameters parameter)throws DataException;
	
	// *****************************************数据信息查询*********************************************
	/**
	 * 获取所有数据源信息。
	 * 
	 * @return 数据源信息。
	 * @throws DataException DataException 数据服务异常类
	 */
     List<DatasourceInfo> getDatasourceInfos()throws DataException;
    
	/**
	 * 通过数据源名称获取数据源信息。
	 * 
     * @param name 数据源名称
     * @return 获取数据源信息  
     * @throws DataException DataException 数据服务异常类
	 */
     DatasourceInfo getDatasourceInfo(String name)throws DataException;
    
	/**
	 * 修改数据源信息
	 * 
     * @param datasourceName 数据源名称
     * @param datasourceInfo 数据源信息类的实例
     * @throws DataException DataException 数据服务异常类
	 */
     void updateDatasourceInfo(String datasourceName, DatasourceInfo datasourceInfo)throws DataException;
    
	/**
     * 获取当前指定的数据源中的所有数据集信息。
     * 
     * @param datasourceName 数据源名称
     * @return 数据集信息
     * @throws DataException DataException 数据服务异常类
	 */
     List<DatasetInfo> getDatasetInfos(String datasourceName)throws DataException;
     
	/**
     * 获取数据源中的所有数据集名称。<br/>
     * 该方法可获取当前数据源中的所有数据集名称。<br/>
     * 在获取前需要设置数据服务写在数据源信息，数据服务在获取数据源中的所有数据集名称后，会将数据集名称都存在数据源信息中。<br/>
     * 
     * @param datasourceName 数据源名称
     * @return 数据集名称字符串数组
     * @throws DataException DataException 数据服务异常类
	 */
     List<String> getDatasetNames(String datasourceName)throws DataException;
    
	/**
	 * 通过数据集的名称和所在的数据源名称获取数据集信息。
	 * 
     * @param datasourceName 数据源名称
     * @param datasetName 数据集名称
     * @return 数据集信息
     * @throws DataException DataException 数据服务异常类
	 */
     DatasetInfo getDatasetInfo(String datasourceName, String datasetName)throws DataException;
     
	/**
	 * 通过数据集的名称和所在的数据源名称修改数据集信息。
	 * 
     * @param datasourceName 数据源名称
     * @param datasetName 数据集名称
     * @param datasetInfo 修改的数据集信息
     * @throws DataException DataException 数据服务异常类
	 */
     void updateDatasetInfo(String datasourceName,String datasetName, DatasetInfo datasetInfo)throws DataException;

     /**
      * 根据数据源名称获取对应的数据集分组名称的列表。
      * @param datasourceName
      * @return 数据集分组名称列表
      */
     default List<String> getDatasetGroupNames(String datasourceName) throws DataException{
    	 // The default throws the unchecked UnsupportedOperationException, not DataException.
    	 // Implementations without dataset groups need not override this.
    	 throw new UnsupportedOperationException();
     }
     
     /**
      * 根据数据源名称和数据集名称获取数据集分组信息
      * @param datasourceName
      * @param datasetGroupName
      * @return 数据集分组信息
      */
     default DatasetGroupInfo getDatasetGroupInfo(String datasourceName,String datasetGroupName) throws DataException{
    	 // Like getDatasetGroupNames, this throws UnsupportedOperationException unless an
    	 // implementation overrides it.
    	 throw new UnsupportedOperationException();
     }
     
	// *****************************************域值管理***********************************************
	/**
	 * 获取数据集中所有的域类型及内容。
	 * 
     * @param datasourceName 数据集所在的数据源的名称
     * @param datasetName 数据集的名称
     * @return 数据集中所有的域列表。若存在域，则返回域数组；若没有域或数据集不存在，则返回一个空数组。
     * @throws DataException DataException 数据服务异常类
	 */
    List<DomainInfo> getDomainInfos(String datasourceName, String datasetName)throws DataException;
    
	/**
     * 获取数据集中所有的字段信息。
     * 
     * @param datasourceName 数据集所在的数据源的名称
     * @param datasetName 数据集的名称
     * @return 数据集中所有字段编码信息。
     * @throws DataException DataException 数据服务异常类
	 */
    List<FieldInfo> getFieldInfos(String datasourceName, String datasetName)throws DataException;
    
	/**
     * 设置数据集中所有字段信息。
     * @param datasourceName 数据集所在的数据源的名称
     * @param datasetName 数据集的名称
     * @param fields 数据集中所有字段编码信息。
     * @throws DataException DataException 数据服务异常类
	 */
    void updateFieldInfos(String datasourceName,String datasetName, List<FieldInfo> fields) throws DataException;
    
	/**
	 * 获取指定数据集中指定字段的统计值。
	 * 
	 * @param datasourceName 数据源名称
	 * @param datasetName 数据集名称
	 * @param fieldIndex 字段索引
	 * @param statictMode 统计方法，可选方法如下：
	 * <ul>
	 * <li>AVERAGE 平均值。</li>
	 * <li>MAX 最大值。</li>
	 * <li>MIN 最小值。</li>
	 * <li>STDDEVIATION 标准差。</li>
	 * <li>SUM 所有非空值总和。</li>
	 * <li>VARIANCE 方差。</li>
	 * </ul>
	 * @return 统计结果。
	 * @throws DataException DataException 数据服务异常类
	 */
    double statistic(String datasourceName, String datasetName, int fieldIndex, StatisticMode statictMode)throws DataException;

	/**
	 * 获取指定数据集中指定字段的统计值。
	 * 
	 * @param datasourceName 数据源名称
	 * @param datasetName 数据集名称
	 * @param fieldName 字段名称
	 * @param statictMode 统计方法，可选方法如下：
	 * <ul>
	 * <li>AVERAGE 平均值。</li>
	 * <li>MAX 最大值。</li>
	 * <li>MIN 最小值。</li>
	 * <li>STDDEVIATION 标准差。</li>
	 * <li>SUM 所有非空值总和。</li>
	 * <li>VARIANCE 方差。</li>
	 * </ul>
	 * @return 统计结果。
	 * @throws DataException DataException 数据服务异常类
	 */
    double statistic(String datasourceName, String datasetName, String fieldName, StatisticMode statictMode)throws DataException;
	// *****************************************数据集投影查询*********************************************
    /**
     * 获取栅格数据集（包含格网、影像数据集）上指定点的值。<br/>
     * 如果要素在栅格数据集上，则返回对应点的子对象。<br/>
     * 该方法仅供栅格数据集和影像数据集使用。栅格数据集指网格数据集和影像数据集，而不是栅格图层。<br/>
     * 如果该对象是格网数据集，则对应点的值为整数；<br/>
     * 如果该对象是影像数据集，则对应点的值为像素值，并非 R、G、B 通道值。<br/>
     * 
     * @param datasourceName 数据源名称。
     * @param datasetName 栅格数据集名称(格式datasourceName:datasetName)
     * @param point2D 表示栅格数据集投影对象上的点，与栅格数据集投影对象相同的投影信息。
     * @return 栅格数据集中投影对象对应点的子对象
     * @throws DataException DataException 数据服务异常类
     */
    GridValue getGridValue(String datasourceName, String datasetName, Point2D point2D)throws DataException;
    
    /**
     * 获取栅格数据集（包含格网、影像数据集）上指定点的值。<br/>
     *  该方法仅供栅格数据集和影像数据集使用。<br/>
     *  像素格式为单波段 16 位有符号整型，返回的值等于像素值减 32768；<br/>
     *  像素格式为单波段 32 位浮点数，返回的值等于像素值；
     *  像素格式为多波段，返回结果将只有一个值，即第一个 Band 的像素值。<br/>
     * @param datasourceName             数据源名称
     * @param datasetName                栅格数据集名称(格式datasourceName:datasetName)
     * @param geometry                   要进行查询的几何对象，其投影信息需和数据集需一致
     * @return                           栅格数据集中投影对象对应点的值
     * @throws DataException             DataException 数据服务异常类
     */
    GridValues getGridValues(String datasourceName, String datasetName, Geometry geometry)throws DataException;
    
    /**
     * 获取栅格数据集（包含格网、影像数据集）上指定点的值。<br/>
     * 如果要素在栅格数据集上，则返回对应点的值。<br/>
     * 该方法仅供栅格数据集和影像数据集使用。栅格数据集指网格数据集和影像数据集，而不是栅格图层。<br/>
     * 像素格式为单波段 16 位有符号整型，返回的值等于像素值减 32768；<br/>
     * 像素格式为单波段 32 位浮点数，返回的值等于像素值；<br/>
     * 像素格式为多波段，返回结果将只有一个值，即第一个 Band 的像素值。
     * 
     * @param datasourceName 数据源名称。
     * @param datasetName 栅格数据集名称(格式datasourceName:datasetName)
     * @param point2D 表示栅格数据集投影对象上的点，与栅格数据集投影对象相同的投影信息。
     * @return 栅格数据集中投影对象对应点的值
     * @throws DataException DataException 数据服务异常类
     */
    ImageValue getImageValue(String datasourceName, String datasetName, Point2D point2D)throws DataException;
    
    /**
     * 获取影像数据集上指定点的值。<br/>
     * 如果要素在栅格数据集上，则返回对应点的值。<br/>
     * 像素格式为单波段 16 位有符号整型，返回的值等于像素值减 32768；<br/>
     * 像素格式为单波段 32 位浮点数，返回的值等于像素值；<br/>
     * 像素格式为多波段，返回结果将只有一个值，即第一个 Band 的像素值。<br/>
     * 
     * @param datasourceName 数据源名称
     * @param datasetName 栅格数据集名称(格式datasourceName:datasetName)
     * @param geometry 要进行查询的几何对象，其投影信息需和数据集需一致
     * @return 栅格数据集中投影对象对应点的值
     * @throws DataException DataException 数据服务异常类
     */
    ImageValues getImageValues(String datasourceName, String datasetName, Geometry geometry)throws DataException;
    
    /**
     * 进行坐标转换。<br/>
     * 
     * @param points 坐标
     * @param sourcePrjCoordSys 源坐标系
     * @param targetPrjCoordSys 目标坐标系
     * @return 转换后的坐标
     * @throws DataException DataException 数据服务异常类
     */
    List<Geometry> coordtransfer(Geometry[] points, PrjCoordSys sourcePrjCoordSys, PrjCoordSys targetPrjCoordSys)throws DataException;
    

    /**
     * 判断是否禁用当前map用于查询的缓存
     * 
     * @return
     */
    boolean isDisableQueryCache();
    /**
     *通过规则进行实时白模的创建或更新。
     * 
     * @param dataName : String, 回写数据的新建数据源名，仅单体化分块服务输入。
     * @param datasourceName : String, 回写数据的数据源名。
     * @param param : List&lt;ModelingByRulesPostParameter&gt;, 单体化数据参数列表，例如高度自动计算，就是拉伸高度自动计算。
     * @return
     */
    EditResult modelingByRules(String dataName, String datasourceName, List<ModelingByRulesPostParameter> param);
    
   
    /**
     * 修改模型几何对象的表面纹理数据。
     *
     * @param datasetName : String, 要回写的数据集名称。
     * @param fieldName : String, 字段名
     * @param datasourceName : String, 数据源名
     * @param smideoList : List&lt;String&gt;, 单体化对象 ids。
     * @param texture : List&lt;byte[]&gt;, modelTexture 表面纹理字节流。
     * @return
     */
    boolean updateModelTextures(String datasetName,String fieldName, String datasourceName, List<String> smideoList, List<byte[]> texture);


    /**
     * 执行添加操作
     * @param addFeatureParameter
     * @return
     * @throws DataException
     */
    default EditResult addFeatures(AddFeatureParameter addFeatureParameter)throws DataException{
    	// The parameter-object variant throws UnsupportedOperationException by default. The
    	// abstract name-based addFeatures overload is the one every implementation must provide.
    	throw new UnsupportedOperationException();
    }
    /**
     * 执行更新操作
     * @param updateFeatureParameter
     * @return
     * @throws DataException
     */
    default EditResult updateFeatures(UpdateFeatureParameter updateFeatureParameter)throws DataException{
    	// This throws UnsupportedOperationException unless overridden. The name-based
    	// updateFeatures overload stays abstract.
    	throw new UnsupportedOperationException();
    }
    /**
     * 执行删除操作
     * @param deleteFeatureParameter
     * @return
     * @throws DataException
     */
    default EditResult deleteFeatures(DeleteFeatureParameter deleteFeatureParameter)throws DataException{
    	// This throws UnsupportedOperationException unless overridden. The id, SQL and query-based
    	// deleteFeatures overloads stay abstract.
    	throw new UnsupportedOperationException();
    }

}
