/*
 * Unchecked error thrown when a member's value method cannot be found or is rejected.
 */
package com.torrerio.sps.core.inline;

public class MethodIsNotCorrectException extends RuntimeException {
    public MethodIsNotCorrectException() {
        super("Method is not correct.");
    }
}
