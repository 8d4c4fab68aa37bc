/*
 * Launches a separate daemon JVM and keeps a TLS socket link to it over 127.0.0.1. `start` runs
 * `StartDaemonThread`, which opens a loopback server socket and starts the daemon process with
 * that socket's port in its environment. The thread then accepts the daemon's connection, reads
 * the daemon's own port as a length-prefixed serialized Integer, and attaches a
 * `ServerDaemonObserver` to that port. `connect` skips the launch and takes the port from the
 * environment instead. The observer's thread sends a 0 byte every 500 ms. `stop` sends 1,
 * `updatePort` sends 2, `setScheduledRestart` sends 3, and `initSuccess` and `initFailed` send 4
 * and 5.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.services.DefaultSSLServerSocketFactory;
import com.torrerio.services.DefaultSSLSocketFactory;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.serialization.ValidatingObjectInputStream;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class ServerDaemonClient {
    private final static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.host.webapp.WebAppHost");
    private final static LocLogger logger = LogUtil.getLocLogger(ServerDaemonClient.class, resourceManager);

    /**
     * Stays -1 until the handshake in `StartDaemonThread` or `connect` sets it.
     */
    private int daemonPort = -1;
    /**
     * Assigned by the `ServerDaemonObserver` constructor. Until then, every method that sends a
     * byte does nothing.
     */
    private ServerDaemonObserver observer;
    /**
     * Computed once in the constructor. Without the startup script, `start` never launches a
     * daemon.
     */
    private boolean startupFileExists;
    /**
     * Set by `start` and `connect` and cleared by `stop`. `isConnected` reports it.
     */
    private volatile boolean started = false;
    private boolean windows;
    private boolean agentMode;
    private static class ServerDaemonObserverThread extends Thread {

        private ServerDaemonObserver observer;

        public ServerDaemonObserverThread(ServerDaemonObserver observer) {
            this.observer = observer;
        }

        public void run() {
            while (!isInterrupted()) {
                try {
                    logger.debug("connected to " + this.observer.getDaemonPort());
                    while (!isInterrupted()) {
                        try {
                            // Heartbeat. The first send also opens the socket lazily through
                            // `connectIfNeeded`.
                            observer.sendByte(new byte[]{0});
                            Thread.sleep(500);
                        } catch (IOException e6) {
                            return;
                        }
                    }
                } catch (InterruptedException e6) {
                    Thread.currentThread().interrupt();
                } finally {
                    // The quit byte 1 goes out only on interruption while no restart is flagged.
                    // During a scheduled restart the daemon is left running without a quit
                    // message.
                    if (isInterrupted() && !Tool.isRestart()) {
                        try {
                            logger.debug("writing Interrupte message.");
                            observer.sendByte(new byte[]{1});
                            logger.debug("write Interrupte message end.");
                        } catch (IOException ex) {
                            logger.debug("writing Interrupte message failed.", ex);
                        }
                    }
                    if (observer.getSocket() != null) {
                        try {
                            observer.getSocket().close();
                        } catch (IOException e11) {
                            logger.debug(e11.getMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * Owns the single socket to the daemon port. `sendByte` is synchronized, so heartbeat bytes
     * and messages from the client cannot interleave on the stream.
     */
    private static class ServerDaemonObserver {

        private ServerDaemonClient client;
        private volatile Thread thread;
        private int daemonPort;
        private volatile Socket socket;
        private OutputStream outputStream;

        public int getDaemonPort() {
            return daemonPort;
        }

        public Socket getSocket() {
            return socket;
        }

        public void setSocket(Socket socket) {
            this.socket = socket;
        }

        public ServerDaemonObserver(ServerDaemonClient client, int daemonPort) {
            this.client = client;
            // Registering on the client here is what enables `updatePort`, `setScheduledRestart`,
            // `initSuccess` and `initFailed`.
            this.client.observer = this;
            this.daemonPort = daemonPort;
        }

        /**
         * Starts only the heartbeat thread; the socket is opened by its first send.
         */
        public void start() throws IOException {

            this.thread = new ServerDaemonObserverThread(this);
            this.thread.setDaemon(true);
            this.thread.setName("KeepInTouchWithDaemon");
            this.thread.start();
        }

        public synchronized void sendByte(byte[] bytes) throws IOException {
            connectIfNeeded();
            socket.getOutputStream().write(bytes);
            socket.getOutputStream().flush();
        }

        private void connectIfNeeded() throws IOException {
            if (socket == null) {
                // Connects only to the loopback address through the TLS socket factory. The socket
                // then stays assigned to the field, and the heartbeat thread's finally block
                // closes it.
                socket = DefaultSSLSocketFactory.createSocket("127.0.0.1",daemonPort);
                logger.debug("connected to " + daemonPort);
            }
        }

        /**
         * Interrupts the heartbeat first, then sends quit unless a restart is flagged, and waits
         * at most 3 seconds for the thread to end.
         */
        public void stop() {
            if(thread != null) {
                thread.interrupt();
                if (!Tool.isRestart()){
                    try {
                        sendByte(new byte[]{1});
                    } catch (IOException e){
                        logger.debug("send quit command exception.",e);
                    }
                }
                try {
                    thread.join(3000);
                } catch (InterruptedException e){
                    Thread.currentThread().interrupt();
                }
            }
        }
    }


    /**
     * Inner class, so it writes the enclosing client's `daemonPort` and builds the observer for
     * it. All failures end in the finally block, which closes both sockets.
     */
    private class StartDaemonThread extends Thread {

        private ServerSocket serverSocket;
        private Socket daemonSocket;

        public StartDaemonThread() {
            super("StartDaemon");
            setDaemon(true);
            setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    logger.debug("StartDaemon exception.", e);
                }
            });
        }

        @Override
        public void run() {

            try {

                try {
                    int port = ServerDaemonUtil.getLiteningPortFromEnv();

                    if (port < 0) {
                        port = ServerDaemonUtil.getMainProcessPortFromEnv();
                    }
                    if (port < 0) {
                        port = 0;
                    }
                    this.serverSocket = DefaultSSLServerSocketFactory.createServerSocket(port, 0, InetAddress.getByName("127.0.0.1"));
                } catch (IOException e) {
                    logger.debug("", e);
                    return;
                }

                List<String> command = buildCommand(windows);

                ProcessBuilder processBuilder = new ProcessBuilder(command);
                try {

                    // If commons-cli's `CommandLineParser` cannot be loaded, the resulting
                    // `ClassNotFoundException` lands in the catch below and no daemon is launched.
                    Class.forName("org.apache.commons.cli.CommandLineParser");

                    StringBuilder classpath = buildClassPath();
                    logger.debug("CLASSPATH:" + classpath.toString());
                    processBuilder.environment().put("CLASSPATH", classpath.toString());
                    // Passes the socket's actual bound port, which matters when 0 was requested,
                    // so the child knows where to connect back.
                    processBuilder.environment().put("com.torrerio.server.daemonport", String.valueOf(this.serverSocket.getLocalPort()));
                    processBuilder.environment().put("com.torrerio.server.daemonprocessport",
                            String.valueOf(ServerDaemonUtil.getDemonProcessPortFromEnv()));
                    processBuilder.redirectErrorStream(true);

                    if (logger.isDebugEnabled()) {
                        IterableUtil.iterate(processBuilder.environment().entrySet(),
                                new IterableUtil.Visitor<Map.Entry<String, String>>() {
                                    @Override
                                    public boolean visit(Map.Entry<String, String> entry) {
                                        logger.debug(entry.getKey() + "=" + entry.getValue());
                                        return false;
                                    }
                                });
                    }

                    // Error output is merged into standard output, and this reader thread drains
                    // it into the debug log. Reading the output keeps the child from blocking on a
                    // full pipe.
                    new ReadInputThread(ProcessManager.getInstance().startProcess(processName,
                            new DefaultProcessBuilderWrapper(processBuilder)).getProcess().getInputStream(), "ReadDaemonProcessOutput") {
                        @Override
                        public void run() {
                            logger.debug("reading subprocess output");
                            BufferedReader out = new BufferedReader(new InputStreamReader(
                                    this.inputStream));
                            try {
                                String line = "";
                                while ((line = out.readLine()) != null) {
                                    logger.debug(line);
                                }
                            } catch (IOException e) {
                                logger.debug("", e);
                            } finally {
                                IOUtils.closeQuietly(out);
                            }
                        }
                    }.start();
                    logger.debug("start ServerDaemon completed.");
                } catch (IOException | ClassNotFoundException e) {
                    logger.debug("start ServerDaemon failed.", e);
                    return;
                }

                InputStream in = null;

                try {

                    // Waits for exactly one connection from the daemon and then closes the
                    // listener.
                    this.daemonSocket = serverSocket.accept();
                    serverSocket.close();
                } catch (IOException e) {
                    logger.debug("", e);
                    return;
                }
                try (OutputStream out = this.daemonSocket.getOutputStream()) {
                    in = this.daemonSocket.getInputStream();
                    // Handshake framing: one length byte (0 to 255), then that many bytes of a
                    // serialized Integer. A result of -1 means the daemon closed the connection
                    // before sending.
                    int length = in.read();
                    if (length < 0) {
                        throw new IOException("daemon connection closed");
                    }
                    byte[] buffer = new byte[length];
                    int pos = 0;
                    int got = 0;
                    // Accumulates partial reads until `length` bytes fill the buffer. `pos` and
                    // `got` advance together.
                    while (got < length) {
                        int read = in.read(buffer, pos, length - got);
                        got += read;
                        pos += read;
                    }
                    Object obj = readIntegerObject(buffer);
                    if (obj instanceof Integer) {
                        daemonPort = ((Integer) obj).intValue();
                    } else {
                        // `IllegalStateException` is not caught below. It passes through both
                        // finally blocks and reaches the uncaught-exception handler, which logs
                        // it.
                        throw new IllegalStateException("unexpect object received");
                    }
                    out.write("".getBytes());
                    out.flush();
                    logger.debug("read daemonPort:" + daemonPort);
                } catch (IOException e) {
                    logger.debug("", e);

                    // On an I/O failure in the handshake, a fresh thread starts over with a new
                    // server socket and a new daemon process.
                    new StartDaemonThread().start();
                    return;
                } finally {
                    IOUtils.closeQuietly(in);
                }

                try {
                    new ServerDaemonObserver(ServerDaemonClient.this, daemonPort).start();
                } catch (IOException e) {
                    logger.debug("", e);
                    return;
                }

            } finally {
                // Calls the override below, so the server socket and daemon socket are closed on
                // every exit path.
                interrupt();
            }
        }

        /**
         * Builds the argument list: on non-Windows "setsid" first, then the java executable, the
         * options from `Tool.appendJavaOpts`, the launcher class with "-daemon", the value of
         * `sun.java.command` when set, and on non-Windows a trailing "&".
         */
        private List<String> buildCommand(boolean windows) {
            List<String> command = new ArrayList<String>();

            if (!windows) {
                command.add("setsid");
            }

            command.add(findJavaExecutable());

            Tool.appendJavaOpts(command);

            command.add("com.torrerio.server.daemon.ServerDaemonLauncher");
            command.add("-daemon");
            String mainClass = System.getProperty("sun.java.command");
            if (mainClass != null) {
                command.add(mainClass);
            }
            if (!windows) {
                command.add("&");
            }
            return command;
        }

        private String findJavaExecutable() {
            String javaPath = getDefaultJavaPath(); // 默认jre的位置

            try {
                // Prefers the bundled JRE found relative to the server home. Otherwise it scans
                // PATH, whose key is matched case-insensitively so "Path" also counts, and takes
                // the first directory holding java or java.exe. If nothing is found, the default
                // path is returned anyway.
                if (hasJavaExecutable(new File(javaPath).getParent())) {
                    return javaPath;
                }
                final Map<String, String> env = System.getenv();
                final IterableUtil.Container<String> pathValue = new IterableUtil.Container<String>();
                IterableUtil.iterate(env.entrySet(), new IterableUtil.Visitor<Map.Entry<String, String>>() {
                    @Override
                    public boolean visit(Map.Entry<String, String> entry) {
                        if ("path".equalsIgnoreCase(entry.getKey())) {
                            pathValue.set(entry.getValue());
                            // Returning true here marks the match for PATH; other keys return
                            // false.
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                String[] pathValues = pathValue.get() == null ? new String[0] : pathValue.get()
                        .split(File.pathSeparator);

                if (pathValues.length != 0) {
                    for (String path : pathValues) {
                        if (hasJavaExecutable(path)) {
                            javaPath = new File(new File(path), "java").getAbsolutePath();
                            break;
                        }
                    }
                }
            } finally {
                logger.debug(javaPath);
            }
            return javaPath;
        }

        private String getDefaultJavaPath() {
            File iserver = new File(Tool.getIserverHome());
            return new File(iserver, "../../support/jre/bin/java").getAbsolutePath();
        }

        private boolean hasJavaExecutable(String path) {
            File dir = new File(path);
            if (!dir.isDirectory()) {
                return false;
            }
            String[] children = dir.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    if (name == null) {
                        return false;
                    }
                    if (name.equalsIgnoreCase("java")) {
                        return true;
                    }
                    if (name.equalsIgnoreCase("java.exe")) {
                        return true;
                    }
                    return false;
                }
            });
            // Directories that cannot be listed give null and count as having no executable.
            return children != null && children.length != 0;
        }

        private StringBuilder buildClassPath() {
            // Starts from `java.class.path`. For every loaded package, it asks the context class
            // loader for resources at the package path and derives the jar or directory that
            // contains each one. URLs that were already handled are skipped.
            StringBuilder classPath = new StringBuilder(System.getProperty("java.class.path"));

            Package[] packages = Package.getPackages();
            ClassLoader c = Thread.currentThread().getContextClassLoader();
            HashSet<String> processedPath = new HashSet<>();
            Set<String> processedURL = new HashSet<String>();
            for (Package p : packages) {
                String name = p.getName();
                name = name.replace('.', '/');

                Enumeration<URL> urls = null;
                try {
                    urls = c.getResources(name);
                } catch (IOException e) {
                    continue;
                }
                while (urls.hasMoreElements()) {
                    URL url = urls.nextElement();
                    if (processedURL.contains(url.toExternalForm())) {
                        continue;
                    }
                    processedURL.add(url.toExternalForm());
                    // A jar URL such as "jar:file:/a/b.jar!/com/x" has the URL path
                    // "file:/a/b.jar!/com/x", and this call reduces it to "/a/b.jar!/com/x" with
                    // escapes decoded.
                    String path = URI.create(url.getPath()).getPath();
                    appendClassPathEntry(classPath, path, name,processedPath);
                }
            }
            return classPath;
        }

        private void appendClassPathEntry(StringBuilder builder, String path, String packagePath,
                                          Set<String> appended) {

            boolean append = false;
            String entry = null;
            int index = -1;
            // Example: "/a/b.jar!/com/x" is cut after ".jar" to "/a/b.jar" and appended. A
            // directory path "/a/classes/com/x" with package "com/x" is cut to "/a/classes/" and
            // goes to the front. Lower-casing is used only to locate ".jar"; the entry keeps its
            // original case.
            index = path.toLowerCase(Locale.ENGLISH).indexOf(".jar");
            if (index != -1) {
                append = true;
                entry = path.substring(0, index + 4);
            } else {
                int i = path.lastIndexOf(packagePath);
                if (i == -1) {
                    return;
                }
                entry = path.substring(0, i);
            }
            if (appended.contains(entry)) {
                return;
            } else {
                logger.debug(entry);
                appended.add(entry);
            }
            if (append) {
                builder.append(File.pathSeparator).append(entry);
            } else {

                // The two inserts at index 0 produce "entry" + separator + the existing path, so
                // directory roots come before `java.class.path` and the jars.
                builder.insert(0, File.pathSeparator).insert(0, entry);
            }
        }

        /**
         * Closing the sockets makes a blocked `accept` or `read` throw, which ends `run`. On a
         * thread that never ran, such as the one in `getThreadCommand`, both sockets are null and
         * only the interrupt flag is set.
         */
        @Override
        public void interrupt() {
            if (serverSocket != null) {
                try {
                    serverSocket.close();
                } catch (IOException e) {
                }
            }
            if (daemonSocket != null) {
                try {
                    daemonSocket.close();
                } catch (IOException e) {
                }
            }
            super.interrupt();
        }

    }

    private static Object readIntegerObject(byte[] buffer) throws IOException {
        try (ValidatingObjectInputStream ois = new ValidatingObjectInputStream(new ByteArrayInputStream(buffer))) {
            // Only `Integer` and `Number` classes are accepted during deserialization; any other
            // class in the stream is rejected.
            return ois.accept(Integer.class, Number.class).readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }

    public ServerDaemonClient() {
        // A non-blank `agentId` property puts the client in agent mode, in which `start` never
        // launches a daemon.
        if (StringUtils.isNotBlank(System.getProperty("agentId", ""))){
            agentMode = true;
        }
        windows = System.getProperty("os.name").toLowerCase().contains("windows");
        // The startup script is looked for in the working directory, with the .bat or .sh name
        // chosen by the `os.name` check.
        File startupFile = new File(new File(System.getProperty("user.dir")), windows ? "startup.bat"
                : "startup.sh");
        startupFileExists = startupFile.exists();

        logger.debug(startupFile.getAbsolutePath() + (startupFileExists ? " exist." : " does not exist"));
    }

    public void start() {
        // Launches at most once per `started` cycle, and only when the startup script exists and
        // the client is not in agent mode.
        if (!startupFileExists || started || agentMode) {
            return;
        }
        started = true;
        new StartDaemonThread().start();
    }

    public void stop() {
        started = false;
        if (observer != null) {
            observer.stop();
        }
    }

    /**
     * Attaches to a daemon whose port the environment supplies. Values of zero or below mean there
     * is no daemon, and the call returns without connecting.
     */
    public void connect() {

        int port = ServerDaemonUtil.getLiteningPortFromEnv();

        if (port <= 0) {
            return;
        }

        this.daemonPort = port;
        try {
            new ServerDaemonObserver(this, daemonPort).start();
            started = true;
        } catch (IOException e) {
            logger.debug("", e);
        }
    }

    public boolean isConnected() {
        return this.started;
    }

    /**
     * Only `true` has an effect: it sets the global restart flag, so that stopping skips the quit
     * byte, and then sends byte 3. `false` neither clears the flag nor sends anything.
     */
    public void setScheduledRestart(boolean restart) {
        if (restart) {
            Tool.setRestart(true);
        }
        if (observer != null && restart) {
            try {
                observer.sendByte(new byte[]{3});
            } catch (IOException e) {logger.debug(e.getMessage());
            }
        }
    }

    public void updatePort(int port) {
        if (observer != null) {
            try {
                byte[] value = SerializationUtils.serialize(port);
                // Same framing the daemon uses in the handshake: type byte 2, a one-byte length,
                // then the serialized Integer.
                byte[] buffer = new byte[]{2, (byte) value.length};
                buffer = ArrayUtils.addAll(buffer, value);
                observer.sendByte(buffer);

            } catch (IOException e) {
                logger.debug(e.getMessage());
            }
        }
    }

    public void initSuccess() {
        try {
            sendBytes((byte) 4);
        } catch (IOException e) {
            logger.debug(e.getMessage(), e);
        }
    }

    private void sendBytes(byte... bytes) throws IOException {
       if (observer == null){
           return;
       }
       observer.sendByte(bytes);
    }

    public void initFailed() {
        try {
            sendBytes((byte) 5);
        } catch (IOException e) {
            logger.debug(e.getMessage(), e);
        }
    }

    /**
     * Creates a thread it never starts, only to reuse `buildCommand`. The `interrupt` call
     * afterwards closes no sockets, because none were opened.
     */
    protected List<String> getThreadCommand(boolean windows) {
        StartDaemonThread thread = new StartDaemonThread();
        List<String> command = thread.buildCommand(windows);
        thread.interrupt();
        return command;
    }
    /**
     * Name under which `ProcessManager` starts the daemon process.
     */
    public final static String processName = "DaemonProcess";
}
