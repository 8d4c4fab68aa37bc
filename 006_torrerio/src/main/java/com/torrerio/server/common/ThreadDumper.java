/*
 * Produces text dumps of all live JVM threads, either on request or whenever a new file appears in
 * a "threaddump" subdirectory of the directory passed to the constructor. start() builds an
 * observer and a monitor through the two replaceable factories. It registers a listener whose
 * onFileCreate writes the dump into the new file, then starts polling on threads named with the
 * threaddump_monitor_ prefix. The monitor field is the shared running flag: it is non-null only
 * between a start and a stop, so repeated start() or stop() calls do nothing extra. Dump text is a
 * JMX ThreadInfo snapshot passed through a formatter strategy, and dump() writes it as UTF-8.
 */
package com.torrerio.server.common;

import com.torrerio.server.host.webapp.handlers.BasicHandler;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.NamedThreadFactory;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ThreadFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.monitor.FileAlterationListenerAdaptor;
import org.apache.commons.io.monitor.FileAlterationMonitor;
import org.apache.commons.io.monitor.FileAlterationObserver;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * <p>
 * Description:提供线程堆栈文件的生成管理功能
 * </p>
 */
public class ThreadDumper{
    private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.server.host.webapp.WebAppHost");
    private static final LocLogger logger = LogUtil.getLocLogger(BasicHandler.class, resourceManager);
    private static final String monitorThreadNamePrefix = "threaddump_monitor_";
    /**
     * Polling period for FileAlterationMonitor, so a file created in the watched directory is
     * noticed up to about 3 seconds later.
     */
    private static final long monitorInterval = 3000;// ms
    /**
     * Appended to the constructor's directory; the observer watches this subdirectory, not the
     * parent.
     */
    private static final String dumpDirName = "threaddump";
    /**
     * Both factories are read only in startMonitor(), so the package-private setters must be
     * called before start() to have any effect.
     */
    private Factory<FileAlterationObserver> observerFactory;
    private Factory<FileAlterationMonitorDelegate> monitorFactory;
    private ThreadDumperGenerate generator = new JMXThreadDumperGenerate();
    private ThreadDumperFormater formatter = new DefaultThreadDumperFormater();
    /**
     * Null while stopped. startMonitor() assigns it and stopMonitor() clears it, and
     * start()/stop() test it to decide whether to act.
     */
    private FileAlterationMonitorDelegate monitor;

    /**
     * Deferred construction: startMonitor() calls newInstance() on each start, so an
     * implementation should return a fresh object each time.
     */
    interface Factory<V> {
        V newInstance();
    }

    public ThreadDumper(File dirToMonitor) {
        this.observerFactory = new FileAlterationObserverFactory(new File(dirToMonitor, dumpDirName));
        this.monitorFactory = new FileAlterationMonitorFactory();
    }

    public boolean start() {
        // Already running: report success without creating a second monitor, so repeated calls
        // don't stack pollers.
        if (monitor != null) {
            return true;
        }
        return startMonitor();
    }

    public void stop() {
        // Calling stop() before any start() is a no-op.
        if (monitor == null) {
            return;
        }
        stopMonitor();
    }

    /**
     * 生成线程堆栈。
     */
    public String generate() {
        // The snapshot is taken first; the formatter then adds a timestamp and a JVM header line
        // before the per-thread text.
        ThreadInfo[] infos = this.generator.generate();
        return this.formatter.format(infos);
    }

