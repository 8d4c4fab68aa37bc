/*
 * Starts and stops an embedded Spark master inside this process by reflection through a supplied
 * class loader. startMaster lazily creates a small thread pool, runs SparkMaster.start on a pool
 * thread and blocks until it ends. That start sets the thread's context class loader, invokes
 * Master.startRpcEnvAndEndpoint and unpacks its Tuple3 into the RpcEnv, kept for shutdown, and the
 * reported web UI port. dispose runs the master shutdown on the same pool, then shuts the pool
 * down. getWebUiPort and getStartTimestamp read the last stored master, or give 8080 and null when
 * none is stored.
 */
package com.torrerio.services.cluster;

import com.torrerio.server.config.resource.ServerConfigResource;
import com.torrerio.services.cluster.api.SparkMasterServer;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.NamedThreadFactory;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.SparkServerTool;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.cal10n.LocLogger;

public class DefaultSparkMasterServer implements SparkMasterServer {
	private static final String SPARK_MASTER_EXECUTOR_NAME = "startSparkMasterExecutor";
	private static ResourceManager resourceManager = new ResourceManager(ServerConfigResource.class);
	private static LocLogger logger = LogUtil.getLocLogger(DefaultSparkMasterServer.class, resourceManager);

	private DefaultSparkMasterServer.SparkMaster sparkMaster;
	private String host;
	private int port;
	private ClassLoader classLoader;
	private ThreadPoolExecutor threadPool;
	
	/**
	 * The default pool has 2 core and 4 maximum threads, keeps idle threads for 3000 seconds and
	 * queues 3 tasks. Because startMaster and shutdownMaster each wait on their task, normally
	 * only one task runs at a time.
	 */
	private ThreadPoolExecutorFactory threadPoolFactory = new ThreadPoolExecutorFactory() {
		
		@Override
		public ThreadPoolExecutor newInstanceThreadPoolExecutor() {
			return new ThreadPoolExecutor(2, 4, 3000, TimeUnit.SECONDS, new ArrayBlockingQueue<>(3), new NamedThreadFactory(SPARK_MASTER_EXECUTOR_NAME));
		}
	}; 
	
	@Override
	public int getWebUiPort() {
		if(sparkMaster == null){
			return DefaultSparkMasterServer.SparkMaster.DEFAULT_WEB_UI_PORT;
		}else {
			return sparkMaster.getWebUiPort();
		}
	}

	public DefaultSparkMasterServer(String machineIP, int machinePort, ClassLoader sparkClassLoader){
		host = machineIP;
		port = machinePort;
		classLoader = sparkClassLoader;
	}
	
	@Override
	public void startMaster() {
		// The pool is reused across starts; dispose nulls it, so a later startMaster builds a new
		// one.
		if (threadPool == null) {
			threadPool = threadPoolFactory.newInstanceThreadPoolExecutor();
		}

		try {
			Future<SparkMaster> future = threadPool.submit(new Callable<SparkMaster>() {
				@Override
				public SparkMaster call() throws Exception {
					// Running the start on a pool thread keeps its context class loader change off
					// the caller's thread.
					SparkMaster sparkMaster = new SparkMaster(host, port, classLoader);
					sparkMaster.start();
					return sparkMaster;
				}
			});
			// A failed start, submission or get is logged and rethrown, and the previous master
			// is kept.
			sparkMaster = future.get();
		} catch (Exception e) {
			logger.warn("spark master start failed", e);
			throw new IllegalStateException("spark master start failed", e);
		}
	}

	/**
	 * The shutdown also runs on a pool thread and is awaited. A failure is only logged, so dispose
	 * still shuts the pool down. The sparkMaster reference is kept, so port and timestamp are
	 * still reported afterwards.
	 */
	private void shutdownMaster() {
		try {
			Future<?> future = threadPool.submit(new Runnable() {
				
				@Override
				public void run() {
					if(sparkMaster != null){
						sparkMaster.shutdown();
					}
				}
			});
			future.get();
		} catch (Exception e) {
			logger.warn("spark master shutdown failed", e);
		}
	}

	@Override
	public void dispose() {
		// A null pool means no start since construction or the last dispose, and then there is
		// nothing to stop.
		if (threadPool != null) {
			shutdownMaster();
			threadPool.shutdown();
			threadPool = null;
		}
	}
	
	protected void setThreadPoolFactory(ThreadPoolExecutorFactory threadPoolFac) {
		this.threadPoolFactory = threadPoolFac;
	}
	
	protected void setThreadPool(ThreadPoolExecutor threadPool) {
		this.threadPool = threadPool;
	}
	
	protected void setSparkMaster(DefaultSparkMasterServer.SparkMaster sparkMaster) {
		this.sparkMaster = sparkMaster;
	}
	
	public static class SparkMaster {
		private static final String MASTER_CLASS_NAME = "org.apache.spark.deploy.master.Master";
		private static final String SPARK_CONF_CLASS_NAME = "org.apache.spark.SparkConf";
		private static final String TUPLE3_CLASS_NAME = "scala.Tuple3";
		private static final String RPC_ENV_CLASS_NAME = "org.apache.spark.rpc.RpcEnv";

