/*
 * Unchecked exception carrying only a message, so editing methods may throw it undeclared.
 */
package com.torrerio.services.components;

/**
 * 数据不可编辑或数据提供者不支持所请求的编辑方式时抛出此异常。
 */
public class NotSupportedEditException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NotSupportedEditException(String message) {
		super(message);
	}
}
