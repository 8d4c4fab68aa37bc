/*
 * Carries the name of a layout that is about to be removed, and lets any listener set a cancel
 * flag that the remover reads back once dispatch is done.
 */
package com.torrerio.data;

import java.util.EventObject;

public class LayoutRemovingEvent extends EventObject {

	private boolean cancel = false;
	
	private String layoutName = "";

    public LayoutRemovingEvent(Object source, String layoutName) {
        super(source);
        this.layoutName = layoutName;
    }
    
	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
	
	public String getLayoutName() {
		return layoutName;
	}	
	
	@Override
	public String toString() {
		return "{Cancel="+isCancel()+",LayoutName='"+getLayoutName()+"'}";
	}
	
}
