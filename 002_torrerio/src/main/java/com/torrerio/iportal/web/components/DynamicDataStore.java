package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DynamicDataStoreType;

import java.util.Map;
import java.util.concurrent.TimeoutException;

/**
 * A storage target for generated tiles. isValid and support let a caller check a store before
 * importing into it.
 */
public interface DynamicDataStore {
	/**
     * 根据动态存储资源 : 栅格或矢量 , 最终生成 vt 或 img 切片 , 放到动态存储指定的路径下 , 并返回一个栅格或矢量的 mapName 在后续处理中使用
     * @param dataItem
     * @return mapName
     */
    String importData(DataItem dataItem);

    /**
     * 更新数据到动态存储中
     * @param dataItem
     * @return
     */
    String update(DataItem dataItem);

    /**
     * 查找数据
     * @param dataId
     * @param dataItemType
     * @return
     */
    Map<DynamicDataStoreType, String> find(int dataId, DataItem.DataItemType dataItemType);

    /**
     * 查找数据,带超时控制
     * @param dataId
     * @param dataItemType
     * @param timeout
     * @return
     * @throws InterruptedException
     * @throws TimeoutException
     */
    Map<DynamicDataStoreType, String> find(int dataId, DataItem.DataItemType dataItemType, int timeout) throws TimeoutException, InterruptedException;

    /**
     * 删除某个动态数据存储上的信息
     * @param dataId
     */
    void remove(int dataId);

    /**
     * 判断当前动态数据存储还能不能继续导入数据
     *
     * @return
     */
    boolean isValid();

    /**
     * 判断动态存储目录是否支持数据的类型
     * @param dataItemType
     * @return
     */
    boolean support(DataItem.DataItemType dataItemType);

    /**
     * Takes no arguments and returns a String. HttpServletFileStreamStorageHelper declares the
     * same signature.
     */
    String select();
}
