package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.CompressType;
import com.torrerio.services.components.commontypes.OfflineDataInfo;
import com.torrerio.services.components.commontypes.Output3DDataToMemoryParam;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.RealspaceDataInfo;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.RealspaceTilesRevisionInfo;
import com.torrerio.services.components.commontypes.SceneInfo;

import java.util.List;

/**
 * 提供实景数据流专题实现的接口
 *
 */
public interface RealspaceProvider {

    /**
     * 获取场景名称列表。
     *
     * @return 返回场景名称列表。
     */
    public List<String> getSceneNames() throws RealspaceException;

    /**
     * 根据场景名称获取场景信息。
     * @param sceneName 场景名称。
     * @return 场景信息。
     * @throws RealspaceException 当获取不到数据时抛出异常
     */
    public abstract SceneInfo getSceneInfo(String sceneName) throws RealspaceException;

    /**
     * 获取模型、材质、shape、配置文件等数据请求的数据版本号，版本号相同，则可能直接使用缓存。
     * @param sceneName 数据集名称或场景名称
     * @param gridX 数据网格索引X。
     * @param gridY 数据网格索引Y。
     * @param level 数据网格分块级别。
     * @param fileExt 文件后缀。（例如：图片的后缀名为.jpeg）。
     */
    public abstract String getDataVersion(String sceneName, int gridX, int gridY, int level, String fileExt) throws RealspaceException;

    /**
     * 获取模型、材质、shape、配置文件等数据请求的数据版本号，版本号相同，则可能直接使用缓存。
     * @param dataName 数据集名称或场景名称
     * @param filePath 文件的相对路径。
     */
    public abstract String getDataVersion(String dataName, String filePath) throws RealspaceException;

    /**
     * 获取实景数据。
     * @param dataParam 实景数据api信息。
     * @return 实景数据
     */
    public abstract RealspaceDataResult getData(RealspaceDataParam dataParam) throws RealspaceException;

    /**
     * 获取场景的实景数据流。
     * @param sceneName 场景名称。
     * @param path 实景数据流的相对路径。
     * @param dataParam 实景数据api信息。
     * @return 返回场景的实景数据流。
     */
    public abstract RealspaceDataResult getData(String sceneName, String path, RealspaceDataParam dataParam) throws RealspaceException;

    /**
     * 获取数据到内存中,用于load可见的所有的分块数据
     * @param sceneName 场景名称
     * @param layerName 分层数据的名称
     * @param param 参数
     */
    public abstract RealspaceDataResult[] outputDataToMemory(String sceneName, String layerName, Output3DDataToMemoryParam param) throws RealspaceException;

    /**
     * 获取数据集的头文件。
     * @param dataName 数据集名称或场景名称。
     * @return 数据集的头文件。
     */
    public abstract byte[] getDataConfig(String dataName) throws RealspaceException;

    /**
     * 根据需要的压缩格式获取数据集的头文件。
     * @param dataName 数据集名称或场景名称。
     * @param compressType 需要的压缩格式。
     * @return 数据集的头文件。
     */
    public abstract byte[] getDataConfig(String dataName, CompressType compressType) throws RealspaceException;

    /**
     * 获取模型数据集的索引文件。
     * @param dataName 数据集名称或场景名称。
     * @return 模型数据集的索引文件。
     */
    public abstract byte[] getModelIndex(String dataName) throws RealspaceException;

    /**
     * 获取矢量数据集的索引文件。
     * @param dataName 数据集名称或场景名称。
     * @return 矢量数据集的索引文件。
     */
    public abstract byte[] getVectorIndex(String dataName) throws RealspaceException;

    /**
     * 获取数据集列表。
     * @return 数据集列表。
     */
    public abstract List<RealspaceDataInfo> getDataInfos() throws RealspaceException;

    /**
     * 判断数据集是否可用。
     * @param dataName 数据集名称或场景名称。
     * @return 若数据集可用，则返回 True；否则返回 False。
     */
    public abstract boolean isDataAvailable(String dataName) throws RealspaceException;

    /**
     * 判断场景是否可用。
     * @param sceneName 场景名称。
     * @return 若场景可用，则返回 True；否则返回 False。
     */
    public abstract boolean isSceneAvailable(String sceneName) throws RealspaceException;

    /**
     * 获取 SecurityManager 是否支持安全验证方式。
     * @return 若 SecurityManager 支持安全验证，则返回 True；否则返回 False。
     */
    public abstract boolean isSecurityEnabled();

    /**
     * 获取缓存数据的密钥。
     */
    public abstract String getCacheAccessKey();

    /**
     * 清除指定场景或指定数据集的缓存数据。
     * @param datasetName 数据集名称。
     * @return 若缓存清除成功，则返回 True；否则返回 False。
     */
    public abstract boolean cleanCacheData(String datasetName) throws RealspaceException;

    /**
     * 更新指定场景或指定数据集的缓存数据。
     * @param datasetName 数据集名称。
     * @return 若缓存更新成功，则返回 True；否则返回 False。
     */
    public abstract boolean updateCacheData(String datasetName, Output3DDataToMemoryParam outputDataParam) throws RealspaceException;

    /**
     * 获取离线地形图的所有文件路径，用于下载。
     *
     * @param sceneName 场景名称。
     * @param imageSetName 影像集名称。
     * @return 所有文件路径。
     */
    public abstract List<OfflineDataInfo> getOfflineDataPaths(String sceneName, String imageSetName) throws RealspaceException;

    /**
     * 获取分块数据的更新信息，用于确定分块的变化情况
     * @param dataName 数据集名称
     * @param revisionNumber 上次的版本号
     * @return 分块数据的更新信息
     */
    public RealspaceTilesRevisionInfo getTilesRevisionInfo(String dataName, long revisionNumber) throws RealspaceException;

    /**
     * 获取图层数据的坐标系
     */
    public PrjCoordSys getLayerPrj(String sceneName, String layername) throws RealspaceException;

    /**
     * 获取图层的模型配置信息
     * @param sceneName 场景名称
     * @param layername 模型图层名
     * @return 模型的配置信息
     */
    public String getLayerExtendXML(String sceneName, String layername) throws RealspaceException;

}
