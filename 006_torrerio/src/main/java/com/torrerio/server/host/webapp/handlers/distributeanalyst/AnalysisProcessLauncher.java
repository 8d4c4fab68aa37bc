/*
 * Builds and launches a separate JVM that runs the distributed analysis server, then keeps the
 * handles needed to watch it and stop it. start runs call synchronously through a FutureTask. call
 * registers a crash-log reporter, starts the child via startProcess, and attaches a ProcessWatcher
 * and a ReadOutputThread, adding each to the closeables list. closeResources, used by stop and by
 * a failed start, closes that list under the same lock as call. setStartParam must be called
 * before start or findAnalysisClassPath, because both read startParam. startProcess adds no class
 * path argument itself; callers pass it in environments.
 */
package com.torrerio.server.host.webapp.handlers.distributeanalyst;

import com.google.common.base.Charsets;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.server.host.webapp.DefaultProcessBuilderWrapper;
import com.torrerio.server.host.webapp.ProcessManager;
import com.torrerio.server.host.webapp.handlers.processlauncher.ProcessExitHandler;
import com.torrerio.server.host.webapp.handlers.processlauncher.ProcessWatcher;
import com.torrerio.server.host.webapp.handlers.processlauncher.ReadOutputThread;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.UUID;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.JavaVersion;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.cal10n.LocLogger;

public class AnalysisProcessLauncher implements ProcessExitHandler, Callable<AnalysisProcessLauncher> {

    /**
     * Falls back to ";" when the path.separator property is absent. Only cacluteWorkClassPath uses
     * it; the Windows branch of getCurrentClassPath hard-codes ';'.
     */
    private static final String pathSeparator = System.getProperties().getProperty("path.separator", ";");
    private static final String utf8CharsetName = "UTF-8";
    private static final String daemonPortKey = "daemonport";
    private static final ResourceManager resourceManager = ResourceManager.getCommontypesResource();
    private static final LocLogger logger = LogUtil.getLocLogger(AnalysisProcessLauncher.class, resourceManager);
    private static final String webInfDirName = "WEB-INF";
    private ReadOutputThread outputReader;
    /**
     * Fixed JDWP port for the child, used only when this JVM itself runs under a debugger.
     */
    private AtomicInteger debugPort = new AtomicInteger(51575);
    private Map<String, String> environments = new HashMap<String, String>();
    private File errorLogFile;
    private Process process;
    private ProcessWatcher processWatcher;
    private FutureTask<AnalysisProcessLauncher> startFuture;
    /**
     * Guarded by lock and closed in reverse registration order. call reverses the list once
     * registration ends, so the crash-log reporter added first runs last.
     */
    private List<Closeable> closeables = Lists.newLinkedList();
    private Object lock = new Object();
    /**
     * A relative path, so it resolves against the working directory; only the Windows development
     * class path uses it.
     */
    private String tempJarsDir = "target/temp_jars";
    private AnalystStartParam startParam;
    /**
     * Default factory; setPbFactory can replace it so that startProcess gets a different wrapper.
     */
    private ProcessBuilderFactory processBuilderFactory = () -> new ProcessBuilderWraper();
    private static final String analysisProcessName = "analysisProcess";

    /**
     * 手动设置 copy jar 包到的路径
     */
    public AnalysisProcessLauncher setTempJarsDir(String target) {
        tempJarsDir = target;
        return this;
    }

    /**
     * 获取 copy jar 包到的路径
     */
    public String getTempJarsDir() {
        return tempJarsDir;
    }

    /**
     * Returns this launcher once the child and its reader threads are running. FutureTask.run
     * executes call on the current thread, so get returns at once with the result or an
     * ExecutionException. On failure, resources are closed first. If the child printed anything,
     * that output is written to error.txt in the working directory, and an IllegalStateException
     * carrying it replaces the ExecutionException; with no output, the ExecutionException
     * propagates.
     */
    public AnalysisProcessLauncher start() throws Exception {
        startFuture = new FutureTask<AnalysisProcessLauncher>(this) {
            @Override
            protected void setException(Throwable throwable) {
                super.setException(throwable);
            }
        };

        startFuture.run();
        boolean success = false;
        try {
            AnalysisProcessLauncher processLauncher = startFuture.get();
            success = true;
            return processLauncher;
        } finally {
            if (!success) {
                closeResources();
                if (outputReader != null) {
                    String str = outputReader.savedToString(Charsets.UTF_8);
                    if (StringUtils.isNotEmpty(str)) {
                        FileUtils.writeStringToFile(new File("error.txt"), str, Charsets.UTF_8);
                        throw new IllegalStateException("Start failed, child process output information:" + str);
                    }
                }
            }
        }
    }