		private static final String START_RPC_METHOD_NAME = "startRpcEnvAndEndpoint";
		private static final String SHUTDOWN_METHOD_NAME = "shutdown";

		// 默认的 web UI 端口
		private static final int DEFAULT_WEB_UI_PORT = 8080;

		private ClassLoader classLoader;
		private Object rpcEnvObj;
		private String host;
		private int port;
		/**
		 * Starts at 8080 and is replaced by the port read from the second tuple element after a
		 * successful start.
		 */
		private int webUiPort = DEFAULT_WEB_UI_PORT;
		private String startTimestamp;
		
		public int getWebUiPort() {
			return webUiPort;
		}
		
		public String getStartTimestamp() {
			return startTimestamp;
		}

		// 获取当前线程，可通过setThreadGoter替换
		private CurrentThreadGoter threadGoter = new CurrentThreadGoter() {
			@Override
			public Thread currentThread() {
				return Thread.currentThread();
			}
		};

		public SparkMaster(String host, int port, ClassLoader classLoader) {
			this.classLoader = classLoader;
			this.host = host;
			this.port = port;
		}

		protected void start() {
			try {
				this.threadGoter.currentThread().setContextClassLoader(this.classLoader);
				// 8080 is only the requested web UI port; the port actually reported by Spark is
				// read back from the result below.
				Object result = startRpcEnvAndEndpoint(host, port, DEFAULT_WEB_UI_PORT);
				this.rpcEnvObj = extractFirst(result);
				// The (int) cast unboxes the Integer the reflective call returns; a different type
				// throws, and the catch wraps it.
				this.webUiPort = (int) extractSecond(result);
				// Epoch milliseconds as a decimal string, set only after a successful start, so
				// after a failed start it stays null.
				this.startTimestamp = String.valueOf(System.currentTimeMillis());
			} catch (Exception e) {
				throw new IllegalStateException("spark master start failed", e);
			}
		}
		
		private Object extractSecond(Object result) throws ClassNotFoundException, NoSuchMethodException,
				SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
			// The tuple class is loaded from the Spark class loader so that its accessor method
			// matches the object returned by Spark.
			return loadSparkClass(TUPLE3_CLASS_NAME).getMethod("_2").invoke(result);
		}

		/**
		 * Errors are logged, not thrown; if shutdownRpcEnv throws, rpcEnvObj is not cleared.
		 */
		protected void shutdown() {
			try {
				this.threadGoter.currentThread().setContextClassLoader(this.classLoader);
				shutdownRpcEnv();
				this.rpcEnvObj = null;
			} catch (Exception e) {
				logger.warn("spark master shutdown failed", e);
			}
		}

		private Object startRpcEnvAndEndpoint(String host, int port, int webUiPort)
				throws ClassNotFoundException, NoSuchMethodException, SecurityException, IllegalAccessException,
				IllegalArgumentException, InvocationTargetException, InstantiationException {
			Class<?> master = loadSparkClass(MASTER_CLASS_NAME);
			Class<?> sparkConf = loadSparkClass(SPARK_CONF_CLASS_NAME);
			Method method = master.getMethod(START_RPC_METHOD_NAME, String.class, int.class, int.class, sparkConf);
			Object conf = sparkConf.newInstance();
			SparkServerTool.useDefaultConf(sparkConf, conf);
			return method.invoke(null, "0.0.0.0", port, webUiPort, conf);
		}

		private void shutdownRpcEnv()
				throws ClassNotFoundException, NoSuchMethodException, SecurityException, IllegalAccessException,
				IllegalArgumentException, InvocationTargetException, InstantiationException {
			// Before a successful start, or after a successful shutdown, rpcEnvObj is null and
			// nothing is invoked.
			if (rpcEnvObj != null) {
				loadSparkClass(RPC_ENV_CLASS_NAME).getMethod(SHUTDOWN_METHOD_NAME).invoke(rpcEnvObj);
			}
		}

		private Object extractFirst(Object result) throws ClassNotFoundException, NoSuchMethodException,
				SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException,
				InstantiationException {
			return loadSparkClass(TUPLE3_CLASS_NAME).getMethod("_1").invoke(result);
		}

		private Class<?> loadSparkClass(String className) throws ClassNotFoundException {
			// Every Spark and Scala class here resolves through the supplied loader, not the
			// loader of this class.
			return classLoader.loadClass(className);
		}

		public void setThreadGoter(CurrentThreadGoter threadGoter) {
			this.threadGoter = threadGoter;
		}

		public void setRpcEnvObj(Object rpcEnvObj) {
			this.rpcEnvObj = rpcEnvObj;
		}
	}
	
	interface ThreadPoolExecutorFactory {
		ThreadPoolExecutor newInstanceThreadPoolExecutor();
	}
	
	interface CurrentThreadGoter {
		Thread currentThread();
	}

	@Override
	public String getStartTimestamp() {
		// Without an earlier startMaster that stored a master, there is no timestamp.
		if (sparkMaster == null) {
			return null;
		}
		return sparkMaster.getStartTimestamp();
	}
}
