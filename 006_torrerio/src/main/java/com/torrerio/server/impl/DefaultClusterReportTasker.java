/*
 * Builds and sends one server's periodic membership report to a cluster monitor. Setters fill a
 * Member, or a MultiWorkerMember when multiple workers are enabled, with identity, tokens and root
 * URI. Each timer run then refreshes the member's services, historical access counts, optional
 * worker list and load figures. It then either updates the in-process MonitorFactory or posts the
 * member to a remote monitor address through Reporter. cancel stops the schedule and withdraws the
 * member from the same target that run reports to.
 */
package com.torrerio.server.impl;

import com.torrerio.server.api.ClusterReportTasker;
import com.torrerio.server.api.WorkersInfoContainer;
import com.torrerio.server.commontypes.ServicesLoad;
import com.torrerio.server.commontypes.WorkerInfo;
import com.torrerio.server.config.ReporterInfo;
import com.torrerio.server.impl.monitor.InstanceAccessCountInfo;
import com.torrerio.server.impl.monitor.ServerMonitor;
import com.torrerio.server.impl.monitor.ServiceAccessMonitor;
import com.torrerio.services.cluster.MonitorFactory;
import com.torrerio.services.cluster.Reporter;
import com.torrerio.services.components.commontypes.Member;
import com.torrerio.services.components.commontypes.MultiWorkerMember;
import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.util.IPV6Tool;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

class DefaultClusterReportTasker extends ClusterReportTasker {

	private static ResourceManager resourceManager = new ResourceManager(ServiceBeanBuilder.class.getName());
	private static LocLogger logger = LogUtil.getLocLogger(ServiceBeanBuilder.class, resourceManager);

	private ReportingInfoKeeper reportingInfoKeeper;
	private ServerMonitor serverMonitor;
	private WorkersInfoContainer workersInfoContainer;

	/**
	 * Fixed at construction and decides which Member subtype is created, which the instanceof
	 * check in updateMultiWorkers relies on.
	 */
	private volatile boolean multiWorkers;
	private Member member;
	private String reportAddress = null;
	private volatile String uriRoot = null;
	private Reporter reporter;
	/**
	 * When true, reports go to the in-process MonitorFactory instead of the remote Reporter;
	 * setReportToLocal also copies it into member.isLocalWorker.
	 */
	private volatile boolean reportToLocal;

	/**
	 * When true, each run copies average time and current count from the server's access counters
	 * into the member before sending.
	 */
	private volatile boolean reportToUsingCluster = false;

	/**
	 * Passed to Reporter.stop on cancel; DefaultClusterReporterManager sets it just before
	 * cancelling a tasker it drops.
	 */
	private boolean reporterRemoved = false;
	/**
	 * True when the root URI came from a configured local address; run then rewrites every service
	 * address against that root.
	 */
	private volatile boolean localAddressSetted;

	public DefaultClusterReportTasker(boolean multiWorkers, ReportingInfoKeeper reportingInfoKeeper, ServerMonitor serverMonitor,
									  WorkersInfoContainer workersInfoContainer) {
		this(multiWorkers, reportingInfoKeeper, serverMonitor, workersInfoContainer, new Reporter());
	}

	public DefaultClusterReportTasker(boolean multiWorkers, ReportingInfoKeeper reportingInfoKeeper, ServerMonitor serverMonitor,
									  WorkersInfoContainer workersInfoContainer, Reporter reporter) {
		this.multiWorkers = multiWorkers;
		this.member = this.multiWorkers ? new MultiWorkerMember() : new Member();
		this.reportingInfoKeeper = reportingInfoKeeper;
		this.serverMonitor = serverMonitor;
		this.workersInfoContainer = workersInfoContainer;
		this.reporter = reporter;
	}

	@Override
	public void setLocalAddressSetted(boolean value) {
		this.localAddressSetted = value;
	}

	@Override
	public boolean isLocalAddressSetted() {
		return localAddressSetted;
	}

	@Override
	public void setId(String value) {
		this.member.id = value;
	}

	@Override
	public void setIsControllable(boolean value) {
		this.member.isControllable = value;
	}

