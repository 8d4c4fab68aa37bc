package com.torrerio.server.host.webapp.handlers;

import java.util.List;

/**
 * A handler of the handlers XML: its class (type), the bean ids of its child handlers and its
 * priority. A standalone handler is the bean given in the XML, taken as it is.
 */
public class HandlerInfo extends BeanInfo {
	private List<String> childs;
	private int priority = -1;
	private boolean standalone;

	public List<String> getChilds() {
		return childs;
	}

	public void setChilds(List<String> childs) {
		this.childs = childs;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public boolean isStandalone() {
		return standalone;
	}

	public void setStandalone(boolean standalone) {
		this.standalone = standalone;
	}
}
