/*
 * buildAnalystStartParam copies xmx and workerPort out of the analysis setting and configDirOfYarn
 * out of the Spark setting into flat fields, next to both settings and the web UI port. A null
 * setting leaves its copied fields at Java defaults: null for strings and 0 for the port.
 */
package com.torrerio.server.host.webapp.handlers.distributeanalyst;

import com.torrerio.server.config.DistributeAnalysisSetting;
import com.torrerio.server.config.SparkServerSetting;

/**
 * 分布式分析子进程的启动参数，以 JSON 形式经环境变量传给子进程
 */
public class AnalystStartParam {
    public DistributeAnalysisSetting distributeAnalysisSetting;
    public SparkServerSetting sparkServerSetting;
    public int webUIPort;
    public String xmx;
    public int workerPort;
    public String configDirOfYarn;

    public static AnalystStartParam buildAnalystStartParam(DistributeAnalysisSetting setting, SparkServerSetting sparkSetting, int webUIPort) {
        AnalystStartParam param = new AnalystStartParam();
        param.distributeAnalysisSetting = setting;
        param.sparkServerSetting = sparkSetting;
        param.webUIPort = webUIPort;
        if (setting != null) {
            param.xmx = setting.xmx;
            param.workerPort = setting.workerPort;
        }
        if (sparkSetting != null) {
            param.configDirOfYarn = sparkSetting.configDirOfYarn;
        }
        return param;
    }
}
