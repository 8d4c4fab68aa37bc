package com.torrerio.services.components;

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
 * 该接口提供可服务的实景模型组件需要支持的接口。
 * <p>
 * <b>用 途：</b>使用此类，可以实现：
 * </p>
 * <ul>
 * <li>查询当前服务实例注册的所有可以提供真实场景数据的场景数据源</li>
 * <li>获取数据源中某一场景加载的场景</li>
 * <li>获取数据融合的数据</li>
 * <li>可获取场景最近的修改时间版本</li>
 * <li>可获取场景对应的场景配置文件数据</li>
 * <li>可获取场景级别的索引数据</li>
 * <li>可查询可服务的数据的信息</li>
 * <li>查询场景是否可用</li>
 * <li>查询数据是否可用</li>
 * <li>判断是否启用安全验证</li>
 * <li>缓存数据时获取缓存密钥</li>
 * <li>清除服务端的服务缓存数据</li>
 * <li>更新清除服务端的服务缓存状态</li>
 * </ul>
 */
public interface Realspace {

    /**
     * 返回支持的数据源名称列表
     *
     * @return 数据源名称列表
     */
    List<String> getSceneNames() throws RealspaceException;

    /**
     * 获取场景的信息
     *
     * @param sceneName 场景名称
     * @return 场景的相关信息
     */
    SceneInfo getSceneInfo(String sceneName) throws RealspaceException;

    /**
     * 获取实景瓦片数据，包括模型、影像、地形和矢量数据。
     *
     * @param param 实景瓦片数据查询参数。
     * @return 实景瓦片数据。
     */
    RealspaceDataResult getData(RealspaceDataParam param) throws RealspaceException;

    /**
     * 获取场景中指定图层的实景瓦片数据。
     *
     * @param sceneName          场景名称
     * @param URLWithNoLastSlash 图层名称
     * @param param              实景瓦片数据查询参数
     * @return 实景瓦片数据
     */
    RealspaceDataResult getData(String sceneName, String URLWithNoLastSlash, RealspaceDataParam param) throws RealspaceException;

    /**
     * 获取场景指定层的实景数据最新版本号。
     *
     * @param sceneName 场景名称。
     * @param level     指定缓存的级别。
     * @param col       列号。
     * @param row       行号。
     * @param layerName 图层名称。
     * @return 版本号字符串。
     */
    String getDataVersion(String sceneName, int level, int col, int row, String layerName) throws RealspaceException;

    /**
     * 获取场景指定图层的实景数据最新版本号。
     *
     * @param sceneName           场景名称。
     * @param URLWithNoLastSlash  图层名称。
     * @return 版本号字符串。
     */
    String getDataVersion(String sceneName, String URLWithNoLastSlash) throws RealspaceException;

    /**
     * <p>获取场景的配置文件</p>
     * <p>此配置文件为描述一个场景组成的xml数据</p>
     *
     * @param sceneName 场景名称
     * @return 场景的配置文件
     */
    byte[] getDataConfig(String sceneName) throws RealspaceException;

    /**
     * 获取场景的配置文件(可能已压缩)。
     *
     * @param sceneName 场景名称。
     * @param type      压缩类型
     * @return 场景的配置文件
     */
    byte[] getDataConfig(String sceneName, CompressType type) throws RealspaceException;

    /**
     * <p>获取指定场景的模型索引文件(模型索引文件通常为xml格式)</p>
     * <p>模型数据为场景中使用的模型数据的索引xml</p>
     *
     * @param sceneName 场景名称
     * @return 模型的索引文件
     */
    byte[] getModelIndex(String sceneName) throws RealspaceException;

    /**
     * <p>获取指定场景的矢量数据索引(矢量数据索引通常为xml格式)</p>
     * <p>矢量数据索引为场景中使用的矢量数据的索引xml</p>
     *
     * @param sceneName 场景名称
     * @return 矢量数据的索引文件
     * @throws RealspaceException 当获取过程中出现异常时
     */
    byte[] getVectorIndex(String sceneName) throws RealspaceException;

    /**
     * 获取组件管理的可服务的实景数据集合。
     *
     * @return 实景数据信息的列表
     */
    List<RealspaceDataInfo> getDataInfos() throws RealspaceException;

    /**
     * 判断指定名称的实景数据资源是否存在
     *
     * @param resource 实景数据资源名称。
     * @return 实景数据资源存在返回true，否则返回false。
     */
    boolean isDataAvailable(String resource) throws RealspaceException;

    /**
     * 根据场景名称获取场景是否可用
     *
     * @param sceneName 场景名称
     * @return 是否可用
     */
    boolean isSceneAvailable(String sceneName) throws RealspaceException;

    /**
     * @return 是否启用了安全验证
     */
    boolean isSecurityEnabled() throws RealspaceException;

    /**
     * 如果启用了安全验证，在缓存数据时，服务器将会返回缓存密钥，供客户端将缓存数据添加到服务器缓存中使用。
     *
     * @return 缓存密钥。
     */
    String getCacheAccessKey() throws RealspaceException;

    /**
     * 清除服务端的服务缓存数据
     *
     * @param sceneName 场景名称
     * @return 是否清除成功
     */
    boolean cleanCacheData(String sceneName) throws RealspaceException;

    /**
     * 更新清除服务端的服务缓存状态
     *
     * @param sceneName 场景名称
     * @param param     更新参数
     * @return 是否清除成功
     */
    boolean updateCacheData(String sceneName, Output3DDataToMemoryParam param) throws RealspaceException;


    /**
     * 检查指定实景三维场景和图层名称是否是离线数据
     *
     * @param sceneName           场景名称
     * @param URLWithNoLastSlash 图层名称
     * @return 场景的离线数据路径信息
     */
    List<OfflineDataInfo> getOfflineDataPaths(String sceneName, String URLWithNoLastSlash) throws RealspaceException;

    /**
     * <p>获取实景数据是否需要刷入客户端缓存</p>
     *
     * @return 是否需要刷入
     */
    boolean isCacheCanReuse();


    /**
     * 获取服务发布的缓存更新的版本信息。
     *
     * @param sceneName 场景名称
     * @param timeStamp 时间戳
     */
    RealspaceTilesRevisionInfo getTilesRevisionInfo(String sceneName, long timeStamp) throws RealspaceException;

    /**
     * 获取场景中指定图层的投影坐标系。
     *
     * @param sceneName           场景名称
     * @param URLWithNoLastSlash 图层名称
     */
    PrjCoordSys getLayerPrj(String sceneName, String URLWithNoLastSlash) throws RealspaceException;

    /**
     * 获取场景中指定图层扩展的 XML 信息。
     *
     * @param sceneName           场景名称
     * @param URLWithNoLastSlash 图层名称
     */
    String getLayerExtendXML(String sceneName, String URLWithNoLastSlash) throws RealspaceException;

    /**
     * 输出场景中指定图层的数据到内存中。
     *
     * @param sceneName           场景名称
     * @param URLWithNoLastSlash 图层名称
     * @param param               参数
     */
    RealspaceDataResult[] outputDataToMemory(String sceneName, String URLWithNoLastSlash, Output3DDataToMemoryParam param) throws RealspaceException;
}
