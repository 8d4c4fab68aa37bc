/*
 * Gives child processes a grace period and then stops any that remain. run does nothing until
 * setEnabled(true) is called. The flag and the wait length are static, so they apply to every
 * instance.
 */
package com.torrerio.server.host.webapp.handlers;

import com.google.common.annotations.VisibleForTesting;
import com.torrerio.server.host.webapp.ProcessManager;
import com.torrerio.services.util.LogUtil;

import org.slf4j.cal10n.LocLogger;

/**
*   等待子进程退出，超过等待秒数仍未退出则销毁。
 */
public class SubProcessExitRunnable implements Runnable {

    private static final LocLogger logger = LogUtil.getLocLogger(SubProcessExitRunnable.class);

    private static long waitToExitSeconds = 15;

    private ProcessManager processManager = ProcessManager.getInstance();

    private static boolean enabled = false;

    public static void setEnabled(boolean val) {
        enabled = val;
    }

    @Override
    public void run() {
        if (!enabled) {
            return;
        }

        int i = 0;
        logger.debug("Waiting before subProcess exit");
        try {
            // With waitToExitSeconds at 15, the check runs up to 15 times, one second apart. A
            // value of 0 skips polling and stops the processes at once.
            while (i++ < waitToExitSeconds) {
                if (processManager.allProcessesTerminated()) {
                    logger.debug("Confirm AllSubProcess exit");
                    return;
                }
                Thread.sleep(1000);
            }
        }
        catch (Exception e) {
            logger.info(e.getMessage());
        }
        logger.info("start destroy process");
        processManager.stopAllProcesses();

        logger.info("destroy process done");
    }

    @VisibleForTesting
    protected void setProcessManager(ProcessManager manager) {
        this.processManager = manager;
    }

    public static void setWaitToExitSeconds(long waitSeconds) {
        waitToExitSeconds = waitSeconds;
    }
}
