/*
 * Event object carrying the name of a layout that was added, along with the source passed to
 * EventObject.
 */
package com.torrerio.data;

import java.util.EventObject;

public class LayoutAddedEvent extends EventObject {
	
	private String layoutName = "";

	/**
	 * 系统调用的构造器，用于触发该事件
	 * @param source
	 * @param layoutName
	 */
	public LayoutAddedEvent(Object source, String layoutName) {
		super(source);
		this.layoutName = layoutName;
	}
	
	/**
	 * 获得此事件所关联的布局名称
	 * @return layoutName
	 */
	public String  getLayoutName(){
		return layoutName;
	}

	/**
	 * 用于描述事件对象，重写{@link com.torrerio.data.LayoutAddedEvent#toString toString}()方法.
	 * 
	 */
	public String toString(){
		// Wraps the name in typographic quotes; a null name prints as the text null.
		return "{LayoutName=’" + this.getLayoutName() + "’}";
	}
}
