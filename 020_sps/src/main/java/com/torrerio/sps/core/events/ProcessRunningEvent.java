package com.torrerio.sps.core.events;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.support.spring.PropertyPreFilters;
import com.torrerio.sps.core.workflow.IProcess;

import java.util.EventObject;

/**
 * 流程运行记录事件
 */
public class ProcessRunningEvent extends EventObject {
	/**
	 * 工作流程
	 */
	private IProcess process;

	/**
	 * 是否不确定(一般用于无明确的进度统计)
	 */
	private boolean indeterminate = false;

	/**
	 * 当前进度
	 */
	private int progress;

	/**
	 * 当前提示信息
	 */
	private String message;

	/**
	 * 剩余时间(毫秒)
	 */
	private long remainTime;

	/**
	 * 总时间(毫秒)
	 */
	private long totalTime;

	/**
	 * 是否取消
	 */
	private boolean cancel = false;

	/**
	 * 构造方法
	 *
	 * @param process
	 *            流程
	 * @param message
	 *            提示信息
	 */
	public ProcessRunningEvent(IProcess process, String message) {
		// Message-only form: progress and both times stay 0, and the event is marked
		// indeterminate.
		super(process);
		this.process = process;
		this.message = message;
		indeterminate = true;
	}

	/**
	 * 构造方法
	 *
	 * @param process
	 *            流程
	 * @param progress
	 *            进度[0,100]
	 * @param message
	 *            提示信息
	 */
	public ProcessRunningEvent(IProcess process, int progress, String message) {
		// No timing is known, so remainTime and totalTime are both 0.
		this(process, progress, message, 0L, 0L);
	}

	/**
	 * 构造方法
	 *
	 * @param process
	 *            流程
	 * @param progress
	 *            进度[0,100]
	 * @param message
	 *            提示信息
	 * @param remainTime
	 *            运行剩余时间
	 */
	public ProcessRunningEvent(IProcess process, int progress, String message, long remainTime) {
		// totalTime is 0 when only the remaining time is given.
		this(process, progress, message, remainTime, 0);
	}

	/**
	 * 构造方法
	 *
	 * @param process
	 *            流程
	 * @param progress
	 *            进度[0,100]
	 * @param message
	 *            提示信息
	 * @param remainTime
	 *            运行剩余时间
	 * @param totalTime
	 *            运行总时间
	 */
	public ProcessRunningEvent(IProcess process, int progress, String message, long remainTime, long totalTime) {
		// progress is stored as given and is not checked against [0,100].
		super(process);
		this.process = process;
		this.progress = progress;
		this.message = message;
		this.remainTime = remainTime;
		this.totalTime = totalTime;
		indeterminate = false;
	}

	/**
	 * 获取流程
	 *
	 * @return
	 */
	public IProcess getProcess() {
		return process;
	}

	/**
	 * 获取当前进度
	 *
	 * @return
	 */
	public int getProgress() {
		return progress;
	}

	/**
	 * 获取提示信息
	 *
	 * @return
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * 获取剩余时间(毫秒)
	 *
	 * @return
	 */
	public long getRemainTime() {
		return remainTime;
	}

	/**
	 * 获取总时间(毫秒)
	 *
	 * @return
	 */
	public long getTotalTime() {
		return totalTime;
	}

	/**
	 * 是否不确定
	 *
	 * @return
	 */
	public boolean isIndeterminate() {
		return indeterminate;
	}

	/**
	 * 是否取消
	 *
	 * @return
	 */
	public boolean isCancel() {
		return cancel;
	}

	/**
	 * 设置取消
	 *
	 * @param cancel
	 */
	public void setCancel(boolean cancel) {
		// Can be changed after construction by whoever holds the event.
		this.cancel = cancel;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Only the process property is excluded; fastjson writes every other getter, including
		// indeterminate, cancel and both times.
		return JSON.toJSONString(this, new PropertyPreFilters().addFilter().addExcludes("process"),
				new SerializerFeature[0]);
	}
}
