package com.torrerio.server.commontypes;

import java.io.Serializable;

/**
 * 数据流服务的信息：数据流服务建立订阅或注册连接时所针对的服务。
 */
public class DataFlowServiceInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
