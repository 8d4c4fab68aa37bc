/*
 * Timer task that asks ResStatisticsComponent to incrementally summarize per-hour map visit counts
 * on each run. It calls the plain method when SupermapOnlineUtil.isSuperMapOL() is true and the
 * FromES method otherwise.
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
 * 统计地图访问请求资源详情时，辅助时调度的定时任务
 */

public class MapVisitDetailStatAssistedTask  extends TimerTask{



    /**
     * These initializers fetch the resStatisticsComponent bean at construction, so the database
     * context must already be built; the package-private setter can swap it afterwards.
     */
    private IportalDatabaseContextBuilder databaseContextBuilder = IportalDatabaseContextBuilder.getInstance();
    private ApplicationContext beanFactory = databaseContextBuilder.getIportalDatabaseContext().getBeanFactory();
    private ResStatisticsComponent resStatisticsComponent = (ResStatisticsComponent)beanFactory.getBean("resStatisticsComponent");

    private static final LocLogger logger = LogUtil.getLocLogger(IportalResourceUtil.class);

    void setResStatisticsComponent(ResStatisticsComponent resStatisticsComponent){
        this.resStatisticsComponent = resStatisticsComponent;
    }

    @SuppressWarnings("deprecation")
	@Override
    public void run() {
        try{
            if (SupermapOnlineUtil.isSuperMapOL()) {
                resStatisticsComponent.summaryResAccessRecordIncrementally(StatSummary.SummaryItem.MAP_VISIT_COUNT_PER_HOUR);
            }else{
            	resStatisticsComponent.summaryResAccessRecordIncrementallyFromES(StatSummary.SummaryItem.MAP_VISIT_COUNT_PER_HOUR);
            }
        }catch(Exception e){
            // Swallowed after debug logging, because an exception escaping a TimerTask would end
            // the Timer's thread and every later run.
            logger.debug(e.getMessage(), e);
        }

    }

}
