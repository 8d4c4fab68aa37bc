/*
 * Public-field parameter for a data service: id, type, name, setting, a register type (REST or
 * REST_SINGLEMAP) and the map names to register.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class DataServiceParameter {
    public enum RegisterServiceType {
        REST, REST_SINGLEMAP;
    }

    public String serviceID;
    public DataServiceType serviceType;
    public String serviceName;
    public RegisterServiceType registerServiceType;
    public String serviceSetting;
    public List<String> registerMapNames;
}
