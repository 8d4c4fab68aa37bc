/*
 * Serves worker HTTP requests by delegating to an HttpService while counting in-flight requests.
 * It reports to the "host" WorkerMonitor from the registry on two daemon timers that start after 3
 * seconds and repeat every second. One timer reports whether no request is active; the other sends
 * a snapshot of memory use and the active count. Both do nothing until setWorkerInfo and
 * setRegistry have supplied non-null values.
 */
package com.torrerio.server.worker;

import com.torrerio.server.api.HttpService;
import com.torrerio.server.commontypes.WorkerInfo;
import com.torrerio.server.commontypes.WorkerResourceInfo;
import com.torrerio.server.master.WorkerMonitor;
import com.torrerio.server.rpc.Registry;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WorkerServlet extends HttpServlet {

	private static final long	serialVersionUID	= 1644185256770340134L;

	private final HttpService	service;

	private WorkerInfo workerInfo;
	private Registry registry;

	/**
	 * Incremented on entry and decremented in finally, so a request that throws still leaves the
	 * count balanced; zero means idle.
	 */
	private final AtomicInteger activeRequests = new AtomicInteger(0);

	public WorkerServlet(HttpService service) {
		this.service = service;
		// Daemon timers don't keep the JVM alive on their own.
		new Timer("reprotWorkerIdleStatus", true).schedule(new TimerTask() {
			@Override
			public void run() {
				if ( workerInfo != null && registry!= null) {
					WorkerMonitor workerMonitor = registry.get("host", WorkerMonitor.class);
					workerMonitor.reportedIdle(workerInfo.getId(), activeRequests.get() == 0);
				}
			}
		}, 3000, 1000);

		Timer infoTimer = new Timer("ReportResourceInfoThread", true);
		infoTimer.schedule( new ReportResourceTimerTask(), 3000, 1000);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.servlet.http.HttpServlet#service(javax.servlet.http.
	 * HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		activeRequests.incrementAndGet();
		try {
			service.service(req, resp);
		} finally {
			activeRequests.decrementAndGet();
		}
	}

	public void setWorkerInfo(WorkerInfo value) {
		this.workerInfo = value;
	}

	public void setRegistry(Registry value) {
		this.registry = value;
	}


	/**
	 * Builds a fresh report from the current worker identity on each run, so a later setWorkerInfo
	 * shows up in the next report.
	 */
	class ReportResourceTimerTask extends TimerTask{
		@Override
		public void run() {
			if ( workerInfo != null && registry!= null) {
				WorkerResourceInfo workerResourceInfo = new WorkerResourceInfo(workerInfo.getId(), workerInfo.getIp(), workerInfo.getPort(), workerInfo.getBaseURL());
				MemoryMXBean  memoryMXBean = ManagementFactory.getMemoryMXBean();
				// Sizes are reported in MiB by dividing bytes by 1024 twice, e.g. 536870912 bytes
				// becomes 512; integer division drops any remainder.
				workerResourceInfo.heapMemoryMax = Runtime.getRuntime().maxMemory() / 1024 / 1024;
				workerResourceInfo.heapMemoryUsed =  memoryMXBean.getHeapMemoryUsage().getUsed() / 1024 / 1024;
				workerResourceInfo.nonHeapMemoryUsed = memoryMXBean.getNonHeapMemoryUsage().getUsed() / 1024 / 1024;
				workerResourceInfo.processingRequestCount = activeRequests.get();
				WorkerMonitor workerMonitor = registry.get("host", WorkerMonitor.class);
				workerMonitor.report(workerResourceInfo);
			}
		}
	}
}
