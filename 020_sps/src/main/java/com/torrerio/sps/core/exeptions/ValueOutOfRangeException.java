/*
 * Unchecked exception with a fixed message, for a value below the allowed minimum or above the
 * allowed maximum.
 */
package com.torrerio.sps.core.exeptions;

public class ValueOutOfRangeException extends RuntimeException {
    public ValueOutOfRangeException() {
        super("Value can not less than the minimum or greater than the maximum.");
    }
}