    /**
     * 将线程堆栈信息转储到指定目标。
     * 不应抛出异常，转储成功则返回true，失败则false。
     * 
     * @param out 目标对象
     */
    public boolean dump(OutputStream out) {
        String dumpText = generate();
        // An IOException becomes false, so callers never see a write exception. The stream is not
        // closed here; the caller owns it.
        try {
            IOUtils.write(dumpText, out, "utf-8");
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs on the monitor thread for each newly created file and overwrites that file with the
     * dump, so the file serves as both trigger and output.
     */
    void dumpToFile(File file) {
        logger.info("dump the thread stacks to file " + file.getAbsolutePath());
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            dump(stream);
        } catch (FileNotFoundException e) {
            logger.debug("initAndStartFileMonitor FileNotFoundException ", e);
        } finally {
            // closeQuietly also covers the case where opening failed and stream is still null.
            IOUtils.closeQuietly(stream);
        }
    }

    FileAlterationMonitorDelegate getMonitor() {
        return this.monitor;
    }

    void setMonitor(FileAlterationMonitorDelegate monitor) {
        this.monitor = monitor;
    }

    Factory<FileAlterationObserver> getObserverFactory() {
        return this.observerFactory;
    }

    void setObserverFactory(Factory<FileAlterationObserver> observerFactory) {
        this.observerFactory = observerFactory;
    }

    Factory<FileAlterationMonitorDelegate> getMonitorFactory() {
        return this.monitorFactory;
    }

    void setMonitorFactory(Factory<FileAlterationMonitorDelegate> monitorFactory) {
        this.monitorFactory = monitorFactory;
    }

    boolean startMonitor() {
        // A new observer is built on every start, so listeners from an earlier run are not carried
        // over.
        FileAlterationObserver observer = this.observerFactory.newInstance();
        observer.addListener(new FileAlterationListenerAdaptor() {
            @Override
            public void onFileCreate(File file) {
                dumpToFile(file);
            }
        });
        this.monitor = this.monitorFactory.newInstance();
        this.monitor.addObserver(observer);
        // The thread factory has to be set before monitor.start(), because that call creates the
        // polling thread.
        this.monitor.setThreadFactory(new NamedThreadFactory(monitorThreadNamePrefix));
        try {
            this.monitor.start();
        } catch (Exception e) {
            // Any exception from starting is reported as false.
            return false;
        } 
        return true;
    }

    void stopMonitor() {
        try {
            // Stop errors are swallowed, and the field is cleared either way so a later start()
            // builds a fresh monitor.
            this.monitor.stop();
        } catch (Exception e) {
            // 停止失败时忽略
        }
        this.monitor = null;
    }

    /**
     * 创建monitor代理，使monitor可以延后创建。
     */
    static class FileAlterationMonitorFactory implements Factory<FileAlterationMonitorDelegate> {
        public FileAlterationMonitorDelegate newInstance() {
            return new FileAlterationMonitorDelegate(monitorInterval);
        }
    }

    /**
     * Passes each call straight to a FileAlterationMonitor built with the given interval; because
     * the class isn't final, a factory can return a subclass that overrides these calls.
     */
    static class FileAlterationMonitorDelegate {
        private FileAlterationMonitor monitor;

        public FileAlterationMonitorDelegate(long monitorInterval){
            this.monitor = new FileAlterationMonitor(monitorInterval);
        }

        public void start() throws Exception {
            monitor.start();
        }

        public void stop() throws Exception {
            monitor.stop();
        }

        public void setThreadFactory(ThreadFactory namedThreadFactory) {
            monitor.setThreadFactory(namedThreadFactory);
        }

        public void addObserver(FileAlterationObserver observer) {
            monitor.addObserver(observer);
        }
    }

    /**
     * 创建指定路径的observer，使observer可以延后创建。
     */
    static class FileAlterationObserverFactory implements Factory<FileAlterationObserver> {
        private File monitorFile;

        public FileAlterationObserverFactory(File monitorFile){
            this.monitorFile = monitorFile;
        }

        /**
         * Each call creates a new observer on the same fixed path.
         */
        public FileAlterationObserver newInstance() {
            return new FileAlterationObserver(this.monitorFile);
        }
    }

    /**
     * 线程堆栈生成策略类
     */
    interface ThreadDumperGenerate {
        ThreadInfo[] generate();
    }

    /**
     * JMX方式的线程堆栈生成策略
     */
    static class JMXThreadDumperGenerate implements ThreadDumperGenerate {
        private ThreadMXBean threadBean;

        public JMXThreadDumperGenerate() {
            this.threadBean = ManagementFactory.getThreadMXBean();
        }

        public ThreadInfo[] generate() {
            // The two true flags add locked monitors and ownable synchronizers to each ThreadInfo.
            return threadBean.dumpAllThreads(true, true);
        }
    }

    /**
     * 格式化策略类
     */
    interface ThreadDumperFormater {
        String format(ThreadInfo[] threadInfos);
    }

    /**
     * ThreadInfo信息的简单文本格式化
     * 适用于通过JMX方式获取的ThreadInfo
     */
    static class DefaultThreadDumperFormater implements ThreadDumperFormater {
        /**
         * Output is a timestamp line, a header line, and then each thread's ThreadInfo.toString()
         * text in array order; an empty array yields just the two lines.
         */
        public String format(ThreadInfo[] threadInfos) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(formatTimestamp());
            buffer.append('\n');
            buffer.append(formatHeader());
            buffer.append('\n');
            for (ThreadInfo info : threadInfos) {
                appendThreadInfo(info, buffer);
            }
            return buffer.toString();
        }

        String formatHeader() {
            StringBuffer buffer = new StringBuffer();
            // Produces a line such as "Full thread dump <vm name> (<vm version> <vm info>):".
            buffer.append("Full thread dump ");
            buffer.append(SystemUtils.JAVA_VM_NAME);
            buffer.append(" (");
            buffer.append(SystemUtils.JAVA_VM_VERSION);
            buffer.append(" ");
            buffer.append(SystemUtils.JAVA_VM_INFO);
            buffer.append("):");
            return buffer.toString();
        }

        Object formatTimestamp() {
            // A new SimpleDateFormat is created on each call, so no formatter instance is shared
            // between threads.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        }

        void appendThreadInfo(ThreadInfo info, StringBuffer buffer) {
            // ThreadInfo.toString() shows only a limited number of stack frames per thread.
            buffer.append(info.toString());
        }
    }
}
