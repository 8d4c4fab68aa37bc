/*
 * Polls a Spark master on one scheduled thread and turns changes in its state into listener
 * callbacks. start builds a JAX-RS client and schedules SparkMasterMonitorTask. Each round runs up
 * to three checkers in turn: a TCP socket probe of the master port, a query of the master web UI
 * JSON for ALIVE workers, and, when a cluster address was given, a REST fetch of the master's
 * address info. notifyListenerIfNecessary compares each result with the state kept in the atomic
 * flags and masterInfo, fires the matching callbacks only when it changes, then stores it. start
 * must run before a round, since the HTTP checks use its client.
 */
package com.torrerio.services.cluster;

import com.torrerio.server.commontypes.SparkMasterAddressInfo;
import com.torrerio.services.cluster.api.SparkMasterListener;
import com.torrerio.services.cluster.api.SparkMasterMonitor;
import com.torrerio.services.cluster.resource.ClusterAPIResource;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.Factory;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.NamedThreadFactory;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.ws.rs.ProcessingException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.ResponseProcessingException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.cal10n.LocLogger;
import org.springframework.retry.RetryContext;
import org.springframework.retry.backoff.FixedBackOffPolicy;
import org.springframework.retry.policy.SimpleRetryPolicy;
import org.springframework.retry.support.RetryTemplate;

public class DefaultSparkMasterMonitor implements SparkMasterMonitor, Disposable {
	private static final int SPARK_MASTER_POOL_SIZE = 1;
	
	// 两次检查之间的间隔
	private static final int CHECK_INTERVAL_MILLIS = 3000;

	private static final ResourceManager resourceManager = new ResourceManager(ClusterAPIResource.class);
	private final static LocLogger logger = LogUtil.getLocLogger(DefaultSparkMasterMonitor.class, resourceManager);

	private MasterAlivedChecker masterAlivedChecker;
	private WorkersAlivedChecker workersAlivedChecker;
	private MasterRestartChecker masterRestartChecker;

	/**
	 * Both flags start true, so a first round that finds the master down or no alive worker fires
	 * the "not alived" callbacks, while a healthy first round fires nothing.
	 */
	private AtomicBoolean masterAlived = new AtomicBoolean(true);
	private AtomicBoolean hasAlivedWorker = new AtomicBoolean(true);
	
	/**
	 * Last info returned by MasterRestartChecker; its timestamp is compared with the next one to
	 * detect a restart, and null means no info yet or the last fetch failed.
	 */
	private SparkMasterAddressInfo masterInfo = null;

	// 线程安全的监听器列表
	private List<SparkMasterListener> listeners = new CopyOnWriteArrayList<>();

	private ScheduledExecutorService scheduler;

	private String clusterAddress;
	private String sparkMasterAddress;
	private String masterWebUIPort;

	private Client client;
	
	private ClientBuilderFactory clientBuilderFactory;
	private ThreadPoolFactory threadPoolFactory;
	
	public DefaultSparkMasterMonitor(String sparkMasterAddress, String masterWebUIPort, String iServerClusterAddress) {
		this(sparkMasterAddress, masterWebUIPort, iServerClusterAddress, Optional.empty(), Optional.empty(),
				Optional.empty(), Optional.empty(), Optional.empty());
	}
	
