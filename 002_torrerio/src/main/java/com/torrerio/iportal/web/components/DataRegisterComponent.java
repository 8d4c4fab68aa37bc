package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataRegistrationInfo;
import com.torrerio.iportal.web.commontypes.DatasetInfo;
import com.torrerio.iportal.web.commontypes.RegisterDataQueryParam;

import java.util.List;

/**
 * Maps portal data items into the data store. unRegisterData takes a primitive int, so an Integer
 * argument that is null throws when unboxed.
 */
public interface DataRegisterComponent {

    /**
     * 获取一个注册进数据仓库的数据
     *
     * @param param 数据的查询条件
     * @return 返回注册过的数据
     */
    Object getSimpleDataInfo(RegisterDataQueryParam param);

    /**
     * 保存一个数据到数据仓库
     *
     * @param dataItem 数据
     * @return 返回数据是否保存成功， true 保存成功， 失败或者无需保存，返回false
     */
    boolean registerDataItem(DataItem dataItem);

    /**
     * 从数据仓库取消某个数据的映射
     *
     * @param dataId 数据仓库注册过的指定数据Id
     * @return 返回数据是否取消成功，true 取消成功 ，失败或者已经没有数据时返回false
     */
    boolean unRegisterData(int dataId);

    /**
     * 获取指定数据中的所有的数据集
     *
     * @param queryParam 数据集查询参数
     * @return 数据中的所有数据集的简单信息
     */
    List<DatasetInfo> getDatasets(RegisterDataQueryParam queryParam);

    /**
     * 获取指定数据中的指定数据集
     *
     * @param queryParam 数据集查询参数
     * @return 数据集的简单信息
     */
    DatasetInfo getDataset(RegisterDataQueryParam queryParam);

    /**
     * 获取数据的注册信息
     */
    DataRegistrationInfo getDataRegistrationInfo(Integer dataId);

    /**
     * 删除数据的注册信息
     */
    boolean deleteDataRegistration(Integer dataId);

}
