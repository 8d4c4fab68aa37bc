/*
 * The exception code names that WMTSExceptionUtils writes, through name(), into each Exception
 * element of the report.
 */
package com.torrerio.services.wmts;

/**
 * OWS 1.1 / WMTS 1.0.0 异常报告中的 exceptionCode 取值。
 */
public enum WMTSExceptionCodeValue {
    OperationNotSupported, MissingParameterValue, InvalidParameterValue, VersionNegotiationFailed, InvalidUpdateSequence, OptionNotSupported, NoApplicableCode, TileOutOfRange
}
