/*
 * Applies one authorisation setting to several service instances by POST. The body is decoded as
 * an InstancesAuthorizeSetting, and createChild hands its authorizeSetting to the Manager once for
 * each listed instance name, in list order.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.InstancesAuthorizeSetting;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.security.Manager;

import java.util.Arrays;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * 服务实例授权资源（/manager/instances/authorize）：POST 的授权设置用于其中列出的每个服务实例。
 */
public class InstancesAuthorizeResource extends ServiceManagerResourceBase {

    public InstancesAuthorizeResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(Arrays.asList("POST"));
    }

    @Override
    public Object getRequestEntityObject() {
        return getRequestEntityObject(InstancesAuthorizeSetting.class);
    }

    @Override
    public PostResult createChild(Object childResourceContent) {
        InstancesAuthorizeSetting setting = (InstancesAuthorizeSetting) childResourceContent;
        // Instances are updated one at a time; if an update throws, the earlier instances keep
        // their new setting and the later ones are not updated.
        for (String instance : setting.instances) {
            Manager.getInstance().updateInstanceAuthorisation(instance, setting.authorizeSetting);
        }
        // No child resource is made, so no PostResult is given back.
        return null;
    }
}
