package com.torrerio.server.api;


/**
 * Makes the task that reports this server to its cluster.
 */
public interface ClusterReportTaskerFactory {
    ClusterReportTasker newReporterTask();
}