    @Override
    public AnalysisProcessLauncher call() throws Exception {
        synchronized (lock) {
            try {
                return startWatchers();
            } finally {
                try {
                    if (outputReader != null) {
                        outputReader.stopSave();
                    }
                } finally {
                    Collections.reverse(closeables);
                }
            }
        }
    }

    private AnalysisProcessLauncher startWatchers() throws Exception {
         // Registered before the process starts, so a crash log is still reported when
         // startProcess throws. After reversal it is closed last, after the reader and the
         // watcher.
         closeables.add(new Closeable() {
             @Override
             public void close() throws IOException {
                 reportCrashLog();
             }
         });

        process = startProcess();
        processWatcher = new ProcessWatcher(process, this);
        closeables.add(processWatcher);
        processWatcher.start();
        InputStream stream = process.getInputStream();
        // Reads the child's standard output; start converts the saved bytes to text when the
        // launch fails.
        outputReader = new ReadOutputThread(stream);
        closeables.add(outputReader);
        outputReader.setName("AnalysisProcessLauncher-readoutput");
        outputReader.start();
        return this;
    }

    private void closeResources() {
        synchronized (lock) {
            // Each close is isolated, so one failing closeable does not stop the rest. The list is
            // then emptied, so a second call (for example stop after a failed start) closes
            // nothing twice.
            for (Closeable closeable : closeables) {
                try {
                    IOUtils.closeQuietly(closeable);
                } catch (RuntimeException e) {
                    // ignore close exception.
                }
            }
            closeables.clear();
        }
    }

    /**
     * Command line order: java from this JVM's JAVA_HOME, optional debug flags, -Xmx from
     * startParam, metaspace limits on Java 8 or later, minidump suppression on Java 7 or later,
     * the crash file, whatever Tool.appendJavaOpts adds, then the main class. Entries from
     * environments are put after the built-in ones, so a duplicate key there overrides
     * file.encoding or the port key.
     */
    protected Process startProcess() throws Exception {
        List<String> arguments = new ArrayList<String>();

        String jvm = SystemUtils.JAVA_HOME + File.separatorChar + "bin" + File.separatorChar + "java";
        logger.info(jvm);
        arguments.add(jvm);

        if (isDebugMode()) {
            arguments.add("-Xdebug");
            // suspend is y only when the system property suspendworker is "true"
            // (Boolean.getBoolean); the child then waits for a debugger on port 51575 before
            // running.
            arguments.add("-Xrunjdwp:transport=dt_socket,server=y,suspend="
                    + (Boolean.getBoolean("suspendworker") ? 'y' : 'n') + ",address=" + debugPort.get());
            logger.warn("worker start with debug mode, debug port is " + debugPort.get());
            System.err.println("worker start with debug mode, debug port is " + debugPort.get());
        }
        arguments.add("-Xmx" + startParam.xmx);

        if (SystemUtils.isJavaVersionAtLeast(JavaVersion.JAVA_1_8)) {
            arguments.add("-XX:MetaspaceSize=64m");
            arguments.add("-XX:MaxMetaspaceSize=320m");
        }

        if (SystemUtils.isJavaVersionAtLeast(JavaVersion.JAVA_1_7)) {
            arguments.add("-XX:-CreateMinidumpOnCrash");
        }

        File folder = new File(Tool.getApplicationPath("../../logs"));
        // A new UUID-named file under ../../logs is used for each launch. The JVM writes it only
        // if the child crashes, and reportCrashLog reads it back through errorLogFile.
        errorLogFile = new File(folder, UUID.uuid() + ".log");
        arguments.add("-XX:ErrorFile=" + errorLogFile.getCanonicalPath());

        Tool.appendJavaOpts(arguments);

        arguments.add("com.torrerio.processing.jobserver.bootstarp.DistributeAnalystServer");
        //构造进程
        ProcessBuilderWraper builderWraper = processBuilderFactory.newInstance();
        builderWraper.addArguments(arguments);
        builderWraper.putEnvironment("file.encoding", "UTF-8");
        // qualifiedKey always yields the full class name plus ".daemonport", e.g.
        // com.torrerio.server.host.webapp.handlers.distributeanalyst.AnalysisProcessLauncher.daemonport,
        // so this test never fails and the worker port is always passed.
        if (StringUtils.isNotBlank(qualifiedKey(daemonPortKey))) {
            builderWraper.putEnvironment(qualifiedKey(daemonPortKey), String.valueOf(startParam.workerPort));
        }
        if (environments != null) {
            for (Map.Entry<String, String> env : environments.entrySet()) {
                builderWraper.putEnvironment(env.getKey(), env.getValue());
            }
        }
        return builderWraper.start();
    }

