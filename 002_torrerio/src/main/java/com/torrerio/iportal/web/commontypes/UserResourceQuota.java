/*
 * Associates a user name with the server resource quotas that user may use.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.server.commontypes.ResourceQuota;

import java.util.List;

public class UserResourceQuota {

    /**
         * 用户名
     */
    public String userName;
    
    /**
         * 用户能使用的server资源配额集合；理论上资源类型是唯一的。
     */
    public List<ResourceQuota> resourceQuotas;
}
