package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.AddressMatchCapabilities;
import com.torrerio.services.components.commontypes.AddressMatchCapability;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.GeoAddress;
import com.torrerio.services.components.commontypes.GeoCodingParam;
import com.torrerio.services.components.commontypes.GeoDecodingParam;
import com.torrerio.services.components.commontypes.IndexUpdateParameter;

import java.util.HashMap;
import java.util.List;

/**
 * 地址匹配服务提供者接口，用于将某些内部使用的一些接口暴露给外部使用者。
 * <p>
 *     如：String getUid(),仅用来区分是否为同一个服务
 *         List<String> getDatasourceNames(),用于restlet服务，确定资源定位符；
 *         List<String> getDatasetNamesbyInUse(String datasourceName),列出数据源可以使用的数据集，用于restlet服务；
 *         boolean support(AddressMatchCapability capability),根据能力判断是否支持；
 * </p>
 */
public interface AddressMatchProvider {
    /**
     * 地址解析
     *
     * @param param 地址解析参数
     * @return 返回 GeoAddress 列表
     */
    List<GeoAddress> geocoding(GeoCodingParam param);

    /**
     * 逆地址解析
     *
     * @param param 逆地址编码参数
     * @return 返回 GeoAddress 列表
     */
    List<GeoAddress> geodecoding(GeoDecodingParam param);

    /**
     * 更新索引
     *
     * @param param 更新索引参数
     */
    void updateIndex(IndexUpdateParameter param);

    /**
     * 是否正在更新索引
     *
     * @return 是否正在更新索引
     */
    boolean isUpdatingIndex();

    /**
     * 返回UID
     *
     * @return 地址匹配提供者的UID
     */
    String getUid();

    /**
     * 获取所有的Url地址数据源集合
     */
    List<String> getDatasourceNames();


    /**
     * 根据url地址参数来判断资源管理器的搜索库列表中是否存在datasourceName，获得datasourceName的所有查询库列表。
     *
     * @param datasourceName url地址参数
     */
    List<String> getDatasetNamesbyInUse(String datasourceName);

    /**
     * 返回所有数据源下的数据集名称和名称关联字段映射的信息.
     */
    HashMap<String, List<FieldInfo>> getLinkFields();
    /**
     * 获取地址匹配服务能力。
     */
    AddressMatchCapabilities getCapabilities();

    /**
     * 检查是否支持 {@link AddressMatchCapability}.
     *
     * @param capability 地址匹配能力
     * @return true如果支持，否则为 false.
     */
    boolean support(AddressMatchCapability capability);
}
