/*
 * Plain serializable holder that names the data flow service and interface a connection targets,
 * says whether the connection is a broadcast one, and carries the optional subscription filters by
 * feature id and by bounds.
 */
package com.torrerio.server.commontypes;

import com.torrerio.services.components.commontypes.Rectangle2D;

import java.io.Serializable;

/**
 * 数据流服务的信息：数据流服务建立订阅或注册连接时所针对的服务。
 * <p>
 * 订阅连接可带过滤条件：featureIDs 不为空时只接收这些标识的要素；bounds 不为空时只接收几何对象范围与之相交的要素。
 */
public class DataFlowServiceInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 数据流服务名称
     */
    public String serviceName;

    /**
     * 数据流服务接口名称
     */
    public String interfaceName;

    /**
     * 是否为转发（广播）连接，否则为订阅连接
     */
    public boolean broadcast;

    /**
     * 订阅过滤：要素标识
     */
    public String[] featureIDs;

    /**
     * 订阅过滤：空间范围
     */
    public Rectangle2D bounds;
}
