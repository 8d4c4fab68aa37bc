package com.torrerio.server.api;

public interface ClusterReportTaskerFactory {
    Object newReporterTask();
}
