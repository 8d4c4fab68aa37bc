package com.torrerio.iportal.web.commontypes;

/**
 * This is a checked exception, so callers must catch it or declare it.
 */
public class KeyProcessException extends Exception {
	private static final long serialVersionUID = -3040010597703737703L;

	/**
	 * 实例化一个 KeyProcessException 对象
	 * 
	 * @param message
	 *            描述信息
	 */
	public KeyProcessException(String message) {
		super(message);
	}

	/**
	 * 实例化一个 KeyProcessException 对象
	 * 
	 * @param message
	 *            描述信息
	 * @param cause
	 *            异常原因
	 */
	public KeyProcessException(String message, Throwable cause) {
		super(message, cause);
	}

}