    /**
     * Development mode reuses this JVM's class path; a deployed webapp assembles one from WEB-INF
     * and the support directory.
     */
    protected String findAnalysisClassPath() throws IOException {
        if (isDevelopmentEnvironment()) {
            return getCurrentClassPath();
        } else {
            return cacluteWorkClassPath();
        }

    }

    private static String getWebLibPath() {
        return Tool.getApplicationPath("WEB-INF/lib");
    }

    // WEB-INF/lib 不存在，或本类不是从 WEB-INF 下加载时，视为开发环境。
    // 这个方法可能有误判的一些极端情况。
    private boolean isDevelopmentEnvironment() {
        File file = new File(getWebLibPath());
        if (!file.exists()) {
            return true;
        }
        if (!file.isDirectory()) {
            return true;
        }
        // For example, a resource URL such as jar:file:/app/WEB-INF/lib/x.jar!/... contains
        // WEB-INF and gives false, while a target/classes URL gives true.
        String canonicalName = AnalysisProcessLauncher.class.getCanonicalName().replace(".", "/");
        URL processServerJar = Thread.currentThread().getContextClassLoader()
                .getResource(canonicalName + ".class");
        String processServerJarUrl = processServerJar.toString();
        if (processServerJarUrl.contains(webInfDirName)) {
            return false;
        } else {
            return true;
        }
    }

    protected String cacluteWorkClassPath() {
        String classesPath = getWebInfPath() + File.separator + "classes";
        StringBuffer classPathBuffer = new StringBuffer(classesPath);
        classPathBuffer.append(pathSeparator);

        String sparkJarsPath = getSparkJarsPath();
        String sparkJarsClassPath = Tool.classPathFromLibPath(sparkJarsPath).toString();
        classPathBuffer.append(sparkJarsClassPath);

        String iObjectPath = getIObjectsForSparkPath();
        String iServerJarsClassPath = Tool.classPathFromLibPath(iObjectPath, "bdt-all-runtime").toString();
        classPathBuffer.append(iServerJarsClassPath);

        File libDir = FileUtils.getFile(new File(getWebInfPath()), "lib");
        // 目录后加 /* 通配符，以包含其中的全部 jar 包
        if (libDir.isDirectory()) {
            classPathBuffer.append(libDir.getAbsolutePath() + "/*");
            classPathBuffer.append(pathSeparator);
        }
        classPathBuffer.append(startParam.configDirOfYarn);
        classPathBuffer.append(pathSeparator);
        String classPath = classPathBuffer.toString();
        logger.info("Analysis process using class path: " + classPath);
        return classPath;
    }

    private String getWebInfPath() {
        return Tool.getApplicationPath(webInfDirName);
    }

    private static String getSparkJarsPath() {
        return getSupportPath() + File.separator + "spark" + File.separator + "jars";
    }

    private static String getIObjectsForSparkPath() {
        return getSupportPath() + File.separator + "iObjectsForSpark";
    }

    private static String getSupportPath() {
        // Two levels above the application path, the same base as the ../../logs folder used for
        // crash files.
        return Tool.getApplicationPath("../../support");
    }

