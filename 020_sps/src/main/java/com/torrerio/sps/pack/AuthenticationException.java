/*
 * Checked exception that carries an operation text and an integer code. getMessage builds the
 * message on demand. For the general authentication failure code it returns the operation text as
 * is; for every other code it formats that text into a template read from CoreProperties.
 */
package com.torrerio.sps.pack;

import com.torrerio.sps.core.CoreProperties;

import java.text.MessageFormat;

/**
 * 与认证相关的异常。
 *
 */
@SuppressWarnings("serial")
public class AuthenticationException extends Exception{
    private final int messageCode;
    private final String operation;

    /**
     * No detail message is passed to Exception, so the text comes only from the overridden
     * getMessage.
     */
    public AuthenticationException(String operation, int messageCode) {
        this.operation = operation;
        this.messageCode = messageCode;
    }

    /**
     * 获取错误详细信息。
     * @return 错误详细信息
     */
    @Override
    public String getMessage() {
        // With code 1010100 the operation text is returned as given. With any other code, such as
        // 1010111, it becomes argument {0} of MessageFormat.
        if (messageCode == AuthenticationErrorCode.AUTHENTICATION_ERROR.getCode()) {
            return operation;
        }
        return MessageFormat.format(CoreProperties.getString("String_AuthenticationExceptionMessage"),operation);

    }

    /**
     * 获取错误码。
     * @return 错误码
     */
    public int getMessageCode() {
        return messageCode;
    }

    /**
     * 将此异常转化成字符串。
     * @return 此异常的字符串形式。
     */
    @Override
    public String toString() {
        // Returns the message alone, without the class name that Throwable.toString would add.
        return getMessage();
    }
}
