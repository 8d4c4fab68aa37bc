/*
 * Runs as the entry point of a worker child process: main sets up console logging and requires
 * "start" as the first argument. It turns the remaining "-key value" options into a
 * WorkerStartParam through the OptionKeyStr annotations, then loads a Spring context from the
 * given XML file. The instance method start passes worker settings into that context as
 * placeholder properties, starts the "startup" bean and gives this launcher to the worker
 * terminator bean. The option keys are the ones WorkerProcessStarter.initCommandLines writes, so
 * both sides must share one annotation scheme.
 */
package com.torrerio.server.worker;

import com.torrerio.License;
import com.torrerio.server.api.Lifecycle;
import com.torrerio.server.commontypes.OptionKeyStr;
import com.torrerio.server.commontypes.WorkerStartParam;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.log.Log4jConfigurator;

import java.lang.reflect.Field;
import java.util.Properties;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.PreferencesPlaceholderConfigurer;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class WorkerLauncher {

	private static LocLogger logger = LogUtil.getLocLogger(WorkerLauncher.class,
			new ResourceManager(Resource.class));
	public static final String METHOD_MAIN_STARTED = "METHOD_MAIN_STARTED";
	public static final String METHOD_MAIN_STARTING = "METHOD_MAIN_STARTING";

	public static final String JETTY_PORT = "jetty_port";

	public static final String JETTY_CONTEXT_PATH = "jetty_context_path";

	public static final String BASE_URI = "base_uri";

	public static final String REMOTE_PORT = "remote_port";

	/**
	 * Environment variable through which the parent process passes the RMI port; start reads it
	 * and uses "-1" when it is absent.
	 */
	public static final String WORKER_RMI_PORT_ENV_KEY = "ISERVER_WORKER_RMI_PORT";

	public static void main(String[] args) throws Exception {
		configureLogging();
		// Stays true on any exception, so the finally block exits with status 1; on the normal
		// path System.exit(0) never returns, so finally never runs after it.
		boolean failed = true;
		try {
			logger.info(METHOD_MAIN_STARTING);
			// Only an argument list whose first element is "start" launches a worker; any other
			// list just logs the starting message and exits with status 0.
			if (ArrayUtils.indexOf(args, "start") == 0) {
				WorkerStartParam workerParam = parseCommondArgs(args);
				final WorkerLauncher workerLauncher = new WorkerLauncher().start(workerParam);
				logger.info(METHOD_MAIN_STARTED);
				mainThread = Thread.currentThread();
				// Joining the current thread waits until that same thread ends, so main stays
				// blocked here while the context's beans do the work; the thread is also kept in
				// the static volatile mainThread field.
				mainThread.join();
				workerLauncher.stop();
			}
			failed = false;
			System.exit(0);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			if (failed)
				System.exit(1);
		}
	}

	/**
	 * Sends every message from DEBUG up to the console with timestamp, level, caller location and
	 * text; the Properties are cleared even if configuration throws.
	 */
	private static void configureLogging() {
		Properties properties = new Properties();
		try {
			properties.put("log4j.rootCategory", "DEBUG, CONSOLE");
			properties.put("log4j.appender.CONSOLE", "org.apache.log4j.ConsoleAppender");
			properties.put("log4j.appender.CONSOLE.Threshold", "DEBUG");
			properties.put("log4j.appender.CONSOLE.layout", "org.apache.log4j.PatternLayout");
			properties.put("log4j.appender.CONSOLE.layout.ConversionPattern", "%d - %p %l - %m  %n");
			Log4jConfigurator.configure(properties);
		} finally {
			properties.clear();
		}
	}

	/**
	 * Wraps any commons-cli ParseException in IllegalArgumentException, so callers only see one
	 * unchecked failure type.
	 */
	public static WorkerStartParam parseCommondArgs(String[] args) {
		CommandLineParser parser = new BasicParser();
		Options options = initOptions();
		try {
			CommandLine cmd = parser.parse(options, args);
			return parseCommandLine(cmd);
		} catch (ParseException e) {
			throw new IllegalArgumentException("parse args failed!", e);
		}
	}
	/**
	 * Copies each present option into the public field whose OptionKeyStr key matches; fields
	 * without the annotation, with an empty key, or absent from the command line keep their
	 * default value. The raw option text is assigned directly, so a non-String field makes
	 * field.set throw, which surfaces as IllegalArgumentException.
	 */
	protected static WorkerStartParam parseCommandLine(CommandLine cmd) {
		WorkerStartParam result =  new WorkerStartParam();
		Field[] fields = WorkerStartParam.class.getFields();
		for(final Field field : fields){
			OptionKeyStr strAnno = field.getAnnotation(OptionKeyStr.class);
			if( strAnno != null && !StringUtils.isEmpty(strAnno.str()) && cmd.hasOption(strAnno.str())){
				try {
					field.set(result, cmd.getOptionValue(strAnno.str()));
				} catch (Exception e) {
					throw new IllegalArgumentException("field set failed !", e);
				}
			}
		}
		return result;
	}

	/**
	 * Registers one option per annotated public field of WorkerStartParam, each requiring a value
	 * and using its own key as the description.
	 */
	protected static Options initOptions() {
		Options options = new Options();

		Field[] fields = WorkerStartParam.class.getFields();
		for(final Field field : fields){
			OptionKeyStr strAnno = field.getAnnotation(OptionKeyStr.class);
			if( strAnno != null && !StringUtils.isEmpty(strAnno.str())){
				options.addOption(strAnno.str(), true, strAnno.str());
			}
		}
		return options;
	}

	private static volatile Thread mainThread;

	private FileSystemXmlApplicationContext context;
	private BeanFactoryPostProcessor testProcessor;

	/**
	 * Requires an earlier call to start, since context is only assigned there.
	 */
	public void stop() throws Exception {
		context.destroy();
	}

	/**
	 * port and remotePort arrive as text, e.g. "8090" becomes 8090, while null or non-numeric text
	 * makes Integer.valueOf throw NumberFormatException. The home directory is set first so Tool's
	 * config path is ready before the context loads.
	 */
	public WorkerLauncher start(WorkerStartParam workerStartParam) throws Exception {
		setIserverHome(workerStartParam.iserverHome);
		return start(workerStartParam.applicationXMLLocation, workerStartParam.workerId, workerStartParam.contextPath, workerStartParam.baseUri,
				Integer.valueOf(workerStartParam.port), Integer.valueOf(workerStartParam.remotePort), workerStartParam.localIp);
	}


	public void setIserverHome(String iserverHome) {
		Tool.setIserverHome(iserverHome);
		Tool.initConfigPath();
	}

	/**
	 * Each value becomes a placeholder the XML can reference, e.g. port 8090 is stored as
	 * jetty_port="8090". Properties rejects null values, so contextPath, baseUri, workerId and
	 * localIp must be non-null.
	 */
	public WorkerLauncher start(String applicationXMLLocation, String workerId, String contextPath, String baseUri, int port,
			int remotePort, String localIp) throws Exception {
		context = new FileSystemXmlApplicationContext();
		PreferencesPlaceholderConfigurer prop = new PreferencesPlaceholderConfigurer();
		Properties properties = new Properties();
		properties.put(JETTY_PORT, String.valueOf(port));
		properties.put(JETTY_CONTEXT_PATH, contextPath);
		properties.put(BASE_URI, baseUri);
		properties.put(REMOTE_PORT, String.valueOf(remotePort));
		Tool.setServerSign(workerId);
		properties.put("worker_id", workerId);
		properties.put("workerIP", localIp);
		String workerRmiPort="-1";
		if ( System.getenv().containsKey(WORKER_RMI_PORT_ENV_KEY)) {
			workerRmiPort =  System.getenv().get(WORKER_RMI_PORT_ENV_KEY);
		}
		properties.put("worker_rmi_port", workerRmiPort);
		prop.setProperties(properties);
		// The configurer is created outside any container, so its initialization callback has to
		// be called here by hand.
		prop.afterPropertiesSet();
		context.setConfigLocation(applicationXMLLocation);
		// Bean factory post-processors only take effect if they are added before refresh, which is
		// where the placeholders get resolved.
		context.addBeanFactoryPostProcessor(prop);
		if (testProcessor != null) {
			context.addBeanFactoryPostProcessor(testProcessor);
		}
		context.refresh();
		// The XML must define beans with ids "startup", "realspaceLoginSharerIniter" and
		// "workerTerminator", or getBean throws.
		context.getBean("startup", Lifecycle.class).start();

		RealspaceLoginSharerIniter realspaceLoginSharerIniter = context.getBean("realspaceLoginSharerIniter",
				RealspaceLoginSharerIniter.class);
		WorkerTerminatorImpl workerTerminator = context.getBean("workerTerminator", WorkerTerminatorImpl.class);
		// Gives the terminator a reference to this launcher and the id of the worker it belongs
		// to.
		workerTerminator.setWorkerLaucher(this);
		workerTerminator.setWorkerId(workerId);

		License.setUGOBasePath(Tool.getSystemUGOPath());
		return this;
	}
	
	/**
	 * Optional extra post-processor; it must be set before start, because start reads it once,
	 * before refresh.
	 */
	public void setTestProcessor(BeanFactoryPostProcessor value) {
		this.testProcessor = value;
	}

	public FileSystemXmlApplicationContext getContext(){
		return this.context;
	}
}
