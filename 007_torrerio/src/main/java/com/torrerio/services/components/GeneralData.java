package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;

import java.util.List;

/**
 *  数据通用读取功能操作规范 <br/>
 */
public interface GeneralData extends ComponentContextAware{
    /**
     * 根据 id 列表获取要素数据
     *
     * @param datasourceName   数据源名称
     * @param datasetName   数据集名称
     * @param ids   指定id列表
     * @param selectedFieldNames   需要获取的指定要素数据字段名称列表
     *
     * @return       根据参数获取到的要素数据
     */
    List<Feature> getFeature(String datasourceName, String datasetName, int[] ids, String[] selectedFieldNames);
    /**
     * 根据数据源名称和数据集名称获取对应的数据集元数据
     *
     * @param datasourceName  数据源名称 
     * @param datasetName  数据集名称
     *
     * @return  datasetName对应的数据集元数据
     */
    DatasetInfo getDatasetInfo(String datasourceName, String datasetName);

    /**
     * 根据几何对象和空间查询模式获取要素数据
     *
     * @param datasourceName   数据源名称
     * @param datasetName   数据集名称
     * @param geometry   指定查询图形
     * @param spatialQueryMode   地理空间查询模式
     * @param filterQueryParameter  过滤字符串
     * @param selectedFieldNames   需要获取的指定要素数据字段名称列表
     *
     * @return       根据参数获取到的要素数据
     */
    List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry, SpatialQueryMode spatialQueryMode,
    									String filterQueryParameter, String[] selectedFieldNames);
    /**
     * 根据查询参数获取要素数据
     *
     * @param datasourceName   数据源名称
     * @param queryParameter   查询参数
     * @param maxFeatures  每个数据集返回的最大要素数目
     *
     * @return       根据参数获取到的要素数据
     */
    List<Feature> getFeature(String datasourceName, QueryParameter queryParameter, int maxFeatures);

    /**
     * 根据范围获取要素数据
     *
     * @param datasourceName   数据源名称
     * @param datasetName   数据集名称
     * @param bounds   指定图形框
     * @param filterQueryParameter  过滤字符串
     * @param selectedFieldNames   指定要素数据字段名称列表
     *
     * @return       根据参数获取到的要素数据
     */
    List<Feature> getFeature(String datasourceName, String datasetName, Rectangle2D bounds, 
    		String filterQueryParameter, String[] selectedFieldNames);
    
    /**
     * 获取数据源信息列表
     *
     * @return 数据源信息列表
     */
    List<DatasourceInfo> getDatasourceInfos();
    
    /**
     * 根据数据源名称获取数据集的信息列表
     * @param datasourceName  数据源名称
     *
     * @return  根据数据源名称返回的数据集信息列表
     */
    List<DatasetInfo> getDatasetInfos(String datasourceName);
    
    /**
     * 返回指定数据集的字段信息列表
     * @param datasourceName 数据源名称
     * @param datasetName 数据集名称
     *
     * @return  返回指定数据集的字段信息列表
     */
    List<FieldInfo> getFieldInfos(String datasourceName, String datasetName);
    
    /**
     * 获取输出地址
     *
     * @param outputType  输出类型
     *
     * @return 地址
     */
    String getOutputSite(String outputType);
    
    /**
     * 获取输出目录
     *
     * @param outputType  输出类型
     *
     * @return 输出目录
     */
    String getOutputFolder(String outputType);
    
    
    /**
     * 根据数据源名称获取对应的工作空间
     *
     * @param sourceName  数据源名称
     *
     * @return 数据源对应的工作空间
     */
    Object getWorkspace(String sourceName);
}
