package com.torrerio.iportal.web.commontypes;

/**
 * 改变 {@link ServiceInfo} 审核状态的结构.
 */
public class ServiceCheckStatusSetting extends CheckStatusSettingBase {

    /**
     * Stays null until set, because no empty array is created.
     */
    public Integer[] serviceIds;

}
