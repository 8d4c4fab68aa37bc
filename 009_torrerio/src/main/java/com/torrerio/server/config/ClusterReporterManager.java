package com.torrerio.server.config;

import java.util.List;

public interface ClusterReporterManager {
    Object getReporterInfos();
    void updateClusterReporterSetting(List<ReporterSetting> arg0);
}
