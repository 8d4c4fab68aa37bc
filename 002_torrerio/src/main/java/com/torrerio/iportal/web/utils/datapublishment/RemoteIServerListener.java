package com.torrerio.iportal.web.utils.datapublishment;

import com.torrerio.iportal.web.commontypes.RemoteIserverResponseInfo;

/**
 * 远程iserver监听器
 *
 */
public interface RemoteIServerListener {

    /**
     * 发布完成
     * @param remoteIserverResponse 远程服务响应对象
     */
    void onRemoteServiceCompleted(RemoteIserverResponseInfo remoteIserverResponse);

    /**
     * 发布失败
     * @param remoteIserverResponse 远程服务响应对象
     */
    void onRemoteServiceFailed(RemoteIserverResponseInfo remoteIserverResponse);
}
