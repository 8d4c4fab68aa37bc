/*
 * Plain settings record for a service, holding its names, type, flags, and interface and provider
 * names.
 */
package com.torrerio.server.commontypes;

public class ServiceSettingInfo {

    public String name;
    public String alias;
    public String type;
    public boolean enable = true;
    public boolean isAuthorize;
    /**
     * 是否设置过
     */
    public boolean isSet = false;
    public String interfaceNames;
    /**
     * 内部点位
     */
    public String innerNames;
    public Boolean initOnCreate;
    public String providerNames;
    public String label;
    public String createTime;
    public String modifyTime;

    public ServiceSettingInfo(){

    }

    /**
     * Sets only the four given fields; enable stays true, isSet false and initOnCreate null.
     */
    public ServiceSettingInfo(String serviceName, String componentType, String interfaceTypes, String providers){
        this.name = serviceName;
        this.type = componentType;
        this.interfaceNames = interfaceTypes;
        this.providerNames = providers;

    }
}
