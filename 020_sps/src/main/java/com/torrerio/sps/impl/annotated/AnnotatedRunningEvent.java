package com.torrerio.sps.impl.annotated;

import java.util.EventObject;

/**
 *该类继承自类EventObject，表示流程运行事件。
 *AnnotatedRunningEvent
 *
 */
public class AnnotatedRunningEvent extends EventObject {
	/**
	 * 是否为不确定进度
	 */
	private boolean indeterminate = false;
	/**
	 *最近的进度信息
	 */
	private int progress;
	/**
	 *消息
	 */
	private String message;
	/**
	 *剩余时间
	 */
	private long remainTime;
	/**
	 *总时间
	 */
	private long totalTime;
	/**
	 *取消状态
	 */
	private boolean cancel = false;

	/**
	 * Creates a new <code>EventObject</code>. 创建不确定进度的事件，仅包含消息。
	 *
	 * @param source the object on which the Event initially occurred.
	 * @param newMessage 消息
	 * @throws IllegalArgumentException if source is null.
	 */
	public AnnotatedRunningEvent(Object source, String newMessage) {
		// A message-only event is indeterminate, with progress 0 and cancel false. EventObject
		// rejects a null source.
		super(source);
		message = newMessage;
		indeterminate = true;
	}

	/**
	 * 调用自身类构造函数
	 * @param source 事件源
	 * @param newProgress 最近的进度消息
	 * @param newMessage 消息
	 */
	public AnnotatedRunningEvent(Object source, int newProgress, String newMessage) {
		this(source, newProgress, newMessage, 0, 0);
	}

	/**
	 *
	 * @param source 事件源
	 * @param newProgress 进度
	 * @param newMessage 消息
	 * @param newRemainTime 剩余时间
	 */
	public AnnotatedRunningEvent(Object source, int newProgress, String newMessage, long newRemainTime) {
		this(source, newProgress, newMessage, newRemainTime, 0);
	}

	/**
	 *
	 * @param source 事件源
	 * @param newProgress 进度
	 * @param newMessage 消息
	 * @param newRemainTime 剩余时间
	 * @param newTotalTime 总时间
	 */
	public AnnotatedRunningEvent(Object source, int newProgress, String newMessage, long newRemainTime, long newTotalTime) {
		super(source);
		progress = newProgress;
		message = newMessage;
		remainTime = newRemainTime;
		totalTime = newTotalTime;
		// This constructor leaves cancel false.
		indeterminate = false;
	}

	/**
	 *
	 * @param source 事件源
	 * @param newProgress 进度
	 * @param newMessage 消息
	 * @param newRemainTime 剩余时间
	 * @param newTotalTime 总时间
	 * @param newIsCancel 新取消标志
	 */
	public AnnotatedRunningEvent(Object source, int newProgress, String newMessage, long newRemainTime, long newTotalTime, boolean newIsCancel) {
		super(source);
		progress = newProgress;
		message = newMessage;
		remainTime = newRemainTime;
		totalTime = newTotalTime;
		// The caller's cancel flag is copied into the event. AnnotatedEventSender passes in its
		// own latched state here.
		cancel = newIsCancel;
		indeterminate = false;
	}

	/**
	 *
	 * @return 返回最新进度消息
	 */
	public int getProgress() {
		return progress;
	}

	/**
	 *
	 * @return 返回消息
	 */
	public String getMessage() {
		return message;
	}

	/**
	 *
	 * @return 返回剩余时间
	 */
	public long getRemainTime() {
		return remainTime;
	}

	/**
	 *
	 * @return 返回总时间
	 */
	public long getTotalTime() {
		return totalTime;
	}

	/**
	 *
	 * @return 是否为不确定进度
	 */
	public boolean isIndeterminate() {
		return indeterminate;
	}

	/**
	 * 返回是否已取消
	 */
	public boolean isCancel() {
		return cancel;
	}

	/**
	 * 设置取消标志
	 * @param cancel 取消标志
	 */
	public void setCancel(boolean cancel) {
		// A listener may set this during running(). AnnotatedEventSender reads it after the call
		// returns and latches the cancel.
		this.cancel = cancel;
	}
}
