/*
 * Checked exception for image component failures. Constructors forward message and cause to
 * Exception, so callers must catch or declare it.
 */
package com.torrerio.services.components;

/**
 * @category Component
 * 影像服务组件操作出错时抛出此异常。
 */
public class ImageException extends Exception {

	private static final long serialVersionUID = 1L;

	public ImageException() {
		super();
	}

	public ImageException(String message) {
		super(message);
	}

	public ImageException(String message, Throwable cause) {
		super(message, cause);
	}

	public ImageException(Throwable cause) {
		super(cause);
	}
}
