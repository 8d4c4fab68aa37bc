/*
 * OGC exception codes used in WFS 2.0 error reports, each mapped to an HTTP status.
 */
package com.torrerio.services.wfs.v_2_0.impl;

public enum ExceptionCode {
    OperationNotSupported,
    MissingParameterValue,
    InvalidParameterValue,
    VersionNegotiationFailed,
    InvalidUpdateSequence,
    OptionNotSupported,
    NoApplicableCode,
    OperationParsingFailed,
    OperationProcessingFailed,
    InvalidValue;

    /**
     * Only OperationProcessingFailed gives 403; every other code gives 400.
     */
    public int toHttpCode() {
        if (this.equals(OperationProcessingFailed)) {
            return 403;
        } else {
            return 400;
        }
    }
}
