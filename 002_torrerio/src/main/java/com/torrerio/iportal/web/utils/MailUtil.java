/*
 * Sends emails asynchronously on a shared cached thread pool. Each call submits a MailTask, whose
 * MailStatus the caller reads through the returned Future.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.EmailMessage;
import com.torrerio.server.config.IportalSMTPServer;
import com.torrerio.services.util.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/*
 * <p>
 * Title: MailUtil.java
 * </p>
 * 
 * <p>
 * Description: 邮件发送工具类
 * </p>
 * 
 */
public class MailUtil {

	private static ExecutorService executor;

	private MailUtil() {

	}

	/**
	 * Synchronized so that concurrent callers share one pool. A pool that was shut down is
	 * replaced, so sendEmail still works after destroy.
	 */
	private static synchronized ExecutorService getExecutor() {
		if (executor == null || executor.isShutdown()) {
			executor = Executors.newCachedThreadPool(new NamedThreadFactory("MailUtilSendEmail"));
		}
		return executor;
	}

	public static Future<MailStatus> sendEmail(IportalSMTPServer smtpServer, EmailMessage message) {
		return getExecutor().submit(new MailTask(smtpServer, message));
	}

	public static synchronized void destroy() {
		if (executor != null && !executor.isShutdown()) {
			// shutdown stops new tasks but lets tasks already submitted run to completion.
			executor.shutdown();
		}
	}

	public enum MailStatus {
		UNKNOWNHOST, CONNECTERROR, AUTHENTICATIONFAILED, SMTPADDRESSFAILED, FAILED, SUCCESS
	}
}
