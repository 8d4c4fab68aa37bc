package com.torrerio.server.master;

import com.google.common.collect.Sets;
import com.torrerio.server.commontypes.CheckedWorkerStartParam;
import com.torrerio.server.commontypes.JavaVMParam;
import com.torrerio.server.commontypes.WorkerPortRange;
import com.torrerio.services.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * Makes the start parameters of new worker processes. The common values (Spring XML, home,
 * context path, the master's RMI port, the worker IP and the JVM parameters) come from the
 * worker-params bean file; each worker gets its own id, a free port out of the worker port range
 * and an output file in the worker base directory. A port stays taken until releasePort gives it
 * back.
 */
public class WorkerStartParamFactory {
	private static LocLogger logger = LogUtil.getLocLogger(WorkerStartParamFactory.class);
	private static final String WORKER_ID_PREFIX = "worker_";
	private static final String WORKER_OUT_FILE_NAME = "worker.out";

	private String applicationXMLLocation;
	private String iserverHome;
	private String contextPath;
	private String remotePort;
	private String localIp = "127.0.0.1";
	private JavaVMParam jvmParam = new JavaVMParam();
	private String workerBaseDir;
	private WorkerPortRange workerPortRange;
	private final Set<Integer> usedPorts = Sets.newHashSet();
	private long lastIdTime = 0;

	public synchronized void setWorkerBaseDir(String value) {
		this.workerBaseDir = value;
	}

	public synchronized void setWorkerPortRange(WorkerPortRange value) {
		this.workerPortRange = value;
	}

	/**
	 * Makes count parameters, each with a port that is free on this machine and not yet taken.
	 * Fails when the port range has too few free ports left.
	 */
	public synchronized CheckedWorkerStartParam[] create(int count, String xmx) {
		CheckedWorkerStartParam[] params = new CheckedWorkerStartParam[Math.max(count, 0)];
		for (int i = 0; i < params.length; i++) {
			int port;
			try {
				port = nextFreePort();
			} catch (RuntimeException e) {
				for (int j = 0; j < i; j++) {
					usedPorts.remove(Integer.valueOf(params[j].port));
				}
				throw e;
			}
			usedPorts.add(port);
			CheckedWorkerStartParam param = new CheckedWorkerStartParam();
			param.workerId = newWorkerId(port);
			param.applicationXMLLocation = applicationXMLLocation;
			param.iserverHome = iserverHome;
			param.contextPath = contextPath;
			param.port = String.valueOf(port);
			param.remotePort = remotePort;
			param.localIp = localIp;
			param.baseUri = "http://" + localIp + ":" + port + StringUtils.defaultString(contextPath);
			param.jvmParam = new JavaVMParam(jvmParam);
			param.jvmParam.xmx = StringUtils.defaultIfBlank(xmx, jvmParam.xmx);
			param.workerOutFilePath = workerOutFilePath(port);
			params[i] = param;
		}
		return params;
	}

	/** Gives the ports of removed workers back for later workers. */
	public synchronized void releasePort(Set<Integer> ports) {
		usedPorts.removeAll(ports);
	}

	/**
	 * Ids stay unique in this process even for a port used again: a replacement worker gets a new
	 * id.
	 */
	private String newWorkerId(int port) {
		long time = Math.max(System.currentTimeMillis(), lastIdTime + 1);
		lastIdTime = time;
		return WORKER_ID_PREFIX + port + "_" + time;
	}

	private String workerOutFilePath(int port) {
		File directory = new File(StringUtils.defaultIfBlank(workerBaseDir, "."), String.valueOf(port));
		if (!directory.exists() && !directory.mkdirs()) {
			logger.warn("cannot create worker directory " + directory.getAbsolutePath());
		}
		return new File(directory, WORKER_OUT_FILE_NAME).getAbsolutePath();
	}

	private int nextFreePort() {
		if (workerPortRange == null) {
			throw new IllegalStateException("worker port range not set");
		}
		for (int port = workerPortRange.start; port <= workerPortRange.end; port++) {
			if (!usedPorts.contains(port) && isFree(port)) {
				return port;
			}
		}
		throw new IllegalStateException("no free worker port in " + workerPortRange.start + "-" + workerPortRange.end);
	}

	private boolean isFree(int port) {
		try (ServerSocket socket = new ServerSocket(port, 1, InetAddress.getByName(localIp))) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public void setApplicationXMLLocation(String value) {
		this.applicationXMLLocation = value;
	}

	public void setIserverHome(String value) {
		this.iserverHome = value;
	}

	public void setContextPath(String value) {
		this.contextPath = value;
	}

	public void setRemotePort(String value) {
		this.remotePort = value;
	}

	public void setLocalIp(String value) {
		this.localIp = value;
	}

	public void setJvmParam(JavaVMParam value) {
		this.jvmParam = value;
	}
}
