/*
 * Holds settings for a set of workers: count, host, worker and RMI port ranges, base directory,
 * heap size string, communication port, dispatch mode, timeout and recycling settings. Every
 * constructor runs the no-arg constructor first, so any field a constructor does not set keeps its
 * default. The chained setters return this, and equals and hashCode cover all thirteen instance
 * fields.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class MultiWorkerSetting {
	public static final String DEFAULT_WORKER_BASE_DIR = "../../workers";
	public static final int DEFAULT_WORKER_COUNT = 2;
	/**
	 * The default ranges do not overlap: communication port 8100, RMI ports 8101 to 8199, and
	 * worker ports 8900 to 9000.
	 */
	public static final int DEFAULT_WORKER_PORT_START = 8900;
	public static final int DEFAULT_WORKER_PORT_END = 9000;
	public static final int DEFAULT_RMI_PORT_START = 8101;
	public static final int DEFAULT_RMI_PORT_END = 8199;
	public static final int DEFAULT_COMMUNICATION_PORT = 8100;
	public static final String DEFAULT_XMX = "1024m";
	public static final String DEFAULT_WORKERIP = "127.0.0.1"; // 自定义worker的部署ip地址
	public boolean enabled = false;
	public int workerCount;
	public String workerIP;
	public int workerPortStart;
	public int workerPortEnd;
	public int rmiPortStart = DEFAULT_RMI_PORT_START;
	public int rmiPortEnd = DEFAULT_RMI_PORT_END;
	public String workerBaseDir;
	public String xmx;
	public int communicationPort;
	public RequestDispatchMode requestDispatchMode = RequestDispatchMode.RANDOM;
	public int timeout = 0;
	public AutoRecycleWorkers workerRecycle;

	/**
	 * Sets every field to its default, including a fresh AutoRecycleWorkers; each other
	 * constructor calls this one first.
	 */
	public MultiWorkerSetting() {
		this.enabled = false;
		this.workerCount = DEFAULT_WORKER_COUNT;
		this.workerPortStart = DEFAULT_WORKER_PORT_START;
		this.workerPortEnd = DEFAULT_WORKER_PORT_END;
		this.workerBaseDir = DEFAULT_WORKER_BASE_DIR;
		this.xmx = DEFAULT_XMX;
		this.communicationPort = DEFAULT_COMMUNICATION_PORT;
		this.workerIP = DEFAULT_WORKERIP;
		this.requestDispatchMode = RequestDispatchMode.RANDOM;
		this.timeout = 0;
		this.rmiPortStart = DEFAULT_RMI_PORT_START;
		this.rmiPortEnd = DEFAULT_RMI_PORT_END;
		this.workerRecycle = new AutoRecycleWorkers();
	}

	/**
	 * Delegates to the nine-argument constructor with the default base directory, heap size, IP,
	 * RANDOM dispatch and timeout 0. For example, (true, 4, 9100, 9200) also keeps communication
	 * port 8100 and RMI ports 8101 to 8199 from the defaults.
	 */
	public MultiWorkerSetting(boolean enabled, int workerCount, int workerPortStart, int workerPortEnd) {
		this(enabled, workerCount, workerPortStart, workerPortEnd, DEFAULT_WORKER_BASE_DIR, DEFAULT_XMX,
				DEFAULT_WORKERIP, RequestDispatchMode.RANDOM, 0);
	}

	/**
	 * The communication port and RMI range have no parameter here, so they keep the defaults set
	 * by this(). Values are stored as given, with no check that a start port is below its end port
	 * or that the count is positive.
	 */
	public MultiWorkerSetting(boolean enabled, int workerCount, int workerPortStart, int workerPortEnd, String workerBaseDir,
			String xmx, String workerIP, RequestDispatchMode requestDispatchMode, int timeout) {
		this();
		this.enabled = enabled;
		this.workerCount = workerCount;
		this.workerPortStart = workerPortStart;
		this.workerPortEnd = workerPortEnd;
		this.workerBaseDir = workerBaseDir;
		this.xmx = xmx;
		this.workerIP = workerIP;
		this.requestDispatchMode = requestDispatchMode;
		this.timeout = timeout;
		this.workerRecycle = new AutoRecycleWorkers();
	}

	/**
	 * Reads the source without a null check, so a null argument throws NullPointerException.
	 */
	public MultiWorkerSetting(MultiWorkerSetting multiWorkerSetting) {
		this();
		this.enabled = multiWorkerSetting.enabled;
		this.workerCount = multiWorkerSetting.workerCount;
		this.workerPortStart = multiWorkerSetting.workerPortStart;
		this.workerPortEnd = multiWorkerSetting.workerPortEnd;
		this.workerBaseDir = multiWorkerSetting.workerBaseDir;
		this.xmx = multiWorkerSetting.xmx;
		this.communicationPort = multiWorkerSetting.communicationPort;
		this.workerIP = multiWorkerSetting.workerIP;
		this.requestDispatchMode = multiWorkerSetting.requestDispatchMode;
		this.timeout = multiWorkerSetting.timeout;
		this.rmiPortStart = multiWorkerSetting.rmiPortStart;
		this.rmiPortEnd = multiWorkerSetting.rmiPortEnd;
		// The recycle settings are rebuilt from their three fields, so the copy does not share
		// that object. A null value in the source overrides the default set by this() and stays
		// null.
		if (multiWorkerSetting.workerRecycle != null) {
			this.workerRecycle = new AutoRecycleWorkers(multiWorkerSetting.workerRecycle.enabled,
														multiWorkerSetting.workerRecycle.checkPeriodHours,
														multiWorkerSetting.workerRecycle.maxWaitDisposeSeconds);
		} else {
			this.workerRecycle = null;
		}
	}

	/**
	 * Each chained setter assigns one field and returns this, as in
	 * defaultSetting().enabled(true).workerCount(4). The RMI ports and workerRecycle have no such
	 * setter and are set through their public fields.
	 */
	public MultiWorkerSetting enabled(boolean enabled) {
		this.enabled = enabled;
		return this;
	}

	public MultiWorkerSetting workerCount(int workerCount) {
		this.workerCount = workerCount;
		return this;
	}

	public MultiWorkerSetting workerIP(String workerIP) {
		this.workerIP = workerIP;
		return this;
	}

	public MultiWorkerSetting workerPortStart(int workerPortStart) {
		this.workerPortStart = workerPortStart;
		return this;
	}

	public MultiWorkerSetting workerPortEnd(int workerPortEnd) {
		this.workerPortEnd = workerPortEnd;
		return this;
	}

	public MultiWorkerSetting workerBaseDir(String workerBaseDir) {
		this.workerBaseDir = workerBaseDir;
		return this;
	}

	public MultiWorkerSetting xmx(String xmx) {
		this.xmx = xmx;
		return this;
	}

	public MultiWorkerSetting communicationPort(int communicationPort) {
		this.communicationPort = communicationPort;
		return this;
	}

	public MultiWorkerSetting requestDispatchMode(RequestDispatchMode requestDispatchMode) {
		this.requestDispatchMode = requestDispatchMode;
		return this;
	}

	public MultiWorkerSetting timeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// instanceof lets a subclass compare equal, and the workerRecycle comparison relies on
		// AutoRecycleWorkers.equals.
		if (!(obj instanceof MultiWorkerSetting)) {
			return false;
		}

		MultiWorkerSetting op = (MultiWorkerSetting)obj;
		EqualsBuilder eb = new EqualsBuilder();
		eb.append(this.enabled, op.enabled);
		eb.append(this.workerCount, op.workerCount);
		eb.append(this.workerPortStart, op.workerPortStart);
		eb.append(this.workerPortEnd, op.workerPortEnd);
		eb.append(this.workerBaseDir, op.workerBaseDir);
		eb.append(this.xmx, op.xmx);
		eb.append(this.communicationPort, op.communicationPort);
		eb.append(this.workerIP, op.workerIP);
		eb.append(this.rmiPortStart, op.rmiPortStart);
		eb.append(this.rmiPortEnd, op.rmiPortEnd);
		eb.append(this.requestDispatchMode, op.requestDispatchMode);
		eb.append(this.timeout, op.timeout);
		eb.append(this.workerRecycle, op.workerRecycle);
		return eb.isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(1614553, 1614555);
		builder.append(this.enabled);
		builder.append(this.workerCount);
		builder.append(this.workerPortStart);
		builder.append(this.workerPortEnd);
		builder.append(this.workerBaseDir);
		builder.append(this.xmx);
		builder.append(this.communicationPort);
		builder.append(this.workerIP);
		builder.append(this.requestDispatchMode);
		builder.append(this.timeout);
		builder.append(this.rmiPortStart);
		builder.append(this.rmiPortEnd);
		builder.append(this.workerRecycle);
		return builder.toHashCode();
	}

	/**
	 * Returns a new instance on each call, so a caller may change it without affecting anyone
	 * else.
	 */
	public static MultiWorkerSetting defaultSetting() {
		return new MultiWorkerSetting();
	}
}
