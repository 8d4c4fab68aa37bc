package com.torrerio.server.api;

import com.torrerio.server.commontypes.ServiceMetaInfo;
import com.torrerio.server.config.InstanceInfo;

import java.util.List;

/**
 * 自己管理服务实例的模块（如分布式分析）：列出其服务的元信息和实例信息。
 */
public interface ServiceMetaInfoContainer {
    /** The meta information of the services, with addresses under the given root path. */
    List<ServiceMetaInfo> getAllServiceMetaInfos(String rootPath);

    List<InstanceInfo> listInstanceInfos();
}
