package com.torrerio.services.components.commontypes;

/**
 * REQUEST 参数的取值，WMS 只支持 GetMap，WFS 只支持 GetFeature
 */
public enum RequestType {
    /**
     * WMS 服务：GetMap 操作标识的值
     */
    IMAGE,
    /**
     * WFS 服务：GetFeature 操作标识的值
     */
    GETFEATURE
}
