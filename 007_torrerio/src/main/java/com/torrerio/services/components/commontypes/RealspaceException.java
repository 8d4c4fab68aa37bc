/*
 * Checked exception, unlike the runtime exceptions beside it, so callers must catch or declare it.
 * Its constructors pass the message and cause to Exception.
 */
package com.torrerio.services.components.commontypes;

/**
 * @category Component
 * 三维服务组件操作出错时抛出此异常。
 */
public class RealspaceException extends Exception {

	private static final long serialVersionUID = 1L;

	public RealspaceException() {
		super();
	}

	public RealspaceException(String message) {
		super(message);
	}

	public RealspaceException(String message, Throwable cause) {
		super(message, cause);
	}

	public RealspaceException(Throwable cause) {
		super(cause);
	}
}
