/*
 * Derives each worker's log4j properties from a shared template. Every entry is copied,
 * log4j.reset is set to true, and each file appender path is moved into a directory named after
 * the worker's port, created on demand. Ports come from setWorkerStartParams, which must run
 * first.
 */
package com.torrerio.server.master;

import com.google.common.collect.Maps;
import com.torrerio.server.commontypes.WorkerId;
import com.torrerio.server.commontypes.WorkerStartParam;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class MasterLogBasedLogConfigFactory implements WorkerLog4JConfigFactory {

	private Map<WorkerId, String> workerPorts = Maps.newHashMap();

	@Override
	public Properties getConfig(WorkerId workerId, Properties template) {
		Properties config = new Properties();
		// Put before the template is copied, so a log4j.reset key in the template overrides it.
		config.put("log4j.reset", "true");

		for (Map.Entry<Object, Object> entry : template.entrySet()) {
			String key = entry.getKey().toString();
			String value = entry.getValue().toString();
			// Example: with port "8091", /logs/server.log becomes /logs/8091/server.log, while a
			// bare server.log becomes 8091/server.log; a worker without a port makes the File
			// constructor throw NullPointerException.
			if (StringUtils.endsWith(key, ".File")) {
				File file = new File(value);
				File directory = new File(file.getParentFile(),
						getWorkerPort(workerId));
				try {
					FileUtils.forceMkdir(directory);
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
				try {
					value = new File(directory, file.getName())
							.getCanonicalPath();
				} catch (IOException e) {
					value = new File(directory, file.getName())
							.getAbsolutePath();
				}
			}
			config.put(key, value);
		}
		return config;
	}

	private String getWorkerPort(WorkerId workerId) {
		return workerPorts.get(workerId);
	}

	public void setWorkerStartParams(WorkerStartParam[] workerStartParams) {
		for (WorkerStartParam workerStartParam : workerStartParams) {
			workerPorts.put(new WorkerId(workerStartParam.workerId),
					workerStartParam.port);
		}
	}

}
