package com.torrerio.services.event;

import com.torrerio.services.components.commontypes.Rectangle2D;

/**
 * 缓存清除事件监听器接口。
 * 
 */
public interface CacheClearedListener {
    /**
     * 消息提醒后，监听器需要做的事情，比如，调用服务缓存组件清切片缓存。
     * @param layerId 发生地图引起图层信息的变动的图层id。
     * @param changedBounds 地图的变化的范围。可以将此参数设置为null，表示变动了整个图层。
     */
    void notifyCacheCleared(String layerId, Rectangle2D changedBounds);
}
