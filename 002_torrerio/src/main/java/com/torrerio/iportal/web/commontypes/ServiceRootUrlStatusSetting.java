/*
 * Pairs an id array with a single ServiceRootUrlStatus.
 */
package com.torrerio.iportal.web.commontypes;

/**
 * 批量更新服务根地址状态的设置。
 */
public class ServiceRootUrlStatusSetting {
    public Integer[] ids;
    public ServiceRootUrlStatus status;
}
