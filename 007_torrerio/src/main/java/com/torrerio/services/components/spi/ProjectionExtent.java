/*
 * Returns the projection bounds rectangle for the cache named by cacheName.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.Rectangle2D;

/**
 * 提供获取投影范围(投影范围内的投影坐标转换才有效)
 */
public interface ProjectionExtent {

    public Rectangle2D getProjectionExtent(String cacheName);
}