	/**
	 * An empty Optional selects the default: ClientBuilder.newBuilder,
	 * Executors.newScheduledThreadPool, or the inner checker constructor. The checkers are inner,
	 * non-static classes, so the default lambdas bind them to this monitor, whose client they
	 * later use.
	 */
	protected DefaultSparkMasterMonitor(
			String sparkMasterAddress, String masterWebUIPort,
			String iServerClusterAddress,
			Optional<ClientBuilderFactory> clientBuilderFactory,
			Optional<ThreadPoolFactory> threadPoolFac,
			Optional<MasterAlivedCheckerFactory> masterAlivedCheckerFac,
			Optional<WorkersAlivedCheckerFactory> workersAlivedCheckerFac,
			Optional<MasterRestartCheckerFactory> masterRestartCheckerFac) {
		this.clusterAddress = iServerClusterAddress;
		this.sparkMasterAddress = sparkMasterAddress;
		this.masterWebUIPort = masterWebUIPort;
		if (clientBuilderFactory.isPresent()) {
			this.clientBuilderFactory = clientBuilderFactory.get();
		} else {
			this.clientBuilderFactory = ClientBuilder::newBuilder;
		}
		if (threadPoolFac.isPresent()) {
			this.threadPoolFactory = threadPoolFac.get();
		} else {
			this.threadPoolFactory = Executors::newScheduledThreadPool;
		}
		MasterAlivedCheckerFactory masterAlivedFac = masterAlivedCheckerFac.isPresent() ? masterAlivedCheckerFac.get() : (masterAddress) -> new MasterAlivedChecker(masterAddress);
		WorkersAlivedCheckerFactory workersFac = workersAlivedCheckerFac.isPresent() ? workersAlivedCheckerFac.get() : (address, port) -> new WorkersAlivedChecker(address, port); 
		// With an empty cluster address no MasterRestartChecker is created, masterRestartChecker
		// stays null, and the task passes null info on every round.
		if (!StringUtils.isEmpty(clusterAddress)) {
			MasterRestartCheckerFactory masterRestartFac = null;
			if (masterRestartCheckerFac.isPresent()) {
				masterRestartFac = masterRestartCheckerFac.get();
			} else {
				masterRestartFac = (clusterAd) -> new MasterRestartChecker(clusterAd);
			}
			this.masterRestartChecker = masterRestartFac.newMasterRestartChecker(clusterAddress);
		}
		// The checkers are built here, so a malformed or null sparkMasterAddress fails in
		// WorkersAlivedChecker.getWebUIURL during construction rather than in a later round.
		this.masterAlivedChecker = masterAlivedFac.newMasterAlivedChecker(sparkMasterAddress);
		this.workersAlivedChecker = workersFac.newWorkersAlivedChecker(sparkMasterAddress, masterWebUIPort);
	}
	
	@Override
	public void start() {
		ClientBuilder clientBuilder = clientBuilderFactory.newClientBuilder();
		// With redirects off and 5 s read and connect timeouts, each web UI request is bounded and
		// cannot stall the single monitor thread indefinitely.
		clientBuilder.property("jersey.config.client.followRedirects", Boolean.FALSE);
		clientBuilder.property("jersey.config.client.readTimeout", 5 * 1000);
		clientBuilder.property("jersey.config.client.connectTimeout", 5 * 1000);
		this.client = clientBuilder.build();
		ThreadFactory nameThreadFactory = new NamedThreadFactory("SparkMasterMonitor");
		this.scheduler = threadPoolFactory.newScheduledThreadPool(SPARK_MASTER_POOL_SIZE, nameThreadFactory);
		// The first round runs after 100 ms; with one pool thread and a fixed delay, rounds never
		// overlap.
		this.scheduler.scheduleWithFixedDelay(new SparkMasterMonitorTask(), 100, CHECK_INTERVAL_MILLIS, TimeUnit.MILLISECONDS);
	}
	
	@Override
	public void dispose() {
		// Closing the socket held by the master probe ends the open TCP connection to the master.
		if (this.masterAlivedChecker != null) {
			IOUtils.closeQuietly(this.masterAlivedChecker.getConnSocket());
			this.masterAlivedChecker = null;
		}
		if (this.client != null) {
			this.client.close();
			this.client = null;
		}
		if (this.scheduler != null) {
			// shutdown lets a round already running finish but starts no new one.
			this.scheduler.shutdown();
			this.scheduler = null;
		}
		// After this masterAlived() returns false through its null check; hasAlivedWorker is left
		// as is and keeps reporting its last value.
		if (this.masterAlived != null) {
			this.masterAlived.set(false);
			this.masterAlived = null;
		}
	}

