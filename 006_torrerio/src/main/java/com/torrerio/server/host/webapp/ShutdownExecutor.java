/*
 * Stops the server by running shutdown.bat or shutdown.sh from the working directory through cmd
 * or sh. When Tool.getForceStop() is on, it then checks the local port once a second, up to 60
 * times. If the port never frees, it kills the process holding it. confirmStopIserver decides
 * whether the port is free by binding and then connecting on 127.0.0.1. killProcessOnPort uses
 * netstat, findstr and taskkill on Windows, and fuser plus a netstat/kill pipeline elsewhere;
 * validPort filters netstat lines by their local port.
 */
package com.torrerio.server.host.webapp;

import com.google.common.annotations.VisibleForTesting;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * iSever停止进程任务类
 *
 */
public class ShutdownExecutor {

    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.host.webapp.WebAppHost");
    private static LocLogger logger = LogUtil.getLocLogger(ScheduledRestartJob.class, resourceManager);

    public ShutdownExecutor() {

    }

    public void shutdown() throws IOException {
        boolean isWindows = System.getProperty("os.name").toLowerCase().contains("windows");
        // The script name depends on the operating system and is resolved against user.dir, not
        // the class location.
        File executable = new File(new File(System.getProperty("user.dir")), isWindows ? "shutdown.bat" : "shutdown.sh");
        runShutdownScript(executable.getAbsolutePath());
    }

    /**
     * 启动进程
     *
     * @param command
     * @throws IOException
     */
    private void runShutdownScript(String command) throws IOException {
        // The port is read before the script runs, so the force-stop check has the port even after
        // the server starts shutting down.
        int port = Integer.valueOf(Tool.getLocalPort());
        logger.debug("start execute command:" + command);
        List<String> cmd = new ArrayList<>();
        // ProcessBuilder keeps the list it is given without copying it, so the interpreter and
        // script added below are what start() runs.
        ProcessBuilder builder = new ProcessBuilder(cmd);
        boolean isWindows = System.getProperty("os.name").toLowerCase().contains("windows");
        if (isWindows) {
            cmd.add("cmd");
            cmd.add("/c");
        } else {
            cmd.add("sh");
        }
        File shutdown = new File(command);
        if (!shutdown.exists()) {
            throw new FileNotFoundException(shutdown.getAbsolutePath() + " not exist.");
        }
        cmd.add(command);
        // Merging stderr into stdout lets the single read at the end capture all script output.
        builder.redirectErrorStream(true);
        Process process = builder.start();
        // The force-stop wait happens before reading the output. The script's output is logged
        // only after the port frees or the kill is issued.
        if (Tool.getForceStop()) {
            forceStopIServer(isWindows, port);
        }
        logger.debug(IOUtils.toString(process.getInputStream(), "UTF-8"));
    }


    public void forceStopIServer(boolean isWindows, int port) throws IOException {
        // At most 60 checks about one second apart. An interrupted sleep is logged and the loop
        // goes on.
        for (int i = 0; i < 60; i++) {
            try {
                if (confirmStopIserver(port)) return;
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                logger.debug("sleep interrupt exception.", e);
            }
        }
        killProcess(isWindows, port);
    }

    public boolean confirmStopIserver(int port) throws IOException {
        // A successful bind means nothing holds the port. The socket is closed at once so the
        // check itself does not occupy it.
        ServerSocket serverSocket = new ServerSocket();
        try {
            serverSocket.bind(new InetSocketAddress("127.0.0.1", port));
        } catch (Exception e) {
            // 端口仍被占用
            return false;
        } finally {
            serverSocket.close();
        }
        // Second check: a connection within 3000 ms means something still listens, so the answer
        // is false. Refusal or timeout counts as stopped.
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 3000);
            return false;
        } catch (IOException e) {
            return true;
        } finally {
            socket.close();
        }
    }

    /**
     * 强行停止进程
     *
     * @param isWindows
     * @param port
     * @throws IOException
     */
    public void killProcess(boolean isWindows, int port) throws IOException {
        killProcessOnPort(isWindows, port, Runtime.getRuntime());
    }

    /**
     * 关闭占用指定端口的进程
     * windows 系统使用：
     * netstat -ano | findstr "port"
     * taskkill /f /pid pid
     * linux 系统使用：
     * fuser -k -n tcp port
     * netstat -anp | grep port | awk '{print $7}'|awk -F '/' '{print $1}'|xargs kill -s 9
     *
     * @param isWindows
     * @param port
     * @param runtime
     */
    @VisibleForTesting
    void killProcessOnPort(boolean isWindows, int port, Runtime runtime) throws IOException {
        if (isWindows) {
            // The netstat output is decoded as GBK.
            String charsetName = "GBK";
            // findstr matches the port anywhere in a line, so validPort then keeps only lines
            // whose local-address port equals it.
            Process process = runtime.exec("cmd /c netstat -ano | findstr \"" + port + "\"");
            InputStream inputStream = process.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, charsetName));
            String str;
            String pid = null;
            while ((str = bufferedReader.readLine()) != null) {
                if (validPort(str, port)) {
                    String[] split = str.split(" ");
                    pid = split[split.length - 1];
                    break;
                }
            }
            bufferedReader.close();
            if (StringUtils.isNotEmpty(pid)) {
                runtime.exec("taskkill /F /pid " + pid);
            }
        } else {
            //linux
            runtime.exec(String.format("fuser -k -n tcp %d", port));
            runtime.exec(new String[]{"sh", "-c", String.format("netstat -anp | grep %d | awk '{print $7}' | awk -F '/' '{print $1}' | xargs kill -s 9", port)});
        }
    }


    /**
     * 验证当前展示的端口，是否是当前正在关闭的端口
     * 匹配规则：取协议之后的本地地址中最后一个冒号后面的端口
     *
     * @param currentPors
     * @param port
     * @return
     */
    public boolean validPort(String currentPors, int port) {
        Pattern pattern = Pattern.compile("^ *[a-zA-Z]+ +\\S+");
        Matcher matcher = pattern.matcher(currentPors);
        matcher.find();
        String currentAddress = matcher.group();
        int indexOfColon = currentAddress.lastIndexOf(":");
        String currentPort = currentAddress.substring(indexOfColon + 1);
        int thePort;
        try {
            // A non-numeric tail after the colon gives false instead of throwing.
            thePort = Integer.parseInt(currentPort);
        } catch (NumberFormatException e) {
            return false;
        }
        if (thePort == port) {
            return true;
        }
        return false;
    }

}
