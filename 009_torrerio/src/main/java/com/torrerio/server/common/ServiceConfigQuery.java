package com.torrerio.server.common;

import com.torrerio.server.config.ServiceType;

/**
 * 查询服务的相关配置信息
 */
public interface ServiceConfigQuery {

	<T> T querySetting(ServiceType type, String name);
}