	@Override
	public boolean masterAlived() {
		if (this.masterAlived == null) {
			return false;
		}
		return this.masterAlived.get();
	}

	@Override
	public boolean hasAlivedWorker() {
		if (this.hasAlivedWorker == null) {
			return false;
		}
		return this.hasAlivedWorker.get();
	}

	@Override
	public void addListener(SparkMasterListener masterListener) {
		this.listeners.add(masterListener);
	}
	
	/**
	 * The three updates run in this order on the monitor thread, and each one finishes its
	 * callbacks before the next starts.
	 */
	protected void notifyListenerIfNecessary(boolean masterAlivedNow, boolean hasAlivedWorkerNow, SparkMasterAddressInfo masterInfoNow) {
		updateMasterAlived(masterAlivedNow);
		updateWorkersAlived(hasAlivedWorkerNow);
		updateMasterInfo(masterInfoNow);
	}

	private void updateWorkersAlived(boolean workersAlivedNow) {
		// Callbacks fire only on a transition: stored true and new false gives one
		// onNoWorkerAlived, and a further false round gives nothing. When
		// Tool.isSparkSessionNoRebuild() is true, the change is logged and stored without
		// notifying, so it is not replayed later.
		if (workersAlivedNow != this.hasAlivedWorker.get()) {
			if (workersAlivedNow) {
				logger.warn(resourceManager.getMessage(ClusterAPIResource.ADDING_ALIVED_SPARK_WORKER, this.sparkMasterAddress));
				try {
					if(!Tool.isSparkSessionNoRebuild()){
						// If a listener throws, forEach stops and the remaining listeners miss
						// this event; the exception is logged at debug and the new state is still
						// stored below.
						this.listeners.stream().forEach(listener -> listener.onWorkersAlived());
					}else{
						logger.info("onWorkersAlived SparkSession NoRebuild");
					}
				} catch (Exception e) {
					// ignore
					logger.debug("SparkMasterMonitor.notifyListenerIfNecessary.exception", e);
				}
			} else {
				logger.warn(resourceManager.getMessage(ClusterAPIResource.NO_ALIVED_SPARK_WORKER, this.sparkMasterAddress));
				try {
					if(!Tool.isSparkSessionNoRebuild()){
						this.listeners.stream().forEach(listener -> listener.onNoWorkerAlived());
					}else{
						logger.info("onNoWorkerAlived SparkSession NoRebuild");
					}
				} catch (Exception e) {
					// ignore
					logger.debug("SparkMasterMonitor.notifyListenerIfNecessary.exception", e);
				}
			}
		}
		this.hasAlivedWorker.set(workersAlivedNow);
	}

	private void updateMasterAlived(boolean masterAlivedNow) {
		// Same transition rule as for workers: only a change from the stored flag logs a warning
		// and notifies listeners.
		if (masterAlivedNow != this.masterAlived.get()) {
			if (masterAlivedNow) {
				logger.warn(resourceManager.getMessage(ClusterAPIResource.SPARKMASTER_ALIVED, this.sparkMasterAddress));
				try {
					if(!Tool.isSparkSessionNoRebuild()){
						this.listeners.stream().forEach(listener -> listener.onMasterAlived());
					}else{
						logger.info("onMasterAlived SparkSession NoRebuild");
					}
				} catch (Exception e) {
					// ignore
					logger.debug("SparkMasterMonitor.notifyListenerIfNecessary.exception", e);
				}
			} else {
				logger.warn(resourceManager.getMessage(ClusterAPIResource.SPARKMASTER_NOT_ALIVED, this.sparkMasterAddress));
				try {
					if(!Tool.isSparkSessionNoRebuild()){
						this.listeners.stream().forEach(listener -> listener.onMasterNotAlived());
					}else{
						logger.info("onMasterNotAlived SparkSession NoRebuild");
					}
				} catch (Exception e) {
					// ignore
					logger.debug("SparkMasterMonitor.notifyListenerIfNecessary.exception", e);
				}
			}
		}
		this.masterAlived.set(masterAlivedNow);
	}
	
