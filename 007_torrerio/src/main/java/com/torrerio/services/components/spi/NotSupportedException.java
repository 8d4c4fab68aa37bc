/*
 * An unchecked exception a provider throws for an unsupported operation, so callers need no throws
 * clause; the constructors cover every mix of message and cause.
 */
package com.torrerio.services.components.spi;

/**
 * 组件提供者不支持所调用的操作时抛出此异常。
 */
public class NotSupportedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NotSupportedException() {
		super();
	}

	public NotSupportedException(String message) {
		super(message);
	}

	public NotSupportedException(String message, Throwable cause) {
		super(message, cause);
	}

	public NotSupportedException(Throwable cause) {
		super(cause);
	}
}
