/*
 * Filters cluster service infos down to those whose name ends with the request's service name,
 * with '/' replaced by '^' and a '_' in front. A request with no service name gives an empty list.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.services.components.commontypes.ServiceInfo;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class ServiceSelectorUtils {
    public static List<ServiceInfo> selectByServiceName(HttpServletRequest request, List<ServiceInfo> clusterServiceInfos) {
        String serviceName = RequestAttributeUtil.getServiceName(request);
        if (null == serviceName) {
            return Collections.emptyList();
        }
        List<ServiceInfo> serviceInfos = new LinkedList<ServiceInfo>();
        // Example: service name "a/b" gives suffix "_a^b", which matches "1_a^b" but not "1_xa^b";
        // with no matches the new list is returned empty.
        String matchedSuffix = '_' + serviceName.replace('/', '^');
        for (ServiceInfo clusterServiceInfo : clusterServiceInfos) {
            // 比如，clusterServiceInfo.name = 1_gis^iserver    matchedSuffix = _gis^iserver
            if (clusterServiceInfo.name.endsWith(matchedSuffix)) {
                serviceInfos.add(clusterServiceInfo);
            }
        }
        return serviceInfos;
    }
}
