/*
 * An unchecked exception that carries, beside its message, the OWS exceptionCode and locator that
 * WMTSExceptionUtils writes into the report. The two constructors without a code set it to
 * NoApplicableCode and set the locator to an empty string, which the report leaves out.
 */
package com.torrerio.services.wmts;

/**
 * WMTS 服务异常，携带 OWS 异常报告所需的 exceptionCode 与 locator。
 */
public class WMTSServiceException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Can be null when passed in explicitly. The report then writes NoApplicableCode.
     */
    private final WMTSExceptionCodeValue exceptionCode;

    private final String locator;

    public WMTSServiceException(String message) {
        this(message, WMTSExceptionCodeValue.NoApplicableCode, "");
    }

    public WMTSServiceException(String message, Throwable cause) {
        this(message, WMTSExceptionCodeValue.NoApplicableCode, "", cause);
    }

    public WMTSServiceException(String message, WMTSExceptionCodeValue exceptionCode, String locator) {
        super(message);
        this.exceptionCode = exceptionCode;
        this.locator = locator;
    }

    public WMTSServiceException(String message, WMTSExceptionCodeValue exceptionCode, String locator, Throwable cause) {
        super(message, cause);
        this.exceptionCode = exceptionCode;
        this.locator = locator;
    }

    public WMTSExceptionCodeValue getExceptionCode() {
        return exceptionCode;
    }

    public String getLocator() {
        return locator;
    }
}
