/*
 * Checked exception for data component failures. Its four constructors pass message and cause
 * straight to Exception, so callers must catch or declare it.
 */
package com.torrerio.services.components;

/**
 * @category Component
 * 数据服务组件操作出错时抛出此异常。
 */
public class DataException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataException() {
		super();
	}

	public DataException(String message) {
		super(message);
	}

	public DataException(String message, Throwable cause) {
		super(message, cause);
	}

	public DataException(Throwable cause) {
		super(cause);
	}
}
