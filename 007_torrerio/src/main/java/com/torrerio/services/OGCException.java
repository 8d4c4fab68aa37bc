/*
 * Checked exception for OGC services that can carry an exception report code and locator, plus a
 * flag telling the catcher whether to log it.
 */
package com.torrerio.services;

/**
 * OGC 服务异常。code 与 locator 写入 OGC 异常报告（ServiceException 的 code 和 locator 属性）；
 * executeLog 表示捕获处是否需要记录日志。
 */
public class OGCException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to true, so only the constructors taking executeLog can turn logging off.
     */
    private boolean executeLog = true;

    private String code;

    private String locator;

    public OGCException(Throwable cause) {
        super(cause);
    }

    public OGCException(String message) {
        super(message);
    }

    public OGCException(String message, Throwable cause) {
        super(message, cause);
    }

    public OGCException(boolean executeLog, String message) {
        super(message);
        this.executeLog = executeLog;
    }

    public OGCException(boolean executeLog, String message, Throwable cause) {
        super(message, cause);
        this.executeLog = executeLog;
    }

    /**
     * Chains to the two-argument constructor, then sets code and locator; constructors without
     * these arguments leave both null.
     */
    public OGCException(boolean executeLog, String message, String code, String locator) {
        this(executeLog, message);
        this.code = code;
        this.locator = locator;
    }

    public OGCException(boolean executeLog, String message, String code, String locator, Throwable cause) {
        this(executeLog, message, cause);
        this.code = code;
        this.locator = locator;
    }

    public boolean isExecuteLog() {
        return executeLog;
    }

    public String getCode() {
        return code;
    }

    /**
     * code and locator can also be set after construction, before the report is written.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public String getLocator() {
        return locator;
    }

    public void setLocator(String locator) {
        this.locator = locator;
    }
}
