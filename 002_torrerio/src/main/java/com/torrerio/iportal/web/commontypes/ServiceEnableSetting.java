/*
 * isEnable is a Boolean, so unlike a primitive it may be null.
 */
package com.torrerio.iportal.web.commontypes;

/**
 * 批量启用/禁用服务的设置。
 */
public class ServiceEnableSetting {
    public Integer[] serviceIds;
    public Boolean isEnable;
}
