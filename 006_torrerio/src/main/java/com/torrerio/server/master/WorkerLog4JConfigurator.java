/*
 * Pushes a Log4J configuration to each worker as it starts. processStarted builds the worker's
 * config from the shared template through the config factory, then sends it to that worker's
 * Log4JConfigurator, found through the bean factory.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.WorkerStartedProcesser;
import com.torrerio.server.commontypes.WorkerId;
import com.torrerio.server.commontypes.WorkerStartParam;

import java.util.Properties;

/**
 * 保证Worker Log4J的配置。
 */
public class WorkerLog4JConfigurator implements WorkerStartedProcesser {
    private WorkerLog4JConfigFactory configFactory;
    private Properties template;
    private WorkerBeanFactory beanFactory;

    @Override
    public void processStarted(WorkerStartParam param) {
        WorkerId workerId = new WorkerId(param.workerId);
        beanFactory.getLog4JConfigurator(param.workerId).update(configFactory.getConfig(workerId, template));
    }

    public void setWorkerBeanFactory(WorkerBeanFactory value) {
        beanFactory = value;
    }

    public void setWorkerLog4JConfigFactory(WorkerLog4JConfigFactory value) {
        configFactory = value;
    }

    /**
     * Copies the entries, so later changes to the caller's Properties do not reach the template.
     */
    public void setTemplate(Properties value) {
        template = new Properties();
        template.putAll(value);
    }
}
