package com.torrerio.data;

import java.util.EventObject;

public class LayoutClearingEvent extends EventObject {
	
	/**
	 * Starts false. A handler sets it to true to cancel the clear.
	 */
	private boolean cancel  = false;

	/**
	 * 系统调用的构造器，用于触发该事件
	 * @param source
	 */
	public LayoutClearingEvent(Object source) {
		super(source);
	}
	
	/**
	 * 设置布局的清空动作是否取消
	 * @param cancel
	 */
	public void setCancel(boolean cancel){
		this.cancel = cancel;
	}
	
	/**
	 * 判断布局的清空动作是否取消
	 * @return cancel
	 */
	public boolean isCancel(){
		return cancel;
	}

	/**
	 * 用于描述事件对象，重写{@link com.torrerio.data.LayoutClearingEvent#toString toString}()方法.
	 * 
	 */
	public String toString(){
		// Prints true or false between typographic ’ quotes.
		return "{Cancel=’" + this.isCancel() + "’}";
	}
}
