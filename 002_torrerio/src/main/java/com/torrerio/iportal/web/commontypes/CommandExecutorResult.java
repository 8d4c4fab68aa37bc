/*
 * Holds a success flag and a raw result object behind plain getters and setters; until they are
 * set, the flag is false and the result is null.
 */
package com.torrerio.iportal.web.commontypes;

public class CommandExecutorResult {
	private boolean successed;
	private Object originResult;

	public boolean isSuccessed() {
		return successed;
	}

	public void setSuccessed(boolean successed) {
		this.successed = successed;
	}

	public Object getOriginResult() {
		return originResult;
	}

	public void setOriginResult(Object originResult) {
		this.originResult = originResult;
	}
	
}
