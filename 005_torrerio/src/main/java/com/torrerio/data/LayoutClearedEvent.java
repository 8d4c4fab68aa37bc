package com.torrerio.data;

import java.util.EventObject;

public class LayoutClearedEvent extends EventObject {
	
	/**
	 * The number of layouts cleared, fixed at construction. It has no setter.
	 */
	private int  count;

	/**
	 * 系统调用的构造器，用于触发该事件
	 * @param source
	 * @param count
	 */
	public LayoutClearedEvent(Object source, int count) {
		super(source);
		this.count = count;
	}
	
	/**
	 * 获得被清空的布局的个数
	 * @return count
	 */
	public int getCount(){
		return count;
	}

	/**
	 * 用于描述事件对象，重写{@link com.torrerio.data.LayoutClearedEvent#toString toString}()方法.
	 * 
	 */
	public String toString(){
		// The quotes are typographic ’ characters, not ASCII apostrophes.
		return "{Count=’" + this.getCount() + "’}";
	}
}
