/*
 * When enabled, the task waits a configurable number of seconds and then ends the JVM with status
 * 0 through a replaceable ExitManager. The enabled flag and the delay are static, so they must be
 * set before run; when disabled, run returns at once.
 */
package com.torrerio.server.host.webapp.handlers;

import com.google.common.annotations.VisibleForTesting;
import com.torrerio.services.util.LogUtil;

import org.slf4j.cal10n.LocLogger;

/**
 * <p>
 * 关闭主进程的任务，启用时等待一定时间后关闭主进程
 * </p>
 */
public class MainProcessExitRunnable implements Runnable {
	
	private static final LocLogger logger = LogUtil.getLocLogger(MainProcessExitRunnable.class);
	/**
	 * Seconds, default 30; multiplied by 1000 for Thread.sleep.
	 */
	private static long waitToExitSeconds = 30;	
	private ExitManager exitManager = new ExitManager();
	/**
	 * 是否启用关闭主进程功能
	 */
	private static boolean enabled = false;
	
	@Override
	public void run() {
		if (!enabled) {
			return;
		}
		try {
			logger.debug("Waiting before mainProcess exit");
			// If the sleep is interrupted or fails, the error is logged and the exit still
			// happens, just earlier than planned.
			Thread.sleep(waitToExitSeconds*1000);
		} catch (Exception e) {
			logger.info(e.getMessage());
		}
		logger.info("MainProcess exit");
		if (exitManager != null) {
			try {
				exitManager.exit();
			} catch (Exception e) {
				logger.info(e.getMessage());
			}
		}
	}
	
	
	/**
	 * Wrapping System.exit lets tests swap in a manager that does not stop the JVM.
	 */
	public class ExitManager {
		public void exit() throws Exception {
			System.exit(0);
		}
	}

	public static void setWaitToExitSeconds(long waitToExitSeconds) {
		MainProcessExitRunnable.waitToExitSeconds = waitToExitSeconds;
	}

	public static void setEnabled(boolean enabled) {
		MainProcessExitRunnable.enabled = enabled;
	}
	
	@VisibleForTesting
	protected void setExitManager(ExitManager exitManager) {
		this.exitManager = exitManager;
	}
	
}
