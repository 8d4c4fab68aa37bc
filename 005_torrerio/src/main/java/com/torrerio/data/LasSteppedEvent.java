package com.torrerio.data;

import java.util.EventObject;

/**
 * las耗时处理的进度事件 此事件是继承自{@link java.util.EventObject}
 */
public class LasSteppedEvent extends EventObject {

	/**
	 * The empty default is always overwritten by the constructor, so a null title passed in stays
	 * null.
	 */
	private String title = "";
	private String message = "";
	private double percent;
	/**
	 * This is the only field with a setter, so a listener can change it after construction.
	 */
	private boolean cancel;
	private long remainTime;

	/**
	 * Only code in this package can create events. A null cancel throws NullPointerException when
	 * it is unboxed.
	 */
	LasSteppedEvent(Object o, String title, String message, double percent,
			Boolean cancel, long remainTime) {
		super(o);
		this.title = title;
		this.message = message;
		this.percent = percent;
		this.cancel = cancel;
		this.remainTime = remainTime;
	}

	/**
	 * 获取标题
	 * 
	 * @return 标题
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * 获取提示信息
	 * 
	 * @return 提示信息
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * 获取进度百分比
	 * 
	 * @return 进度百分比
	 */
	public double getPercent() {
		return percent;
	}

	/**
	 * 是否取消
	 * 
	 * @return 是否取消
	 */
	public boolean getCancel() {
		return cancel;
	}

	/**
	 * 设置是否取消
	 * 
	 * @param value 是否取消
	 */
	public void setCancel(boolean value) {
		cancel = value;
	}

	/**
	 * 预计剩余时间
	 * 
	 * @return 预计剩余时间
	 */
	public long getRemainTime() {
		return remainTime;
	}
}
