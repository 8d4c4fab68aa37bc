package com.torrerio.services.components;

/**
 * 地图输出出错时抛出此异常。
 */
public class MapOutputException extends RuntimeException {
	/**
	 * Unchecked, so methods may throw it without declaring it.
	 */
	private static final long serialVersionUID = 202501211105L;

	/**
	 * Leaves both the message and the cause null.
	 */
	public MapOutputException() {

	}

	/**
	 * @param message msg
	 * @param e Exception
	 */
	public MapOutputException(String message, Throwable e) {
		super(message, e);
	}
}
