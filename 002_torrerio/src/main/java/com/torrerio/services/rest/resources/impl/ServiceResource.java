/*
 * Answers GET for one service component. The serviceId path attribute loses its format postfix and
 * is URL-decoded. The resource exists only when the configuration holds a component setting of
 * that name. The content lists every instance info whose componentName equals it, under
 * "instances".
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.InstanceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.CharacterSet;
import org.restlet.data.Reference;

/**
 * 服务资源（/manager/services/{serviceId}）：服务组件的实例（instances），各带其状态（status）。
 */
public class ServiceResource extends ServiceManagerResourceBase {
    private final String serviceId;

    public ServiceResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(Arrays.asList("GET"));
        // The path attribute ends with the postfix of the response's format, e.g. "map-roads.json".
        String name = (String) request.getAttributes().get("serviceId");
        // substringBeforeLast strips only the last dot: "map-roads.json" gives "map-roads" and
        // "a.b.json" gives "a.b", while a name with no dot stays whole. Decoding then turns
        // "a%20b" into "a b".
        serviceId = name == null ? null : Reference.decode(StringUtils.substringBeforeLast(name, "."), CharacterSet.UTF_8);
    }

    @Override
    public boolean isResourceExist() {
        // A missing path attribute leaves serviceId null, and the resource then counts as absent.
        return serviceId != null && getServerConfiguration().getComponentSetting(serviceId) != null;
    }

    @Override
    public Object getResourceContent() {
        List<InstanceInfo> instances = new ArrayList<InstanceInfo>();
        // Every instance of the server is scanned, and the matches keep the order the
        // configuration returns.
        for (InstanceInfo instance : getServerConfiguration().getAllInstanceInfos()) {
            // The match is exact and case-sensitive against the decoded name.
            if (serviceId.equals(instance.componentName)) {
                instances.add(instance);
            }
        }
        Map<String, Object> content = new HashMap<String, Object>();
        // With no matching instance, the answer is still a map, holding an empty list.
        content.put("instances", instances);
        return content;
    }
}
