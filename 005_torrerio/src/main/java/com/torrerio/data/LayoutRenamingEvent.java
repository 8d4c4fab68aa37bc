/*
 * Carries a proposed rename's old and new layout names to listeners before the change is made.
 */
package com.torrerio.data;

import java.util.EventObject;

public class LayoutRenamingEvent extends EventObject {
	
	private String oldName = "";
	
	private String newName = "";
	
	/**
	 * Starts false. Every listener gets the same event object, so whatever value the last listener
	 * leaves decides whether the rename goes ahead.
	 */
	private boolean cancel = false;
	
	public LayoutRenamingEvent(Object source, String oldName,String newName) {
		
		super(source);
		this.oldName = oldName;
		this.newName = newName;
	}

	public String getOldName() {
		return oldName;
	}

	public String getNewName() {
		return newName;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}	
	
	@Override
	public String toString() {
		return "{Cancel="+isCancel()+",OldName='"+getOldName()+"',NewName='"+getNewName()+"'}";
	}
	
}
