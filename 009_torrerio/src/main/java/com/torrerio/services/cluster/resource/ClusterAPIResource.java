/*
 * Message keys for localized cluster logs: cal10n resolves each constant name to text in the
 * bundle named by @BaseName, with a zh_CN locale read as UTF-8.
 */
package com.torrerio.services.cluster.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * 集群（Spark 主节点、工作节点）日志消息的键。
 */
@BaseName("com.torrerio.services.cluster.resource.ClusterAPIResource")
@LocaleData(value = @Locale("zh_CN"), defaultCharset = "UTF-8")
public enum ClusterAPIResource {
    /**
     * A constant prefixed with a class and method name marks the start, success or failure of that
     * call.
     */
    DefaultSparkWorkerServer_stopWorkerService_begining,
    DefaultSparkWorkerServer_stopWorkerService_success,
    DefaultSparkWorkerServer_stopWorkerService_failed,
    DefaultSparkWorkerServer_startRpcEnvAndEndpointMethod_starting,
    DefaultSparkWorkerServer_startRpcEnvAndEndpointMethod_started,
    DefaultSparkWorkerServer_startRpcEnvAndEndpointMethod_failed,
    ADDING_ALIVED_SPARK_WORKER,
    NO_ALIVED_SPARK_WORKER,
    SPARKMASTER_ALIVED,
    SPARKMASTER_NOT_ALIVED,
    SPARKMASTER_RESTARTED
}
