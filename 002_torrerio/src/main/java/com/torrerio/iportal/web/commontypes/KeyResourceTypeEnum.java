package com.torrerio.iportal.web.commontypes;

/**
 * 密钥资源
 */
public enum KeyResourceTypeEnum {
    /**
     * 服务
     */
	SERVICE,
    /**
     * 数据
     */
	DATA;
}
