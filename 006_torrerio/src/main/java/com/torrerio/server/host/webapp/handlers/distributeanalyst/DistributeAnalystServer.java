package com.torrerio.server.host.webapp.handlers.distributeanalyst;

import com.torrerio.server.config.DistributeAnalysisSetting;
import com.torrerio.server.config.WebappHostInfo;

import com.torrerio.server.api.ServiceMetaInfoContainer;
import com.torrerio.services.cluster.api.SparkSettingUpdateListener;

/**
 * The distributed analysis server: starts the analysis process and publishes its processing
 * service (kept in the servlet context under this interface's name).
 */
public interface DistributeAnalystServer extends ServiceMetaInfoContainer, SparkSettingUpdateListener {
    void start();
    boolean updatePrcessingServerSetting(DistributeAnalysisSetting serverSetting);
    boolean updateHostInfo(WebappHostInfo iServerHostInfo);
    ProcessingService getProcessingService();
    void setProcessingService(ProcessingService processingService);
    void dispose();
    boolean isStarted();
    DistributeAnalysisSetting getProcessingServerSetting();
}
