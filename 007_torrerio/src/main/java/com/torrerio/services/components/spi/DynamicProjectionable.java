/*
 * For a named item, returns the coordinate systems an adapter can reproject it into on the fly.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.PrjCoordSys;

import java.util.List;

/**
 * 支持动态投影的适配器实现此接口，返回可以动态投影到的坐标系。
 */
public interface DynamicProjectionable {

    List<PrjCoordSys> getDynamicPrjCoordsyses(String name);
}
