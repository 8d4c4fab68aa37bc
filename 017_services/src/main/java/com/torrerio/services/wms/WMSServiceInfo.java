package com.torrerio.services.wms;

/**
 * WMS 根资源中列出的一个地图及其 WMS 地址。
 */
public class WMSServiceInfo {

    public String mapName;

    public String url;
}
