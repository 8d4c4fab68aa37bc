package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.StorageType;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.util.DataOperator;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * UGC 缓存边写边读接口
 * 
 */
public interface UGCCacheWriter extends Disposable {

    /**
     * 获取地图服务名称
     * 
     * @return 地图服务名称
     */
    String getMapName();

    /**
     * 设置地图服务名称
     * 
     * @param mapName 地图服务名称
     */
    void setMapName(String mapName);

    /**
     * 获取缓存名称
     * 
     * @return 缓存名称
     */
    String getCacheName();

    /**
     * 设置缓存名称
     * 
     * @param cacheName 缓存名称
     */
    void setCacheName(String cacheName);

    /**
     * 获取缓存数据输出格式
     * 
     * @return 缓存数据输出格式
     */
    OutputFormat getTileFormat();

    /**
     * 设置缓存数据输出格式
     * 
     * @param tileFormat 文件输出格式
     */
    void setTileFormat(OutputFormat tileFormat);

    /**
     * 获取缓存切片大小
     * 
     * @return 切片大小
     */
    int getTileSize();

    /**
     * 设置缓存切片大小
     * 
     * @param tileSize 切片大小
     */
    void setTileSize(int tileSize);

    /**
     * Hash code carried as a string. The interface fixes only its type.
     */
    String getHashCode();

    void setHashCode(String hashCode);

    /**
     * 获取切片比例尺和对应的目录的映射关系
     * 
     * @return 切片比例尺和对应的目录的映射
     */
    Map<Double, String> getCacheScaleCaptions();

    /**
     * 设置切片比例尺和对应的目录的映射
     * 
     * @param scales 切片比例尺数组
     */
    void setCacheScaleCaptions(Double[] scales);

    /**
     * Overload of the array form that takes the scale-to-directory map itself.
     */
    void setCacheScaleCaptions(HashMap<Double, String> mapScaleIndex);

    /**
     * 获取投影坐标系统
     * 
     * @return 投影坐标系统
     */
    PrjCoordSys getPrjCoordSys();

    /**
     * 设置投影坐标系统
     * 
     * @param prjCoordSys 投影坐标系统
     */
    void setPrjCoordSys(PrjCoordSys prjCoordSys);

    /**
     * Setter paired with getDPI.
     */
    void setDPI(double dpi);

    /**
     * 获取 DPI
     * 
     * @return DPI
     */
    double getDPI();

    /**
     * 设置缓存存储类型
     * 
     * @param storageType 缓存存储类型
     */
    void setStorageType(StorageType storageType);

    /**
     * 获取缓存存储类型
     * 
     * @return 缓存存储类型
     */
    StorageType getStorageType();

    /**
     * 获取缓存范围，即地图服务访问范围
     * 
     * @return 缓存范围
     */
    Rectangle2D getCacheBounds();

    /**
     * 设置缓存范围，即地图服务访问范围
     * 
     * @param cacheBounds 缓存范围
     */
    void setCacheBounds(Rectangle2D cacheBounds);

    /**
     * 获取缓存索引范围
     * 
     * @return 缓存索引范围
     */
    Rectangle2D getIndexBounds();

    /**
     * 获取缓存文件路径
     * 
     * @return 缓存文件路径
     */
    String getOutputFolder();

    /**
     * 设置缓存文件路径
     * 
     * @param outputFolder 缓存文件路径
     */
    void setOutputFolder(String outputFolder);

    /**
     * 获取地图背景是否透明
     * 
     * @return 背景是否透明
     */
    Boolean getTransparent();

    /**
     * 设置背景是否透明
     * 
     * @param isTransparent 背景是否透明
     */
    void setTransparent(Boolean isTransparent);

    /**
     * 根据切片比例尺、列号和行号获取指定切片的路径
     * 
     * @param scale 比例尺
     * @param col 列号
     * @param row 行号
     * @return 切片路径
     */
    String getTilePath(Double scale, int col, int row);

    /**
     * 生成缓存配置文件
     * 
     * @param indexFile 缓存配置文件名称(sci文件路径)
     * @return 是否成功
     * @throws Exception 生成异常
     */
    Boolean toConfigFile(String indexFile) throws Exception;

    /**
     * 加载缓存配置参数
     * 
     * @param indexFile 缓存配置文件名称(sci文件路径)
     * @return 是否成功
     */
    Boolean fromConfigFile(String indexFile);

    /**
     * 判断缓存文件是否有效
     * 
     * @param indexFile 缓存配置文件名称(sci文件路径)
     * @return 是否有效
     */
    Boolean infIsValid(String indexFile);

    /**
     * 设置缓存索引范围
     * 
     * @param bounds 缓存索引范围
     */
    void setIndexBounds(Rectangle2D bounds);

    /**
     * 检查切片尺寸是否可用
     * 
     * @param tileSize 切片尺寸
     * @return 是否可用
     */
    boolean checkTileSizeAvailable(int tileSize);

    /**
     * 根据设置的参数生成配置文件内容
     * 
     * @return 配置文件内容
     */
    String toConfigFile();

    /**
     * Passes terrain settings. TerrainInfo carries only whether the data is float.
     */
    void terrainInfo(TerrainInfo terrainInfo);

    void userExtendFields(Map<String, String> additionalInfo);

    /**
     * Reads the tile at colIndex/rowIndex for cacheName from compact storage under dataPath.
     */
    byte[] getTileFromCompactFile(File dataPath, String cacheName, int colIndex, int rowIndex);

    /**
     * Write counterpart of getTileFromCompactFile. tileData holds the bytes to store for the given
     * tile.
     */
    void writeTileToCompactFile(Tile tile, byte[] tileData);

    /**
     * Setter paired with getDataOperator.
     */
    void setDataOperator(DataOperator dataOperator);

    DataOperator getDataOperator();

    /**
     * A class nested in an interface is implicitly public and static, so it can be created without
     * a writer instance.
     */
    class TerrainInfo {
        /**
         * 标识是否为float数据。
         */
        public boolean isDataFloat;
    }
}