	@Override
	public void setIsTileWorker(boolean isTileWorker) {
		member.isTileWorker = isTileWorker;
	}

	@Override
	public void setIsSparkWorker(boolean isSparkWorker) {
		member.isSparkWorker = isSparkWorker;
	}

	@Override
	public void setToken(String token) {
		this.member.token = token;
	}

	@Override
	public void setControlToken(String controlToken) {
		this.member.controlToken = controlToken;
	}

	@Override
	public void setServiceToken(String serviceToken) {
		this.member.serviceToken = serviceToken;
	}

	@Override
	public void setApplyRepositorySettingOfMaster(boolean applyRepositorySettingOfMaster) {
		this.member.applyRepositorySettingOfMaster = applyRepositorySettingOfMaster;
	}

	@Override
	public void setReportAddress(String addr) {
		this.reportAddress = addr;
	}

	@Override
	public void setURIRoot(String uriRoot) {
		String host = uriRoot.substring(uriRoot.indexOf("//") + 2, uriRoot.lastIndexOf(":"));
		// A bare IPv6 host is replaced in the root by IPV6Tool.wrapRequestHost's form before the
		// root is stored.
		if (Tool.isIPV6(host)) {
			uriRoot = StringUtils.replace(uriRoot, host, IPV6Tool.wrapRequestHost(host));
		}
		this.uriRoot = uriRoot;
		this.member.uriRoot = uriRoot;
		// A root that URL cannot parse is still stored, but hostName and port keep their previous
		// values.
		try {
			URL url = new URL(uriRoot);
			member.hostName = Tool.getHostName();
			member.port = url.getPort();
		} catch (MalformedURLException ignored) {
		}
	}

	@Override
	public void setIsReporterRemoved(boolean isRemoved) {
		this.reporterRemoved = isRemoved;
	}

	protected Member getMember() {
		return member;
	}

	@Override
	public void run() {
		if (logger.isDebugEnabled()) {
			logger.debug("start reporting ...");
		}
		// With a local address, services are copied before their addresses are rewritten, so the
		// keeper's own ServiceInfo objects keep their addresses; otherwise the keeper's array is
		// reported as returned.
		if (localAddressSetted) {
			List<ServiceInfo> list = new LinkedList<ServiceInfo>();
			ServiceInfo[] infos = this.reportingInfoKeeper.getServiceInfos();
			for (ServiceInfo info : infos) {
				list.add(info.copy());
			}
			updateServiceAddresses(list);
			this.member.services = list.toArray(new ServiceInfo[list.size()]);
		} else {
			this.member.services = this.reportingInfoKeeper.getServiceInfos();
		}
		try {
			// All remaining steps share one try, so any exception is logged as a warning and ends
			// the run instead of escaping the TimerTask, which would stop the Timer's thread for
			// every tasker.
			fillHistoricalCounts(member.services);
			if (multiWorkers) {
				updateMultiWorkers(member);
			}
			if (reportToUsingCluster) {
				ServicesLoad servicesLoad = serverMonitor.getInstanceAccessCounterContainer().getServicesLoad();
				member.averageTime = servicesLoad.averageTime;
				member.currentCount = servicesLoad.currentCount;
			}
			if (reportToLocal) {
				this.member.ip = Tool.getLocalHostIP();
				MonitorFactory.getInstance().update(this.member);
			} else {
				URL uriRootUrl = new URL(uriRoot);
				URL reportAddressUrl = new URL(reportAddress);
				if (uriRootUrl.getHost().equals(reportAddressUrl.getHost()) || "localhost".equalsIgnoreCase(reportAddressUrl.getHost()) || "127.0.0.1".equals(reportAddressUrl.getHost())) {
					// 自己的iServer上报给自己的iServer的情况
					if (uriRootUrl.getPort() == reportAddressUrl.getPort()) {
						// 端口号也相同，那就不进行上报
						return;
					}
				}
				// The monitor address is set on every run because setReportAddress may change it
				// between runs.
				this.reporter.setMonitorAddress(reportAddress);
				this.reporter.report(member);
			}

		} catch (Exception e) {
			logger.warn(e.getMessage(), e);
		}
	}

