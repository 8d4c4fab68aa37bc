/*
 * Queues message text for asynchronous writing: submit puts strings, or entries rendered by
 * Utils.entryToSegment, on an unbounded queue, and a thread launched by start runs the subclass's
 * writeContent.
 */
package com.torrerio.sps.core.history;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.StringUtils;

import java.util.concurrent.LinkedBlockingQueue;

@SuppressWarnings("java:S2142")
public abstract class AbstractHistoryWriter implements IHistoryWriter {
	/**
	 * 历史会话关闭标签。
	 */
	public static final String TAG_CLOSED = "****tag_history_closed****";

	/**
	 * 用于异步执行写入输出流
	 */
	protected Thread thread;

	protected LinkedBlockingQueue<String> messageQueue;

	protected AbstractHistoryWriter() {
		// The thread is created here but only runs after start(); calling start twice throws
		// IllegalThreadStateException.
		this.thread = new Thread(this::writeContent);
		this.messageQueue = new LinkedBlockingQueue<>();
	}

	@Override
	public void submit(String message) {
		// Null and empty messages are dropped, so nothing empty reaches the queue.
		if (StringUtils.isNullOrEmpty(message)) {
			return;
		}
		try {
			if (!StringUtils.isNullOrEmpty(message)) {
				this.messageQueue.put(message);
			}
		} catch (Exception exception) {
			LoggerUtils.error(AbstractHistoryWriter.class, exception);
		}
	}

	@Override
	public void start() {
		this.thread.start();
	}

	public abstract void writeContent();

	@Override
	public void submit(IHistoryEntry entry) {
		if (entry == null) {
			return;
		}
		String entryMessage = Utils.entryToSegment(entry);
		submit(entryMessage);
	}
}
