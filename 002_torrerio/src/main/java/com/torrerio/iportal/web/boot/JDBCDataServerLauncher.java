/*
 * Starts a server jar from the application's jdbc-data-server folder as a separate Java process
 * and later stops it. start builds the command from the folder's jars, the running JVM's java
 * executable and an encrypted secret key from the settings, then launches it with output sent to a
 * log file. stop destroys that process. The process field is the only state the two share, so stop
 * does nothing if start found no jar or no java, or failed to launch. getJavaPath and
 * createProcessBuilder can be overridden, and the probe in getJavaPath also goes through
 * createProcessBuilder.
 */
package com.torrerio.iportal.web.boot;

import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.server.config.IportalJDBCDataServerConfig;
import com.torrerio.services.util.StringEncryptionUtil;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JDBCDataServerLauncher {


    /**
     * Resolved against the application path by Tool.getApplicationPath. The folder is created on
     * start if missing, in which case no jar is found and nothing launches.
     */
    public static final String REST_DATA_JDBC_SERVER_PATH = "./WEB-INF/config/jdbc-data-server";
    /**
     * Subfolder whose jars, if any, are joined into an --upgrade-module-path option.
     */
    public static final String PATH_COMPILER = "compiler";

    protected Process process = null;
    private static final Logger logger = LoggerFactory.getLogger(JDBCDataServerLauncher.class);

    public void start() {
        String applicationPath = Tool.getApplicationPath(REST_DATA_JDBC_SERVER_PATH);
        File rootDir = new File(applicationPath);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        // Only the top level of the folder is searched. If several jars exist, which one findAny
        // picks is unspecified.
        Optional<File> optional = FileUtils.listFiles(new File(applicationPath), new String[]{"jar"}, false).stream()
                .findAny();
        File compilerFile = new File(applicationPath, PATH_COMPILER);
        String modulePath = "";
        if (compilerFile.exists() && compilerFile.isDirectory()) {
            // Absolute jar paths are joined with the platform path separator, for example a.jar
            // and b.jar become ".../compiler/a.jar:.../compiler/b.jar" on Unix. A folder without
            // jars leaves the string blank, so no option is added.
            modulePath = FileUtils.listFiles(compilerFile, new String[]{"jar"}, false).stream().map(File::getAbsolutePath).collect(Collectors.joining(File.pathSeparator));
            if (StringUtils.isNotBlank(modulePath)) {
                modulePath = "--upgrade-module-path=" + modulePath;
            }
        }
        // Copied into an effectively final local so the lambda below can capture it.
        String finalModulePath = modulePath;
        optional.ifPresent(file -> {
            String javaPath = getJavaPath();
            if (StringUtils.isBlank(javaPath)) {
                logger.warn("can not find java ,skip start jdbcDataServer");
                return;
            }
            List<String> command = new ArrayList<>();
            command.add(javaPath);
            command.add("-jar");
            if (StringUtils.isNotEmpty(finalModulePath)) {
                command.add(finalModulePath);
            }
            command.add(file.getAbsolutePath());
            // The key comes from getSecretKey and is encrypted before it goes onto the command
            // line.
            command.add("-Djdbcdataserver.secretkey=\"" + StringEncryptionUtil.encrypt(getSecretKey()) + "\"");
            ProcessBuilder processBuilder = createProcessBuilder(command);
            // The server runs with the jdbc-data-server folder as its working directory.
            processBuilder.directory(rootDir);
            // The log folder sits next to the chosen jar, which is the root folder itself because
            // the jar search is not recursive.
            File logPath = new File(file.getParentFile() + File.separator + "log");
            if (!logPath.exists()) {
                logPath.mkdir();
            }
            File logFile = new File(file.getParentFile() + File.separator + "log", "iportal-jdbc-data-server.log");
            try {
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }
                // Stdout and stderr are merged into the one log file. redirectOutput with a File
                // truncates it, so each start overwrites the previous log.
                processBuilder.redirectErrorStream(true);
                processBuilder.redirectOutput(logFile);
                processBuilder.redirectInput(logFile);
                // The handle is kept so stop can reach the process.
                process = processBuilder.start();
                logger.info("iPortal-jdbc-data-server is starting.");
            } catch (IOException e) {
                // A log-file or launch failure is logged and not rethrown, so the web application
                // still starts without the data server.
                logger.warn("Open iportal-jdbc-data-server.log failed. log file path: " + logFile.getAbsolutePath(), e);

            }
        });
    }


    /**
     * Process.destroy requests termination and does not wait for the process to exit.
     */
    public void stop() {
        if (process != null) {
            process.destroy();
        }
    }

    public ProcessBuilder createProcessBuilder(List<String> command) {
        return new ProcessBuilder(command);

    }

    /**
     * Uses the JVM running this application. The probe only checks that the executable can be
     * launched. The probe is awaited but its exit code is ignored. Returns an empty string if
     * the launch fails.
     */
    protected String getJavaPath() {
        // The probe runs the JVM's own executable, for example <java.home>/bin/java --version.
        String javaProperty = System.getProperty("java.home");
        String java = javaProperty + File.separator + "bin" + File.separator + "java";
        List<String> command = new ArrayList<>();
        command.add(java);
        command.add("--version");
        ProcessBuilder processBuilder = createProcessBuilder(command);
        try {
            Process probe = processBuilder.start();
            try {
                // Stdin is closed before waiting, and the output pipes are closed afterwards even
                // on interruption, so the probe leaves no open handles.
                IOUtils.closeQuietly(probe.getOutputStream());
                probe.waitFor();
            } catch (InterruptedException e) {
                // Restores the interrupt flag. The java path is still returned.
                Thread.currentThread().interrupt();
            } finally {
                IOUtils.closeQuietly(probe.getInputStream());
                IOUtils.closeQuietly(probe.getErrorStream());
            }
        } catch (IOException e) {
            return "";
        }
        return java;
    }

    /**
     * Falls back to the secret key of a freshly constructed IportalJDBCDataServerConfig when the
     * settings, their module config or the JDBC data server config are absent.
     */
    protected String getSecretKey() {
        IportalSettingManager iportalSettingManager = IportalSettingManager.getInstance();
        if (iportalSettingManager.getIportalSetting() != null && iportalSettingManager.getIportalSetting().modulesConfig != null
                && iportalSettingManager.getIportalSetting().modulesConfig.jdbcDataServerConfig != null) {
            return iportalSettingManager.getIportalSetting().modulesConfig.jdbcDataServerConfig.secretKey;
        }
        return new IportalJDBCDataServerConfig().secretKey;
    }
}
