package com.torrerio.services.tilesource;

/**
 * 连接监听器
 * 
 */
public interface TilesourceConnectListener {
    /**
     * 瓦片源重新连接时调用
     */
    void onReconnect();

    /**
     * 瓦片源连接断开时调用
     */
    void onDisconnect();

}
