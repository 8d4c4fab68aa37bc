package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.AddressMatchCapabilities;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.GeoAddress;
import com.torrerio.services.components.commontypes.GeoCodingParam;
import com.torrerio.services.components.commontypes.GeoDecodingParam;
import com.torrerio.services.components.commontypes.GeocodeServiceInfo;
import com.torrerio.services.components.commontypes.IndexUpdateParameter;
import com.torrerio.services.components.spi.AddressMatchProvider;

import java.util.HashMap;
import java.util.List;

/**
 * 地址匹配组件
 * <p>地址匹配组件是服务器功能组件，它通过执行特定算法并配合相关地址空间数据实现正向地址匹配（查询地址的几何位置）和/或反向地址匹配（查询几何位置的地址）功能。
 * 地址空间数据为索引数据集，是对地址数据集建立的以字段信息创建的索引，对地址数据集进行查询时，必须先对地址数据集建立索引，且对字段建立索引时，索引字段的
 * 值不能包含特殊字符或系统关键字，否则将不能实现地址匹配功能的相关操作。
 * <p>地址匹配组件是服务组件 {@link GeocodeService} 的重要组成部分，服务组件通过调用地址匹配组件的正向地址匹配和反向地址匹配功能，实现正向地址匹配与反向地址匹配。服务组件
 * 中可以包含 一个或多个地址匹配组件，它们的类型可以相同也可以不相同，服务组件通过该类型加载与之对应的地址匹配组件。在服务组件中，使用 {@link GeocodeConfig} 将地址匹
 * 配组件参数类 {@link AddressMatchConfig} 及其实例存入 Map 中。
 * </p>
 *
 * <p>以下情况必须加载地址匹配组件：</p>
 * <ul>
 *     <li>服务组件 {@link GeocodeService} 加载</li>
 * </ul>
 *
 * <p>地址匹配组件类必须在以下文件中进行注册：</p>
 * <ul>
 *     <li>在 WebContent/WEB-INF/applicationContext.xml 中添加注册信息</li>
 *     <li>在 /src/main/resources/META-INF/components-cfg.xml 中添加注册信息</li>
 * </ul>
 *
 * @see GeocodeConfig
 * @see GeocodeService
 * @see AddressMatchConfig
 */
@Component(
        providerTypes = {AddressMatchProvider.class},
        optional = false,
        type = "AddressMatch",
        nameMapping = AddressMatchNameMapping.class)
public interface AddressMatch {

    /**
     * 正向地址匹配方法
     * @param param 正向地址匹配参数类
     * @return 正向地址匹配匹配结果
     * @see GeoCodingParam
     */
    List<GeoAddress> geocoding(GeoCodingParam param);

    /**
     * 反向地址匹配方法
     * @param param 反向地址匹配参数类
     * @return 反向地址匹配匹配结果
     * @see GeoDecodingParam
     */
     List<GeoAddress> geodecoding(GeoDecodingParam param);

    /**
     * 创建或删除索引时候使用此方法
     * @param param 索引更新参数类
     * @see IndexUpdateParameter
     */
     void updateIndex(IndexUpdateParameter param);

    /**
     * 创建或删完成索引的情况下为 false
     *
     * @return
     */
     boolean isUpdatingIndex();
    /**
     * 索引能力有数据源，如果两者都支持，需要返回 datasourceNames+datasetName <br/>
     * 返回结果根据固有规则设置
     * @return 数据源名称或固有规则的名称集合
     */
     List<String> getDatasourceNames();
    /**
     * 索引能力有数据集，如果两者都支持，需要返回 datasourceNames+datasetName<br/>
     *     返回结果根据固有规则设置
     *@param datasourceName 数据源名称
     * @return 数据集名称集合或者组合名称集合
     */
     List<String> getDatasetNamesInUse(String datasourceName);
    /**
     * 返回创建索引时所使用的字段的信息
     *
     * @return 创建索引时所使用的字段的信息
     * @see FieldInfo
     */
     HashMap<String, List<FieldInfo>> getLinkFields();
    /**
     * 返回地址匹配组件支持的服务能力
     *
     * @return 地址匹配组件支持的服务能力
     * @see AddressMatchCapabilities
     */
     AddressMatchCapabilities getCapabilities();
    /**
     * 返回 GeocodeService 所必须使用的参数。在使用其它参数的情况下，服务无法提供相关的功能。比如在线地址匹配服务，其必须使用 token 参数
     *
     * @return GeocodeService 所必须使用的参数
     *
     * @see GeocodeServiceInfo
     */
     GeocodeServiceInfo getGeocodeServiceInfo();
}
