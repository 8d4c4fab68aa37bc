package com.torrerio.server.config;

import java.util.List;

/**
 * The reporters that report this server to its clusters, and their settings.
 */
public interface ClusterReporterManager {
    List<ReporterInfo> getReporterInfos();
    void updateClusterReporterSetting(List<ReporterSetting> settings);
    ClusterControllableSetting getClusterControllableSetting();
}