	private void updateMasterInfo(SparkMasterAddressInfo newInfo) {
		// A failed fetch clears the stored info without notifying, so the next successful fetch is
		// compared with null and is reported as a restart.
		if (newInfo == null) {
			this.masterInfo = null;
			return;
		}
		// Info without a timestamp is stored silently; a later info with any timestamp then
		// differs from it and triggers onMasterRestarted.
		if (StringUtils.isEmpty(newInfo.timestamp)) {
			this.masterInfo = newInfo;
			return;
		}
		// 初始情况下this.masterInfo可能为空，保存master的timestamp信息
		if (this.masterInfo == null || !newInfo.timestamp.equals(this.masterInfo.timestamp)) {
			// 将新的master地址通知所有Listener
			logger.warn(resourceManager.getMessage(ClusterAPIResource.SPARKMASTER_RESTARTED, this.sparkMasterAddress));
			try {
				if(!Tool.isSparkSessionNoRebuild()){
					this.listeners.stream().forEach(listener -> listener.onMasterRestarted(newInfo.sparkMasterAddress));
				}else{
					logger.info("onMasterRestarted SparkSession NoRebuild");
				}
			} catch (Exception e) {
				// ignore
				logger.debug("SparkMasterMonitor.notifyMasterRestartIfNecessary.exception", e);
			}
		}
		this.masterInfo = newInfo;
	}
	
	/**
	 * Returns the response body, or "" when the request fails, the body cannot be read, or the
	 * status is not a success, since get(String.class) throws WebApplicationException for those.
	 * Callers treat "" as "no data"; other exceptions reach the task's catch.
	 */
	private String getMasterInfoFromWebUI(String remoteUrl) {
		Invocation.Builder builder = this.client.target(remoteUrl).request();
		try {
			return builder.get(String.class);
		} catch (ResponseProcessingException e2) {
			logger.debug("SparkMasterMonitor.getMasterInfoFormWebUI.ResponseProcessingException", e2);
			return "";
		} catch (ProcessingException e3) {
			logger.debug("SparkMasterMonitor.getMasterInfoFormWebUI.ProcessingException", e3);
			return "";
		} catch (WebApplicationException e) {
			logger.debug("SparkMasterMonitor.getMasterInfoFormWebUI.WebApplicationException", e);
			return "";
		}
	}

	class SparkMasterMonitorTask implements Runnable {

		@Override
		public void run() {
			// The checks run one after another, so a round lasts the probe's retries plus up to
			// about 6 s of worker-check sleeps plus request time.
			try {
				boolean masterAlivedNow = masterAlivedChecker.checkNow();
				boolean hasWorkerNow = workersAlivedChecker.checkNow();
				SparkMasterAddressInfo masterInfoNow = null;
				if (masterRestartChecker != null) {
					masterInfoNow = masterRestartChecker.checkNow();
				}
				notifyListenerIfNecessary(masterAlivedNow, hasWorkerNow, masterInfoNow);
			} catch (Exception e) {
				// catch异常，保证该定时任务能够一直执行下去
				logger.debug("SparkMasterMonitorTask.exception", e);
			}
		}

	}

	/**
	 * Keeps one TCP connection to the master open across rounds and probes it each time; the
	 * socket factory can be replaced through the protected constructor.
	 */
	class MasterAlivedChecker {
		private static final int soTimeoutMillis = 10;
		private String sparkMasterAddress;
		private Factory<Socket> socketFactory;
		
		private Socket socket;
		
		public MasterAlivedChecker(String sparkMasterAddress) {
			this(sparkMasterAddress, Optional.empty());
		}
		
