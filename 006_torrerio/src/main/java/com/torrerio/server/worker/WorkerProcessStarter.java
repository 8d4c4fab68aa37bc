/*
 * Launches a worker child JVM: initCommands builds the java command line, and startProcess adds
 * environment variables, sends output to a file and registers the process with ProcessManager
 * under the worker id. The child runs WorkerLauncher with "start", the XML location and "-key
 * value" pairs built from WorkerStartParam's OptionKeyStr fields, which WorkerLauncher parses back
 * into the same type. javaPath, classPath and jarDirs must be set before start.
 */
package com.torrerio.server.worker;

import com.google.common.annotations.VisibleForTesting;
import com.torrerio.server.commontypes.JavaVMParam;
import com.torrerio.server.commontypes.OptionKeyStr;
import com.torrerio.server.commontypes.WorkerStartParam;
import com.torrerio.server.host.webapp.DefaultProcessBuilderWrapper;
import com.torrerio.server.host.webapp.ProcessManager;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.server.master.RmiPortRange;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class WorkerProcessStarter {

	private static LocLogger logger = LogUtil.getLocLogger(WorkerProcessStarter.class,
			new ResourceManager(Resource.class));

	private String javaPath;
	private String classPath;
	private String jarDirs;
	/**
	 * Next JDWP port for a worker started in debug mode; each such start takes one port, e.g.
	 * 51573, then 51574.
	 */
	private AtomicInteger debugPortCounter = new AtomicInteger(51573);
	private RmiPortRange rmiPortRange;

	public Process start(WorkerStartParam startParam) throws IOException {
		List<String> cmds = initCommands(startParam);
		return startProcess(cmds, startParam.workerOutFilePath, startParam.workerId);
	}

	@VisibleForTesting
	String buildClassPath() {
		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder.append(classPath);

		if (StringUtils.isNotBlank(jarDirs)) {
			stringBuilder.append(File.pathSeparator);

			String[] jarDirItems = jarDirs.split(File.pathSeparator);
			for (String item : jarDirItems) {
				stringBuilder.append(Tool.classPathFromLibPath(item)).append(File.pathSeparator);
			}
		}

		return stringBuilder.toString();
	}

	private Process startProcess(List<String> cmds, String outPath, String worker_id) throws IOException {
		Process backProcess = null;
		ProcessBuilder pb = new ProcessBuilder(cmds);
		pb.environment().put("master_config",Tool.getConfigPath());
		pb.environment().put("master_home",Tool.getIserverHome());
		// The child JVM reads CLASSPATH from its environment when its command line names no class
		// path.
		pb.environment().put("CLASSPATH", buildClassPath());
		if ( rmiPortRange != null ){
			rmiPortRange.reset();
			// The child's WorkerLauncher.start reads this variable into worker_rmi_port; without a
			// configured range the child uses "-1".
			pb.environment().put(WorkerLauncher.WORKER_RMI_PORT_ENV_KEY, String.valueOf(rmiPortRange.next()));
		}
		pb.redirectErrorStream(true);
		pb.redirectError(ProcessBuilder.Redirect.to(new File(outPath)));
		// The child's standard output and standard error both go to the same file at outPath.
		pb.redirectOutput(ProcessBuilder.Redirect.to(new File(outPath)));
		backProcess = ProcessManager.getInstance().startProcess(worker_id, new DefaultProcessBuilderWrapper(pb)).getProcess();
		return backProcess;
	}

	public void setDebugPortStartIndex(int value) {
		debugPortCounter = new AtomicInteger(value);
	}

	/**
	 * Order matters: JVM options must come before the main class name, and everything after it is
	 * handed to WorkerLauncher.main as program arguments.
	 */
	protected List<String> initCommands(WorkerStartParam startParam) {
		List<String> commands = new ArrayList<>();
		commands.add(javaPath);
		commands.add("-Djava.awt.headless=true");
		Tool.appendJavaOpts(commands);

		addJVMParam(commands, startParam.jvmParam);

		// Debug flags are added only when this parent JVM itself runs with a JDWP agent; setting
		// the system property suspendworker makes the child wait for a debugger.
		if (isDebugMode()) {
			int currDebugPort = debugPortCounter.getAndIncrement();
			commands.add("-Xdebug");
			commands.add("-Xrunjdwp:transport=dt_socket,server=y,suspend="
					+ (Boolean.getBoolean("suspendworker") ? 'y' : 'n') + ",address=" + currDebugPort);
			logger.warn("worker start with debug mode, debug port is " + currDebugPort);
			System.err.println("worker start with debug mode, debug port is " + currDebugPort);
		}

		commands.add(WorkerLauncher.class.getName());
		commands.add("start");
		commands.add(startParam.applicationXMLLocation);
		initCommandLines(commands, startParam);
		return commands;
	}

	public void setJavaPath(String value) {
		this.javaPath = value;
	}

	public void setClassPath(String value) {
		this.classPath = value;
	}

	public  void setJarDirs(String jarDirs) {
		this.jarDirs = jarDirs;
	}

	public void setRmiPortRange(RmiPortRange rmiPortRange) {
		this.rmiPortRange = rmiPortRange;
	}

	/**
	 * Each annotated field with a non-empty key and value becomes two arguments, e.g. key "port"
	 * with "8090" adds "-port", "8090". A field that cannot be read as a String is logged and
	 * skipped.
	 */
	protected static void initCommandLines(List<String> commands, WorkerStartParam startParam) {
		Field[] fields = WorkerStartParam.class.getFields();
		for(final Field field : fields){
			OptionKeyStr strAnno = field.getAnnotation(OptionKeyStr.class);
			if (strAnno != null) {
				String optionStr = strAnno.str();
				String value = null;
				try {
					value = (String) field.get(startParam);
				} catch (Exception e) {
					logger.warn("JVMParameter " + field.getName() + "cannot be getton!", e);
					continue;
				}
				if (!StringUtils.isEmpty(optionStr) && !StringUtils.isEmpty(value)) {
					commands.add("-" + optionStr);
					commands.add(value);
				}
			}
		}
	}

	/**
	 * Unlike the program options, each JVM option joins key and value with no separator, e.g.
	 * "-Xmx" and "512m" give "-Xmx512m". A null jvmParam adds nothing.
	 */
	protected static void addJVMParam(List<String> commands, JavaVMParam jvmParam) {
		if (jvmParam == null) {
			return;
		}
		Field[] fields = JavaVMParam.class.getFields();
		for(final Field field : fields){
			String value = null;
			OptionKeyStr strAnno = field.getAnnotation(OptionKeyStr.class);
			if (strAnno != null) {
				String optionStr = strAnno.str();
				try {
					value = (String) field.get(jvmParam);
				} catch (Exception e) {
					logger.warn("JVMParameter " + field.getName() + "cannot be getton!", e);
					continue;
				}
				if (!StringUtils.isEmpty(optionStr) && !StringUtils.isEmpty(value)) {
					StringBuilder sb = new StringBuilder();
					sb.append(optionStr);
					sb.append(value);
					commands.add(sb.toString());
				}
			}
	}
	}

	public static boolean isDebugMode() {
		RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
		List<String> inputArguments = runtime.getInputArguments();
		for (String param : inputArguments){
			if( isDebugParam(param)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches an argument containing both "jdwp" and "transport" in any case, e.g.
	 * "-agentlib:jdwp=transport=dt_socket" gives true, but "-Xdebug" alone gives false.
	 */
	public static boolean isDebugParam(String paramToCheck){
		if (StringUtils.containsIgnoreCase(paramToCheck, "jdwp") && StringUtils.containsIgnoreCase(paramToCheck, "transport")) {
			return true;
		}
		return false;
	}
}
