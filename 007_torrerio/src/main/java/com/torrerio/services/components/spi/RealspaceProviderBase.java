/*
 * Gives every RealspaceProvider method a default body that throws UnsupportedOperationException,
 * so a concrete provider extends this class and overrides only the operations it supports. That
 * exception is unchecked, so the RealspaceException declared on most methods does not cover it. A
 * caller that catches only RealspaceException will see it propagate. Overloads are independent:
 * overriding one getData, getDataVersion or getDataConfig variant leaves the other one still
 * throwing.
 */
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
 * 提供实景服务的抽象类。
 */
public abstract class RealspaceProviderBase implements RealspaceProvider {

    /**
     * 获取场景名称列表。
     */
    @Override
    public List<String> getSceneNames() throws RealspaceException {
        // Thrown without a message, so only the stack trace shows which operation is unsupported.
        throw new UnsupportedOperationException();
    }

    /**
     * 获取场景信息
     */
    @Override
    public SceneInfo getSceneInfo(String sceneName) throws RealspaceException {
        throw new UnsupportedOperationException();
    }

    /**
     * 获取模型、材质、shape、配置文件等数据请求的数据版本号，版本号相同，则可能直接使用缓存
     */
    @Override
    public String getDataVersion(String sceneName, int gridX, int gridY, int level, String fileExt)
            throws RealspaceException {
        // Until a subclass overrides both getDataVersion overloads, a version request gets this
        // exception rather than a null or empty version.
        throw new UnsupportedOperationException();
    }

    /**
     * 获取模型、材质、shape、配置文件等数据请求的数据版本号，版本号相同，则可能直接使用缓存
     */
    @Override
    public String getDataVersion(String dataName, String filePath) throws RealspaceException {
        throw new UnsupportedOperationException();
    }

    /**
     * 获取实景数据
     */
    @Override
    public RealspaceDataResult getData(RealspaceDataParam dataParam) throws RealspaceException {
        throw new UnsupportedOperationException();
    }

    /**
     * 获取实景数据
     */
    @Override
    public RealspaceDataResult getData(String sceneName, String layerName, RealspaceDataParam dataParam)
            throws RealspaceException {
        throw new UnsupportedOperationException();
    }

    /**
     * 获取内存数据
     */
    @Override
    public RealspaceDataResult[] outputDataToMemory(String sceneName, String layerName, Output3DDataToMemoryParam param)
            throws RealspaceException {
        // A provider that overrides getData but not this method still fails on bulk loads into
        // memory.
        throw new UnsupportedOperationException();
    }

    /**
     * 获取数据配置文件
     */
    @Override
    public byte[] getDataConfig(String dataName) throws RealspaceException {
        throw new UnsupportedOperationException();
    }

    /**
     * 获取压缩数据配置文件
     */
    @Override
    public byte[] getDataConfig(String dataName, CompressType compressType) throws RealspaceException {
        throw new UnsupportedOperationException();
    }

    /**
     * 获取模型索引文件
     */
    @Override
    public byte[] getModelIndex(String dataName) throws RealspaceException {
        throw new UnsupportedOperationException();
    }

    /**
     * 获取矢量索引文件
     */
    @Override
    public byte[] getVectorIndex(String dataName) throws RealspaceException {
        throw new UnsupportedOperationException();
    }

    /**
     * 获取数据信息列表
     */
    @Override
    public List<RealspaceDataInfo> getDataInfos() throws RealspaceException {
        throw new UnsupportedOperationException();
    }

    /**
     * 判断数据集是否可用
     */
    @Override
    public boolean isDataAvailable(String dataName) throws RealspaceException {
        throw new UnsupportedOperationException();
    }

    /**
     * 判断场景是否可用
     */
    @Override
    public boolean isSceneAvailable(String sceneName) throws RealspaceException {
        throw new UnsupportedOperationException();
    }

    /**
     * 判断是否启用安全验证
     */
    @Override
    public boolean isSecurityEnabled() {
        // Neither this method nor the interface method declares a checked exception, so an
        // override cannot throw RealspaceException.
        throw new UnsupportedOperationException();
    }

    /**
     * 获取缓存访问Key
     */
    @Override
    public String getCacheAccessKey() {
        // As with isSecurityEnabled, no checked exception is declared, so an override cannot throw
        // RealspaceException.
        throw new UnsupportedOperationException();
    }

    /**
     * 更新分块缓存数据
     */
    @Override
    public boolean updateCacheData(String datasetName, Output3DDataToMemoryParam outputDataParam) {
        // The interface's throws clause is dropped here. A subclass of this class that overrides
        // updateCacheData therefore cannot declare RealspaceException, even though the interface
        // allows it.
        throw new UnsupportedOperationException();
    }

    /**
     * 清除指定场景或指定数据集的缓存数据。
     */
    @Override
    public boolean cleanCacheData(String datasetName) throws RealspaceException {
        // Unlike updateCacheData, this keeps the RealspaceException clause, so overrides may throw
        // it.
        throw new UnsupportedOperationException();
    }

    /**
     * 获取指定场景离线地形的数据路径。
     */
    @Override
    public List<OfflineDataInfo> getOfflineDataPaths(String sceneName, String imageSetName) throws RealspaceException {
        throw new UnsupportedOperationException();
    }

    /**
     * 获取分块数据的更新信息
     */
    @Override
    public RealspaceTilesRevisionInfo getTilesRevisionInfo(String dataName, long revisionNumber) throws RealspaceException {
        // Subclasses that do not override this throw for every revisionNumber, including zero.
        throw new UnsupportedOperationException();
    }

    /**
     * 获取指定图层数据的坐标系
     */
    @Override
    public PrjCoordSys getLayerPrj(String sceneName, String layername) throws RealspaceException {
        throw new UnsupportedOperationException();
    }

    /**
     * 获取图层的配置信息
     */
    @Override
    public String getLayerExtendXML(String sceneName, String layername) throws RealspaceException {
        throw new UnsupportedOperationException();
    }
}
