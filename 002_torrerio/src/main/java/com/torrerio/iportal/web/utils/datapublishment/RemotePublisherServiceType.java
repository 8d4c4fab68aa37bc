/*
 * Holds the fixed set of data service types, REST data, map and realspace, that remote data can be
 * published as.
 */
package com.torrerio.iportal.web.utils.datapublishment;

import com.torrerio.iportal.web.commontypes.DataServiceType;

import java.util.HashSet;
import java.util.Set;

/**
 * 将远程数据资源加工成数据服务的Iserver服务类型。
 *
 */
public class RemotePublisherServiceType {

    private RemotePublisherServiceType(){}

    private static final Set<DataServiceType> supportedServiceTypes = new HashSet<>();

    static {
        supportedServiceTypes.add(DataServiceType.RESTDATA);
        supportedServiceTypes.add(DataServiceType.RESTMAP);
        supportedServiceTypes.add(DataServiceType.RESTREALSPACE);
    }

    /**
     * 获取支持远程加工的服务类型
     * @return 支持的服务类型
     */
    public static Set<DataServiceType> getSupportedServiceTypes() {
        // Returns a fresh copy on each call, so callers cannot change the shared static set.
        return new HashSet<>(supportedServiceTypes);
    }
}
