/*
 * An unchecked exception for failures while talking to an external WMS service; callers may let it
 * propagate, and the cause constructor keeps the underlying error.
 */
package com.torrerio.services.components.spi.ogc;

/**
 * 访问外部 WMS 服务出错：取能力文档失败、文档中缺少所需节点，或服务返回了异常报告。
 */
public class WMSServiceException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public WMSServiceException() {
        super();
    }

    public WMSServiceException(String message) {
        super(message);
    }

    public WMSServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
