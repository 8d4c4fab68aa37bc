/*
 * Serializable record of one sub-resource of a service, typed as a scene or a dataset, with its
 * URL and name. Fields are private and reached only through accessors and the two constructors.
 */
package com.torrerio.iportal.web.commontypes;

import java.io.Serializable;

public class ServiceSubresource implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Exposed as the bean property id through getId and setId, not under the name subResId.
     */
    private int subResId;
    private int serviceId;
    private ServiceSubresourceType subResType;
    private String subResUrl;
    private String subResName;

    public int getId() {
        return subResId;
    }
    
    public void setId(int id) {
        this.subResId = id;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public ServiceSubresourceType getSubResType() {
        return subResType;
    }

    public void setSubResType(ServiceSubresourceType subResType) {
        this.subResType = subResType;
    }

    public String getSubResUrl() {
        return subResUrl;
    }

    public void setSubResUrl(String subResUrl) {
        this.subResUrl = subResUrl;
    }

    public String getSubResName() {
        return subResName;
    }

    public void setSubResName(String subResName) {
        this.subResName = subResName;
    }

    /**
     * The no-argument constructor leaves both ints at 0 and all references null.
     */
    public ServiceSubresource(){}

    /**
     * The first argument fills subResId; the remaining arguments map to fields in declaration
     * order.
     */
    public ServiceSubresource(int id,int serviceId, ServiceSubresourceType subResType,
            String subResUrl, String subResName) {
        this.subResId = id;
        this.serviceId = serviceId;
        this.subResType = subResType;
        this.subResUrl = subResUrl;
        this.subResName = subResName;
    }

}
