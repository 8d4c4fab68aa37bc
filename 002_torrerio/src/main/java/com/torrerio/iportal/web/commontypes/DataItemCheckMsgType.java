/*
 * Message kinds for an unexpected exception and three data-check failure causes.
 */
package com.torrerio.iportal.web.commontypes;

public enum DataItemCheckMsgType {

    UNKNOWN_EXCEPION(),
    DATA_CHECK_FAILED_WITH_NO_VALID_DATA_DETECTED(),
    DATA_CHECK_FAILED_WITH_WORKSPACE_CONNECTION_ERROR(),
    DATA_CHECK_FAILED_WITH_NOT_SUPPORTED_DATA_TYPE();
}
