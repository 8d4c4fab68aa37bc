/*
 * Timer task that asks the statistics component to fold new access records into the per-hour
 * service visit count summary. The component is fetched as a bean from the portal database context
 * when the task is constructed, so that context must already be built.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.StatSummary;
import com.torrerio.iportal.web.components.ResStatisticsComponent;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.services.util.LogUtil;

import java.util.TimerTask;

import org.slf4j.cal10n.LocLogger;
import org.springframework.context.ApplicationContext;

/**
 * @Description: 服务访问统计辅助任务
 */
public class ProxyServiceAccessStatAssistedTask extends TimerTask {

    private IportalDatabaseContextBuilder databaseContextBuilder = IportalDatabaseContextBuilder.getInstance();

    private ApplicationContext applicationContext = databaseContextBuilder.getIportalDatabaseContext().getBeanFactory();

    private ResStatisticsComponent resStatisticsComponent = (ResStatisticsComponent) applicationContext.getBean("resStatisticsComponent");

    void setResStatisticsComponent(ResStatisticsComponent resStatisticsComponent) {
        this.resStatisticsComponent = resStatisticsComponent;
    }

    private static final LocLogger logger = LogUtil.getLocLogger(IportalResourceUtil.class);

    @Override
    public void run() {
        try {
            // The online mode summarizes from the stored access records; otherwise the summary is
            // read incrementally from ES.
            if (SupermapOnlineUtil.isSuperMapOL()) {
                this.resStatisticsComponent.summaryResAccessRecordIncrementally(StatSummary.SummaryItem.SERVICE_VISIT_COUNT_PER_HOUR);
            } else {
                this.resStatisticsComponent.summaryResAccessRecordIncrementallyFromES(StatSummary.SummaryItem.SERVICE_VISIT_COUNT_PER_HOUR);
            }
        } catch (Exception e) {
            // Catching here keeps the java.util.Timer thread alive, since an exception escaping
            // run would cancel the timer and stop all later runs.
            logger.debug(e.getMessage(), e);
        }
    }
}
