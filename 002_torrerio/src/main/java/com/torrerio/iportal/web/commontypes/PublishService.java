/*
 * Describes one service to publish: its type, instance count, check info, map names, component
 * config and setting, plus whether it is already published.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class PublishService {
    public boolean                      published;
    public String                       serviceId;
    public DataServiceType              serviceType;
    public int                          instanceCount;
    public DataItemServiceCheckInfo     serviceCheckInfo;
    public List<String>                  registerMapNames;
    public DataServiceParameter.RegisterServiceType registerServiceType;
    public Object componentConfig;
    public String setting;




    public PublishService() {

    }

    /**
     * The source must not be null, because its fields are read without a check.
     */
    public PublishService(PublishService other) {
        this.published = other.published;
        this.serviceId = other.serviceId;
        this.serviceType = other.serviceType;
        this.instanceCount = other.instanceCount;
        // Only the check info is rebuilt. registerMapNames and componentConfig stay shared with
        // the source, so a change to that list through either object shows in both.
        this.serviceCheckInfo = new DataItemServiceCheckInfo(other.serviceCheckInfo);
        this.registerMapNames = other.registerMapNames;
        this.registerServiceType = other.registerServiceType;
        this.componentConfig = other.componentConfig;
        this.setting = other.setting;
    }
}
