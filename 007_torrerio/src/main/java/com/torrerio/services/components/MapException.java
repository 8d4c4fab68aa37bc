/*
 * Checked exception for map component failures. Message and cause go unchanged to Exception, and
 * callers must catch or declare it.
 */
package com.torrerio.services.components;

/**
 * @category Component
 * 地图服务组件操作出错时抛出此异常。
 */
public class MapException extends Exception {

	private static final long serialVersionUID = 1L;

	public MapException() {
		super();
	}

	public MapException(String message) {
		super(message);
	}

	public MapException(String message, Throwable cause) {
		super(message, cause);
	}

	public MapException(Throwable cause) {
		super(cause);
	}
}
