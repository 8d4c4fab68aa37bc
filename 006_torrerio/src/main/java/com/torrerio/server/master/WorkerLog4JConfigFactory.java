package com.torrerio.server.master;

import com.torrerio.server.commontypes.WorkerId;

import java.util.Properties;

/**
 * Builds the log4j configuration of one worker from the master's template.
 */
public interface WorkerLog4JConfigFactory {
	Properties getConfig(WorkerId workerId, Properties template);
}