		protected MasterAlivedChecker(String sparkMasterAddress, Optional<Factory<Socket>> socketFac) {
			this.sparkMasterAddress = sparkMasterAddress;
			this.socketFactory = socketFac.isPresent()? socketFac.get(): Socket::new;
		}
		
		protected void setConnSocket(Socket connSocket) {
			this.socket = connSocket;
		}
		
		protected Socket getConnSocket() {
			return this.socket;
		}

		/**
		 * 检查master的存活性
		 * @return master是否存活
		 */
		protected boolean checkNow() {
			// 形如 spark://host:port
			String ip = StringUtils.split(sparkMasterAddress, "//")[1].split(":")[0];
			String portStr = StringUtils.split(sparkMasterAddress, "//")[1].split(":")[1];
			SocketAddress socketAddress = new InetSocketAddress(ip, Integer.valueOf(portStr));
			
			// Up to three attempts, each retried only on IOException, with 500 ms between them.
			// After the last failure the recovery callback returns false instead of throwing.
			// Example: three 2000 ms connect timeouts take about 7 s before false is returned.
			RetryTemplate retryTemplate = new RetryTemplate();
			FixedBackOffPolicy retryPolicy = new FixedBackOffPolicy();
			retryPolicy.setBackOffPeriod(500);
			
			// 抛出IOException时重试，最多尝试3次
			Map<Class<? extends Throwable>, Boolean> exceptionMap = new HashMap<>();
			exceptionMap.put(IOException.class, true);
			retryTemplate.setRetryPolicy(new SimpleRetryPolicy(3, exceptionMap));
			retryTemplate.setBackOffPolicy(retryPolicy);
			
			try {
				return retryTemplate.execute((RetryContext ctx) -> {
					return doCheckAlived(socketAddress);
				}, (RetryContext ctx) -> {
					logger.debug("reach max attempts, or throw exceptions of no retries");
					return false;
				});
			} catch (IOException e) {
				logger.debug(e.getMessage(), e);
				return false;
			}
		}

		/**
		 * isConnected and isClosed reflect only local socket state, so a reused socket is checked
		 * by sending one urgent byte, which throws IOException once the connection is broken. On
		 * any IOException the socket is closed and cleared so the next attempt reconnects, and the
		 * exception is rethrown for the retry policy.
		 */
		protected boolean doCheckAlived(SocketAddress socketAddress) throws IOException {
			try {
				if (this.socket != null) {
					// 连接已断开或已关闭时，重置socket，重新建立链接
					if (!this.socket.isConnected() || this.socket.isClosed()) {
						IOUtils.closeQuietly(this.socket);
						this.socket = null;
					}
				}
				if (this.socket == null) {
					this.socket = socketFactory.create();
					this.socket.setKeepAlive(true);
					this.socket.setSoTimeout(soTimeoutMillis);
					// try to connect master
					this.socket.connect(socketAddress, 2000);
				}
				this.socket.sendUrgentData(0xFF);
				return true;
			} catch (IOException e) {
				logger.debug("IOException is thrown when check master alived ", e);
				IOUtils.closeQuietly(this.socket);
				this.socket = null;
				throw e;
			}
		}
	}

	class WorkersAlivedChecker {
		private String webUIUrl;

		public WorkersAlivedChecker(String masterAddress, String webUIPort) {
			// The URL is computed once at construction and reused for every round.
			this.webUIUrl = getWebUIURL(masterAddress, webUIPort);
		}

		/**
		 * 检查worker的存活性
		 * @return 是否有存活的worker
		 */
		public boolean checkNow() {
			// Up to three queries, with a 3000 ms sleep between them and none after the last, so
			// three failures take 6 s plus request time. An interrupt only cuts one sleep short,
			// and the loop goes on.
			final int maxCheckTimes = 3;
			final int sleepMillis = 3000;
			int checkTimes = 0;
			while (checkTimes < maxCheckTimes) {
				checkTimes++;
				if (hasAliveWorker()) {
					return true;
				}
				logger.debug("WorkersAlivedChecker " + checkTimes + " times");
				if (checkTimes < maxCheckTimes) {
					try {
						Thread.sleep(sleepMillis);
					} catch (InterruptedException e) {
						logger.info(e.getMessage(), e);
					}
				}
			}
			return false;
		}

