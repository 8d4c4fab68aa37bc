package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.SimpleMapParameter;

/**
 *  地图输出功能操作规范 <br/>
 */
public interface GeneralMap extends ComponentContextAware{
    /**
     * 输出地图
     *
     * @param simpleMapParameter   参数集合
     *
     * @return 地图地址
     */
	String outputURL(SimpleMapParameter simpleMapParameter);
    /**
     * 输出地图
     *
     * @param simpleMapParameter   参数集合
     *
     * @return 地图图片数据
     */
	byte[] outputImage(SimpleMapParameter simpleMapParameter);
}