	/**
	 * Copies the container's worker list into the member, then rewrites loopback hosts in each
	 * worker's base URL and IP to this machine's IP so the monitor gets reachable addresses; the
	 * WorkerInfo objects themselves are changed, and a null list leaves the member's previous
	 * workers.
	 */
	private void updateMultiWorkers(Member member) {
		if (!(member instanceof MultiWorkerMember)) {
			throw new IllegalStateException("not MultiWorkerMember ");
		}
		List<WorkerInfo> workers = this.workersInfoContainer.getWorkers();
		MultiWorkerMember multiWorkerMember = (MultiWorkerMember) member;
		if (workers != null) {
			multiWorkerMember.workers = new ArrayList<WorkerInfo>();
			multiWorkerMember.workers.addAll(workers);
			String localIp = Tool.getLocalHostIP();
			if (Tool.isIPV6(localIp)) {
				localIp = IPV6Tool.wrapRequestHost(localIp);
			}
			for (WorkerInfo worker : workers) {
				String baseURL = worker.getBaseURL();
				if (baseURL.contains("127.0.0.1")) {
					worker.setBaseURL(baseURL.replace("127.0.0.1", localIp));
				} else if (baseURL.contains("localhost")) {
					worker.setBaseURL(baseURL.replace("localhost", localIp));
				} else if (baseURL.contains("0:0:0:0:0:0:0:1")) {
					worker.setBaseURL(baseURL.replace("0:0:0:0:0:0:0:1", IPV6Tool.wrapRequestHost(localIp)));
				} else if (baseURL.contains("::1")) {
					worker.setBaseURL(baseURL.replace("::1", IPV6Tool.wrapRequestHost(localIp)));
				}
				if (worker.getIp().equals("127.0.0.1") || worker.getIp().equals("localhost")) {
					worker.setIp(localIp);
				}
			}
		}
	}

	@Override
	public boolean cancel() {
		// super.cancel stops future runs first; the member is then withdrawn from whichever target
		// run reports to.
		boolean cancel = super.cancel();
		if (reportToLocal) {
			MonitorFactory.getInstance().remove(Tool.getServerSign());
		} else {
			this.reporter.stop(this.member.id, reporterRemoved);
			this.reporter.destroy();
		}
		return cancel;
	}

	@Override
	public void setReportToLocal(boolean reportToLocal) {
		this.reportToLocal = reportToLocal;
		member.isLocalWorker = reportToLocal;
	}

	@Override
	public ReporterInfo.Status getStatus() {
		return null;
	}

	@Override
	public void setReportToUsingCluster(boolean value) {
		reportToUsingCluster = value;
	}

	private void updateServiceAddresses(List<ServiceInfo> list) {

		for (ServiceInfo serviceInfo : list) {
			if (StringUtils.isNotEmpty(serviceInfo.name)) {
				// The part after the first '_' with '^' turned into '/' is the service path:
				// "x_map^world" gives uriRoot + "map/world", and a name with no '_' is used whole.
				int d = serviceInfo.name.indexOf("_");
				String infoName = serviceInfo.name.substring(d + 1).replace("^", "/");
				serviceInfo.address = uriRoot + infoName;
			}
		}
	}

	/**
	 * Copies each service's historical access counts from its access monitor, using the same
	 * name-to-path rule as updateServiceAddresses; the array is copied so later counter updates do
	 * not alter a report being sent.
	 */
	private void fillHistoricalCounts(ServiceInfo[] infos) {
		for (int i = 0; i < infos.length; i++) {
			int d = infos[i].name.indexOf("_");
			ServiceAccessMonitor monitor = getAccessMonitor(infos[i].name.substring(d + 1).replace('^', '/'));
			InstanceAccessCountInfo info = monitor.getAccessCountInfo();
			infos[i].historicalCounts = Arrays.copyOf(info.historicalAccessCounts, info.historicalAccessCounts.length);
		}
	}

	private ServiceAccessMonitor getAccessMonitor(String serviceName) {
		return serverMonitor.getInstanceAccessCounterContainer().getCounter(serviceName);
	}
}
