package com.torrerio.services.components.commontypes;

/**
 * 要发布的服务所对应的数据类型
 */
public enum TargetServiceType {
}
