package com.torrerio.server.config;

/**
 * 负载均衡服务的收集转向配置条件
 */
public enum ConditionType {
    /** * 不包含连续的字符(\\\"\\\"、\\\"null\\\"、(、)、*、.、/、[、]、^、/)均转向*/
    NOTCONTAINSCONTINUOUSCHARS,
    /** * 地图服务有额外的参数(非空格和tilesource关键字)时转向,和单纯地图服务一致则转向*/
    NOTCONTAINSEXTRAPARAMSANDREVERSE,
}
