package com.torrerio.iportal.web.commontypes;

import java.util.List;

/**
 * 托管节点监控信息
 */
public class MonitorHostedNodeInfo {

    /**
     * 托管节点Id
     */
    public String id;

    /**
     * 托管节点别名
     */
    public String alias;

    /**
     * 托管节点地址
     */
    public String address;

    /**
     * 是否支持云原生
     */
    public boolean supportCloudNative;

    /**
     * 托管服务列表
     */
    public List<DataServiceInfo> hostedServices;
}