		private boolean hasAliveWorker() {
			try {
				// An empty body, meaning the request failed, counts as no alive worker.
				String masterJSONStr = getMasterInfoFromWebUI(this.webUIUrl);
				if (StringUtils.isEmpty(masterJSONStr)) {
					return false;
				}
				JSONObject masterJsonObject = new JSONObject(masterJSONStr);
				// getJSONArray throws JSONException when "workers" is absent or is not an array,
				// and the catch turns that into false.
				JSONArray jsonArray = masterJsonObject.getJSONArray("workers");
				if(jsonArray.length() == 0){
					return false;
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					// The first entry whose "state" equals exactly "ALIVE" returns true; an entry
					// without "state" throws JSONException, so the whole check returns false even
					// if a later worker is alive.
					String workerState = jsonArray.getJSONObject(i).get("state").toString();
					if(workerState.equals("ALIVE")){
						return true;
					}
				}
				return false;
			} catch (JSONException e) {
				return false;
			}
		}

		protected String getWebUIURL(String masterAddress, String webUIPort) {
			// 形如 spark://host:port
			String ip = StringUtils.split(masterAddress, "//")[1].split(":")[0];
			StringBuffer sb = new StringBuffer();
			sb.append("http://").append(ip).append(":").append(webUIPort).append("/json/");
			return sb.toString();
		}

	}
	
	// check master address, when master alived
	class MasterRestartChecker {
		private String clusterAddress;

		public MasterRestartChecker(String clusterAdress) {
			this.clusterAddress = clusterAdress;
		}

		/**
		 * 获取master地址信息，用于判断master是否重启
		 * @return master地址信息，获取失败时为null
		 */
		public SparkMasterAddressInfo checkNow() {
			String masterIpAndPort = clusterAddress.split("//")[1].split("/")[0];
			String infoAddress = sparkInfoAddress(masterIpAndPort);
			String masterJSONStr = getMasterInfoFromWebUI(infoAddress);
			// A blank body, which is how a failed request comes back, returns null, and
			// updateMasterInfo then clears the stored info.
			if(StringUtils.isBlank(masterJSONStr)){
				return null;
			}
			SparkMasterAddressInfo masterInfo = null;
			try {
				masterInfo = JsonConverter.parseJson(masterJSONStr, SparkMasterAddressInfo.class);
			} catch (JSONException ignore) {
				// 解析失败时返回null
			}
			return masterInfo;
		}

		protected String sparkInfoAddress(String masterAddress){
			StringBuilder sb = new StringBuilder();
			sb.append("http://");
			sb.append(masterAddress);
			sb.append("/iserver/services/sparkinfo/rest/v1/sparkMasterAddress.json");
			return sb.toString();
		}
	}
	
	/**
	 * These factory interfaces match the shapes of the default constructors and static methods, so
	 * method references and lambdas fit them, and the protected constructor can swap in other
	 * implementations.
	 */
	interface ClientBuilderFactory {
		ClientBuilder newClientBuilder();
	}
	
	interface ThreadPoolFactory {
		ScheduledExecutorService newScheduledThreadPool(int corePoolSize, ThreadFactory threadFactory);
	}

	interface MasterAlivedCheckerFactory {
		MasterAlivedChecker newMasterAlivedChecker(String sparkMasterAddress);
	}

	interface WorkersAlivedCheckerFactory {
		WorkersAlivedChecker newWorkersAlivedChecker(String masterAddress, String webUIPort);
	}

	interface MasterRestartCheckerFactory {
		MasterRestartChecker newMasterRestartChecker(String clusterAdress);
	}
}
