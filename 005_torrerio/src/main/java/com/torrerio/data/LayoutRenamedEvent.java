/*
 * Reports a finished rename to listeners with the old and new layout names. It has no cancel flag,
 * because the change has already been made when it is sent.
 */
package com.torrerio.data;

import java.util.EventObject;

public class LayoutRenamedEvent extends EventObject {
	
	private String oldName = "";
	
	private String newName = "";
	
	public LayoutRenamedEvent(Object source, String oldName,String newName) {
		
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
	
	@Override
	public String toString() {
		return "{OldName='"+getOldName()+"',NewName='"+getNewName()+"'}";
	}
	
}
