/*
 * Keeps one process-wide registry of external processes, recording the last expected state for
 * each id. startProcess launches a process through a caller-supplied builder and marks it ALIVE.
 * stopAllProcesses forcibly destroys the registered processes, marks them DEAD and drops them from
 * the registry, sparing "DaemonProcess" while the static restarting flag is set.
 * allProcessesTerminated checks only the processes still registered. Expected states outlive
 * removal, so getProcessState reports DEAD for stopped ids.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.services.util.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.cal10n.LocLogger;

/**
 * 管理系统中通过Java启动的进程
 *
 * 
 */
public class ProcessManager {

    // region 类枚举
    /**
     * 进程的期望状态
     *
     */
    public enum ExpectedProcessState {
        ALIVE, // 期望存活
        DEAD, // 期望关闭
        UNKNOWN // 未知
    }

    /**
     * 用来抽象每个需要控制的进程
     */
    @SuppressWarnings("PublicInnerClass")
    public interface ProcessWrapper {

        /**
         * 进程是否存活
         *
         * @return 存活为true
         */
        boolean isAlive();

        /**
         * 销毁进程
         */
        void destroyForcibly();

        /**
         * 获取进程实例
         *
         * @return 进程实例
         */
        Process getProcess();
    }

    /**
     * 用来构建一些特殊配置之后创建的进程
     */
    @SuppressWarnings("PublicInnerClass")
    public interface ProcessBuilderWrapper {

        /**
         * 启动进程
         *
         * @return ProcessWrapper
         * @throws IOException 启动异常
         */
        ProcessWrapper start() throws IOException;
    }

    // endregion

    private static final ProcessManager instance = new ProcessManager();
    /**
     * Keyed by a caller-chosen id. Starting the same id twice replaces the earlier wrapper, which
     * stopAllProcesses then no longer destroys.
     */
    private final Map<String, ProcessWrapper> processes = new HashMap<String, ProcessWrapper>();
    /**
     * Entries are never removed, so an id keeps its last state after its process leaves the
     * processes map.
     */
    private final Map<String, ExpectedProcessState> expectedStates =
            new HashMap<String, ExpectedProcessState>();
    private static final LocLogger logger = LogUtil.getLocLogger(ProcessManager.class);
    // 服务是否处于重启状态
    private static boolean restarting = false;

    private ProcessManager() {
    }

    public static ProcessManager getInstance() {
        return ProcessManager.instance;
    }

    /**
     * 设置重启状态
     *
     * @param value 重启状态，true 表示处于重启状态，false 为非重启状态
     */
    public static void setRestarting(boolean value) {
        ProcessManager.restarting = value;
    }

    /**
     * 获取当前系统是否处于重启状态
     *
     * @return 返回当前系统重启状态，true 为处于重启状态，false 为非重启状态
     */
    public static boolean isRestarting() {
        return ProcessManager.restarting;
    }

    /**
     * 启动进程.
     *
     * @param processId   进程 id
     * @param wpbuilder   ProcessBuilderWrapper 简单封装了启动进程的操作
     * @return 返回进程的wrapper
     * @throws IOException 启动失败时抛出
     */
    public ProcessWrapper startProcess(String processId, ProcessBuilderWrapper wpbuilder) throws IOException {
        // The message is logged before starting. If start throws IOException, nothing is
        // registered and no state is recorded for the id.
        logger.info("process " + processId + " has been started");
        ProcessWrapper processWrapper = wpbuilder.start();
        processes.put(processId, processWrapper);
        expectedStates.put(processId, ExpectedProcessState.ALIVE);
        return processWrapper;
    }

    /**
     * 获取当前进程的状态
     *
     * @param id 进程 id
     * @return ExpectedProcessState 进程状态
     */
    public ExpectedProcessState getProcessState(String id) {
        // Ids that were never started give UNKNOWN; ids that were started and then stopped give
        // DEAD.
        if (expectedStates.containsKey(id)) {
            return expectedStates.get(id);
        } else {
            return ExpectedProcessState.UNKNOWN;
        }
    }

    /**
     * 当前已存在进程全部终止
     *
     * @return 是否全部终止
     * @throws Exception 抛出异常
     */
    public boolean allProcessesTerminated() throws Exception {
        // An empty registry gives true, e.g. right after stopAllProcesses removed every entry. The
        // first live process found gives false. Only entries still registered are checked, such as
        // a spared daemon or null wrappers.
        Iterator<Map.Entry<String, ProcessWrapper>> iter = processes.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, ProcessWrapper> pair = iter.next();
            ProcessWrapper value = pair.getValue();
            if (value.isAlive()) {
                return false;
            }
        }
        return true;
    }

    // region 停止服务
    public void stopAllProcesses() {

        Iterator<Map.Entry<String, ProcessWrapper>> iter = processes.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, ProcessWrapper> pair = iter.next();

            ProcessWrapper value = pair.getValue();

            // 重启服务的时候，守护进程本身不用停止
            if (ProcessManager.restarting && "DaemonProcess".equals(pair.getKey())) {
                continue;
            }

            // Null wrappers stay in the map with their previous expected state.
            if (value == null) {
                continue;
            }
            String key = pair.getKey();
            logger.info("process " + key + " start destroy");
            // 先设置期望状态为关闭，再销毁进程
            expectedStates.put(key, ExpectedProcessState.DEAD);
            value.destroyForcibly();
            logger.info("process " + key + " has been destroyed");
            // Removing through the iterator is what allows deletion while looping; calling
            // processes.remove here would make the next iteration step throw
            // ConcurrentModificationException.
            iter.remove();
        }
    }
    // endregion
}