    /**
     * Inspects this JVM's own startup arguments, so the child is debuggable only when the parent
     * was launched with a JDWP agent.
     */
    public static boolean isDebugMode() {
        RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
        for (String argument : runtime.getInputArguments()) {
            if (isDebugParam(argument)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both substrings are required, compared case-insensitively.
     * "-agentlib:jdwp=transport=dt_socket,server=y" matches; "-Xdebug" alone does not.
     */
    public static boolean isDebugParam(String arg) {
        if (StringUtils.containsIgnoreCase(arg, "jdwp")
                && StringUtils.containsIgnoreCase(arg, "transport")) {
            return true;
        }
        return false;
    }

    /**
     * Jars found directly in WEB-INF/process_jar (not in subfolders) are appended to the caller's
     * list. With nothing to copy, the target directory is left untouched. Otherwise it is emptied
     * or created, and every jar is copied flat into it, so two jars with the same file name end up
     * as one file.
     */
    private void copyProcessJars(List<String> jars, File tempJarsDir) throws IOException {
        File jarFolder = FileUtils.getFile(new File(Tool.getApplicationPath("/WEB-INF")), "process_jar");
        if (jarFolder.exists()) {
            File[] jarFiles = FileUtils.listFiles(jarFolder, new String[]{"jar"}, false).toArray(new File[0]);
            for (File file : jarFiles) {
                jars.add(file.getAbsolutePath());
            }
        }
        if (CollectionUtils.isEmpty(jars)) {
            return;
        }
        if (tempJarsDir.exists()) {
            FileUtils.cleanDirectory(tempJarsDir);
        } else {
            FileUtils.forceMkdir(tempJarsDir);
        }
        for (String jar : jars) {
            FileUtils.copyFileToDirectory(new File(jar), tempJarsDir);
        }
    }

    protected String getCurrentClassPath() throws IOException {
        String classPath = System.getProperty("java.class.path");
        if (!SystemUtils.IS_OS_WINDOWS) {
            return classPath;
        }

        String[] entries = classPath.split(";");
        List<String> dirs = Lists.newArrayList();
        List<String> jars = Lists.newArrayList();
        for (String entry : entries) {
            if (entry.endsWith(".jar")) {
                File file = new File(entry);
                String pathStr = file.getName();
                if (pathStr.contains("jackson-databind-2.8.5")) {
                    // 过滤掉早期版本的 jackson 包
                } else {
                    jars.add(entry);
                }
            } else {
                dirs.add(entry);
            }
        }
        File tempDir = new File(getTempJarsDir());
        copyProcessJars(jars, tempDir);
        StringBuilder sb = new StringBuilder();
        for (String dir : dirs) {
            sb.append(dir);
            sb.append(';');
        }
        sb.append(startParam.configDirOfYarn);
        sb.append(';');
        sb.append(tempDir.getAbsolutePath() + "/*");
        classPath = sb.toString();
        logger.info("Analysis process using dev class path: " + classPath);
        return classPath;
    }

    /**
     * The map is kept by reference, so entries the caller adds afterwards but before start still
     * reach the child.
     */
    public void setEnvironments(Map<String, String> environments) {
        this.environments = environments;
    }

    /**
     * 设置进程构建工厂
     */
    protected void setPbFactory(ProcessBuilderFactory processBuilderFactory) {
        this.processBuilderFactory = processBuilderFactory;
    }

    private static String qualifiedKey(String key) {
        return AnalysisProcessLauncher.class.getName() + "." + key;
    }

    /**
     * Closes the reader, the watcher and the crash reporter, then blocks until the child process
     * has exited.
     */
    public void stop() throws Exception {
        closeResources();
        if (process != null) {
            process.waitFor();//等待进程退出
        }
    }

    /**
     * Does nothing before startProcess has set the file, or when the child wrote no crash file.
     */
    private void reportCrashLog() throws IOException {
        if (errorLogFile == null || !errorLogFile.exists()) {
            return;
        }
        String text = FileUtils.readFileToString(errorLogFile, "utf-8");
        logger.error("Child process crashes:" + SystemUtils.LINE_SEPARATOR + text);
    }

    /**
     * Requires a started launcher; process is null until startProcess has run.
     */
    public boolean getProcessIsAlive() {
        return process.isAlive();
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            stop();
        } finally {
            super.finalize();
        }
    }

    /**
     * Reached through the ProcessWatcher that startWatchers builds with this launcher as its
     * handler.
     */
    @Override
    public void exited(int code) {
        startFuture.cancel(true);
    }

    public void setStartParam(AnalystStartParam startParam) {
        this.startParam = startParam;
    }

    // 创建 ProcessBuilderWraper 的工厂
    interface ProcessBuilderFactory {
        ProcessBuilderWraper newInstance();
    }

    /**
     * Collects arguments and environment so the getters can expose them before start launches
     * anything.
     */
    static class ProcessBuilderWraper {

        private List<String> arguments = new ArrayList<>();

        private Map<String, String> environment = Maps.newHashMap();

        ProcessBuilderWraper addArguments(List<String> arguments) {
            if (arguments != null) {
                this.arguments.addAll(arguments);
            }
            return this;
        }

        ProcessBuilderWraper putEnvironment(String key, String value) {
            this.environment.put(key, value);
            return this;
        }

        List<String> getArguments() {
            return this.arguments;
        }

        Map<String, String> getEnvironment() {
            return this.environment;
        }

        /**
         * ProcessBuilder's environment begins as a copy of this JVM's environment, so entries here
         * add to or override inherited variables. The process is then started through the
         * ProcessManager singleton under the name analysisProcess.
         */
        Process start() throws IOException {
            ProcessBuilder processBuilder = new ProcessBuilder(this.arguments);
            for (HashMap.Entry<String, String> env : environment.entrySet()) {
                processBuilder.environment().put(env.getKey(), env.getValue());
            }
            ProcessManager processManager = ProcessManager.getInstance();
            DefaultProcessBuilderWrapper builderWraper = new DefaultProcessBuilderWrapper(processBuilder);
            return processManager.startProcess(analysisProcessName, builderWraper).getProcess();
        }
    }
}
