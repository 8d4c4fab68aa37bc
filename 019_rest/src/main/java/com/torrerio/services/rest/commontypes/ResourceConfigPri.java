package com.torrerio.services.rest.commontypes;

/**
 * 资源配置的优先级：同一资源 ID 配置了多次时，优先级高的配置生效。
 */
public enum ResourceConfigPri {
    High,
    Low
}
