package com.torrerio.imageservice.components.spi;

import com.torrerio.imageservice.components.ImageCollectionLegend;
import com.torrerio.imageservice.components.ImageCollectionStats;
import com.torrerio.imageservice.components.ImageOverviewOptions;
import com.torrerio.imageservice.components.ImagePyramidOptions;
import com.torrerio.imageservice.stacapi.STACVRTDataSpec;
import com.torrerio.services.components.ImageCollectionSetting;
import com.torrerio.services.components.ImageException;
import com.torrerio.services.components.MosaicPixelValues;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.ImageQueryParameter;
import com.torrerio.services.components.commontypes.ImageServiceImage;
import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RenderingRule;
import com.torrerio.services.providers.ImageProviderSetting;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * Image Provider，为影像类服务提供影像支持
 */
public interface ImageProvider {

    /**
     * <p>
     * 获取服务配置的全部影像集合名称
     * 
     * @return 影像集合名称
     */
    List<String> getNames();

    /**
     * <p>
     * 获取处理后的影像
     * 
     * @param parameter
     *            影像服务的请求参数
     * @param outputOption
     *            影像输出设置
     * @return 返回的影像
     */
    ImageServiceImage getImageServiceImage(ImageServiceParameter parameter, ImageOutputOption outputOption);

    /**
     * <p>
     * 获取原始的影像
     * 
     * @param parameter
     *            影像服务的请求参数
     * @param outputOption
     *            影像输出设置
     * @return 返回的影像
     * @throws ImageException
     *             异常
     */
    ImageServiceImage getTileImage(ImageServiceParameter parameter, ImageOutputOption outputOption) throws ImageException;

    /**
     * <p>
     * 查询影像的像素属性信息
     * 
     * @param parameter
     *            影像服务的请求参数
     * 
     * @param pnt
     *            查询位置参数
     * @return 像素属性信息
     */
    MosaicPixelValues getRasterValueInfo(ImageServiceParameter parameter, Point2D pnt);

    /**
     * <p>
     * 根据属性过滤条件查询无缝镶嵌数据集要素
     * 
     * @param queryParameter
     *            影像查询参数
     * @return 无缝镶嵌数据集要素
     */
    QueryResult queryBySQL(ImageQueryParameter queryParameter);

    /**
     * <p>
     * 获取默认的影像服务请求参数
     * 
     * @param collectionName
     *            无缝镶嵌数据集名称
     * @return 请求参数
     */
    ImageServiceParameter getDefaultImageParameter(String collectionName);

    /**
     * <p>
     * 获取影像集合设置
     * 
     * @param mosaicDatasetName
     *            集合名称。
     * @return 影像集合配置
     */
    ImageCollectionSetting getCollectionConfig(String mosaicDatasetName);

    /**
     * <p>
     * 获取影像集合设置相关内容
     * 
     * @return 返回ImageProviderSetting对象
     */
    ImageProviderSetting getProviderSetting();

    /**
     * 删除无缝镶嵌数据集中的指定影像要素
     * 
     * @param mosaicDatasetName
     *            无缝镶嵌数据集名称
     * @param featureID
     *            要素的ID
     * @return 成功返回true,否则返回false
     */
    boolean deleteFeature(String mosaicDatasetName,String featureID);

    /**
     * 添加影像要素到无缝镶嵌数据集
     * 
     * @param mosaicDatasetName
     *            无缝镶嵌数据集名称
     * @param featureID
     *            要素的ID
     * @param insertImageInfo
     *            影像路径
     * @param fields
     *            字段
     * @return 成功返回true,失败返回false
     */
    boolean addImageToCollection(String mosaicDatasetName,String featureID,String insertImageInfo,Map<String,String> fields);

    /**
     * <p>
     * 无缝镶嵌数据集统计信息
     * 
     * @param mosaicDatasetName
     *            无缝镶嵌数据集名称
     * @return ImageCollectionStats对象
     */
    ImageCollectionStats getCollectionStatistics(String mosaicDatasetName);

    /**
     * <p>
     * 无缝镶嵌数据集图例
     * 
     * @param mosaicDatasetName
     *            无缝镶嵌数据集名称
     * @param exportParams
     *            导出图例参数
     * @return ImageCollectionLegend对象
     */
    ImageCollectionLegend getCollectionLegend(String mosaicDatasetName,RenderingRule exportParams);

    /**
     * <p>
     * 获取空间参考的 EPSG 代码
     * 
     * @param datasourceAlias
     *            数据源别名
     * @return 空间参考的EPSG代码
     */
    int getPrjCoordSysEPSGCode(String datasourceAlias);

    /**
     * 获取服务绑定数据集连接构造的字符串
     * 
     * @param serviceName
     *            服务名称
     * @return 连接信息
     */
    String getDatasetConnection(String serviceName);

    /**
     * 获取服务瓦片缓存路径
     * 
     * @param serviceName
     *            服务名称
     * @return 瓦片缓存路径
     */
    String getTileStoragePath(String serviceName);

    /**
     * 生成并允许导出影像要素 VRT
     * 
     * @param mosaicDatasetName
     *            无缝镶嵌数据集名称。
     * @param exportFilter
     *            过滤条件。
     * @param overlayFlag
     *            覆盖策略标识。
     * @param neededExportCollection
     *            是否导出集合。
     * @return STACVRTDataSpec对象
     */
    STACVRTDataSpec exportCollectionVRT(String mosaicDatasetName, Rectangle2D exportFilter, boolean overlayFlag,
            boolean neededExportCollection);

    /**
     * 清除无缝镶嵌集瓦片缓存
     * 
     * @param mosaicDatasetName
     *            无缝镶嵌数据集名称。
     * @return 成功返回true,失败返回false
     */
    boolean clearCache(String mosaicDatasetName);

    /**
     * <p>重新计算足迹</p>
     * @param mosaicDatasetName 数据集名称
     * @return 成功返回true,失败返回false
     */
    boolean rebuildFootprint(String mosaicDatasetName);

    /**
     * 创建金字塔的方法.
     * @param mosaicDatasetName 无缝镶嵌影像数据集名字
     * @param imagePyramidOptions 金字塔策略
     */
    void createPyramid(String mosaicDatasetName, ImagePyramidOptions imagePyramidOptions);

    /**
     * 创建概视图的方法.
     * @param mosaicDatasetName 无缝镶嵌影像数据集名字
     * @param imageOverviewOptions 概视图策略
     */
    void createOverview(String mosaicDatasetName, ImageOverviewOptions imageOverviewOptions);

    /**
     * 计算统计信息的方法.
     * @param mosaicDatasetName 无缝镶嵌影像数据集名字
     */
    void computeStatistics(String mosaicDatasetName);

    /**
     * 可渲染规则
     * @param mosaicDatasetName 无缝镶嵌影像数据集名字
     */
    String renderingRule(String mosaicDatasetName);
}
